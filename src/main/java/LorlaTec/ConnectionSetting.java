package LorlaTec;

/** A cursor over the rows of a connection-property table: 15 fields a row, field 0 the property name. */
public class ConnectionSetting
{
  static final int FIELDS = 15;
  private final String[] values;
  private int row = -1;

  ConnectionSetting(String[] values)
  {
    this.values = values;
  }

  public boolean next()
  {
    return ++this.row * FIELDS + FIELDS <= this.values.length;
  }

  public String getField(int index)
  {
    return this.values[this.row * FIELDS + index];
  }

  public boolean isRequired()
  {
    return StringUtil.toBoolean(getField(6), false);
  }

  /** Whether the property is listed (field 8, Visible). */
  public boolean isVisible()
  {
    return StringUtil.toBoolean(getField(8), false);
  }

  /** Moves to the row of the property of that name, ignoring case and spaces; false when there is none. */
  boolean find(String name)
  {
    for (this.row = 0; this.row * FIELDS + FIELDS <= this.values.length; this.row++)
    {
      if (ConnectionContext.normalize(getField(0)).equals(ConnectionContext.normalize(name)))
        return true;
    }
    return false;
  }
}

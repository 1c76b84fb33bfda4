package LorlaTec;

/** The connection properties the driver offers, 14 values a property (see DynamicsCrmDriverInfo.buildConnectionProperties). */
public class ConnectionPropertyList
{
  static final int FIELDS = 14;
  private final String[] values;

  public ConnectionPropertyList(String[] values)
  {
    this.values = values;
  }

  public int size()
  {
    return this.values.length / FIELDS;
  }

  public String getField(int property, int field)
  {
    return this.values[property * FIELDS + field];
  }
}

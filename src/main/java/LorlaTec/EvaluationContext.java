package LorlaTec;

/** What a function sees when it is evaluated: the connection settings and the row at hand. */
public class EvaluationContext
{
  private final ConnectionContext connection;
  private final java.util.Map<String, Object> row;

  public EvaluationContext(ConnectionContext connection, java.util.Map<String, Object> row)
  {
    this.connection = connection;
    this.row = row;
  }

  public ConnectionContext getConnection()
  {
    return this.connection;
  }

  /** The value of a column of the current row (ignoring case), or null. */
  public Object getColumnValue(String name)
  {
    if (this.row == null || name == null)
      return null;
    if (this.row.containsKey(name))
      return this.row.get(name);
    for (java.util.Map.Entry<String, Object> e : this.row.entrySet())
    {
      if (e.getKey().equalsIgnoreCase(name))
        return e.getValue();
    }
    return null;
  }
}

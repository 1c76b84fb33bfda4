package LorlaTec;

/** A statement parameter: `?` (named by its position) or `@name`, with its SQL type and value. */
public class Parameter
{
  private final String name;
  private int sqlType;
  private Object value;

  public Parameter(String name, int sqlType, Object value)
  {
    this.name = name;
    this.sqlType = sqlType;
    this.value = value;
  }

  public Parameter(String name, Object value)
  {
    this(name, java.sql.Types.VARCHAR, value);
  }

  public String getName() { return this.name; }
  public int getSqlType() { return this.sqlType; }
  public Object getValue() { return this.value; }

  public void setValue(int sqlType, Object value)
  {
    this.sqlType = sqlType;
    this.value = value;
  }
}

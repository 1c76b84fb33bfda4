package LorlaTec;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/** The SQL type names the driver reports for the JDBC type codes, and the display sizes of its columns. */
public class TypeRegistry
{
  private final Map<Integer, String> names = new HashMap<Integer, String>();
  private final DisplaySizeCalculator displaySizeCalculator = new DisplaySizeCalculator();

  public TypeRegistry()
  {
    names.put(Types.VARCHAR, "VARCHAR");
    names.put(Types.LONGVARCHAR, "LONGVARCHAR");
    names.put(Types.INTEGER, "INTEGER");
    names.put(Types.BIGINT, "BIGINT");
    names.put(Types.SMALLINT, "SMALLINT");
    names.put(Types.TINYINT, "TINYINT");
    names.put(Types.DECIMAL, "DECIMAL");
    names.put(Types.NUMERIC, "NUMERIC");
    names.put(Types.DOUBLE, "DOUBLE");
    names.put(Types.FLOAT, "FLOAT");
    names.put(Types.REAL, "REAL");
    names.put(Types.BIT, "BIT");
    names.put(Types.BOOLEAN, "BOOLEAN");
    names.put(Types.DATE, "DATE");
    names.put(Types.TIME, "TIME");
    names.put(Types.TIMESTAMP, "TIMESTAMP");
    names.put(Types.BINARY, "BINARY");
    names.put(Types.VARBINARY, "VARBINARY");
    names.put(Types.LONGVARBINARY, "LONGVARBINARY");
    names.put(Types.OTHER, "OTHER");
  }

  /** The name of a type code; null when it has none. */
  public String getTypeName(int sqlType)
  {
    return names.get(sqlType);
  }

  public DisplaySizeCalculator getDisplaySizeCalculator()
  {
    return this.displaySizeCalculator;
  }
}

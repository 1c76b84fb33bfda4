package LorlaTec;

import java.sql.Types;

/** The XML Schema type names of the scripts (xs:type) and the JDBC types and Java classes they stand for. */
public final class XsdTypes
{
  private static final Object[][] TYPES = {
      { "string", Types.VARCHAR, "java.lang.String" }, { "boolean", Types.BOOLEAN, "java.lang.Boolean" },
      { "int", Types.INTEGER, "java.lang.Integer" }, { "long", Types.BIGINT, "java.lang.Long" },
      { "short", Types.SMALLINT, "java.lang.Short" }, { "tinyint", Types.TINYINT, "java.lang.Byte" },
      { "double", Types.DOUBLE, "java.lang.Double" }, { "float", Types.REAL, "java.lang.Float" },
      { "decimal", Types.DECIMAL, "java.math.BigDecimal" }, { "datetime", Types.TIMESTAMP, "java.sql.Timestamp" },
      { "date", Types.DATE, "java.sql.Date" }, { "time", Types.TIME, "java.sql.Time" },
      { "binary", Types.VARBINARY, "[B" }, { "uuid", Types.VARCHAR, "java.lang.String" } };

  private XsdTypes()
  {
  }

  /** The JDBC type of an xs:type name (VARCHAR when unknown). */
  public static int toSqlType(String xsdType)
  {
    for (Object[] t : TYPES)
    {
      if (((String)t[0]).equalsIgnoreCase(xsdType))
        return (Integer)t[1];
    }
    if ("integer".equalsIgnoreCase(xsdType))
      return Types.INTEGER;
    if ("bool".equalsIgnoreCase(xsdType))
      return Types.BOOLEAN;
    if ("timestamp".equalsIgnoreCase(xsdType))
      return Types.TIMESTAMP;
    return Types.VARCHAR;
  }

  /** The xs:type name of a JDBC type. */
  public static String xsdType(int sqlType)
  {
    switch (sqlType)
    {
      case Types.BIT: return "boolean";
      case Types.NUMERIC: return "decimal";
      case Types.FLOAT: return "double";
      case Types.CHAR: case Types.NCHAR: case Types.LONGVARCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR: case Types.CLOB: return "string";
      case Types.BINARY: case Types.LONGVARBINARY: case Types.BLOB: return "binary";
      case Types.TIMESTAMP_WITH_TIMEZONE: return "datetime";
      default:
        for (Object[] t : TYPES)
        {
          if ((Integer)t[1] == sqlType)
            return (String)t[0];
        }
        return "string";
    }
  }

  /** The Java class of a value of the JDBC type. */
  public static String getJavaClassName(int sqlType)
  {
    String xsd = xsdType(sqlType);
    for (Object[] t : TYPES)
    {
      if (t[0].equals(xsd))
        return (String)t[2];
    }
    return "java.lang.String";
  }
}

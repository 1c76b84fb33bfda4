/*
 * Serves JDBC-style column metadata from an array of attribute descriptions. Every column argument
 * is 1-based and indexes the array at column - 1. Display sizes are computed once in the
 * constructor, while type names are resolved on first request and cached per column. A null column
 * array gives a column count of zero.
 */
package LorlaTec;

import java.sql.SQLException;
import java.sql.Types;

public class ResultSetMetaDataImpl
{
  /**
   * These three values match the nullability constants of java.sql.ResultSetMetaData.
   */
  public static final int columnNoNulls = 0;
  public static final int columnNullable = 1;
  public static final int columnNullableUnknown = 2;
  public static final int METADATA_CALL_INFO = 5;
  private AttributeMetadata[] columns;
  private int[] displaySizes;
  private BaseConnection connection;
  private ClientConfig clientConfig;
  private TypeRegistry typeRegistry;
  private String[] typeNames;

  public ResultSetMetaDataImpl(BaseConnection connection, AttributeMetadata[] columns, ClientConfig clientConfig)
  {
    // connection must be set before computeDisplaySizes runs, because that method reads the
    // connection's type registry.
    this.connection = connection;
    this.columns = columns;
    this.displaySizes = computeDisplaySizes(this.columns);
    this.clientConfig = clientConfig;
    this.typeRegistry = this.connection.getDataConnection().getTypeRegistry();
    // typeNames stays null when there are no columns, consistent with getColumnCount returning 0.
    if (this.columns != null) {
      this.typeNames = new String[columns.length];
    }
  }

  public int getColumnCount()
    throws SQLException
  {
    return this.columns != null ? this.columns.length : 0;
  }

  public boolean isAutoIncrement(int column)
    throws SQLException
  {
    return this.columns[(column - 1)].isAutoIncrement();
  }

  public boolean isCaseSensitive(int column) throws SQLException
  {
    return true;
  }

  public boolean isSearchable(int column) throws SQLException
  {
    return false;
  }

  public boolean isCurrency(int column) throws SQLException
  {
    return false;
  }

  public int isNullable(int column) throws SQLException
  {
    return this.columns[(column - 1)].isNullable() ? columnNullable : columnNoNulls;
  }

  public boolean isSigned(int column) throws SQLException
  {
    String unsigned;
    // A column is signed only when the IsUnsigned property is present and equals "false", ignoring
    // case; a missing property means unsigned.
    if ((unsigned = this.columns[(column - 1)].getProperty("IsUnsigned")) != null)
    {
      return StringUtil.equalsIgnoreCase("false", unsigned); }
    return false;
  }

  public int getColumnDisplaySize(int column)
    throws SQLException
  {
    return this.displaySizes[(column - 1)];
  }

  public String getColumnLabel(int column) throws SQLException
  {
    String label = this.columns[(column - 1)].getLabel();
    // A null or empty label falls back to the column name.
    if ((label == null) || (label.length() <= 0)) {
      label = getColumnName(column);
    }
    return label;
  }

  public String getColumnName(int column)
    throws SQLException
  {
    return this.columns[(column - 1)].getName();
  }

  public String getSchemaName(int column) throws SQLException
  {
    return this.columns[(column - 1)].getSchemaName();
  }

  /**
   * Numeric types report the attribute's precision, and binary, text, date-time and object types
   * report the length. INTEGER uses the connection's integerprecision property unless it is -1. A
   * negative length gives 0 for any type.
   */
  public int getPrecision(int column)
    throws SQLException
  {
    int type = getColumnType(column);
    int length = this.columns[(column - 1)].getLength();

    if (length > -1) {
      switch (type) {
      case Types.TINYINT:
      case Types.BIGINT:
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.SMALLINT:
      case Types.FLOAT:
      case Types.DOUBLE:
        return this.columns[(column - 1)].getPrecision();
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BINARY:
      case Types.VARCHAR:
      case Types.BOOLEAN:
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
      case Types.OTHER:
      case Types.JAVA_OBJECT:
      case Types.BLOB:
        return length;
      case Types.INTEGER:
        // Example: when integerprecision is unset, the default of -1 comes back, so the
        // attribute's own precision is returned.
        int integerPrecision = this.connection.getDataConnection().getIntProperty("integerprecision", -1);
        return integerPrecision != -1 ? integerPrecision : this.columns[(column - 1)].getPrecision();
      }return length;
    }

    return 0;
  }

  public int getScale(int column) throws SQLException
  {
    int scale = this.columns[(column - 1)].getScale();
    // A negative scale is reported as 0.
    return scale > -1 ? scale : 0;
  }

  public String getTableName(int column) throws SQLException
  {
    return this.columns[(column - 1)].getTableName();
  }

  public String getCatalogName(int column) throws SQLException
  {
    return this.columns[(column - 1)].getCatalogName();
  }

  public String getColumnClassName(int column) throws SQLException
  {
    return XsdTypes.getJavaClassName(getColumnType(column));
  }

  public int getColumnType(int column)
    throws SQLException
  {
    int type = this.columns[(column - 1)].getDataType();
    // Only the low 16 bits are compared with OTHER, so an OTHER type with extra high bits set is
    // reported as plain OTHER.
    if (Types.OTHER == (0xFFFF & type))
      return Types.OTHER;
    return type;
  }

  public String getColumnTypeName(int column)
    throws SQLException
  {
    // Each type name is resolved once per column and cached. A resolution failure is rethrown as a
    // SQLException, and nothing is cached.
    if (this.typeNames[(column - 1)] == null)
    {
      AttributeMetadata attribute = this.columns[(column - 1)];
      try {
        this.typeNames[(column - 1)] = TypeNameResolver.resolve(attribute, this.typeRegistry);
      } catch (CrmException ex) {
        throw SQLExceptions.fromException(ex);
      }
    }
    return this.typeNames[(column - 1)];
  }

  public boolean isReadOnly(int column) throws SQLException
  {
    return this.columns[(column - 1)].isReadOnly();
  }

  public boolean isWritable(int column) throws SQLException
  {
    return !isReadOnly(column);
  }

  public boolean isDefinitelyWritable(int column) throws SQLException
  {
    return false;
  }

  public <T> T unwrap(Class<T> iface)
    throws SQLException
  {
    return null;
  }

  public boolean isWrapperFor(Class<?> iface)
    throws SQLException
  {
    return false;
  }

  private int[] computeDisplaySizes(AttributeMetadata[] attributes) {
    if (attributes == null) {
      return null;
    }
    int count = attributes.length;
    int[] sizes = new int[count];
    DisplaySizeCalculator calculator = this.connection.typeRegistry.getDisplaySizeCalculator();

    for (int i = 0; i < count; i++) {
      AttributeMetadata attribute = attributes[i];
      // The last argument is true for key columns and for columns with a non-empty References
      // property.
      sizes[i] = calculator.compute(attribute.getDataType(), attribute.getLength(), (attribute.isKey()) || (!StringUtil.isNullOrEmpty(attribute.getProperty("References"))));
    }

    return sizes;
  }
}

package LorlaTec;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;
import java.util.Base64;
import java.util.Calendar;
import java.util.Map;
import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

/**
 * A forward-only, read-only cursor over the rows of a ResultData. The getters convert the row's
 * Java value to the type asked for; columns are counted from 1.
 */
public class ResultSetImpl implements ResultSet
{
  private final ResultData data;
  private final BaseConnection connection;
  private final AttributeMetadata[] columns;
  private Statement statement;
  private ResultSetMetaData metaData;
  private boolean closed;
  private boolean onRow;
  private boolean afterLast;
  private int row;
  private boolean lastNull;
  private int fetchSize;

  public ResultSetImpl(ResultData data, BaseConnection conn) throws SQLException
  {
    this.data = data;
    this.connection = conn;
    this.columns = data.getColumns();
  }

  public void setStatement(Statement statement)
  {
    this.statement = statement;
  }

  private void checkOpen() throws SQLException
  {
    if (this.closed)
      throw SQLExceptions.fromMessage("The result set is closed.");
  }

  private String columnName(int columnIndex)
  {
    AttributeMetadata column = this.columns[columnIndex - 1];
    return StringUtil.valueOrDefault(column.getLabel(), column.getName());
  }

  /** The current row's value of a column, counted from 1; records whether it was null. */
  private Object value(int columnIndex) throws SQLException
  {
    checkOpen();
    if (!this.onRow)
      throw SQLExceptions.fromMessage("The result set is not positioned on a row.");
    if (columnIndex < 1 || columnIndex > this.columns.length)
      throw SQLExceptions.fromMessage(StringUtil.format("The column index {0} is out of range (1 to {1}).", String.valueOf(columnIndex), String.valueOf(this.columns.length)));
    Object value = this.data.getValue(columnIndex - 1);
    this.lastNull = value == null;
    return value;
  }

  private SQLException cannotConvert(int columnIndex, Object value, String type)
  {
    return SQLExceptions.fromMessage(StringUtil.format("Cannot convert the value {0} of the column {1} to {2}.", String.valueOf(value), columnName(columnIndex), type));
  }

  private SQLException notSupported()
  {
    return new SQLFeatureNotSupportedException("The result set is forward-only and read-only.");
  }

  public boolean next() throws SQLException
  {
    checkOpen();
    this.onRow = !this.afterLast && this.data.next();
    if (this.onRow)
      this.row++;
    else
      this.afterLast = true;
    return this.onRow;
  }

  public void close() throws SQLException
  {
    this.closed = true;
    this.onRow = false;
  }

  public boolean isClosed() throws SQLException
  {
    return this.closed;
  }

  public boolean wasNull() throws SQLException
  {
    checkOpen();
    return this.lastNull;
  }

  public int findColumn(String columnLabel) throws SQLException
  {
    checkOpen();
    int index = this.data.findColumn(columnLabel);
    if (index < 0)
      throw SQLExceptions.fromMessage(StringUtil.format("The column {0} was not found.", columnLabel));
    return index + 1;
  }

  public ResultSetMetaData getMetaData() throws SQLException
  {
    checkOpen();
    if (this.metaData == null)
      this.metaData = this.connection.getClassFactory().createResultSetMetaData(this.connection, this.columns, null);
    return this.metaData;
  }

  public Statement getStatement() throws SQLException
  {
    checkOpen();
    return this.statement;
  }

  // Conversions

  public String getString(int columnIndex) throws SQLException
  {
    Object value = value(columnIndex);
    if (value == null || value instanceof String)
      return (String) value;
    if (value instanceof byte[])
      return StringUtil.encodeBytes((byte[]) value);
    if (value.getClass() == java.util.Date.class)
      return new Timestamp(((java.util.Date) value).getTime()).toString();
    return value.toString();
  }

  public boolean getBoolean(int columnIndex) throws SQLException
  {
    Object value = value(columnIndex);
    if (value == null)
      return false;
    if (value instanceof Boolean)
      return (Boolean) value;
    if (value instanceof Number)
      return ((Number) value).doubleValue() != 0;
    String text = value.toString().trim();
    if ("true".equalsIgnoreCase(text) || "1".equals(text))
      return true;
    if ("false".equalsIgnoreCase(text) || "0".equals(text))
      return false;
    throw cannotConvert(columnIndex, value, "boolean");
  }

  /** The value as a Number: numbers as they are, booleans as 1 or 0, numeric strings parsed; null for null. */
  private Number getNumber(int columnIndex, String type) throws SQLException
  {
    Object value = value(columnIndex);
    if (value == null || value instanceof Number)
      return (Number) value;
    if (value instanceof Boolean)
      return (Boolean) value ? 1 : 0;
    if (value instanceof String)
    {
      try
      {
        return new BigDecimal(((String) value).trim());
      }
      catch (NumberFormatException ex)
      {
        throw cannotConvert(columnIndex, value, type);
      }
    }
    throw cannotConvert(columnIndex, value, type);
  }

  public byte getByte(int columnIndex) throws SQLException
  {
    Number number = getNumber(columnIndex, "byte");
    return number == null ? 0 : number.byteValue();
  }

  public short getShort(int columnIndex) throws SQLException
  {
    Number number = getNumber(columnIndex, "short");
    return number == null ? 0 : number.shortValue();
  }

  public int getInt(int columnIndex) throws SQLException
  {
    Number number = getNumber(columnIndex, "int");
    return number == null ? 0 : number.intValue();
  }

  public long getLong(int columnIndex) throws SQLException
  {
    Number number = getNumber(columnIndex, "long");
    return number == null ? 0 : number.longValue();
  }

  public float getFloat(int columnIndex) throws SQLException
  {
    Number number = getNumber(columnIndex, "float");
    return number == null ? 0 : number.floatValue();
  }

  public double getDouble(int columnIndex) throws SQLException
  {
    Number number = getNumber(columnIndex, "double");
    return number == null ? 0 : number.doubleValue();
  }

  public BigDecimal getBigDecimal(int columnIndex) throws SQLException
  {
    Number number = getNumber(columnIndex, "BigDecimal");
    if (number == null || number instanceof BigDecimal)
      return (BigDecimal) number;
    if (number instanceof BigInteger)
      return new BigDecimal((BigInteger) number);
    if (number instanceof Double || number instanceof Float)
    {
      try
      {
        return new BigDecimal(number.toString());
      }
      catch (NumberFormatException ex)
      {
        throw cannotConvert(columnIndex, number, "BigDecimal");
      }
    }
    return BigDecimal.valueOf(number.longValue());
  }

  @Deprecated
  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
  {
    BigDecimal value = getBigDecimal(columnIndex);
    return value == null ? null : value.setScale(scale, java.math.RoundingMode.HALF_UP);
  }

  public byte[] getBytes(int columnIndex) throws SQLException
  {
    Object value = value(columnIndex);
    if (value == null || value instanceof byte[])
      return (byte[]) value;
    if (value instanceof String)
    {
      switch (this.columns[columnIndex - 1].getDataType())
      {
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
      case Types.BLOB:
        try
        {
          return Base64.getMimeDecoder().decode((String) value);
        }
        catch (IllegalArgumentException ex)
        {
          throw cannotConvert(columnIndex, value, "byte[]");
        }
      default:
        return ((String) value).getBytes(StandardCharsets.UTF_8);
      }
    }
    throw cannotConvert(columnIndex, value, "byte[]");
  }

  /** The zone in which a date or time without one is read: the calendar's, else the JVM's. */
  private static ZoneId zoneOf(Calendar cal)
  {
    return cal == null ? ZoneId.systemDefault() : cal.getTimeZone().toZoneId();
  }

  /** A date and time: as it is, or from an ISO string (date, date and time, with or without an offset). */
  private Timestamp toTimestamp(int columnIndex, Object value, Calendar cal, String type) throws SQLException
  {
    if (value == null || value instanceof Timestamp)
      return (Timestamp) value;
    if (value instanceof java.util.Date)
      return new Timestamp(((java.util.Date) value).getTime());
    if (value instanceof String)
    {
      String text = ((String) value).trim().replace(' ', 'T');
      try
      {
        if (text.indexOf('T') < 0)
          return Timestamp.from(LocalDate.parse(text).atStartOfDay(zoneOf(cal)).toInstant());
        TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parseBest(text, ZonedDateTime::from, LocalDateTime::from);
        if (parsed instanceof ZonedDateTime)
          return Timestamp.from(((ZonedDateTime) parsed).toInstant());
        return Timestamp.from(((LocalDateTime) parsed).atZone(zoneOf(cal)).toInstant());
      }
      catch (DateTimeParseException ex)
      {
        throw cannotConvert(columnIndex, value, type);
      }
    }
    throw cannotConvert(columnIndex, value, type);
  }

  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
  {
    return toTimestamp(columnIndex, value(columnIndex), cal, "Timestamp");
  }

  public Date getDate(int columnIndex, Calendar cal) throws SQLException
  {
    Object value = value(columnIndex);
    if (value instanceof Date)
      return (Date) value;
    Timestamp timestamp = toTimestamp(columnIndex, value, cal, "Date");
    return timestamp == null ? null : new Date(timestamp.getTime());
  }

  public Time getTime(int columnIndex, Calendar cal) throws SQLException
  {
    Object value = value(columnIndex);
    if (value instanceof Time)
      return (Time) value;
    if (value instanceof String && ((String) value).trim().matches("\\d{2}:\\d{2}(:\\d{2}(\\.\\d+)?)?"))
    {
      LocalTime time = LocalTime.parse(((String) value).trim());
      return new Time(LocalDate.of(1970, 1, 1).atTime(time).atZone(zoneOf(cal)).toInstant().toEpochMilli());
    }
    Timestamp timestamp = toTimestamp(columnIndex, value, cal, "Time");
    return timestamp == null ? null : new Time(timestamp.getTime());
  }

  public Timestamp getTimestamp(int columnIndex) throws SQLException
  {
    return getTimestamp(columnIndex, null);
  }

  public Date getDate(int columnIndex) throws SQLException
  {
    return getDate(columnIndex, null);
  }

  public Time getTime(int columnIndex) throws SQLException
  {
    return getTime(columnIndex, null);
  }

  public Object getObject(int columnIndex) throws SQLException
  {
    Object value = value(columnIndex);
    if (value != null && value.getClass() == java.util.Date.class)
      return new Timestamp(((java.util.Date) value).getTime());
    return value;
  }

  public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException
  {
    return getObject(columnIndex);
  }

  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
  {
    if (type == null)
      throw SQLExceptions.fromMessage("The type to convert to is null.");
    Object value = value(columnIndex);
    Object result;
    if (value == null || type.isInstance(value))
      result = value;
    else if (type == String.class)
      result = getString(columnIndex);
    else if (type == Boolean.class)
      result = getBoolean(columnIndex);
    else if (type == Byte.class)
      result = getByte(columnIndex);
    else if (type == Short.class)
      result = getShort(columnIndex);
    else if (type == Integer.class)
      result = getInt(columnIndex);
    else if (type == Long.class)
      result = getLong(columnIndex);
    else if (type == Float.class)
      result = getFloat(columnIndex);
    else if (type == Double.class)
      result = getDouble(columnIndex);
    else if (type == BigDecimal.class)
      result = getBigDecimal(columnIndex);
    else if (type == BigInteger.class)
      result = getBigDecimal(columnIndex).toBigInteger();
    else if (type == byte[].class)
      result = getBytes(columnIndex);
    else if (type == Date.class)
      result = getDate(columnIndex);
    else if (type == Time.class)
      result = getTime(columnIndex);
    else if (type == Timestamp.class || type == java.util.Date.class)
      result = getTimestamp(columnIndex);
    else if (type == LocalDate.class)
      result = getDate(columnIndex).toLocalDate();
    else if (type == LocalTime.class)
      result = getTime(columnIndex).toLocalTime();
    else if (type == LocalDateTime.class)
      result = getTimestamp(columnIndex).toLocalDateTime();
    else if (type == Blob.class)
      result = getBlob(columnIndex);
    else if (type == Clob.class)
      result = getClob(columnIndex);
    else if (type == URL.class)
      result = getURL(columnIndex);
    else
      throw cannotConvert(columnIndex, value, type.getName());
    return type.cast(result);
  }

  public InputStream getAsciiStream(int columnIndex) throws SQLException
  {
    String value = getString(columnIndex);
    return value == null ? null : new ByteArrayInputStream(value.getBytes(StandardCharsets.US_ASCII));
  }

  @Deprecated
  public InputStream getUnicodeStream(int columnIndex) throws SQLException
  {
    String value = getString(columnIndex);
    return value == null ? null : new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_16BE));
  }

  public InputStream getBinaryStream(int columnIndex) throws SQLException
  {
    byte[] value = getBytes(columnIndex);
    return value == null ? null : new ByteArrayInputStream(value);
  }

  public Reader getCharacterStream(int columnIndex) throws SQLException
  {
    String value = getString(columnIndex);
    return value == null ? null : new StringReader(value);
  }

  public Blob getBlob(int columnIndex) throws SQLException
  {
    byte[] value = getBytes(columnIndex);
    return value == null ? null : new SerialBlob(value);
  }

  public Clob getClob(int columnIndex) throws SQLException
  {
    String value = getString(columnIndex);
    return value == null ? null : new SerialClob(value.toCharArray());
  }

  public URL getURL(int columnIndex) throws SQLException
  {
    String value = getString(columnIndex);
    try
    {
      return value == null ? null : new URL(value);
    }
    catch (MalformedURLException ex)
    {
      throw cannotConvert(columnIndex, value, "URL");
    }
  }

  public String getNString(int columnIndex) throws SQLException { return getString(columnIndex); }
  public Reader getNCharacterStream(int columnIndex) throws SQLException { return getCharacterStream(columnIndex); }
  public Ref getRef(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("Ref"); }
  public Array getArray(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("Array"); }
  public RowId getRowId(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("RowId"); }
  public NClob getNClob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("NClob"); }
  public SQLXML getSQLXML(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("SQLXML"); }

  // Getters by column label

  public String getString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }
  public boolean getBoolean(String columnLabel) throws SQLException { return getBoolean(findColumn(columnLabel)); }
  public byte getByte(String columnLabel) throws SQLException { return getByte(findColumn(columnLabel)); }
  public short getShort(String columnLabel) throws SQLException { return getShort(findColumn(columnLabel)); }
  public int getInt(String columnLabel) throws SQLException { return getInt(findColumn(columnLabel)); }
  public long getLong(String columnLabel) throws SQLException { return getLong(findColumn(columnLabel)); }
  public float getFloat(String columnLabel) throws SQLException { return getFloat(findColumn(columnLabel)); }
  public double getDouble(String columnLabel) throws SQLException { return getDouble(findColumn(columnLabel)); }
  public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return getBigDecimal(findColumn(columnLabel)); }
  @Deprecated
  public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { return getBigDecimal(findColumn(columnLabel), scale); }
  public byte[] getBytes(String columnLabel) throws SQLException { return getBytes(findColumn(columnLabel)); }
  public Date getDate(String columnLabel) throws SQLException { return getDate(findColumn(columnLabel)); }
  public Time getTime(String columnLabel) throws SQLException { return getTime(findColumn(columnLabel)); }
  public Timestamp getTimestamp(String columnLabel) throws SQLException { return getTimestamp(findColumn(columnLabel)); }
  public Date getDate(String columnLabel, Calendar cal) throws SQLException { return getDate(findColumn(columnLabel), cal); }
  public Time getTime(String columnLabel, Calendar cal) throws SQLException { return getTime(findColumn(columnLabel), cal); }
  public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { return getTimestamp(findColumn(columnLabel), cal); }
  public InputStream getAsciiStream(String columnLabel) throws SQLException { return getAsciiStream(findColumn(columnLabel)); }
  @Deprecated
  public InputStream getUnicodeStream(String columnLabel) throws SQLException { return getUnicodeStream(findColumn(columnLabel)); }
  public InputStream getBinaryStream(String columnLabel) throws SQLException { return getBinaryStream(findColumn(columnLabel)); }
  public Reader getCharacterStream(String columnLabel) throws SQLException { return getCharacterStream(findColumn(columnLabel)); }
  public Object getObject(String columnLabel) throws SQLException { return getObject(findColumn(columnLabel)); }
  public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(columnLabel), map); }
  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { return getObject(findColumn(columnLabel), type); }
  public Ref getRef(String columnLabel) throws SQLException { return getRef(findColumn(columnLabel)); }
  public Blob getBlob(String columnLabel) throws SQLException { return getBlob(findColumn(columnLabel)); }
  public Clob getClob(String columnLabel) throws SQLException { return getClob(findColumn(columnLabel)); }
  public Array getArray(String columnLabel) throws SQLException { return getArray(findColumn(columnLabel)); }
  public URL getURL(String columnLabel) throws SQLException { return getURL(findColumn(columnLabel)); }
  public RowId getRowId(String columnLabel) throws SQLException { return getRowId(findColumn(columnLabel)); }
  public NClob getNClob(String columnLabel) throws SQLException { return getNClob(findColumn(columnLabel)); }
  public SQLXML getSQLXML(String columnLabel) throws SQLException { return getSQLXML(findColumn(columnLabel)); }
  public String getNString(String columnLabel) throws SQLException { return getNString(findColumn(columnLabel)); }
  public Reader getNCharacterStream(String columnLabel) throws SQLException { return getNCharacterStream(findColumn(columnLabel)); }

  // Cursor

  public SQLWarning getWarnings() throws SQLException
  {
    checkOpen();
    return null;
  }

  public void clearWarnings() throws SQLException
  {
    checkOpen();
  }

  public boolean isAfterLast() throws SQLException
  {
    checkOpen();
    return this.afterLast && this.row > 0;
  }

  public boolean isFirst() throws SQLException
  {
    checkOpen();
    return this.onRow && this.row == 1;
  }

  public int getRow() throws SQLException
  {
    checkOpen();
    return this.onRow ? this.row : 0;
  }

  public void setFetchDirection(int direction) throws SQLException
  {
    checkOpen();
    if (direction != FETCH_FORWARD)
      throw notSupported();
  }

  public int getFetchDirection() throws SQLException
  {
    checkOpen();
    return FETCH_FORWARD;
  }

  public void setFetchSize(int rows) throws SQLException
  {
    checkOpen();
    if (rows < 0)
      throw SQLExceptions.fromMessage("The fetch size must not be negative.");
    this.fetchSize = rows;
  }

  public int getFetchSize() throws SQLException
  {
    checkOpen();
    return this.fetchSize;
  }

  public int getType() throws SQLException
  {
    checkOpen();
    return TYPE_FORWARD_ONLY;
  }

  public int getConcurrency() throws SQLException
  {
    checkOpen();
    return CONCUR_READ_ONLY;
  }

  public int getHoldability() throws SQLException
  {
    checkOpen();
    return CLOSE_CURSORS_AT_COMMIT;
  }

  public boolean rowUpdated() throws SQLException
  {
    checkOpen();
    return false;
  }

  public boolean rowInserted() throws SQLException
  {
    checkOpen();
    return false;
  }

  public boolean rowDeleted() throws SQLException
  {
    checkOpen();
    return false;
  }

  public String getCursorName() throws SQLException { throw new SQLFeatureNotSupportedException("Named cursors are not supported."); }
  public boolean isBeforeFirst() throws SQLException { throw notSupported(); }
  public boolean isLast() throws SQLException { throw notSupported(); }
  public void beforeFirst() throws SQLException { throw notSupported(); }
  public void afterLast() throws SQLException { throw notSupported(); }
  public boolean first() throws SQLException { throw notSupported(); }
  public boolean last() throws SQLException { throw notSupported(); }
  public boolean absolute(int row) throws SQLException { throw notSupported(); }
  public boolean relative(int rows) throws SQLException { throw notSupported(); }
  public boolean previous() throws SQLException { throw notSupported(); }
  public void insertRow() throws SQLException { throw notSupported(); }
  public void updateRow() throws SQLException { throw notSupported(); }
  public void deleteRow() throws SQLException { throw notSupported(); }
  public void refreshRow() throws SQLException { throw notSupported(); }
  public void cancelRowUpdates() throws SQLException { throw notSupported(); }
  public void moveToInsertRow() throws SQLException { throw notSupported(); }
  public void moveToCurrentRow() throws SQLException { throw notSupported(); }

  // Updates

  public void updateNull(int columnIndex) throws SQLException { throw notSupported(); }
  public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw notSupported(); }
  public void updateByte(int columnIndex, byte x) throws SQLException { throw notSupported(); }
  public void updateShort(int columnIndex, short x) throws SQLException { throw notSupported(); }
  public void updateInt(int columnIndex, int x) throws SQLException { throw notSupported(); }
  public void updateLong(int columnIndex, long x) throws SQLException { throw notSupported(); }
  public void updateFloat(int columnIndex, float x) throws SQLException { throw notSupported(); }
  public void updateDouble(int columnIndex, double x) throws SQLException { throw notSupported(); }
  public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw notSupported(); }
  public void updateString(int columnIndex, String x) throws SQLException { throw notSupported(); }
  public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw notSupported(); }
  public void updateDate(int columnIndex, Date x) throws SQLException { throw notSupported(); }
  public void updateTime(int columnIndex, Time x) throws SQLException { throw notSupported(); }
  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw notSupported(); }
  public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw notSupported(); }
  public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw notSupported(); }
  public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { throw notSupported(); }
  public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw notSupported(); }
  public void updateObject(int columnIndex, Object x) throws SQLException { throw notSupported(); }
  public void updateRef(int columnIndex, Ref x) throws SQLException { throw notSupported(); }
  public void updateBlob(int columnIndex, Blob x) throws SQLException { throw notSupported(); }
  public void updateClob(int columnIndex, Clob x) throws SQLException { throw notSupported(); }
  public void updateArray(int columnIndex, Array x) throws SQLException { throw notSupported(); }
  public void updateRowId(int columnIndex, RowId x) throws SQLException { throw notSupported(); }
  public void updateNString(int columnIndex, String nString) throws SQLException { throw notSupported(); }
  public void updateNClob(int columnIndex, NClob nClob) throws SQLException { throw notSupported(); }
  public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException { throw notSupported(); }
  public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw notSupported(); }
  public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw notSupported(); }
  public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw notSupported(); }
  public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw notSupported(); }
  public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException { throw notSupported(); }
  public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { throw notSupported(); }
  public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { throw notSupported(); }
  public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw notSupported(); }
  public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw notSupported(); }
  public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw notSupported(); }
  public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw notSupported(); }
  public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException { throw notSupported(); }
  public void updateClob(int columnIndex, Reader reader) throws SQLException { throw notSupported(); }
  public void updateNClob(int columnIndex, Reader reader) throws SQLException { throw notSupported(); }

  public void updateNull(String columnLabel) throws SQLException { throw notSupported(); }
  public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw notSupported(); }
  public void updateByte(String columnLabel, byte x) throws SQLException { throw notSupported(); }
  public void updateShort(String columnLabel, short x) throws SQLException { throw notSupported(); }
  public void updateInt(String columnLabel, int x) throws SQLException { throw notSupported(); }
  public void updateLong(String columnLabel, long x) throws SQLException { throw notSupported(); }
  public void updateFloat(String columnLabel, float x) throws SQLException { throw notSupported(); }
  public void updateDouble(String columnLabel, double x) throws SQLException { throw notSupported(); }
  public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw notSupported(); }
  public void updateString(String columnLabel, String x) throws SQLException { throw notSupported(); }
  public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw notSupported(); }
  public void updateDate(String columnLabel, Date x) throws SQLException { throw notSupported(); }
  public void updateTime(String columnLabel, Time x) throws SQLException { throw notSupported(); }
  public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw notSupported(); }
  public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw notSupported(); }
  public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw notSupported(); }
  public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException { throw notSupported(); }
  public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw notSupported(); }
  public void updateObject(String columnLabel, Object x) throws SQLException { throw notSupported(); }
  public void updateRef(String columnLabel, Ref x) throws SQLException { throw notSupported(); }
  public void updateBlob(String columnLabel, Blob x) throws SQLException { throw notSupported(); }
  public void updateClob(String columnLabel, Clob x) throws SQLException { throw notSupported(); }
  public void updateArray(String columnLabel, Array x) throws SQLException { throw notSupported(); }
  public void updateRowId(String columnLabel, RowId x) throws SQLException { throw notSupported(); }
  public void updateNString(String columnLabel, String nString) throws SQLException { throw notSupported(); }
  public void updateNClob(String columnLabel, NClob nClob) throws SQLException { throw notSupported(); }
  public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException { throw notSupported(); }
  public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw notSupported(); }
  public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw notSupported(); }
  public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw notSupported(); }
  public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw notSupported(); }
  public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException { throw notSupported(); }
  public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { throw notSupported(); }
  public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { throw notSupported(); }
  public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException { throw notSupported(); }
  public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw notSupported(); }
  public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw notSupported(); }
  public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException { throw notSupported(); }
  public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException { throw notSupported(); }
  public void updateClob(String columnLabel, Reader reader) throws SQLException { throw notSupported(); }
  public void updateNClob(String columnLabel, Reader reader) throws SQLException { throw notSupported(); }

  // Wrapper

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    if (iface != null && iface.isInstance(this))
      return iface.cast(this);
    throw SQLExceptions.fromMessage(StringUtil.format("The result set does not wrap {0}.", iface == null ? "null" : iface.getName()));
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return iface != null && iface.isInstance(this);
  }
}

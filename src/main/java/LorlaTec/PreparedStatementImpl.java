package LorlaTec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

/** A statement parsed once and run with its `?` parameters, counted from 1. */
public class PreparedStatementImpl extends StatementImpl implements PreparedStatement, StatementWrapper
{
  protected final String sql;
  private final SqlStatement statement;
  private final TreeMap<Integer, Parameter> parameters = new TreeMap<Integer, Parameter>();
  private final List<List<Parameter>> batch = new ArrayList<List<Parameter>>();

  public PreparedStatementImpl(String sql, BaseConnection conn, int rstype, int rsconc, int rsholdability, int autogenkeys)
      throws SQLException
  {
    super(conn, 0, rstype, rsconc, rsholdability);
    this.sql = sql;
    this.statement = SqlStatement.parse(sql);
    this.statement.setFlags(conn.getSettings());
    this.flags = this.statement.getFlags();
  }

  public SqlStatement getStatement()
  {
    return this.statement;
  }

  protected List<Parameter> boundParameters()
  {
    return new ArrayList<Parameter>(this.parameters.values());
  }

  protected void setParameter(int index, int sqlType, Object value) throws SQLException
  {
    checkOpen();
    if (index < 1)
      throw SQLExceptions.fromMessage("Parameter index out of range: " + index);
    this.parameters.put(index, new Parameter(String.valueOf(index), sqlType, value));
  }

  public ResultSet executeQuery() throws SQLException
  {
    if (!run(this.sql, boundParameters()))
      throw SQLExceptions.fromMessage("The statement did not return a result set.");
    return getResultSet();
  }

  public int executeUpdate() throws SQLException
  {
    run(this.sql, boundParameters());
    return Math.max(getUpdateCount(), 0);
  }

  public boolean execute() throws SQLException
  {
    return run(this.sql, boundParameters());
  }

  public void addBatch() throws SQLException
  {
    checkOpen();
    this.batch.add(boundParameters());
  }

  @Override
  public void clearBatch() throws SQLException
  {
    this.batch.clear();
  }

  @Override
  public int[] executeBatch() throws SQLException
  {
    int[] counts = new int[this.batch.size()];
    for (int i = 0; i < counts.length; i++)
    {
      run(this.sql, this.batch.get(i));
      counts[i] = Math.max(getUpdateCount(), 0);
    }
    this.batch.clear();
    return counts;
  }

  public void clearParameters() throws SQLException
  {
    this.parameters.clear();
  }

  public ResultSetMetaData getMetaData() throws SQLException
  {
    return null;
  }

  public ParameterMetaData getParameterMetaData() throws SQLException
  {
    return this.connection.getClassFactory().createPreparedParameterMetaData(boundParameters(), null);
  }

  public void setNull(int parameterIndex, int sqlType) throws SQLException { setParameter(parameterIndex, sqlType, null); }
  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException { setParameter(parameterIndex, sqlType, null); }
  public void setBoolean(int parameterIndex, boolean x) throws SQLException { setParameter(parameterIndex, Types.BOOLEAN, x); }
  public void setByte(int parameterIndex, byte x) throws SQLException { setParameter(parameterIndex, Types.TINYINT, x); }
  public void setShort(int parameterIndex, short x) throws SQLException { setParameter(parameterIndex, Types.SMALLINT, x); }
  public void setInt(int parameterIndex, int x) throws SQLException { setParameter(parameterIndex, Types.INTEGER, x); }
  public void setLong(int parameterIndex, long x) throws SQLException { setParameter(parameterIndex, Types.BIGINT, x); }
  public void setFloat(int parameterIndex, float x) throws SQLException { setParameter(parameterIndex, Types.REAL, x); }
  public void setDouble(int parameterIndex, double x) throws SQLException { setParameter(parameterIndex, Types.DOUBLE, x); }
  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException { setParameter(parameterIndex, Types.DECIMAL, x); }
  public void setString(int parameterIndex, String x) throws SQLException { setParameter(parameterIndex, Types.VARCHAR, x); }
  public void setNString(int parameterIndex, String x) throws SQLException { setParameter(parameterIndex, Types.VARCHAR, x); }
  public void setBytes(int parameterIndex, byte[] x) throws SQLException { setParameter(parameterIndex, Types.VARBINARY, x); }
  public void setDate(int parameterIndex, Date x) throws SQLException { setParameter(parameterIndex, Types.DATE, x); }
  public void setTime(int parameterIndex, Time x) throws SQLException { setParameter(parameterIndex, Types.TIME, x); }
  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException { setParameter(parameterIndex, Types.TIMESTAMP, x); }
  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException { setParameter(parameterIndex, Types.DATE, x); }
  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException { setParameter(parameterIndex, Types.TIME, x); }
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException { setParameter(parameterIndex, Types.TIMESTAMP, x); }
  public void setURL(int parameterIndex, URL x) throws SQLException { setParameter(parameterIndex, Types.VARCHAR, x == null ? null : x.toString()); }

  public void setObject(int parameterIndex, Object x) throws SQLException
  {
    setParameter(parameterIndex, sqlTypeOf(x), x);
  }

  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
  {
    setParameter(parameterIndex, targetSqlType, x);
  }

  public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException
  {
    setParameter(parameterIndex, targetSqlType, x);
  }

  static int sqlTypeOf(Object x)
  {
    if (x instanceof Integer || x instanceof Short || x instanceof Byte) return Types.INTEGER;
    if (x instanceof Long) return Types.BIGINT;
    if (x instanceof BigDecimal) return Types.DECIMAL;
    if (x instanceof Double || x instanceof Float) return Types.DOUBLE;
    if (x instanceof Boolean) return Types.BOOLEAN;
    if (x instanceof Timestamp) return Types.TIMESTAMP;
    if (x instanceof Date) return Types.DATE;
    if (x instanceof Time) return Types.TIME;
    if (x instanceof byte[]) return Types.VARBINARY;
    return Types.VARCHAR;
  }

  static String readAll(Reader reader, long length) throws SQLException
  {
    try
    {
      StringWriter writer = new StringWriter();
      char[] buffer = new char[8192];
      int n;
      while ((length < 0 || writer.getBuffer().length() < length) && (n = reader.read(buffer)) > 0)
        writer.write(buffer, 0, n);
      String text = writer.toString();
      return length >= 0 && text.length() > length ? text.substring(0, (int) length) : text;
    }
    catch (IOException ex)
    {
      throw SQLExceptions.fromException(ex);
    }
  }

  static byte[] readAll(InputStream stream, long length) throws SQLException
  {
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int n;
      while ((length < 0 || out.size() < length) && (n = stream.read(buffer)) > 0)
        out.write(buffer, 0, n);
      byte[] data = out.toByteArray();
      return length >= 0 && data.length > length ? java.util.Arrays.copyOf(data, (int) length) : data;
    }
    catch (IOException ex)
    {
      throw SQLExceptions.fromException(ex);
    }
  }

  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException { setAsciiStream(parameterIndex, x, (long) length); }
  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { setAsciiStream(parameterIndex, x, -1L); }
  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
  {
    setParameter(parameterIndex, Types.VARCHAR, x == null ? null : new String(readAll(x, length), StandardCharsets.US_ASCII));
  }

  @Deprecated
  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
  {
    setParameter(parameterIndex, Types.VARCHAR, x == null ? null : new String(readAll(x, length), StandardCharsets.UTF_16BE));
  }

  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException { setBinaryStream(parameterIndex, x, (long) length); }
  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { setBinaryStream(parameterIndex, x, -1L); }
  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
  {
    setParameter(parameterIndex, Types.VARBINARY, x == null ? null : readAll(x, length));
  }

  public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException { setCharacterStream(parameterIndex, reader, (long) length); }
  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { setCharacterStream(parameterIndex, reader, -1L); }
  public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
  {
    setParameter(parameterIndex, Types.VARCHAR, reader == null ? null : readAll(reader, length));
  }

  public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException { setCharacterStream(parameterIndex, value, length); }
  public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException { setCharacterStream(parameterIndex, value, -1L); }

  public void setClob(int parameterIndex, Clob x) throws SQLException
  {
    setParameter(parameterIndex, Types.VARCHAR, x == null ? null : x.getSubString(1, (int) x.length()));
  }

  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { setCharacterStream(parameterIndex, reader, length); }
  public void setClob(int parameterIndex, Reader reader) throws SQLException { setCharacterStream(parameterIndex, reader, -1L); }
  public void setNClob(int parameterIndex, NClob value) throws SQLException { setClob(parameterIndex, value); }
  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { setCharacterStream(parameterIndex, reader, length); }
  public void setNClob(int parameterIndex, Reader reader) throws SQLException { setCharacterStream(parameterIndex, reader, -1L); }

  public void setBlob(int parameterIndex, Blob x) throws SQLException
  {
    setParameter(parameterIndex, Types.VARBINARY, x == null ? null : x.getBytes(1, (int) x.length()));
  }

  public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException { setBinaryStream(parameterIndex, inputStream, length); }
  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException { setBinaryStream(parameterIndex, inputStream, -1L); }

  public void setRef(int parameterIndex, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException("setRef"); }
  public void setArray(int parameterIndex, Array x) throws SQLException { throw new SQLFeatureNotSupportedException("setArray"); }
  public void setRowId(int parameterIndex, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException("setRowId"); }
  public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException { throw new SQLFeatureNotSupportedException("setSQLXML"); }

  @Override
  public ResultSet executeQuery(String sql) throws SQLException { throw SQLExceptions.fromMessage("A prepared statement runs its own SQL."); }
  @Override
  public int executeUpdate(String sql) throws SQLException { throw SQLExceptions.fromMessage("A prepared statement runs its own SQL."); }
  @Override
  public boolean execute(String sql) throws SQLException { throw SQLExceptions.fromMessage("A prepared statement runs its own SQL."); }
  @Override
  public void addBatch(String sql) throws SQLException { throw SQLExceptions.fromMessage("A prepared statement runs its own SQL."); }
}

package LorlaTec;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * A stored procedure call, `{call proc(?, ...)}` or EXEC: inputs by position or by name; the
 * outputs are the columns of the procedure's output row. The procedure's parameters (its inputs, then its
 * outputs, as sys_procedureparameters lists them) give the parameter metadata and the output of each index;
 * an index that is not one of the procedure's outputs reads the registered OUT parameters in order.
 */
public class CallableStatementImpl extends PreparedStatementImpl implements CallableStatement
{
  private final Map<String, Parameter> named = new LinkedHashMap<String, Parameter>();
  private final TreeSet<Integer> outIndexes = new TreeSet<Integer>();
  private ResultSet outputs;
  private CallableParameters callParameters;

  public CallableStatementImpl(String sql, BaseConnection conn, int rstype, int rsconc, int rsholdability) throws SQLException
  {
    super(sql, conn, rstype, rsconc, rsholdability, NO_GENERATED_KEYS);
  }

  @Override
  protected List<Parameter> boundParameters()
  {
    List<Parameter> all = super.boundParameters();
    all.addAll(this.named.values());
    return all;
  }

  @Override
  protected boolean run(String sql, List<Parameter> parameters) throws SQLException
  {
    this.outputs = null;
    return super.run(sql, parameters);
  }

  private void setNamed(String name, int sqlType, Object value) throws SQLException
  {
    checkOpen();
    String key = name.startsWith("@") ? name : "@" + name;
    this.named.put(key.toLowerCase(), new Parameter(key, sqlType, value));
  }

  @Override
  public void clearParameters() throws SQLException
  {
    super.clearParameters();
    this.named.clear();
  }

  /** The procedure's inputs and outputs, read once from sys_procedureparameters; none for SQL that calls no procedure. */
  private CallableParameters callParameters() throws SQLException
  {
    if (this.callParameters != null)
      return this.callParameters;
    CallableParameters parameters = new CallableParameters();
    if (getStatement() instanceof ProcedureCall)
    {
      Statement statement = this.connection.createStatement();
      try
      {
        ResultSet rs = statement.executeQuery("SELECT ColumnName, Direction, SystemDataType, ColumnSize, IsRequired FROM sys_procedureparameters WHERE ProcedureName = '"
            + ((ProcedureCall)getStatement()).getProcedureName().replace("'", "''") + "'");
        while (rs.next())
        {
          AttributeMetadata column = new AttributeMetadata(rs.getString(1), XsdTypes.toSqlType(rs.getString(3)), rs.getInt(4));
          column.setNullable(!rs.getBoolean(5));
          parameters.add(column, "OUT".equals(rs.getString(2)) ? ParameterMetaData.parameterModeOut : ParameterMetaData.parameterModeIn);
        }
      }
      finally
      {
        statement.close();
      }
    }
    this.callParameters = parameters;
    return parameters;
  }

  @Override
  public ParameterMetaData getParameterMetaData() throws SQLException
  {
    return this.connection.getClassFactory().createCallableParameterMetaData(callParameters());
  }

  /** The index (from 1) of the procedure's parameter of that name. */
  private int indexOf(String parameterName) throws SQLException
  {
    int index = callParameters().indexOf(parameterName);
    if (index < 0)
      throw SQLExceptions.fromMessage(StringUtil.format("The procedure has no parameter named {0}.", parameterName));
    return index + 1;
  }

  /** The output row of the last call. */
  private ResultSet outputs() throws SQLException
  {
    if (this.outputs == null)
    {
      ResultSet rs = getResultSet();
      if (rs == null || !rs.next())
        throw SQLExceptions.fromMessage("The procedure gave no output row.");
      this.outputs = rs;
    }
    return this.outputs;
  }

  private int outputColumn(int parameterIndex) throws SQLException
  {
    if (!this.outIndexes.contains(parameterIndex))
      throw SQLExceptions.fromMessage("Parameter " + parameterIndex + " is not registered as an output parameter.");
    CallableParameters parameters = callParameters();
    if (parameterIndex <= parameters.size() && parameters.isOutput(parameterIndex - 1))
      return outputs().findColumn(parameters.getColumn(parameterIndex - 1).getName());
    return this.outIndexes.headSet(parameterIndex).size() + 1;
  }

  public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException { this.outIndexes.add(parameterIndex); }
  public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException { this.outIndexes.add(parameterIndex); }
  public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException { this.outIndexes.add(parameterIndex); }
  public void registerOutParameter(String parameterName, int sqlType) throws SQLException { this.outIndexes.add(indexOf(parameterName)); }
  public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException { this.outIndexes.add(indexOf(parameterName)); }
  public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException { this.outIndexes.add(indexOf(parameterName)); }

  public boolean wasNull() throws SQLException
  {
    return outputs().wasNull();
  }

  public Array getArray(int parameterIndex) throws SQLException { return outputs().getArray(outputColumn(parameterIndex)); }
  public Array getArray(String parameterName) throws SQLException { return outputs().getArray(parameterName); }
  public BigDecimal getBigDecimal(int parameterIndex) throws SQLException { return outputs().getBigDecimal(outputColumn(parameterIndex)); }
  public BigDecimal getBigDecimal(String parameterName) throws SQLException { return outputs().getBigDecimal(parameterName); }
  public Blob getBlob(int parameterIndex) throws SQLException { return outputs().getBlob(outputColumn(parameterIndex)); }
  public Blob getBlob(String parameterName) throws SQLException { return outputs().getBlob(parameterName); }
  public boolean getBoolean(int parameterIndex) throws SQLException { return outputs().getBoolean(outputColumn(parameterIndex)); }
  public boolean getBoolean(String parameterName) throws SQLException { return outputs().getBoolean(parameterName); }
  public byte getByte(int parameterIndex) throws SQLException { return outputs().getByte(outputColumn(parameterIndex)); }
  public byte getByte(String parameterName) throws SQLException { return outputs().getByte(parameterName); }
  public byte[] getBytes(int parameterIndex) throws SQLException { return outputs().getBytes(outputColumn(parameterIndex)); }
  public byte[] getBytes(String parameterName) throws SQLException { return outputs().getBytes(parameterName); }
  public Reader getCharacterStream(int parameterIndex) throws SQLException { return outputs().getCharacterStream(outputColumn(parameterIndex)); }
  public Reader getCharacterStream(String parameterName) throws SQLException { return outputs().getCharacterStream(parameterName); }
  public Clob getClob(int parameterIndex) throws SQLException { return outputs().getClob(outputColumn(parameterIndex)); }
  public Clob getClob(String parameterName) throws SQLException { return outputs().getClob(parameterName); }
  public Date getDate(int parameterIndex) throws SQLException { return outputs().getDate(outputColumn(parameterIndex)); }
  public Date getDate(String parameterName) throws SQLException { return outputs().getDate(parameterName); }
  public double getDouble(int parameterIndex) throws SQLException { return outputs().getDouble(outputColumn(parameterIndex)); }
  public double getDouble(String parameterName) throws SQLException { return outputs().getDouble(parameterName); }
  public float getFloat(int parameterIndex) throws SQLException { return outputs().getFloat(outputColumn(parameterIndex)); }
  public float getFloat(String parameterName) throws SQLException { return outputs().getFloat(parameterName); }
  public int getInt(int parameterIndex) throws SQLException { return outputs().getInt(outputColumn(parameterIndex)); }
  public int getInt(String parameterName) throws SQLException { return outputs().getInt(parameterName); }
  public long getLong(int parameterIndex) throws SQLException { return outputs().getLong(outputColumn(parameterIndex)); }
  public long getLong(String parameterName) throws SQLException { return outputs().getLong(parameterName); }
  public Reader getNCharacterStream(int parameterIndex) throws SQLException { return outputs().getNCharacterStream(outputColumn(parameterIndex)); }
  public Reader getNCharacterStream(String parameterName) throws SQLException { return outputs().getNCharacterStream(parameterName); }
  public NClob getNClob(int parameterIndex) throws SQLException { return outputs().getNClob(outputColumn(parameterIndex)); }
  public NClob getNClob(String parameterName) throws SQLException { return outputs().getNClob(parameterName); }
  public String getNString(int parameterIndex) throws SQLException { return outputs().getNString(outputColumn(parameterIndex)); }
  public String getNString(String parameterName) throws SQLException { return outputs().getNString(parameterName); }
  public Object getObject(int parameterIndex) throws SQLException { return outputs().getObject(outputColumn(parameterIndex)); }
  public Object getObject(String parameterName) throws SQLException { return outputs().getObject(parameterName); }
  public Ref getRef(int parameterIndex) throws SQLException { return outputs().getRef(outputColumn(parameterIndex)); }
  public Ref getRef(String parameterName) throws SQLException { return outputs().getRef(parameterName); }
  public RowId getRowId(int parameterIndex) throws SQLException { return outputs().getRowId(outputColumn(parameterIndex)); }
  public RowId getRowId(String parameterName) throws SQLException { return outputs().getRowId(parameterName); }
  public short getShort(int parameterIndex) throws SQLException { return outputs().getShort(outputColumn(parameterIndex)); }
  public short getShort(String parameterName) throws SQLException { return outputs().getShort(parameterName); }
  public SQLXML getSQLXML(int parameterIndex) throws SQLException { return outputs().getSQLXML(outputColumn(parameterIndex)); }
  public SQLXML getSQLXML(String parameterName) throws SQLException { return outputs().getSQLXML(parameterName); }
  public String getString(int parameterIndex) throws SQLException { return outputs().getString(outputColumn(parameterIndex)); }
  public String getString(String parameterName) throws SQLException { return outputs().getString(parameterName); }
  public Time getTime(int parameterIndex) throws SQLException { return outputs().getTime(outputColumn(parameterIndex)); }
  public Time getTime(String parameterName) throws SQLException { return outputs().getTime(parameterName); }
  public Timestamp getTimestamp(int parameterIndex) throws SQLException { return outputs().getTimestamp(outputColumn(parameterIndex)); }
  public Timestamp getTimestamp(String parameterName) throws SQLException { return outputs().getTimestamp(parameterName); }
  public URL getURL(int parameterIndex) throws SQLException { return outputs().getURL(outputColumn(parameterIndex)); }
  public URL getURL(String parameterName) throws SQLException { return outputs().getURL(parameterName); }
  public Date getDate(int parameterIndex, Calendar cal) throws SQLException { return outputs().getDate(outputColumn(parameterIndex), cal); }
  public Date getDate(String parameterName, Calendar cal) throws SQLException { return outputs().getDate(parameterName, cal); }
  public Time getTime(int parameterIndex, Calendar cal) throws SQLException { return outputs().getTime(outputColumn(parameterIndex), cal); }
  public Time getTime(String parameterName, Calendar cal) throws SQLException { return outputs().getTime(parameterName, cal); }
  public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException { return outputs().getTimestamp(outputColumn(parameterIndex), cal); }
  public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException { return outputs().getTimestamp(parameterName, cal); }
  @Deprecated
  public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException { return outputs().getBigDecimal(outputColumn(parameterIndex)); }
  public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException { return outputs().getObject(outputColumn(parameterIndex), map); }
  public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException { return outputs().getObject(parameterName, map); }
  public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException { return outputs().getObject(outputColumn(parameterIndex), type); }
  public <T> T getObject(String parameterName, Class<T> type) throws SQLException { return outputs().getObject(parameterName, type); }
  public void setBoolean(String parameterName, boolean x) throws SQLException { setNamed(parameterName, Types.BOOLEAN, x); }
  public void setByte(String parameterName, byte x) throws SQLException { setNamed(parameterName, Types.TINYINT, x); }
  public void setShort(String parameterName, short x) throws SQLException { setNamed(parameterName, Types.SMALLINT, x); }
  public void setInt(String parameterName, int x) throws SQLException { setNamed(parameterName, Types.INTEGER, x); }
  public void setLong(String parameterName, long x) throws SQLException { setNamed(parameterName, Types.BIGINT, x); }
  public void setFloat(String parameterName, float x) throws SQLException { setNamed(parameterName, Types.REAL, x); }
  public void setDouble(String parameterName, double x) throws SQLException { setNamed(parameterName, Types.DOUBLE, x); }
  public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException { setNamed(parameterName, Types.DECIMAL, x); }
  public void setString(String parameterName, String x) throws SQLException { setNamed(parameterName, Types.VARCHAR, x); }
  public void setNString(String parameterName, String x) throws SQLException { setNamed(parameterName, Types.VARCHAR, x); }
  public void setBytes(String parameterName, byte[] x) throws SQLException { setNamed(parameterName, Types.VARBINARY, x); }
  public void setDate(String parameterName, Date x) throws SQLException { setNamed(parameterName, Types.DATE, x); }
  public void setTime(String parameterName, Time x) throws SQLException { setNamed(parameterName, Types.TIME, x); }
  public void setTimestamp(String parameterName, Timestamp x) throws SQLException { setNamed(parameterName, Types.TIMESTAMP, x); }
  public void setDate(String parameterName, Date x, Calendar cal) throws SQLException { setNamed(parameterName, Types.DATE, x); }
  public void setTime(String parameterName, Time x, Calendar cal) throws SQLException { setNamed(parameterName, Types.TIME, x); }
  public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException { setNamed(parameterName, Types.TIMESTAMP, x); }
  public void setNull(String parameterName, int sqlType) throws SQLException { setNamed(parameterName, sqlType, null); }
  public void setNull(String parameterName, int sqlType, String typeName) throws SQLException { setNamed(parameterName, sqlType, null); }
  public void setURL(String parameterName, URL val) throws SQLException { setNamed(parameterName, Types.VARCHAR, val == null ? null : val.toString()); }
  public void setObject(String parameterName, Object x) throws SQLException { setNamed(parameterName, sqlTypeOf(x), x); }
  public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException { setNamed(parameterName, targetSqlType, x); }
  public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException { setNamed(parameterName, targetSqlType, x); }
  public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException { setAsciiStream(parameterName, x, (long) length); }
  public void setAsciiStream(String parameterName, InputStream x) throws SQLException { setAsciiStream(parameterName, x, -1L); }
  public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException { setNamed(parameterName, Types.VARCHAR, x == null ? null : new String(readAll(x, length), StandardCharsets.US_ASCII)); }
  public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException { setBinaryStream(parameterName, x, (long) length); }
  public void setBinaryStream(String parameterName, InputStream x) throws SQLException { setBinaryStream(parameterName, x, -1L); }
  public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException { setNamed(parameterName, Types.VARBINARY, x == null ? null : readAll(x, length)); }
  public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException { setCharacterStream(parameterName, reader, (long) length); }
  public void setCharacterStream(String parameterName, Reader reader) throws SQLException { setCharacterStream(parameterName, reader, -1L); }
  public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException { setNamed(parameterName, Types.VARCHAR, reader == null ? null : readAll(reader, length)); }
  public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException { setCharacterStream(parameterName, value, length); }
  public void setNCharacterStream(String parameterName, Reader value) throws SQLException { setCharacterStream(parameterName, value, -1L); }
  public void setClob(String parameterName, Clob x) throws SQLException { setNamed(parameterName, Types.VARCHAR, x == null ? null : x.getSubString(1, (int) x.length())); }
  public void setClob(String parameterName, Reader reader, long length) throws SQLException { setCharacterStream(parameterName, reader, length); }
  public void setClob(String parameterName, Reader reader) throws SQLException { setCharacterStream(parameterName, reader, -1L); }
  public void setNClob(String parameterName, NClob value) throws SQLException { setClob(parameterName, value); }
  public void setNClob(String parameterName, Reader reader, long length) throws SQLException { setCharacterStream(parameterName, reader, length); }
  public void setNClob(String parameterName, Reader reader) throws SQLException { setCharacterStream(parameterName, reader, -1L); }
  public void setBlob(String parameterName, Blob x) throws SQLException { setNamed(parameterName, Types.VARBINARY, x == null ? null : x.getBytes(1, (int) x.length())); }
  public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException { setBinaryStream(parameterName, inputStream, length); }
  public void setBlob(String parameterName, InputStream inputStream) throws SQLException { setBinaryStream(parameterName, inputStream, -1L); }
  public void setRowId(String parameterName, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException("setRowId"); }
  public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException { throw new SQLFeatureNotSupportedException("setSQLXML"); }
}

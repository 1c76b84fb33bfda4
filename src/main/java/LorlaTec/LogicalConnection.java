package LorlaTec;

import cdata.asteria.jdbc.dynamicscrm.DynamicsCRMPooledConnection;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The connection a pooled connection hands out: it works through the physical connection, and its
 * close() tells the pooled connection's listeners, leaving the physical connection open.
 */
public class LogicalConnection implements Connection
{
  private final Connection physical;
  private final DynamicsCRMPooledConnection owner;
  private boolean closed;

  public LogicalConnection(Connection physical, DynamicsCRMPooledConnection owner)
  {
    this.physical = physical;
    this.owner = owner;
  }

  private void check() throws SQLException
  {
    if (this.closed || this.physical == null)
      throw SQLExceptions.fromMessage("The connection is closed.");
  }

  public void close() throws SQLException
  {
    if (!this.closed)
    {
      this.closed = true;
      this.owner.fireConnectionEvent(1, null);
    }
  }

  public boolean isClosed() throws SQLException
  {
    return this.closed || this.physical == null || this.physical.isClosed();
  }

  public boolean isValid(int timeout) throws SQLException
  {
    return !isClosed() && this.physical.isValid(timeout);
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    return iface.isInstance(this) ? iface.cast(this) : this.physical.unwrap(iface);
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return iface.isInstance(this) || this.physical.isWrapperFor(iface);
  }

  public Statement createStatement() throws SQLException { check(); return physical.createStatement(); }
  public PreparedStatement prepareStatement(String arg0) throws SQLException { check(); return physical.prepareStatement(arg0); }
  public CallableStatement prepareCall(String arg0) throws SQLException { check(); return physical.prepareCall(arg0); }
  public String nativeSQL(String arg0) throws SQLException { check(); return physical.nativeSQL(arg0); }
  public void setAutoCommit(boolean arg0) throws SQLException { check(); physical.setAutoCommit(arg0); }
  public boolean getAutoCommit() throws SQLException { check(); return physical.getAutoCommit(); }
  public void commit() throws SQLException { check(); physical.commit(); }
  public void rollback() throws SQLException { check(); physical.rollback(); }
  public DatabaseMetaData getMetaData() throws SQLException { check(); return physical.getMetaData(); }
  public void setReadOnly(boolean arg0) throws SQLException { check(); physical.setReadOnly(arg0); }
  public boolean isReadOnly() throws SQLException { check(); return physical.isReadOnly(); }
  public void setCatalog(String arg0) throws SQLException { check(); physical.setCatalog(arg0); }
  public String getCatalog() throws SQLException { check(); return physical.getCatalog(); }
  public void setTransactionIsolation(int arg0) throws SQLException { check(); physical.setTransactionIsolation(arg0); }
  public int getTransactionIsolation() throws SQLException { check(); return physical.getTransactionIsolation(); }
  public SQLWarning getWarnings() throws SQLException { check(); return physical.getWarnings(); }
  public void clearWarnings() throws SQLException { check(); physical.clearWarnings(); }
  public Statement createStatement(int arg0, int arg1) throws SQLException { check(); return physical.createStatement(arg0, arg1); }
  public PreparedStatement prepareStatement(String arg0, int arg1, int arg2) throws SQLException { check(); return physical.prepareStatement(arg0, arg1, arg2); }
  public CallableStatement prepareCall(String arg0, int arg1, int arg2) throws SQLException { check(); return physical.prepareCall(arg0, arg1, arg2); }
  public Map<String, Class<?>> getTypeMap() throws SQLException { check(); return physical.getTypeMap(); }
  public void setTypeMap(Map<String, Class<?>> arg0) throws SQLException { check(); physical.setTypeMap(arg0); }
  public void setHoldability(int arg0) throws SQLException { check(); physical.setHoldability(arg0); }
  public int getHoldability() throws SQLException { check(); return physical.getHoldability(); }
  public Savepoint setSavepoint() throws SQLException { check(); return physical.setSavepoint(); }
  public Savepoint setSavepoint(String arg0) throws SQLException { check(); return physical.setSavepoint(arg0); }
  public void rollback(Savepoint arg0) throws SQLException { check(); physical.rollback(arg0); }
  public void releaseSavepoint(Savepoint arg0) throws SQLException { check(); physical.releaseSavepoint(arg0); }
  public Statement createStatement(int arg0, int arg1, int arg2) throws SQLException { check(); return physical.createStatement(arg0, arg1, arg2); }
  public PreparedStatement prepareStatement(String arg0, int arg1, int arg2, int arg3) throws SQLException { check(); return physical.prepareStatement(arg0, arg1, arg2, arg3); }
  public CallableStatement prepareCall(String arg0, int arg1, int arg2, int arg3) throws SQLException { check(); return physical.prepareCall(arg0, arg1, arg2, arg3); }
  public PreparedStatement prepareStatement(String arg0, int arg1) throws SQLException { check(); return physical.prepareStatement(arg0, arg1); }
  public PreparedStatement prepareStatement(String arg0, int[] arg1) throws SQLException { check(); return physical.prepareStatement(arg0, arg1); }
  public PreparedStatement prepareStatement(String arg0, String[] arg1) throws SQLException { check(); return physical.prepareStatement(arg0, arg1); }
  public Clob createClob() throws SQLException { check(); return physical.createClob(); }
  public Blob createBlob() throws SQLException { check(); return physical.createBlob(); }
  public NClob createNClob() throws SQLException { check(); return physical.createNClob(); }
  public SQLXML createSQLXML() throws SQLException { check(); return physical.createSQLXML(); }
  public void setClientInfo(String arg0, String arg1) throws SQLClientInfoException { physical.setClientInfo(arg0, arg1); }
  public void setClientInfo(Properties arg0) throws SQLClientInfoException { physical.setClientInfo(arg0); }
  public String getClientInfo(String arg0) throws SQLException { check(); return physical.getClientInfo(arg0); }
  public Properties getClientInfo() throws SQLException { check(); return physical.getClientInfo(); }
  public Array createArrayOf(String arg0, Object[] arg1) throws SQLException { check(); return physical.createArrayOf(arg0, arg1); }
  public Struct createStruct(String arg0, Object[] arg1) throws SQLException { check(); return physical.createStruct(arg0, arg1); }
  public void setSchema(String arg0) throws SQLException { check(); physical.setSchema(arg0); }
  public String getSchema() throws SQLException { check(); return physical.getSchema(); }
  public void abort(Executor arg0) throws SQLException { check(); physical.abort(arg0); }
  public void setNetworkTimeout(Executor arg0, int arg1) throws SQLException { check(); physical.setNetworkTimeout(arg0, arg1); }
  public int getNetworkTimeout() throws SQLException { check(); return physical.getNetworkTimeout(); }
}

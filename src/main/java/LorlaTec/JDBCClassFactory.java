package LorlaTec;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/** Creates the JDBC objects of a driver, so that each driver gives out its own classes. */
public interface JDBCClassFactory
{
  Statement createStatement(BaseConnection conn, int rstype, int rsconc, int rsholdability) throws SQLException;

  PreparedStatement createPreparedStatement(String sql, BaseConnection conn, int rstype, int rsconc, int rsholdability,
      int autogenkeys) throws SQLException;

  ResultSet createResultSet(ResultData data, BaseConnection conn) throws SQLException;

  ResultSet createSPResultSet(ResultData data, BaseConnection conn) throws SQLException;

  CallableStatement createCallableStatement(String sql, BaseConnection conn, int rstype, int rsconc, int rsholdability)
      throws SQLException;

  DatabaseMetaData createDatabaseMetaData(BaseConnection conn) throws SQLException;

  ResultSetMetaData createResultSetMetaData(BaseConnection conn, AttributeMetadata[] meta, ClientConfig config)
      throws SQLException;

  ParameterMetaData createPreparedParameterMetaData(List<Parameter> params, EntityMetadata metadata) throws SQLException;

  ParameterMetaData createCallableParameterMetaData(CallableParameters callParam) throws SQLException;
}

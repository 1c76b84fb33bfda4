/*
 * Maps each JDBC object the shared LorlaTec layer asks for onto this driver's subclasses: plain,
 * prepared and callable statements, ordinary and stored-procedure result sets, and the database,
 * result-set and parameter metadata kinds. Each method only calls the matching constructor with
 * its arguments unchanged, so this class alone decides which concrete types a connection hands
 * back to callers.
 */
package cdata.asteria.jdbc.dynamicscrm;

import LorlaTec.AttributeMetadata;
import LorlaTec.BaseConnection;
import LorlaTec.CallableParameters;
import LorlaTec.ClientConfig;
import LorlaTec.EntityMetadata;
import LorlaTec.JDBCClassFactory;
import LorlaTec.Parameter;
import LorlaTec.ResultData;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class DynamicsCRMJDBCClassFactory implements JDBCClassFactory {

	public Statement createStatement(BaseConnection conn, int rstype, int rsconc,
			int rsholdability) throws SQLException {
		return new DynamicsCRMStatement(conn, rstype, rsconc, rsholdability);
	}

	public PreparedStatement createPreparedStatement(String sql, BaseConnection conn,
			int rstype, int rsconc, int rsholdability, int autogenkeys) throws SQLException {
		return new DynamicsCRMPreparedStatement(sql, conn, rstype, rsconc, rsholdability, autogenkeys);
	}
	
	public ResultSet createResultSet(ResultData data, BaseConnection conn) throws SQLException {
		return new DynamicsCRMResultSet(data, conn);
	}
	
	public ResultSet createSPResultSet(ResultData data, BaseConnection conn) throws SQLException {
		// Stored-procedure results get their own result set type, while createResultSet serves
		// ordinary query results built from the same ResultData kind.
		return new DynamicsCRMSPResultSet(data, conn);
	}
	
	public CallableStatement createCallableStatement(String sql, BaseConnection conn,
			int rstype, int rsconc, int rsholdability) throws SQLException {
		return new DynamicsCRMCallableStatement(sql, conn, rstype, rsconc, rsholdability);
	}

	public DatabaseMetaData createDatabaseMetaData(BaseConnection conn) throws SQLException {
		return new DynamicsCRMDatabaseMetaData(conn);
	}

	public ResultSetMetaData createResultSetMetaData(BaseConnection conn, AttributeMetadata[] meta,
			ClientConfig config) throws SQLException {
		return new DynamicsCRMResultSetMetaData(conn, meta, config);
	}

	@Override
	public ParameterMetaData createPreparedParameterMetaData(
			List<Parameter> params, EntityMetadata metadata) throws SQLException {
		// Prepared parameters are described from the Parameter list plus entity metadata, whereas
		// callable ones below come from CallableParameters alone.
		return new DynamicsCRMPreparedParameterMetaData(params, metadata);
	}

	@Override
	public ParameterMetaData createCallableParameterMetaData(
			CallableParameters callParam) throws SQLException {
		return new DynamicsCRMCallableParameterMetaData(callParam);
	}
}

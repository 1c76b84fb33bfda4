/*
 * Gives this driver its own callable statement type; the constructor passes the SQL text,
 * connection and result-set type, concurrency and holdability unchanged to CallableStatementImpl.
 */
package cdata.asteria.jdbc.dynamicscrm;

import LorlaTec.BaseConnection;
import LorlaTec.CallableStatementImpl;

import java.sql.CallableStatement;
import java.sql.SQLException;

public class DynamicsCRMCallableStatement extends CallableStatementImpl implements
		CallableStatement {

	public DynamicsCRMCallableStatement(String sql, BaseConnection conn, int rstype,
			int rsconc, int rsholdability) throws SQLException {
		super(sql, conn, rstype, rsconc, rsholdability);
	}

}

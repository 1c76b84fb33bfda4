/*
 * Gives the driver a Dynamics CRM prepared statement class that adds nothing to the base
 * implementation and passes every constructor argument straight through.
 */
package cdata.asteria.jdbc.dynamicscrm;

import LorlaTec.BaseConnection;
import LorlaTec.PreparedStatementImpl;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DynamicsCRMPreparedStatement extends PreparedStatementImpl implements
		PreparedStatement {

	public DynamicsCRMPreparedStatement(String sql, BaseConnection conn, int rstype,
			int rsconc, int rsholdability, int autogenkeys) throws SQLException {
		super(sql, conn, rstype, rsconc, rsholdability, autogenkeys);
	}

}

/*
 * Reports fixed product and driver identity to JDBC callers, while every other metadata query
 * falls through to DatabaseMetaDataImpl for the given connection.
 */
package cdata.asteria.jdbc.dynamicscrm;

import LorlaTec.BaseConnection;
import LorlaTec.DatabaseMetaDataImpl;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class DynamicsCRMDatabaseMetaData extends DatabaseMetaDataImpl implements DatabaseMetaData {

	public DynamicsCRMDatabaseMetaData(BaseConnection connection) {
		super(connection);
	}

	@Override
	public String getDatabaseProductName() throws SQLException {
		return "CData JDBC Driver for Dynamics CRM 2020J";
	}

	@Override
	public String getDatabaseProductVersion() throws SQLException {
		return "20.0.7675";
	}

	@Override
	public int getDriverMajorVersion() {
		// These major and minor numbers are kept in step with the "20.0" string that
		// getDriverVersion returns.
		return 20;
	}

	@Override
	public int getDriverMinorVersion() {
		return 0;
	}

	@Override
	public String getDriverVersion() throws SQLException {
		return "20.0";
	}

}

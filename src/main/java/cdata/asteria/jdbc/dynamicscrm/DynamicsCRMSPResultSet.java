/*
 * Wraps stored-procedure result data in this driver's result set type, with
 * StoredProcResultSetImpl doing all the work; only package code constructs it.
 */
package cdata.asteria.jdbc.dynamicscrm;

import LorlaTec.BaseConnection;
import LorlaTec.ResultData;
import LorlaTec.StoredProcResultSetImpl;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DynamicsCRMSPResultSet extends StoredProcResultSetImpl implements ResultSet {

	DynamicsCRMSPResultSet(ResultData resultData, BaseConnection conn) throws SQLException {
		super(resultData, conn);
	}

}

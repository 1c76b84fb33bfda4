/*
 * Wraps query result data in this driver's result set type, leaving all cursor and value handling
 * to ResultSetImpl; only package code constructs it.
 */
package cdata.asteria.jdbc.dynamicscrm;

import LorlaTec.BaseConnection;
import LorlaTec.ResultData;
import LorlaTec.ResultSetImpl;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DynamicsCRMResultSet extends ResultSetImpl implements ResultSet {

	DynamicsCRMResultSet(ResultData resultData, BaseConnection conn) throws SQLException {
		super(resultData, conn);
	}

}

/*
 * Describes result columns from an attribute metadata array and client configuration, all through
 * ResultSetMetaDataImpl; the package-private constructor is reached through the class factory.
 */
package cdata.asteria.jdbc.dynamicscrm;

import LorlaTec.AttributeMetadata;
import LorlaTec.BaseConnection;
import LorlaTec.ClientConfig;
import LorlaTec.ResultSetMetaDataImpl;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class DynamicsCRMResultSetMetaData extends ResultSetMetaDataImpl implements ResultSetMetaData {

	DynamicsCRMResultSetMetaData(BaseConnection conn, AttributeMetadata[] meta, ClientConfig config) throws SQLException {
		super(conn, meta, config);
	}

}

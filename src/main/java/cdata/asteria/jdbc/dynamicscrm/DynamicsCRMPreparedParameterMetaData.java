/*
 * Describes a prepared statement's parameters to JDBC callers; the constructor hands the parameter
 * list and entity metadata to PreparedParameterMetaDataImpl, which supplies every answer.
 */
package cdata.asteria.jdbc.dynamicscrm;

import LorlaTec.EntityMetadata;
import LorlaTec.Parameter;
import LorlaTec.PreparedParameterMetaDataImpl;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.List;

public class DynamicsCRMPreparedParameterMetaData extends
		PreparedParameterMetaDataImpl implements ParameterMetaData {

	public DynamicsCRMPreparedParameterMetaData(List<Parameter> params,
			EntityMetadata metadata) throws SQLException {
		super(params, metadata);
	}

}

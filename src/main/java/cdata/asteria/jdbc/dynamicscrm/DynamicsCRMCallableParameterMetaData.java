/*
 * Exposes JDBC parameter metadata for callable statements by passing the call's parameters to the
 * inherited ParameterMetaDataImpl, which supplies every answer.
 */
package cdata.asteria.jdbc.dynamicscrm;

import LorlaTec.CallableParameters;
import LorlaTec.ParameterMetaDataImpl;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class DynamicsCRMCallableParameterMetaData extends
		ParameterMetaDataImpl implements ParameterMetaData {

	public DynamicsCRMCallableParameterMetaData(CallableParameters callParam)
			throws SQLException {
		super(callParam);
	}

}

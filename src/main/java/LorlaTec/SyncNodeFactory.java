package LorlaTec;

public class SyncNodeFactory extends BaseConnectorRequest {
	@Override
	protected SoapConnector createConnector(final SoapEnvelopeBuilder env) throws CrmException {
		return SoapConnector.createSecondaryHandler(context, env);
	}
}

package LorlaTec;

public class LegacyAuthRequest extends BaseCrmRequest {
	@Override
	protected SoapConnector createConnector(final SoapEnvelopeBuilder env) throws CrmException {
		return SoapConnector.createLegacyAuthHandler(settings, env);
	}
}

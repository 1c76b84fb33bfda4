/*
 * Uses the legacy authentication handler in place of the default connector.
 */
package LorlaTec;

public class LegacyAuthRequest extends BaseCrmRequest {
	@Override
	protected SoapConnector createConnector(final SoapResponseParser env) throws CrmException {
		return SoapConnector.createLegacyAuthHandler(settings, env);
	}
}

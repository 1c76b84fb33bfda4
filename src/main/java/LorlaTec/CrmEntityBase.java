/*
 * Creates this request's connector from settings and the superclass envelope builder through
 * createAuthHandler.
 */
package LorlaTec;

public class CrmEntityBase extends BaseCrmRequest implements SoapOperation,NamedAction {
 
	@Override
    protected SoapConnector createConnector() throws CrmException {
        return SoapConnector.createAuthHandler(settings, super.createEnvelopeBuilder());
    }
}

package LorlaTec;

public class CrmEntityBase extends SoapOperationBase implements SoapOperation,NamedAction {
 
	@Override
    protected SoapConnector buildConnector() {
        return SoapConnector.create(endpointUrl, super.getSecurityConfig());
    }
}

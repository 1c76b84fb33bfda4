package LorlaTec;

/** Op DisassociateRequest: the Disassociate request, with the inputs of AssociateRequest. */
public class DisassociateUpdate extends AssociateUpdate {

	@Override
	protected String getRequestName() {
		return "Disassociate";
	}
}

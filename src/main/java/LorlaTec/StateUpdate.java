package LorlaTec;

/**
 * Op SetState (input Table, Id, StateCode, StatusCode) and the state handler of a single-record UPDATE of statecode and
 * statuscode: the table mapped to its entity, the SetState (or Win/LoseOpportunity, CloseIncident, CloseQuote) of
 * CrmSetStateRequest; its rows (success) are the op's rows.
 */
public class StateUpdate extends FetchXmlQueryBase implements NamedAction {

	@Override
	public java.lang.String getLabel() {
		return "";
	}

	@Override
	public void execute(ExecutionContext context) throws CrmException {
		//copy the configurations
		initialize(context);

		try {
			requireServerVersion();
			requestParams.setParameter(CrmConstants.idName, context.getParameter("Id"));
			requestParams.setParameter(CrmConstants.stateCode, context.getParameter("statecode"));
			requestParams.setParameter(CrmConstants.statusCode, context.getParameter("statuscode"));
			requestParams.setParameter(CrmConstants.subject, context.getParameter("subject"));
			requestParams.setParameter(CrmConstants.entitySet, metadataCache.getEntitySetName(context.getParameter("table")));
			context.runAction(new CrmSetStateRequest(), requestParams, result -> context.pushRow((ResultRow) result));
		} catch (CrmException e) {
			throw opException("CoreException", e);
		}
	}
}

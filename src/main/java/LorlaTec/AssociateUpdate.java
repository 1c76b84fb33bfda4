package LorlaTec;

/**
 * Op AssociateRequest (input RelationshipName, TargetId, TargetLogicalName, RelatedEntityId#, RelatedEntityLogicalName#):
 * the Associate request of the target and the related records through the relationship; its row (success) is the
 * op's row. DisassociateUpdate removes the links the same way.
 */
public class AssociateUpdate extends FetchXmlQueryBase implements NamedAction {

	@Override
	public java.lang.String getLabel() {
		return "";
	}

	/** The organization request sent. */
	protected String getRequestName() {
		return "Associate";
	}

	@Override
	public void execute(ExecutionContext context) throws CrmException {
		//copy the configurations
		initialize(context);

		int count = context.getInput().getCount("RelatedEntityId");
		if (count == 0 || count != context.getInput().getCount("RelatedEntityLogicalName"))
			throw CrmErrorMessages.newException("CoreException", CrmErrorMessages.RelatedEntityCountMismatch, new Object[0]);
		try {
			addParameter(0, "Target", "lookup", context.getParameter("TargetId"), context.getParameter("TargetLogicalName"));
			addParameter(1, "Relationship", "relationship", context.getParameter("RelationshipName"), null);
			addParameter(2, "RelatedEntities", "EntityReferenceCollection", null, null);
			for (int i = 0; i < count; i++) {
				requestParams.setIndexedParameter("relatedid", context.getInput().getParameterAt("RelatedEntityId", i), i);
				requestParams.setIndexedParameter("relatedlogicalname", context.getInput().getParameterAt("RelatedEntityLogicalName", i), i);
			}
			context.runAction(sdkInfo.getRequest(getRequestName()), requestParams, result -> context.pushRow((ResultRow) result));
		} catch (CrmException e) {
			throw opException("CoreException", e);
		}
	}

	/** A parameter of the request as RequestXmlBuilder.buildParameters reads it. */
	protected void addParameter(int index, String name, String type, String value, String logicalName) {
		requestParams.setIndexedParameter("paramname", name, index);
		requestParams.setIndexedParameter("paramtype", type, index);
		requestParams.setIndexedParameter("paramvalue", value, index);
		requestParams.setIndexedParameter("paramlogicalname", logicalName, index);
	}
}

package LorlaTec;

public class AssignUpdate extends FetchXmlQueryBase implements NamedAction {

	@Override
	public java.lang.String getLabel() {
		return "";
	}

	@Override
	public void execute(ExecutionContext context) throws CrmException {
		//copy the configurations
		initialize(context);

        setConfigValue("Assign", "update");
		try {
			requestParams.setParameter("Id", context.getValue("Id"));
			requestParams.setParameter("assigneeId", context.getValue("assigneeId"));
			String assigneetype = context.getValue("assigneetype");
			if (StringUtil.equalsIgnoreCase("systemuser", assigneetype)) {
				assigneetype = "User";
			} else if(StringUtil.equalsIgnoreCase("team", assigneetype)) {
				assigneetype = "Team";
			}
			requestParams.setParameter("assigneetype", assigneetype);
			requestParams.setParameter("entityset", metadataCache.getEntitySetName(context.getValue("table")));
			((RequestProcessor) context).process(sdkInfo.getValue(), requestParams);
		} catch (CrmException e) {
			if (StringUtil.equalsIgnoreCase(e.getErrorMessage(), "The security context token is expired or is not valid")) // $NON-NLS-2$
				throw new CoreException("CoreException", e);
			throw CrmErrorMessages.newException("CoreException", StringUtil.describe(e), e, new Object[0]);
		}
	}

}

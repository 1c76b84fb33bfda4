/*
 * Runs an assign action for one record. It loads the configuration, then copies the record Id, the
 * assignee Id and a normalized assignee type into the request parameters. It resolves the table's
 * entity set name and pushes each result row back into the context.
 */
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
			requestParams.setParameter("Id", context.getParameter("Id"));
			requestParams.setParameter("assigneeId", context.getParameter("assigneeId"));
			// Case-insensitively, "systemuser" becomes "User" and "team" becomes "Team"; any other
			// value, including null, passes through unchanged.
			String assigneetype = context.getParameter("assigneetype");
			if (StringUtil.equalsIgnoreCase("systemuser", assigneetype)) {
				assigneetype = "User";
			} else if(StringUtil.equalsIgnoreCase("team", assigneetype)) {
				assigneetype = "Team";
			}
			requestParams.setParameter("assigneetype", assigneetype);
			requestParams.setParameter("entityset", metadataCache.getEntitySetName(context.getParameter("table")));
			context.runAction(sdkInfo.getAssignAction(), requestParams, result -> context.pushRow((ResultRow) result));
		} catch (CrmException e) {
			// An expired security context is wrapped directly in a CoreException. Every other
			// failure gets a message built from the original exception.
			if (StringUtil.equalsIgnoreCase(e.getErrorMessage(), CrmErrorMessages.SecurityContextExpired)) // $NON-NLS-2$
				throw new CoreException("CoreException", e);
			throw CrmErrorMessages.newException("CoreException", ExceptionMessages.messageOf(e), e, new Object[0]);
		}
	}

}

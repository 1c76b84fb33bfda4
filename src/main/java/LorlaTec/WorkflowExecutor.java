package LorlaTec;

/** Op ExecuteWorkflow (input EntityId, WorkflowId): runs the workflow on the record; its row has the Id of the AsyncOperation. */
public class WorkflowExecutor extends AssociateUpdate {

	@Override
	public void execute(ExecutionContext context) throws CrmException {
		//copy the configurations
		initialize(context);

		if (StringUtil.isNullOrEmpty(context.getParameter("EntityId")))
			throw CrmErrorMessages.newException("CoreException", CrmErrorMessages.EntityIdEmpty, new Object[0]);
		try {
			addParameter(0, "EntityId", "guid", context.getParameter("EntityId"), null);
			addParameter(1, "WorkflowId", "guid", context.getParameter("WorkflowId"), null);
			for (ExecuteRequest r : context.retrieveAll(sdkInfo.getRequest("ExecuteWorkflow"), requestParams)) {
				if (!StringUtil.toBoolean(r.getParameter("success"), false))
					throw new CrmException("CoreException", r.getParameter("errormessage")); // $NON-NLS-2$
				context.setValue("Id", r.getParameter("Id"));
				context.commitRow();
			}
		} catch (CrmException e) {
			throw opException("CoreException", e);
		}
	}
}

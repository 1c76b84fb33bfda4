package LorlaTec;

import java.util.ArrayList;
import java.util.List;

/**
 * Op ExecuteDelete: DELETE of the records whose Id the WHERE clause gives (Id = 'x' or Id IN ('x', …)), a Delete
 * each; DELETE FROM name#TEMP empties the temporary table. Writes @affectedrows.
 */
public class DeleteExecutor extends FetchXmlQueryBase implements NamedAction {

	@Override
	public java.lang.String getLabel() {
		return "";
	}

	@Override
	public void execute(ExecutionContext context) throws CrmException {
		//copy the configurations
		initialize(context);

		try {
			UpdateRequest delete = (UpdateRequest) query;
			int affectedRows = 0;
			String tempTable = tempTableName(delete.getTableName());
			if (tempTable != null) {
				affectedRows = connection.getService().retrieve(tempTable).length;
				connection.getService().delete(tempTable);
			} else {
				NameEntry nameEntry = delete.getEntityName();
				EntityMetadata em = connection.getEntityMetadata(null, nameEntry.getSchema(), nameEntry.getLogicalName());
				requestParams.setParameter(CrmConstants.entitySet, metadataCache.getEntitySetName(delete.getTableName()));
				for (String id : matchingIds(delete.getWhereClause(), em)) {
					requestParams.setParameter(CrmConstants.idName, id);
					for (ExecuteRequest r : context.retrieveAll(sdkInfo.getRequest("Delete"), requestParams)) {
						if (!StringUtil.toBoolean(r.getParameter("success"), false))
							throw new CrmException("CoreException", r.getParameter("errormessage")); // $NON-NLS-2$
						affectedRows += 1;
					}
				}
			}
			context.setValue("@affectedrows", affectedRows + ""); // $NON-NLS-2$
			context.commitRow();
		} catch (CrmException e) {
			throw opException("CoreException", e);
		}
	}

	/** The Ids of `key = 'x'` or `key IN ('x', …)`; any other condition is an error. */
	private static List<String> matchingIds(Condition condition, EntityMetadata em) throws CrmException {
		List<String> ids = new ArrayList<String>();
		if (condition instanceof TreeNodeBase && ((TreeNodeBase) condition).getLeft() instanceof ColumnReference) {
			TreeNodeBase opr = (TreeNodeBase) condition;
			AttributeMetadata key = em.getAttribute(((ColumnReference) opr.getLeft()).getName());
			TreeContext[] values = opr.getRight() instanceof NodeArray ? ((NodeArray) opr.getRight()).getChildren() : new TreeContext[] { opr.getRight() };
			for (int i = 0; key != null && key.isKey() && (opr.getOperator().equals("=") || opr.getOperator().equals("IN")) && i < values.length; i++) {
				if (values[i] instanceof ConstantTreeContext)
					ids.add(values[i].getMetadata().getString(null));
			}
		}
		if (ids.isEmpty())
			throw CrmErrorMessages.newException("CoreException", CrmErrorMessages.IdRequiredForDelete, new Object[0]);
		return ids;
	}
}

package LorlaTec;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Op ExecutePost: INSERT (Create) and UPSERT (Upsert, by the alternate key of buildUpsertKeys or by the Id) of an
 * entity's record, INSERT … SELECT from a temporary table in batches (ExecuteMultiple), and INSERT INTO name#TEMP (a
 * row of the temporary table). Writes @affectedrows, then the Id of each record (also kept in LastResultInfo).
 */
public class InsertExecutor extends FetchXmlQueryBase implements SchemaHandler, NamedAction {

	Vector results = new Vector();

	@Override
	public java.lang.String getLabel() {
		return "";
	}

	@Override
	public void execute(ExecutionContext context) throws CrmException {
		//copy the configurations
		initialize(context);

		try {
			executeInsert((UpdateRequest) query);
		} catch (CrmException e) {
			throw opException("ExecutePostExceptions", e);
		} catch (Exception e) {
			throw new CrmException("ExecutePostExceptions", ExceptionMessages.messageOf(e), e);
		}
	}

	private void executeInsert(UpdateRequest insert) throws Exception {
		String tempTable = tempTableName(insert.getTableName());
		if (tempTable != null) {
			//a row of the temporary table, as the input gives it
			ExecuteRequest row = context.createRequest();
			for (ColumnMapping column : insert.getColumns())
				row.setParameter(column.getName(), context.getParameter(column.getName()));
			connection.getService().put(tempTable, row);
			context.setValue("@affectedrows", "1"); // $NON-NLS-2$
			context.commitRow();
			return;
		}

		NameEntry nameEntry = insert.getEntityName();
		EntityMetadata em = connection.getEntityMetadata(null, nameEntry.getSchema(), nameEntry.getLogicalName());
		boolean upsert = insert.getAction().equals("UPSERT");
		Hashtable columns = new Hashtable();
		for (ColumnMapping column : insert.getColumns()) {
			AttributeMetadata attribute = em.getAttribute(column.getName());
			if (attribute != null && attribute.isKey() && !upsert)
				throw CrmErrorMessages.newException("ExecutePostExceptions", CrmErrorMessages.IdNotAllowedOnInsert, new Object[0]);
			if (em.isReadOnly(column.getName()))
				throw CrmErrorMessages.newException("ExecutePostExceptions", CrmErrorMessages.InsertUpdateReadOnly, new Object[] { column.getName() });
			if (attribute != null && attribute.isKey())
				requestParams.setParameter(CrmConstants.idName, column.isLiteral() ? column.getLiteral().getString(null) : context.getParameter(column.getName()));
			columns.put(column.getName().toLowerCase(), column);
		}
		applyPrimaryKeyValue(columns);

		String entitySet = metadataCache.getEntitySetName(insert.getTableName());
		boolean optionSets = connection.getSetting(CrmConstants.useNameForPicklistValue, true);
		results.clear();
		if (insert.getCommand() != null) {
			//INSERT … SELECT: the records of the temporary table, a batch a request
			if (isVersionBelow(requestParams.getParameter("_persist_serverversion"), 6))
				throw new CrmException("ExecutePostExceptions", CrmErrorMessages.BatchInsertUnsupported);
			String source = tempTableName(insert.getCommand().getTableRef().getLogicalName());
			if (source == null)
				throw CrmErrorMessages.newException("ExecutePostExceptions", CrmErrorMessages.TempTableNameUnknown, new Object[0]);
			ExecuteRequest[] records = retrieveRecords(source);
			int batchSize = getBatchSize();
			for (int start = 0; start < records.length; start += batchSize) {
				int pos = 0;
				for (int i = start; i < records.length && i < start + batchSize; i++, pos++) {
					requestParams.setIndexedParameter(CrmConstants.entitySet, entitySet, pos);
					requestParams.setIndexedParameter(CrmConstants.requestAttributes, RequestXmlBuilder.buildAttributes(records[i], entitySet, em, columns, optionSets), pos);
				}
				requestParams.setParameter("entitycount", pos + ""); // $NON-NLS-2$
				context.runAction(sdkInfo.getRequest("Create"), requestParams, this);
			}
		} else {
			requestParams.setParameter(CrmConstants.entitySet, entitySet);
			requestParams.setParameter(CrmConstants.requestAttributes, RequestXmlBuilder.buildAttributes(null, entitySet, em, columns, optionSets));
			Hashtable<String, ArrayList<String>> keys = upsert ? buildUpsertKeys(em, columns) : new Hashtable<String, ArrayList<String>>();
			if (!keys.isEmpty())
				requestParams.setParameter("keyattributes", RequestXmlBuilder.buildKeyAttributes(null, em, columns, keys, optionSets));
			context.runAction(sdkInfo.getRequest(upsert ? "Upsert" : "Create"), requestParams, this);
		}

		//the errors and the ids into LastResultInfo
		processResponses(results);
		context.setValue("@affectedrows", results.size() + ""); // $NON-NLS-2$
		context.commitRow();
		for (int i = 0; i < results.size(); i++) {
			ResultRow r = (ResultRow) results.get(i);
			context.setValue("Id", StringUtil.valueOrDefault(r.getParameter("Id"), requestParams.getParameter(CrmConstants.idName)));
			context.commitRow();
		}
	}

	@Override
	public void addResult(ExecuteRequest request) throws CrmException {
		results.add(((ExecuteResponse) request).getRow());
	}
}

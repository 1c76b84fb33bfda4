package LorlaTec;

/**
 * Op ExecuteMergeOptionSet (UPDATE OptionSetInfo; input TableName, ColumnName, OptionSetInt, OptionSetString,
 * DisplayName): the values under the names OptionSetRequestHandler reads, the table mapped to its entity (without a
 * table the column is a global option set), then its UpdateOptionValue / UpdateOptionSet. OptionSetDelete runs
 * DeleteOptionValueHandler the same way. Writes @affectedrows, TableName, ColumnName, OptionSetInt.
 */
public class OptionSetUpdate extends FetchXmlQueryBase implements NamedAction {

	@Override
	public java.lang.String getLabel() {
		return "";
	}

	/** The action that changes the option. */
	protected NamedAction getAction() {
		return new OptionSetRequestHandler();
	}

	@Override
	public void execute(ExecutionContext context) throws CrmException {
		//copy the configurations
		initialize(context);

		try {
			String table = context.getParameter("TableName");
			String columnName = StringUtil.normalize(context.getParameter("ColumnName"));
			if (!StringUtil.isNullOrEmpty(table))
				requestParams.setParameter(CrmConstants.entitySet, metadataCache.getEntitySetName(table));
			requestParams.setParameter(CrmConstants.schemaName, columnName);
			requestParams.setParameter(CrmConstants.logicalName, columnName);
			requestParams.setParameter(CrmConstants.optionSetValue, context.getParameter("OptionSetInt"));
			requestParams.setParameter(CrmConstants.optionSetString, context.getParameter("OptionSetString"));
			requestParams.setParameter(CrmConstants.displayNameAttr, context.getParameter("DisplayName"));
			requestParams.setParameter("languagecode", getLanguageCode());
			int affectedRows = 0;
			for (ExecuteRequest r : context.retrieveAll(getAction(), requestParams)) {
				if (!StringUtil.toBoolean(r.getParameter("success"), false))
					throw new CrmException("CoreException", r.getParameter("errormessage")); // $NON-NLS-2$
				affectedRows += 1;
			}
			//the table's options changed: its metadata is read again
			connection.clearMetadata(table);
			context.setValue("@affectedrows", affectedRows + ""); // $NON-NLS-2$
			context.commitRow();
			context.setValue("TableName", table);
			context.setValue("ColumnName", columnName);
			context.setValue("OptionSetInt", context.getParameter("OptionSetInt"));
			context.commitRow();
		} catch (CrmException e) {
			throw opException("CoreException", e);
		}
	}
}

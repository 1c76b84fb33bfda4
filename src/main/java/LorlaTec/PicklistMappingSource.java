package LorlaTec;

/**
 * Op GetPicklistMapping (SELECT from OptionSetInfo): a row an option of each option set column of the table (input
 * TableName, or the TableName = 'x' of the WHERE clause), or without a table of each global option set: TableName, ColumnName, DisplayName, OptionSetString,
 * OptionSetInt, DataType, DataSourceDataType, Description, IsReadOnly.
 */
public class PicklistMappingSource extends FetchXmlQueryBase implements NamedAction {

	@Override
	public java.lang.String getLabel() {
		return "";
	}

	@Override
	public void execute(ExecutionContext context) throws CrmException {
		//copy the configurations
		initialize(context);

		String table = context.getParameter("TableName");
		//the engine gives a script only its inputs: the table comes from the WHERE clause
		if (StringUtil.isNullOrEmpty(table) && query.getCommand() instanceof SavedQueryCommand)
			table = SqlEngine.inputOf(((SavedQueryCommand) query.getCommand()).getFilter(), "TableName");
		if (StringUtil.isNullOrEmpty(table)) {
			for (ExecuteRequest optionSet : context.retrieveAll(sdkInfo.getGlobalOptionSetsAction(), requestParams))
				writeOptions(null, optionSet.getParameter("Name"), optionSet.getParameter("DisplayName"), "picklist", "string", null, "false", optionSet.getParameter("values"));
			return;
		}
		requestParams.setParameter("table", table);
		for (ExecuteRequest column : context.retrieveAll(new TableColumnsAction(), requestParams)) {
			String type = column.getParameter("datasourcedatatype");
			if (StringUtil.equalsIgnoreCase(type, "picklist") || StringUtil.equalsIgnoreCase(type, "state") || StringUtil.equalsIgnoreCase(type, "status")
					|| StringUtil.equalsIgnoreCase(type, "multipicklist"))
				writeOptions(table, column.getParameter("ColumnName"), column.getParameter("crmdisplayname"), type, column.getParameter("SystemDataType"),
						column.getParameter("Description"), column.getParameter("IsReadOnly"), column.getParameter("values"));
		}
	}

	/** A row for each `label\tvalue[\tstate]` line of the values. */
	private void writeOptions(String table, String columnName, String displayName, String type, String dataType, String description, String readOnly,
			String values) throws CrmException {
		for (String option : StringUtil.splitList(values, false, "\n")) {
			String[] parts = option.split("\t");
			context.setValue("TableName", table);
			context.setValue("ColumnName", columnName);
			context.setValue("DisplayName", displayName);
			context.setValue("OptionSetString", parts[0]);
			context.setValue("OptionSetInt", parts.length > 1 ? parts[1] : null);
			context.setValue("DataType", dataType);
			context.setValue("DataSourceDataType", type);
			context.setValue("Description", description);
			context.setValue("IsReadOnly", readOnly);
			context.commitRow();
		}
	}
}

package LorlaTec;

import java.util.ArrayList;
import java.util.List;

/**
 * Op dynamicscrmadoListTables (sys_tables): a row for each table and view of the connection (CrmConnection.getTables) and
 * each table of its schema scripts (getScriptTables):
 * Id, CatalogName, SchemaName, TableName, TableType, Description; TableName and TableType in the input restrict them.
 */
public class ListTablesAction implements NamedAction
{
  static final String CATALOG = "CData";
  static final String SCHEMA = "DynamicsCRM";

  @Override
  public String getLabel()
  {
    return null;
  }

  @Override
  public void execute(ExecutionContext context) throws CrmException
  {
    CrmConnection connection = (CrmConnection)context.getObject("connection");
    String tableName = context.getParameter("TableName");
    String tableType = context.getParameter("TableType");
    List<ExecuteRequest> tables = new ArrayList<ExecuteRequest>(connection.getTables());
    for (String script : connection.getScriptTables())
      tables.add(CrmConnection.tableRow(script, null, "TABLE", null));
    for (ExecuteRequest table : tables)
    {
      String name = table.getParameter("TableName");
      if (!StringUtil.isNullOrEmpty(tableName) && !StringUtil.equalsIgnoreCase(tableName, name)
          || !StringUtil.isNullOrEmpty(tableType) && !StringUtil.equalsIgnoreCase(tableType, table.getParameter("TableType")))
        continue;
      context.setValue("Id", name);
      context.setValue("CatalogName", CATALOG);
      context.setValue("SchemaName", SCHEMA);
      context.setValue("TableName", name);
      context.setValue("TableType", table.getParameter("TableType"));
      context.setValue("Description", table.getParameter("Description"));
      context.commitRow();
    }
  }
}

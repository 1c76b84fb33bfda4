package LorlaTec;

/**
 * Op coreListIndexes (sys_indexes): the primary key of each table (of the input TableName, else of every table), a row a
 * key column: IndexName, ColumnName, CatalogName, SchemaName, TableName, IsUnique, IsPrimary, Type, SortOrder.
 */
public class ListIndexesAction implements NamedAction
{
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
    for (ExecuteRequest table : connection.getTables())
    {
      String name = table.getParameter("TableName");
      if (!"TABLE".equals(table.getParameter("TableType")) || !StringUtil.isNullOrEmpty(tableName) && !StringUtil.equalsIgnoreCase(tableName, name))
        continue;
      EntityMetadata columns = connection.getEntityMetadata(ListTablesAction.CATALOG, ListTablesAction.SCHEMA, name);
      for (int i = 0; i < columns.getAttributeCount(); i++)
      {
        if (!columns.isPrimaryKey(i))
          continue;
        context.setValue("IndexName", "PK_" + name);
        context.setValue("ColumnName", columns.getAttribute(i).getName());
        context.setValue("CatalogName", ListTablesAction.CATALOG);
        context.setValue("SchemaName", ListTablesAction.SCHEMA);
        context.setValue("TableName", name);
        context.setValue("IsUnique", "true");
        context.setValue("IsPrimary", "true");
        context.setValue("Type", XsdTypes.xsdType(columns.getAttribute(i).getDataType()));
        context.setValue("SortOrder", "A");
        context.commitRow();
      }
    }
  }
}

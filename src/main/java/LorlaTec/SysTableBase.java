package LorlaTec;

import java.util.List;

/**
 * A system table the driver answers itself (sys_tabletypes, sys_connection_props): its columns, and the rows
 * it gives for a query. A subclass sets the columns, then calls finishSetup().
 */
abstract class SysTableBase
{
  protected final String tableName;
  protected final String defaultValue = null;
  protected int columnCount;
  protected ChildTable[] childTables;
  protected AttributeMetadata[] columns;
  protected EntityMetadata metadata;

  protected SysTableBase(String tableName) throws Exception
  {
    this.tableName = tableName;
  }

  /** Makes the table's metadata from the columns set. */
  protected void finishSetup()
  {
    this.metadata = new EntityMetadata(this.tableName, this.columns);
  }

  protected AttributeMetadata createColumn(int ordinal, String name)
  {
    return createColumn(ordinal, name, 0);
  }

  protected AttributeMetadata createColumn(int ordinal, String name, int size)
  {
    return new ColumnDefinition(ordinal, "CData", "DynamicsCRM", this.tableName, this.tableName, name, name, java.sql.Types.VARCHAR, 0, size, 0, 0,
        false, false, false, false, false, false, false, null, null, null);
  }

  protected AttributeMetadata createBooleanColumn(int ordinal, String name)
  {
    return new ColumnDefinition(ordinal, "CData", "DynamicsCRM", this.tableName, this.tableName, name, name, java.sql.Types.BOOLEAN, 0, 1, 0, 0,
        false, false, false, false, false, false, false, null, null, null);
  }

  /** The value the query gives an input: a `name = value` condition of its WHERE clause, or a parameter of that name. */
  protected String getParameter(Command command, String name, ParameterList parameters)
  {
    String value = command instanceof SavedQueryCommand ? SqlEngine.inputOf(((SavedQueryCommand)command).getFilter(), name) : null;
    Parameter parameter = value == null && parameters != null ? parameters.get(name) : null;
    return parameter == null || parameter.getValue() == null ? value : String.valueOf(parameter.getValue());
  }

  /** The rows of the table for the query. */
  public abstract List<ExecuteRequest> getRows(SourceContext context, Command command, ParameterList parameters) throws Exception;
}

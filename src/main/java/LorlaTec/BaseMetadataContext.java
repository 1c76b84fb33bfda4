package LorlaTec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * A SourceContext over another one (the live source): statements run on the source; a subclass answers the metadata
 * its own way once initialized. Also the conversions between the system tables' rows and the metadata types.
 */
abstract class BaseMetadataContext implements SourceContext
{
  private final SourceContext source;

  protected BaseMetadataContext(ConnectionContext settings, SourceContext source)
  {
    this.source = source;
  }

  /** Makes the context ready before its first use. */
  public abstract void initialize() throws Exception;

  public PreparedStatement prepare(StatementRequest request) throws Exception
  {
    return this.source.prepare(request);
  }

  public QueryResult executeQuery(PreparedStatement statement, int maxRows, int mode) throws Exception
  {
    return this.source.executeQuery(statement, maxRows, mode);
  }

  /** The rows of a system table of the source (SELECT * FROM table, WHERE input = value when a value is given), made by the factory. */
  static <T extends ResultRow> List<T> rows(SourceContext source, String table, String input, String value, Supplier<T> factory) throws Exception
  {
    String sql = "SELECT * FROM " + table + (value == null ? "" : " WHERE " + input + " = '" + value.replace("'", "''") + "'");
    QueryResult result = source.executeQuery(source.prepare(new StatementRequest(SqlStatement.parse(sql), 1)), 0, 0);
    List<T> rows = new ArrayList<T>();
    for (Object[] values : result.getRows())
    {
      T row = factory.get();
      for (int i = 0; i < values.length; i++)
        row.setParameter(result.getColumns()[i].getName(), values[i] == null ? CrmTokens.NULL_TOKEN : values[i].toString());
      rows.add(row);
    }
    return rows;
  }

  /** The rows of sys_tables as tables (kind TableType, the row's values), those of the types given (all when null). */
  static TableMetadata[] tables(List<ResultRow> rows, String[] types)
  {
    List<TableMetadata> tables = new ArrayList<TableMetadata>();
    for (ResultRow row : rows)
    {
      if (types != null && StringUtil.indexOf(types, row.getParameter("TableType")) < 0)
        continue;
      TableMetadata table = new TableMetadata(row.getParameter("TableType"));
      for (String name : row.getNames())
        table.setAttribute(name, row.getParameter(name));
      tables.add(table);
    }
    return tables.toArray(new TableMetadata[0]);
  }

  /** The tables as rows of sys_tables. */
  static List<ResultRow> toRows(TableMetadata[] tables)
  {
    List<ResultRow> rows = new ArrayList<ResultRow>();
    for (TableMetadata table : tables)
    {
      ResultRow row = new ResultRow();
      for (String name : table.getAttributeNames())
        row.setParameter(name, table.getAttribute(name));
      rows.add(row);
    }
    return rows;
  }

  /** The columns as rows of sys_tablecolumns (their properties). */
  static List<ResultRow> toRows(AttributeMetadata[] columns)
  {
    List<ResultRow> rows = new ArrayList<ResultRow>();
    for (AttributeMetadata column : columns)
    {
      ResultRow row = new ResultRow();
      for (String name : column.getPropertyNames())
        row.setParameter(name, column.getProperty(name));
      rows.add(row);
    }
    return rows;
  }
}

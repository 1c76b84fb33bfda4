package LorlaTec;

/** The target of a SELECT * built up from parts (SessionCache: the cached copy of a table). */
class QueryBuilder extends ClientConfig
{
  private NameEntry table;
  private String schema;

  QueryBuilder(NameEntry table)
  {
    super(table);
    this.table = table;
  }

  void setTable(NameEntry table) { this.table = table; }

  void setSchema(String schema) { this.schema = schema; }

  @Override
  public String getName() { return this.table == null ? null : this.table.getLogicalName(); }

  @Override
  public NameEntry getTableRef() { return this.table; }

  @Override
  public String getSchemaName() { return this.schema != null ? this.schema : this.table == null ? null : this.table.getSchema(); }
}

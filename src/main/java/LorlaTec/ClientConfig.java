package LorlaTec;

/** What a statement targets, as the ops and the result set metadata read it. */
public class ClientConfig
{
  private final NameEntry table;

  public ClientConfig(NameEntry table)
  {
    this.table = table;
  }

  /** The name of the table or procedure. */
  public String getName()
  {
    return this.table == null ? null : this.table.getLogicalName();
  }

  public NameEntry getTableRef()
  {
    return this.table;
  }

  public String getSchemaName()
  {
    return this.table == null ? null : this.table.getSchema();
  }
}

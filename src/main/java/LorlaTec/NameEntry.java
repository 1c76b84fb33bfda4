package LorlaTec;

/** A table (entity) or procedure named in a statement: [schema.]name [AS alias]. */
public class NameEntry
{
  private final String schema;
  private final String name;
  private final String alias;

  public NameEntry(String name)
  {
    this(null, name, null);
  }

  public NameEntry(String schema, String name, String alias)
  {
    this.schema = schema;
    this.name = name;
    this.alias = alias;
  }

  public String getLogicalName() { return this.name; }

  /** The alias, else the name. */
  public String getAlias() { return this.alias != null ? this.alias : this.name; }

  public boolean hasAlias() { return this.alias != null; }

  public String getSchema() { return this.schema; }

  /** The key the statement knows the table by: its alias, else its name. */
  public String getTableKey() { return getAlias(); }

  @Override
  public String toString()
  {
    return (this.schema == null ? "" : this.schema + ".") + this.name + (this.alias == null ? "" : " " + this.alias);
  }
}

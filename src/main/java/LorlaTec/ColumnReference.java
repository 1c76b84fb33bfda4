package LorlaTec;

/** A column of a table, plain or qualified (alias.col). */
public class ColumnReference extends ColumnMapping
{
  public ColumnReference(String name)
  {
    this(null, name, null);
  }

  public ColumnReference(NameEntry entity, String name, String alias)
  {
    super(entity, name, alias, null);
  }

  @Override
  public TypedValue getMetadata() { return TypedValue.getDefault(); }

  @Override
  public Object evaluate(EvaluationContext context) throws Exception
  {
    Object v = this.entity == null ? null : context.getColumnValue(this.entity.getAlias() + "." + this.name);
    return v != null ? v : context.getColumnValue(this.name);
  }

  @Override
  public Object clone()
  {
    return new ColumnReference(this.entity, this.name, this.alias);
  }

  @Override
  public String toString()
  {
    return this.entity == null ? this.name : this.entity.getAlias() + "." + this.name;
  }
}

package LorlaTec;

/**
 * A column of a statement: an item of the select list (a column, `*`, a function, an aliased expression)
 * or a column given a value (UPDATE SET c = v, INSERT (c) VALUES (v)).
 */
public class ColumnMapping extends TreeContext
{
  protected NameEntry entity;
  protected String name;
  protected String alias;
  protected TreeContext expression;

  /** A column given a value. */
  public ColumnMapping(String name, TreeContext expression)
  {
    this(null, name, null, expression);
  }

  protected ColumnMapping(NameEntry entity, String name, String alias, TreeContext expression)
  {
    this.entity = entity;
    this.name = name;
    this.alias = alias;
    this.expression = expression;
  }

  public String getName() { return this.name; }

  /** The name of the column in the result: the alias, else the name. */
  public String getAlias() { return this.alias != null ? this.alias : this.name; }

  public boolean hasExplicitAlias() { return this.alias != null; }

  void setAlias(String alias) { this.alias = alias; }

  /** The table the column was qualified with, or null. */
  public NameEntry getEntity() { return this.entity; }

  void setEntity(NameEntry entity) { this.entity = entity; }

  public String getEntityAlias() { return this.entity == null ? null : this.entity.getAlias(); }

  public String getEntityName() { return this.entity == null ? null : this.entity.getLogicalName(); }

  /** Whether the result names the column by its own alias (FetchXmlBuilder sends it, CRM answers under it). */
  public boolean isVirtual() { return hasExplicitAlias(); }

  /** The value given to the column, or the expression of an aliased select item. */
  public TreeContext getTreeContext() { return this.expression; }

  public boolean isLiteral() { return this.expression instanceof ConstantTreeContext; }

  public TypedValue getLiteral() { return this.expression == null ? TypedValue.getDefault() : this.expression.getMetadata(); }

  @Override
  public TypedValue getMetadata() { return getLiteral(); }

  @Override
  public Object evaluate(EvaluationContext context) throws Exception
  {
    return getTreeContext() == null ? null : getTreeContext().evaluate(context);
  }

  @Override
  public Object clone()
  {
    ColumnMapping c = new ColumnMapping(this.entity, this.name, this.alias, this.expression == null ? null : (TreeContext)this.expression.clone());
    c.copyFrom(this);
    return c;
  }
}

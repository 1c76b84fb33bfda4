package LorlaTec;

/** An ORDER BY item. */
public class OrderTerm implements DeepCloneable
{
  private final TreeContext expression;
  private final SortDirection direction;

  public OrderTerm(TreeContext expression, SortDirection direction)
  {
    this.expression = expression;
    this.direction = direction;
  }

  public TreeContext getExpression() { return this.expression; }
  public SortDirection getDirection() { return this.direction; }

  /** The name of the ordered column, or null when it is not a column. */
  public String getAttribute()
  {
    return this.expression instanceof ColumnMapping ? ((ColumnMapping)this.expression).getName() : null;
  }

  @Override
  public Object clone()
  {
    return new OrderTerm((TreeContext)this.expression.clone(), this.direction);
  }
}

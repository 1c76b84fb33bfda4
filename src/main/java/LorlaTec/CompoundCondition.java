package LorlaTec;

/** Two conditions joined by AND or OR. */
public class CompoundCondition extends Condition
{
  private final LogicalOperator operator;
  private final TreeContext left;
  private final TreeContext right;

  public CompoundCondition(LogicalOperator operator, TreeContext left, TreeContext right)
  {
    this.operator = operator;
    this.left = left;
    this.right = right;
  }

  public LogicalOperator getLogicalOperator() { return this.operator; }
  public TreeContext getLeftCondition() { return this.left; }
  public TreeContext getRightCondition() { return this.right; }

  @Override
  public Object clone()
  {
    return new CompoundCondition(this.operator, (TreeContext)this.left.clone(), (TreeContext)this.right.clone());
  }
}

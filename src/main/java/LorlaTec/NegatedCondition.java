package LorlaTec;

/** NOT (condition). */
public class NegatedCondition extends Condition
{
  private final TreeContext operand;

  public NegatedCondition(TreeContext operand)
  {
    this.operand = operand;
  }

  public TreeContext getNegatedExpression()
  {
    return this.operand;
  }

  @Override
  public Object clone()
  {
    return new NegatedCondition((TreeContext)this.operand.clone());
  }
}

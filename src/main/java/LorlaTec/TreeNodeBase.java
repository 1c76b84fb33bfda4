package LorlaTec;

/**
 * A comparison: left operator right, the operator one of = <> != < <= > >= LIKE, NOT LIKE, IN, NOT IN,
 * BETWEEN, NOT BETWEEN (right a two-value NodeArray), IS, IS NOT (right NULL), BEGINSWITH, ENDSWITH.
 * A quantified form carries its modifier (ANY, ALL) and option (the ESCAPE of LIKE).
 */
public class TreeNodeBase extends Condition
{
  private final TreeContext left;
  private final String operator;
  private final String modifier;
  private final TreeContext right;
  private final String option;

  public TreeNodeBase(TreeContext left, String operator, TreeContext right)
  {
    this(left, operator, null, right, null);
  }

  public TreeNodeBase(TreeContext left, String operator, String modifier, TreeContext right, String option)
  {
    this.left = left;
    this.operator = operator;
    this.modifier = modifier;
    this.right = right;
    this.option = option;
  }

  public TreeContext getLeft() { return this.left; }
  public String getOperator() { return this.operator; }
  public String getModifier() { return this.modifier; }
  public TreeContext getRight() { return this.right; }
  public String getOption() { return this.option; }

  @Override
  public Object clone()
  {
    return new TreeNodeBase((TreeContext)this.left.clone(), this.operator, this.modifier, (TreeContext)this.right.clone(), this.option);
  }
}

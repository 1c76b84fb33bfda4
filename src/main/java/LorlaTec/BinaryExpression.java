package LorlaTec;

/** Arithmetic or concatenation of two values: + - * / % ||. */
public class BinaryExpression extends TreeContext
{
  private final String operator;
  private final TreeContext left;
  private final TreeContext right;

  public BinaryExpression(String operator, TreeContext left, TreeContext right)
  {
    this.operator = operator;
    this.left = left;
    this.right = right;
  }

  public String getOperator() { return this.operator; }
  public TreeContext getLeft() { return this.left; }
  public TreeContext getRight() { return this.right; }

  @Override
  public boolean hasValueType()
  {
    return this.left.hasValueType() && this.right.hasValueType();
  }

  @Override
  public Object evaluate(EvaluationContext context) throws Exception
  {
    Object a = this.left.evaluate(context);
    Object b = this.right.evaluate(context);
    if (a == null || b == null)
      return null;
    if ("||".equals(this.operator) || ("+".equals(this.operator) && (a instanceof String || b instanceof String)
        && !(isNumber(a) && isNumber(b))))
      return String.valueOf(a) + b;
    double x = NumberUtils.toDouble(a, 0.0), y = NumberUtils.toDouble(b, 0.0);
    switch (this.operator.charAt(0))
    {
      case '+': return x + y;
      case '-': return x - y;
      case '*': return x * y;
      case '/': return x / y;
      case '%': return x % y;
      default: throw new CrmException("", "Unknown operator " + this.operator + ".");
    }
  }

  private static boolean isNumber(Object o)
  {
    return o instanceof Number || NumberUtils.isNumber(String.valueOf(o));
  }

  @Override
  public Object clone()
  {
    return new BinaryExpression(this.operator, (TreeContext)this.left.clone(), (TreeContext)this.right.clone());
  }
}

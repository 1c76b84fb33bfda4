package LorlaTec;

/** A node of a statement's expression tree: a column, a value, a function, a condition, a list or a sub-query. */
public abstract class TreeContext implements SchemaColumnSource, DeepCloneable
{
  /** Whether the node stands for more than one value (a list or a set of columns). */
  public boolean isComposite()
  {
    return false;
  }

  /** Whether the node has a value known before it runs. */
  public boolean hasValueType()
  {
    return false;
  }

  /** The node's value and kind, NULL when it has none. */
  public TypedValue getMetadata()
  {
    return TypedValue.getDefault();
  }

  /** The column the node reads, when it is bound to one. */
  public AttributeMetadata getColumn()
  {
    return null;
  }

  /** The value of the node on a row. */
  public Object evaluate(EvaluationContext context) throws Exception
  {
    return getMetadata().getValue();
  }

  public abstract Object clone();

  protected void copyFrom(TreeContext other)
  {
  }
}

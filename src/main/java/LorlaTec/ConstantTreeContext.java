package LorlaTec;

/** A literal, or a parameter (`?`, `@name`) whose value is bound before the statement runs. */
public class ConstantTreeContext extends TreeContext
{
  private TypedValue value;
  private final String parameterName;

  public ConstantTreeContext(TypedValue value)
  {
    this.value = value;
    this.parameterName = null;
  }

  /** A parameter, NULL until bound. */
  public ConstantTreeContext(String parameterName)
  {
    this.value = TypedValue.getDefault();
    this.parameterName = parameterName;
  }

  public String getParameterName()
  {
    return this.parameterName;
  }

  void bind(TypedValue value)
  {
    this.value = value;
  }

  @Override
  public boolean hasValueType()
  {
    return true;
  }

  @Override
  public TypedValue getMetadata()
  {
    return this.value;
  }

  @Override
  public Object clone()
  {
    return this.parameterName == null ? new ConstantTreeContext(this.value) : copyParameter();
  }

  private ConstantTreeContext copyParameter()
  {
    ConstantTreeContext c = new ConstantTreeContext(this.parameterName);
    c.value = this.value;
    return c;
  }

  @Override
  public String toString()
  {
    return this.parameterName != null ? this.parameterName
        : this.value.getKind() == ValueKind.STRING ? "'" + this.value.getString("").replace("'", "''") + "'" : this.value.toString();
  }
}

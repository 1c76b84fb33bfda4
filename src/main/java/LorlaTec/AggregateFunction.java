package LorlaTec;

/** A function call, aggregate (COUNT, SUM, ...) or scalar (registered in FunctionRegistry): name(args) [AS alias]. */
public class AggregateFunction extends ColumnMapping
{
  private final CloneableList<TreeContext> parameters;

  public AggregateFunction(String name, String alias, CloneableList<TreeContext> parameters)
  {
    super(null, name, alias, null);
    this.parameters = parameters;
  }

  /** The function's name in lower case, as FetchXML spells aggregates. */
  @Override
  public String getName() { return this.name.toLowerCase(); }

  /** The key of the function in the registries. */
  public String getFunctionKey() { return this.name.toUpperCase(); }

  public CloneableList<TreeContext> getParameters() { return this.parameters; }

  @Override
  public boolean isVirtual() { return true; }

  @Override
  public TypedValue getMetadata() { return TypedValue.getDefault(); }

  /** Calls the registered function with the values of its arguments on the row. */
  @Override
  public Object evaluate(EvaluationContext context) throws Exception
  {
    FunctionDescriptor function = FunctionRegistry.lookup(this.name);
    if (function == null)
      throw new CrmException("", StringUtil.format("The function {0} is not supported.", this.name));
    Object[] args = new Object[this.parameters.size()];
    for (int i = 0; i < args.length; i++)
      args[i] = this.parameters.get(i).evaluate(context);
    return function.invoke(context, args);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Object clone()
  {
    return new AggregateFunction(this.name, this.alias, (CloneableList<TreeContext>)this.parameters.clone());
  }
}

package LorlaTec;

/** The base of the engine's SQL functions: a name, the SQL type of the result and the number of arguments. */
public abstract class FunctionBase implements FunctionDescriptor
{
  private final String name;
  private final int returnType;
  private final int minArgs;
  private final int maxArgs;

  protected FunctionBase(String name, int returnType, int minArgs, int maxArgs)
  {
    this.name = name;
    this.returnType = returnType;
    this.minArgs = minArgs;
    this.maxArgs = maxArgs;
  }

  public abstract Object evaluate(EvaluationContext context, Object[] args) throws Exception;

  public Object invoke(EvaluationContext context, Object[] args) throws Exception
  {
    return evaluate(context, args);
  }

  /** The call of the function on the arguments, as a node of a statement. */
  public SchemaColumnSource createCall(SchemaColumnSource[] args) throws Exception
  {
    CloneableList<TreeContext> parameters = new CloneableList<TreeContext>();
    for (SchemaColumnSource arg : args)
      parameters.add((TreeContext)arg);
    return new AggregateFunction(this.name, null, parameters);
  }

  protected void checkArgs(Object[] args) throws CrmException
  {
    int count = args == null ? 0 : args.length;
    if (count < this.minArgs || (this.maxArgs >= 0 && count > this.maxArgs))
      throw new CrmException("", StringUtil.format("The function {0} takes {1} argument(s), not {2}.", this.name,
          this.minArgs == this.maxArgs ? String.valueOf(this.minArgs) : this.minArgs + " to " + this.maxArgs, String.valueOf(count)));
  }

  protected boolean isNull(Object value)
  {
    return value == null;
  }

  public String getName() { return this.name; }
  public int getArgCount() { return this.maxArgs; }
  public int getMinArgs() { return this.minArgs; }
  public int getMaxArgs() { return this.maxArgs; }
  public boolean isVarArgs() { return this.maxArgs < 0; }
  public boolean isVolatile() { return false; }
  public boolean isPure() { return true; }
}

package LorlaTec;

/**
 * A function that stands for a range of dates (THIS_YEAR, …) in the connection's time zone; its value is
 * the start and the end of the range.
 */
abstract class DateRangeFunction implements FunctionDescriptor
{
  protected ConnectionContext connection;

  protected DateRangeFunction(ConnectionContext connection)
  {
    this.connection = connection;
  }

  public abstract String getName();

  public abstract TypedValue getStart();

  public abstract TypedValue getEnd();

  /** The start and end of the range, in the time zone of the connection the row is read through. */
  public Object invoke(EvaluationContext context, Object[] args) throws Exception
  {
    DateRangeFunction range = this;
    if (this.connection == null)
      range = getClass().getConstructor(ConnectionContext.class).newInstance(context.getConnection());
    return java.util.Arrays.asList(range.getStart().getValue(), range.getEnd().getValue());
  }

  public SchemaColumnSource createCall(SchemaColumnSource[] args) throws Exception
  {
    return new AggregateFunction(getName(), null, new CloneableList<TreeContext>());
  }

  public int getArgCount() { return 0; }
  public int getMinArgs() { return 0; }
  public int getMaxArgs() { return 0; }
  public boolean isVarArgs() { return false; }
  public boolean isVolatile() { return true; }
  public boolean isPure() { return false; }
}

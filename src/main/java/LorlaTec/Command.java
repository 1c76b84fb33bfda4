package LorlaTec;

/** The query part of a statement, with the text it was parsed from. */
public abstract class Command implements DeepCloneable
{
  protected String commandText;

  /** The table the command reads. */
  public abstract NameEntry getTableRef();

  public abstract Object clone();

  /** The key the query cache keeps the command's table under: the table's name. */
  public String getCacheKey()
  {
    return getTableRef().getLogicalName();
  }

  /** The arguments of the first call of the function among the select items; null when the command does not call it. */
  public CloneableList<TreeContext> getArguments(String function, Object context)
  {
    if (this instanceof SavedQueryCommand)
    {
      for (ColumnMapping item : ((SavedQueryCommand)this).getColumns())
      {
        if (item instanceof AggregateFunction && ((AggregateFunction)item).getFunctionKey().equalsIgnoreCase(function))
          return ((AggregateFunction)item).getParameters();
      }
    }
    return null;
  }
}

package LorlaTec;

/** The query part of a statement, with the text it was parsed from. */
public abstract class Command implements DeepCloneable
{
  protected String commandText;

  public String getCommandText()
  {
    return this.commandText;
  }

  /** The table the command reads. */
  public abstract NameEntry getTableRef();

  public abstract Object clone();
}

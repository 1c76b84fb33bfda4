package LorlaTec;

/** Checks that a statement can be run as one CRM query: a SELECT without UNION, EXCEPT or INTERSECT, or a FetchXML query. */
public class ContextInitializer
{
  public void initialize(SqlStatement statement) throws CrmException
  {
    Command command = statement.getCommand();
    if (command instanceof SavedQueryCommand && ((SavedQueryCommand)command).getSetOperator() != null)
      throw new CrmException("ADOCoreException", ((SavedQueryCommand)command).getSetOperator() + " is not supported by the CRM queries.");
  }
}

package LorlaTec;

/** Receives each row an action commits (an {@link ExecuteResponse}). */
public interface SchemaHandler
{
  void addResult(ExecuteRequest result) throws CrmException;
}

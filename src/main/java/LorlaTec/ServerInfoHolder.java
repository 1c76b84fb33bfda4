package LorlaTec;

import java.util.HashMap;
import java.util.Map;

/** Keeps the values of the rows an action commits (RetrieveVersion: serverversion) by lower-case name. */
public class ServerInfoHolder implements SchemaHandler
{
  public Map<String, String> value = new HashMap<String, String>();

  @Override
  public void addResult(ExecuteRequest result) throws CrmException
  {
    for (String name : result.getNames())
      value.put(name.toLowerCase(), result.getParameter(name));
  }
}

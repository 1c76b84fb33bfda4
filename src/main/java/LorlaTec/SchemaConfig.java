package LorlaTec;

import java.util.List;

/** Schema scripts supplied to a connection: the names of its tables and the script of each. */
public abstract class SchemaConfig
{
  public abstract List<String> getScriptNames();

  /** The script of a table; null when there is none of that name. */
  public abstract String getScript(String name) throws Exception;
}

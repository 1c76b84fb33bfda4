package LorlaTec;

/** Stops the children of a script without an error. */
public class ScriptCancelException extends CrmException
{
  public ScriptCancelException(String keyword)
  {
    super(keyword, "The script was cancelled.");
  }
}

package LorlaTec;

/** rsb:finally: its body runs after the script, with or without an error. */
public class FinallyBlock extends KeywordNode
{
  FinallyBlock(ElementNode element) throws ScriptSyntaxException
  {
    super(element, new String[0]);
  }

  protected void run(ExecutionContext context) throws CrmException
  {
    executeChildren(context);
  }
}

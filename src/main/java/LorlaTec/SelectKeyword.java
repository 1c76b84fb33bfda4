package LorlaTec;

import java.util.Enumeration;

/** rsb:select value=: runs the body of the first rsb:case that matches the value. */
class SelectKeyword extends KeywordNode
{
  private final ValueExpression value;

  SelectKeyword(ElementNode element) throws ScriptSyntaxException
  {
    super(element, new String[] { "value" });
    this.value = expression("value");
    if (value == null)
      throw new ScriptSyntaxException(getName(), "Attribute value must be specified.", element);
  }

  protected void run(ExecutionContext context) throws CrmException
  {
    String selected = value.evaluate(context);
    for (Enumeration e = element.getChildren().elements(); e.hasMoreElements(); ) {
      Object node = ((ElementNode)e.nextElement()).node;
      if (node instanceof CaseKeyWord && ((CaseKeyWord)node).matches(selected, context)) {
        ((CaseKeyWord)node).execute(context);
        return;
      }
    }
  }
}

package LorlaTec;

/** rsb:print: text (with [expressions] unless raw) written to the context's text output. */
public class TextNode extends KeywordNode
{
  private final StringBuffer text;
  public boolean raw = false;

  TextNode(ElementNode element) throws ScriptSyntaxException
  {
    super(element, new String[] { "value" });
    this.text = new StringBuffer(element.getAttribute("value") == null ? element.text.toString() : element.getAttribute("value"));
  }

  public void addText(String value)
  {
    text.append(value);
  }

  /** The text of the node: raw, or with its expressions evaluated in the context. */
  public static String render(TextNode node, ExecutionContext context) throws CrmException
  {
    if (node.raw || context == null)
      return node.text.toString();
    return new ValueExpression(node.text.toString(), node.element).evaluate(context);
  }

  protected void run(ExecutionContext context) throws CrmException
  {
    context.print(render(this, context));
    executeChildren(context);
  }
}

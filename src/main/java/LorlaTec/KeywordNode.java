package LorlaTec;

import java.util.Enumeration;

/** Base of the body keywords: the element, its name, the attributes it knows, and running its children. */
abstract class KeywordNode implements ExecutableNode
{
  protected final ElementNode element;
  private final String name;

  protected KeywordNode(ElementNode element, String[] knownAttributes) throws ScriptSyntaxException
  {
    this.element = element;
    this.name = element.getQualifiedName();
    for (Enumeration e = element.attributes.elements(); e.hasMoreElements(); ) {
      String attribute = ((XmlAttribute)e.nextElement()).getName();
      if (StringUtil.indexOf(knownAttributes, attribute.toLowerCase()) < 0)
        throw new ScriptSyntaxException(name, "Unknown attribute \"" + attribute + "\".", element);
    }
  }

  public String getName()
  {
    return name;
  }

  /** The attribute as an expression, or null when it is absent. */
  protected ValueExpression expression(String attribute) throws ScriptSyntaxException
  {
    String value = element.getAttribute(attribute);
    return value == null ? null : new ValueExpression(value, element);
  }

  public void execute(ExecutionContext context) throws CrmException
  {
    context.setLine(element.line);
    context.enterScript(this);
    try {
      run(context);
    } catch (CrmException ex) {
      context.reportError(this, ex);
      throw ex;
    } finally {
      context.exitScript(this);
    }
  }

  protected abstract void run(ExecutionContext context) throws CrmException;

  protected void executeChildren(ExecutionContext context) throws CrmException
  {
    for (Enumeration e = element.getChildren().elements(); e.hasMoreElements(); ) {
      Object node = ((ElementNode)e.nextElement()).node;
      if (node instanceof ExecutableNode)
        ((ExecutableNode)node).execute(context);
    }
  }

  public void generate(CodeGenerator generator) throws CrmException
  {
    generator.unsupported(getName());
  }

  /** The item and attribute of a name `item.attr`; a name without item is an attribute of the current item. */
  protected static ResultRow itemOf(String name, ExecutionContext context)
  {
    int dot = name.indexOf('.');
    return dot > 0 ? context.findRow(name.substring(0, dot)) : context.getCurrentItem();
  }

  protected static String attrOf(String name)
  {
    return name.substring(name.indexOf('.') + 1);
  }
}

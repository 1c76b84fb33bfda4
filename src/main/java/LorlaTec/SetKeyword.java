package LorlaTec;

/**
 * rsb:set attr="[item.]name" value="...": sets the attribute of the item (of the current item without item).
 * rsb:check attr= [value=]: runs its body when the attribute has a value (equal to value= when given).
 */
class SetKeyword extends KeywordNode
{
  private final boolean check;
  private final String attr;
  private final ValueExpression value;

  SetKeyword(ElementNode element) throws ScriptSyntaxException
  {
    super(element, new String[] { "attr", "value" });
    this.check = element.getLocalName().equalsIgnoreCase("check");
    this.attr = element.getAttribute("attr");
    this.value = expression("value");
    if (StringUtil.isNullOrEmpty(attr))
      throw new ScriptSyntaxException(getName(), "The attribute attr must be specified.", element);
  }

  protected void run(ExecutionContext context) throws CrmException
  {
    if (!check) {
      itemOf(attr, context).setParameter(attrOf(attr), value == null ? "" : value.evaluate(context));
      return;
    }
    String actual = itemOf(attr, context).getParameter(attrOf(attr));
    if (!StringUtil.isNullOrEmpty(actual) && (value == null || actual.equals(value.evaluate(context))))
      executeChildren(context);
  }
}

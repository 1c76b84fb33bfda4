package LorlaTec;

/**
 * rsb:call op= [in=] [out=|output=]: runs the op with the items `in` names and runs its body once per output row
 * (the row is the current item and, with out=, that item). rsb:push: emits the current item (or item=), or with op=
 * the op's rows.
 */
class CallKeyword extends KeywordNode
{
  private final boolean push;
  private final String op;
  private final String in;
  private final String out;
  private final String item;

  CallKeyword(ElementNode element) throws ScriptSyntaxException
  {
    super(element, new String[] { "op", "in", "out", "output", "item" });
    this.push = element.getLocalName().equalsIgnoreCase("push");
    this.op = element.getAttribute("op");
    this.in = element.getAttribute("in");
    this.out = element.getAttribute("out") != null ? element.getAttribute("out") : element.getAttribute("output");
    this.item = element.getAttribute("item");
    if (!push && StringUtil.isNullOrEmpty(op))
      throw new ScriptSyntaxException(getName(), "The attribute op must be specified.", element);
  }

  protected void run(final ExecutionContext context) throws CrmException
  {
    if (op == null) {
      ResultRow row = new ResultRow();
      row.merge(item == null ? context.getCurrentItem() : context.findRow(item));
      context.pushRow(row);
      return;
    }
    ResultRow request = new ResultRow();
    String[] names = in == null ? new String[] { "_input" } : StringUtil.splitList(in, true, ",");
    for (int i = 0; i < names.length; i++)
      request.merge(context.findRow(names[i]));
    if (in == null)
      request.merge(context.getCurrentItem()); // without in=, the op gets _input and the attributes set on the current item
    context.invoke(op, request, new SchemaHandler() {
      public void addResult(ExecuteRequest result) throws CrmException {
        ResultRow row = ((ExecuteResponse)result).getRow();
        if (out != null)
          context.setRow(out, row);
        if (push)
          context.pushRow(row);
        else {
          ResultRow previous = context.setCurrentItem(row);
          try {
            executeChildren(context);
          } finally {
            context.setCurrentItem(previous);
          }
        }
      }
    }, null, null);
  }
}

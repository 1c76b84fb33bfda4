package LorlaTec;

/**
 * rsb:catch [code=]: handles an error of its script whose code matches (glob; "*" or none: every error). Its body
 * runs with the item `_exception` holding `code` and `message`.
 */
public class ExceptionHandler extends KeywordNode
{
  private final String code;
  private CrmException exception = null;
  private boolean handled = false;

  ExceptionHandler(ElementNode element) throws ScriptSyntaxException
  {
    super(element, new String[] { "code" });
    this.code = StringUtil.valueOrDefault(element.getAttribute("code"), "*");
  }

  public void setException(CrmException exception)
  {
    this.exception = exception;
    this.handled = false;
  }

  public boolean wasHandled()
  {
    return handled;
  }

  protected void run(ExecutionContext context) throws CrmException
  {
    if (exception == null || !GlobMatcher.matches(StringUtil.valueOrDefault(exception.getCode(), ""), code))
      return;
    ResultRow item = context.findRow("_exception");
    item.setParameter("code", exception.getCode());
    item.setParameter("message", ExceptionMessages.messageOf(exception));
    handled = true;
    executeChildren(context);
  }
}

package LorlaTec;

/** An error in a script: names the keyword, and the line and file of its element. */
public class ScriptSyntaxException extends CrmException
{
  public ScriptSyntaxException(String keyword, String message, ElementNode node)
  {
    super(keyword, message + (node == null ? "" : " [" + keyword + ", line " + node.line
        + (StringUtil.isNullOrEmpty(node.source == null ? null : node.source.fileName) ? "" : " of " + node.source.fileName) + "]"));
  }
}

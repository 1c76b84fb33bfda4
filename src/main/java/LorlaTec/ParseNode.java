package LorlaTec;

/** A keyword that takes the keywords of its child elements. */
public interface ParseNode
{
  void addChild(ElementNode child) throws ScriptSyntaxException;
}

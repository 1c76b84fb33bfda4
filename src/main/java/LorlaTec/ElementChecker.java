package LorlaTec;

import java.util.Hashtable;
import java.util.Vector;

/** Makes the keyword object of an element once, and hands it the children the element already has. */
public final class ElementChecker
{
  private ElementChecker()
  {
  }

  public static void check(ElementNode node) throws ScriptSyntaxException
  {
    if (node == null || node.node != null || node.source == null || node.source.keywords == null
        || !KeywordNames.isKeyword(node))
      return;
    KeywordNames.Factory factory = (KeywordNames.Factory)((Hashtable)node.source.keywords).get(node.getLocalName().toLowerCase());
    if (factory == null)
      throw new ScriptSyntaxException(node.getQualifiedName(), "Unknown keyword " + node.getQualifiedName() + ".", node);
    node.node = factory.create(node);
    if (node.node instanceof ParseNode) {
      Vector children = new Vector(node.getChildren());
      for (int i = 0; i < children.size(); i++)
        ((ParseNode)node.node).addChild((ElementNode)children.elementAt(i));
    }
  }
}

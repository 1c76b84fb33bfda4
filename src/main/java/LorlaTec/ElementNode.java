package LorlaTec;

import java.util.Vector;

/** An element of a parsed script; {@link #node} is the keyword made for it (null for a non-keyword element). */
public class ElementNode
{
  public Object node = null;
  public StringBuffer text = new StringBuffer();
  public Vector attributes;
  public Vector namespaces;
  public XmlParser source;
  public int line;
  public int column;
  private final ElementNode parent;
  private final String namespaceUri;
  private final String qualifiedName;
  private final String prefix;
  private final String localName;
  private final Vector children = new Vector();

  public ElementNode(ElementNode parent, String namespaceUri, String qualifiedName, String prefix, String localName,
      Vector attributes, Vector namespaces, int startLine, int column, XmlParser source, int line)
  {
    this.parent = parent;
    this.namespaceUri = namespaceUri;
    this.qualifiedName = qualifiedName;
    this.prefix = prefix;
    this.localName = localName;
    this.attributes = attributes;
    this.namespaces = namespaces;
    this.column = column;
    this.source = source;
    this.line = line;
  }

  /** Appends the child; a keyword that takes children (ParseNode) and is already made is told of it. */
  public void addChild(ElementNode child) throws CrmException
  {
    children.addElement(child);
    if (node instanceof ParseNode)
      ((ParseNode)node).addChild(child);
  }

  public void removeChild(ElementNode child)
  {
    children.removeElement(child);
  }

  public ElementNode getParent()
  {
    return parent;
  }

  public Vector getChildren()
  {
    return children;
  }

  public String getTagName()
  {
    return qualifiedName;
  }

  public String getQualifiedName()
  {
    return qualifiedName;
  }

  public String getLocalName()
  {
    return localName;
  }

  public String getPrefix()
  {
    return prefix;
  }

  public String getNamespaceUri()
  {
    return namespaceUri;
  }

  /** The value of the named attribute, or null. */
  public String getAttribute(String name)
  {
    for (int i = 0; i < attributes.size(); i++) {
      XmlAttribute attribute = (XmlAttribute)attributes.elementAt(i);
      if (attribute.getName().equalsIgnoreCase(name))
        return attribute.getValue();
    }
    return null;
  }
}

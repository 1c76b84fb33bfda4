package LorlaTec;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A tolerant, namespace-aware XML parser that builds {@link ElementNode}s and reports to its listeners. Text may
 * be given in pieces (each piece holds whole tags). It accepts unquoted attribute values, undeclared prefixes and
 * stray '&amp;'; whitespace-only text and the XML declaration are skipped.
 */
public class XmlParser
{
  public String fileName = "";
  public String baseUri = null;
  public int line = 1;
  public int column = 1;
  public int startLine = 0;
  public int startColumn = 0;
  public ElementNode current = null;
  Hashtable keywords = null;

  private final ParseListener listener;
  private final TextListener textListener;
  private boolean trimSpaces = false;
  private boolean namespaceAware = true;
  private ElementNode root = null;
  private final Vector scopes = new Vector();
  private String text;
  private int pos;

  public XmlParser(ParseListener listener, TextListener textListener)
  {
    this.listener = listener;
    this.textListener = textListener;
  }

  public void setTrimSpaces(boolean trimSpaces)
  {
    this.trimSpaces = trimSpaces;
  }

  public void setNamespaceAware(boolean namespaceAware)
  {
    this.namespaceAware = namespaceAware;
  }

  /** Moves {@link #current} to the node of the path; only the root "/" is known. */
  public void moveTo(String path)
  {
    if (!"/".equals(path) || root == null)
      throw new ExceptionMessages(201, "The path '" + path + "' does not name a node of the document.");
    current = root;
  }

  public void parse(String content)
  {
    text = content;
    pos = 0;
    StringBuilder chars = new StringBuilder();
    while (pos < text.length()) {
      char c = text.charAt(pos);
      if (c != '<') {
        chars.append(c);
        advance(1);
        continue;
      }
      flushText(chars);
      if (text.startsWith("<!--", pos)) {
        String body = until("-->");
        textListener.appendComment(body);
      } else if (text.startsWith("<![CDATA[", pos)) {
        advance(9);
        textListener.appendText(until("]]>"));
      } else if (text.startsWith("<!", pos)) {
        advance(2);
        textListener.appendDeclaration(until(">"));
      } else if (text.startsWith("<?", pos)) {
        advance(2);
        String body = until("?>");
        if (!body.startsWith("xml ") && !body.equals("xml"))
          textListener.appendProcessingInstruction(body);
      } else if (text.startsWith("</", pos)) {
        advance(2);
        String name = until(">").trim();
        endElement(name, false);
      } else {
        startElement();
      }
    }
    flushText(chars);
  }

  private void flushText(StringBuilder chars)
  {
    if (chars.length() == 0)
      return;
    String value = decode(chars.toString());
    chars.setLength(0);
    if (value.trim().length() == 0)
      return;
    textListener.appendText(trimSpaces ? value.trim() : value);
  }

  private void advance(int n)
  {
    for (int i = 0; i < n && pos < text.length(); i++, pos++) {
      if (text.charAt(pos) == '\n') {
        line++;
        column = 1;
      } else
        column++;
    }
  }

  /** Returns the text up to the terminator and moves past it (to the end when it is missing). */
  private String until(String terminator)
  {
    int end = text.indexOf(terminator, pos);
    if (end < 0)
      end = text.length();
    String body = text.substring(pos, end);
    advance(end - pos + terminator.length());
    return body;
  }

  private void startElement()
  {
    int startLine = line;
    int startColumn = column;
    int tagStart = pos;
    advance(1);
    String name = readName();
    Hashtable declared = new Hashtable();
    Vector attributes = new Vector();
    Vector namespaces = new Vector();
    boolean empty = false;
    while (pos < text.length()) {
      skipSpaces();
      if (pos >= text.length())
        break;
      char c = text.charAt(pos);
      if (c == '>') {
        advance(1);
        break;
      }
      if (c == '/' ) {
        advance(1);
        if (pos < text.length() && text.charAt(pos) == '>') {
          empty = true;
          advance(1);
          break;
        }
        continue;
      }
      String attrName = readName();
      if (attrName.length() == 0) {
        advance(1);
        continue;
      }
      skipSpaces();
      String value = "";
      if (pos < text.length() && text.charAt(pos) == '=') {
        advance(1);
        skipSpaces();
        value = decode(readValue());
      }
      if (namespaceAware && (attrName.equals("xmlns") || attrName.startsWith("xmlns:"))) {
        String prefix = attrName.equals("xmlns") ? "" : attrName.substring(6);
        declared.put(prefix, value);
        namespaces.addElement(new XmlAttribute(prefix, value));
      } else
        attributes.addElement(new XmlAttribute(attrName, value));
    }
    String contents = text.substring(tagStart, pos);

    scopes.addElement(declared);
    for (int i = 0; i < namespaces.size(); i++) {
      XmlAttribute ns = (XmlAttribute)namespaces.elementAt(i);
      listener.startPrefix(ns.getValue(), ns.getName());
    }
    int colon = name.indexOf(':');
    String prefix = colon < 0 ? "" : name.substring(0, colon);
    String localName = colon < 0 ? name : name.substring(colon + 1);
    String uri = namespaceAware ? resolve(prefix) : "";
    listener.startElement(uri, name, contents, empty);
    ElementNode node = new ElementNode(current, uri, name, prefix, localName, attributes, namespaces, startLine,
        startColumn, this, startLine);
    current = node;
    if (empty)
      endElement(name, true);
  }

  private void endElement(String name, boolean empty)
  {
    if (current == null)
      throw new ExceptionMessages(202, "The end tag </" + name + "> at line " + line + " has no start tag.");
    if (!current.getQualifiedName().equals(name))
      throw new ExceptionMessages(203, "The end tag </" + name + "> at line " + line + " does not close <"
          + current.getQualifiedName() + "> of line " + current.line + ".");
    ElementNode node = current;
    listener.endElement(node.getNamespaceUri(), name, "", empty);
    Hashtable declared = (Hashtable)scopes.remove(scopes.size() - 1);
    for (java.util.Enumeration e = declared.keys(); e.hasMoreElements(); ) {
      String prefix = (String)e.nextElement();
      listener.endPrefix((String)declared.get(prefix), prefix);
    }
    current = node.getParent();
    if (current == null)
      root = node;
    else {
      try {
        current.addChild(node);
      } catch (CrmException ex) {
        throw new ExceptionMessages(ex, 204, ex.getMessage());
      }
    }
  }

  private String resolve(String prefix)
  {
    for (int i = scopes.size() - 1; i >= 0; i--) {
      String uri = (String)((Hashtable)scopes.elementAt(i)).get(prefix);
      if (uri != null)
        return uri;
    }
    return "";
  }

  private void skipSpaces()
  {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
      advance(1);
  }

  private String readName()
  {
    int start = pos;
    while (pos < text.length()) {
      char c = text.charAt(pos);
      if (Character.isWhitespace(c) || c == '=' || c == '>' || c == '/' || c == '<')
        break;
      advance(1);
    }
    return text.substring(start, pos);
  }

  /** A quoted value, or an unquoted one up to a space, '>' or "/>". */
  private String readValue()
  {
    if (pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'')) {
      String quote = String.valueOf(text.charAt(pos));
      advance(1);
      return until(quote);
    }
    int start = pos;
    while (pos < text.length()) {
      char c = text.charAt(pos);
      if (Character.isWhitespace(c) || c == '>' || (c == '/' && pos + 1 < text.length() && text.charAt(pos + 1) == '>'))
        break;
      advance(1);
    }
    return text.substring(start, pos);
  }

  /** Replaces the predefined and numeric entities; an '&amp;' that starts none stays as it is. */
  static String decode(String value)
  {
    if (value.indexOf('&') < 0)
      return value;
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while (i < value.length()) {
      char c = value.charAt(i);
      int semi = c == '&' ? value.indexOf(';', i) : -1;
      String entity = semi > i && semi - i <= 10 ? value.substring(i + 1, semi) : null;
      String replacement = null;
      if (entity != null) {
        if (entity.equals("amp")) replacement = "&";
        else if (entity.equals("lt")) replacement = "<";
        else if (entity.equals("gt")) replacement = ">";
        else if (entity.equals("quot")) replacement = "\"";
        else if (entity.equals("apos")) replacement = "'";
        else if (entity.startsWith("#x") || entity.startsWith("#X")) replacement = codePoint(entity.substring(2), 16);
        else if (entity.startsWith("#")) replacement = codePoint(entity.substring(1), 10);
      }
      if (replacement == null) {
        sb.append(c);
        i++;
      } else {
        sb.append(replacement);
        i = semi + 1;
      }
    }
    return sb.toString();
  }

  private static String codePoint(String digits, int radix)
  {
    try {
      return new String(Character.toChars(Integer.parseInt(digits, radix)));
    } catch (RuntimeException e) {
      return null;
    }
  }
}

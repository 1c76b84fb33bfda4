/*
 * Holds an XML namespace URI and prefix, renders them as an xmlns attribute, and compares equal to
 * a string that matches the URI.
 */
package LorlaTec;

public class XmlNamespace extends XmlItem
{
  private String uri;
  private String prefix;

  public XmlNamespace()
  {
    this("", "");
  }

  public XmlNamespace(String uri, String prefix) {
    this.uri = uri;
    this.prefix = prefix;
  }

  public String getUri() {
    return this.uri;
  }

  public String getPrefix() {
    return this.prefix;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  @Override
  public boolean equals(Object other)
  {
    // For a String argument, both branches reduce to comparing it with the URI; other objects go
    // to the superclass.
    if ((other instanceof String)) {
      String name = (String)other;
      if (name.indexOf(":") > 0) {
        return (this.prefix + ":" + name).equals(this.prefix + ":" + this.uri);
      }
      return name.equals(this.uri);
    }

    return super.equals(other);
  }

  @Override
  public int hashCode()
  {
    return super.hashCode();
  }

  @Override
  public String toString()
  {
    StringBuffer text = new StringBuffer();
    text.append("xmlns");
    // Prefix "xmlns" renders the default form: URI u gives xmlns="u", while prefix a gives
    // xmlns:a="u".
    if (!this.prefix.equals("xmlns"))
      text.append(":" + this.prefix);
    text.append("=\"" + this.uri + "\"");
    return text.toString();
  }

  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}

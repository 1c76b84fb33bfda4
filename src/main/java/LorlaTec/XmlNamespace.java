package LorlaTec;

public class XmlNamespace extends XmlItem
{
  private String uri;
  private String prefix;

  public XmlNamespace()
  {
    this("", "");
  }

  public XmlNamespace(String paramString1, String paramString2) {
    this.uri = paramString1;
    this.prefix = paramString2;
  }

  public String getUri() {
    return this.uri;
  }

  public String getPrefix() {
    return this.prefix;
  }

  public void setUri(String paramString) {
    this.uri = paramString;
  }

  public void setPrefix(String paramString) {
    this.prefix = paramString;
  }

  @Override
  public boolean equals(Object paramObject)
  {
    if ((paramObject instanceof String)) {
      String str = (String)paramObject;
      if (str.indexOf(":") > 0) {
        return (this.prefix + ":" + str).equals(this.prefix + ":" + this.uri);
      }
      return str.equals(this.uri);
    }

    return super.equals(paramObject);
  }

  @Override
  public int hashCode()
  {
    return super.hashCode();
  }

  @Override
  public String toString()
  {
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append("xmlns");
    if (!this.prefix.equals("xmlns"))
      localStringBuffer.append(":" + this.prefix);
    localStringBuffer.append("=\"" + this.uri + "\"");
    return localStringBuffer.toString();
  }

  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}

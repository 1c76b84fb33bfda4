package LorlaTec;

import java.util.Hashtable;

/** A table's kind (TABLE or VIEW) and named values; for a view its FetchXML, columnset and returntypecode. */
public class TableMetadata
{
  private final String entityType;
  private final Hashtable<String, String> attributes = new Hashtable<String, String>();

  public TableMetadata(String entityType)
  {
    this.entityType = entityType;
  }

  public String getEntityType()
  {
    return this.entityType;
  }

  public String getAttribute(String name)
  {
    return this.attributes.get(name.toLowerCase());
  }

  public void setAttribute(String name, String value)
  {
    if (value != null)
      this.attributes.put(name.toLowerCase(), value);
  }

  /** The names of the values set (in lower case). */
  public java.util.Set<String> getAttributeNames()
  {
    return this.attributes.keySet();
  }
}

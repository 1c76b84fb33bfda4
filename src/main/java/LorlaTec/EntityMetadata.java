package LorlaTec;

/** The columns of one table or entity. */
public class EntityMetadata
{
  private final String name;
  private final AttributeMetadata[] attributes;

  public EntityMetadata(String name, AttributeMetadata[] attributes)
  {
    this.name = name;
    this.attributes = attributes;
  }

  public String getName() { return this.name; }
  public int getAttributeCount() { return this.attributes.length; }
  public AttributeMetadata getAttribute(int index) { return this.attributes[index]; }

  /** A column by its name, ignoring case; null when absent. */
  public AttributeMetadata getAttribute(String name)
  {
    for (AttributeMetadata attribute : this.attributes)
    {
      if (StringUtil.equalsIgnoreCase(attribute.getName(), name))
        return attribute;
    }
    return null;
  }

  public boolean hasAttribute(String name)
  {
    return getAttribute(name) != null;
  }

  /** A property of a column; null when the column or the property is absent. */
  public String getAttributeProperty(String attributeName, String property)
  {
    AttributeMetadata attribute = getAttribute(attributeName);
    return attribute == null ? null : attribute.getProperty(property);
  }

  public boolean isPrimaryKey(int index)
  {
    return this.attributes[index].isKey();
  }

  /** Whether the column is read as an attribute of its own (not the name or logical name of a lookup). */
  public boolean isIncluded(int index)
  {
    return this.attributes[index].isReferenced();
  }

  /** Whether the column is read-only (a key column identifies the record and is not refused). */
  public boolean isReadOnly(String attributeName)
  {
    AttributeMetadata attribute = getAttribute(attributeName);
    return attribute != null && attribute.isReadOnly() && !attribute.isKey();
  }

  /** Whether an UPDATE may set the column: a column of the table that is not read-only. */
  public boolean isUpdateAllowed(String attributeName)
  {
    return hasAttribute(attributeName) && !isReadOnly(attributeName);
  }
}

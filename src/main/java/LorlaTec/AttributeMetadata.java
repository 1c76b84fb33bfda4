package LorlaTec;

import java.util.HashMap;
import java.util.Map;

/**
 * A column: its name, SQL type and size, where it comes from, and the named properties
 * (the `other:` attributes of a schema script) that the ops read.
 */
public class AttributeMetadata
{
  private final String name;
  private int dataType;
  private int length;
  private int precision;
  private int scale = -1;
  private String label;
  private String tableName;
  private String schemaName;
  private String catalogName;
  private boolean key;
  private boolean nullable = true;
  private boolean readOnly;
  private boolean autoIncrement;
  private final Map<String, String> properties = new HashMap<String, String>();

  public AttributeMetadata(String name, int dataType, int length)
  {
    this.name = name;
    this.dataType = dataType;
    this.length = length;
    this.precision = length;
  }

  public String getName() { return this.name; }
  public String getLabel() { return this.label; }
  public void setLabel(String label) { this.label = label; }
  public int getDataType() { return this.dataType; }
  public int getLength() { return this.length; }
  public int getPrecision() { return this.precision; }
  public void setPrecision(int precision) { this.precision = precision; }
  public int getScale() { return this.scale; }
  public void setScale(int scale) { this.scale = scale; }
  public String getTableName() { return this.tableName; }
  public String getSchemaName() { return this.schemaName; }
  public String getCatalogName() { return this.catalogName; }

  public void setSource(String catalogName, String schemaName, String tableName)
  {
    this.catalogName = catalogName;
    this.schemaName = schemaName;
    this.tableName = tableName;
  }

  public boolean isKey() { return this.key; }
  public void setKey(boolean key) { this.key = key; }
  public boolean isNullable() { return this.nullable; }
  public void setNullable(boolean nullable) { this.nullable = nullable; }
  public boolean isReadOnly() { return this.readOnly; }
  public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
  public boolean isAutoIncrement() { return this.autoIncrement; }
  public void setAutoIncrement(boolean autoIncrement) { this.autoIncrement = autoIncrement; }

  /** A named property, its name compared ignoring case; null when unset. */
  public String getProperty(String name)
  {
    return name == null ? null : this.properties.get(name.toLowerCase());
  }

  public void setProperty(String name, String value)
  {
    this.properties.put(name.toLowerCase(), value);
  }

  /** Whether the column stands for a CRM attribute (it has a sourcecolumnname) of its own: not the name or logical name of a lookup. */
  public boolean isReferenced()
  {
    String reference = getProperty("referencename");
    return !StringUtil.isNullOrEmpty(getProperty("sourcecolumnname")) && (StringUtil.isNullOrEmpty(reference) || reference.startsWith("id"));
  }

  /** The table the column belongs to. */
  public String getEntityName() { return this.tableName; }

  /** The names of the properties set (in lower case). */
  public java.util.Set<String> getPropertyNames()
  {
    return this.properties.keySet();
  }
}

package LorlaTec;

import java.util.Vector;

/** A column (attr), input or output of an rsb:info section, with all the attributes it was written with. */
public class ColumnInfo
{
  public String name;
  public String columnName;
  public String type;
  public String size;
  public String description;
  public boolean primaryKey;
  public boolean readOnly;
  public boolean required;
  public String defaultValue;
  public Vector attributes;

  ColumnInfo(ElementNode node)
  {
    this.attributes = node.attributes;
    this.name = node.getAttribute("name");
    this.columnName = node.getAttribute("columnname");
    this.type = StringUtil.valueOrDefault(node.getAttribute("xs:type"), StringUtil.valueOrDefault(node.getAttribute("type"), "string"));
    this.size = node.getAttribute("columnsize");
    this.description = StringUtil.valueOrDefault(node.getAttribute("desc"), StringUtil.valueOrDefault(node.getAttribute("description"), ""));
    this.primaryKey = StringUtil.toBoolean(node.getAttribute("key"), false);
    this.readOnly = StringUtil.toBoolean(node.getAttribute("readonly"), false);
    this.required = StringUtil.toBoolean(node.getAttribute("required"), false);
    this.defaultValue = node.getAttribute("default");
  }

  /** The base name: without the trailing '#' of an array. */
  String baseName()
  {
    return name.endsWith("#") ? name.substring(0, name.length() - 1) : name;
  }

  boolean isArray()
  {
    return name.endsWith("#");
  }
}

package LorlaTec;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * What a script declares in rsb:info: title, access, columns (attr), inputs and outputs, and its other attributes
 * (settings such as other:ishidden, also the locals' defaults). It checks and collects the input of a run and is
 * written out in info mode.
 */
public class OperationInfo
{
  public boolean generated = false;
  public String name = null;
  public String title = "";
  public String description = "";
  public String accessRoles = "";
  public String accessUsers = "";
  public String remarks = "";
  public Vector columns = new Vector();
  public Vector inputs = new Vector();
  public Vector outputs = new Vector();
  public Vector paramNames = new Vector();
  public Vector paramValues = new Vector();
  private final String tagName;
  private final String location;
  private String methods = "";

  public OperationInfo(String tagName, String location)
  {
    this.tagName = tagName;
    this.location = location;
  }

  public String getTagName()
  {
    return tagName;
  }

  /** The table or procedure name: the file name of the location without its extension. */
  public String getTableName()
  {
    String file = new File(StringUtil.valueOrDefault(location, "")).getName();
    int dot = file.lastIndexOf('.');
    return dot > 0 ? file.substring(0, dot) : file;
  }

  public String getDefaultPrefix()
  {
    int colon = tagName == null ? -1 : tagName.indexOf(':');
    return colon < 0 ? "" : tagName.substring(0, colon);
  }

  public String getMethods()
  {
    return methods;
  }

  public void setMethods(String methods)
  {
    this.methods = methods == null ? "" : methods;
  }

  /** Adds the methods a sub-script runs for. */
  public void addMethod(String httpMethods, ElementNode node)
  {
    String[] list = StringUtil.splitList(httpMethods, true, ",");
    for (int i = 0; i < list.length; i++)
      if (StringUtil.indexOf(StringUtil.splitList(methods, true, ","), list[i]) < 0)
        methods = methods.length() == 0 ? list[i] : methods + ", " + list[i];
  }

  /** An attribute of rsb:info other than title, description, roles, users and remarks. */
  public String getSetting(String name, String defaultValue)
  {
    for (int i = 0; i < paramNames.size(); i++)
      if (((String)paramNames.elementAt(i)).equalsIgnoreCase(name))
        return (String)paramValues.elementAt(i);
    return defaultValue;
  }

  /** Emits the info as rows: one with kind "info", then one per column ("attr"), input and output. */
  public void writeInfo(ExecutionContext context) throws CrmException
  {
    ResultRow head = new ResultRow();
    head.setParameter("kind", "info");
    head.setParameter("name", StringUtil.valueOrDefault(name, getTableName()));
    head.setParameter("title", title);
    head.setParameter("description", description);
    head.setParameter("methods", methods);
    for (int i = 0; i < paramNames.size(); i++)
      head.setParameter((String)paramNames.elementAt(i), (String)paramValues.elementAt(i));
    context.pushRow(head);
    writeColumns(context, "attr", columns);
    writeColumns(context, "input", inputs);
    writeColumns(context, "output", outputs);
  }

  private static void writeColumns(ExecutionContext context, String kind, Vector list) throws CrmException
  {
    for (int i = 0; i < list.size(); i++) {
      ColumnInfo column = (ColumnInfo)list.elementAt(i);
      ResultRow row = new ResultRow();
      row.setParameter("kind", kind);
      row.setParameter("name", column.name);
      row.setParameter("type", column.type);
      row.setParameter("columnsize", column.size);
      row.setParameter("description", column.description);
      row.setParameter("key", String.valueOf(column.primaryKey));
      row.setParameter("readonly", String.valueOf(column.readOnly));
      row.setParameter("required", String.valueOf(column.required));
      for (Enumeration e = column.attributes.elements(); e.hasMoreElements(); ) {
        XmlAttribute attribute = (XmlAttribute)e.nextElement();
        row.setDefault(attribute.getName(), attribute.getValue());
      }
      context.pushRow(row);
    }
  }

  /** The input of a procedure run: the declared inputs (with their defaults; all with "*"). */
  public ResultRow resolveInput(ResultRow input, ExecutionContext context) throws CrmException
  {
    return resolve(input, inputs);
  }

  /** The input of a table run: as {@link #resolveInput}, the columns being inputs too. */
  public ResultRow resolveTableInput(ResultRow input, ExecutionContext context) throws CrmException
  {
    Vector all = new Vector(inputs);
    all.addAll(columns);
    return resolve(input, all);
  }

  private ResultRow resolve(ResultRow input, Vector declared) throws CrmException
  {
    ResultRow values = new ResultRow();
    for (int i = 0; i < declared.size(); i++) {
      ColumnInfo column = (ColumnInfo)declared.elementAt(i);
      if (column.name.equals("*")) {
        values.merge(input);
        continue;
      }
      String base = column.baseName();
      int count = column.isArray() ? input.getCount(base) : 0;
      for (int n = 0; n < count; n++)
        values.setIndexedParameter(base, input.getParameterAt(base, n), n);
      String value = input.getParameter(base);
      if (value == null)
        value = column.defaultValue;
      if (value != null && count == 0)
        values.setParameter(base, value);
      if (column.required && value == null && values.getParameter(base) == null && inputs.contains(column))
        throw new CrmException(KeywordNames.qualify(tagName, "info"), "The input '" + base + "' of "
            + getTableName() + " is required.");
    }
    return values;
  }

  /** The info as rsb:info XML (for generated code). */
  public String serialize()
  {
    StringBuilder sb = new StringBuilder("<").append(tagName);
    sb.append(" title=\"").append(escape(title)).append("\" description=\"").append(escape(description)).append('"');
    for (int i = 0; i < paramNames.size(); i++)
      sb.append(' ').append(paramNames.elementAt(i)).append("=\"").append(escape((String)paramValues.elementAt(i))).append('"');
    sb.append('>');
    serialize(sb, "attr", columns);
    serialize(sb, "input", inputs);
    serialize(sb, "output", outputs);
    return sb.append("</").append(tagName).append('>').toString();
  }

  private static void serialize(StringBuilder sb, String kind, Vector list)
  {
    for (int i = 0; i < list.size(); i++) {
      sb.append('<').append(kind);
      for (Enumeration e = ((ColumnInfo)list.elementAt(i)).attributes.elements(); e.hasMoreElements(); ) {
        XmlAttribute attribute = (XmlAttribute)e.nextElement();
        sb.append(' ').append(attribute.getName()).append("=\"").append(escape(attribute.getValue())).append('"');
      }
      sb.append("/>");
    }
  }

  private static String escape(String value)
  {
    return value == null ? "" : value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
  }
}

package LorlaTec;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The columns of a table (op dynamicscrmadoListColumns, input table), a row each: ColumnName, ColumnSize, IsKey,
 * SystemDataType, IsReadOnly, IsOwnedByDB, IsDbGenerated, Description and the properties the ops read
 * (internalcolumnname, sourcecolumnname, datasourcedatatype, referencename, referenceTo, values, crmdisplayname,
 * IsNullable). An entity's attributes come from RetrieveEntity: a lookup gives x_id, x_name and x_logicalname, a party
 * list x_ids, x_names and x_logicalnames; the pseudo-column CallerId with PseudoColumns. A view has the columns of its
 * entity that its FetchXML selects.
 */
public class TableColumnsAction extends FetchXmlQueryBase implements NamedAction
{
  @Override
  public String getLabel()
  {
    return null;
  }

  @Override
  public void execute(ExecutionContext context) throws CrmException
  {
    initialize(context);
    String table = context.getParameter("table");
    if (StringUtil.isNullOrEmpty(table))
      throw new CrmException("ADOCoreException", "The table name is required.");
    if (StringUtil.indexOf(connection.getScriptTables().toArray(new String[0]), table) >= 0)
    {
      // a table of a schema script (CreateSchema, setSchemaDefinition): the columns its info declares
      for (ResultRow info : connection.describeScript(table))
      {
        info.setParameter("IsPrimaryId", info.getParameter("key"));
        if ("attr".equals(info.getParameter("kind")))
          writeColumn(info, info.getParameter("name"), info.getParameter("type"), StringUtil.toInt(info.getParameter("columnsize"), 0), null, null,
              StringUtil.toBoolean(info.getParameter("readonly"), false));
      }
      return;
    }
    TableMetadata view = connection.loadView(table);
    if (view != null)
    {
      writeViewColumns(view);
      return;
    }
    requestParams.setParameter(CrmConstants.entitySet, metadataCache.mapName(table));
    for (ExecuteRequest attribute : context.retrieveAll(new RetrieveEntityRequest(), requestParams))
      writeColumns(attribute);
    // the pseudo-column an UPDATE sets to impersonate a user (UpdateExecutor), when PseudoColumns (table=column, ..., * for
    // any) lists it: no CRM attribute stands behind it (no sourcecolumnname), so the queries and writes leave it out
    for (String pair : StringUtil.valueOrDefault(connection.getSetting("PseudoColumns"), "").split(","))
    {
      String[] names = pair.trim().split("\\s*=\\s*");
      if (names.length == 2 && (names[0].equals("*") || names[0].equalsIgnoreCase(table)) && (names[1].equals("*") || names[1].equalsIgnoreCase(CrmConstants.callerId)))
      {
        writeColumn(new ExecuteRequest(), CrmConstants.callerId, "string", 36, null, null, false);
        break;
      }
    }
  }

  /** The columns of the view's entity that its FetchXML (or columnset) selects. */
  private void writeViewColumns(TableMetadata view) throws CrmException
  {
    String fetchXml = StringUtil.valueOrDefault(view.getAttribute("FetchXML"), "");
    Hashtable<String, Vector> entities = new Hashtable<String, Vector>();
    Vector attributes = new Vector();
    String entity = view.getAttribute("returntypecode");
    if (fetchXml.length() > 0)
    {
      collectFetchEntities(fetchXml, entities);
      // the view's own entity: the others are linked
      if (StringUtil.isNullOrEmpty(entity))
        entity = entities.keySet().iterator().next();
      attributes = entities.get(entity.toLowerCase());
    }
    else
      parseColumnSet(view.getAttribute("columnset"), attributes, new Vector(), new Vector());
    for (ExecuteRequest column : connection.execute(new TableColumnsAction(), tableInput(entity)))
    {
      if (attributes.contains(column.getParameter("sourcecolumnname")))
      {
        for (String name : column.getNames())
          context.setValue(name, column.getParameter(name));
        context.setValue("IsReadOnly", "true");
        context.commitRow();
      }
    }
  }

  private static ExecuteRequest tableInput(String table)
  {
    ExecuteRequest input = new ExecuteRequest();
    input.setParameter("table", table);
    return input;
  }

  /** The column(s) of a CRM attribute; attributes of other attributes and types without a column give none. */
  private void writeColumns(ExecuteRequest attribute) throws CrmException
  {
    String type = StringUtil.valueOrDefault(attribute.getParameter("AttributeType"), "").toLowerCase();
    if (StringUtil.equalsIgnoreCase(attribute.getParameter("AttributeTypeName"), "MultiSelectPicklistType"))
      type = "multipicklist";
    String sourceType = attribute.getParameter("SourceType");
    if (!StringUtil.isNullOrEmpty(attribute.getParameter("AttributeOf")) || (type.equals("virtual"))
        || (!connection.getSetting(CrmConstants.includeCalculatedColumns, true) && ("1".equals(sourceType) || "2".equals(sourceType))))
      return;
    String xsType;
    try
    {
      xsType = mapAttributeType(type);
    }
    catch (CrmException ex)
    {
      return;
    }
    String logicalName = attribute.getParameter("LogicalName");
    String name = logicalName;
    if (connection.getSetting("usedisplaynames", false))
      name = StringUtil.valueOrDefault(attribute.getParameter("DisplayName"), logicalName);
    else if (connection.getSetting("useschemanames", false))
      name = StringUtil.valueOrDefault(attribute.getParameter("SchemaName"), logicalName);
    name = connection.simpleName(name);
    boolean readOnly = !StringUtil.toBoolean(attribute.getParameter("IsValidForCreate"), false)
        && !StringUtil.toBoolean(attribute.getParameter("IsValidForUpdate"), false) || connection.getSetting("readonly", false);
    if (type.equals("lookup") || type.equals("customer") || type.equals("owner") || type.equals("partylist"))
    {
      String s = type.equals("partylist") ? "s" : "";
      writeColumn(attribute, name + "_id" + s, "string", 36 * (s.length() > 0 ? 100 : 1), type, "id" + s, readOnly);
      writeColumn(attribute, name + "_name" + s, "string", 2000, type, "name" + s, true);
      context.setValue(CrmConstants.referenceTo, StringUtil.valueOrDefault(attribute.getParameter("Targets"), "").replace(';', ','));
      writeColumn(attribute, name + "_logicalname" + s, "string", 2000, type, "logicalname" + s, readOnly);
    }
    else
      writeColumn(attribute, name, xsType, columnSize(xsType, attribute), type, null, readOnly);
  }

  private void writeColumn(ExecuteRequest attribute, String name, String xsType, int size, String type, String referenceName, boolean readOnly)
      throws CrmException
  {
    boolean key = referenceName == null && StringUtil.toBoolean(attribute.getParameter("IsPrimaryId"), false);
    String requiredLevel = attribute.getParameter("RequiredLevel");
    context.setValue("ColumnName", name);
    context.setValue("ColumnSize", String.valueOf(size));
    context.setValue("IsKey", key ? "true" : "false");
    context.setValue("SystemDataType", xsType);
    context.setValue("IsReadOnly", readOnly || key ? "true" : "false");
    context.setValue("IsOwnedByDB", "false");
    context.setValue("IsDbGenerated", key ? "true" : "false");
    context.setValue("Description", attribute.getParameter("Description"));
    context.setValue("IsNullable", StringUtil.equalsIgnoreCase(requiredLevel, "SystemRequired")
        || StringUtil.equalsIgnoreCase(requiredLevel, "ApplicationRequired") ? "false" : "true");
    context.setValue("internalcolumnname", name);
    context.setValue("sourcecolumnname", attribute.getParameter("LogicalName"));
    context.setValue("datasourcedatatype", type);
    context.setValue("referencename", referenceName);
    context.setValue("values", attribute.getParameter("values"));
    context.setValue("crmdisplayname", attribute.getParameter("DisplayName"));
    context.commitRow();
  }

  private static int columnSize(String xsType, ExecuteRequest attribute)
  {
    if (xsType.equals("string"))
      return StringUtil.toInt(attribute.getParameter("MaxLength"), StringUtil.equalsIgnoreCase(attribute.getParameter("AttributeType"), "uniqueidentifier") ? 36 : 2000);
    if (xsType.equals("int"))
      return 10;
    if (xsType.equals("long") || xsType.equals("decimal"))
      return 19;
    if (xsType.equals("double"))
      return 15;
    if (xsType.equals("bool"))
      return 1;
    return 23;
  }
}

package LorlaTec;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The connection as the ops see it: its settings, its temporary tables, and the CRM metadata it keeps once loaded (the
 * tables and views the connection lists, the columns of each table), read through the RetrieveAllEntities,
 * RetrieveEntity and RetrieveMultiple actions.
 */
public class CrmConnection
{
  private static final String VIEW_FETCH = "<fetch version=\"1.0\" mapping=\"logical\"><entity name=\"{0}\"><attribute name=\"name\"/>"
      + "<attribute name=\"fetchxml\"/><attribute name=\"columnsetxml\"/><attribute name=\"returnedtypecode\"/><attribute name=\"description\"/>"
      + "<order attribute=\"name\"/></entity></fetch>";
  private final ConnectionContext settings;
  private final CrmService service = new CrmService();
  private final Hashtable<String, EntityMetadata> entities = new Hashtable<String, EntityMetadata>();
  private List<ExecuteRequest> tables;

  public CrmConnection(ConnectionContext settings)
  {
    this.settings = settings;
  }

  /** The value of a connection property, or null. */
  public String getSetting(String name)
  {
    return this.settings.getProperty(name);
  }

  public boolean getSetting(String name, boolean defaultValue)
  {
    return this.settings.getBooleanProperty(name, defaultValue);
  }

  public int getIntSetting(String name, int defaultValue)
  {
    return this.settings.getIntProperty(name, defaultValue);
  }

  public void setSetting(String name, String value)
  {
    this.settings.setProperty(name, value);
  }

  /** Whether the connection keeps its OAuth session (InitiateOAuth other than OFF): sys_connection_props shows the tokens then. */
  public boolean isPersistSession()
  {
    return !StringUtil.equalsIgnoreCase(StringUtil.valueOrDefault(getSetting("InitiateOAuth"), "OFF"), "OFF");
  }

  public String getSettingValue(String name)
  {
    return getSetting(name);
  }

  /** The runtime licence key and the HideProperties are left out of the property listing. */
  public boolean isExcluded(String name)
  {
    return StringUtil.equalsIgnoreCase(name, "RTK") || StringUtil.indexOf(StringUtil.splitList(getSetting("HideProperties"), true, ","), name) >= 0;
  }

  public boolean isSensitive(String name)
  {
    return StringUtil.indexOf(DynamicsCrmDriverInfo.getPasswordProperties(), name) >= 0;
  }

  public boolean isSecret(String name)
  {
    return StringUtil.indexOf(DynamicsCrmDriverInfo.getOAuthSecretProperties(), name) >= 0;
  }

  /** Forgets the metadata loaded (SYS_CLEARMETADATACACHE): the table list, and the columns of the named table or of all. */
  public synchronized void clearMetadata(String name)
  {
    this.tables = null;
    if (StringUtil.isNullOrEmpty(name))
      this.entities.clear();
    else
      this.entities.remove(name.toLowerCase());
  }

  /** The columns of each entity of the query (its tables and joined entities), by lower-case name. */
  public Hashtable<String, EntityMetadata> loadEntityTable(SavedQueryCommand query) throws CrmException
  {
    Hashtable<String, EntityMetadata> entities = new Hashtable<String, EntityMetadata>();
    for (Object entity : query.getEntities())
      entities.put(((NameEntry)entity).getLogicalName().toLowerCase(), getEntityMetadata(null, null, ((NameEntry)entity).getLogicalName()));
    for (Object join : query.getJoins())
      entities.put(((JoinNode)join).getEntity().getLogicalName().toLowerCase(), getEntityMetadata(null, null, ((JoinNode)join).getEntity().getLogicalName()));
    return entities;
  }

  public CrmService getService()
  {
    return this.service;
  }

  /** The aggregate functions the server computes for the query. */
  public AggregateRegistry resolveMapping(ClientConfig config)
  {
    return new AggregateRegistry();
  }

  /** Runs a SOAP action or op on this connection and returns the rows it commits. */
  public ExecuteRequest[] execute(NamedAction action, ExecuteRequest input) throws CrmException
  {
    ExecutionContext context = new ExecutionContext();
    context.setObject("connection", this);
    ExecuteRequest request = new ExecuteRequest();
    RequestSetup.setupRequest(context, this, request);
    request.merge(input);
    return context.retrieveAll(action, request);
  }

  /**
   * The tables and views the connection lists, a row each: TableName, EntityName (the entity's logical name), TableType
   * (TABLE or VIEW), Description and for a view its fetchxml, columnsetxml and returnedtypecode. Tables and Views restrict
   * the lists; SavedQueryFilter selects the saved queries (comma-separated LIKE patterns); UseDisplayTableNames names the
   * tables by their display names.
   */
  public synchronized List<ExecuteRequest> getTables() throws CrmException
  {
    if (this.tables != null)
      return this.tables;
    List<ExecuteRequest> list = new ArrayList<ExecuteRequest>();
    boolean displayNames = !StringUtil.equalsIgnoreCase(StringUtil.valueOrDefault(getSetting("usedisplaytablenames"), "NONE"), "NONE");
    for (ExecuteRequest entity : execute(new RetrieveAllEntitiesRequest(), new ExecuteRequest()))
    {
      String name = displayNames ? StringUtil.valueOrDefault(entity.getParameter("DisplayName"), entity.getParameter("LogicalName"))
          : entity.getParameter("LogicalName");
      if (isListed(getSetting("tables"), simpleName(name)))
        list.add(tableRow(simpleName(name), entity.getParameter("LogicalName"), "TABLE", entity.getParameter("Description")));
    }
    String[] filters = StringUtil.splitList(getSetting("savedqueryfilter"), true, ",");
    for (String queryEntity : new String[] { "savedquery", "userquery" })
    {
      ExecuteRequest request = new ExecuteRequest();
      request.setParameter("fetchxml", StringUtil.format(VIEW_FETCH, queryEntity));
      for (ExecuteRequest view : execute(new RetrieveMultipleRequest(), request))
      {
        String name = simpleName(view.getParameter("name"));
        if (isListed(getSetting("views"), name) && (filters.length == 0 || matchesAny(filters, name)))
        {
          ExecuteRequest row = tableRow(name, view.getParameter("returnedtypecode"), "VIEW", view.getParameter("description"));
          row.setParameter("fetchxml", view.getParameter("fetchxml"));
          row.setParameter("columnsetxml", view.getParameter("columnsetxml"));
          row.setParameter("returnedtypecode", view.getParameter("returnedtypecode"));
          list.add(row);
        }
      }
    }
    return this.tables = list;
  }

  /** The tables of the schema scripts (.rsd) a caller supplied (setSchemaDefinition) and of the Location folder. */
  public List<String> getScriptTables()
  {
    List<String> names = new ArrayList<String>();
    for (String file : this.settings.getScriptFiles())
    {
      if (file.toLowerCase().endsWith(".rsd"))
        names.add(file.substring(0, file.length() - 4));
    }
    return names;
  }

  /** The info of the script of a table of getScriptTables (ExecutionContext.describeScript). */
  public List<ResultRow> describeScript(String table) throws CrmException
  {
    return new ExecutionContext().describeScript(ScriptRegistry.findScript(this.settings.getSchema(), getSetting("Location"), table, false, new ResultRow()));
  }

  static ExecuteRequest tableRow(String name, String entityName, String type, String description)
  {
    ExecuteRequest row = new ExecuteRequest();
    row.setParameter("TableName", name);
    row.setParameter("EntityName", entityName);
    row.setParameter("TableType", type);
    row.setParameter("Description", description);
    return row;
  }

  /** With UseSimpleNames, the name without the characters other than letters, digits and '_'. */
  String simpleName(String name)
  {
    return name != null && getSetting("usesimplenames", false) ? name.replaceAll("[^A-Za-z0-9_]", "") : name;
  }

  /** Whether the name is in the comma-separated list (an empty list lists every name). */
  private static boolean isListed(String list, String name)
  {
    String[] names = StringUtil.splitList(list, true, ",");
    return names.length == 0 || StringUtil.indexOf(names, name) >= 0;
  }

  private static boolean matchesAny(String[] patterns, String name)
  {
    for (String pattern : patterns)
    {
      if (name.toLowerCase().matches(pattern.toLowerCase().replaceAll("[^%_]+", "\\\\Q$0\\\\E").replace("%", ".*").replace("_", ".")))
        return true;
    }
    return false;
  }

  /** The row of getTables for the table name (ignoring case), or null. */
  public ExecuteRequest findTable(String name) throws CrmException
  {
    for (ExecuteRequest table : getTables())
    {
      if (StringUtil.equalsIgnoreCase(table.getParameter("TableName"), name))
        return table;
    }
    return null;
  }

  /** The logical name of the entity of a table: the listed table's entity, else the name itself in lower case. */
  public String resolveEntityName(String name) throws CrmException
  {
    ExecuteRequest table = findTable(name);
    return table == null ? name.toLowerCase() : table.getParameter("EntityName");
  }

  /** The view (saved or user query) of that name, or null when the name is no view. */
  public TableMetadata loadView(String name) throws CrmException
  {
    ExecuteRequest table = findTable(name);
    if (table == null || !"VIEW".equals(table.getParameter("TableType")))
      return null;
    TableMetadata view = new TableMetadata("VIEW");
    view.setAttribute("FetchXML", table.getParameter("fetchxml"));
    view.setAttribute("columnset", table.getParameter("columnsetxml"));
    view.setAttribute("returntypecode", table.getParameter("returnedtypecode"));
    return view;
  }

  /** The columns of a table or view (those of sys_tablecolumns), loaded once. */
  public EntityMetadata getEntityMetadata(String catalog, String schema, String table) throws CrmException
  {
    EntityMetadata metadata = this.entities.get(table.toLowerCase());
    if (metadata != null)
      return metadata;
    ExecuteRequest request = new ExecuteRequest();
    request.setParameter("table", table);
    ExecuteRequest[] rows = execute(new TableColumnsAction(), request);
    AttributeMetadata[] columns = new AttributeMetadata[rows.length];
    for (int i = 0; i < rows.length; i++)
    {
      ExecuteRequest row = rows[i];
      int sqlType = XsdTypes.toSqlType(row.getParameter("SystemDataType"));
      AttributeMetadata column = new AttributeMetadata(row.getParameter("ColumnName"), sqlType, StringUtil.toInt(row.getParameter("ColumnSize"), 0));
      column.setSource(catalog, schema, table);
      column.setKey(StringUtil.toBoolean(row.getParameter("IsKey"), false));
      column.setReadOnly(StringUtil.toBoolean(row.getParameter("IsReadOnly"), false));
      column.setNullable(StringUtil.toBoolean(row.getParameter("IsNullable"), true));
      for (String name : row.getNames())
        column.setProperty(name, row.getParameter(name));
      columns[i] = column;
    }
    metadata = new EntityMetadata(table, columns);
    this.entities.put(table.toLowerCase(), metadata);
    return metadata;
  }
}

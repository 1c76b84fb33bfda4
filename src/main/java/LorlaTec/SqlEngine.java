package LorlaTec;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SQL engine of a connection: runs a statement through the script of its table or procedure (a file of the
 * Location folder, a built-in script, else SYS_DATA.RSD for an entity) and lays the rows out as a ResultData.
 * An entity's op does the query itself (FetchXML); for every other table the engine applies WHERE, GROUP BY and
 * aggregates, ORDER BY and LIMIT/OFFSET to the script's rows.
 */
class SqlEngine implements SourceContext, ConnectionWrapper, ExtensionHost
{
  private static final String[] AGGREGATES = { "COUNT", "COUNT_DISTINCT", "SUM", "AVG", "MIN", "MAX" };

  private final BaseConnection connection;
  private final ConnectionContext settings;
  private final CrmConnection crm;
  private final Map<String, List<AttributeMetadata>> entities = new HashMap<String, List<AttributeMetadata>>();
  private MetadataCacheContext metadata;

  SqlEngine(BaseConnection connection)
  {
    this.connection = connection;
    this.settings = connection.getSettings();
    this.crm = new CrmConnection(this.settings);
  }

  public Object getConnection() { return this.crm; }
  public Object getExtensions() { return this; }
  public Object getExtension(ConnectionProperty option) { return null; }

  ResultData execute(StatementImpl statement, String sql, List<Parameter> parameters) throws SQLException
  {
    SqlStatement query = SqlStatement.parse(sql);
    query.setFlags(this.settings);
    if (statement.capturedError != null && (query.getFlags() & 4) != 0)
      throw statement.capturedError;
    ParameterList list = new ParameterList();
    list.addAll(parameters);
    query.bind(list);
    try
    {
      ResultData cached = CacheSession.of(this.settings, this).execute(query, statement.getMaxRows());
      if (cached != null)
        return cached;
      if (query instanceof ProcedureCall)
        return call((ProcedureCall)query, list);
      if (query instanceof UpdateRequest)
        return update(statement, (UpdateRequest)query, list);
      return select(query, list, statement.getMaxRows());
    }
    catch (Exception ex)
    {
      throw SQLExceptions.fromException(ex);
    }
  }

  // ---- SourceContext: the live source CACHE and REPLICATE read ----

  public PreparedStatement prepare(StatementRequest request) { return new PreparedStatement(request.getStatement(), null); }

  public QueryResult executeQuery(PreparedStatement statement, int maxRows, int mode) throws Exception
  {
    return new QueryResult(select(statement.getStatement(), new ParameterList(), maxRows));
  }

  public AttributeMetadata[] getColumns(String catalog, String schema, String table) throws Exception
  {
    return entityColumns(table, null, null).toArray(new AttributeMetadata[0]);
  }

  /** The tables and views of the connection (sys_tables), the named one only when a name is given. */
  public TableMetadata[] getTables(String catalog, String schema, String table, String[] types) throws Exception
  {
    ResultRow none = new ResultRow();
    List<ResultRow> rows = run(script("sys_tables", false, none), "get", none, null, null, -1);
    rows.removeIf(row -> table != null && !StringUtil.equalsIgnoreCase(table, row.getParameter("TableName")));
    return BaseMetadataContext.tables(rows, types);
  }

  /** With CacheMetadata, the rows of sys_tables and of sys_tablecolumns for a table, kept in the cache database; else null. */
  private List<ResultRow> cachedMetadata(String table, ResultRow input) throws Exception
  {
    boolean columns = table.equals("sys_tablecolumns") && input.getParameter("TableName") != null;
    if (!this.settings.getBooleanProperty("CacheMetadata", false) || !(columns || table.equals("sys_tables")))
      return null;
    if (this.metadata == null)
    {
      this.metadata = new MetadataCacheContext(this.settings, this);
      this.metadata.initialize();
    }
    return columns ? BaseMetadataContext.toRows(this.metadata.getColumns(null, null, input.getParameter("TableName")))
        : BaseMetadataContext.toRows(this.metadata.getTables(null, null, null, null));
  }

  // ---- scripts ----

  private ExecutionContext context(SqlStatement query, ParameterList parameters)
  {
    ExecutionContext context = new ExecutionContext();
    context.setObject("connection", this.crm);
    context.setObject("query", query);
    context.setObject("parameters", parameters);
    ResultRow connection = context.findRow("_connection");
    for (Map.Entry<String, String> e : this.settings.getProperties().entrySet())
      connection.setParameter(e.getKey(), e.getValue());
    return context;
  }

  private ScriptParser script(String name, boolean procedure, ResultRow input) throws CrmException
  {
    return ScriptRegistry.findScript(this.settings.getSchema(), this.settings.getProperty("Location"), name, procedure, input);
  }

  /** The rows of the script for the method, asking again with `rows@next` while the last page gives one (up to max rows when max > 0). */
  private List<ResultRow> run(ScriptParser script, String method, ResultRow input, SqlStatement query, ParameterList parameters, int max)
      throws CrmException
  {
    List<ResultRow> rows = new ArrayList<ResultRow>();
    String next = null;
    while (true)
    {
      ResultRow in = new ResultRow();
      in.merge(input);
      if (next != null)
        in.setParameter("rows@next", next);
      String previous = next;
      next = null;
      List<ResultRow> page = context(query, parameters).runScript(script, method, in);
      for (ResultRow row : page)
      {
        if (!StringUtil.isNullOrEmpty(row.getParameter("rows@next")))
          next = row.getParameter("rows@next");
        row.removeParameter("rows@next");
        rows.add(row);
      }
      if (next == null || page.isEmpty() || next.equals(previous) || (max > 0 && rows.size() >= max))
        return rows;
    }
  }

  /** The columns of an entity: the rows of sys_tablecolumns for it. */
  private List<AttributeMetadata> entityColumns(String table, SqlStatement query, ParameterList parameters) throws CrmException
  {
    List<AttributeMetadata> columns = this.entities.get(table.toLowerCase());
    if (columns != null)
      return columns;
    columns = new ArrayList<AttributeMetadata>();
    ResultRow input = new ResultRow();
    input.setParameter("TableName", table);
    for (ResultRow row : run(script("sys_tablecolumns", false, input), "get", input, query, parameters, -1))
    {
      AttributeMetadata column = new AttributeMetadata(row.getParameter("ColumnName"), XsdTypes.toSqlType(row.getParameter("SystemDataType")),
          StringUtil.toInt(row.getParameter("ColumnSize"), 0));
      column.setKey(StringUtil.toBoolean(row.getParameter("IsKey"), false));
      column.setNullable(!column.isKey());
      column.setReadOnly(StringUtil.toBoolean(row.getParameter("IsReadOnly"), false));
      column.setSource("CData", "DynamicsCRM", table);
      for (String name : row.getNames())
        column.setProperty(name, row.getParameter(name));
      columns.add(column);
    }
    this.entities.put(table.toLowerCase(), columns);
    return columns;
  }

  /** Forgets the columns of the entity (all when null), as ClearMetadataCacheAction has the CrmConnection forget its metadata. */
  private void forget(String table) throws Exception
  {
    if (this.metadata != null)
      this.metadata.clear();
    if (StringUtil.isNullOrEmpty(table))
      this.entities.clear();
    else
      this.entities.remove(table.toLowerCase());
  }

  /** A column of a script's info row (kind attr or output). */
  private static AttributeMetadata column(ResultRow info, String table)
  {
    String name = info.getParameter("name");
    AttributeMetadata column = new AttributeMetadata(name.endsWith("#") ? name.substring(0, name.length() - 1) : name,
        XsdTypes.toSqlType(info.getParameter("type")), StringUtil.toInt(info.getParameter("columnsize"), 0));
    column.setKey(StringUtil.toBoolean(info.getParameter("key"), false));
    column.setReadOnly(StringUtil.toBoolean(info.getParameter("readonly"), false));
    column.setSource("CData", "DynamicsCRM", table);
    if (!StringUtil.isNullOrEmpty(info.getParameter("description")))
      column.setProperty("Description", info.getParameter("description"));
    return column;
  }

  private static AttributeMetadata column(String name, int sqlType, String table)
  {
    AttributeMetadata column = new AttributeMetadata(name, sqlType, sqlType == Types.VARCHAR ? 2000 : 0);
    column.setSource("CData", "DynamicsCRM", table);
    return column;
  }

  /** A column the rows give without a type (a view's linked or aggregated column): typed from its values (TypeDetector). */
  private static AttributeMetadata detected(String name, List<ResultRow> rows, String table)
  {
    DetectorOptions options = new DetectorOptions();
    options.mayBeDate = false; // CRM dates carry a time
    options.trackLength = true;
    TypeDetector detector = new TypeDetector(name, options);
    for (ResultRow row : rows)
      detector.detect(CrmTokens.NULL_TOKEN.equals(row.getParameter(name)) ? null : row.getParameter(name));
    AttributeMetadata column = new AttributeMetadata(name, XsdTypes.toSqlType(detector.getTypeName()), detector.getDisplayWidth());
    column.setSource("CData", "DynamicsCRM", table);
    return column;
  }

  private static AttributeMetadata find(List<AttributeMetadata> columns, String name)
  {
    for (AttributeMetadata column : columns)
    {
      if (StringUtil.equalsIgnoreCase(column.getName(), name))
        return column;
    }
    return null;
  }

  /** The value a `name = value` condition, alone or ANDed, of the WHERE clause gives the name; null when none. */
  static String inputOf(TreeContext condition, String name)
  {
    if (condition instanceof CompoundCondition && ((CompoundCondition)condition).getLogicalOperator() == LogicalOperator.And)
    {
      String value = inputOf(((CompoundCondition)condition).getLeftCondition(), name);
      return value != null ? value : inputOf(((CompoundCondition)condition).getRightCondition(), name);
    }
    if (condition instanceof TreeNodeBase && "=".equals(((TreeNodeBase)condition).getOperator()))
    {
      TreeNodeBase c = (TreeNodeBase)condition;
      if (c.getLeft() instanceof ColumnReference && c.getRight().hasValueType() && StringUtil.equalsIgnoreCase(((ColumnReference)c.getLeft()).getName(), name))
        return c.getRight().getMetadata().getString(null);
    }
    return null;
  }

  /** The text of a value given to a column or procedure argument; NULL as CrmTokens.NULL_TOKEN. */
  private String valueOf(ColumnMapping column) throws Exception
  {
    Object value = column.evaluate(new EvaluationContext(this.settings, null));
    return value == null ? CrmTokens.NULL_TOKEN : TypedValue.of(value).getString(null);
  }

  /** The system tables the engine answers itself (sys_tabletypes, sys_connection_props, the procedures'); null for another name. */
  private static SysTableBase systemTable(String name) throws Exception
  {
    switch (name)
    {
      case "sys_tabletypes": return new SystemTableTypes();
      case "sys_connection_props": return new SysConnectionPropsTable();
      case "sys_procedures": return new SysProceduresTable();
      case "sys_procedureparameters": return new SysProcedureParametersTable();
      default: return null;
    }
  }

  /** Whether the name is one of the driver's own sys_ tables or procedures: the engine's or a built-in script's (not a Location one's). */
  static boolean isSystem(String name) throws SQLException
  {
    String lower = name.toLowerCase();
    try
    {
      return lower.startsWith("sys_") && (systemTable(lower) != null || lower.equals("sys_catalogs") || lower.equals("sys_schemas")
          || lower.equals("sys_keycolumns") || ScriptRegistry.getDefault().hasScript(name + ".rsd") || ScriptRegistry.getDefault().hasScript(name + ".rsb"));
    }
    catch (Exception ex)
    {
      throw SQLExceptions.fromException(ex);
    }
  }

  /** The names of the procedures: the built-in scripts, those a caller supplied and those of the Location folder. */
  List<String> procedureNames() throws CrmException
  {
    Set<String> names = new java.util.TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    List<String> files = new ArrayList<String>(java.util.Arrays.asList(ScriptRegistry.getDefault().getScriptNames()));
    files.addAll(this.settings.getScriptFiles());
    for (String file : files)
    {
      if (file.toLowerCase().endsWith(".rsb"))
        names.add(file.substring(0, file.length() - 4));
    }
    return new ArrayList<String>(names);
  }

  /** The info of a table's or procedure's script (ExecutionContext.describeScript). */
  List<ResultRow> describe(String name, boolean procedure) throws CrmException
  {
    return context(null, null).describeScript(script(name, procedure, new ResultRow()));
  }

  // ---- statements ----

  private ResultData call(ProcedureCall call, ParameterList parameters) throws Exception
  {
    ResultRow input = new ResultRow();
    ScriptParser script = script(call.getProcedureName(), true, input);
    List<String> inputs = new ArrayList<String>();
    List<AttributeMetadata> columns = new ArrayList<AttributeMetadata>();
    for (ResultRow info : context(call, parameters).describeScript(script))
    {
      if ("input".equals(info.getParameter("kind")))
        inputs.add(info.getParameter("name"));
      else if ("output".equals(info.getParameter("kind")))
        columns.add(column(info, call.getProcedureName()));
    }
    for (ColumnMapping argument : call.getParameters())
    {
      int position = StringUtil.toInt(argument.getName(), 0);
      String name = position > 0 && position <= inputs.size() ? inputs.get(position - 1) : argument.getName();
      input.setParameter(name, valueOf(argument));
    }
    List<ResultRow> rows = run(script, null, input, call, parameters, -1);
    if (StringUtil.equalsIgnoreCase(call.getProcedureName(), "SYS_CLEARMETADATACACHE"))
      forget(StringUtil.equalsIgnoreCase(StringUtil.valueOrDefault(input.getParameter("CacheType"), "All"), "All") ? null : input.getParameter("Name"));
    return layout(columns, rows, call.getProcedureName(), true);
  }

  /** INSERT and UPSERT (post), UPDATE (merge) and DELETE (delete): the SET values and the key of the WHERE clause go to the script. */
  private ResultData update(StatementImpl statement, UpdateRequest update, ParameterList parameters) throws Exception
  {
    if (this.connection.isReadOnly())
      throw SQLExceptions.fromMessage(StringUtil.format("The connection is read-only: {0} is not allowed.", update.getAction()));
    String method = "UPDATE".equals(update.getAction()) ? "merge" : "DELETE".equals(update.getAction()) ? "delete" : "post";
    ResultRow input = new ResultRow();
    ScriptParser script = script(update.getTableName(), false, input);
    for (ColumnMapping column : update.getColumns())
    {
      if (column.getTreeContext() != null)
        input.setParameter(column.getName(), valueOf(column));
    }
    addInputs(update.getWhereClause(), input, null);
    int count = 0;
    List<String> keys = new ArrayList<String>();
    for (ResultRow row : run(script, method, input, update, parameters, -1))
    {
      if (row.hasParameter("@affectedrows"))
        count += StringUtil.toInt(row.getParameter("@affectedrows"), 1);
      else if (row.hasParameter("Id") && !"UPDATE".equals(update.getAction()) && !"DELETE".equals(update.getAction()))
        keys.add(row.getParameter("Id"));
    }
    if (StringUtil.equalsIgnoreCase(update.getTableName(), "OptionSetInfo"))
      forget(input.getParameter("TableName"));
    statement.setGeneratedKeys(keys);
    return new ResultData(count);
  }

  /** Puts the `column = value` conditions ANDed in the WHERE clause into the input (only the names given, when given). */
  private static void addInputs(TreeContext condition, ResultRow input, Set<String> names)
  {
    if (condition instanceof CompoundCondition && ((CompoundCondition)condition).getLogicalOperator() == LogicalOperator.And)
    {
      addInputs(((CompoundCondition)condition).getLeftCondition(), input, names);
      addInputs(((CompoundCondition)condition).getRightCondition(), input, names);
    }
    else if (condition instanceof TreeNodeBase && ((TreeNodeBase)condition).getLeft() instanceof ColumnReference)
    {
      String name = ((ColumnReference)((TreeNodeBase)condition).getLeft()).getName();
      String value = inputOf(condition, name);
      if (value != null && (names == null || names.contains(name.toLowerCase())))
        input.setParameter(name, value);
    }
  }

  /** The condition with each IN (SELECT …) given the values of the sub-query's first column; none: IN matches nothing, NOT IN all. */
  private TreeContext resolve(TreeContext condition, ParameterList parameters) throws Exception
  {
    if (condition instanceof CompoundCondition)
    {
      CompoundCondition c = (CompoundCondition)condition;
      return new CompoundCondition(c.getLogicalOperator(), resolve(c.getLeftCondition(), parameters), resolve(c.getRightCondition(), parameters));
    }
    if (condition instanceof NegatedCondition)
      return new NegatedCondition(resolve(((NegatedCondition)condition).getNegatedExpression(), parameters));
    if (!(condition instanceof TreeNodeBase) || !((TreeNodeBase)condition).getOperator().endsWith("IN")
        || !(((TreeNodeBase)condition).getRight() instanceof DelegateWrapper))
      return condition;
    TreeNodeBase c = (TreeNodeBase)condition;
    SqlStatement sub = new SqlStatement();
    sub.command = ((DelegateWrapper)c.getRight()).getDelegate();
    sub.entityName = sub.command.getTableRef();
    sub.config = new ClientConfig(sub.entityName);
    List<TreeContext> values = new ArrayList<TreeContext>();
    for (ResultData data = select(sub, parameters, 0); data.next(); )
      values.add(new ConstantTreeContext(TypedValue.of(data.getValue(0))));
    TreeContext none = new ConstantTreeContext(TypedValue.getDefault());
    if (values.isEmpty())
      return new CompoundCondition(c.getOperator().startsWith("NOT") ? LogicalOperator.Or : LogicalOperator.And,
          new TreeNodeBase(c.getLeft(), "IS", none), new TreeNodeBase(c.getLeft(), "IS NOT", none));
    return new TreeNodeBase(c.getLeft(), c.getOperator(), c.getModifier(), new NodeArray(values.toArray(new TreeContext[values.size()])), c.getOption());
  }

  /** SELECT; maxRows is the statement's (0: none), else MaxRows caps a query that neither groups nor aggregates. */
  private ResultData select(SqlStatement query, ParameterList parameters, int maxRows) throws Exception
  {
    SavedQueryCommand q = (SavedQueryCommand)query.getCommand();
    if (q != null)
      q.filter = resolve(q.filter, parameters);
    boolean aggregated = q != null && q.getGroupBys().size() > 0;
    for (int i = 0; q != null && i < q.getColumns().size(); i++)
      aggregated |= isAggregate(q.getColumns().get(i));
    if (maxRows <= 0 && !aggregated)
      maxRows = this.settings.getIntProperty("MaxRows", -1);
    String table = query.getTableName();
    List<AttributeMetadata> columns = new ArrayList<AttributeMetadata>();
    List<ResultRow> rows = new ArrayList<ResultRow>();
    Set<String> inputs = new HashSet<String>();
    boolean entity = false;
    SavedQueryCommand[] split = null;
    String builtIn = table.toLowerCase();
    SysTableBase systemTable = systemTable(builtIn);
    if (builtIn.equals("sys_catalogs") || builtIn.equals("sys_schemas"))
    {
      ResultRow row = new ResultRow();
      row.setParameter("CatalogName", "CData");
      columns.add(column("CatalogName", Types.VARCHAR, table));
      if (builtIn.equals("sys_schemas"))
      {
        row.setParameter("SchemaName", "DynamicsCRM");
        columns.add(column("SchemaName", Types.VARCHAR, table));
      }
      rows.add(row);
    }
    else if (systemTable != null)
    {
      Collections.addAll(columns, systemTable.columns);
      for (ExecuteRequest row : systemTable.getRows(this, q, parameters))
        rows.add((ResultRow)row);
      ResultRow given = new ResultRow();
      addInputs(q.getFilter(), given, null);
      for (String name : given.getNames())
        inputs.add(name.toLowerCase());
    }
    else if (builtIn.equals("sys_keycolumns"))
    {
      for (String name : new String[] { "TableName", "ColumnName", "IsKey", "PrimaryKeyName" })
        columns.add(column(name, name.equals("IsKey") ? Types.BOOLEAN : Types.VARCHAR, table));
      List<String> tables = new ArrayList<String>();
      String only = inputOf(q.getFilter(), "TableName");
      if (only != null)
        tables.add(only);
      else
      {
        ResultRow none = new ResultRow();
        for (ResultRow row : run(script("sys_tables", false, none), "get", none, query, parameters, -1))
          tables.add(row.getParameter("TableName"));
      }
      for (String name : tables)
      {
        for (AttributeMetadata key : entityColumns(name, query, parameters))
        {
          if (!key.isKey())
            continue;
          ResultRow row = new ResultRow();
          row.setParameter("TableName", name);
          row.setParameter("ColumnName", key.getName());
          row.setParameter("IsKey", "true");
          rows.add(row);
        }
      }
    }
    else if (FetchXmlQueryBase.tempTableName(table) != null)
    {
      for (ExecuteRequest row : this.crm.getService().retrieve(FetchXmlQueryBase.tempTableName(table)))
        rows.add((ResultRow)row);
    }
    else
    {
      ResultRow input = new ResultRow();
      ScriptParser script = script(table, false, input);
      entity = input.hasParameter("Table");
      if (entity && q != null)
      {
        // the entity's (or view's) columns first: a column it does not have is refused before the query runs
        columns.addAll(entityColumns(table, query, parameters));
        for (JoinNode join : q.getJoins())
        {
          for (AttributeMetadata c : entityColumns(join.getEntity().getLogicalName(), query, parameters))
          {
            AttributeMetadata joined = new AttributeMetadata(join.getTableAlias() + "." + c.getName(), c.getDataType(), c.getLength());
            joined.setSource(c.getCatalogName(), c.getSchemaName(), c.getTableName());
            columns.add(joined);
          }
        }
        for (ColumnMapping item : q.getColumns())
        {
          if (item instanceof ColumnReference)
            source(q, columns, item, table);
        }
        checkColumns(q, columns, inputs, table);
        // with SupportEnhancedSQL the FetchXML leaves out a condition on a lookup's name or logical name: the engine applies it
        Set<String> lookupParts = new HashSet<String>();
        boolean enhanced = this.settings.getBooleanProperty("SupportEnhancedSQL", true);
        for (AttributeMetadata c : columns)
        {
          if (enhanced && c.getProperty("referencename") != null && !c.isReferenced())
            lookupParts.add(c.getName().toLowerCase());
        }
        split = split(q, this.crm.loadView(table) != null, lookupParts);
      }
      else if (!entity)
      {
        for (ResultRow info : context(query, parameters).describeScript(script))
        {
          if ("attr".equals(info.getParameter("kind")))
            columns.add(column(info, table));
          else if ("input".equals(info.getParameter("kind")))
            inputs.add(info.getParameter("name").toLowerCase());
        }
        addInputs(q.getFilter(), input, inputs);
      }
      List<String> schema = new ArrayList<String>();
      List<ResultRow> cached = entity ? null : cachedMetadata(builtIn, input);
      SqlStatement sent = query;
      if (split != null)
      {
        sent = new SqlStatement();
        sent.command = split[1];
        sent.entityName = query.entityName;
        sent.config = query.config;
        sent.text = query.text;
      }
      for (ResultRow row : cached != null ? cached : run(script, "get", input, sent, parameters, entity && split == null ? maxRows : -1))
      {
        if (StringUtil.toBoolean(row.getParameter("@isschema"), false))
        {
          if (!"rows@next".equals(row.getParameter("ColumnName"))) // the page's link to the next, which run() follows
            schema.add(row.getParameter("ColumnName"));
        }
        else
          rows.add(row);
      }
      if (entity && (schema.size() > 0 || q == null))
      {
        // a view or a FetchXML passed through: the columns it gave, typed as the entity's or the view's
        List<AttributeMetadata> typed = q == null ? entityColumns(table, query, parameters) : new ArrayList<AttributeMetadata>(columns);
        columns.clear();
        for (String name : schema.size() > 0 ? schema : names(typed))
          columns.add(find(typed, name) != null ? find(typed, name) : detected(name, rows, table));
      }
    }
    inputs.removeIf(name -> find(columns, name) != null);
    return query(split != null ? split[0] : q, table, columns, rows, entity && split == null, inputs, maxRows);
  }

  /**
   * The part of an entity's query the engine does on the rows and the query the op is sent, null when the FetchXML carries
   * it all. A view's FetchXML is its own, so the engine does all of its query; else it applies the conditions on functions,
   * the functions of the select list and the sorts on them, and then groups, sorts and limits itself. The op is sent the
   * columns these read and the conditions it can carry.
   */
  private static SavedQueryCommand[] split(SavedQueryCommand q, boolean view, Set<String> lookupParts)
  {
    TreeContext residue = view ? q.getFilter() : part(q.getFilter(), true, lookupParts);
    boolean sort = view, computed = false, aggregated = q.getGroupBys().size() > 0;
    for (OrderTerm term : q.getOrders())
    {
      ColumnMapping item = term.getAttribute() == null ? null : q.findColumn(null, term.getAttribute());
      sort |= isComputed(item != null ? item : term.getExpression());
    }
    for (ColumnMapping item : q.getColumns())
    {
      computed |= !(item instanceof ColumnReference) && !(item instanceof AllColumns) && !isAggregate(item);
      aggregated |= isAggregate(item);
    }
    if (residue == null && !sort && !computed)
      return null;
    boolean here = sort || residue != null || aggregated;
    SavedQueryCommand local = (SavedQueryCommand)q.clone(), sent = (SavedQueryCommand)q.clone();
    local.filter = residue;
    sent.filter = part(q.getFilter(), false, lookupParts);
    sent.groupBys.clear();
    sent.columns.clear();
    List<TreeContext> read = reads(q, residue, here);
    for (ColumnMapping item : q.getColumns())
      nodes(item, read);
    Set<String> names = new HashSet<String>();
    for (TreeContext node : read)
    {
      if ((node instanceof ColumnReference || node instanceof AllColumns) && names.add(node.toString().toLowerCase()))
        sent.columns.add(node instanceof AllColumns ? (AllColumns)node : new ColumnReference(((ColumnReference)node).getEntity(), ((ColumnReference)node).getName(), null));
    }
    SavedQueryCommand unpaged = here ? sent : local;
    unpaged.orders.clear();
    unpaged.rowCount = -1;
    unpaged.offset = 0;
    unpaged.pagingClause = null;
    return new SavedQueryCommand[] { local, sent };
  }

  /** The conditions ANDed in the condition that the engine applies (or those the FetchXML carries), null when there are none. */
  private static TreeContext part(TreeContext condition, boolean computed, Set<String> lookupParts)
  {
    if (condition instanceof CompoundCondition && ((CompoundCondition)condition).getLogicalOperator() == LogicalOperator.And)
    {
      TreeContext left = part(((CompoundCondition)condition).getLeftCondition(), computed, lookupParts);
      TreeContext right = part(((CompoundCondition)condition).getRightCondition(), computed, lookupParts);
      return left == null ? right : right == null ? left : new CompoundCondition(LogicalOperator.And, left, right);
    }
    boolean here = isComputed(condition);
    for (TreeContext node : nodes(condition, new ArrayList<TreeContext>()))
      here |= node instanceof ColumnReference && lookupParts.contains(((ColumnReference)node).getName().toLowerCase());
    return condition != null && here == computed ? condition : null;
  }

  /** Whether the node calls a function or computes an expression, which the FetchXML can't carry. */
  private static boolean isComputed(TreeContext node)
  {
    for (TreeContext n : nodes(node, new ArrayList<TreeContext>()))
    {
      if (n instanceof AggregateFunction || n instanceof BinaryExpression || n instanceof WrappedNode)
        return true;
    }
    return false;
  }

  /** The node and the nodes under it: the parts of conditions and expressions, lists, function arguments. */
  private static List<TreeContext> nodes(TreeContext node, List<TreeContext> found)
  {
    if (node == null)
      return found;
    found.add(node);
    if (node instanceof CompoundCondition)
    {
      nodes(((CompoundCondition)node).getLeftCondition(), found);
      nodes(((CompoundCondition)node).getRightCondition(), found);
    }
    else if (node instanceof NegatedCondition)
      nodes(((NegatedCondition)node).getNegatedExpression(), found);
    else if (node instanceof TreeNodeBase)
    {
      nodes(((TreeNodeBase)node).getLeft(), found);
      nodes(((TreeNodeBase)node).getRight(), found);
    }
    else if (node instanceof BinaryExpression)
    {
      nodes(((BinaryExpression)node).getLeft(), found);
      nodes(((BinaryExpression)node).getRight(), found);
    }
    else if (node instanceof NodeArray)
    {
      for (TreeContext child : ((NodeArray)node).getChildren())
        nodes(child, found);
    }
    else if (node instanceof AggregateFunction)
    {
      for (TreeContext argument : ((AggregateFunction)node).getParameters())
        nodes(argument, found);
    }
    else if (node instanceof ColumnMapping)
      nodes(((ColumnMapping)node).getTreeContext(), found);
    return found;
  }

  /** The nodes of the condition, of GROUP BY and, when asked, of the ORDER BY terms that name no select item. */
  private static List<TreeContext> reads(SavedQueryCommand q, TreeContext condition, boolean orders)
  {
    List<TreeContext> read = nodes(condition, new ArrayList<TreeContext>());
    for (TreeContext by : q.getGroupBys())
      nodes(by, read);
    for (OrderTerm term : q.getOrders())
    {
      if (orders && (term.getAttribute() == null || q.findColumn(null, term.getAttribute()) == null))
        nodes(term.getExpression(), read);
    }
    return read;
  }

  /** A column that a condition, GROUP BY or ORDER BY reads must be the table's or an input of its script; ORDER BY may name a select item. */
  private static void checkColumns(SavedQueryCommand q, List<AttributeMetadata> columns, Set<String> inputs, String table) throws SQLException
  {
    for (TreeContext node : reads(q, q.getFilter(), true))
    {
      if (node instanceof ColumnReference && !inputs.contains(((ColumnReference)node).getName().toLowerCase()))
        source(q, columns, (ColumnReference)node, table);
    }
  }

  // ---- the query over the rows ----

  /** The rows with the values converted to their columns' types, under the row's names. */
  private static List<Map<String, Object>> typed(List<AttributeMetadata> columns, List<ResultRow> rows)
  {
    List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
    for (ResultRow row : rows)
    {
      Map<String, Object> map = new LinkedHashMap<String, Object>();
      for (String name : row.getNames())
      {
        AttributeMetadata column = find(columns, name);
        map.put(name, convert(row.getParameter(name), column == null ? Types.VARCHAR : column.getDataType()));
      }
      maps.add(map);
    }
    return maps;
  }

  /** A script's result as it is: its columns, with those of its rows that the info does not declare. */
  private static ResultData layout(List<AttributeMetadata> columns, List<ResultRow> rows, String table, boolean procedure)
  {
    addUndeclared(columns, rows, table);
    List<Object[]> values = new ArrayList<Object[]>();
    for (Map<String, Object> row : typed(columns, rows))
    {
      Object[] v = new Object[columns.size()];
      for (int i = 0; i < v.length; i++)
        v[i] = new EvaluationContext(null, row).getColumnValue(columns.get(i).getName());
      values.add(v);
    }
    return new ResultData(columns.toArray(new AttributeMetadata[columns.size()]), values.iterator(), procedure);
  }

  /** Adds the names the rows have that the columns do not (but @ names), as text columns. */
  private static void addUndeclared(List<AttributeMetadata> columns, List<ResultRow> rows, String table)
  {
    for (ResultRow row : rows)
    {
      for (String name : row.getNames())
      {
        if (!name.startsWith("@") && find(columns, name) == null)
          columns.add(column(name, Types.VARCHAR, table));
      }
    }
  }

  private static boolean isAggregate(ColumnMapping column)
  {
    return column instanceof AggregateFunction && StringUtil.indexOf(AGGREGATES, ((AggregateFunction)column).getFunctionKey()) >= 0;
  }

  private ResultData query(SavedQueryCommand q, String table, List<AttributeMetadata> columns, List<ResultRow> rows, boolean pushedDown,
      Set<String> inputs, int maxRows) throws Exception
  {
    if (q == null)
      return layout(columns, rows, table, false);
    if (!pushedDown && columns.isEmpty())
      addUndeclared(columns, rows, table); // a script that declares its columns gives those only
    if (!pushedDown)
      checkColumns(q, columns, inputs, table);
    // the select list
    List<AttributeMetadata> out = new ArrayList<AttributeMetadata>();
    List<ColumnMapping> items = new ArrayList<ColumnMapping>();
    boolean grouped = !pushedDown && q.getGroupBys().size() > 0;
    for (ColumnMapping item : q.getColumns())
    {
      if (item instanceof AllColumns)
      {
        for (AttributeMetadata column : columns)
        {
          boolean joined = column.getName().indexOf('.') > 0;
          if (item.getEntity() == null || (item.getEntity() == q.getRootEntity() ? !joined
              : column.getName().toLowerCase().startsWith(item.getEntity().getAlias().toLowerCase() + ".")))
          {
            out.add(column);
            items.add(new ColumnReference(column.getName()));
          }
        }
        continue;
      }
      AttributeMetadata source = null;
      int type = Types.VARCHAR;
      if (item instanceof ColumnReference)
      {
        source = source(q, columns, item, table);
        type = source.getDataType();
      }
      else if (isAggregate(item))
      {
        grouped |= !pushedDown;
        String key = ((AggregateFunction)item).getFunctionKey();
        List<TreeContext> args = ((AggregateFunction)item).getParameters();
        AttributeMetadata arg = args.size() == 1 && args.get(0) instanceof ColumnReference ? find(columns, ((ColumnReference)args.get(0)).getName()) : null;
        type = key.startsWith("COUNT") ? Types.INTEGER : key.equals("AVG") ? Types.DOUBLE : key.equals("SUM") ? Types.DECIMAL
            : arg != null ? arg.getDataType() : Types.VARCHAR;
      }
      AttributeMetadata column = new AttributeMetadata(item.getName(), type, source != null ? source.getLength() : 0);
      if (source != null)
      {
        column.setSource(source.getCatalogName(), source.getSchemaName(), source.getTableName());
        column.setKey(source.isKey());
        column.setReadOnly(source.isReadOnly());
      }
      else
        column.setSource("CData", "DynamicsCRM", table);
      column.setLabel(item.getAlias());
      out.add(column);
      items.add(item);
    }
    // the rows: as the op gave them, or filtered and grouped here
    List<Map<String, Object>> source = typed(columns, rows);
    List<List<Map<String, Object>>> groups = new ArrayList<List<Map<String, Object>>>();
    if (pushedDown)
    {
      for (Map<String, Object> row : source)
        groups.add(Collections.singletonList(row));
    }
    else
    {
      Map<List<Object>, List<Map<String, Object>>> byKey = new LinkedHashMap<List<Object>, List<Map<String, Object>>>();
      for (Map<String, Object> row : source)
      {
        EvaluationContext context = new EvaluationContext(this.settings, row);
        if (!test(q.getFilter(), context, inputs))
          continue;
        List<Object> key = new ArrayList<Object>();
        if (grouped)
        {
          for (TreeContext by : q.getGroupBys())
            key.add(by.evaluate(context));
        }
        else
          key.add(byKey.size());
        if (!byKey.containsKey(key))
          byKey.put(key, new ArrayList<Map<String, Object>>());
        byKey.get(key).add(row);
      }
      groups.addAll(byKey.values());
      if (grouped && groups.isEmpty() && q.getGroupBys().size() == 0)
        groups.add(new ArrayList<Map<String, Object>>());
    }
    List<Object[]> values = new ArrayList<Object[]>();
    final List<Map<String, Object>> firsts = new ArrayList<Map<String, Object>>();
    for (List<Map<String, Object>> group : groups)
    {
      Map<String, Object> first = group.isEmpty() ? new HashMap<String, Object>() : group.get(0);
      EvaluationContext context = new EvaluationContext(this.settings, first);
      Object[] v = new Object[items.size()];
      for (int i = 0; i < v.length; i++)
      {
        ColumnMapping item = items.get(i);
        if (isAggregate(item) && !pushedDown)
          v[i] = aggregate((AggregateFunction)item, group);
        else if (isAggregate(item))
          v[i] = convert(context.getColumnValue(item.getAlias()), out.get(i).getDataType());
        else
        {
          // an op that grouped gives the items under their aliases
          v[i] = item.evaluate(context);
          if (v[i] == null && pushedDown && item.hasExplicitAlias())
            v[i] = convert(context.getColumnValue(item.getAlias()), out.get(i).getDataType());
        }
      }
      values.add(v);
      firsts.add(first);
    }
    // an expression's column has the type of its first value
    for (int i = 0; i < items.size(); i++)
    {
      for (int r = 0; r < values.size() && !(items.get(i) instanceof ColumnReference) && !isAggregate(items.get(i)); r++)
      {
        if (values.get(r)[i] == null)
          continue;
        AttributeMetadata column = column(items.get(i).getName(), typeOf(values.get(r)[i]), table);
        column.setLabel(items.get(i).getAlias());
        out.set(i, column);
        break;
      }
    }
    // ORDER BY, OFFSET and LIMIT here when the op did not apply them
    if (!pushedDown && q.getOrders().size() > 0)
    {
      final List<Object[]> keys = new ArrayList<Object[]>();
      for (int r = 0; r < values.size(); r++)
      {
        Object[] key = new Object[q.getOrders().size()];
        for (int i = 0; i < key.length; i++)
        {
          OrderTerm term = q.getOrders().get(i);
          int index = term.getAttribute() == null ? -1 : indexOf(out, term.getAttribute());
          key[i] = index >= 0 ? values.get(r)[index] : term.getExpression().evaluate(new EvaluationContext(this.settings, firsts.get(r)));
        }
        keys.add(key);
      }
      List<Integer> order = new ArrayList<Integer>();
      for (int r = 0; r < values.size(); r++)
        order.add(r);
      final SavedQueryCommand sorted = q;
      Collections.sort(order, (a, b) -> {
        for (int i = 0; i < sorted.getOrders().size(); i++)
        {
          int c = compare(keys.get(a)[i], keys.get(b)[i]);
          if (c != 0)
            return sorted.getOrders().get(i).getDirection() == SortDirection.Desc ? -c : c;
        }
        return 0;
      });
      List<Object[]> ordered = new ArrayList<Object[]>();
      for (int r : order)
        ordered.add(values.get(r));
      values = ordered;
    }
    int from = pushedDown ? 0 : Math.min(Math.max(q.getOffset(), 0), values.size());
    int to = pushedDown || q.getRowCount() < 0 ? values.size() : Math.min(values.size(), from + q.getRowCount());
    if (maxRows > 0)
      to = Math.min(to, from + maxRows);
    return new ResultData(out.toArray(new AttributeMetadata[out.size()]), new ArrayList<Object[]>(values.subList(from, to)).iterator());
  }

  /** The column a select item reads; an error when the table does not have it. */
  private static AttributeMetadata source(SavedQueryCommand q, List<AttributeMetadata> columns, ColumnMapping item, String table) throws SQLException
  {
    boolean joined = item.getEntity() != null && item.getEntity() != q.getRootEntity();
    AttributeMetadata source = find(columns, joined ? item.getEntity().getAlias() + "." + item.getName() : item.getName());
    if (source == null)
      throw SQLExceptions.fromMessage(StringUtil.format(CrmErrorMessages.ColumnNotExist, item.getName(),
          joined ? item.getEntity().getLogicalName() : table));
    return source;
  }

  private static List<String> names(List<AttributeMetadata> columns)
  {
    List<String> names = new ArrayList<String>();
    for (AttributeMetadata column : columns)
      names.add(column.getName());
    return names;
  }

  private static int typeOf(Object value)
  {
    return value instanceof Integer ? Types.INTEGER : value instanceof Long ? Types.BIGINT : value instanceof BigDecimal ? Types.DECIMAL
        : value instanceof Number ? Types.DOUBLE : value instanceof Boolean ? Types.BOOLEAN : value instanceof java.util.Date ? Types.TIMESTAMP : Types.VARCHAR;
  }

  private static int indexOf(List<AttributeMetadata> columns, String name)
  {
    for (int i = 0; i < columns.size(); i++)
    {
      if (StringUtil.equalsIgnoreCase(StringUtil.valueOrDefault(columns.get(i).getLabel(), columns.get(i).getName()), name))
        return i;
    }
    return -1;
  }

  private Object aggregate(AggregateFunction function, List<Map<String, Object>> rows) throws Exception
  {
    String key = function.getFunctionKey();
    TreeContext arg = function.getParameters().isEmpty() ? null : function.getParameters().get(0);
    int count = 0;
    BigDecimal sum = BigDecimal.ZERO;
    Object best = null;
    Set<Object> distinct = new HashSet<Object>();
    for (Map<String, Object> row : rows)
    {
      Object value = arg == null || arg instanceof AllColumns ? Boolean.TRUE : arg.evaluate(new EvaluationContext(this.settings, row));
      if (value == null)
        continue;
      count++;
      distinct.add(value);
      if (key.equals("SUM") || key.equals("AVG"))
        sum = sum.add(new BigDecimal(TypedValue.of(value).getString("0")));
      if (best == null || (key.equals("MIN") ? compare(value, best) < 0 : compare(value, best) > 0))
        best = value;
    }
    if (key.equals("COUNT"))
      return count;
    if (key.equals("COUNT_DISTINCT"))
      return distinct.size();
    if (key.equals("SUM"))
      return count == 0 ? null : sum;
    if (key.equals("AVG"))
      return count == 0 ? null : sum.doubleValue() / count;
    return best;
  }

  /** Whether the row meets the condition; a condition on an input of the script (not one of its columns) was met by the script. */
  private static boolean test(TreeContext condition, EvaluationContext row, Set<String> inputs) throws Exception
  {
    if (condition == null)
      return true;
    if (condition instanceof CompoundCondition)
    {
      CompoundCondition c = (CompoundCondition)condition;
      return c.getLogicalOperator() == LogicalOperator.And ? test(c.getLeftCondition(), row, inputs) && test(c.getRightCondition(), row, inputs)
          : test(c.getLeftCondition(), row, inputs) || test(c.getRightCondition(), row, inputs);
    }
    if (condition instanceof NegatedCondition)
      return !test(((NegatedCondition)condition).getNegatedExpression(), row, inputs);
    if (!(condition instanceof TreeNodeBase))
      return StringUtil.toBoolean(String.valueOf(condition.evaluate(row)), false);
    TreeNodeBase c = (TreeNodeBase)condition;
    if (c.getLeft() instanceof ColumnReference && inputs.contains(((ColumnReference)c.getLeft()).getName().toLowerCase()))
      return true;
    String operator = c.getOperator();
    boolean not = operator.startsWith("NOT ");
    if (not)
      operator = operator.substring(4);
    Object left = c.getLeft().evaluate(row);
    if (operator.startsWith("IS"))
      return (left == null) == operator.equals("IS");
    if (left == null)
      return false;
    boolean result = false;
    if (operator.equals("IN") || operator.equals("BETWEEN"))
    {
      TreeContext[] values = c.getRight() instanceof NodeArray ? ((NodeArray)c.getRight()).getChildren() : new TreeContext[] { c.getRight() };
      if (operator.equals("BETWEEN"))
        result = compare(left, values[0].evaluate(row)) >= 0 && compare(left, values[1].evaluate(row)) <= 0;
      for (int i = 0; operator.equals("IN") && i < values.length && !result; i++)
        result = compare(left, values[i].evaluate(row)) == 0;
      return result != not;
    }
    Object right = c.getRight().evaluate(row);
    if (right == null)
      return false;
    if (right instanceof List)
    {
      // a date range (DateRangeFunction): from its start up to its end
      boolean before = compare(left, ((List<?>)right).get(0)) < 0, after = compare(left, ((List<?>)right).get(1)) >= 0;
      result = operator.equals("=") ? !before && !after : operator.equals("<") ? before : operator.equals(">=") ? !before
          : operator.equals(">") ? after : operator.equals("<=") ? !after : before || after;
      return result != not;
    }
    String text = String.valueOf(left).toLowerCase(), pattern = TypedValue.of(right).getString("").toLowerCase();
    if (operator.equals("LIKE"))
      result = text.matches(("\\Q" + pattern + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
    else if (operator.equals("BEGINSWITH"))
      result = text.startsWith(pattern);
    else if (operator.equals("ENDSWITH"))
      result = text.endsWith(pattern);
    else
    {
      int compared = compare(left, right);
      result = operator.equals("=") ? compared == 0 : operator.equals("<") ? compared < 0 : operator.equals("<=") ? compared <= 0
          : operator.equals(">") ? compared > 0 : operator.equals(">=") ? compared >= 0 : compared != 0;
    }
    return result != not;
  }

  /** Orders two values: NULL first, numbers by value, dates by time, else text ignoring case. */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static int compare(Object a, Object b)
  {
    if (a == null || b == null)
      return a == null ? (b == null ? 0 : -1) : 1;
    if (b instanceof ValueParser)
      b = ((ValueParser)b).toTimestamp();
    if ((a instanceof Number || a instanceof Boolean || b instanceof Number) && NumberUtils.isNumber(TypedValue.of(a).getString(""))
        && NumberUtils.isNumber(TypedValue.of(b).getString("")))
      return new BigDecimal(TypedValue.of(a).getString("")).compareTo(new BigDecimal(TypedValue.of(b).getString("")));
    if (a instanceof java.util.Date && b instanceof java.util.Date)
      return ((java.util.Date)a).compareTo((java.util.Date)b);
    if (a instanceof Comparable && a.getClass() == b.getClass() && !(a instanceof String))
      return ((Comparable)a).compareTo(b);
    return String.valueOf(a).compareToIgnoreCase(TypedValue.of(b).getString(""));
  }

  /** A value of a row (text as the ops give it) as the Java value of the column's JDBC type; text that does not convert stays text. */
  static Object convert(Object value, int sqlType)
  {
    if (!(value instanceof String))
      return value;
    String text = ((String)value).trim();
    if (CrmTokens.NULL_TOKEN.equals(value))
      return null;
    try
    {
      switch (sqlType)
      {
        case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return new BigDecimal(text).intValueExact();
        case Types.BIGINT: return new BigDecimal(text).longValueExact();
        case Types.DOUBLE: case Types.FLOAT: case Types.REAL: return Double.valueOf(text);
        case Types.DECIMAL: case Types.NUMERIC: return new BigDecimal(text);
        case Types.BOOLEAN: case Types.BIT:
          return text.length() == 0 ? null : Boolean.valueOf(text.equalsIgnoreCase("true") || text.equals("1"));
        case Types.TIMESTAMP:
          if (text.length() == 10)
            return java.sql.Timestamp.valueOf(java.time.LocalDate.parse(text).atStartOfDay());
          java.time.temporal.TemporalAccessor t = java.time.format.DateTimeFormatter.ISO_DATE_TIME.parseBest(text.replace(' ', 'T'),
              java.time.OffsetDateTime::from, java.time.LocalDateTime::from);
          return t instanceof java.time.OffsetDateTime ? java.sql.Timestamp.from(((java.time.OffsetDateTime)t).toInstant())
              : java.sql.Timestamp.valueOf((java.time.LocalDateTime)t);
        case Types.DATE: return java.sql.Date.valueOf(text.substring(0, 10));
        case Types.TIME: return java.sql.Time.valueOf(text);
        default: return value;
      }
    }
    catch (RuntimeException ex)
    {
      return value;
    }
  }
}

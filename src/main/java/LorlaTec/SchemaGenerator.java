/*
 * Writes a schema (.rsd) script for one table from one of four sources: a saved query looked up by
 * table name, a literal FetchXML string, a parsed SQL select, or a whole entity. execute hands off
 * to createSchemaForSource, which chooses the source, and each branch builds column definitions
 * from entity metadata plus a fetch XML body. Each branch ends in writeSchemaFile, which records
 * Success and SchemaFile on the context. The saved-query path runs a server call whose rows come
 * back through addResult into the shared results list. That call also sets savedQueryDescription,
 * which later steps fall back on.
 */
package LorlaTec;

import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Creates schema (.rsd) files from a query, a saved query or an entity.
public class SchemaGenerator  extends FetchXmlQueryBase implements SchemaHandler, NamedAction {
	
	// constants for argument names
	private static final String OUTPUT_FOLDER_KEY = "OutputFolder";
		
	private static final String DESCRIPTION_KEY = "Description";

	private static final String QUERY_KEY = "Query";

	private static final String TABLE_NAME_KEY = "TableName";
		
	/**
	 * Placeholders are filled by StringUtil.format: {0} table title, {1} encoded description, {2}
	 * the concatenated attr lines, {3} the fetchAttributeTemplate block holding the encoded fetch
	 * XML.
	 */
	private static final String SCRIPT_TEMPLATE = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\r\n" +
		"  <rsb:info title=\"{0}\"    desc=\"{1}\" other:version=\"20\" >\r\n" +
		"    <!-- Column definitions -->\r\n" +
		"{2}" + 
		"  </rsb:info>\r\n\r\n" +
		"{3} \r\n" +
		"  <rsb:script method=\"GET\" >\r\n" +
		"    <rsb:push op=\"dynamicscrmadoExecuteSelect\"/>\r\n" +
		"  </rsb:script>\r\n" +
		"</rsb:script>";

	// result rows retrieved from api calls
	private Vector results = new Vector();
	/**
	 * Set by retrieveSavedQuery from the saved query row and read later as the fallback
	 * description when the Description argument is empty.
	 */
	private String savedQueryDescription = null;

	@Override
	public String getLabel() {
		return null;
	}
	
	@Override
	public void execute(ExecutionContext ctx) throws CrmException {
		// initialize must run first so that connection, fetchXmlBuilder and the other base-class
		// state used by the createSchema methods are ready.
		initialize(ctx);
		setConfigValue("CreateSchema", "ddl");
		try {
			createSchemaForSource(ctx);
		}catch(CrmException ex){
			// An expired security context is rethrown wrapped as-is; every other CrmException is
			// turned into a new CoreException that carries only its message and cause.
			if (StringUtil.contains(ex.getErrorMessage(), CrmErrorMessages.SecurityContextExpired))
				throw new CoreException("CoreException", ex);
			else
				throw CrmErrorMessages.newException("CoreException", ExceptionMessages.messageOf(ex), ex, new Object[0]);
		}
	}
	
	// implement interface for retrieving execution results (via execute method). this will be called
	// back whenever data is received.
	@Override
	public void addResult(ExecuteRequest req) throws CrmException {
		// The cast assumes every request passed back here is an ExecuteResponse; a different type
		// fails with ClassCastException.
		ExecuteResponse resp = (ExecuteResponse) req;
		ResultRow row = resp.getRow();
		results.add(row);
	}

	/**
	 * Chooses the source: an empty Query argument means the table name is looked up as a saved
	 * query; text starting with "<fetch" (case-sensitive, no trimming) is taken as FetchXML;
	 * anything else must parse as SQL.
	 */
	private void createSchemaForSource(ExecutionContext ctx) throws CrmException {
		String tableName = ctx.getParameter(TABLE_NAME_KEY);
		String query = ctx.getParameter(QUERY_KEY);
		String[] queryParts = null;
		SqlStatement sql = null;
		if (StringUtil.isNullOrEmpty(query)){
			queryParts = retrieveSavedQuery(tableName, ctx);
		} else {
			if (query.startsWith("<fetch")){
				queryParts = new String[] { query };
			} else {
				try {
					sql = SqlStatement.parse(query);
				} catch (Exception ex) {
					throw new CrmException("CreateSchema", ExceptionMessages.messageOf(ex), ex);
				}
			}
		}
		// Reached when the saved-query lookup returned null, so the table name is tried as a known
		// entity before giving up.
		if (queryParts == null && sql == null){

			// check if the pre-defined query of entity type is built-in defined.
			if (connection.findTable(tableName) != null){

				// try create schema for entity
				createSchemaForEntity(tableName, ctx);
			}else{
				throw new CrmException("CreateSchema", 
					StringUtil.format("There's no pre-defined query for '{0}'", new String[] { tableName })); 
			}
		}else if (sql != null){

			createSchemaFromSql(tableName, sql, ctx);

		}else{
			createSchemaForQueryParts(queryParts, ctx);
		}
	}
	
	/**
	 * With no OutputFolder argument, the connection's Location setting is used as the target
	 * folder.
	 */
	private void createSchemaForEntity(String tableName, 
		ExecutionContext ctx) throws CrmException 
	{
		String outputFolder = ctx.getParameter(OUTPUT_FOLDER_KEY);
		if (StringUtil.isNullOrEmpty(outputFolder)){
			outputFolder = connection.getSetting("Location");
		}
		
		// Selecting every column from the bracketed table name lets the same parser and fetch
		// builder used for SQL input describe the whole entity.
		String queryText = "select * from [" + tableName + "]";  

		SqlStatement statement = parse(queryText);
		Command cmd = statement.getCommand();
		SavedQueryCommand query = (SavedQueryCommand)cmd;

		Hashtable entityDict = null;
		
		try {
			// load the entities and attributes from server into local buffer
			entityDict = connection.loadEntityTable(query);
		} catch (Exception ex) {
			throw new CrmException("CreateSchema", 
				ExceptionMessages.messageOf(ex), ex);
		}

		// loadEntityTable keys its map by lower-cased entity name, so the lookup lower-cases
		// tableName to match.
		EntityMetadata entity = (EntityMetadata)entityDict.get(
			tableName.toLowerCase());

		// build column list
		String columnsBlock = buildAttributes(entity);
				
		// build fetchxml 
		String fetchXml = fetchXmlBuilder.toFetchXml(query, entityDict, 
			connection.resolveMapping((ClientConfig)null), useNameForPicklistValue);

		String description = ctx.getParameter(DESCRIPTION_KEY);

		writeSchemaFile(joinPath(outputFolder, tableName + ".rsd"), 
			StringUtil.format(SCRIPT_TEMPLATE, new String[]{
				tableName, 
				StringUtil.encodeText(StringUtil.valueOrDefault(description, "")),
				columnsBlock, 
				StringUtil.format(fetchAttributeTemplate, 
					new String[]{ StringUtil.encodeText(fetchXml) })
			}),
			ctx
		);
	}
	
	private void createSchemaForQueryParts(String[] queryParts, 
		ExecutionContext ctx) throws CrmException 
	{
		// A single element is FetchXML; two elements are the (column set, entity type code) pair
		// from retrieveSavedQuery.
		if (queryParts.length == 1){
			// result is a FETCH XML string
			
			createSchemaFromFetch(queryParts[0], ctx);

		}else if (queryParts.length == 2){
			// result is a (column set, entity type code) string pair

			createSchemaFromSavedQuery(queryParts[0], queryParts[1], ctx);
		}
	}

	private void createSchemaFromFetch(String fetchXml, 
		ExecutionContext ctx
	) throws CrmException 
	{

		// collectFetchEntities fills this map with entity name to a Vector of that entity's column
		// names, which buildMappedAttributes then consumes.
		Hashtable entityDict = new Hashtable();
		collectFetchEntities(fetchXml, entityDict); 

		// build columns of all entities and the attributes
		StringBuilder sb = new StringBuilder();
		// Hashtable enumeration order is unspecified, so the order of entity blocks in the output
		// need not follow the fetch XML.
		Enumeration en = entityDict.keys();
		while(en.hasMoreElements()){

			String entityName = (String)en.nextElement();
			// check if the entity mapping exists

			EntityMetadata entity = null;

			try {
				entity = connection.getEntityMetadata(null, null, entityName);
			} catch (CrmException ex) {
				throw new CrmException("CreateSchema", 
					StringUtil.format("Missed the entity '{0}' for saved query '{1}'",
						new String[] { 
							entityName,
							ctx.getParameter(TABLE_NAME_KEY)
						 }
					),
					ex);
			}

			// build the column list which is included in mapping
			sb.append(buildMappedAttributes((Vector)entityDict.get(entityName), entity));
		}
		
		
		// An explicit Description argument wins; otherwise the description read from the saved
		// query row is used, which is null when the input was literal FetchXML.
		String description = ctx.getParameter(DESCRIPTION_KEY);
		if (StringUtil.isNullOrEmpty(description)){
			description = savedQueryDescription;
		}
		
		String tableName = ctx.getParameter(TABLE_NAME_KEY);
		String outputFolder = ctx.getParameter(OUTPUT_FOLDER_KEY);

		if (StringUtil.isNullOrEmpty(outputFolder)){
			outputFolder = connection.getSetting("Location");
		}
		
		// The content is built before the name is cleaned below, so the title keeps the original
		// table name while only the file name is changed.
		String content = StringUtil.format(SCRIPT_TEMPLATE, new String[]{
			StringUtil.encodeText(tableName), 
			StringUtil.encodeText(StringUtil.valueOrDefault(description, "")),
			sb.toString(), 
			StringUtil.format(fetchAttributeTemplate, 
				new String[]{ StringUtil.encodeText(fetchXml) })
		});

		// File-name cleanup: for example "Sales/Open: All" loses the colon to become "Sales/Open
		// All", then the slash becomes a space, giving "Sales Open All.rsd".
		if (tableName.contains(":")){
			tableName = tableName.replace(":", "");
		}

		if (tableName.contains("/")){
			tableName = tableName.replace("/", " ");
		}

		writeSchemaFile(joinPath(outputFolder, tableName + ".rsd"), content, ctx);
	}

	private void createSchemaFromSql(String tableName, 
		SqlStatement statement, ExecutionContext ctx) 
		throws CrmException
	{
		// If sql is a select statement
		Command cmd = statement.getCommand();
		// Only select statements yield a SavedQueryCommand; any other command, or none, ends in
		// the exception at the end of this method.
		if (cmd != null && cmd instanceof SavedQueryCommand){
			
			EntityMetadata entity = null;
			SavedQueryCommand query = (SavedQueryCommand)statement.getCommand();
			
			Hashtable entityDict = null;
			
			try {
				// load the entities and attributes from server into local buffer
				entityDict = connection.loadEntityTable(query);
			} catch (Exception ex) {
				throw new CrmException("CreateSchema", 
					ExceptionMessages.messageOf(ex), ex);
			}
			
			String baseEntityName = query.getName();

			// group columns by entity
			Hashtable entityTable = new Hashtable();

			// Groups the selected columns by entity; a column with no entity prefix belongs to the
			// base entity named in the FROM clause.
			CloneableList colMap = query.getColumns();

			for (int i=0; i<colMap.size(); i++){
				ColumnMapping colRef = (ColumnMapping)colMap.get(i);
				
				String entityName = colRef.getEntityName();
				if (StringUtil.isNullOrEmpty(entityName)){
					entityName = baseEntityName;
				}
				
				// The entity map is keyed in lower case, so both this lookup and the grouping keys
				// use the lower-cased name.
				entity = (EntityMetadata)entityDict.get(entityName.toLowerCase());
				if (!entity.hasAttribute(colRef.getName())){
					throw CrmErrorMessages.newException("CreateSchema", CrmErrorMessages.ColumnNotExist, new Object[] { colRef.getName(), entityName });
				}
				
				// find the mapped attribute
				if (entityTable.containsKey(entityName.toLowerCase())){
					// add to existing attributes of entity which is shown in sql
					Vector colNames1 = (Vector)entityTable.get(entityName.toLowerCase());
					// The grouping stores each column's SourceColumnName rather than its display
					// name, because buildMappedAttributes matches on that property.
					String internalColName = entity.getAttributeProperty(
						colRef.getName(), "SourceColumnName");

					colNames1.add(internalColName);
				} else {
					// create new attribute list for the entity which is shown in sql
					Vector colNames1 = new Vector(); 
					String internalColName = entity.getAttributeProperty(
						colRef.getName(), "SourceColumnName");

					colNames1.add(internalColName);
					entityTable.put(entityName.toLowerCase(), colNames1);
				}
			}
			// build column list
			Enumeration en = entityDict.keys();
			StringBuilder sb = new StringBuilder();
			while(en.hasMoreElements()){
				// Keys of entityDict and entityTable are both lower-case names, so containsKey can
				// compare them directly.
				String entityName = (String)en.nextElement();	
				
				// skip entities which are not referenced by the sql query
				if (!entityTable.containsKey(entityName)){
					// Entities loaded only as a side effect of the query, for example joined ones
					// without selected columns, add no attr lines.
					continue;
				}

				sb.append(buildMappedAttributes((Vector)entityTable.get(entityName), 
					(EntityMetadata)entityDict.get(entityName)));
						
			}
			
			// build fetchxml 
			String fetchXml = fetchXmlBuilder.toFetchXml(query, entityDict, 
				connection.resolveMapping((ClientConfig)null), useNameForPicklistValue);

			// Unlike the fetch and saved-query paths, tableName is used here without removing ':'
			// or '/'.
			String outputFolder = ctx.getParameter(OUTPUT_FOLDER_KEY);

			if (StringUtil.isNullOrEmpty(outputFolder)){
				outputFolder = connection.getSetting("Location");
			}
			
			String description = ctx.getParameter(DESCRIPTION_KEY);

			writeSchemaFile(joinPath(outputFolder, tableName + ".rsd"), 
				StringUtil.format(SCRIPT_TEMPLATE, new String[]{
					tableName, 
					StringUtil.encodeText(StringUtil.valueOrDefault(description, "")),
					sb.toString(), 
					StringUtil.format(fetchAttributeTemplate, 
						new String[]{ StringUtil.encodeText(fetchXml) })
				}),
				ctx
			);

		} else {
			throw new CrmException("CreateSchema", StringUtil.format("Couldn't create schema from sql '{0}'.", new String[] { statement.getText() }));
		}
	}
	
	/**
	 * Returns {fetchXml}, or {columnSet, entityTypeCode} when the saved query has no FetchXML, or
	 * null when neither is present; the caller treats null as "not a saved query".
	 */
	private String[] retrieveSavedQuery(String savedQueryName, 
		ExecutionContext ctx) throws CrmException 
	{
		SavedQueryCommand query = fetchSavedQuery(savedQueryName);
		Hashtable entityDict = null;
		
		try {
			// load the entities and attributes from server into local buffer
			entityDict = connection.loadEntityTable(query);
		} catch (Exception ex) {
			throw new CrmException("CreateSchema", 
				ExceptionMessages.messageOf(ex), ex);
		}

		// build fetchxml 
		String fetchXml = fetchXmlBuilder.toFetchXml(query, entityDict, 
			connection.resolveMapping((ClientConfig)null), useNameForPicklistValue);
		
		// build the input parameters
		ExecuteRequest req = ctx.createRequest();
		// The base request parameters are merged first, so the FetchXml value set next overrides
		// any FetchXml they contain.
		req.merge(requestParams);
		req.setParameter("FetchXml", fetchXml);
		
		// clear return results
		results.clear();
		
		// call execute
		ctx.runAction(sdkInfo.getRetrieveMultipleAction(), req, this);

		// read the saved query definition from the results
		String fetchXmlQuery = null;
		String columnSet = null;
		String entityTypeCode = null;
		
		// The query is limited to one row; if several rows arrived, the last one's values win
		// because each pass overwrites the locals and savedQueryDescription.
		for (int i=0; i< results.size(); i++){
			ResultRow res = (ResultRow)results.get(i);
			fetchXmlQuery = res.getParameter("Fetchxml");
			columnSet = res.getParameter("ColumnSetXml");
			entityTypeCode = res.getParameter("ReturnedTypeCode");
			savedQueryDescription = res.getParameter("Description");
		}

		// FetchXML is preferred over the column set when the row holds both.
		if (!StringUtil.isNullOrEmpty(fetchXmlQuery)){
			
			if (!StringUtil.isNullOrEmpty(logFile)){
				Logger.forContext(logFile).log(5, "[Connection {0}] retrieved saved query '{1}' with fetchxml '{2}'.", 
					new String[] {
						connection.getSetting("url"), savedQueryName, fetchXmlQuery
					});
			}
			
			String[] fetchXmlArray = new String[]{ fetchXmlQuery };
			return fetchXmlArray; 
			
		}else if (!StringUtil.isNullOrEmpty(columnSet)){
			if (!StringUtil.isNullOrEmpty(logFile)){
				Logger.forContext(logFile).log(5, "[Connection {0}] retrieved saved query '{1}' with column set '{2}', entity type code '{3}'.", 
					new String[] {
						connection.getSetting("url"), savedQueryName, columnSet, entityTypeCode
					});
			}
			
			// The order matters: createSchemaForQueryParts passes element 0 as the column set and
			// element 1 as the entity type.
			String[] args = new String[]{ columnSet, entityTypeCode };
			
			return args;
			
		}else{
			if (!StringUtil.isNullOrEmpty(logFile)){
				Logger.forContext(logFile).log(5, "[Connection {0}] retrieved saved query '{1}' with null response.", 
					new String[] {
						connection.getSetting("url"), savedQueryName, columnSet, entityTypeCode
					});
			}
			
			// Returning null sends createSchemaForSource into its entity fallback.
			return null;
		}
	}
 
	
	/**
	 * Rebuilds a fetch query for a saved view from its column set XML, then describes only the
	 * listed columns of the returned entity type.
	 */
	private void createSchemaFromSavedQuery(String columnSet, String entityTypeName, ExecutionContext ctx) throws CrmException 
	{
		// build the columns
		String tableName = ctx.getParameter(TABLE_NAME_KEY);
		
		// A type code containing "none", or an empty column set, means the view names no entity,
		// so no schema can be built.
		if (StringUtil.contains(entityTypeName, "none") 
				|| StringUtil.isNullOrEmpty(columnSet))	{
			throw new CrmException("CreateSchema", 
				StringUtil.format("Missed the entity from the saved query '{0}', because there's no defined entity type.",
					new String[]{ tableName }));
		}
			
		// build column names/sorting/filter of customized view
		Vector cols = new Vector();
		Vector ascends = new Vector();
		Vector descends = new Vector();

		// parseColumnSet fills cols with column names and ascends/descends with sort columns, and
		// returns the filter XML for buildFilterXml.
		String filterXml = parseColumnSet(columnSet, cols, ascends,descends);
		
		StringBuilder sb = new StringBuilder();
		String columnsXml = buildAttributeXml(cols);
		String orderXml = buildOrderXml(ascends, descends);
		String conditionXml = buildFilterXml(filterXml);

		// The fetch body is assembled as columns, then order elements, then conditions; empty
		// order or filter parts are left out.
		sb.append(columnsXml);
		if (!StringUtil.isNullOrEmpty(orderXml)){
			sb.append(orderXml);
		}
		
		if (!StringUtil.isNullOrEmpty(conditionXml)){
			sb.append(conditionXml);
		}

		// build fetchxml
		String fetchXml = StringUtil.format(
			fetchTemplate,
			new String[]{
				entityTypeName,
				sb.toString()
			}
		);

		String description = ctx.getParameter(DESCRIPTION_KEY);
		if (StringUtil.isNullOrEmpty(description)){
			description = savedQueryDescription;
		}
		
		String dstFile = null;
		String outputFolder = ctx.getParameter(OUTPUT_FOLDER_KEY);
		
		if (StringUtil.isNullOrEmpty(outputFolder)){
			outputFolder = connection.getSetting("Location");
		}

		if (tableName.contains(":")){
			tableName = tableName.replace(":", "");
		}

		if (tableName.contains("/")){
			tableName = tableName.replace("/", " ");
		}
		
		dstFile = joinPath(outputFolder, tableName + ".rsd");
		
		// retrieve entity attributes by columns
		EntityMetadata entity = connection.getEntityMetadata(null, null, entityTypeName);

		// A missing entity or one with zero attributes is reported with the already-cleaned table
		// name.
		if (entity == null || entity.getAttributeCount() <= 0){
			throw new CrmException("CreateSchema", 
				StringUtil.format("Missed the entity '{0}' for saved query '{1}'",
					new String[] { 
						entityTypeName,
						tableName
					 }
				));
		}
		
		// Only entity attributes whose SourceColumnName appears in the view's column list are
		// written.
		String attributesXml = buildMappedAttributes(cols, entity);
		
		writeSchemaFile(dstFile, StringUtil.format(SCRIPT_TEMPLATE, new String[]{
			tableName, 
			StringUtil.encodeText(StringUtil.valueOrDefault(description, "")),
			attributesXml, 
			StringUtil.format(fetchAttributeTemplate, 
				new String[]{ StringUtil.encodeText(fetchXml) })
		}), ctx);
	}

	/**
	 * Wraps the parser's SQLException in a CrmException tagged "CreateSchema", so callers deal
	 * with a single exception type.
	 */
	private static SqlStatement parse(String sql) throws CrmException {
		try {
			return SqlStatement.parse(sql);
		} catch (java.sql.SQLException ex) {
			throw new CrmException("CreateSchema", ExceptionMessages.messageOf(ex), ex);
		}
	}

	/**
	 * java.io.File treats a null folder as no parent, so the result is then just the file name.
	 */
	private static String joinPath(String folder, String fileName){
		return new java.io.File(folder, fileName).getPath();
	}

	/**
	 * Produces name="value" followed by a space, with the value XML-encoded and null written as
	 * empty; for example ("key", "true") gives key="true" .
	 */
	private static String formatAttribute(String name, String value){
		StringBuilder sb = new StringBuilder();
		sb.append(name).append("=\"").append(StringUtil.encodeText(StringUtil.valueOrDefault(value, ""))).append("\" ");
		return sb.toString();
	}

	/**
	 * Writes the file as UTF-8; with no open options, Files.write creates the file or truncates an
	 * existing one.
	 */
	private static void writeSchemaFile(String schemaFile, String content, 
		ExecutionContext ctx
	) throws CrmException {

		try{
			java.nio.file.Files.write(java.nio.file.Paths.get(schemaFile), content.getBytes("UTF-8"));
			
		}catch(Exception ex){
			// A failure row is committed before throwing, so the caller still receives a result
			// row with Success set to false.
			ctx.setValue("Success", "false");
			ctx.commitRow();
			throw new CrmException("CoreException", ExceptionMessages.messageOf(ex), ex);
		}
		
		// On success one row is committed with Success true and the full path of the written file.
		ctx.setValue("Success", "true");
		ctx.setValue("SchemaFile", schemaFile);
		ctx.commitRow();
	}


	/**
	 * Writes one attr line per entity attribute, in the entity's own attribute order.
	 */
	private static String buildAttributes(EntityMetadata entity) throws CrmException {

		StringBuilder sb = new StringBuilder();
		
		// getAttribute(i) is called twice with the same index; both calls refer to the same
		// attribute.
		for (int i=0; i<  entity.getAttributeCount(); i++){
			// get attribute id
			String attrId = entity.getAttribute(i).getName();

			// create column definition 
			AttributeMetadata attr = entity.getAttribute(i);

			sb.append("    <attr ")
				// name
				.append(formatAttribute("name", attrId))

				// xs type
				.append(formatAttribute("xs:type", XsdTypes.xsdType(attr.getDataType())))	
				// read only
				.append(formatAttribute("readonly", (attr.isReadOnly()?"true":"false")))
				// is key
				.append(formatAttribute("key", (attr.isKey()?"true":"false")))
				// is nullable
				.append(formatAttribute("isnullable",  (attr.isNullable()?"true":"false")))
			    // add description
				.append(formatAttribute("description", attr.getProperty("description")))
				// add values
				.append(formatAttribute("other:values", attr.getProperty("values")))
				// add display name
				.append(formatAttribute("other:crmdisplayname", attr.getProperty("crmdisplayname")))
				// add the data types
				.append(formatAttribute("other:datasourcedatatype", attr.getProperty("datasourcedatatype")))
				// add the key fields
				.append(formatAttribute("other:extracombinekey", attr.getProperty("extracombinekey")))
				.append(formatAttribute("other:extracombinetype", attr.getProperty("extracombinetype")));

				
			// add type precision: 
			int sqlType = attr.getDataType();

			// set length/scale/precision
			if (sqlType == Types.TINYINT
					|| sqlType == Types.SMALLINT
					|| sqlType == Types.INTEGER 
					|| sqlType == Types.BIGINT
					|| sqlType == Types.FLOAT
					|| sqlType == Types.DOUBLE){

				// Integer and floating types get columnsize and precision; DECIMAL/NUMERIC add
				// scale; boolean, date, varchar and binary types get only columnsize;
				// TIME/TIMESTAMP get columnsize and scale; all other types get all three.
				sb.append(formatAttribute("columnsize", attr.getLength() + ""))
				.append(formatAttribute("precision", attr.getPrecision() + ""));

			} else if (sqlType == Types.DECIMAL 
						|| sqlType == Types.NUMERIC){

				sb.append(formatAttribute("columnsize", attr.getLength() + ""))
					.append(formatAttribute("precision", attr.getPrecision() + ""))
					.append(formatAttribute("scale", attr.getScale() + ""));

			} else if (sqlType == Types.BOOLEAN 
						|| sqlType == Types.DATE 
						|| sqlType == Types.VARCHAR
						|| sqlType == Types.BINARY
						|| sqlType == Types.VARBINARY
						|| sqlType == Types.LONGVARBINARY
						|| sqlType == Types.BLOB){
				
				sb.append(formatAttribute("columnsize", attr.getLength() + ""));

			} else if (sqlType == Types.TIME
						|| sqlType == Types.TIMESTAMP){
				
				sb.append(formatAttribute("columnsize", attr.getLength() + ""))
					.append(formatAttribute("scale", attr.getScale() + ""));	
			} else {
				sb.append(formatAttribute("columnsize", attr.getLength() + ""))
					.append(formatAttribute("precision", attr.getPrecision() + ""))
					.append(formatAttribute("scale", attr.getScale() + ""));	
			}

			if (attr.isKey()){
				// key columns use "Id" as internal column name
				sb.append(formatAttribute("other:internalcolumnname", "Id"));
				// Key columns also carry their source column name, since their internal name is
				// always the fixed "Id".
				sb.append(formatAttribute("other:sourcecolumnname", attr.getProperty("sourcecolumnname")));
			}else{
				sb.append(formatAttribute("other:internalcolumnname", attr.getProperty("internalcolumnname")));
			}	

			sb.append(" />\r\n"); 

		}

		return sb.toString();
	}
	
	// Build attribute definitions for the given source column names: the entity attributes
	// are grouped by their source column name, and every attribute of a listed source column is written.
	private static String buildMappedAttributes(Vector columns, 
		EntityMetadata entity) throws CrmException 
	{

		// Maps SourceColumnName to every attribute name sharing it; Hashtable rejects null keys,
		// so each attribute needs that property set.
		Hashtable entityTable = new Hashtable();
		
		// group attribute names by source column name
		for (int i=0; i< entity.getAttributeCount(); i++){
			AttributeMetadata col1 = entity.getAttribute(i);
			String aliasName = col1.getProperty("SourceColumnName");

			if (entityTable.containsKey(aliasName)){
				Vector cols = (Vector)entityTable.get(aliasName);
				cols.add(col1.getName());	
			}else{
				Vector cols = new Vector();
				cols.add(col1.getName());
				entityTable.put(aliasName, cols);
			}
		}
		
		StringBuilder sb = new StringBuilder();
		// Output follows the order of the columns argument: names with no matching source column
		// are skipped, and a name listed twice is written twice.
		for (int i=0; i< columns.size(); i++){

			StringBuilder sb1 = new StringBuilder();
			String colId = (String)columns.get(i);

			// For example, if attributes "ownerid" and "owneridname" both have SourceColumnName
			// "ownerid", the column "ownerid" produces two attr lines.
			if (entityTable.containsKey(colId)){

				Vector cols = (Vector)entityTable.get(colId);
				
				for (int k=0 ;k < cols.size(); k++){
					String colName = (String)cols.get(k);
					
					// get attribute by name
					AttributeMetadata col = entity.getAttribute(colName);

					// create column definition 
					sb1.append("    <attr ")
						// name
						.append(formatAttribute("name", colName))

						// xs type
						.append(formatAttribute("xs:type", XsdTypes.xsdType(col.getDataType())))	
						// read only
						.append(formatAttribute("readonly", 
							(col.isReadOnly()?"true":"false")))
						// is key
						.append(formatAttribute("key", 
							(col.isKey()?"true":"false")))
						// is nullable
						.append(formatAttribute("isnullable", 
							 (col.isNullable()?"true":"false")))
					    // add description
						.append(formatAttribute("description", col.getProperty("description")))
						// add values
						.append(formatAttribute("other:values", col.getProperty("values")))
						// add display name
						.append(formatAttribute("other:crmdisplayname", col.getProperty("crmdisplayname")))
						// add the data types
						.append(formatAttribute("other:datasourcedatatype", col.getProperty("datasourcedatatype")))
						// add the key fields
						.append(formatAttribute("other:extracombinekey", col.getProperty("extracombinekey")))
						.append(formatAttribute("other:extracombinetype", col.getProperty("extracombinetype")));

						
					// add type precision: length/scale/precision
					{
						// Uses the same type-to-facet rules as buildAttributes, so the two methods
						// describe a given attribute identically.
						int sqlType = col.getDataType();

						// set length/scale/precision
						if (sqlType == Types.TINYINT
								|| sqlType == Types.SMALLINT
								|| sqlType == Types.INTEGER 
								|| sqlType == Types.BIGINT
								|| sqlType == Types.FLOAT
								|| sqlType == Types.DOUBLE){

							sb1.append(formatAttribute("columnsize", col.getLength() + ""))
								.append(formatAttribute("precision", col.getPrecision() + ""));

						} else if (sqlType == Types.DECIMAL 
									|| sqlType == Types.NUMERIC){

							sb1.append(formatAttribute("columnsize", col.getLength() + ""))
								.append(formatAttribute("precision", col.getPrecision() + ""))
								.append(formatAttribute("scale", col.getScale() + ""));

						} else if (sqlType == Types.BOOLEAN 
									|| sqlType == Types.DATE 
									|| sqlType == Types.VARCHAR
									|| sqlType == Types.BINARY
									|| sqlType == Types.VARBINARY
									|| sqlType == Types.LONGVARBINARY
									|| sqlType == Types.BLOB){
							
							sb1.append(formatAttribute("columnsize", col.getLength() + ""));

						} else if (sqlType == Types.TIME
									|| sqlType == Types.TIMESTAMP){
							
							sb1.append(formatAttribute("columnsize", col.getLength() + ""))
								.append(formatAttribute("scale", col.getScale() + ""));	
						} else {
							sb1.append(formatAttribute("columnsize", col.getLength() + ""))
								.append(formatAttribute("precision", col.getPrecision() + ""))
								.append(formatAttribute("scale", col.getScale() + ""));	
						}
					}

					// As in buildAttributes, key columns get the internal name "Id" plus their
					// source column name.
					if (col.isKey()){
						// key columns use "Id" as internal column name
						sb1.append(formatAttribute("other:internalcolumnname", "Id"));
						sb1.append(formatAttribute("other:sourcecolumnname", col.getProperty("sourcecolumnname")));
					}else{
						sb1.append(formatAttribute("other:internalcolumnname", col.getProperty("internalcolumnname")));
					}	

					sb1.append(" />\r\n"); 
					
				}
				
				sb.append(sb1.toString());
				
			}
		}

		return sb.toString();
	}

	/**
	 * Builds a one-row SavedQuery lookup by name, but only binds it and returns the command;
	 * retrieveSavedQuery runs it through the fetch path.
	 */
	private SavedQueryCommand fetchSavedQuery(String savedQueryName) 
		throws CrmException 
	{
		SqlStatement statement = null;
		// build sql
		if (connection.getSetting("UseDisplayNames", false)){
				// With UseDisplayNames on, tables and columns must be addressed by their display
				// names, so the query is written in that form.
				statement = parse("SELECT [Fetch XML], [Column Set XML], [Description], [Returned Type] FROM [SavedQuery] " 
				+ "WHERE [Name] = @1 LIMIT 1");
		}else{

				statement = parse("select [FetchXml], [ColumnSetXml], [Description], [ReturnedTypeCode] from [SavedQuery] " 
					+ "where Name = @1 Limit 1");
		}
			
		// The name is passed as the VARCHAR parameter @1 and never spliced into the SQL text.
		ParameterList plist = new ParameterList();
		plist.add(new Parameter("@1", Types.VARCHAR, savedQueryName));
		
		// execute sql
		try {
			statement.bind(plist);
			Command cmd = statement.getCommand();
			return (SavedQueryCommand) cmd;
		} catch (Exception ex) {
			throw new CrmException("CreateSchema", 
				ExceptionMessages.messageOf(ex), ex);
		}
	}
}

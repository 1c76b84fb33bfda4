package LorlaTec;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * What the driver can do, and the catalogs, schemas, tables, columns, keys, indexes and procedures
 * of the connection, read from the driver's system tables (sys_tables, sys_tablecolumns, ...) through
 * SQL run on the connection and laid out as JDBC asks. CRM has no transactions.
 */
public class DatabaseMetaDataImpl implements DatabaseMetaData
{
  private final BaseConnection connection;

  public DatabaseMetaDataImpl(BaseConnection connection)
  {
    this.connection = connection;
  }

  // System tables

  /** The named columns of a system table's rows (null for a column the table does not give), with an input in the WHERE clause. */
  private List<Object[]> query(String table, String inputName, String inputValue, String... names) throws SQLException
  {
    String sql = "SELECT * FROM " + table;
    if (inputName != null)
      sql += " WHERE " + inputName + " = '" + String.valueOf(inputValue).replace("'", "''") + "'";
    Statement statement = this.connection.createStatement();
    try
    {
      ResultSet rs = statement.executeQuery(sql);
      int[] indexes = new int[names.length];
      for (int i = 0; i < names.length; i++)
        indexes[i] = columnIndex(rs, names[i]);
      List<Object[]> rows = new ArrayList<Object[]>();
      while (rs.next())
      {
        Object[] row = new Object[names.length];
        for (int i = 0; i < names.length; i++)
          row[i] = indexes[i] > 0 ? rs.getObject(indexes[i]) : null;
        rows.add(row);
      }
      return rows;
    }
    finally
    {
      statement.close();
    }
  }

  private static int columnIndex(ResultSet rs, String name)
  {
    try
    {
      return rs.findColumn(name);
    }
    catch (SQLException ex)
    {
      return 0;
    }
  }

  /** A result set of the rows under a layout of space-separated columns, NAME or NAME:JDBCTYPE (VARCHAR when not given). */
  private ResultSet result(String layout, List<Object[]> rows) throws SQLException
  {
    String[] specs = layout.split(" ");
    AttributeMetadata[] columns = new AttributeMetadata[specs.length];
    for (int i = 0; i < specs.length; i++)
    {
      int colon = specs[i].indexOf(':');
      int type = colon < 0 ? Types.VARCHAR : JDBCType.valueOf(specs[i].substring(colon + 1)).getVendorTypeNumber();
      columns[i] = new AttributeMetadata(colon < 0 ? specs[i] : specs[i].substring(0, colon), type, type == Types.VARCHAR ? 255 : 0);
    }
    return this.connection.getClassFactory().createResultSet(new ResultData(columns, rows.iterator()), this.connection);
  }

  private ResultSet empty(String layout) throws SQLException
  {
    return result(layout, new ArrayList<Object[]>());
  }

  /** Whether a value matches a JDBC search pattern (% any characters, _ one, \ escapes), ignoring case; null matches all. */
  private static boolean matches(String pattern, Object value)
  {
    if (pattern == null)
      return true;
    StringBuilder regex = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++)
    {
      char c = pattern.charAt(i);
      if (c == '\\' && i + 1 < pattern.length())
        regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
      else if (c == '%')
        regex.append(".*");
      else if (c == '_')
        regex.append('.');
      else
        regex.append(Pattern.quote(String.valueOf(c)));
    }
    return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value == null ? "" : value.toString()).matches();
  }

  /** A name as a pattern that matches only itself. */
  private static String literal(String name)
  {
    return name == null ? null : name.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
  }

  /** Whether a catalog matches its argument: null matches all, "" those without one. */
  private static boolean sameCatalog(String catalog, Object value)
  {
    return catalog == null || (catalog.length() == 0 ? value == null || value.toString().length() == 0 : StringUtil.equalsIgnoreCase(catalog, text(value)));
  }

  private static String text(Object value)
  {
    return value == null ? null : value.toString();
  }

  private static Integer number(Object value)
  {
    if (value == null || value instanceof Number)
      return value == null ? null : ((Number) value).intValue();
    return StringUtil.isNullOrEmpty(value.toString()) ? null : StringUtil.toInt(value.toString(), 0);
  }

  private static boolean bool(Object value)
  {
    return value instanceof Boolean ? (Boolean) value : StringUtil.toBoolean(text(value), false);
  }

  /** The rows of sys_tables that match: CatalogName, SchemaName, TableName, TableType, Description. */
  private List<Object[]> tables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
  {
    List<Object[]> tables = new ArrayList<Object[]>();
    for (Object[] row : query("sys_tables", null, null, "CatalogName", "SchemaName", "TableName", "TableType", "Description"))
    {
      if (sameCatalog(catalog, row[0]) && matches(schemaPattern, row[1]) && matches(tableNamePattern, row[2])
          && (types == null || StringUtil.indexOf(types, text(row[3])) >= 0))
        tables.add(row);
    }
    return tables;
  }

  /** The rows of sys_procedures that match: CatalogName, SchemaName, ProcedureName, Description. */
  private List<Object[]> procedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
  {
    List<Object[]> procedures = new ArrayList<Object[]>();
    for (Object[] row : query("sys_procedures", null, null, "CatalogName", "SchemaName", "ProcedureName", "Description"))
    {
      if (sameCatalog(catalog, row[0]) && matches(schemaPattern, row[1]) && matches(procedureNamePattern, row[2]))
        procedures.add(row);
    }
    return procedures;
  }

  public ResultSet getCatalogs() throws SQLException
  {
    return result("TABLE_CAT", query("sys_catalogs", null, null, "CatalogName"));
  }

  public ResultSet getSchemas() throws SQLException
  {
    return getSchemas(null, null);
  }

  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (Object[] row : query("sys_schemas", null, null, "CatalogName", "SchemaName"))
    {
      if (sameCatalog(catalog, row[0]) && matches(schemaPattern, row[1]))
        rows.add(new Object[] { row[1], row[0] });
    }
    return result("TABLE_SCHEM TABLE_CATALOG", rows);
  }

  public ResultSet getTableTypes() throws SQLException
  {
    return result("TABLE_TYPE", query("sys_tabletypes", null, null, "Name"));
  }

  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (Object[] table : tables(catalog, schemaPattern, tableNamePattern, types))
      rows.add(new Object[] { table[0], table[1], table[2], table[3], table[4], null, null, null, null, null });
    return result("TABLE_CAT TABLE_SCHEM TABLE_NAME TABLE_TYPE REMARKS TYPE_CAT TYPE_SCHEM TYPE_NAME SELF_REFERENCING_COL_NAME REF_GENERATION", rows);
  }

  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (Object[] table : tables(catalog, schemaPattern, tableNamePattern, null))
    {
      int ordinal = 0;
      for (Object[] column : query("sys_tablecolumns", "TableName", text(table[2]), "ColumnName", "SystemDataType", "ColumnSize", "IsKey", "IsDbGenerated", "Description"))
      {
        ordinal++;
        if (!matches(columnNamePattern, column[0]))
          continue;
        boolean key = bool(column[3]);
        String generated = bool(column[4]) ? "YES" : "NO";
        rows.add(new Object[] { table[0], table[1], table[2], column[0], XsdTypes.toSqlType(text(column[1])), text(column[1]), number(column[2]), null, null, 10,
            key ? columnNoNulls : columnNullable, column[5], null, null, null, null, ordinal, key ? "NO" : "YES", null, null, null, null, generated, generated });
      }
    }
    return result("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE:INTEGER TYPE_NAME COLUMN_SIZE:INTEGER BUFFER_LENGTH:INTEGER DECIMAL_DIGITS:INTEGER"
        + " NUM_PREC_RADIX:INTEGER NULLABLE:INTEGER REMARKS COLUMN_DEF SQL_DATA_TYPE:INTEGER SQL_DATETIME_SUB:INTEGER CHAR_OCTET_LENGTH:INTEGER ORDINAL_POSITION:INTEGER"
        + " IS_NULLABLE SCOPE_CATALOG SCOPE_SCHEMA SCOPE_TABLE SOURCE_DATA_TYPE:SMALLINT IS_AUTOINCREMENT IS_GENERATEDCOLUMN", rows);
  }

  public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (Object[] found : tables(catalog, literal(schema), literal(table), null))
    {
      short sequence = 0;
      for (Object[] key : query("sys_keycolumns", "TableName", text(found[2]), "ColumnName", "IsKey", "PrimaryKeyName"))
      {
        if (bool(key[1]))
          rows.add(new Object[] { found[0], found[1], found[2], key[0], ++sequence, key[2] });
      }
    }
    return result("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME KEY_SEQ:SMALLINT PK_NAME", rows);
  }

  public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (Object[] found : tables(catalog, literal(schema), literal(table), null))
    {
      Map<String, Integer> positions = new HashMap<String, Integer>();
      for (Object[] index : query("sys_indexes", "TableName", text(found[2]), "IndexName", "ColumnName", "IsUnique", "SortOrder"))
      {
        if (unique && !bool(index[2]))
          continue;
        Integer position = positions.containsKey(text(index[0])) ? positions.get(text(index[0])) + 1 : 1;
        positions.put(text(index[0]), position);
        String order = StringUtil.isNullOrEmpty(text(index[3])) ? null : text(index[3]).substring(0, 1).toUpperCase();
        rows.add(new Object[] { found[0], found[1], found[2], !bool(index[2]), null, index[0], tableIndexOther, position.shortValue(), index[1], order, null, null, null });
      }
    }
    return result("TABLE_CAT TABLE_SCHEM TABLE_NAME NON_UNIQUE:BOOLEAN INDEX_QUALIFIER INDEX_NAME TYPE:SMALLINT ORDINAL_POSITION:SMALLINT COLUMN_NAME ASC_OR_DESC"
        + " CARDINALITY:BIGINT PAGES:BIGINT FILTER_CONDITION", rows);
  }

  public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (Object[] procedure : procedures(catalog, schemaPattern, procedureNamePattern))
      rows.add(new Object[] { procedure[0], procedure[1], procedure[2], null, null, null, procedure[3], (short) procedureResultUnknown, procedure[2] });
    return result("PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME RESERVED1 RESERVED2 RESERVED3 REMARKS PROCEDURE_TYPE:SMALLINT SPECIFIC_NAME", rows);
  }

  public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (Object[] procedure : procedures(catalog, schemaPattern, procedureNamePattern))
    {
      int ordinal = 0;
      for (Object[] param : query("sys_procedureparameters", "ProcedureName", text(procedure[2]), "ColumnName", "SystemDataType", "ColumnSize", "Direction", "IsRequired", "Description"))
      {
        ordinal++;
        if (!matches(columnNamePattern, param[0]))
          continue;
        boolean required = bool(param[4]);
        rows.add(new Object[] { procedure[0], procedure[1], procedure[2], param[0], direction(param[3]), XsdTypes.toSqlType(text(param[1])), text(param[1]),
            number(param[2]), number(param[2]), null, (short) 10, (short) (required ? procedureNoNulls : procedureNullable), param[5], null, null, null, null, ordinal,
            required ? "NO" : "YES", procedure[2] });
      }
    }
    return result("PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME COLUMN_NAME COLUMN_TYPE:SMALLINT DATA_TYPE:INTEGER TYPE_NAME PRECISION:INTEGER LENGTH:INTEGER"
        + " SCALE:SMALLINT RADIX:SMALLINT NULLABLE:SMALLINT REMARKS COLUMN_DEF SQL_DATA_TYPE:INTEGER SQL_DATETIME_SUB:INTEGER CHAR_OCTET_LENGTH:INTEGER"
        + " ORDINAL_POSITION:INTEGER IS_NULLABLE SPECIFIC_NAME", rows);
  }

  /** A parameter's direction, a ParameterMetaData mode or its name (IN, OUT, INOUT), as a procedure column type. */
  private static short direction(Object value)
  {
    if (value instanceof Number)
      return ((Number) value).shortValue();
    String name = value == null ? "" : value.toString().trim().toUpperCase();
    if (name.startsWith("INOUT"))
      return procedureColumnInOut;
    if (name.startsWith("OUT"))
      return procedureColumnOut;
    if (name.startsWith("IN"))
      return procedureColumnIn;
    return procedureColumnUnknown;
  }

  /** The types the driver reports, by their names in the connection's type registry. */
  public ResultSet getTypeInfo() throws SQLException
  {
    TypeRegistry registry = this.connection.getDataConnection().getTypeRegistry();
    List<Object[]> rows = new ArrayList<Object[]>();
    for (JDBCType type : JDBCType.values())
    {
      int code = type.getVendorTypeNumber();
      String name = registry.getTypeName(code);
      if (name == null)
        continue;
      boolean text = code == Types.VARCHAR || code == Types.LONGVARCHAR;
      String quote = text || code == Types.DATE || code == Types.TIME || code == Types.TIMESTAMP ? "'" : null;
      boolean numeric = ParameterMetaDataImpl.isNumeric(code);
      rows.add(new Object[] { name, code, null, quote, quote, null, (short) typeNullable, text, (short) typeSearchable, false, false, false, name, null, null, null, null,
          numeric ? 10 : null });
    }
    Collections.sort(rows, Comparator.comparingInt(row -> (Integer) row[1]));
    return result("TYPE_NAME DATA_TYPE:INTEGER PRECISION:INTEGER LITERAL_PREFIX LITERAL_SUFFIX CREATE_PARAMS NULLABLE:SMALLINT CASE_SENSITIVE:BOOLEAN SEARCHABLE:SMALLINT"
        + " UNSIGNED_ATTRIBUTE:BOOLEAN FIXED_PREC_SCALE:BOOLEAN AUTO_INCREMENT:BOOLEAN LOCAL_TYPE_NAME MINIMUM_SCALE:SMALLINT MAXIMUM_SCALE:SMALLINT SQL_DATA_TYPE:INTEGER"
        + " SQL_DATETIME_SUB:INTEGER NUM_PREC_RADIX:INTEGER", rows);
  }

  // What the system tables do not hold: no rows.

  private static final String KEY_LAYOUT = "PKTABLE_CAT PKTABLE_SCHEM PKTABLE_NAME PKCOLUMN_NAME FKTABLE_CAT FKTABLE_SCHEM FKTABLE_NAME FKCOLUMN_NAME KEY_SEQ:SMALLINT"
      + " UPDATE_RULE:SMALLINT DELETE_RULE:SMALLINT FK_NAME PK_NAME DEFERRABILITY:SMALLINT";
  private static final String ROW_ID_LAYOUT = "SCOPE:SMALLINT COLUMN_NAME DATA_TYPE:INTEGER TYPE_NAME COLUMN_SIZE:INTEGER BUFFER_LENGTH:INTEGER DECIMAL_DIGITS:SMALLINT"
      + " PSEUDO_COLUMN:SMALLINT";

  public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
  {
    return empty(KEY_LAYOUT);
  }

  public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
  {
    return empty(KEY_LAYOUT);
  }

  public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable)
      throws SQLException
  {
    return empty(KEY_LAYOUT);
  }

  public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException
  {
    return empty(ROW_ID_LAYOUT);
  }

  public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException
  {
    return empty(ROW_ID_LAYOUT);
  }

  public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException
  {
    return empty("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE");
  }

  public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
  {
    return empty("TABLE_CAT TABLE_SCHEM TABLE_NAME GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE");
  }

  public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException
  {
    return empty("TYPE_CAT TYPE_SCHEM TYPE_NAME CLASS_NAME DATA_TYPE:INTEGER REMARKS BASE_TYPE:SMALLINT");
  }

  public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException
  {
    return empty("TYPE_CAT TYPE_SCHEM TYPE_NAME SUPERTYPE_CAT SUPERTYPE_SCHEM SUPERTYPE_NAME");
  }

  public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
  {
    return empty("TABLE_CAT TABLE_SCHEM TABLE_NAME SUPERTABLE_NAME");
  }

  public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException
  {
    return empty("TYPE_CAT TYPE_SCHEM TYPE_NAME ATTR_NAME DATA_TYPE:INTEGER ATTR_TYPE_NAME ATTR_SIZE:INTEGER DECIMAL_DIGITS:INTEGER NUM_PREC_RADIX:INTEGER NULLABLE:INTEGER"
        + " REMARKS ATTR_DEF SQL_DATA_TYPE:INTEGER SQL_DATETIME_SUB:INTEGER CHAR_OCTET_LENGTH:INTEGER ORDINAL_POSITION:INTEGER IS_NULLABLE SCOPE_CATALOG SCOPE_SCHEMA"
        + " SCOPE_TABLE SOURCE_DATA_TYPE:SMALLINT");
  }

  public ResultSet getClientInfoProperties() throws SQLException
  {
    return empty("NAME MAX_LEN:INTEGER DEFAULT_VALUE DESCRIPTION");
  }

  public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException
  {
    return empty("FUNCTION_CAT FUNCTION_SCHEM FUNCTION_NAME REMARKS FUNCTION_TYPE:SMALLINT SPECIFIC_NAME");
  }

  public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException
  {
    return empty("FUNCTION_CAT FUNCTION_SCHEM FUNCTION_NAME COLUMN_NAME COLUMN_TYPE:SMALLINT DATA_TYPE:INTEGER TYPE_NAME PRECISION:INTEGER LENGTH:INTEGER SCALE:SMALLINT"
        + " RADIX:SMALLINT NULLABLE:SMALLINT REMARKS CHAR_OCTET_LENGTH:INTEGER ORDINAL_POSITION:INTEGER IS_NULLABLE SPECIFIC_NAME");
  }

  public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
  {
    return empty("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE:INTEGER COLUMN_SIZE:INTEGER DECIMAL_DIGITS:INTEGER NUM_PREC_RADIX:INTEGER COLUMN_USAGE REMARKS"
        + " CHAR_OCTET_LENGTH:INTEGER IS_NULLABLE");
  }

  // The product

  private static int versionPart(String version, int index)
  {
    String[] parts = version == null ? new String[0] : version.split("\\.");
    return index < parts.length ? StringUtil.toInt(parts[index], 0) : 0;
  }

  public String getDatabaseProductName() throws SQLException { return DynamicsCrmDriverInfo.productName; }
  public String getDatabaseProductVersion() throws SQLException { return DynamicsCrmDriverInfo.getMetadataValue("Version"); }
  public int getDatabaseMajorVersion() throws SQLException { return versionPart(getDatabaseProductVersion(), 0); }
  public int getDatabaseMinorVersion() throws SQLException { return versionPart(getDatabaseProductVersion(), 1); }
  public String getDriverName() throws SQLException { return getDatabaseProductName(); }
  public String getDriverVersion() throws SQLException { return DynamicsCrmDriverInfo.getMetadataValue("Version"); }
  public int getDriverMajorVersion() { return versionPart(DynamicsCrmDriverInfo.getMetadataValue("Version"), 0); }
  public int getDriverMinorVersion() { return versionPart(DynamicsCrmDriverInfo.getMetadataValue("Version"), 1); }
  public int getJDBCMajorVersion() throws SQLException { return 4; }
  public int getJDBCMinorVersion() throws SQLException { return 2; }

  public String getSQLKeywords() throws SQLException
  {
    String keywords = DynamicsCrmDriverInfo.getSqlKeywords();
    return keywords.endsWith(",") ? keywords.substring(0, keywords.length() - 1) : keywords;
  }

  public Connection getConnection() throws SQLException { return this.connection; }
  public String getURL() throws SQLException { return this.connection.getSettings().getProperty("URL"); }
  public String getUserName() throws SQLException { return this.connection.getSettings().getProperty("User"); }
  public boolean isReadOnly() throws SQLException { return this.connection.isReadOnly(); }

  // Names and identifiers

  public String getIdentifierQuoteString() throws SQLException { return "\""; }
  public String getSearchStringEscape() throws SQLException { return "\\"; }
  public String getExtraNameCharacters() throws SQLException { return ""; }
  public String getNumericFunctions() throws SQLException { return ""; }
  public String getStringFunctions() throws SQLException { return ""; }
  public String getSystemFunctions() throws SQLException { return ""; }
  public String getTimeDateFunctions() throws SQLException { return ""; }
  public String getSchemaTerm() throws SQLException { return "schema"; }
  public String getProcedureTerm() throws SQLException { return "procedure"; }
  public String getCatalogTerm() throws SQLException { return "catalog"; }
  public boolean isCatalogAtStart() throws SQLException { return true; }
  public String getCatalogSeparator() throws SQLException { return "."; }
  public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
  public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
  public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
  public boolean storesMixedCaseIdentifiers() throws SQLException { return true; }
  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return true; }
  public boolean supportsSchemasInDataManipulation() throws SQLException { return true; }
  public boolean supportsSchemasInProcedureCalls() throws SQLException { return true; }
  public boolean supportsSchemasInTableDefinitions() throws SQLException { return false; }
  public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
  public boolean supportsCatalogsInDataManipulation() throws SQLException { return true; }
  public boolean supportsCatalogsInProcedureCalls() throws SQLException { return true; }
  public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
  public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }

  // SQL

  public boolean allProceduresAreCallable() throws SQLException { return true; }
  public boolean allTablesAreSelectable() throws SQLException { return true; }
  public boolean nullsAreSortedHigh() throws SQLException { return false; }
  public boolean nullsAreSortedLow() throws SQLException { return true; }
  public boolean nullsAreSortedAtStart() throws SQLException { return false; }
  public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
  public boolean usesLocalFiles() throws SQLException { return false; }
  public boolean usesLocalFilePerTable() throws SQLException { return false; }
  public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
  public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
  public boolean supportsColumnAliasing() throws SQLException { return true; }
  public boolean nullPlusNonNullIsNull() throws SQLException { return true; }
  public boolean supportsConvert() throws SQLException { return false; }
  public boolean supportsConvert(int fromType, int toType) throws SQLException { return false; }
  public boolean supportsTableCorrelationNames() throws SQLException { return true; }
  public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
  public boolean supportsExpressionsInOrderBy() throws SQLException { return false; }
  public boolean supportsOrderByUnrelated() throws SQLException { return true; }
  public boolean supportsGroupBy() throws SQLException { return true; }
  public boolean supportsGroupByUnrelated() throws SQLException { return false; }
  public boolean supportsGroupByBeyondSelect() throws SQLException { return false; }
  public boolean supportsLikeEscapeClause() throws SQLException { return false; }
  public boolean supportsMultipleResultSets() throws SQLException { return false; }
  public boolean supportsMultipleOpenResults() throws SQLException { return false; }
  public boolean supportsNonNullableColumns() throws SQLException { return true; }
  public boolean supportsMinimumSQLGrammar() throws SQLException { return true; }
  public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
  public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
  public boolean supportsANSI92EntryLevelSQL() throws SQLException { return true; }
  public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
  public boolean supportsANSI92FullSQL() throws SQLException { return false; }
  public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
  public boolean supportsOuterJoins() throws SQLException { return true; }
  public boolean supportsFullOuterJoins() throws SQLException { return false; }
  public boolean supportsLimitedOuterJoins() throws SQLException { return true; }
  public boolean supportsPositionedDelete() throws SQLException { return false; }
  public boolean supportsPositionedUpdate() throws SQLException { return false; }
  public boolean supportsSelectForUpdate() throws SQLException { return false; }
  public boolean supportsStoredProcedures() throws SQLException { return true; }
  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
  public boolean supportsSubqueriesInComparisons() throws SQLException { return false; }
  public boolean supportsSubqueriesInExists() throws SQLException { return false; }
  public boolean supportsSubqueriesInIns() throws SQLException { return false; }
  public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
  public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
  public boolean supportsUnion() throws SQLException { return false; }
  public boolean supportsUnionAll() throws SQLException { return false; }
  public boolean supportsBatchUpdates() throws SQLException { return true; }
  public boolean supportsNamedParameters() throws SQLException { return true; }
  public boolean supportsGetGeneratedKeys() throws SQLException { return true; }
  public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }
  public boolean supportsStatementPooling() throws SQLException { return false; }
  public boolean locatorsUpdateCopy() throws SQLException { return false; }
  public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
  public int getSQLStateType() throws SQLException { return sqlStateSQL; }

  // Limits: 0, none known

  public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
  public int getMaxCharLiteralLength() throws SQLException { return 0; }
  public int getMaxColumnNameLength() throws SQLException { return 0; }
  public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
  public int getMaxColumnsInIndex() throws SQLException { return 0; }
  public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
  public int getMaxColumnsInSelect() throws SQLException { return 0; }
  public int getMaxColumnsInTable() throws SQLException { return 0; }
  public int getMaxConnections() throws SQLException { return 0; }
  public int getMaxCursorNameLength() throws SQLException { return 0; }
  public int getMaxIndexLength() throws SQLException { return 0; }
  public int getMaxSchemaNameLength() throws SQLException { return 0; }
  public int getMaxProcedureNameLength() throws SQLException { return 0; }
  public int getMaxCatalogNameLength() throws SQLException { return 0; }
  public int getMaxRowSize() throws SQLException { return 0; }
  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
  public int getMaxStatementLength() throws SQLException { return 0; }
  public int getMaxStatements() throws SQLException { return 0; }
  public int getMaxTableNameLength() throws SQLException { return 0; }
  public int getMaxTablesInSelect() throws SQLException { return 0; }
  public int getMaxUserNameLength() throws SQLException { return 0; }

  // Transactions: none; each statement commits as it runs

  public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_NONE; }
  public boolean supportsTransactions() throws SQLException { return false; }
  public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return level == Connection.TRANSACTION_NONE; }
  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
  public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
  public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
  public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
  public boolean supportsMultipleTransactions() throws SQLException { return false; }
  public boolean supportsSavepoints() throws SQLException { return false; }
  public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
  public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
  public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return true; }
  public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return true; }
  public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }

  // Result sets: forward-only and read-only

  public boolean supportsResultSetType(int type) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY; }

  public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
  {
    return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
  }

  public boolean supportsResultSetHoldability(int holdability) throws SQLException { return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT; }
  public int getResultSetHoldability() throws SQLException { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
  public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
  public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
  public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
  public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
  public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
  public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
  public boolean updatesAreDetected(int type) throws SQLException { return false; }
  public boolean deletesAreDetected(int type) throws SQLException { return false; }
  public boolean insertsAreDetected(int type) throws SQLException { return false; }

  // Wrapper

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    if (iface != null && iface.isInstance(this))
      return iface.cast(this);
    throw SQLExceptions.fromMessage(StringUtil.format("The database metadata does not wrap {0}.", iface == null ? "null" : iface.getName()));
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return iface != null && iface.isInstance(this);
  }
}

package LorlaTec;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The cache of a connection: the database CACHE and REPLICATE write to and AutoCache and Offline read, named by
 * CacheDriver and CacheConnection, else an H2 database file under CacheLocation. Its connection opens when first needed.
 */
class CacheSession implements SourceContext, SyncConnection
{
  private static final String FILE_NAME = "DynamicsCRM";

  private final ConnectionContext settings;
  private final SourceContext source;
  private Connection connection;

  private CacheSession(ConnectionContext settings, SourceContext source)
  {
    this.settings = settings;
    this.source = source;
  }

  /** The cache of the connection whose settings these are; source is the live source it fills from. */
  static CacheSession of(ConnectionContext settings, SourceContext source)
  {
    if (settings.getSessionContext() == null)
      settings.setSessionContext(new CacheSession(settings, source));
    return settings.getSessionContext();
  }

  /**
   * CACHE and REPLICATE; a SELECT of a CRM table answered from the cache database alone (Offline) or through the
   * query cache (AutoCache). Null: the engine runs the statement live.
   */
  ResultData execute(SqlStatement query, int maxRows) throws Exception
  {
    if (query instanceof CacheStatement)
    {
      CommandExecutor exec = new CommandExecutor(((CacheStatement)query).isReplicate());
      exec.setSettings(this.settings);
      exec.setStatement(query);
      exec.setResultMode(1);
      exec.prepareCommand();
      exec.setSource(connection(true));
      return exec.execute(maxRows).getData();
    }
    if (!(query.getCommand() instanceof SavedQueryCommand) || query instanceof UpdateRequest || (query.getFlags() & 4) == 0)
      return null;
    if (this.settings.getBooleanProperty("Offline", false))
      return connection(true).executeQuery(prepare(new StatementRequest(query, 1)), maxRows, 0).getData();
    if (!this.settings.getBooleanProperty("AutoCache", false))
      return null;
    QueryResult result = SessionCache.forName(getUrl()).fetch(new FetchRequest(query, this.settings, maxRows));
    return result == null ? null : result.getData();
  }

  /** The live source the cache is filled from. */
  SourceContext getSource()
  {
    return this.source;
  }

  /** This cache, its database opened now when create is set (else when it is first used). */
  CacheSession connection(boolean create) throws Exception
  {
    if (this.connection == null && create)
    {
      String driver = this.settings.getProperty("CacheDriver");
      if (!StringUtil.isNullOrEmpty(driver))
        Class.forName(driver);
      this.connection = DriverManager.getConnection(getUrl());
    }
    return this;
  }

  SourceContext getSourceContext()
  {
    return this;
  }

  /** CacheTolerance: how many seconds old a cached table may be. */
  int getCacheLevel()
  {
    return this.settings.getIntProperty("CacheTolerance", 600);
  }

  /** CacheConnection, else the H2 database file DynamicsCRM in CacheLocation (%APPDATA% is the user's folder when unset). */
  String getUrl()
  {
    String url = this.settings.getProperty("CacheConnection");
    if (!StringUtil.isNullOrEmpty(url))
      return url;
    String appData = StringUtil.valueOrDefault(System.getenv("APPDATA"), System.getProperty("user.home"));
    String location = StringUtil.valueOrDefault(this.settings.getProperty("CacheLocation"), ".").replace("%APPDATA%", appData);
    if (File.separatorChar == '/')
      location = location.replace('\\', '/');
    return "jdbc:h2:file:" + new File(location, FILE_NAME).getAbsolutePath();
  }

  // ---- SourceContext: the cache database ----

  public PreparedStatement prepare(StatementRequest request) throws Exception
  {
    return new PreparedStatement(request.getStatement(), getJdbcConnection().prepareStatement(request.getStatement().getText()));
  }

  public QueryResult executeQuery(PreparedStatement statement, int maxRows, int mode) throws Exception
  {
    java.sql.PreparedStatement jdbc = statement.getJdbcStatement();
    if (maxRows > 0)
      jdbc.setMaxRows(maxRows);
    try (ResultSet rs = jdbc.executeQuery())
    {
      ResultSetMetaData meta = rs.getMetaData();
      AttributeMetadata[] columns = new AttributeMetadata[meta.getColumnCount()];
      for (int i = 0; i < columns.length; i++)
      {
        columns[i] = new AttributeMetadata(meta.getColumnLabel(i + 1), meta.getColumnType(i + 1), meta.getPrecision(i + 1));
        columns[i].setScale(meta.getScale(i + 1));
        columns[i].setSource("CData", "DynamicsCRM", meta.getTableName(i + 1));
      }
      List<Object[]> rows = new ArrayList<Object[]>();
      while (rs.next())
      {
        Object[] row = new Object[columns.length];
        for (int i = 0; i < row.length; i++)
          row[i] = rs.getObject(i + 1);
        rows.add(row);
      }
      return new QueryResult(columns, rows);
    }
  }

  public AttributeMetadata[] getColumns(String catalog, String schema, String table) throws Exception
  {
    DatabaseMetaData meta = getJdbcConnection().getMetaData();
    List<AttributeMetadata> columns = new ArrayList<AttributeMetadata>();
    try (ResultSet rs = meta.getColumns(catalog, pattern(meta, schema == null ? getSchema() : fold(schema)), pattern(meta, fold(table)), null))
    {
      while (rs.next())
      {
        AttributeMetadata column = new AttributeMetadata(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"));
        column.setSource(rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"));
        columns.add(column);
      }
    }
    return columns.toArray(new AttributeMetadata[columns.size()]);
  }

  private static String pattern(DatabaseMetaData meta, String name) throws SQLException
  {
    String escape = meta.getSearchStringEscape();
    return name == null || escape == null ? name : name.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
  }

  // ---- SyncConnection ----

  public String getCatalog()
  {
    try
    {
      return getJdbcConnection().getCatalog();
    }
    catch (SQLException ex)
    {
      return null;
    }
  }

  public String getSchema()
  {
    try
    {
      return getJdbcConnection().getSchema();
    }
    catch (SQLException ex)
    {
      return null;
    }
  }

  /** A name in the case the database keeps unquoted names in. */
  private String fold(String name) throws SQLException
  {
    DatabaseMetaData meta = getJdbcConnection().getMetaData();
    return meta.storesUpperCaseIdentifiers() ? name.toUpperCase() : meta.storesLowerCaseIdentifiers() ? name.toLowerCase() : name;
  }

  public String quote(String name)
  {
    try
    {
      String quote = getJdbcConnection().getMetaData().getIdentifierQuoteString().trim();
      return quote + fold(name).replace(quote, quote + quote) + quote;
    }
    catch (SQLException ex)
    {
      return name;
    }
  }

  public Connection getJdbcConnection() throws SQLException
  {
    try
    {
      return connection(true).connection;
    }
    catch (SQLException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new SQLException(ExceptionMessages.messageOf(ex), ex);
    }
  }
}

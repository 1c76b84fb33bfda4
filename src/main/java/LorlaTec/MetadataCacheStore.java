package LorlaTec;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * The metadata cache of MetadataCacheContext, kept in the cache database (CacheSession) so that it outlives the
 * connection: table METADATA_CACHE holds, under the kind and the catalog, schema, name and type asked for, each item's
 * named values (ITEM >= 0), a row ITEM = -1 once the entry is loaded and a row ITEM = -2 naming its parent kind.
 */
class MetadataCacheStore
{
  private static final String TABLE = "METADATA_CACHE";

  private final ConnectionContext settings;
  private final CacheSession session;
  private final Map<String, Object> locks = new ConcurrentHashMap<String, Object>();

  MetadataCacheStore(ConnectionContext settings, CacheSession session)
  {
    this.settings = settings;
    this.session = session;
  }

  /** Creates the table in the cache database when it has none. */
  void initialize() throws Exception
  {
    if (CacheTableManager.exists(this.session, new NameEntry(TABLE)))
      return;
    try (java.sql.Statement statement = this.session.getJdbcConnection().createStatement())
    {
      statement.executeUpdate("CREATE TABLE " + this.session.quote(TABLE) + " (KIND VARCHAR(20), CATALOG_NAME VARCHAR(255), SCHEMA_NAME VARCHAR(255),"
          + " OBJECT_NAME VARCHAR(1000), OBJECT_TYPE VARCHAR(255), ITEM INTEGER, POS INTEGER, NAME VARCHAR(255), VAL VARCHAR(1000000))");
    }
  }

  /** Drops every cached item (SYS_CLEARMETADATACACHE). */
  synchronized void clear() throws Exception
  {
    try (java.sql.Statement statement = this.session.getJdbcConnection().createStatement())
    {
      statement.executeUpdate("DELETE FROM " + this.session.quote(TABLE));
    }
  }

  /** CacheMode.CACHE_ONLY when the connection is Offline. */
  long getMode()
  {
    return this.settings.getBooleanProperty("Offline", false) ? CacheMode.CACHE_ONLY : 0;
  }

  Object getReadLock(String kind, String catalog, String schema, String name)
  {
    return this.locks.computeIfAbsent("read|" + kind + "|" + catalog + "|" + schema + "|" + name, k -> new Object());
  }

  Object getWriteLock(String kind, String catalog, String schema, String name)
  {
    return this.locks.computeIfAbsent("write|" + kind + "|" + catalog + "|" + schema + "|" + name, k -> new Object());
  }

  /** Records the entry of that kind and its parent kind (kept until the entry is loaded again). */
  void registerEntry(String catalog, String schema, String name, String parentKind, String kind) throws Exception
  {
    Map<String, String> parent = new LinkedHashMap<String, String>();
    parent.put("parent", parentKind);
    write(kind, catalog, schema, name, null, -2, java.util.Collections.singletonList(parent));
  }

  CatalogMetadata[] getCatalogs() throws Exception
  {
    return rows(hit(read("CATALOG", null, null, null, null), "catalogs"), CatalogMetadata::new, new CatalogMetadata[0]);
  }

  void putCatalogs(CatalogMetadata[] catalogs) throws Exception
  {
    write("CATALOG", null, null, null, null, -1, values(catalogs));
  }

  SchemaMetadata[] getSchemas(String catalog) throws Exception
  {
    return rows(hit(read("SCHEMA", catalog, null, null, null), "schemas"), SchemaMetadata::new, new SchemaMetadata[0]);
  }

  void putSchemas(String catalog, SchemaMetadata[] schemas) throws Exception
  {
    write("SCHEMA", catalog, null, null, null, -1, values(schemas));
  }

  /** The tables of that type; tables loaded for all types (type null) answer for each type. */
  TableMetadata[] getTables(String catalog, String schema, String table, String type) throws Exception
  {
    List<Map<String, String>> items = read("TABLE", catalog, schema, table, type);
    if (items == null && type != null)
      items = only(read("TABLE", catalog, schema, table, null), "@type", type);
    List<TableMetadata> tables = new ArrayList<TableMetadata>();
    for (Map<String, String> item : hit(items, "tables"))
    {
      TableMetadata t = new TableMetadata(item.remove("@type"));
      for (Map.Entry<String, String> e : item.entrySet())
        t.setAttribute(e.getKey(), e.getValue());
      tables.add(t);
    }
    return tables.toArray(new TableMetadata[0]);
  }

  void putTables(String catalog, String schema, String table, String type, TableMetadata[] tables) throws Exception
  {
    List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    for (TableMetadata t : tables)
    {
      Map<String, String> item = new LinkedHashMap<String, String>();
      item.put("@type", t.getEntityType());
      for (String name : t.getAttributeNames())
        item.put(name, t.getAttribute(name));
      items.add(item);
    }
    write("TABLE", catalog, schema, table, type, -1, items);
  }

  /** The columns of a table; columns loaded for all tables (no names) answer for each table. */
  AttributeMetadata[] getColumns(String catalog, String schema, String table) throws Exception
  {
    List<Map<String, String>> items = read("COLUMNS", catalog, schema, table, null);
    if (items == null && table != null)
      items = only(read("COLUMNS", null, null, null, null), "@table", table);
    List<AttributeMetadata> columns = new ArrayList<AttributeMetadata>();
    for (Map<String, String> item : hit(items, "columns"))
    {
      AttributeMetadata c = new AttributeMetadata(item.remove("@name"), StringUtil.toInt(item.remove("@datatype"), 0), StringUtil.toInt(item.remove("@length"), 0));
      c.setKey(StringUtil.toBoolean(item.remove("@key"), false));
      c.setNullable(StringUtil.toBoolean(item.remove("@nullable"), true));
      c.setReadOnly(StringUtil.toBoolean(item.remove("@readonly"), false));
      c.setSource(item.remove("@catalog"), item.remove("@schema"), item.remove("@table"));
      for (Map.Entry<String, String> e : item.entrySet())
        c.setProperty(e.getKey(), e.getValue());
      columns.add(c);
    }
    return columns.toArray(new AttributeMetadata[0]);
  }

  void putColumns(String catalog, String schema, String table, AttributeMetadata[] columns) throws Exception
  {
    List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    for (AttributeMetadata c : columns)
    {
      Map<String, String> item = new LinkedHashMap<String, String>();
      item.put("@name", c.getName());
      item.put("@datatype", String.valueOf(c.getDataType()));
      item.put("@length", String.valueOf(c.getLength()));
      item.put("@key", String.valueOf(c.isKey()));
      item.put("@nullable", String.valueOf(c.isNullable()));
      item.put("@readonly", String.valueOf(c.isReadOnly()));
      item.put("@catalog", c.getCatalogName());
      item.put("@schema", c.getSchemaName());
      item.put("@table", c.getTableName());
      for (String name : c.getPropertyNames())
        item.put(name, c.getProperty(name));
      items.add(item);
    }
    write("COLUMNS", catalog, schema, table, null, -1, items);
  }

  IndexMetadata[] getIndexes(String catalog, String schema, String table) throws Exception
  {
    return rows(hit(read("INDEXES", catalog, schema, table, null), "indexes"), IndexMetadata::new, new IndexMetadata[0]);
  }

  void putIndexes(String catalog, String schema, String table, IndexMetadata[] indexes) throws Exception
  {
    write("INDEXES", catalog, schema, table, null, -1, values(indexes));
  }

  ProcedureMetadata[] getProcedures(String catalog, String schema, String procedure) throws Exception
  {
    return rows(hit(read("PROCEDURE", catalog, schema, procedure, null), "procedures"), ProcedureMetadata::new, new ProcedureMetadata[0]);
  }

  void putProcedures(String catalog, String schema, String procedure, ProcedureMetadata[] procedures) throws Exception
  {
    write("PROCEDURE", catalog, schema, procedure, null, -1, values(procedures));
  }

  ProcedureColumnMetadata[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception
  {
    return rows(hit(read("PARAMETERS", catalog, schema, procedure, null), "procedure parameters"), ProcedureColumnMetadata::new,
        new ProcedureColumnMetadata[0]);
  }

  void putProcedureColumns(String catalog, String schema, String procedure, ProcedureColumnMetadata[] parameters) throws Exception
  {
    write("PARAMETERS", catalog, schema, procedure, null, -1, values(parameters));
  }

  // ---- the table ----

  private static List<Map<String, String>> hit(List<Map<String, String>> items, String what) throws CacheMissException
  {
    if (items == null)
      throw new CacheMissException("The " + what + " are not in the metadata cache.");
    return items;
  }

  /** The items whose value of the name is the value (ignoring case); null stays null. */
  private static List<Map<String, String>> only(List<Map<String, String>> items, String name, String value)
  {
    if (items != null)
      items.removeIf(item -> !StringUtil.equalsIgnoreCase(item.get(name), value));
    return items;
  }

  private static String key(String part)
  {
    return part == null ? "" : part;
  }

  /** The items of the entry in their order, or null when the entry is not loaded. */
  private List<Map<String, String>> read(String kind, String catalog, String schema, String name, String type) throws Exception
  {
    Connection connection = this.session.getJdbcConnection();
    try (java.sql.PreparedStatement statement = connection.prepareStatement("SELECT ITEM, NAME, VAL FROM " + this.session.quote(TABLE)
        + " WHERE KIND = ? AND CATALOG_NAME = ? AND SCHEMA_NAME = ? AND OBJECT_NAME = ? AND OBJECT_TYPE = ? AND ITEM >= -1 ORDER BY ITEM, POS"))
    {
      String[] parts = { kind, key(catalog), key(schema), key(name), key(type) };
      for (int i = 0; i < parts.length; i++)
        statement.setString(i + 1, parts[i]);
      List<Map<String, String>> items = null;
      try (ResultSet rs = statement.executeQuery())
      {
        while (rs.next())
        {
          if (items == null)
            items = new ArrayList<Map<String, String>>();
          int item = rs.getInt(1);
          while (item >= 0 && items.size() <= item)
            items.add(new LinkedHashMap<String, String>());
          if (item >= 0)
            items.get(item).put(rs.getString(2), rs.getString(3));
        }
      }
      return items;
    }
  }

  /** Replaces the entry's items (marker -1: loaded) or its parent row (marker -2). */
  private synchronized void write(String kind, String catalog, String schema, String name, String type, int marker, List<Map<String, String>> items)
      throws Exception
  {
    Connection connection = this.session.getJdbcConnection();
    String where = " WHERE KIND = ? AND CATALOG_NAME = ? AND SCHEMA_NAME = ? AND OBJECT_NAME = ? AND OBJECT_TYPE = ?";
    String[] parts = { kind, key(catalog), key(schema), key(name), key(type) };
    try (java.sql.PreparedStatement delete = connection.prepareStatement("DELETE FROM " + this.session.quote(TABLE) + where
        + (marker == -1 ? " AND ITEM >= -1" : " AND ITEM = -2"));
        java.sql.PreparedStatement insert = connection.prepareStatement("INSERT INTO " + this.session.quote(TABLE)
            + " (KIND, CATALOG_NAME, SCHEMA_NAME, OBJECT_NAME, OBJECT_TYPE, ITEM, POS, NAME, VAL) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"))
    {
      for (int i = 0; i < parts.length; i++)
      {
        delete.setString(i + 1, parts[i]);
        insert.setString(i + 1, parts[i]);
      }
      delete.executeUpdate();
      for (int item = marker == -1 ? -1 : 0; item < (marker == -1 ? items.size() : 1); item++)
      {
        Map<String, String> values = item < 0 ? java.util.Collections.singletonMap("loaded", "true") : items.get(item);
        int pos = 0;
        for (Map.Entry<String, String> e : values.entrySet())
        {
          insert.setInt(6, marker == -2 ? -2 : item);
          insert.setInt(7, pos++);
          insert.setString(8, e.getKey());
          insert.setString(9, e.getValue());
          insert.addBatch();
        }
      }
      insert.executeBatch();
    }
  }

  private static List<Map<String, String>> values(ResultRow[] rows)
  {
    List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    for (ResultRow row : rows)
    {
      Map<String, String> item = new LinkedHashMap<String, String>();
      for (String name : row.getNames())
        item.put(name, row.getParameter(name));
      items.add(item);
    }
    return items;
  }

  private static <T extends ResultRow> T[] rows(List<Map<String, String>> items, Supplier<T> factory, T[] type)
  {
    List<T> rows = new ArrayList<T>();
    for (Map<String, String> item : items)
    {
      T row = factory.get();
      for (Map.Entry<String, String> e : item.entrySet())
        row.setParameter(e.getKey(), e.getValue());
      rows.add(row);
    }
    return rows.toArray(type);
  }
}

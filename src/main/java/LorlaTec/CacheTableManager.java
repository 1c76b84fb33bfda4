package LorlaTec;

import java.sql.Statement;

/** Tables of the cache database. */
final class CacheTableManager
{
  private CacheTableManager()
  {
  }

  static boolean exists(SourceContext cache, NameEntry table) throws Exception
  {
    return cache.getColumns(null, table.getSchema(), table.getLogicalName()).length > 0;
  }

  static void drop(SourceContext cache, NameEntry table) throws Exception
  {
    SyncConnection connection = (SyncConnection)cache;
    try (Statement statement = connection.getJdbcConnection().createStatement())
    {
      statement.executeUpdate("DROP TABLE " + qualify(connection, table));
    }
  }

  /** [schema.]table as identifiers of the cache database. */
  static String qualify(SyncConnection connection, NameEntry table)
  {
    return (table.getSchema() == null ? "" : connection.quote(table.getSchema()) + ".") + connection.quote(table.getLogicalName());
  }
}

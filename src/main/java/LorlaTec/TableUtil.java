package LorlaTec;

import java.sql.Statement;

/** Copies a table of the cache database. */
final class TableUtil
{
  private TableUtil()
  {
  }

  /** Makes `to` with the columns and rows of `from`. */
  static void copyTable(SourceContext source, NameEntry from, NameEntry to) throws Exception
  {
    SyncConnection connection = (SyncConnection)source;
    try (Statement statement = connection.getJdbcConnection().createStatement())
    {
      statement.executeUpdate("CREATE TABLE " + CacheTableManager.qualify(connection, to) + " AS SELECT * FROM "
          + CacheTableManager.qualify(connection, from));
    }
  }
}

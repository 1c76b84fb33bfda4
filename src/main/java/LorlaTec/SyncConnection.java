package LorlaTec;

import java.sql.Connection;
import java.sql.SQLException;

/** The database REPLICATE and CACHE write to (the cache database). */
interface SyncConnection
{
  String getCatalog();

  String getSchema();

  /** The name as an identifier of the database: in the case it keeps unquoted names in, quoted. */
  String quote(String name);

  Connection getJdbcConnection() throws SQLException;
}

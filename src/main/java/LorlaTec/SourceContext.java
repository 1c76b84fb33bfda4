package LorlaTec;

/** Where a system table reads what it lists from: the connection that runs the query. */
interface SourceContext
{
  /** Makes the statement ready to run on this source. */
  PreparedStatement prepare(StatementRequest request) throws Exception;

  /** Runs a prepared SELECT; maxRows caps the rows when above 0. */
  QueryResult executeQuery(PreparedStatement statement, int maxRows, int mode) throws Exception;

  /** The columns of a table of this source (none when it has no such table). */
  AttributeMetadata[] getColumns(String catalog, String schema, String table) throws Exception;
}

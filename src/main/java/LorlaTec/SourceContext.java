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

  // The metadata of the source (MetadataCacheContext reads it): by default the rows of its system tables, named ones when a name is given.

  default CatalogMetadata[] getCatalogs() throws Exception
  {
    return BaseMetadataContext.rows(this, "sys_catalogs", null, null, CatalogMetadata::new).toArray(new CatalogMetadata[0]);
  }

  default SchemaMetadata[] getSchemas(String catalog) throws Exception
  {
    return BaseMetadataContext.rows(this, "sys_schemas", "CatalogName", catalog, SchemaMetadata::new).toArray(new SchemaMetadata[0]);
  }

  default TableMetadata[] getTables(String catalog, String schema, String table, String[] types) throws Exception
  {
    return BaseMetadataContext.tables(BaseMetadataContext.rows(this, "sys_tables", "TableName", table, ResultRow::new), types);
  }

  default IndexMetadata[] getIndexes(String catalog, String schema, String table) throws Exception
  {
    return BaseMetadataContext.rows(this, "sys_indexes", "TableName", table, IndexMetadata::new).toArray(new IndexMetadata[0]);
  }

  default ProcedureMetadata[] getProcedures(String catalog, String schema, String procedure) throws Exception
  {
    return BaseMetadataContext.rows(this, "sys_procedures", "ProcedureName", procedure, ProcedureMetadata::new).toArray(new ProcedureMetadata[0]);
  }

  default ProcedureColumnMetadata[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception
  {
    return BaseMetadataContext.rows(this, "sys_procedureparameters", "ProcedureName", procedure, ProcedureColumnMetadata::new)
        .toArray(new ProcedureColumnMetadata[0]);
  }
}

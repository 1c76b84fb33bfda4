package LorlaTec;

/** A schema of a source: a row of its sys_schemas (CatalogName, SchemaName). */
class SchemaMetadata extends ResultRow
{
}

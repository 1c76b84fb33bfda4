package LorlaTec;

/** The kinds of metadata a MetadataCacheContext may cache. */
enum MetadataType
{
  Catalogs, Schemas, Tables, Columns, Procedures, SpParameters, Indexes
}

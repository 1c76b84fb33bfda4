package LorlaTec;

/** Which kinds of metadata a MetadataCacheContext keeps in the cache (the cachemetadata* settings); the others go to the source. */
class CacheFlags
{
  boolean cacheCatalogs;
  boolean cacheSchemas;
  boolean cacheTables;
  boolean cacheViews;
  boolean cacheColumns;
  boolean cacheProcedures;
  boolean cacheProcedureParameters;
  boolean cacheIndexes;
}

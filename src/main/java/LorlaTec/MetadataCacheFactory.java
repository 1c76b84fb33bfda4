package LorlaTec;

/** Makes the metadata cache of a connection: the store in its cache database (CacheSession). */
class MetadataCacheFactory
{
  MetadataCacheStore createCache(ConnectionContext settings) throws Exception
  {
    if (settings.getSessionContext() == null)
      throw new CrmException("MetadataCacheContext", "The connection has no cache database.");
    return new MetadataCacheStore(settings, settings.getSessionContext());
  }
}

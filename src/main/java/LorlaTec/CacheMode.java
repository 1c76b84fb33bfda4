package LorlaTec;

/** The modes of a metadata cache (flags of MetadataCacheStore.getMode). */
final class CacheMode
{
  /** The metadata is read from the cache alone once there (Offline): the source only fills what is missing. */
  static final long CACHE_ONLY = 1;

  private CacheMode()
  {
  }
}

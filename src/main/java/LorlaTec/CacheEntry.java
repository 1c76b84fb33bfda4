package LorlaTec;

/** A table held in the query cache and when it was filled. */
class CacheEntry
{
  private final long created = System.currentTimeMillis();
  private final int lifetime;

  /** lifetime: the seconds the entry stays fresh (below 0: for ever). */
  CacheEntry(int lifetime)
  {
    this.lifetime = lifetime;
  }

  /** Whether the entry is older than the tolerance in seconds (below 0: the entry's own lifetime). */
  boolean isExpired(int tolerance)
  {
    int seconds = tolerance >= 0 ? tolerance : this.lifetime;
    return seconds >= 0 && System.currentTimeMillis() - this.created > seconds * 1000L;
  }
}

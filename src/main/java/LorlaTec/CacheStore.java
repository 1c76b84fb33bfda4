package LorlaTec;

/** What a SessionCache holds, as counted for it: the tables added since it was last cleared and when it last changed. */
class CacheStore
{
  private final SessionCache owner;
  private int entryCount;
  private long lastChange;

  CacheStore(SessionCache owner)
  {
    this.owner = owner;
  }

  void onEntryAdded()
  {
    this.entryCount++;
    this.lastChange = System.currentTimeMillis();
  }

  void onCleared()
  {
    this.entryCount = 0;
    this.lastChange = System.currentTimeMillis();
  }
}

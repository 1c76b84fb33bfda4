package LorlaTec;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The connection pool (UseConnectionPooling): connections with the same settings share the settings
 * of a closed one, with what it keeps (its sign-in), up to PoolMaxSize at once. An idle one is
 * dropped after PoolIdleTimeout seconds (down to PoolMinSize), any one after ConnectionLifeTime
 * seconds (0: never); a connect waits PoolWaitTime seconds for a free one.
 */
public final class ConnectionManager
{
  private static final ConnectionManager instance = new ConnectionManager();

  private final Map<String, Pool> pools = new HashMap<String, Pool>();

  private static final class Pool
  {
    final List<ConnectionContext> idle = new ArrayList<ConnectionContext>();
    final Map<ConnectionContext, long[]> times = new HashMap<ConnectionContext, long[]>(); // created, last released
    int open;
  }

  private ConnectionManager()
  {
  }

  public static ConnectionManager getInstance()
  {
    return instance;
  }

  /** The settings for a new connection: pooled ones when pooling is on, else new ones. */
  public synchronized ConnectionContext acquire(Map<String, String> properties) throws SQLException
  {
    ConnectionContext fresh = new ConnectionContext(properties);
    if (!fresh.getBooleanProperty("UseConnectionPooling", false))
      return fresh;
    String key = fresh.getProperties().toString();
    Pool pool = this.pools.computeIfAbsent(key, k -> new Pool());
    long deadline = System.currentTimeMillis() + 1000L * fresh.getIntProperty("PoolWaitTime", 60);
    while (true)
    {
      expire(pool, fresh);
      if (!pool.idle.isEmpty())
        return pool.idle.remove(pool.idle.size() - 1);
      if (pool.open < fresh.getIntProperty("PoolMaxSize", 100))
      {
        pool.open++;
        pool.times.put(fresh, new long[] { System.currentTimeMillis(), 0 });
        return fresh;
      }
      long wait = deadline - System.currentTimeMillis();
      if (wait <= 0)
        throw SQLExceptions.fromMessage("Timed out waiting for a free connection in the pool.");
      try
      {
        wait(wait);
      }
      catch (InterruptedException ex)
      {
        Thread.currentThread().interrupt();
        throw SQLExceptions.fromException(ex);
      }
    }
  }

  /** Gives the settings of a closed connection back to its pool. */
  public synchronized void release(ConnectionContext settings) throws Exception
  {
    for (Pool pool : this.pools.values())
    {
      long[] times = pool.times.get(settings);
      if (times != null)
      {
        times[1] = System.currentTimeMillis();
        pool.idle.add(settings);
        expire(pool, settings);
        notifyAll();
        return;
      }
    }
  }

  private void expire(Pool pool, ConnectionContext settings)
  {
    long now = System.currentTimeMillis();
    long idleTimeout = 1000L * settings.getIntProperty("PoolIdleTimeout", 60);
    long lifeTime = 1000L * settings.getIntProperty("ConnectionLifeTime", 0);
    for (int i = pool.idle.size() - 1; i >= 0; i--)
    {
      long[] times = pool.times.get(pool.idle.get(i));
      boolean tooOld = lifeTime > 0 && now - times[0] > lifeTime;
      boolean idleTooLong = now - times[1] > idleTimeout && pool.open > settings.getIntProperty("PoolMinSize", 1);
      if (tooOld || idleTooLong)
      {
        pool.times.remove(pool.idle.remove(i));
        pool.open--;
      }
    }
  }
}

/*
 * Keeps a named registry of caches of SQL query results, one per name. A fetch first skips
 * commands that use configured server-side functions, then runs under one lock: the session is
 * taken from the request, an existing entry is reused if still fresh, or a cache table is filled
 * and an entry recorded. Queries then run against the cache source; a failing query or an empty
 * fill evicts the entry. Entry names are lowercased, and when the last entry goes the whole cache
 * is cleared and its store told.
 */
package LorlaTec;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

class SessionCache
//
// Maintains cached sql results
//
{
    /**
     * Registry of caches by name; every access is synchronized on this table.
     */
    private static final Hashtable<String, SessionCache> instances;
    public static final int MODE_DEFAULT = 0;
    /**
     * Used only by removeEntry; any other action value is treated as a fetch in dispatch.
     */
    private static final int MODE_REMOVE_ENTRY = 1;
    public static final int MODE_CACHE_SQL = 2;
    public static final int MODE_CACHE_TABLE = 3;
    static {
        instances = new Hashtable<String, SessionCache>();
    }

    private boolean enabled = true;
    /**
     * Used as the entry lifetime only after setLifetime has turned enabled off.
     */
    private int lifetime = -1;
    private final Object lock = new Object();
    private Hashtable<String, CacheEntry> entries = new Hashtable<String, CacheEntry>();
    private CacheStore store = null;
    private CacheSession session = null;

    private SessionCache() throws Exception
    {
        store = new CacheStore(this);
    }

    /**
     * Returns null for a name that forName has not created.
     */
    public static SessionCache getInstance(String name)
    {
        synchronized(instances)
        {
            return instances.get(name);
        }
    }

    /**
     * Switches to a fixed lifetime: from now on shouldUseCache uses this value instead of the
     * session's cache level, for example 60 for setLifetime(60).
     */
    public void setLifetime(int value)
    {
        lifetime = value;
        enabled = false;
    }

    /**
     * The check and insert share one lock, so two callers with the same name get the same
     * instance.
     */
    public static SessionCache forName(String name) throws Exception
    {
        synchronized(instances)
        {
            if(instances.containsKey(name))
            {
                return instances.get(name);
            }

            SessionCache instance = new SessionCache();
            instances.put(name, instance);
            return instance;
        }
    }

    /**
     * Exceptions are swallowed, so a failed eviction is silent; a string argument makes dispatch
     * reuse the session remembered from the latest fetch.
     */
    public void removeEntry(String name)
    {
        try
        {
            dispatch(MODE_REMOVE_ENTRY, name);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Names come back lowercased, as they are stored.
     */
    public String[] listEntries()
    {
        List<String> list = new ArrayList<String>();
        for(Enumeration<String> en = entries.keys(); en.hasMoreElements();)
        {
            list.add(en.nextElement());
        }

        return list.toArray(new String[list.size()]);
    }

    public CacheEntry lookupEntry(String name)
    {
        return entries.get(name.toLowerCase());
    }

    public QueryResult fetch(FetchRequest req) throws Exception
    {
        return fetch(MODE_DEFAULT, req);
    }

    //
    // Invoke action by id
    //
    public QueryResult fetch(int action, FetchRequest req) throws Exception
    {
        // A null result means the cache was not used and the caller must run the query elsewhere.
        if(hasServerSideFunctions(req))
        {
            return null;
        }

        return (QueryResult)dispatch(action, req);
    }

    /**
     * True when any configured server-side function name has a nonempty argument list in the
     * command.
     */
    private boolean hasServerSideFunctions(FetchRequest req)
    {
        Command cmd = req.getStatement().getCommand();
        if(cmd != null)
        {
            String[] funcs = req.getSettings().getValues(ConnectionProperty.ServerSideFunctions, new String[0]);
            for(String func : funcs)
            {
                CloneableList args = cmd.getArguments(func, null);
                if(args != null && args.size() > 0)
                {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean containsEntry(String name)
    {
        return entries.containsKey(name.toLowerCase());
    }

    /**
     * Fills the cache for the request and records an entry under the table name; returns false,
     * without an entry, when there is no source, no command or no rows.
     */
    private boolean prepareEntry(SourceContext con, int mode, FetchRequest req, int lifetime) throws Exception
    {
        if(con == null)
        {
            return false;
        }

        SqlStatement stmt = req.getStatement();
        if(stmt.getCommand() == null)
        {
            return false;
        }

        String table = stmt.getCommand().getTableRef().getLogicalName();
        String schema = stmt.getCommand().getTableRef().getSchema();
        PreparedStatement pstatement = null;
        QueryResult result = null;
        int count = 0;
        try
        {
            // Table mode reads only a cache table that already exists; otherwise count stays 0 and
            // the entry is evicted below.
            if(mode == MODE_CACHE_TABLE)
            {
                if(CacheTableManager.exists(con, new NameEntry(table)))
                {
                    ClientConfig config = stmt.getConfig();
                    QueryBuilder builder = new QueryBuilder(null);
                    builder.setTable(config.getTableRef());
                    builder.setSchema(config.getSchemaName());
                    pstatement = con.prepare( new StatementRequest(SqlStatement.parse(SqlGenerator.shared()
                            .generate(builder)), 1));
                    result = con.executeQuery(pstatement, req.getFetchOptions(), 0);
                    count = result.rowCount();
                }
            }
            else
            {
                int forwardOnly = 0;
                SqlStatement sqlStatement = null;
                if(mode == MODE_CACHE_SQL)
                {
                    // SQL mode caches the statement's own generated SQL; the other modes cache the
                    // whole table, with the schema bracketed only when present.
                    sqlStatement = SqlStatement.parse("CACHE " + SqlGenerator.shared().generate(stmt.getConfig()));
                }
                else
                {
                    sqlStatement = SqlStatement.parse("CACHE SELECT * FROM " + (StringUtil.isNullOrEmpty(schema) ? "" : ("[" + schema + "]."))
                        + "[" + table + "]");
                    forwardOnly = 1;
                }

                CommandExecutor exec = new CommandExecutor(false);
                exec.setSettings(req.getSettings());
                exec.setStatement(sqlStatement);
                exec.setResultMode(1);
                exec.prepareCommand();
                exec.setSource(con);
                exec.options.typeCode = 58;
                exec.options.cacheFlag = forwardOnly;
                exec.options.cursorMode = 0;
                result = exec.execute(req.getFetchOptions());
                count = result.rowCount();
            }
        }
        finally
        {
            // The row count is read before this point, so closing here loses nothing; close errors
            // are ignored.
            if(result != null)
            {
                try
                {
                    result.close();
                }
                catch(Exception e)
                {
                }
            }
            // ignore any errors that occur in Close()
            if(pstatement != null)
            {
               try
               {
                   pstatement.close();
               }
               catch(Exception e)
               {
               }
            }
        }

        // An empty fill is not kept as an entry.
        if(count <= 0)
        {
            evictEntry(con, table);
            return false;
        }

        putEntry(table, lifetime);
        return true;
    }

    private void putEntry(String key, int lifetime)
    {
        entries.put(key.toLowerCase(), new CacheEntry(lifetime));
        store.onEntryAdded();
    }

    private Object dispatch(int action, Object args) throws Exception
    {
        synchronized(lock)
        {
            // A fetch request brings its own session, which is remembered; a plain string argument
            // reuses the remembered one.
            CacheSession localSession = args instanceof FetchRequest ? ((FetchRequest)args).getSettings().getSessionContext() : session;
            session = localSession;
            switch(action)
            {
                case MODE_REMOVE_ENTRY:
                    evictEntry(localSession.connection(false).getSourceContext(), (String)args);
                    return null;

                default:
                {
                    // All actions other than removal reach executeFetch, with a connection asked
                    // for with true rather than false.
                    return executeFetch(localSession.connection(true).getSourceContext(), action, args);
                }
            }
        }
    }

    //
    // Run the statement against the cache, preparing the cache entry first
    //
    private Object executeFetch(
        SourceContext con,
        int action,
        Object args) throws Exception
    {
        FetchRequest request = (FetchRequest)args;
        SqlStatement statement = request.getStatement();
        String cacheKey = statement.getCommand().getCacheKey();

        // Returns null when no fresh entry exists and none could be prepared.
        if(!shouldUseCache(con, request, action))
        {
            return null;
        }

        QueryResult result = null;
        try
        {
            PreparedStatement pstatement = con.prepare(new StatementRequest(statement, 1));
            result = con.executeQuery(pstatement, request.getFetchOptions(), 0);
        }
        catch(Exception e)
        {
            // A failing query evicts its entry and yields null instead of the exception.
            evictEntry(con, cacheKey);
        }

        return result;
    }

    /**
     * Drops the cache table and forgets the entry; a failed drop clears every entry, and an empty
     * map afterwards notifies the store.
     */
    private void evictEntry(SourceContext localDs, String key)
    {
        if(localDs == null)
            return;

        if(entries.containsKey(key.toLowerCase()))
        {
            try
            {
                CacheTableManager.drop(localDs, new NameEntry(key));
            }
            catch(Exception e)
            {
                clearAll();
            }

            entries.remove(key.toLowerCase());
        }

        // This also runs when the key was not present, so an empty cache is cleared again.
        if(entries.size() <= 0)
        {
            clearAll();
        }
    }

    private boolean shouldUseCache(SourceContext localDs, FetchRequest req, int action) throws Exception
    {
        Command cmd = req.getStatement().getCommand();
        CacheSession localSess = req.getSettings().getSessionContext();
        // The session's cache level applies unless setLifetime has switched to the fixed value.
        int cacheLifetime = enabled ? localSess.getCacheLevel() : lifetime;
        // Only the default mode reuses an entry; an expired one is evicted and rebuilt, and other
        // modes always rebuild.
        if(action == MODE_DEFAULT && containsEntry(cmd.getCacheKey()))
        {
            if(lookupEntry(cmd.getCacheKey()).isExpired(cacheLifetime))
            {
                evictEntry(localDs, cmd.getCacheKey());
            }
            else
            {
                return true;
            }
        }

        return prepareEntry(localDs, action, req, cacheLifetime);
    }

    /**
     * Notifies the store before the entries are dropped.
     */
    private void clearAll()
    {
        store.onCleared();
        entries.clear();
    }
}

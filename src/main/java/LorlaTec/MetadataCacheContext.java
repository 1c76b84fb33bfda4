package LorlaTec;

import java.util.ArrayList;
import java.util.List;

/**
 * MetadataCacheContext caches the metadata read from a source context. Actual metadata caching is implemented through the  {@link
 * MetadataCacheStore} object.
 */
public class MetadataCacheContext extends BaseMetadataContext
{
    private MetadataCacheStore cache;
    private CacheFlags cacheFlags;
    private ConnectionContext settings;
    private SourceContext source;
    private TableTypes tableTypes;
    
    //--------------------------- constructors ---------------------------------

    public MetadataCacheContext(final ConnectionContext settings, final SourceContext source)
    {
        super(settings, source);

        this.settings = settings;
        this.source = source;
        cacheFlags = readCacheFlags(this.settings);
    }
    
    //--------------------------- metadata queries -----------------------------

    @Override
    public CatalogMetadata[] getCatalogs() throws Exception 
    {
        if (!cacheFlags.cacheCatalogs)
            return source.getCatalogs();

        CatalogMetadata[] result = null;
        MetadataCacheStore cache = this.cache;
        Object writeLock = null;

        // If the context operates in the cache only mode, make sure
        // that there is data in the cache
        if (hasCacheMode(cache,CacheMode.CACHE_ONLY))
        {
            // Try to get data
            try 
            {
                result = cache.getCatalogs();
            }
            catch (final CacheMissException e)
            {
                writeLock = cache.getWriteLock("CATALOG",null,null,null);
                synchronized(writeLock)
                {
                    loadCatalogs();
                }
            }
            if (result != null)
                return result;
        }
        // Either cache only with no data, forcing a refresh, or read-only
        // cache mode
        synchronized (cache.getReadLock("CATALOG",null,null,null))
        {
            try 
            {
                result = cache.getCatalogs();
            }
            catch (final CacheMissException e)
            {
                // No data, refreshing from server
                if (writeLock == null)
                    writeLock = cache.getWriteLock("CATALOG",null,null,null);
                synchronized(writeLock)
                {
                    loadCatalogs();
                }
            }
            if (result != null)
                return result;

            // loading from server
            if (writeLock == null)
                writeLock = cache.getWriteLock("CATALOG",null,null,null);
            synchronized(writeLock)
            {
                try
                {
                    // default could be null in case we have a partial load
                    result = cache.getCatalogs();
                }
                catch (final CacheMissException e)
                {
                    cache.registerEntry(null,null,null,"ROOT","CATALOG");
                }
                // no data, something went very wrong
                if (result != null)
                    return result;

                // Loading data, updating the parent as well
                result = source.getCatalogs();
                cache.putCatalogs(result);
                return result;
            }
        }
    }

    @Override
    public SchemaMetadata[] getSchemas(final String catalog) throws Exception 
    {
        if (!cacheFlags.cacheSchemas)
            return source.getSchemas(catalog);

        SchemaMetadata[] result = null;
        MetadataCacheStore cache = this.cache;
        Object writeLock = null;

        // If the context operates in the cache only mode, make sure
        // that there is data in the cache
        if (hasCacheMode(cache,CacheMode.CACHE_ONLY))
        {
            // Try to get data
            try 
            {
                result = cache.getSchemas(catalog);
            }
            catch (final CacheMissException e)
            {
                writeLock = cache.getWriteLock("SCHEMA",catalog,null,null);
                synchronized(writeLock)
                {
                    loadSchemas(catalog);
                }
            }
            if (result != null)
                return result;
        }
        // Either cache only with no data, forcing a refresh, or read-only
        // cache mode
        synchronized (cache.getReadLock("SCHEMA",catalog,null,null))
        {
            try 
            {
                result = cache.getSchemas(catalog);
            }
            catch (final CacheMissException e)
            {
                // No data, refreshing from server
                if (writeLock == null)
                    writeLock = cache.getWriteLock("SCHEMA",catalog,null,null);
                synchronized(writeLock)
                {
                    loadSchemas(catalog);
                }
            }
            if (result != null)
                return result;

            // loading from server
            if (writeLock == null)
                writeLock = cache.getWriteLock("SCHEMA",catalog,null,null);
            synchronized(writeLock)
            {
                try
                {
                    // default could be null in case we have a partial load
                    result = cache.getSchemas(catalog);
                }
                catch (final CacheMissException e)
                {
                    cache.registerEntry(catalog,null,null,"CATALOG","SCHEMA");
                }
                // no data, something went very wrong
                if (result != null)
                    return result;

                // Loading data, updating the parent as well
                result = source.getSchemas(catalog);
                cache.putSchemas(catalog,result);
                return result;
            }
        }
    }

    @Override
    public TableMetadata[] getTables(final String catalog, final String schemaPattern, final String tablePattern,final String[] types) throws Exception
    {
        // If not caching return
        if (!cacheFlags.cacheTables)
            return source.getTables(catalog, schemaPattern, tablePattern, types);

        List<TableMetadata> tableList = new ArrayList<>();
        if (types == null)
        {
            String[] tableTypesList = null;
            String[] viewTypesList = null;

            // Use default types configured for the connection
            if (tableTypes != null)
            {
                tableTypesList = tableTypes.getTypeNames();
                viewTypesList = tableTypes.getViewNames();
            }
            else
            {
                tableTypesList = new String[]{"TABLE"};
                viewTypesList = new String[]{"VIEW"};
            }

            for (int i = 0; ((tableTypesList != null) && (i < tableTypesList.length)); i++)
            {
                TableMetadata[] tables = getTable(catalog, schemaPattern, tablePattern, tableTypesList[i]);
                for (int ii = 0; ii < tables.length; ii++)
                    tableList.add(tables[ii]);
            }
            for (int i = 0; ((viewTypesList != null) && (i < viewTypesList.length)); i++)
            {
                TableMetadata[] views = getTable(catalog, schemaPattern, tablePattern, viewTypesList[i]);
                for (int ii = 0; ii < views.length; ii++)
                    tableList.add(views[ii]);
            }
        }
        else 
        {
            // Request for the specified table/view types
            for (int i = 0; ((types != null) && (i < types.length)); i++)
            {
                TableMetadata[] tblList = getTable(catalog, schemaPattern,tablePattern, types[i]);
                for (int ii = 0; ii < tblList.length; ii++)
                    tableList.add(tblList[ii]);
            }
        }
        TableMetadata[] tables = new TableMetadata[tableList.size()];
        return tableList.toArray(tables);
    }

    @Override
    public AttributeMetadata[] getColumns(final String catalog, final String schemaPattern, final String tablePattern) throws Exception
    {
        if (!cacheFlags.cacheColumns)
            return source.getColumns(catalog, schemaPattern, tablePattern);

        AttributeMetadata[] result = null;
        MetadataCacheStore cache = this.cache;
        Object writeLock = null;

        // If the context operates in the cache only mode, make sure
        // that there is data in the cache
        if (hasCacheMode(cache,CacheMode.CACHE_ONLY))
        {
            // Try to get data
            try 
            {
                result = cache.getColumns(catalog,schemaPattern,tablePattern);
            }
            catch (final CacheMissException e)
            {
                writeLock = cache.getWriteLock("COLUMNS",catalog,schemaPattern,tablePattern);
                synchronized(writeLock)
                {
                    loadColumns(catalog,schemaPattern,tablePattern);
                }
            }
            if (result != null)
                return result;
        }
        // Either cache only with no data, forcing a refresh, or read-only
        // cache mode
        Object lock = cache.getReadLock("COLUMNS",catalog,schemaPattern,tablePattern);
        boolean fullTableQuery = hasFullMetadataQuery("Columns");
        synchronized (lock)
        {
            try 
            {
                result = cache.getColumns(catalog,schemaPattern,tablePattern);
            }
            catch (final CacheMissException e)
            {
                // No data, refreshing from server
                if (writeLock == null)
                    writeLock = cache.getWriteLock("COLUMNS",catalog,schemaPattern,tablePattern);
                synchronized(writeLock)
                {
                    loadColumns(catalog,schemaPattern,tablePattern);
                }
            }
            if (result != null)
                return result;

            // loading from server
            if (writeLock == null)
                writeLock = cache.getWriteLock("COLUMNS",catalog,schemaPattern,tablePattern);
            synchronized(writeLock)
            {
                try
                {
                    // default could be null in case we have a partial load
                    result = cache.getColumns(catalog,schemaPattern,tablePattern);
                }
                catch (final CacheMissException e)
                {
                    cache.registerEntry(catalog,schemaPattern,tablePattern,"TABLE","COLUMNS");
                }
                // loading data, we have everything
                if (result != null)
                    return result;

                String c = catalog;
                String s = schemaPattern;
                String t = tablePattern;

                // If it is needed to load the full metadata tree - set patterns
                // to the most inclusive values
                if (fullTableQuery)
                {
                    c = null;
                    s = null;
                    t = null;
                }

                // Loading data, updating the parent as well
                result = source.getColumns(c,s,t);
                cache.putColumns(c,s,t,result);
            }

            // If only column data for the requested column has to be cached - set the result
            if (fullTableQuery)
                result = cache.getColumns(catalog,schemaPattern,tablePattern);
            return result;
        }
    }

    @Override
    public IndexMetadata[] getIndexes(final String catalog, final String schemaPattern, final String tablePattern) throws Exception 
    {
        if (!cacheFlags.cacheIndexes)
            return source.getIndexes(catalog, schemaPattern, tablePattern);

        IndexMetadata[] result = null;
        MetadataCacheStore cache = this.cache;
        Object writeLock = null;

        // If the context operates in the cache only mode, make sure
        // that there is data in the cache
        if (hasCacheMode(cache,CacheMode.CACHE_ONLY))
        {
            // Try to get data
            try 
            {
                result = cache.getIndexes(catalog,schemaPattern,tablePattern);
            }
            catch (final CacheMissException e)
            {
                writeLock = cache.getWriteLock("INDEXES",catalog,schemaPattern,tablePattern);
                synchronized(writeLock)
                {
                    loadIndexes(catalog,schemaPattern,tablePattern);
                }
            }
            if (result != null)
                return result;
        }
        // Either cache only with no data, forcing a refresh, or read-only
        // cache mode
        synchronized (cache.getReadLock("INDEXES",catalog,schemaPattern,tablePattern))
        {
            try 
            {
                result = cache.getIndexes(catalog,schemaPattern,tablePattern);
            }
            catch (final CacheMissException e)
            {
                // No data, refreshing from server
                if (writeLock == null)
                    writeLock = cache.getWriteLock("INDEXES",catalog,schemaPattern,tablePattern);
                synchronized(writeLock)
                {
                    loadIndexes(catalog,schemaPattern,tablePattern);
                }
            }
            if (result != null)
                return result;

            // loading from server
            if (writeLock == null)
                writeLock = cache.getWriteLock("INDEXES",catalog,schemaPattern,tablePattern);
            synchronized(writeLock)
            {
                try
                {
                    // default could be null in case we have a partial load
                    result = cache.getIndexes(catalog,schemaPattern,tablePattern);
                }
                catch (final CacheMissException e)
                {
                    cache.registerEntry(catalog,schemaPattern,tablePattern,"TABLE","INDEXES");
                }
                // loading data, we have everything
                if (result != null)
                    return result;

                // Loading data, updating the parent as well
                result = source.getIndexes(catalog,schemaPattern,tablePattern);
                cache.putIndexes(catalog,schemaPattern,tablePattern,result);
                return result;
            }
        }        
    }

    @Override
    public ProcedureMetadata[] getProcedures(final String catalog, final String schemaPattern, final String procedurePattern) throws Exception 
    {
        if (!cacheFlags.cacheProcedures)
            return source.getProcedures(catalog, schemaPattern, procedurePattern);

        ProcedureMetadata[] result = null;

        MetadataCacheStore cache = this.cache;
        Object writeLock = null;

        // If the context operates in the cache only mode, make sure
        // that there is data in the cache
        if (hasCacheMode(cache,CacheMode.CACHE_ONLY))
        {
            // Try to get data
            try 
            {
                result = cache.getProcedures(catalog,schemaPattern,procedurePattern);
            }
            catch (final CacheMissException e)
            {
                writeLock = cache.getWriteLock("PROCEDURE",catalog,schemaPattern,procedurePattern);
                synchronized(writeLock)
                {
                    loadProcedures(catalog,schemaPattern,procedurePattern);
                }
            }
            if (result != null)
                return result;
        }
        // Either cache only with no data, forcing a refresh, or read-only
        // cache mode
        synchronized(cache.getReadLock("PROCEDURE",catalog,schemaPattern,procedurePattern))
        {
            try 
            {
                result = cache.getProcedures(catalog,schemaPattern,procedurePattern);
            }
            catch (final CacheMissException e)
            {
                // No data, refreshing from server
                writeLock = cache.getWriteLock("PROCEDURE",catalog,schemaPattern,procedurePattern);
                synchronized(writeLock)
                {
                    loadProcedures(catalog,schemaPattern,procedurePattern);
                }
            }
            if (result != null)
                return result;

            // loading from server
            if (writeLock == null)
                writeLock = cache.getWriteLock("PROCEDURE",catalog,schemaPattern,procedurePattern);
            synchronized(writeLock)
            {
                try
                {
                    // default could be null in case we have a partial load
                    result = cache.getProcedures(catalog,schemaPattern,procedurePattern);
                }
                catch (final CacheMissException e)
                {
                    cache.registerEntry(catalog,schemaPattern,procedurePattern,"PROCEDURE","PARAMETERS");
                }
                if (result != null)
                    return result;

                // Loading data, updating the parent as well
                result = source.getProcedures(catalog,schemaPattern,procedurePattern);
                cache.putProcedures(catalog,schemaPattern,procedurePattern,result);
                return result;
            }
        }        
    }

    @Override
    public ProcedureColumnMetadata[] getProcedureColumns(final String catalog, final String schemaPattern, final String procedurePattern) throws Exception
    {
        if (!cacheFlags.cacheProcedureParameters)
            return source.getProcedureColumns(catalog, schemaPattern, procedurePattern);

        ProcedureColumnMetadata[] result = null;
        MetadataCacheStore cache = this.cache;
        Object writeLock = null;

        // If the context operates in the cache only mode, make sure
        // that there is data in the cache
        if (hasCacheMode(cache,CacheMode.CACHE_ONLY))
        {
            // Try to get data
            try 
            {
                result = cache.getProcedureColumns(catalog,schemaPattern,procedurePattern);
            }
            catch (final CacheMissException e)
            {
                writeLock = cache.getWriteLock("PARAMETERS",catalog,schemaPattern,procedurePattern);
                synchronized(writeLock)
                {
                    result = loadProcedureColumns(catalog,schemaPattern,procedurePattern);
                }
            }
            if (result != null)
                return result;
        }
        // Either cache only with no data, forcing a refresh, or read-only
        // cache mode
        synchronized(cache.getReadLock("PARAMETERS",catalog,schemaPattern,procedurePattern))
        {
            try 
            {
                result = cache.getProcedureColumns(catalog,schemaPattern,procedurePattern);
            }
            catch (final CacheMissException e)
            {
                // No data, refreshing from server
                if (writeLock == null)
                    writeLock = cache.getWriteLock("PARAMETERS",catalog,schemaPattern,procedurePattern);
                synchronized(writeLock)
                {
                    result = loadProcedureColumns(catalog,schemaPattern,procedurePattern);
                }
            }
            if (result != null)
                return result;

            // loading from server
            if (writeLock == null)
                writeLock = cache.getWriteLock("PARAMETERS",catalog,schemaPattern,procedurePattern);
            synchronized(writeLock)
            {
                try
                {
                    // default could be null in case we have a partial load
                    result = cache.getProcedureColumns(catalog,schemaPattern,procedurePattern);
                }
                catch (final CacheMissException e)
                {
                    cache.registerEntry(catalog,schemaPattern,procedurePattern,"PROCEDURE","PARAMETERS");
                }
                // loading data, we have everything
                if (result != null)
                    return result;

                // Loading data, updating the parent as well
                result = source.getProcedureColumns(catalog,schemaPattern,procedurePattern);
                cache.putProcedureColumns(catalog,schemaPattern,procedurePattern,result);
                return result;
            }
        }
        
    }
    
    
    /** Drops what the cache holds (SYS_CLEARMETADATACACHE). */
    public void clear() throws Exception
    {
        if (cache != null)
            cache.clear();
    }

    // --------------------------- BaseMetadataContext ----------------------------
    @Override
    public void initialize() throws Exception 
    {
        if (source==null)
            throw new CrmException("MetadataCacheContext","There is no source DataContext!");

        try
        {
            tableTypes = (TableTypes) settings.getService(TableTypes.class);
            this.cache = new MetadataCacheFactory().createCache(this.settings);
            this.cache.initialize();
        }
        catch (Exception e) 
        {
            LogWriter log = settings.getLogWriter();
            if (log != null)
                log.log(1,"MetadataCacheContex",ExceptionMessages.messageOf(e));

            throw new java.lang.Exception(ExceptionMessages.messageOf(e),e);
        }
    }

    // ------------------------ package methods ------------------------------------
    MetadataCacheStore getCache()
    {
        return cache;
    }
    

    // ------------------------ protected methods ----------------------------------
    protected boolean hasFullMetadataQuery(String objectType)
    {
        final String[] queryTypes = (String[])settings.getValue(ConnectionProperty.QueryFullMetadata);
        if ((queryTypes!=null)&&(queryTypes.length>0))
            return StringUtil.indexOf(queryTypes,objectType)>-1;
        return false;
    }

    protected String getTableType(String type)
    {
        if (tableTypes != null)
            return ((StringUtil.indexOf(tableTypes.getTypeNames(),type)>-1)?"T":"V");
        return (StringUtil.equalsIgnoreCase("TABLE",type) ? "T" : "V");
    }

    // ------------------------ private methods ------------------------------------
    private static CacheFlags readCacheFlags(final ConnectionContext settings)
    {
        CacheFlags flags = new CacheFlags();

        // catalogs follow the schema setting
        flags.cacheSchemas = isCacheEnabled(MetadataType.Schemas, settings);
        flags.cacheCatalogs = flags.cacheSchemas;

        // views follow the table setting
        flags.cacheTables = isCacheEnabled(MetadataType.Tables, settings);
        flags.cacheViews = flags.cacheTables;

        flags.cacheColumns = isCacheEnabled(MetadataType.Columns, settings);
        flags.cacheProcedures = isCacheEnabled(MetadataType.Procedures, settings);
        flags.cacheProcedureParameters = isCacheEnabled(MetadataType.SpParameters, settings);
        flags.cacheIndexes = isCacheEnabled(MetadataType.Indexes, settings);

        return flags;
    }

    private static boolean isCacheEnabled(final MetadataType type, final ConnectionContext settings)
    {
        switch (type)
        {
            case Catalogs:
            case Schemas:
                String cacheSchemaName = settings.getProperty("cachemetadataschema");
                String cacheSchemasName = settings.getProperty("cachemetadataschemas");
                boolean defaultValue = settings.getBoolean(ConnectionProperty.CacheMetadataSchemas,true);
                try 
                {
                    if (!StringUtil.isNullOrEmpty(cacheSchemaName))
                        return StringUtil.toBoolean(cacheSchemaName, defaultValue); 

                    if (StringUtil.isNullOrEmpty(cacheSchemasName))
                        return defaultValue;

                    return StringUtil.toBoolean(cacheSchemasName, defaultValue); 
                } 
                catch (final Exception e)
                {
                    return defaultValue;
                }
            case Tables:
                String cacheTableName = settings.getProperty("cachemetadatatable");
                String cacheTablesName = settings.getProperty("cachemetadatatables");
                defaultValue = settings.getBoolean(ConnectionProperty.CacheMetadataTables,true);
                try 
                {
                    if (!StringUtil.isNullOrEmpty(cacheTableName))
                        return StringUtil.toBoolean(cacheTableName, defaultValue); 

                    if (StringUtil.isNullOrEmpty(cacheTablesName))
                        return defaultValue;

                    return StringUtil.toBoolean(cacheTablesName, defaultValue); 
                } 
                catch (final Exception e)
                {
                    return defaultValue;
                }
            case Columns:
                return settings.getBooleanProperty("cachemetadatatablecolumns",
                        settings.getBoolean(ConnectionProperty.CacheMetadataTableColumns,true));
            case Procedures:
                return settings.getBooleanProperty("cachemetadataprocedures",
                        settings.getBoolean(ConnectionProperty.CacheMetadataProcedures,true));
            case SpParameters:
                return settings.getBooleanProperty("cachemetadataprocedureparameters",
                        settings.getBoolean(ConnectionProperty.CacheMetadataProcedureParameters,true));
            case Indexes:
                String cacheIndexName = settings.getProperty("cachemetadataindex");
                String cacheIndexesName = settings.getProperty("cachemetadataindexes");
                defaultValue = settings.getBoolean(ConnectionProperty.CacheMetadataIndex,true);
                try 
                {
                    if (!StringUtil.isNullOrEmpty(cacheIndexName))
                        return StringUtil.toBoolean(cacheIndexName, defaultValue); 

                    if (StringUtil.isNullOrEmpty(cacheIndexesName))
                    {
                        return defaultValue;
                    }

                    return StringUtil.toBoolean(cacheIndexesName, defaultValue); 
                } 
                catch (final Exception e)
                {
                    return defaultValue;
                }
        }
        return false;
    }
    
    private static boolean hasCacheMode(final MetadataCacheStore cache, final long mode)
    {
        return ((cache.getMode() & mode) != 0);
    }
    
    private TableMetadata[] getTable(final String catalog,final String schemaPattern, final String tablePattern,final String type) throws Exception
    {
        assert(type != null);

        TableMetadata[] result = null;

        MetadataCacheStore cache = this.cache;
        Object writeLock = null;

        // If the context operates in the cache only mode, make sure
        // that there is data in the cache
        
        if (hasCacheMode(cache,CacheMode.CACHE_ONLY))
        {
            // Try to get data
            try 
            {
                result = cache.getTables(catalog,schemaPattern,tablePattern,type);
            }
            catch (CacheMissException e)
            {
                writeLock = cache.getWriteLock("TABLE",catalog,schemaPattern,tablePattern);
                synchronized(writeLock)
                {
                    loadTable(catalog, schemaPattern, tablePattern, type);
                }
            }
            if (result != null)
                return result;
        }
        // Either cache only with no data, forcing a refresh, or read-only
        // cache mode
        synchronized(cache.getReadLock("TABLE",catalog,schemaPattern,tablePattern))
        {
            try 
            {
                result = cache.getTables(catalog,schemaPattern,tablePattern,type);
            }
            catch (CacheMissException e)
            {
                // No data, refreshing from server
                if (writeLock == null)
                    writeLock = cache.getWriteLock("TABLE",catalog,schemaPattern,tablePattern);
                synchronized(writeLock)
                {
                    loadTable(catalog,schemaPattern,tablePattern,type);
                }
            }
            if (result != null)
                return result;

            // loading from server
            
            String tableType = (getTableType(type).equals("T") ? "Tables" : "Views");

            if (writeLock == null)
                writeLock = cache.getWriteLock("TABLE",catalog,schemaPattern,tablePattern);

            if (hasFullMetadataQuery(tableType))
            {
                synchronized(writeLock)
                {
                    try
                    {
                        // default could be null in case we have a partial load
                        result = cache.getTables(catalog,schemaPattern,tablePattern,type);
                    }
                    catch (CacheMissException e)
                    {
                        cache.registerEntry(catalog,schemaPattern,tablePattern,"SCHEMA","TABLE");
                    }
                    if (result != null)
                        return result;

                    // Loading the tables of all types at once
                    cache.putTables(catalog,schemaPattern,tablePattern,null,source.getTables(catalog,schemaPattern,tablePattern,null));
                }
            }
            else
            {
                synchronized(writeLock)
                {
                    try
                    {
                        // default could be null in case we have a partial load
                        result = cache.getTables(catalog,schemaPattern,tablePattern,type);
                    }
                    catch (CacheMissException e)
                    {
                        cache.registerEntry(catalog,schemaPattern,tablePattern,"SCHEMA","TABLE");
                    }
                    if (result != null)
                        return result;

                    // Loading data, updating the parent as well
                    cache.putTables(catalog,schemaPattern,tablePattern,type,source.getTables(catalog,schemaPattern,tablePattern,new String[]{type}));
                }
            }
            result = cache.getTables(catalog,schemaPattern,tablePattern,type);
            if (result == null)
                result = new TableMetadata[0];
            return result;
        }        
    }

    private CatalogMetadata[] loadCatalogs() throws Exception
    {
        MetadataCacheStore cache = this.cache;
        CatalogMetadata[] result = null;
        try
        {
            // default could be null in case we have a partial load
            result = cache.getCatalogs();
            if (result == null)
                return null;
        }
        catch (CacheMissException e)
        {
            result =  source.getCatalogs();
            cache.registerEntry(null,null,null,"ROOT","CATALOG");
            // Loading data, updating the parent as well
            cache.putCatalogs(result);
        }
        return result;
    }

    private SchemaMetadata[] loadSchemas(final String catalog) throws Exception
    {
        MetadataCacheStore cache = this.cache;
        SchemaMetadata[] result = null;
        try
        {
            // default could be null in case we have a partial load
            result =  cache.getSchemas(catalog);
            if (result == null)
                return null;
        }
        catch (CacheMissException e)
        {
            result =  source.getSchemas(catalog);
            cache.registerEntry(catalog,null,null,"CATALOG","SCHEMA");
            // Loading data, updating the parent as well
            cache.putSchemas(catalog,result);
        }
        return result;
    }

    private AttributeMetadata[] loadColumns(final String catalog, final String schemaPattern, final String tablePattern) throws Exception
    {
        MetadataCacheStore cache = this.cache;
        AttributeMetadata[] result = null;
        try
        {
            // default could be null in case we have a partial load
            result = cache.getColumns(catalog,schemaPattern,tablePattern);
            if (result == null)
                return null;
        }
        catch (final CacheMissException e)
        {
            result =  source.getColumns(catalog,schemaPattern,tablePattern);
            cache.registerEntry(catalog,schemaPattern,tablePattern,"TABLE","COLUMNS");
            // Loading data, updating the parent as well
            cache.putColumns(catalog,schemaPattern,tablePattern,result);
        }
        return result;
    }

    private IndexMetadata[] loadIndexes(final String catalog, final String schemaPattern, final String tablePattern) throws Exception
    {
        MetadataCacheStore cache = this.cache;
        IndexMetadata[] result = null;
        try
        {
            // default could be null in case we have a partial load
            result = cache.getIndexes(catalog,schemaPattern,tablePattern);
            if (result == null)
                return null;
        }
        catch (CacheMissException e)
        {
            result =  source.getIndexes(catalog,schemaPattern,tablePattern);
            cache.registerEntry(catalog,schemaPattern,tablePattern,"TABLE","INDEXES");
            // Loading data, updating the parent as well
            cache.putIndexes(catalog,schemaPattern,tablePattern,result);
        }
        return result;
    }

    private TableMetadata[] loadTable(final String catalog, final String schemaPattern, final String tablePattern, final String type) throws Exception
    {
        MetadataCacheStore cache = this.cache;
        TableMetadata[] result = null;
        try
        {
            // default could be null in case we have a partial load
            result = cache.getTables(catalog,schemaPattern,tablePattern,type);
            if (result == null)
                return null;
        }
        catch (CacheMissException e)
        {
            result =  source.getTables(catalog,schemaPattern,tablePattern,new String[]{type});
            cache.registerEntry(catalog,schemaPattern,tablePattern,"SCHEMA","TABLE");
            // Loading data, updating the parent as well
            cache.putTables(catalog,schemaPattern,tablePattern,type,result);
        }
        return result;
    }

    private ProcedureMetadata[] loadProcedures(final String catalog, final String schemaPattern, final String procedurePattern) throws Exception
    {
        MetadataCacheStore cache = this.cache;
        ProcedureMetadata[] result = null;
        try
        {
            // default could be null in case we have a partial load
            result = cache.getProcedures(catalog,schemaPattern,procedurePattern);
            if (result == null)
                return null;
        }
        catch (CacheMissException e)
        {
            result =  source.getProcedures(catalog,schemaPattern,procedurePattern);
            cache.registerEntry(catalog,schemaPattern,procedurePattern,"SCHEMA","PROCEDURE");
            // Loading data, updating the parent as well
            cache.putProcedures(catalog,schemaPattern,procedurePattern,result);
        }
        return result;
    }

    private ProcedureColumnMetadata[] loadProcedureColumns(final String catalog, final String schemaPattern, final String procedurePattern) throws Exception
    {
        MetadataCacheStore cache = this.cache;
        ProcedureColumnMetadata[] result = null;
        try
        {
            // default could be null in case we have a partial load
            result = cache.getProcedureColumns(catalog,schemaPattern,procedurePattern);
            if (result == null)
                return null;
        }
        catch (CacheMissException e)
        {
            result =  source.getProcedureColumns(catalog,schemaPattern,procedurePattern);
            cache.registerEntry(catalog,schemaPattern,procedurePattern,"PROCEDURE","PARAMETERS");
            // Loading data, updating the parent as well
            cache.putProcedureColumns(catalog,schemaPattern,procedurePattern,result);
        }
        return result;
    }
}

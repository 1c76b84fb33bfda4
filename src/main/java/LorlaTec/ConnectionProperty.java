/*
 * Names the options a provider can configure, as plain enum constants with no fields or behavior.
 * all() hands out the full list in declaration order, and fromName() turns a string back into a
 * constant by exact name.
 */
package LorlaTec;

/**
 * <p>Option names that a provider can configure.</p>
 */
public enum ConnectionProperty {
    /**
     * Declaration order fixes each constant's ordinal() and the order all() returns. Inserting a
     * constant anywhere but the end shifts the ordinal of every constant after it, so anything
     * stored or compared by ordinal would then map to a different option.
     */
    ADOOpsFullColumnNameForJoins,

    ADOOpsTableAliasAsPrefix,

    AllowDateLiterals,

    AllowListExtraColumns,

    AllowMultipleSchemas,

    AllowUpdatesWithoutKey,

    AllowUpdateKeys,

    AllowNormalizeSQL,

    AllowEvaluateCriteria,

    AllowScalarFunctions,

    AltQueryProcessor,

    BatchOperationMode,

    BinaryDataFormat,

    BinaryDataOperation,

    CacheKeyProperties,

    CacheMetadataSchemas,

    CacheMetadataTables,

    CacheMetadataTableColumns,

    CacheMetadataProcedures,

    CacheMetadataProcedureParameters,

    CacheMetadataIndex,

    CaseSensitive,

    CatalogProperty,

    ClusterManager,

    CultureName,

    CustomizedProviderFunctionFilter,

    CustomizedSysCatalogs,

    CustomizedSysTableColumns,

    CustomizedSysViewColumns,

    CustomizedSysTables,

    CustomizedSysViews,

    CustomizedTableTypeExtension,

    CustomizedCapabilities,

    CustomTokenStores,

    CheckCacheUseParentId,

    ClientPagingMode,

    CreateSchemaProcedures,

    CriteriaDateFilter,

    DataTypeExtensionClass,

    DataContextChain,

    DefaultCatalog,

    Dialect,

    DisableAutoCommitInBatch,

    DisableEngineOptimization,

    EnableEFAdvancedQuery,

    ExpandAsteriskColumn,

    ExternalBulkInfoColumns,

    ExpandCatalogSchemas,

    FixedPageSize,

    FlexibleSchema,

    FunctionResolverExtension,

    HasDynamicProperty,

    HasEmbeddedOAuthToken,

    IdentifierCloseQuote,

    IdentifierOpenQuote,

    IdentifierPattern,

    IsBulkModeSupport,

    JdbcDbUrlPattern,

    KeyProperties,

    MaxCachePageCount,

    MaximumRequestRetries,

    MaxKeyColumnSize,

    MergeAlways,

    NewGeneralEvaluation,

    NormalizationOptions,

    NumericFunctions,

    OptimizationEtc,

    PageSizeValueSource,

    ParallelLevel,

    ParallelPageProviderQueueSize,

    ParameterNameMaxLength,

    ParseSql,

    PersistingInternalTables,

    PreferredCacheOptions,

    PreferredDateFormats,

    ProviderOptionsExtensionClass,

    PseudoColumns,

    PseudoFunctions,

    PagingMode,

    PageBufferMaxPages,

    QueryEvaluation,

    QueryFullMetadata,

    QueryPassthroughAlternativeName,

    QuerySlicer,

    ReplicateQueryIndividualRecords,

    ReplicationGetDeletedBuffer,

    ReplicationMaxDateQuery,

    ReplicationMaxFunction,

    ReplicationMinDateQuery,

    ReplicationMinFunction,

    ReplicationStartDate,

    ReplicationSkipGetDeleted,

    ReplicationSupportDeleted,

    ReplicationTimeCheckColumns,

    /**
     * This constant sits inside the Replication group, so its ordinal follows that position rather
     * than its alphabetical place.
     */
    IgnoreIntervalsOnInitialReplicate,

    ReplicationReplaceInvalidDatesWithNull,

    ReplicationSkipTables,

    ReportsGMTTime,

    RequiresInputArgs,

    RetryWaitTime,

    RSBKnownOperations,

    ResultsIncludeSchema,

    SchemaProperty,

    ServerSideFunctions,

    SortProcedures,

    SortTables,

    SourceDatetimeStringFormat,

    SourceDateStringFormat,

    SourceTimeStringFormat,

    SourceResolvesAliases,

    SourceResolvesBatchSize,

    SourceResolvesConstantColumns,

    SourceResolvesFunctions,

    SQLDialectCustomCompareOp,

    SQLCapabilityCriteria,

    SSISSourceDefineClass,

    StringFunctions,

    SupportsAccessMultipleIdSelect,

    SupportsDateLiterals,

    SupportsDataStorage,

    SupportDeleteAll,

    SupportNoTableQuery,

    SupportPreparedQuerySchema,

    SupportSchemaOnlyQuery,

    SupportsMultipleCatalogs,

    SupportsMultipleSchemas,

    SupportsOnlyCatalogOrSchema,

    SupportTransaction,

    SupportsMetadataTableExactFilter,

    SupportIndexInProvider,

    SystemFunctions,

    TestConnectionOp,

    TimeDateFunctions,

    UseConnectionPooling,

    UseGMTForDates,

    UseInternalName,

    UseICoreConnectionInProvider,

    UseMappedInput,

    UseNewHttpApi,

    UseNewResultSetPolicy,

    UseOAuth,

    UseSSL,

    UseVectorItemsInBatch,

    UseNewBatch,

    ValidateInsertColumns,

    VerifyQueryTableQualifier,

    XAuthProperties,

    HttpInBufferSize,

    /**
     * The trailing comma before the semicolon is legal Java and lets a new constant be appended
     * without editing this line. Constant names keep their exact mixed case, such as SQLKeywords,
     * which fromName must match.
     */
    SQLKeywords, ;

    /**
     * Retrieves all ConnectionProperties
     *
     * @return array of all ConnectionProperities
     */
    public static ConnectionProperty[] all() {
        // Returns a copy of the constants in declaration order. Writing into the returned array
        // leaves the enum and later calls unchanged.
        return values().clone();
    }

    /**
     * Enum.valueOf matches the constant name exactly and case-sensitively. For example, "UseSSL"
     * gives UseSSL, while "usessl" or an unknown name throws IllegalArgumentException, and a null
     * name throws NullPointerException.
     */
    public static ConnectionProperty fromName(final String name) {
        return valueOf(ConnectionProperty.class, name);
    }

}

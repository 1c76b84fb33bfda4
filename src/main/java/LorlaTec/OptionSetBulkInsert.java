/*
 * Adds option-set values or option-set columns to a CRM table from one INSERT. It reads the
 * column, display name, value and type from the context, checks the global option sets and the
 * target table's columns, and from these picks one of three named actions. This object is also the
 * callback for each action run: addResult collects the rows in the shared results vector, and each
 * helper clears the vector before its own run. It writes one affected-row count and then one row
 * per result.
 */
package LorlaTec;

import java.util.Hashtable;
import java.util.Vector;

public class OptionSetBulkInsert extends FetchXmlQueryBase implements SchemaHandler, NamedAction {
    /**
     * Holds the rows of the latest action run only, since every run clears it first.
     */
    Vector results = new Vector();

    @Override
    public void execute(ExecutionContext context) throws CrmException
    {
        // This must come first; the context and request parameters used below are set here.
        initialize(context);

        try
        {
            insertOptionSet();
        }
        catch (CrmException e)
        {
            // An expired security context is wrapped as it is; any other failure is turned into a
            // new error that carries its message.
            if ( StringUtil.contains(e.getDetail(), CrmErrorMessages.SecurityContextExpired) )
                throw new CoreException("CoreException", e);

            throw CrmErrorMessages.newException("CoreException", ExceptionMessages.messageOf(e), e, new Object[0]);
        }
    }

    /**
     * Called by context.runAction for each row the running action returns.
     */
    @Override
    public void addResult(ExecuteRequest result) throws CrmException
    {
        results.add(result);
    }

    private void insertOptionSet() throws CrmException
    {
        // A query with a command is refused, so only a plain INSERT goes on.
        if (query.getCommand() != null)
            throw new CrmException("CoreException", StringUtil.format("The table '{0}' does not support BULK operations.", new String[]{"OptionSetInfo"}));


        String columnName = StringUtil.normalize(context.getParameter("ColumnName"));
        String displayName = context.getParameter("DisplayName");
        String optionSetValue = context.getParameter("OptionSetInt");
        String dsType = context.getParameter("DatasourceDataType");

        // An empty or missing type falls back to picklist.
        if (StringUtil.isNullOrEmpty(dsType))
            dsType = "picklist";

        requestParams.setParameter(CrmConstants.type, dsType);

        String targetEntity = context.getParameter("table");
        String entitySet = null;
        // The entity set name is set only when a table is given; without one, entitySet stays null
        // and the global or batch branches below are taken.
        if (!StringUtil.isNullOrEmpty(targetEntity))
            requestParams.setParameter(CrmConstants.entitySet, entitySet = metadataCache.getEntitySetName(targetEntity));

        requestParams.setParameter(CrmConstants.schemaName, displayName);
        requestParams.setParameter(CrmConstants.logicalName, columnName);
        requestParams.setParameter(CrmConstants.optionSetValue, optionSetValue);
        requestParams.setParameter(CrmConstants.description, context.getParameter("Description"));
        requestParams.setParameter(CrmConstants.optionSetString, context.getParameter("OptionSetString"));
        requestParams.setParameter("languagecode", getLanguageCode());

        NamedAction action = null;

        // whether a global option set with this name already exists
        boolean globalOptionSet = optionSetExists(columnName);
        // With a table: when the column name is empty or already on the table, a value is added to
        // the existing option set; otherwise a new column is created, marked global when a global
        // set of that name exists.
        if (!StringUtil.isNullOrEmpty(entitySet))
        {            
            Hashtable entityColumns = loadOptionSetLabels(entitySet);
            if (StringUtil.isNullOrEmpty(columnName) || entityColumns.containsKey(columnName))
            {
                // A global set of this name cannot be extended through the table path.
                if (globalOptionSet)
                    throw new CrmException("CoreException", StringUtil.format("The Global OptionSet '{0}' is already exists", new String[]{columnName}));
                action = sdkInfo.getInsertOptionValueAction();
            }
            else
            {
                if (globalOptionSet)
                    requestParams.setParameter(CrmConstants.globalOptionSet, "true");
                
                action = sdkInfo.getCreateAttributeAction();
            }

        }
        else if (globalOptionSet)
        {
            action = sdkInfo.getInsertOptionValueAction();
        }
        else
        {
            // batch insert is rejected for server versions below 6.0
            String serverVersion = requestParams.getParameter("_persist_serverversion");
            if (isVersionBelow(serverVersion, 6))
                throw new CrmException("CoreException", "Batch INSERT queries (INSERT-SELECT) are not supported in CRM 4.0 and 2011.");

            action = sdkInfo.getBatchCreateAttributeAction();
        }

        // Lookups above filled the shared vector, so it is cleared before the chosen action runs.
        results.clear();
        context.runAction(action, requestParams, this);

        int affectedrows = 0;
        for (int i = 0; i < results.size(); i++)
        {
            ExecuteRequest result = (ExecuteRequest)results.get(i);
            // The first result whose success flag is not true ends the insert with that result's
            // error message, and no rows are written.
            if (!StringUtil.toBoolean(result.getParameter("success"), false))
                throw new CrmException("CoreException", result.getParameter("errormessage"));
            affectedrows++;
        }
        //the table's options changed: its metadata is read again
        connection.clearMetadata(targetEntity);

        // The count row is committed before the per-result rows.
        context.setValue("@affectedrows", affectedrows + "");
        context.commitRow();

        // write back the identifying values once per successful result
        for (int i = 0; i < results.size(); i++)
        {
            // Each result here already passed the check above, so one row is written per result.
            ExecuteRequest result = (ExecuteRequest)results.get(i);
            if (StringUtil.toBoolean(result.getParameter("success"), false))
            {
                context.setValue("TableName", targetEntity);
                context.setValue("ColumnName", columnName);
                context.setValue("OptionSetInt", optionSetValue);
                context.commitRow();
            }
        }
    }

    /**
     * Lists the global option sets and matches their Name values against the given name,
     * case-sensitively; the first match stops the scan.
     */
    private boolean optionSetExists(String optionSetName) throws CrmException
    {
        results.clear();
        boolean result = false;
        NamedAction action = sdkInfo.getGlobalOptionSetsAction();
        context.runAction(action, requestParams, this);

        for (int i = 0; i < results.size(); i++) {
            ExecuteRequest executeResult = (ExecuteRequest)results.get(i);
            String columnName = executeResult.getParameter("Name");
            if (columnName.equals(optionSetName)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Maps each column's internal name to its display label, keeping only columns that have both;
     * the table parameter set here stays on requestParams for later runs.
     */
    private Hashtable<String, String> loadOptionSetLabels(String entityName) throws CrmException
    {
        results.clear();
        requestParams.setParameter("table", entityName);
        Hashtable entityColumns = new Hashtable();
        context.runAction(new TableColumnsAction(), requestParams, this);
        for (int i = 0; i < results.size(); i++) {
            ExecuteRequest result = (ExecuteRequest)results.get(i);
            String label = result.getParameter("crmdisplayname");
            String columnName = result.getParameter("InternalColumnName");
            if (!StringUtil.isNullOrEmpty(label) && !StringUtil.isNullOrEmpty(columnName))
                entityColumns.put(columnName, label);
        }
        return entityColumns;
    }

    /**
     * Copies rows from start up to count inclusive, also bounded by the array length, into indexed
     * request parameters; a start past the length does nothing, and any failure becomes a
     * CrmException.
     */
    private void bindRows(ExecuteRequest[] rows, int start, int count) throws CrmException
    {
        if (rows.length < start)
            return;

        try
        {
            int entitycount = 0;
            for (int i = start; i <= count && i < rows.length; i++)
            {
                ExecuteRequest row = rows[i];
                requestParams.setIndexedParameter(CrmConstants.entitySet, row.getParameter("TableName"), entitycount);
                requestParams.setIndexedParameter(CrmConstants.schemaName, row.getParameter("ColumnName"), entitycount);
                requestParams.setIndexedParameter(CrmConstants.displayNameAttr, row.getParameter("OptionSetString"), entitycount);
                requestParams.setIndexedParameter(CrmConstants.type, row.getParameter("DataSourceDataType"), entitycount);
                requestParams.setIndexedParameter(CrmConstants.logicalName, row.getParameter("APIColumnName"), entitycount);
                requestParams.setIndexedParameter(CrmConstants.description, row.getParameter("Description"), entitycount);
                requestParams.setIndexedParameter(CrmConstants.propertyValue, row.getParameter("OptionSetInt"), entitycount);
            }   
            requestParams.setParameter("entitycount", entitycount + "");
        }
        catch(Exception e)
        {
            throw new CrmException("CoreException", ExceptionMessages.describe(e), e);
        }
    }

    @Override
    public String getLabel()
    {
        // Always the empty string.
        return "";
    }
}

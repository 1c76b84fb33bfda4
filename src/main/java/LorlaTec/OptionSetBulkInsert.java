package LorlaTec;

import java.util.Hashtable;
import java.util.Vector;

public class OptionSetBulkInsert extends FetchXmlQueryBase implements SchemaHandler, NamedAction {
    Vector results = new Vector();

    @Override
    public void execute(ExecutionContext context) throws CrmException
    {
        initialize(context);

        try
        {
            insertOptionSet();
        }
        catch (CrmException e)
        {
            if ( StringUtil.contains(e.getDetail(), "The security context token is expired or is not valid") )
                throw new CoreException("CoreException", e);

            throw CrmErrorMessages.newException("CoreException", StringUtil.messageOf(e), e, new Object[0]);
        }
    }

    @Override
    public void addResult(ExecuteRequest result) throws CrmException
    {
        results.add(result);
    }

    private void insertOptionSet() throws CrmException
    {
        if (query.getTargetEntity().getPrimaryKey() != null)
            throw new CrmException("CoreException", StringUtil.format("The table '{0}' does not support BULK operations.", new String[]{"OptionSetInfo"}));


        String columnName = StringUtil.normalize(context.getParameter("ColumnName"));
        String schemaName = context.getParameter("DisplayName");
        String optionSetString = context.getParameter("OptionSetInt");
        String dsType = context.getParameter("DatasourceDataType");

        if (StringUtil.isNullOrEmpty(dsType))
            dsType = "picklist";

        requestParams.put(CrmConstants.type, dsType);

        String targetEntity = context.getParameter("table");
        String entitySet = null;
        if (!StringUtil.isNullOrEmpty(targetEntity))
            requestParams.put(CrmConstants.entitySet, entitySet = metadataCache.resolveTableName(targetEntity));

        requestParams.put(CrmConstants.schemaName, schemaName);
        requestParams.put(CrmConstants.logicalName, columnName);
        requestParams.put(CrmConstants.optionSetValue, optionSetString);
        requestParams.put(CrmConstants.description, context.getParameter("Description"));
        requestParams.put(CrmConstants.optionSetString, context.getParameter("OptionSetString"));

        NamedAction action = null;

        // whether a global option set with this name already exists
        boolean globalOptionSet = optionSetExists(columnName);
        if (!StringUtil.isNullOrEmpty(entitySet))
        {            
            Hashtable entityColumns = loadOptionSetLabels(entitySet);
            if (StringUtil.isNullOrEmpty(columnName) || entityColumns.containsKey(columnName))
            {
                if (globalOptionSet)
                    throw new CrmException("CoreException", StringUtil.format("The Global OptionSet '{0}' is already exists", new String[]{columnName}));
                action = sdkInfo.getUpdateAction();
            }
            else
            {
                if (globalOptionSet)
                    requestParams.put(CrmConstants.globalOptionSet, "true");
                
                action = sdkInfo.getCreateAction();
            }

        }
        else if (globalOptionSet)
        {
            action = sdkInfo.getUpdateAction();
        }
        else
        {
            // batch insert is rejected for server versions below 6.0
            String serverVersion = requestParams.get("_persist_serverversion");
            if (!StringUtil.isNullOrEmpty(serverVersion) && serverVersion.compareTo("6.0") < 0)
                throw new CrmException("CoreException", "Batch INSERT queries (INSERT-SELECT) are not supported in CRM 4.0 and 2011.");

            action = sdkInfo.getInsertSelectAction();
        }

        results.clear();
        QueryExecutor executor = (QueryExecutor)context;
        executor.run(action, requestParams, this);

        int affectedrows = 0;
        for (int i = 0; i < results.size(); i++)
        {
            ExecuteRequest result = (ExecuteRequest)results.get(i);
            if (!StringUtil.parseBoolean(result.getField("success"), false))
                throw new CrmException("CoreException", result.getField("errormessage"));
            affectedrows++;
        }

        context.setValue("@affectedrows", affectedrows + "");
        context.save();

        // write back the identifying values once per successful result
        for (int i = 0; i < results.size(); i++)
        {
            ExecuteRequest result = (ExecuteRequest)results.get(i);
            if (StringUtil.parseBoolean(result.getField("success"), false))
            {
                context.setValue("TableName", targetEntity);
                context.setValue("ColumnName", columnName);
                context.setValue("OptionSetInt", optionSetString);
                context.save();
            }
        }
    }

    private boolean optionSetExists(String optionSetName) throws CrmException
    {
        results.clear();
        boolean result = false;
        NamedAction action = sdkInfo.getColumnLookupAction();
        ((QueryExecutor)context).run(action, requestParams, this);

        for (int i = 0; i < results.size(); i++) {
            ExecuteRequest executeResult = (ExecuteRequest)results.get(i);
            String columnName = executeResult.getField("columnname");
            if (columnName.equals(optionSetName)) {
                result = true;
                break;
            }
        }

        return result;
    }

    private Hashtable<String, String> loadOptionSetLabels(String entityName) throws CrmException
    {
        results.clear();
        requestParams.put("table", entityName);
        Hashtable entityColumns = new Hashtable();
        ((QueryExecutor)context).run(new TableColumnsAction(), requestParams, this);
        for (int i = 0; i < results.size(); i++) {
            ExecuteRequest result = (ExecuteRequest)results.get(i);
            String label = result.getField("crmdisplayname");
            String columnName = result.getField("InternalColumnName");
            if (!StringUtil.isNullOrEmpty(label) && !StringUtil.isNullOrEmpty(columnName))
                entityColumns.put(columnName, label);
        }
        return entityColumns;
    }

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
                requestParams.putAt(CrmConstants.entitySet, row.getField("TableName"), entitycount);
                requestParams.putAt(CrmConstants.schemaName, row.getField("ColumnName"), entitycount);
                requestParams.putAt(CrmConstants.displayNameAttr, row.getField("OptionSetString"), entitycount);
                requestParams.putAt(CrmConstants.type, row.getField("DataSourceDataType"), entitycount);
                requestParams.putAt(CrmConstants.logicalName, row.getField("APIColumnName"), entitycount);
                requestParams.putAt(CrmConstants.description, row.getField("Description"), entitycount);
                requestParams.putAt(CrmConstants.propertyValue, row.getField("OptionSetInt"), entitycount);
            }   
            requestParams.put("entitycount", entitycount + "");
        }
        catch(Exception e)
        {
            throw new CrmException("CoreException", ExceptionMessages.describe(e), e);
        }
    }

    @Override
    public String getEntityName()
    {
        return "";
    }
}

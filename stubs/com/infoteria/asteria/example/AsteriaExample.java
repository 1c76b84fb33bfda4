// Stands in for an Asteria Warp flow: does the host's part with the adapter (connection entry, connection, the SQL
// editor, the Get, Put and SQLCall components) against a Dynamics CRM server such as the stand-in crm.CrmStandIn.
// java ... com.infoteria.asteria.example.AsteriaExample <URL> <CRM Version> <User> <Password> [Auth Scheme]
package com.infoteria.asteria.example;

import cdata.asteria.dynamicscrm.CDataDynamicsCRMConnection;
import cdata.asteria.dynamicscrm.CDataDynamicsCRMConnectionEntry;
import cdata.asteria.dynamicscrm.CDataDynamicsCRMGetComponent;
import cdata.asteria.dynamicscrm.CDataDynamicsCRMPutComponent;
import cdata.asteria.dynamicscrm.CDataDynamicsCRMSQLCallComponent;
import cdata.asteria.dynamicscrm.CDataDynamicsCRMSQLPropertyEditor;
import com.infoteria.asteria.flowengine2.execute.ExecuteContext;
import com.infoteria.asteria.flowlibrary2.FlowException;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class AsteriaExample
{
  public static void main(String[] args) throws Exception
  {
    if (args.length < 4)
    {
      System.err.println("arguments: <URL> <CRM Version> <User> <Password> [Auth Scheme]");
      System.exit(2);
    }
    CDataDynamicsCRMConnectionEntry entry = new CDataDynamicsCRMConnectionEntry("crm");
    entry.setValue("URL", args[0]);
    entry.setValue("CRMVersion", args[1]);
    entry.setValue("User", args[2]);
    entry.setValue("Password", args[3]);
    if (args.length > 4)
      entry.setValue("AuthScheme", args[4]);
    CDataDynamicsCRMConnection connection = new CDataDynamicsCRMConnection(entry);
    System.out.println("Test: " + connection.test().getMessage());
    ExecuteContext context = new ExecuteContext();
    context.addConnection(connection);

    CDataDynamicsCRMSQLPropertyEditor editor = new CDataDynamicsCRMSQLPropertyEditor();
    editor.setConnection(context, "crm");
    System.out.println("Editor tables: " + editor.getTables());
    System.out.println("Editor columns of account: " + editor.getColumns("account"));

    CDataDynamicsCRMGetComponent get = new CDataDynamicsCRMGetComponent();
    get.setConnectionName("crm");
    get.setSQL("SELECT TableName, TableType FROM sys_tables");
    get.init(context);
    for (Map<String, Object> record : get.execute())
      System.out.println("Get: " + record);

    // Without a licence (none can be had here) the driver refuses every statement on CRM data
    get.setSQL("SELECT accountid, name, accountnumber FROM account");
    CDataDynamicsCRMPutComponent put = new CDataDynamicsCRMPutComponent();
    put.setConnectionName("crm");
    put.setTable("account");
    put.init(context);
    CDataDynamicsCRMSQLCallComponent call = new CDataDynamicsCRMSQLCallComponent();
    call.setConnectionName("crm");
    call.setSQL("EXEC SetState @Table = ?, @Id = ?, @StateCode = ?, @StatusCode = ?");
    call.setParameters("account", "1e2f3a4b-0005-4c5d-8e6f-000000000005", 1, 2);
    call.init(context);
    for (Callable<Object> job : Arrays.<Callable<Object>>asList(get::execute,
        () -> put.execute(Arrays.asList(record("name", "Example One", "accountnumber", "EX-1"))), call::execute))
    {
      try
      {
        job.call();
      }
      catch (FlowException ex)
      {
        System.out.println(ex.getMessage());
      }
    }
    connection.close();
  }

  private static Map<String, Object> record(Object... fields)
  {
    Map<String, Object> record = new LinkedHashMap<>();
    for (int i = 0; i < fields.length; i += 2)
      record.put((String) fields[i], fields[i + 1]);
    return record;
  }
}

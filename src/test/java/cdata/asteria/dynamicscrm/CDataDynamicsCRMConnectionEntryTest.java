package cdata.asteria.dynamicscrm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.infoteria.asteria.connection.ConnectionEntry;
import com.infoteria.asteria.connection.ConnectionException;
import com.infoteria.asteria.connection.TestResult;
import com.infoteria.asteria.flowengine2.execute.ExecuteContext;
import com.infoteria.asteria.flowlibrary2.FlowException;

import LorlaTec.ConnectionContext;
import cdata.asteria.jdbc.dynamicscrm.DynamicsCRMConnection;
import crm.CrmStandIn;

class CDataDynamicsCRMConnectionEntryTest
{
  static CrmStandIn crm;

  @BeforeAll
  static void start() throws Exception
  {
    crm = CrmStandIn.start(0);
  }

  @AfterAll
  static void stop()
  {
    crm.stop();
  }

  static CDataDynamicsCRMConnectionEntry entry(String crmVersion)
  {
    CDataDynamicsCRMConnectionEntry entry = new CDataDynamicsCRMConnectionEntry("crm");
    entry.setValue("URL", "http://127.0.0.1:1/org");
    entry.setValue("CRMVersion", crmVersion);
    entry.setValue("User", "admin");
    entry.setValue("Password", "Passw0rd!");
    return entry;
  }

  /** Opens the host connection of the entry and gives the settings the driver read from its URL. */
  static ConnectionContext settingsOf(CDataDynamicsCRMConnection connection) throws Exception
  {
    connection.open();
    return ((DynamicsCRMConnection) connection.getConnection()).getSettings();
  }

  @Test
  void entryBuildsTheUrlTheDriverReads() throws Exception
  {
    CDataDynamicsCRMConnectionEntry entry = entry("CRM2011+");
    entry.setValue("AuthScheme", "Basic");
    entry.setParam("advanced", Collections.singletonMap("Timeout", "30"));
    CDataDynamicsCRMConnection connection = new CDataDynamicsCRMConnection(entry);
    ConnectionContext settings = settingsOf(connection);
    assertTrue(entry.getURL().startsWith("jdbc:dynamicscrm:;"), entry.getURL());
    assertEquals("CRM2011+", settings.getProperty("CRMVersion"));
    assertEquals("http://127.0.0.1:1/org", settings.getProperty("URL"));
    assertEquals("Basic", settings.getProperty("AuthScheme"));
    assertEquals("admin", settings.getProperty("User"));
    assertEquals("Passw0rd!", settings.getProperty("Password"));
    assertEquals("30", settings.getProperty("Timeout"));
    assertTrue(connection.isAlive());
    connection.close();
    assertFalse(connection.isAlive());
  }

  @Test
  void theHostKeepsPasswordsAndOAuthSecretsEncrypted()
  {
    CDataDynamicsCRMConnectionEntry entry = entry("CRM2011+");
    entry.setValue("OAuthClientSecret", "clientsecret");
    entry.setValue("OAuthAccessToken", "accesstoken");
    entry.setValue("OAuthRefreshToken", "refreshtoken");
    String stored = entry.toString();
    for (String secret : new String[] { "Passw0rd!", "clientsecret", "accesstoken", "refreshtoken" })
      assertFalse(stored.contains(secret), stored);
    assertTrue(stored.contains("User=admin"), stored);
  }

  @Test
  void entryWithoutCrmVersionIsRefused()
  {
    CDataDynamicsCRMConnection connection = new CDataDynamicsCRMConnection(entry(""));
    ConnectionException ex = assertThrows(ConnectionException.class, connection::open);
    assertEquals(2001, ex.getCode());
    assertEquals("CRMVersion", ex.getMessage());
  }

  @Test
  void emptyOAuthSettingsLocationIsAFileInTheOwnerFolder(@TempDir File dir) throws Exception
  {
    CDataDynamicsCRMConnectionEntry entry = entry("CRM2011+");
    entry.setValue("OAuthSettingsLocation", "");
    entry.setOwner(new ConnectionEntry.Owner(dir));
    CDataDynamicsCRMConnection connection = new CDataDynamicsCRMConnection(entry);
    assertEquals(dir.getAbsolutePath() + "/OAuthSettings_CDataDynamicsCRMConnection_crm.txt",
        settingsOf(connection).getProperty("OAuthSettingsLocation"));
    connection.close();
  }

  /** A flow context holding the host connection "crm" to the CRM stand-in. */
  static ExecuteContext flow(String password)
  {
    CDataDynamicsCRMConnectionEntry entry = entry("CRM2011+");
    entry.setValue("URL", crm.getUrl());
    entry.setValue("AuthScheme", "Basic");
    entry.setValue("Password", password);
    ExecuteContext context = new ExecuteContext();
    context.addConnection(new CDataDynamicsCRMConnection(entry));
    return context;
  }

  static Map<String, Object> record(String... fields)
  {
    Map<String, Object> record = new LinkedHashMap<>();
    for (int i = 0; i < fields.length; i += 2)
      record.put(fields[i], fields[i + 1]);
    return record;
  }

  @Test
  void testSucceedsAndAWrongPasswordGivesTheServersReason() throws Exception
  {
    CDataDynamicsCRMConnectionEntry entry = entry("CRM2011+");
    entry.setValue("URL", crm.getUrl());
    entry.setValue("AuthScheme", "Basic");
    TestResult ok = new CDataDynamicsCRMConnection(entry).test();
    assertTrue(ok.isSuccess(), ok.getMessage());
    entry.setValue("Password", "wrong");
    TestResult failed = new CDataDynamicsCRMConnection(entry).test();
    assertFalse(failed.isSuccess());
    assertTrue(failed.getMessage().contains("The user name or password is incorrect."), failed.getMessage());
  }

  @Test
  void getReadsASystemTableAndTheLicenceRefusesCrmData() throws Exception
  {
    ExecuteContext context = flow("Passw0rd!");
    CDataDynamicsCRMGetComponent get = new CDataDynamicsCRMGetComponent();
    get.setConnectionName("crm");
    get.setSQL("SELECT TableName FROM sys_tables WHERE TableName = 'account'");
    get.init(context);
    assertEquals(List.of(record("TableName", "account")), get.execute());
    get.setSQL("SELECT accountid, name FROM account");
    assertTrue(assertThrows(FlowException.class, get::execute).getMessage().contains("license"));
  }

  @Test
  void editorsListTheEntitiesAndTheColumnsOfOne() throws Exception
  {
    CDataDynamicsCRMSQLPropertyEditor editor = new CDataDynamicsCRMSQLPropertyEditor();
    editor.setConnection(flow("Passw0rd!"), "crm");
    assertTrue(editor.getTables().containsAll(List.of("account", "contact")), editor.getTables().toString());
    CDataDynamicsCRMPutComponentEditor putEditor = new CDataDynamicsCRMPutComponentEditor();
    putEditor.setConnection(flow("Passw0rd!"), "crm");
    assertTrue(putEditor.getColumns("account").containsAll(List.of("accountid", "name", "accountnumber")));
  }
}

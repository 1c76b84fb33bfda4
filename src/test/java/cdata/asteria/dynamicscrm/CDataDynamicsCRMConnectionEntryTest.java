package cdata.asteria.dynamicscrm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.infoteria.asteria.connection.ConnectionEntry;
import com.infoteria.asteria.connection.ConnectionException;

import LorlaTec.ConnectionContext;
import cdata.asteria.jdbc.dynamicscrm.DynamicsCRMConnection;

class CDataDynamicsCRMConnectionEntryTest
{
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
}

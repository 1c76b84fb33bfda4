package cdata.asteria.jdbc.dynamicscrm;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import crm.CrmStandIn;

class DynamicsCRMDriverTest
{
  static final String URL = "jdbc:dynamicscrm:URL=http://127.0.0.1:1/org;User=u;Password=p;CRM Version=CRM2011+;";

  @Test
  void connectsWithEachValueUnderItsPropertyName() throws Exception
  {
    Connection conn = DriverManager.getConnection(URL.replace("dynamicscrm:", "dynamicscrm:;Auth Scheme=Basic;"));
    DynamicsCRMConnection crm = assertInstanceOf(DynamicsCRMConnection.class, conn);
    assertEquals("Basic", crm.getSettings().getProperty("AuthScheme"));
    assertEquals("CRM2011+", crm.getSettings().getProperty("crmversion"));
    assertEquals("http://127.0.0.1:1/org", crm.getSettings().getProperty("URL"));
    assertNull(new DynamicsCRMDriver().connect("jdbc:other:URL=x", new Properties()));
    conn.close();
  }

  @Test
  void testConnectionNamesTheMissingRequiredProperty() throws Exception
  {
    DynamicsCRMConnection conn = (DynamicsCRMConnection) DriverManager.getConnection("jdbc:dynamicscrm:User=u;Password=p;");
    Exception ex = assertThrows(Exception.class, conn::testConnection);
    assertTrue(ex.getMessage().contains("URL"), ex.getMessage());
    ((DynamicsCRMConnection) DriverManager.getConnection(URL)).testConnection();
  }

  @Test
  void dataSourcesHandOutConnections() throws Exception
  {
    DynamicsCRMConnection conn = (DynamicsCRMConnection) new DynamicsCRMDataSource("jdbc:dynamicscrm:URL=http://127.0.0.1:1/org;")
        .getConnection("u", "p");
    assertEquals("u", conn.getSettings().getProperty("User"));

    PooledConnection pooled = new DynamicsCRMConnectionPoolDataSource(URL).getPooledConnection();
    List<ConnectionEvent> closed = new ArrayList<>();
    pooled.addConnectionEventListener(new ConnectionEventListener()
    {
      public void connectionClosed(ConnectionEvent event) { closed.add(event); }
      public void connectionErrorOccurred(ConnectionEvent event) { }
    });
    Connection logical = pooled.getConnection();
    DynamicsCRMConnection physical = logical.unwrap(DynamicsCRMConnection.class);
    logical.close();
    assertEquals(1, closed.size());
    assertTrue(logical.isClosed());
    assertFalse(physical.isClosed(), "the physical connection stays open");
    assertSame(physical, pooled.getConnection().unwrap(DynamicsCRMConnection.class));

    Reference ref = new DynamicsCRMConnectionPoolDataSource(URL).getReference();
    Object ds = new DynamicsCRMDataSourceObjectFactory().getObjectInstance(ref, null, null, null);
    assertEquals(URL, assertInstanceOf(DynamicsCRMConnectionPoolDataSource.class, ds).getURL());
  }

  @Test
  void poolReusesTheSettingsOfAClosedConnectionWithinPoolMaxSize() throws Exception
  {
    String url = URL + "UseConnectionPooling=true;PoolMaxSize=1;PoolWaitTime=1;";
    DynamicsCRMConnection first = (DynamicsCRMConnection) DriverManager.getConnection(url);
    assertThrows(SQLException.class, () -> DriverManager.getConnection(url), "the pool holds one connection");
    first.close();
    first.close();
    DynamicsCRMConnection second = (DynamicsCRMConnection) DriverManager.getConnection(url);
    assertSame(first.getSettings(), second.getSettings());
    assertThrows(SQLException.class, () -> DriverManager.getConnection(url), "a second close gave back nothing");
    second.close();
  }

  @Test
  void licenceRefusesStatementsOnCrmDataButNotOnSystemTables(@TempDir Path dir) throws Exception
  {
    CrmStandIn crm = CrmStandIn.start(0);
    Path log = dir.resolve("driver.log");
    try (Connection conn = DriverManager.getConnection("jdbc:dynamicscrm:URL=" + crm.getUrl() + ";User=admin;Password=Passw0rd!;AuthScheme=Basic;Logfile="
        + log + ";Verbosity=5;"))
    {
      RuntimeException plain = assertThrows(RuntimeException.class, () -> conn.createStatement().executeQuery("SELECT name FROM account"));
      assertTrue(plain.getMessage().contains("license"), plain.getMessage());
      assertThrows(RuntimeException.class, () -> conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery("SELECT name FROM account"));
      assertThrows(RuntimeException.class, () -> conn.prepareStatement("SELECT name FROM account"));
      assertTrue(conn.createStatement().executeQuery("SELECT * FROM sys_tables").next(), "system tables need no licence");
      assertTrue(conn.prepareStatement("SELECT * FROM sys_tables").executeQuery().next());
    }
    finally
    {
      crm.stop();
    }
    assertEquals(1, Files.readString(log).split("PrepareStatement: \\[SELECT \\* FROM sys_tables]", -1).length - 1, "one line a call");
  }
}

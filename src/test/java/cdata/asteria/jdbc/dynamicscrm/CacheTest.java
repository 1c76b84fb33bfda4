package cdata.asteria.jdbc.dynamicscrm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import LorlaTec.FactoryStatements;
import crm.CrmStandIn;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The cache database: REPLICATE and CACHE statements, AutoCache, Offline, CacheDriver/CacheConnection. */
class CacheTest
{
  @TempDir
  Path dir;
  CrmStandIn crm;

  @BeforeEach
  void start() throws Exception
  {
    crm = CrmStandIn.start(0);
  }

  @AfterEach
  void stop()
  {
    crm.stop();
  }

  Connection open(String more) throws SQLException
  {
    return DriverManager.getConnection("jdbc:dynamicscrm:URL=" + crm.getUrl() + ";User=admin;Password=Passw0rd!;AuthScheme=Basic;" + more);
  }

  static List<String> column(Connection c, String sql) throws SQLException
  {
    try (Statement s = c instanceof DynamicsCRMConnection ? FactoryStatements.of(c) : c.createStatement(); ResultSet rs = s.executeQuery(sql))
    {
      List<String> values = new ArrayList<>();
      while (rs.next())
        values.add(rs.getString(1));
      return values;
    }
  }

  static int update(Connection c, String sql) throws SQLException
  {
    try (Statement s = FactoryStatements.of(c))
    {
      return s.executeUpdate(sql);
    }
  }

  String h2File()
  {
    return "jdbc:h2:file:" + dir.resolve("DynamicsCRM").toAbsolutePath();
  }

  @Test
  void replicateFillsTableAndSyncStatus() throws Exception
  {
    try (Connection c = open("CacheLocation=" + dir + ";"); Connection h2 = DriverManager.getConnection(h2File()))
    {
      List<String> names = column(c, "SELECT name FROM account ORDER BY name");
      assertEquals(names.size(), update(c, "REPLICATE account SELECT * FROM account"));
      assertEquals(names, column(h2, "SELECT name FROM account ORDER BY name"));
      assertEquals(List.of("account|account|" + names.size()),
          column(h2, "SELECT TABLE_NAME || '|' || EVENT_ID || '|' || ROWS_AFFECTED FROM CDATA_SYNC_STATUS"));
      assertEquals(1, update(c, "DELETE FROM account WHERE accountid = '1e2f3a4b-0005-4c5d-8e6f-000000000005'"));
      update(c, "REPLICATE account SELECT * FROM account");
      assertEquals(List.of(String.valueOf(names.size() - 1)), column(h2, "SELECT COUNT(*) FROM account")); // the deleted one gone
      assertEquals(List.of("1"), column(h2, "SELECT COUNT(*) FROM CDATA_SYNC_STATUS"));
    }
  }

  @Test
  void autoCacheThenOffline() throws Exception
  {
    String sql = "SELECT name FROM account WHERE numberofemployees > 50 ORDER BY name";
    List<String> live;
    try (Connection c = open("AutoCache=true;CacheLocation=" + dir + ";"))
    {
      live = column(c, sql);
      assertTrue(live.size() > 0);
      try (Connection h2 = DriverManager.getConnection(h2File()))
      {
        assertTrue(Integer.parseInt(column(h2, "SELECT COUNT(*) FROM account").get(0)) >= live.size());
      }
    }
    crm.stop();
    try (Connection c = open("Offline=true;CacheLocation=" + dir + ";"))
    {
      assertEquals(live, column(c, sql));
    }
  }

  @Test
  void cacheConnectionNamesAnotherDatabase() throws Exception
  {
    String url = "jdbc:h2:mem:cachetest";
    try (Connection h2 = DriverManager.getConnection(url); Connection c = open("CacheDriver=org.h2.Driver;CacheConnection=" + url + ";"))
    {
      int n = update(c, "CACHE accounts SELECT accountid, name FROM account");
      assertEquals(List.of(String.valueOf(n)), column(h2, "SELECT COUNT(*) FROM accounts"));
    }
  }

  @Test
  void cacheOfMissingTableFails() throws Exception
  {
    try (Connection c = open("CacheLocation=" + dir + ";"))
    {
      String live = assertThrows(SQLException.class, () -> column(c, "SELECT * FROM nosuchtable")).getMessage();
      assertEquals(live, assertThrows(SQLException.class, () -> update(c, "CACHE SELECT * FROM nosuchtable")).getMessage());
    }
  }

  static List<String> columnsOf(Connection c, String table) throws SQLException
  {
    try (ResultSet rs = c.getMetaData().getColumns(null, null, table, null))
    {
      List<String> names = new ArrayList<>();
      while (rs.next())
        names.add(rs.getString("COLUMN_NAME"));
      return names;
    }
  }

  @Test
  void cacheMetadataAnswersWithTheServerStopped() throws Exception
  {
    String more = "CacheMetadata=true;CacheLocation=" + dir + ";";
    List<String> live;
    try (Connection c = open(more))
    {
      live = columnsOf(c, "contact");
      assertTrue(live.contains("fullname"), live.toString());
    }
    crm.stop();
    try (Connection c = open(more))
    {
      assertEquals(live, columnsOf(c, "contact"));
    }
  }
}

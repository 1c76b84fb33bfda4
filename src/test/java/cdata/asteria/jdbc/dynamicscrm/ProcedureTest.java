package cdata.asteria.jdbc.dynamicscrm;

import static cdata.asteria.jdbc.dynamicscrm.SelectTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import LorlaTec.FactoryStatements;
import crm.CrmStandIn;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import license.LicenseService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The procedures, the schema files, the system tables and the log against the CRM, sign-in and licence stand-ins. */
class ProcedureTest
{
  static CrmStandIn crm;
  @TempDir
  static Path dir;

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

  static Connection open(String more) throws SQLException
  {
    return DriverManager.getConnection("jdbc:dynamicscrm:URL=" + crm.getUrl() + ";User=admin;Password=Passw0rd!;AuthScheme=Basic;Location=" + dir + ";" + more);
  }

  @Test
  void createSchemaThenQueryIt() throws Exception
  {
    try (Connection c = open(""))
    {
      List<List<String>> done = rows(c, "EXEC CreateSchema @TableName='MyAccounts', @Query='SELECT name, revenue FROM account WHERE revenue > 1000000'");
      assertEquals("true", done.get(0).get(0));
      assertTrue(Files.exists(dir.resolve("MyAccounts.rsd")), done.toString());
      try (ResultSet t = c.getMetaData().getTables(null, null, "MyAccounts", null); ResultSet cols = c.getMetaData().getColumns(null, null, "MyAccounts", null))
      {
        assertTrue(t.next() && "MyAccounts".equals(t.getString(3)) && cols.next() && "name".equals(cols.getString(4)) && cols.next()
            && "revenue".equals(cols.getString(4)) && !cols.next());
      }
      try (ResultSet rs = FactoryStatements.of(c).executeQuery("SELECT * FROM MyAccounts"))
      {
        assertTrue(Files.readString(dir.resolve("MyAccounts.rsd")).contains("<attr name=\"revenue\" xs:type=\"decimal\""));
        assertEquals(2, rs.getMetaData().getColumnCount());
        assertEquals("name", rs.getMetaData().getColumnName(1));
        assertEquals("revenue", rs.getMetaData().getColumnName(2));
        assertTrue(rs.next());
      }
      List<List<String>> expected = rows(c, "SELECT name, revenue FROM account WHERE revenue > 1000000");
      assertEquals(expected.size(), rows(c, "SELECT * FROM MyAccounts").size());
    }
  }

  @Test
  void oauthCodeThenTokensThenRefresh() throws Exception
  {
    String client = "OAuthClientId=3f2b7c1e-5d4a-4e8b-9a6c-0d1e2f3a4b5c;OAuthClientSecret=S3cr3t-Client;CallbackURL=http://localhost:33333;";
    String url;
    try (Connection c = open(client))
    {
      url = rows(c, "EXEC GetOAuthAuthorizationUrl @State='s1'").get(0).get(0);
    }
    assertTrue(url.startsWith(crm.getUrl() + "/adfs/oauth2/authorize?"), url);
    String refresh;
    try (Connection c = open(client + "OAuthVerifier=" + code(url) + ";"))
    {
      ResultSet rs = FactoryStatements.of(c).executeQuery("EXEC GetOAuthAccessToken");
      assertTrue(rs.next());
      assertNotNull(rs.getString("OAuthAccessToken"));
      assertEquals("3600", rs.getString("ExpiresIn"));
      rs = FactoryStatements.of(c).executeQuery("EXEC GetOAuthAccessToken Verifier='" + code(url) + "'"); // the input, not the used OAuthVerifier
      assertTrue(rs.next());
      refresh = rs.getString("OAuthRefreshToken");
      rs = FactoryStatements.of(c).executeQuery("EXEC RefreshOAuthAccessToken @OAuthRefreshToken='" + refresh + "'");
      assertTrue(rs.next());
      assertFalse(refresh.equals(rs.getString("OAuthRefreshToken")));
      SQLException used = assertThrows(SQLException.class, () -> FactoryStatements.of(c).executeQuery("EXEC RefreshOAuthAccessToken @OAuthRefreshToken='" + refresh + "'"));
      assertTrue(used.getMessage().contains("refresh token is not valid"), used.getMessage());
    }
  }

  /** The code the sign-in page at the URL gives. */
  static String code(String url) throws Exception
  {
    try (InputStream in = new URL(url).openStream())
    {
      Matcher code = Pattern.compile("code=([0-9a-f]+)").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      assertTrue(code.find());
      return code.group(1);
    }
  }

  @Test
  void trialLicenceIsRefused() throws Exception
  {
    LicenseService service = LicenseService.start(0);
    System.setProperty("dynamicscrm.licenseserver", service.getUrl());
    try (Connection c = open(""))
    {
      SQLException ex = assertThrows(SQLException.class, () -> rows(c,
          "EXEC SYS_INSTALLTRIALLICENSE @Name='Tester', @Email='t@example.com', @FileLocation='" + dir.resolve("license.lic") + "'"));
      assertTrue(ex.getMessage().contains("refused"), ex.getMessage());
      assertFalse(Files.exists(dir.resolve("license.lic")));
    }
    finally
    {
      System.clearProperty("dynamicscrm.licenseserver");
      service.stop();
    }
  }

  @Test
  void connectionPropsMaskPasswords() throws Exception
  {
    try (Connection c = open(""))
    {
      List<List<String>> rows = rows(c, "SELECT PropertyName, Value FROM sys_connection_props");
      assertTrue(rows.size() > 50);
      assertTrue(rows.contains(List.of("Password", "*****")), rows.toString());
      assertTrue(rows.contains(List.of("User", "admin")));
      assertEquals(1, rows(c, "SELECT Name FROM sys_connection_props WHERE PropertyName = 'AuthScheme'").size());
    }
  }

  @Test
  void verbosity3LogsTheRequest() throws Exception
  {
    Path log = dir.resolve("driver.log");
    try (Connection c = open("Logfile=" + log + ";Verbosity=3;"))
    {
      rows(c, "SELECT name FROM account");
    }
    String text = Files.readString(log);
    assertTrue(text.contains("Request: ") && text.contains("RetrieveMultiple") && text.contains("Response 200"), text);
  }

  @Test
  void proceduresAndParameters() throws Exception
  {
    try (Connection c = open(""))
    {
      List<String> names = new ArrayList<>();
      ResultSet rs = c.getMetaData().getProcedures(null, null, null);
      while (rs.next())
        names.add(rs.getString("PROCEDURE_NAME"));
      assertTrue(names.contains("CreateSchema") && names.contains("GetOAuthAccessToken"), names.toString());
      assertFalse(names.contains("SYS_INSTALLTRIALLICENSE"), names.toString());
      rs = c.getMetaData().getProcedureColumns(null, null, "CreateSchema", "TableName");
      assertTrue(rs.next());
      assertEquals("NO", rs.getString("IS_NULLABLE"));
      SQLException ex = assertThrows(SQLException.class, () -> rows(c, "EXEC CreateSchema @Query='SELECT name FROM account'"));
      assertTrue(ex.getMessage().contains("TableName"), ex.getMessage());
      ex = assertThrows(SQLException.class, () -> rows(c, "EXEC CreateSchema TableName='X', Query='SELECT nosuchcol FROM account'"));
      assertEquals(assertThrows(SQLException.class, () -> rows(c, "SELECT nosuchcol FROM account")).getMessage(), ex.getMessage());
      assertFalse(Files.exists(dir.resolve("X.rsd")));
    }
  }

  @Test
  void callableParametersAndTheirMetadata() throws Exception
  {
    try (Connection c = open("ConnectOnOpen=true;"))
    {
      CallableStatement clear = c.prepareCall("{call SYS_CLEARMETADATACACHE(?, ?)}");
      ParameterMetaData meta = clear.getParameterMetaData();
      assertEquals(2, meta.getParameterCount());
      assertEquals(ParameterMetaData.parameterModeIn, meta.getParameterMode(1));
      clear.setString(1, "TableColumns");
      clear.setString(2, "account");
      clear.execute();
      CallableStatement call = FactoryStatements.call(c, "{call SetState(?, ?, ?, ?, ?)}");
      meta = call.getParameterMetaData();
      assertEquals(5, meta.getParameterCount());
      assertEquals(ParameterMetaData.parameterModeOut, meta.getParameterMode(5));
      call.registerOutParameter(5, Types.BOOLEAN);
      call.registerOutParameter("Success", Types.BOOLEAN);
      call.setString(1, "account");
      call.setString(2, "1e2f3a4b-0004-4c5d-8e6f-000000000004");
      call.setInt(3, 1);
      call.setInt(4, 2);
      call.execute();
      assertTrue(call.getBoolean(5));
      assertEquals("true", call.getString("Success"));
    }
  }
}

package cdata.asteria.jdbc.dynamicscrm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import LorlaTec.FactoryStatements;
import crm.CrmStandIn;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The token sign-ins against the stand-in: OAuth from InitiateOAuth, CRM Online's token service, GetSTSUrl, Kerberos. */
class SignInTest
{
  static final String CLIENT = "OAuthClientId=3f2b7c1e-5d4a-4e8b-9a6c-0d1e2f3a4b5c;OAuthClientSecret=S3cr3t-Client;CallbackURL=http://localhost:33333;";
  static final String SELECT = "SELECT fullname FROM systemuser WHERE fullname = 'Admin User'";
  static CrmStandIn crm;
  @TempDir
  Path dir;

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

  static String first(String url, String sql) throws SQLException
  {
    try (Connection c = DriverManager.getConnection("jdbc:dynamicscrm:URL=" + crm.getUrl() + ";" + url);
        Statement s = FactoryStatements.of(c); ResultSet rs = s.executeQuery(sql))
    {
      assertTrue(rs.next());
      return rs.getString(1);
    }
  }

  static Properties load(Path file) throws Exception
  {
    Properties p = new Properties();
    try (InputStream in = Files.newInputStream(file))
    {
      p.load(in);
    }
    return p;
  }

  @Test
  void oauthTokenFromInitiateOAuthThenRefreshed() throws Exception
  {
    String page;
    try (InputStream in = new URL(crm.getUrl() + "/adfs/oauth2/authorize?client_id=3f2b7c1e-5d4a-4e8b-9a6c-0d1e2f3a4b5c").openStream())
    {
      page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    Matcher code = Pattern.compile("code=([0-9a-f]+)").matcher(page);
    assertTrue(code.find(), page);
    Path settings = dir.resolve("OAuthSettings.txt");
    String oauth = CLIENT + "AuthScheme=OAuth;InitiateOAuth=GETANDREFRESH;OAuthSettingsLocation=" + settings + ";";
    assertEquals("Admin User", first(oauth + "OAuthVerifier=" + code.group(1) + ";", SELECT));
    Properties kept = load(settings);
    String token = kept.getProperty("OAuthAccessToken");
    assertNotNull(token);
    kept.setProperty("OAuthTokenTimestamp", String.valueOf(System.currentTimeMillis() - 3601000L));
    try (OutputStream out = Files.newOutputStream(settings))
    {
      kept.store(out, null);
    }
    assertEquals("Admin User", first(oauth, SELECT));
    assertNotEquals(token, load(settings).getProperty("OAuthAccessToken"));
  }

  @Test
  void crmOnlineTokenRenewedAfterBadContextToken() throws Exception
  {
    Path log = dir.resolve("online.log");
    System.setProperty("crm.tokenlifetime", "1");
    try (Connection c = DriverManager.getConnection("jdbc:dynamicscrm:URL=" + crm.getUrl() + ";CRMVersion=CRMOnline;User=admin;Password=Passw0rd!;Logfile="
        + log + ";Verbosity=3;"); Statement s = FactoryStatements.of(c))
    {
      Thread.sleep(1500);
      ResultSet rs = s.executeQuery(SELECT);
      assertTrue(rs.next());
      assertEquals("Admin User", rs.getString(1));
    }
    finally
    {
      System.clearProperty("crm.tokenlifetime");
    }
    String text = Files.readString(log);
    assertTrue(text.contains("a:BadContextToken"), text);
    assertTrue(text.split("/adfs/services/trust/13/usernamemixed", -1).length > 2, text);
  }

  @Test
  void getStsUrl() throws Exception
  {
    assertEquals(crm.getUrl() + "/adfs/services/trust", first("User=admin;Password=Passw0rd!;AuthScheme=Basic;", "EXEC GetSTSUrl"));
  }

  @Test
  void generateDeviceCredential() throws Exception
  {
    Path kept = dir.resolve("device.txt");
    System.setProperty("dynamicscrm.liveserver", crm.getUrl());
    try (Connection c = DriverManager.getConnection("jdbc:dynamicscrm:URL=" + crm.getUrl() + ";User=admin;Password=Passw0rd!;AuthScheme=Basic;");
        ResultSet rs = FactoryStatements.of(c).executeQuery("EXEC GenerateDeviceCredential @DeviceCredentialLocation='" + kept + "', @DeviceCredentialPassword='pw'"))
    {
      assertTrue(rs.next());
      assertTrue(rs.getString("DeviceName").matches("11[a-z0-9]{18}"), rs.getString("DeviceName"));
      assertEquals("true", rs.getString("Success"));
      assertEquals(rs.getString("DeviceName"), load(kept).getProperty("DeviceName"));
    }
    finally
    {
      System.clearProperty("dynamicscrm.liveserver");
    }
  }

  @Test
  void kerberosWithTheProjectsKdc() throws Exception
  {
    Path file = Paths.get(System.getenv().getOrDefault("TMPDIR", "/tmp"), "dynamicscrm-kdc", "kdc.properties");
    assumeTrue(Files.isRegularFile(file), "No KDC: run stubs/kdc/setup.sh before the tests (it installs and starts krb5-kdc)");
    Properties kdc = load(file);
    try (java.net.Socket probe = new java.net.Socket())
    {
      probe.connect(new java.net.InetSocketAddress("127.0.0.1", Integer.parseInt(kdc.getProperty("kdc").replaceAll(".*:", ""))), 1000);
    }
    catch (java.io.IOException e)
    {
      assumeTrue(false, "The KDC of stubs/kdc/setup.sh is not running: " + e.getMessage());
    }
    System.setProperty("crm.keytab", kdc.getProperty("keytab"));
    System.setProperty("crm.principal", kdc.getProperty("principal"));
    try
    {
      assertEquals("Admin User", first("AuthScheme=Kerberos;User=" + kdc.getProperty("user") + ";Password=" + kdc.getProperty("password")
          + ";KerberosKDC=" + kdc.getProperty("kdc") + ";KerberosSPN=localhost;", SELECT));
    }
    finally
    {
      System.clearProperty("crm.keytab");
      System.clearProperty("crm.principal");
    }
  }
}

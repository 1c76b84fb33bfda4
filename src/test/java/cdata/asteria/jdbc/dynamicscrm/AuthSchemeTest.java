package cdata.asteria.jdbc.dynamicscrm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import LorlaTec.FactoryStatements;
import crm.CrmStandIn;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The HTTP sign-ins (AuthScheme), CallerId, Timeout and the proxy against the CRM stand-in, whose site offers NTLM and Basic. */
class AuthSchemeTest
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

  /** The full name of John Smith, read through the driver with the settings. */
  static String select(String url, String settings) throws SQLException
  {
    try (Connection c = DriverManager.getConnection("jdbc:dynamicscrm:URL=" + url + ";" + settings); Statement s = FactoryStatements.of(c);
        ResultSet rs = s.executeQuery("SELECT fullname FROM systemuser WHERE systemuserid = '6f1b2c3d-0002-4a5b-9c8d-000000000002'"))
    {
      assertTrue(rs.next());
      return rs.getString(1);
    }
  }

  static void refused(String url, String settings, String message)
  {
    SQLException e = assertThrows(SQLException.class, () -> select(url, settings));
    assertTrue(String.valueOf(e.getMessage()).contains(message), e.getMessage());
  }

  /** A stand-in whose site offers the given schemes. */
  static CrmStandIn site(Path dir, String authentication) throws Exception
  {
    Path data = dir.resolve("crm-data.xml");
    Files.writeString(data, Files.readString(Path.of(CrmStandIn.DEFAULT_DATA)).replace("authentication=\"NTLM Basic\"", "authentication=\"" + authentication + "\""));
    return CrmStandIn.start(0, data.toString());
  }

  @Test
  void ntlmIsTheDefaultAndTakesTheDomainFromTheUser() throws SQLException
  {
    assertEquals("John Smith", select(crm.getUrl(), "User=CONTOSO\\jsmith;Password=Secret123;"));
    assertEquals("John Smith", select(crm.getUrl(), "User=jsmith;Password=Secret123;AuthScheme=NTLM;")); // no domain: none to check
    refused(crm.getUrl(), "User=FABRIKAM\\jsmith;Password=Secret123;", "The user name or password is incorrect.");
  }

  @Test
  void basicAndAWrongPassword() throws SQLException
  {
    assertEquals("John Smith", select(crm.getUrl(), "AuthScheme=Basic;User=jsmith;Password=Secret123;"));
    refused(crm.getUrl(), "AuthScheme=Basic;User=jsmith;Password=wrong;", "The user name or password is incorrect.");
  }

  @Test
  void digest(@TempDir Path dir) throws Exception
  {
    CrmStandIn digest = site(dir, "Digest");
    try
    {
      assertEquals("John Smith", select(digest.getUrl(), "AuthScheme=Digest;User=CONTOSO\\jsmith;Password=Secret123;"));
      refused(digest.getUrl(), "AuthScheme=Digest;User=jsmith;Password=wrong;", "The user name or password is incorrect.");
      refused(digest.getUrl(), "AuthScheme=NTLM;User=CONTOSO\\jsmith;Password=Secret123;", "not authenticated");
    }
    finally
    {
      digest.stop();
    }
  }

  @Test
  void noneSendsNoCredentials(@TempDir Path dir) throws Exception
  {
    refused(crm.getUrl(), "AuthScheme=None;User=jsmith;Password=Secret123;", "not authenticated");
    CrmStandIn anonymous = site(dir, "None");
    try
    {
      assertEquals("John Smith", select(anonymous.getUrl(), "AuthScheme=None;"));
    }
    finally
    {
      anonymous.stop();
    }
  }

  @Test
  void callerIdImpersonates() throws SQLException
  {
    String signIn = "AuthScheme=Basic;User=admin;Password=Passw0rd!;";
    assertEquals("John Smith", select(crm.getUrl(), signIn + "CallerId=6f1b2c3d-0002-4a5b-9c8d-000000000002;"));
    refused(crm.getUrl(), signIn + "CallerId=6f1b2c3d-0009-4a5b-9c8d-000000000009;", "Does Not Exist");
  }

  @Test
  void timeoutAndAProxyThatIsNotThere(@TempDir Path dir) throws Exception
  {
    String signIn = "AuthScheme=Basic;User=admin;Password=Passw0rd!;";
    try (ServerSocket silent = new ServerSocket(0))
    {
      refused("http://127.0.0.1:" + silent.getLocalPort(), signIn + "Timeout=1;", "timed out");
      refused("http://127.0.0.1:" + silent.getLocalPort(), SignInTest.CLIENT + "AuthScheme=OAuth;InitiateOAuth=GETANDREFRESH;OAuthVerifier=x;OAuthSettingsLocation="
          + dir.resolve("oauth.txt") + ";Timeout=1;", "timed out"); // the token request too
    }
    refused(crm.getUrl(), signIn + "ProxyServer=127.0.0.1;ProxyPort=" + freePort() + ";", "Connection refused");
  }

  /** Through tinyproxy (Debian's package) with the proxy's Basic sign-in, when it is installed. */
  @Test
  void proxy(@TempDir Path dir) throws Exception
  {
    org.junit.jupiter.api.Assumptions.assumeTrue(new File("/usr/bin/tinyproxy").canExecute(), "No tinyproxy: .ci/run installs it");
    int port = freePort();
    Path log = dir.resolve("tinyproxy.log");
    Files.writeString(dir.resolve("tinyproxy.conf"), "Port " + port + "\nListen 127.0.0.1\nAllow 127.0.0.1\nTimeout 30\nLogLevel Info\nLogFile \""
        + log + "\"\nPidFile \"" + dir.resolve("tinyproxy.pid") + "\"\nBasicAuth proxyuser proxypass\n");
    Process proxy = new ProcessBuilder("/usr/bin/tinyproxy", "-d", "-c", dir.resolve("tinyproxy.conf").toString()).redirectErrorStream(true)
        .redirectOutput(dir.resolve("out.txt").toFile()).start();
    try
    {
      for (int i = 0; i < 50 && !listening(port); i++)
        Thread.sleep(100);
      String settings = "AuthScheme=Basic;User=admin;Password=Passw0rd!;ProxyServer=127.0.0.1;ProxyPort=" + port + ";ProxyUser=proxyuser;";
      assertEquals("John Smith", select(crm.getUrl(), settings + "ProxyPassword=proxypass;"));
      assertTrue(Files.readString(log).contains(crm.getUrl() + "/XRMServices/2011/Organization.svc"), Files.readString(log));
      assertEquals("John Smith", select(crm.getUrl(), settings.replace("AuthScheme=Basic;", "CRMVersion=CRMOnline;") + "ProxyPassword=proxypass;"));
      assertTrue(Files.readString(log).contains(crm.getUrl() + "/adfs/services/trust/13/usernamemixed"), Files.readString(log)); // the token request
      refused(crm.getUrl(), settings + "ProxyPassword=wrong;", ""); // tinyproxy answers 401 and drops the posted body
    }
    finally
    {
      proxy.destroy();
    }
  }

  static int freePort() throws Exception
  {
    try (ServerSocket s = new ServerSocket(0))
    {
      return s.getLocalPort();
    }
  }

  static boolean listening(int port)
  {
    try (Socket s = new Socket("127.0.0.1", port))
    {
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }
}

package LorlaTec;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.time.Instant;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.security.auth.Subject;

/**
 * The sign-in of a connection when it opens, by its AuthScheme and deployment. Kerberos: a JAAS login from the User,
 * Password and Kerberos* properties gives the Subject the connection's token action runs as (kerberostoken). OAuth with
 * InitiateOAuth: the tokens kept in OAuthSettingsLocation, got with OAuthVerifier when there are none (GETANDREFRESH)
 * and refreshed once OAuthExpiresIn seconds from OAuthTokenTimestamp have passed. CRM Online and internet-facing
 * deployments: the security token of the WS-Trust token service (STSURL, else ADFSServer's, else the one the
 * organization service names), kept in _persist_sessionsecuritydata while SessionStateChecker finds it reusable.
 */
public class CrmSignIn implements RequestHandler
{
  public static final String SECURITY_TOKEN = "_persist_sessionsecuritydata";
  static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
  static final String WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
  /** The user-name endpoint under an ADFS token service identifier (…/adfs/services/trust). */
  static final String USERNAME_ENDPOINT = "/13/usernamemixed";

  public static void open(ConnectionContext settings, PrivilegedExceptionAction<Boolean> kerberosToken) throws SQLException
  {
    String scheme = settings.getProperty("AuthScheme");
    try
    {
      if (StringUtil.equalsIgnoreCase(scheme, "Kerberos"))
      {
        String user = settings.getProperty("User");
        String realm = user != null && user.contains("@") ? user.substring(user.indexOf('@') + 1) : settings.getProperty("KerberosServiceRealm");
        Subject subject = GssTokenBase.login(user, settings.getProperty("Password"), realm, settings.getProperty("KerberosKDC"),
            settings.getProperty("KerberosKeytabFile"), settings.getProperty("KerberosTicketCache"), null);
        Subject.doAs(subject, kerberosToken);
      }
      else if (StringUtil.equalsIgnoreCase(scheme, "OAuth"))
        openOAuth(settings);
      else if (DeploymentHelper.getDeploymentType(new CrmConnection(settings)) == DeploymentType.VERSION_ONLINE
          || settings.getBooleanProperty("InternetFacingDeployment", false) || !StringUtil.isNullOrEmpty(settings.getProperty("STSURL"))
          || !StringUtil.isNullOrEmpty(settings.getProperty("ADFSServer")))
        new SessionStateChecker(settings, null, new CrmSignIn()).restore();
    }
    catch (PrivilegedActionException e)
    {
      throw SQLExceptions.fromMessage(ExceptionMessages.messageOf(e.getException()));
    }
    catch (Exception e)
    {
      throw SQLExceptions.fromMessage(ExceptionMessages.messageOf(e));
    }
  }

  private static void openOAuth(ConnectionContext settings) throws Exception
  {
    String initiate = StringUtil.valueOrDefault(settings.getProperty("InitiateOAuth"), "OFF");
    if (StringUtil.equalsIgnoreCase(initiate, "OFF"))
      return;
    java.io.File file = new java.io.File(settings.getProperty("OAuthSettingsLocation"));
    if (file.isFile())
    {
      Properties kept = new Properties();
      try (InputStream in = new FileInputStream(file))
      {
        kept.load(in);
      }
      for (String name : kept.stringPropertyNames())
        settings.setProperty(name, kept.getProperty(name));
    }
    ExecuteRequest request = new ExecuteRequest();
    long issued = Long.parseLong(StringUtil.valueOrDefault(settings.getProperty("OAuthTokenTimestamp"), "0"));
    long lifetime = 1000L * StringUtil.toInt(settings.getProperty("OAuthExpiresIn"), -1);
    if (StringUtil.isNullOrEmpty(settings.getProperty("OAuthAccessToken")))
    {
      if (!StringUtil.equalsIgnoreCase(initiate, "GETANDREFRESH"))
        throw new CrmException("OAuth", StringUtil.format("There is no OAuth access token to refresh in {0}.", file));
      request.setParameter("operationName", "GetOAuthAccessToken");
    }
    else if (issued > 0 && lifetime > 0 && System.currentTimeMillis() >= issued + lifetime)
    {
      request.setParameter("operationName", "RefreshOAuthAccessToken");
      request.setParameter("OAuthRefreshToken", settings.getProperty("OAuthRefreshToken"));
    }
    else
      return;
    new CrmConnection(settings).execute(new OAuthOperation(), request);
  }

  /** Signs in at the token service and leaves the token, its expiry and the session's identifier in the settings. */
  @Override
  public void signIn(ConnectionContext connection) throws CrmException
  {
    ExecuteRequest transport = RequestSetup.transport(connection::getProperty);
    String sts = connection.getProperty("STSURL");
    String adfs = connection.getProperty("ADFSServer");
    if (StringUtil.isNullOrEmpty(sts))
      sts = !StringUtil.isNullOrEmpty(adfs) ? (adfs.contains("://") ? adfs : "https://" + adfs) + "/adfs/services/trust" : getStsUrl(transport, connection.getProperty("URL"));
    String[] token = issue(transport, sts, connection.getProperty("User"), connection.getProperty("Password"), connection.getProperty("URL"));
    connection.setProperty("STSURL", sts);
    connection.setProperty(SECURITY_TOKEN, token[0]);
    connection.setProperty("_persist_sessionexpiredtime", token[1]);
    connection.setProperty("_persist_sessionidentifier", SessionStateChecker.computeSessionHash(connection));
  }

  /** The security token service the organization service names in its authentication policy (wsdl0). */
  public static String getStsUrl(ExecuteRequest transport, String organizationUrl) throws CrmException
  {
    String wsdl = SoapConnector.fetchUrlContent(transport, organizationUrl + BaseCrmRequest.ORGANIZATION_SERVICE + "?wsdl=wsdl0");
    Matcher sts = Pattern.compile("<(?:[\\w-]+:)?SecureTokenService>.*?<(?:[\\w-]+:)?Identifier>([^<]+)<", Pattern.DOTALL).matcher(wsdl);
    if (sts.find())
      return StringUtil.decodeText(sts.group(1).trim());
    if (wsdl.contains("AuthenticationPolicy"))
      throw new CrmException("CoreException", CrmErrorMessages.GetStsUrlUnsupported);
    throw new CrmException("CoreException", CrmErrorMessages.StsUrlNotObtained);
  }

  /** The o:Security header: a timestamp of five minutes and the content (a user name or an issued token). */
  static String securityHeader(String content)
  {
    Instant now = Instant.now();
    return "<o:Security soap:mustUnderstand=\"1\" xmlns:o=\"" + WSSE + "\"><u:Timestamp u:Id=\"_0\" xmlns:u=\"" + WSU + "\"><u:Created>" + now
        + "</u:Created><u:Expires>" + now.plusSeconds(300) + "</u:Expires></u:Timestamp>" + content + "</o:Security>";
  }

  /**
   * Asks the token service (WS-Trust 1.3 Issue with a user name token) for a token that applies to the organization;
   * gives the token's XML and its expiry.
   */
  public static String[] issue(ExecuteRequest transport, String sts, String user, String password, String appliesTo) throws CrmException
  {
    String endpoint = sts.endsWith("/trust") ? sts + USERNAME_ENDPOINT : sts;
    String envelope = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"
        + "<soap:Header><a:Action soap:mustUnderstand=\"1\">http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue</a:Action>"
        + "<a:MessageID>urn:uuid:" + UUID.randomUUID() + "</a:MessageID>"
        + "<a:ReplyTo><a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo>"
        + "<a:To soap:mustUnderstand=\"1\">" + StringUtil.encodeText(endpoint) + "</a:To>"
        + securityHeader("<o:UsernameToken><o:Username>" + StringUtil.encodeText(user) + "</o:Username><o:Password>"
        + StringUtil.encodeText(password) + "</o:Password></o:UsernameToken>") + "</soap:Header>"
        + "<soap:Body><trust:RequestSecurityToken xmlns:trust=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\">"
        + "<wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\"><a:EndpointReference><a:Address>" + StringUtil.encodeText(appliesTo)
        + "</a:Address></a:EndpointReference></wsp:AppliesTo>"
        + "<trust:RequestType>http://docs.oasis-open.org/ws-sx/ws-trust/200512/Issue</trust:RequestType></trust:RequestSecurityToken></soap:Body></soap:Envelope>";
    String answer = SoapConnector.postEnvelope(transport, endpoint, envelope, "application/soap+xml", null,
        transport.getParameter("logfile"), StringUtil.toInt(transport.getParameter("verbosity"), 0));
    Matcher token = Pattern.compile("<((?:[\\w-]+:)?)RequestedSecurityToken>(.*?)</\\1RequestedSecurityToken>", Pattern.DOTALL).matcher(answer);
    Matcher expires = Pattern.compile("<(?:[\\w-]+:)?Lifetime>.*?<(?:[\\w-]+:)?Expires>([^<]+)<", Pattern.DOTALL).matcher(answer);
    if (!token.find())
      throw new CrmException("CoreException", CrmErrorMessages.format("The security token service {0} gave no token.", endpoint));
    return new String[] { token.group(2), expires.find() ? expires.group(1).trim() : "" };
  }
}

package LorlaTec;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Op dynamicscrmadoExecuteOperation: the OAuth procedures, chosen by operationName. GetOAuthAuthorizationUrl gives the
 * URL of the authorization server's sign-in page ({OAuthServerUrl}/adfs/oauth2/authorize; the server is the CRM URL's
 * host when not given); GetOAuthAccessToken trades the code the page gave (Verifier, else OAuthVerifier) for tokens at
 * {server}/adfs/oauth2/token, RefreshOAuthAccessToken trades OAuthRefreshToken. With InitiateOAuth other than OFF the
 * tokens are kept in the connection and in the OAuthSettingsLocation file.
 */
public class OAuthOperation implements NamedAction
{
  @Override
  public String getLabel()
  {
    return null;
  }

  @Override
  public void execute(ExecutionContext context) throws CrmException
  {
    CrmConnection connection = (CrmConnection)context.getObject("connection");
    String operation = context.getParameter("operationName");
    String server = StringUtil.valueOrDefault(context.getParameter("OAuthServerUrl"), connection.getSetting("URL").replaceAll("^(\\w+://[^/]+).*$", "$1"));
    String callback = StringUtil.valueOrDefault(context.getParameter("CallbackUrl"), connection.getSetting("CallbackURL"));
    String resource = connection.getSetting("URL");
    if ("GetOAuthAuthorizationUrl".equalsIgnoreCase(operation))
    {
      String type = StringUtil.equalsIgnoreCase(context.getParameter("Grant_Type"), "Implicit") ? "token" : "code";
      context.setValue("Url", server + "/adfs/oauth2/authorize?response_type=" + type + "&client_id=" + encode(connection.getSetting("OAuthClientId"))
          + "&redirect_uri=" + encode(callback) + "&resource=" + encode(resource) + "&state=" + encode(context.getParameter("State")));
      context.commitRow();
      return;
    }
    String form;
    if ("RefreshOAuthAccessToken".equalsIgnoreCase(operation))
      form = "grant_type=refresh_token&refresh_token=" + encode(context.getParameter("OAuthRefreshToken"));
    else if ("GetOAuthAccessToken".equalsIgnoreCase(operation))
      form = "grant_type=authorization_code&code=" + encode(StringUtil.valueOrDefault(context.getParameter("Verifier"), connection.getSetting("OAuthVerifier")))
          + "&redirect_uri=" + encode(callback);
    else
      throw new CrmException("ExecuteOperation", StringUtil.format("Unknown operation '{0}'.", operation));
    String answer = post(RequestSetup.transport(connection::getSetting), server + "/adfs/oauth2/token", form + "&client_id="
        + encode(connection.getSetting("OAuthClientId")) + "&client_secret=" + encode(connection.getSetting("OAuthClientSecret"))
        + "&resource=" + encode(resource));
    String[][] outputs = { { "OAuthAccessToken", "access_token" }, { "OAuthRefreshToken", "refresh_token" }, { "ExpiresIn", "expires_in" }, { "Scope", "scope" } };
    Properties kept = new Properties();
    for (String[] output : outputs)
    {
      String value = field(answer, output[1]);
      context.setValue(output[0], value);
      if (value != null)
        kept.setProperty(output[0].equals("ExpiresIn") ? "OAuthExpiresIn" : output[0], value);
    }
    context.commitRow();
    if (connection.isPersistSession())
    {
      kept.setProperty("OAuthTokenTimestamp", String.valueOf(System.currentTimeMillis()));
      for (String name : kept.stringPropertyNames())
        connection.setSetting(name, kept.getProperty(name));
      try (OutputStream out = new java.io.FileOutputStream(connection.getSetting("OAuthSettingsLocation")))
      {
        kept.store(out, "OAuth settings");
      }
      catch (Exception ex)
      {
        throw new CrmException("ExecuteOperation", ExceptionMessages.messageOf(ex), ex);
      }
    }
  }

  private static String encode(String value)
  {
    return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
  }

  /** A string or number member of the JSON answer; null when absent. */
  private static String field(String json, String name)
  {
    Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-0-9.]+)").matcher(json);
    return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(1);
  }

  /**
   * Posts the form with the settings of the transport (RequestSetup.transport: timeout, proxy, firewall, SSLServerCert, log;
   * the secrets of the form masked in the log) and gives the answer; an error answer is a CrmException with its
   * error_description.
   */
  static String post(ExecuteRequest transport, String url, String form) throws CrmException
  {
    transport.setParameter("url", url);
    transport.setParameter("contenttype", "application/x-www-form-urlencoded");
    HttpEndpoint endpoint = new HttpEndpoint(transport);
    endpoint.setMaskSensitiveData(true);
    endpoint.addSensitiveTag("client_secret");
    ResponseBuffer answer = new ResponseBuffer(null);
    HttpConnection http = new HttpConnection(endpoint, false);
    http.setRequestBody(form);
    http.setResponseHandler(answer);
    try
    {
      http.sendPost();
      return answer.getContent();
    }
    catch (CrmException ex)
    {
      String text = answer.getContent();
      throw StringUtil.isNullOrEmpty(text) ? new CrmException("ExecuteOperation", ex.getErrorMessage(), ex) : new CrmException("ExecuteOperation",
          StringUtil.format("The server answered {0}: {1}", ex.getCode(), StringUtil.valueOrDefault(field(text, "error_description"), text)));
    }
    finally
    {
      http.close();
    }
  }
}

package LorlaTec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Where and how a request is sent, from the settings: url, charset, contenttype, timeout (seconds), the paths of the
 * error code and message in an error response (errorcodepath, errormessagepath, indexed), logfile and verbosity, and
 * the sign-in of authscheme with user and password.
 */
public class HttpEndpoint
{
  String url;
  String charset;
  String contentType;
  int timeout;
  String logFile;
  int verbosity;
  final ArrayList<String> errorCodePaths = new ArrayList<String>();
  final ArrayList<String> errorMessagePaths = new ArrayList<String>();
  final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
  private boolean maskSensitiveData;
  private final ArrayList<String> sensitiveTags = new ArrayList<String>();

  public HttpEndpoint(ExecuteRequest config)
  {
    url = config.getParameter("url");
    charset = StringUtil.valueOrDefault(config.getParameter("charset"), "utf-8");
    contentType = config.getParameter("contenttype");
    timeout = StringUtil.toInt(config.getParameter("timeout"), 60);
    logFile = config.getParameter("logfile");
    verbosity = StringUtil.toInt(config.getParameter("verbosity"), 0);
    for (int i = 0; i < config.getCount("errorcodepath"); i++)
      errorCodePaths.add(config.getParameterAt("errorcodepath", i));
    for (int i = 0; i < config.getCount("errormessagepath"); i++)
      errorMessagePaths.add(config.getParameterAt("errormessagepath", i));
    signIn(config.getParameter("authscheme"), config.getParameter("user"), config.getParameter("password"));
  }

  /**
   * The sign-in of the auth scheme. Basic goes in the Authorization header; NTLM, Negotiate and Digest are answered by
   * HttpURLConnection through the JVM's Authenticator, and the token schemes (OAuth, WS-Trust) by their connectors.
   */
  protected void signIn(String authScheme, String user, String password)
  {
    if (StringUtil.equalsIgnoreCase(authScheme, "basic") && !StringUtil.isNullOrEmpty(user))
      setAuthorization("Basic " + StringUtil.encodeBytes((user + ":" + StringUtil.valueOrDefault(password, "")).getBytes(StandardCharsets.UTF_8)));
  }

  /** Whether the text of the sensitive tags is hidden in the log. */
  public void setMaskSensitiveData(boolean mask)
  {
    maskSensitiveData = mask;
  }

  public void addSensitiveTag(String tag)
  {
    sensitiveTags.add(tag);
  }

  public void setHeader(String name, String value)
  {
    headers.put(name, value);
  }

  public void setAuthorization(String value)
  {
    setHeader("Authorization", value);
  }

  public void setRequestUrl(String url)
  {
    this.url = url;
  }

  /** The text as it may be logged. */
  String mask(String text)
  {
    if (!maskSensitiveData || text == null)
      return text;
    for (String tag : sensitiveTags)
      text = text.replaceAll("(<" + tag + "(?:\\s[^>]*)?>)[^<]*(</" + tag + ">)", "$1********$2");
    return text;
  }
}

package LorlaTec;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Where and how a request is sent, from the settings: url, charset, contenttype, timeout (seconds), the paths of the
 * error code and message in an error response (errorcodepath, errormessagepath, indexed), logfile and verbosity, the
 * sign-in of authscheme (httpauthscheme, the connection's AuthScheme, when the request names the SOAP sign-in "basic")
 * with user and password or the Kerberos token (kerberostoken), the proxy (proxyautodetect, proxyserver, proxyport,
 * proxyuser, proxypassword, proxyauthscheme) or firewall (firewalltype, firewallserver, firewallport, firewalluser,
 * firewallpassword), and sslservercert.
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
  private String authScheme;
  private String user;
  private String password;
  /** The proxy or firewall the connection goes through; null: the system's proxy settings. */
  private Proxy proxy = Proxy.NO_PROXY;
  private String proxyAuthScheme;
  private String proxyUser;
  private String proxyPassword;
  private String sslServerCert;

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
    String scheme = StringUtil.valueOrDefault(config.getParameter("httpauthscheme"), config.getParameter("authscheme"));
    signIn(scheme, config.getParameter("user"), config.getParameter("password"));
    if (StringUtil.equalsIgnoreCase(scheme, "kerberos") && !StringUtil.isNullOrEmpty(config.getParameter("kerberostoken")))
      setAuthorization("Negotiate " + config.getParameter("kerberostoken"));
    useProxy(config);
    sslServerCert = config.getParameter("sslservercert");
  }

  /**
   * The sign-in of the auth scheme. Basic goes in the Authorization header; NTLM and Digest are answered by
   * HttpURLConnection through the connection's own Authenticator (the domain of NTLM from a user DOMAIN\name), None
   * sends no credentials; Kerberos sends the connection's token, OAuth and WS-Trust are signed in by their connectors.
   */
  protected void signIn(String authScheme, String user, String password)
  {
    if (StringUtil.equalsIgnoreCase(authScheme, "basic") && !StringUtil.isNullOrEmpty(user))
      setAuthorization("Basic " + StringUtil.encodeBytes((user + ":" + StringUtil.valueOrDefault(password, "")).getBytes(StandardCharsets.UTF_8)));
    this.authScheme = StringUtil.equalsIgnoreCase(authScheme, "ntlm") || StringUtil.equalsIgnoreCase(authScheme, "digest") ? authScheme : null;
    this.user = user;
    this.password = password;
  }

  /**
   * The proxy: the system's settings (ProxyAutoDetect), else ProxyServer:ProxyPort, else the firewall of FirewallType
   * (TUNNEL: an HTTP proxy, https tunnelled through it; SOCKS4, SOCKS5), else none. HttpURLConnection takes one hop and
   * picks the proxy's use of TLS itself (ProxySSLType AUTO); a SOCKS firewall's user is asked JVM-wide, so it is not sent.
   */
  private void useProxy(ExecuteRequest config)
  {
    String firewallType = StringUtil.valueOrDefault(config.getParameter("firewalltype"), "NONE").toUpperCase();
    if (StringUtil.toBoolean(config.getParameter("proxyautodetect"), false))
      proxy = null;
    else if (!StringUtil.isNullOrEmpty(config.getParameter("proxyserver")))
      proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(config.getParameter("proxyserver"), StringUtil.toInt(config.getParameter("proxyport"), 80)));
    else if (!StringUtil.isNullOrEmpty(config.getParameter("firewallserver")) && !firewallType.equals("NONE"))
      proxy = new Proxy(firewallType.equals("TUNNEL") ? Proxy.Type.HTTP : Proxy.Type.SOCKS, new InetSocketAddress(config.getParameter("firewallserver"),
          StringUtil.toInt(config.getParameter("firewallport"), firewallType.equals("TUNNEL") ? 80 : 1080)));
    boolean firewall = proxy != null && proxy != Proxy.NO_PROXY && StringUtil.isNullOrEmpty(config.getParameter("proxyserver"));
    proxyAuthScheme = firewall ? "basic" : StringUtil.valueOrDefault(config.getParameter("proxyauthscheme"), "BASIC");
    proxyUser = config.getParameter(firewall ? "firewalluser" : "proxyuser");
    proxyPassword = config.getParameter(firewall ? "firewallpassword" : "proxypassword");
  }

  /** A connection to the request URL through the proxy, answering the server's and the proxy's challenges. */
  HttpURLConnection open() throws IOException
  {
    URL target = new URL(url);
    HttpURLConnection connection = (HttpURLConnection)(proxy == null ? target.openConnection() : target.openConnection(proxy));
    connection.setAuthenticator(new Authenticator()
    {
      private boolean askedServer;
      private boolean askedProxy;

      /** The credentials once for each side, when it asks the configured scheme (so a refusal is not retried). */
      @Override
      protected PasswordAuthentication getPasswordAuthentication()
      {
        boolean forProxy = getRequestorType() == RequestorType.PROXY;
        boolean again = forProxy ? askedProxy : askedServer;
        if (forProxy)
          askedProxy = true;
        else
          askedServer = true;
        String scheme = forProxy ? proxyAuthScheme : authScheme;
        String name = forProxy ? proxyUser : user;
        if (again || StringUtil.isNullOrEmpty(name) || !StringUtil.equalsIgnoreCase(scheme, getRequestingScheme()))
          return null;
        return new PasswordAuthentication(name, StringUtil.valueOrDefault(forProxy ? proxyPassword : password, "").toCharArray());
      }
    });
    if (connection instanceof HttpsURLConnection && !StringUtil.isNullOrEmpty(sslServerCert))
      acceptServerCert((HttpsURLConnection)connection);
    return connection;
  }

  /**
   * Accepts the server certificate SSLServerCert names instead of the JVM's trusted ones: "*" any, a PEM certificate or
   * public key (the text or a file holding it), or the hex MD5, SHA-1 or SHA-256 thumbprint of the certificate.
   */
  private void acceptServerCert(HttpsURLConnection connection) throws IOException
  {
    String accepted = sslServerCert.trim();
    File file = new File(accepted);
    if (!accepted.startsWith("-----") && !accepted.equals("*") && file.isFile())
      accepted = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    final String expected = accepted;
    TrustManager trust = new X509TrustManager()
    {
      @Override
      public void checkServerTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException
      {
        if (!isAccepted(expected, chain[0]))
          throw new java.security.cert.CertificateException("The server certificate is not the one of SSLServerCert: " + chain[0].getSubjectX500Principal());
      }

      @Override
      public void checkClientTrusted(X509Certificate[] chain, String authType)
      {
      }

      @Override
      public X509Certificate[] getAcceptedIssuers()
      {
        return new X509Certificate[0];
      }
    };
    try
    {
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(null, new TrustManager[] { trust }, new SecureRandom());
      connection.setSSLSocketFactory(context.getSocketFactory());
      connection.setHostnameVerifier((host, session) -> true);
    }
    catch (GeneralSecurityException e)
    {
      throw new IOException(ExceptionMessages.messageOf(e), e);
    }
  }

  private static boolean isAccepted(String expected, X509Certificate certificate)
  {
    try
    {
      if (expected.equals("*"))
        return true;
      if (expected.contains("-----BEGIN CERTIFICATE"))
        return new CertificateWrapper(expected).certificate.equals(certificate);
      if (expected.contains("-----BEGIN PUBLIC KEY"))
      {
        PrivateKeyHolder key = new PrivateKeyHolder();
        PemUtil.fillPrivateKey(key, expected);
        return Arrays.equals(key.publicKey.getEncoded(), certificate.getPublicKey().getEncoded());
      }
      String thumbprint = expected.replaceAll("[\\s:]", "");
      for (String algorithm : new String[] { "MD5", "SHA-1", "SHA-256" })
        if (thumbprint.equalsIgnoreCase(new String(HexCodec.encode(DigestUtil.digest(algorithm, certificate.getEncoded()), false), StandardCharsets.US_ASCII)))
          return true;
    }
    catch (Exception e)
    {
      // not a certificate, key or thumbprint this server has
    }
    return false;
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

  /** The text as it may be logged: the values of the sensitive tags (XML elements or form fields) hidden. */
  String mask(String text)
  {
    if (!maskSensitiveData || text == null)
      return text;
    for (String tag : sensitiveTags)
      text = text.replaceAll("(<" + tag + "(?:\\s[^>]*)?>)[^<]*(</" + tag + ">)", "$1********$2")
          .replaceAll("((?:^|&)" + tag + "=)[^&]*", "$1********");
    return text;
  }
}

package LorlaTec;

import java.util.function.Function;

/** Puts what the SOAP actions need from the connection into an op's request: the organization URL and the sign-in. */
public final class RequestSetup
{
  private static final String[] KEYS = { "user", "password", "oauthaccesstoken", CrmConstants.pageSize, "allowupdatewithoutprimarykey",
      "_persist_serverversion", "_persist_languagecode", "_persist_pricingprecision", "callerid", "stsurl", CrmSignIn.SECURITY_TOKEN, "kerberostoken" };
  /** The log, the timeout and the network: what every request to a server takes from the connection. */
  private static final String[] NETWORK = { "logfile", "verbosity", "timeout", "proxyautodetect", "proxyserver", "proxyport", "proxyuser",
      "proxypassword", "proxyauthscheme", "firewalltype", "firewallserver", "firewallport", "firewalluser", "firewallpassword", "sslservercert" };

  private RequestSetup()
  {
  }

  public static void setupRequest(ExecutionContext context, CrmConnection connection, ExecuteRequest request)
  {
    request.setParameter(CrmConstants.crmUrl, connection.getSetting("url"));
    // the HTTP sign-ins go as basic (the transport picks the scheme), OAuth with its token
    request.setParameter("authscheme", StringUtil.equalsIgnoreCase(connection.getSetting("authscheme"), "OAuth") ? "OAuth" : "basic");
    request.setParameter("httpauthscheme", connection.getSetting("authscheme"));
    copy(KEYS, connection::getSetting, request);
    copy(NETWORK, connection::getSetting, request);
  }

  /**
   * The settings of a request to a sign-in service (token services, device registration, OAuth, the licence service):
   * the log, the timeout and the network settings of the connection, no sign-in of its own.
   */
  public static ExecuteRequest transport(Function<String, String> settings)
  {
    ExecuteRequest request = new ExecuteRequest();
    copy(NETWORK, settings, request);
    return request;
  }

  private static void copy(String[] keys, Function<String, String> settings, ExecuteRequest request)
  {
    for (String key : keys)
    {
      String value = settings.apply(key);
      if (!StringUtil.isNullOrEmpty(value))
        request.setParameter(key, value);
    }
  }
}

package LorlaTec;

/** Puts what the SOAP actions need from the connection into an op's request: the organization URL and the sign-in. */
public final class RequestSetup
{
  private static final String[] KEYS = { "user", "password", "oauthaccesstoken", "logfile", "verbosity", "timeout",
      CrmConstants.pageSize, "allowupdatewithoutprimarykey", "_persist_serverversion", "_persist_languagecode", "_persist_pricingprecision",
      "callerid", "proxyautodetect", "proxyserver", "proxyport", "proxyuser", "proxypassword", "proxyauthscheme", "firewalltype",
      "firewallserver", "firewallport", "firewalluser", "firewallpassword", "sslservercert",
      "stsurl", CrmSignIn.SECURITY_TOKEN, "kerberostoken" };

  private RequestSetup()
  {
  }

  public static void setupRequest(ExecutionContext context, CrmConnection connection, ExecuteRequest request)
  {
    request.setParameter(CrmConstants.crmUrl, connection.getSetting("url"));
    // the HTTP sign-ins go as basic (the transport picks the scheme), OAuth with its token
    request.setParameter("authscheme", StringUtil.equalsIgnoreCase(connection.getSetting("authscheme"), "OAuth") ? "OAuth" : "basic");
    request.setParameter("httpauthscheme", connection.getSetting("authscheme"));
    for (String key : KEYS)
    {
      String value = connection.getSetting(key);
      if (!StringUtil.isNullOrEmpty(value))
        request.setParameter(key, value);
    }
  }
}

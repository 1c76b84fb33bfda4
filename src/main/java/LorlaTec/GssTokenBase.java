package LorlaTec;

import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * The Kerberos/SPNEGO sign-in: a JAAS login to the KDC gives the
 * Subject whose ticket JGSS uses for the first token of a context with the service (service@host), asked with the
 * options of ToggleFlags; the subclass receives the token in processToken. A failure is logged, and leaves no token.
 */
abstract class GssTokenBase
{
  static final String KRB5_LOGIN_MODULE = "com.sun.security.auth.module.Krb5LoginModule";
  protected final ToggleFlags flags = new ToggleFlags();

  public abstract Oid getMechanismOid();

  public abstract Oid getNameOid();

  public abstract byte[] processToken(byte[] token);

  public abstract void logDebug(String s);

  /**
   * Logs in with the login module (Krb5LoginModule when empty): from the keytab or the ticket cache when given, else
   * with the password. A KDC given (host or host:port) with its realm becomes the JVM's.
   */
  static Subject login(String user, final String password, String realm, String kdc, String keytab, String ticketCache, String module) throws LoginException
  {
    if (!StringUtil.isNullOrEmpty(kdc) && !StringUtil.isNullOrEmpty(realm))
    {
      // a krb5.conf of its own: the JVM's java.security.krb5.kdc can't name a port
      try
      {
        java.io.File conf = java.io.File.createTempFile("krb5", ".conf");
        conf.deleteOnExit();
        java.nio.file.Files.writeString(conf.toPath(), "[libdefaults]\n  default_realm = " + realm + "\n[realms]\n  " + realm + " = {\n    kdc = " + kdc + "\n  }\n");
        System.setProperty("java.security.krb5.conf", conf.getPath());
      }
      catch (java.io.IOException e)
      {
        throw new LoginException(ExceptionMessages.messageOf(e));
      }
    }
    final Map<String, String> options = new HashMap<String, String>();
    options.put("refreshKrb5Config", "true");
    final String principal = StringUtil.isNullOrEmpty(user) || user.contains("@") || StringUtil.isNullOrEmpty(realm) ? user : user + "@" + realm;
    if (!StringUtil.isNullOrEmpty(principal))
      options.put("principal", principal);
    if (!StringUtil.isNullOrEmpty(keytab))
    {
      options.put("useKeyTab", "true");
      options.put("keyTab", keytab);
    }
    if (!StringUtil.isNullOrEmpty(ticketCache))
    {
      options.put("useTicketCache", "true");
      options.put("ticketCache", ticketCache);
    }
    if (StringUtil.isNullOrEmpty(password))
      options.put("doNotPrompt", "true");
    final String loginModule = StringUtil.valueOrDefault(module, KRB5_LOGIN_MODULE);
    CallbackHandler handler = (Callback[] callbacks) -> {
      for (Callback callback : callbacks)
      {
        if (callback instanceof NameCallback)
          ((NameCallback)callback).setName(principal);
        else if (callback instanceof PasswordCallback)
          ((PasswordCallback)callback).setPassword(password.toCharArray());
      }
    };
    Configuration config = new Configuration() {
      public AppConfigurationEntry[] getAppConfigurationEntry(String name)
      {
        return new AppConfigurationEntry[] { new AppConfigurationEntry(loginModule, AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
      }
    };
    LoginContext context = new LoginContext("DynamicsCRM", new Subject(), handler, config);
    context.login();
    return context.getSubject();
  }

  /** Gives processToken the first token of a context with service@host, made with the Subject's ticket. */
  static void initToken(final GssTokenBase instance, Subject subject, final String service, final Oid mechanism) throws Exception
  {
    Subject.doAs(subject, (PrivilegedExceptionAction<Void>)() -> {
      GSSManager manager = GSSManager.getInstance();
      GSSName name = manager.createName(service, GSSName.NT_HOSTBASED_SERVICE, instance.getNameOid());
      GSSContext context = manager.createContext(name, mechanism, null, GSSContext.DEFAULT_LIFETIME);
      context.requestMutualAuth(instance.flags.mutualAuthentication);
      context.requestInteg(instance.flags.integrity);
      context.requestCredDeleg(instance.flags.delegation);
      instance.processToken(context.initSecContext(new byte[0], 0, 0));
      instance.logDebug("Obtained the Kerberos token for " + service);
      context.dispose();
      return null;
    });
  }

  /** The token of the user (of the domain's realm when no realm is given) for serviceName@host (HTTP@host by default). */
  static void generateToken(GssTokenBase instance, String userName, String password, String domain, String host, String serviceName, String realm, String kdc, boolean mutual)
  {
    instance.flags.mutualAuthentication = mutual;
    try
    {
      Subject subject = login(userName, password, StringUtil.valueOrDefault(realm, domain == null ? null : domain.toUpperCase()), kdc, null, null, null);
      initToken(instance, subject, StringUtil.valueOrDefault(serviceName, "HTTP") + "@" + host, instance.getMechanismOid());
    }
    catch (Exception e)
    {
      instance.logDebug(ExceptionMessages.messageOf(e));
    }
  }

  /**
   * The token for HTTP@host, signed in as the context user when given (else the user) through the login module, the
   * realm being that of user@REALM; the mechanism is SPNEGO, or plain Kerberos when spnegoMech is false.
   */
  static void authenticate(GssTokenBase instance, String username, String password, String kdcIP, String host, String contextUsername,
      String contextPassword, String jaasLoginModule, boolean spnegoMech)
  {
    boolean ownUser = StringUtil.isNullOrEmpty(contextUsername);
    String user = ownUser ? username : contextUsername;
    try
    {
      Subject subject = login(user, ownUser ? password : contextPassword, user.contains("@") ? user.substring(user.indexOf('@') + 1) : null, kdcIP, null, null, jaasLoginModule);
      initToken(instance, subject, "HTTP@" + host, spnegoMech ? instance.getMechanismOid() : new Oid("1.2.840.113554.1.2.2"));
    }
    catch (Exception e)
    {
      instance.logDebug(ExceptionMessages.messageOf(e));
    }
  }
}

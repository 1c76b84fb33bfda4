// Stand-in for the Kerberos side of the CRM server (IIS with Windows authentication): accepts
// "Authorization: Negotiate <SPNEGO token>" with the service's keytab through JGSS (acceptor). The keytab and the
// service principal are those of the project's KDC (stubs/kdc/setup.sh), named by the system properties crm.keytab
// and crm.principal; the client principal's name before the realm is the user of the data file. Like IIS keeping a
// connection's Windows sign-in, a token once accepted signs its sender in again (the driver sends one token a connection).
package crm;

import java.security.PrivilegedExceptionAction;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;

final class KerberosSignIn {
	private final CrmData data;
	private Subject service;
	// like IIS keeping a connection's Windows sign-in: a token once accepted signs its sender in again
	private final Map<String, String> accepted = new HashMap<>();

	KerberosSignIn(CrmData data) {
		this.data = data;
	}

	synchronized CrmData.Login check(String credentials) throws CrmData.Fault {
		String keytab = System.getProperty("crm.keytab"), principal = System.getProperty("crm.principal");
		if (keytab == null || principal == null)
			throw new CrmData.Fault(401, "FailedAuthentication", CrmData.NOT_AUTHENTICATED, "Kerberos is not set up for the CRM stand-in (crm.keytab, crm.principal).");
		String client;
		try {
			if (service == null) {
				Map<String, String> options = new HashMap<>(Map.of("useKeyTab", "true", "keyTab", keytab, "principal", principal, "storeKey", "true",
					"isInitiator", "false", "doNotPrompt", "true", "refreshKrb5Config", "true"));
				LoginContext login = new LoginContext("crm", new Subject(), null, new Configuration() {
					public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
						return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
							AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
					}
				});
				login.login();
				service = login.getSubject();
			}
			byte[] token = Base64.getDecoder().decode(credentials.trim());
			client = accepted.containsKey(credentials.trim()) ? accepted.get(credentials.trim()) : Subject.doAs(service, (PrivilegedExceptionAction<String>)() -> {
				GSSManager manager = GSSManager.getInstance();
				GSSContext context = manager.createContext(manager.createCredential(null, GSSCredential.INDEFINITE_LIFETIME, new Oid("1.3.6.1.5.5.2"),
					GSSCredential.ACCEPT_ONLY));
				context.acceptSecContext(token, 0, token.length);
				String name = context.getSrcName().toString();
				context.dispose();
				return name;
			});
			accepted.put(credentials.trim(), client);
		}
		catch (Exception e) {
			throw new CrmData.Fault(500, "FailedAuthentication", CrmData.NOT_AUTHENTICATED, "The Negotiate token was refused: " + e);
		}
		for (CrmData.Login l : data.logins)
			if (l.user.equalsIgnoreCase(client.replaceAll("@.*", "")))
				return l;
		throw new CrmData.Fault(500, "FailedAuthentication", CrmData.NOT_AUTHENTICATED, "The Kerberos user " + client + " is no user of the CRM stand-in.");
	}
}

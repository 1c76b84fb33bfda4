package LorlaTec;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * Collects the token that generateToken hands to processToken, so that getKerberosToken can return
 * it after the exchange.
 */
class SpnegoTokenHelper extends GssTokenBase {

	private byte []token = null;
	private StringBuffer debugLog = null;

	SpnegoTokenHelper() {
	}

	static private Oid spnegoOid = null;

	static {
		spnegoOid = null;
		try {
			spnegoOid = new Oid("1.3.6.1.5.5.2");
		} catch (GSSException e) {
		}
	}

	@Override
	public Oid getMechanismOid() {
		return spnegoOid;
	}

	@Override
	public Oid getNameOid() {
		return spnegoOid;
	}

	@Override
	public byte[] processToken(byte []token) {
		this.token = ByteCodec.copy(token);
		return null;
	}

	@Override
	public void logDebug(String s) {
		// Output is dropped when no buffer was given. Each message ends with CR LF.
		if (debugLog != null)
			debugLog.append(s).append("\r\n");
	}

	/**
	 * Runs the token exchange and returns the authentication token,
	 * or throws an exception if no token was produced
	 *
	 * @param userName the user name
	 * @param password the password
	 * @param domain the domain of the user account
	 * @param host the host/computer name of the server
	 * @param serviceName the service name or SPN
	 * @param realm the suffix to add to the user name to get the KDC domain name.
	 * @param kdc the host name of the KDC.
	 * @param mutual mutual the true the endpoint will authenticate the client
	 * @param debugLog receives the debug output, may be null
	 * @return the authentication token
	 */
	public static byte[] getKerberosToken(String userName, String password, String domain, String host, String serviceName, String realm, String kdc, boolean mutual, StringBuffer debugLog) {
		SpnegoTokenHelper instance = new SpnegoTokenHelper();
		instance.debugLog = debugLog;
		generateToken(instance, userName, password, domain, host, serviceName, realm, kdc, mutual);
		// A null or zero-length token after generateToken counts as failure.
		if (instance.token == null || instance.token.length <= 0) {
			throw new ExceptionMessages(0, "Cannot get SPNEGO/Kerberos authentication token.");
		}
		return instance.token;
	}
}

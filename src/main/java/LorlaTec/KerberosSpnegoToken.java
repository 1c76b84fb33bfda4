/*
 * Obtains a SPNEGO or Kerberos token through the inherited authenticate routine: getToken builds
 * an instance, attaches the caller's debug buffer, authenticates, and returns the token that
 * processToken stored, failing when none arrived.
 */
package LorlaTec;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

class KerberosSpnegoToken extends GssTokenBase
{
	/**
	 * Stays null if the static block could not build the OID; both OID getters then return null.
	 */
	private static Oid spnegoOid;
	private byte[] token;
	private StringBuffer debugLog;
	
	public KerberosSpnegoToken() {
		this.token = null;
		this.debugLog = null;
	}
	
	@Override
	public Oid getMechanismOid() {
		return KerberosSpnegoToken.spnegoOid;
	}
	
	@Override
	public Oid getNameOid() {
		return KerberosSpnegoToken.spnegoOid;
	}
	
	@Override
	public byte[] processToken(final byte[] token) {
		// Keeps a copy of the incoming token and returns null, so no reply token is produced.
		this.token = ByteCodec.copy(token);
		return null;
	}
	
	@Override
	public void logDebug(final String s) {
		if (this.debugLog != null) {
			this.debugLog.append(s).append("\r\n");
		}
	}
	
	public static byte[] getToken(final String username, final String password, final String kdcIP, final String host, final String contextUsername, final String contextPassword, final String jaasLoginModule, final boolean spnegoMech, final StringBuffer debugLog) {
		final KerberosSpnegoToken spnego = new KerberosSpnegoToken();
		spnego.debugLog = debugLog;
		authenticate(spnego, username, password, kdcIP, host, contextUsername, contextPassword, jaasLoginModule, spnegoMech);
		// An empty token is treated the same as no token at all.
		if (spnego.token != null && spnego.token.length > 0) {
			return spnego.token;
		}
		throw new ExceptionMessages(0, "Cannot get SPNEGO/Kerberos authentication token.");
	}
	
	static {
		KerberosSpnegoToken.spnegoOid = null;
		try {
			KerberosSpnegoToken.spnegoOid = new Oid("1.3.6.1.5.5.2");
		}
		catch (GSSException ex) {}
	}
}

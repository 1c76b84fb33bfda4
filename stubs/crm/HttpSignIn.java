// Stand-in for the HTTP sign-in of the web site (IIS) that hosts an on-premises CRM organization service, and for CRM's
// impersonation check. The schemes the site offers in its 401 challenge are the `authentication` attribute of the data
// file's root (NTLM, Digest, Basic, Negotiate, Bearer; None lets a request without credentials in as the first user;
// no attribute: every scheme the stand-in has). Digest answers are checked as RFC 7616 says (MD5, qop=auth) against the
// users' passwords; NTLM runs its message exchange (Type 1 -> Type 2 challenge -> Type 3), whose user and domain must be
// a user of the data file (the response hashes are not checked); the CallerId header must name a systemuser record.
package crm;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.w3c.dom.Element;
import crm.CrmData.Fault;

final class HttpSignIn {
	private static final String REALM = "CRM";
	private static final Pattern PARAM = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^\\s,]*))");
	private final SecureRandom random = new SecureRandom();
	private final CrmData data;
	private final List<String> offered = new ArrayList<>();
	private final Set<String> nonces = new HashSet<>();
	private String ntlmChallenge; // the Type 2 message answering a Type 1, sent with the next 401

	HttpSignIn(CrmData data, String dataFile) throws Exception {
		this.data = data;
		try (InputStream in = new FileInputStream(dataFile)) {
			for (String s : CrmData.parse(in, false).getAttribute("authentication").trim().split("\\s+"))
				if (!s.isEmpty())
					offered.add(s.toLowerCase(Locale.ROOT));
		}
	}

	// The user of a request without credentials when the site lets anonymous requests in (None), else null.
	CrmData.Login anonymous() {
		return offered.contains("none") && !data.logins.isEmpty() ? data.logins.get(0) : null;
	}

	// The WWW-Authenticate values of a 401: the NTLM challenge to a Type 1 message, else one per scheme offered.
	List<String> challenges(Collection<String> schemes) {
		List<String> l = new ArrayList<>();
		if (ntlmChallenge != null)
			l.add("NTLM " + ntlmChallenge);
		else
			for (String s : offered.isEmpty() ? schemes : offered)
				if (s.equals("digest")) {
					String nonce = HexFormat.of().formatHex(bytes(16));
					nonces.add(nonce);
					l.add("Digest realm=\"" + REALM + "\", qop=\"auth\", algorithm=MD5, nonce=\"" + nonce + "\"");
				}
				else if (s.equals("ntlm") || s.equals("negotiate"))
					l.add(s.equals("ntlm") ? "NTLM" : "Negotiate");
				else if (!s.equals("none"))
					l.add(Character.toUpperCase(s.charAt(0)) + s.substring(1) + " realm=\"" + REALM + "\"");
		ntlmChallenge = null;
		return l;
	}

	CrmData.Login digest(String credentials) throws Fault {
		Map<String, String> p = new HashMap<>();
		for (Matcher m = PARAM.matcher(credentials); m.find();)
			p.put(m.group(1).toLowerCase(Locale.ROOT), m.group(2) != null ? m.group(2) : m.group(3));
		if (!nonces.contains(p.get("nonce")) || !REALM.equals(p.get("realm")))
			throw new Fault(401, "FailedAuthentication", CrmData.NOT_AUTHENTICATED, "The digest answers no challenge of the service.");
		String user = p.getOrDefault("username", "");
		CrmData.Login l = user(user, null);
		String ha1 = md5(user + ":" + REALM + ":" + (l == null ? "" : l.password)), ha2 = md5("POST:" + p.get("uri"));
		String expected = "auth".equals(p.get("qop")) ? md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2)
			: md5(ha1 + ":" + p.get("nonce") + ":" + ha2);
		if (l == null || !expected.equalsIgnoreCase(p.get("response")))
			throw refused();
		return l;
	}

	CrmData.Login ntlm(String credentials) throws Fault {
		byte[] m;
		try {
			m = Base64.getDecoder().decode(credentials.trim());
		}
		catch (IllegalArgumentException e) {
			m = new byte[0];
		}
		ByteBuffer b = ByteBuffer.wrap(m).order(ByteOrder.LITTLE_ENDIAN);
		int type = m.length < 12 || !new String(m, 0, 8, StandardCharsets.ISO_8859_1).equals("NTLMSSP\0") ? 0 : b.getInt(8);
		if (type != 1 && (type != 3 || m.length < 52))
			throw new Fault(401, "FailedAuthentication", CrmData.NOT_AUTHENTICATED, "The NTLM message is not well-formed.");
		if (type == 1) {
			// Type 2: no target name (the client keeps its own domain), Unicode, NTLM, target info with only MsvAvEOL
			ByteBuffer t = ByteBuffer.allocate(52).order(ByteOrder.LITTLE_ENDIAN);
			t.put("NTLMSSP\0".getBytes(StandardCharsets.ISO_8859_1)).putInt(2).putShort((short)0).putShort((short)0).putInt(48)
				.putInt(0x00808205).put(bytes(8)).putLong(0).putShort((short)4).putShort((short)4).putInt(48).putInt(0);
			ntlmChallenge = Base64.getEncoder().encodeToString(t.array());
			throw new Fault(401, "FailedAuthentication", CrmData.NOT_AUTHENTICATED, "The caller was not authenticated by the service.");
		}
		CrmData.Login l = user(field(b, 36), field(b, 28));
		if (l == null)
			throw refused();
		return l;
	}

	// CRM impersonation: the calls run as the systemuser of the CallerId header, which must exist.
	static void impersonate(CrmData data, Element envelope) throws Fault {
		Element header = CrmData.child(envelope, "Header"), caller = header == null ? null : CrmData.child(header, "CallerId");
		CrmData.Entity users = data.entities.get("systemuser");
		if (caller == null || users == null)
			return;
		String id = caller.getTextContent().trim();
		for (Map<String, String> r : users.records)
			if (id.equalsIgnoreCase(r.get(users.primaryId)))
				return;
		throw new Fault(CrmData.OBJECT_NOT_FOUND, "systemuser With Id = " + id + " Does Not Exist");
	}

	// The user of a DOMAIN\name, name@domain or name sign-in; a domain given (not null or empty) must be the user's.
	private CrmData.Login user(String name, String domain) {
		if (name.contains("\\")) {
			domain = name.substring(0, name.indexOf('\\'));
			name = name.substring(name.indexOf('\\') + 1);
		}
		else if (name.contains("@")) {
			domain = name.substring(name.indexOf('@') + 1).split("\\.")[0];
			name = name.substring(0, name.indexOf('@'));
		}
		for (CrmData.Login l : data.logins)
			if (l.user.equalsIgnoreCase(name) && (domain == null || domain.isEmpty() || domain.equalsIgnoreCase(l.domain)))
				return l;
		return null;
	}

	// A Unicode string of an NTLM message at the security buffer at the offset.
	private static String field(ByteBuffer b, int at) {
		int length = b.getShort(at) & 0xffff, offset = b.getInt(at + 4);
		return offset + length > b.capacity() ? "" : new String(b.array(), offset, length, StandardCharsets.UTF_16LE);
	}

	private static Fault refused() {
		return new Fault(500, "FailedAuthentication", CrmData.NOT_AUTHENTICATED, "The user name or password is incorrect.");
	}

	private byte[] bytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	private static String md5(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

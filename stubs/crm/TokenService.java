// Stand-in for the sign-in services of CRM Online and internet-facing deployments: the WS-Trust 1.3 security token
// service (an ADFS at {server}/adfs/services/trust, user-name endpoint /13/usernamemixed) that checks the user and
// password of the data file and issues a SAML token with a random id, lasting crm.tokenlifetime seconds (system
// property, default 3600); the authentication policy the organization service publishes (GET Organization.svc?wsdl=wsdl0)
// naming that service; and the Windows Live ID device registration (POST /ppsecure/DeviceAddCredential.srf). The CRM
// stand-in accepts an issued token in the envelope's o:Security header while it lasts, and answers a:BadContextToken after.
package crm;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TokenService {
	private static final String TRUST = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";
	private static final String WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	private final CrmData data;
	private final Map<String, Object[]> tokens = new HashMap<>(); // assertion id -> {login, expiry}
	private final Set<String> devices = new HashSet<>();

	TokenService(CrmData data) {
		this.data = data;
	}

	synchronized void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (path.endsWith("/DeviceAddCredential.srf")) {
			String name = text(body, "Membername");
			boolean added = name != null && text(body, "Password") != null && devices.add(name);
			OAuthSignIn.send(x, 200, "application/soap+xml", "<DeviceAddResponse Success=\"" + added + "\"><puid>" + (added ? UUID.randomUUID() : "")
				+ "</puid></DeviceAddResponse>");
			return;
		}
		String user = text(body, "Username"), password = text(body, "Password");
		CrmData.Login l = !path.endsWith("/adfs/services/trust/13/usernamemixed") || user == null || password == null ? null : data.login(user, password);
		if (l == null) {
			OAuthSignIn.send(x, 500, "application/soap+xml", "<s:Envelope xmlns:s=\"" + CrmStandIn.SOAP12 + "\"><s:Body><s:Fault><s:Code><s:Value>s:Sender</s:Value>"
				+ "<s:Subcode><s:Value xmlns:a=\"" + CrmStandIn.WSSE + "\">a:FailedAuthentication</s:Value></s:Subcode></s:Code><s:Reason><s:Text xml:lang=\"en-US\">"
				+ "ID3242: The security token could not be authenticated or authorized.</s:Text></s:Reason></s:Fault></s:Body></s:Envelope>");
			return;
		}
		String id = "_" + UUID.randomUUID();
		Instant now = Instant.now(), expires = now.plusSeconds(Long.getLong("crm.tokenlifetime", 3600));
		tokens.put(id, new Object[] { l, expires });
		String token = "<saml:Assertion MajorVersion=\"1\" MinorVersion=\"1\" AssertionID=\"" + id + "\" Issuer=\"" + issuer(x) + "\" IssueInstant=\"" + now
			+ "\" xmlns:saml=\"urn:oasis:names:tc:SAML:1.0:assertion\"><saml:Conditions NotBefore=\"" + now + "\" NotOnOrAfter=\"" + expires + "\"/>"
			+ "<saml:AttributeStatement><saml:Subject><saml:NameIdentifier>" + CrmStandIn.esc(l.user) + "</saml:NameIdentifier></saml:Subject>"
			+ "</saml:AttributeStatement></saml:Assertion>";
		OAuthSignIn.send(x, 200, "application/soap+xml", "<s:Envelope xmlns:s=\"" + CrmStandIn.SOAP12 + "\" xmlns:a=\"" + CrmStandIn.WSA + "\"><s:Header>"
			+ "<a:Action s:mustUnderstand=\"1\">" + TRUST + "/RSTRC/IssueFinal</a:Action></s:Header><s:Body><trust:RequestSecurityTokenResponseCollection xmlns:trust=\""
			+ TRUST + "\"><trust:RequestSecurityTokenResponse><trust:Lifetime><wsu:Created xmlns:wsu=\"" + WSU + "\">" + now + "</wsu:Created><wsu:Expires xmlns:wsu=\""
			+ WSU + "\">" + expires + "</wsu:Expires></trust:Lifetime><trust:RequestedSecurityToken>" + token + "</trust:RequestedSecurityToken>"
			+ "<trust:TokenType>urn:oasis:names:tc:SAML:1.0:assertion</trust:TokenType></trust:RequestSecurityTokenResponse>"
			+ "</trust:RequestSecurityTokenResponseCollection></s:Body></s:Envelope>");
	}

	// GET Organization.svc?wsdl=wsdl0: the authentication policy naming this token service; false for other requests.
	boolean wsdl(HttpExchange x) throws IOException {
		if (!x.getRequestMethod().equals("GET") || !"wsdl=wsdl0".equals(x.getRequestURI().getQuery()))
			return false;
		OAuthSignIn.send(x, 200, "text/xml", "<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\""
			+ " xmlns:ms-xrm=\"" + CrmStandIn.SVC + "\" targetNamespace=\"" + CrmStandIn.SVC + "\"><wsp:Policy><wsp:ExactlyOne><wsp:All><ms-xrm:AuthenticationPolicy>"
			+ "<ms-xrm:Authentication>Federation</ms-xrm:Authentication><ms-xrm:SecureTokenService><ms-xrm:Identifier>" + issuer(x) + "</ms-xrm:Identifier>"
			+ "</ms-xrm:SecureTokenService></ms-xrm:AuthenticationPolicy></wsp:All></wsp:ExactlyOne></wsp:Policy></wsdl:definitions>");
		return true;
	}

	// The user of the token in the request envelope's o:Security header; null without one, a fault when it is unknown or has expired.
	synchronized CrmData.Login signedIn(byte[] request) throws CrmData.Fault {
		Matcher m = Pattern.compile("<(?:\\w+:)?Security\\b.*?AssertionID=\"([^\"]+)\"", Pattern.DOTALL).matcher(new String(request, StandardCharsets.UTF_8));
		if (!m.find())
			return null;
		Object[] t = tokens.get(m.group(1));
		if (t == null || Instant.now().isAfter((Instant)t[1]))
			throw new CrmData.Fault(500, "BadContextToken", CrmData.NOT_AUTHENTICATED, "The security context token is expired or is not valid. The message was not processed.");
		return (CrmData.Login)t[0];
	}

	private static String issuer(HttpExchange x) {
		return "http://" + x.getRequestHeaders().getFirst("Host") + "/adfs/services/trust";
	}

	private static String text(String xml, String name) {
		Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>([^<]*)</").matcher(xml);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : null;
	}
}

// Stand-in for the Microsoft Dynamics CRM organization service (IOrganizationService at
// {org URL}/XRMServices/2011/Organization.svc, SOAP 1.2 with WS-Addressing, and Organization.svc/web, SOAP 1.1 with a
// SOAPAction header): a small HTTP server on the JDK's com.sun.net.httpserver, on 127.0.0.1 only, that checks the caller's
// credentials against the users of its data file (crm-data.xml), keeps the records in memory and computes each answer from
// them. Start: java -cp target/classes crm.CrmStandIn [port] [datafile]; in tests CrmStandIn.start(0) ... stop().
package crm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.w3c.dom.Element;
import crm.CrmData.Fault;

public final class CrmStandIn {
	static final String SVC = "http://schemas.microsoft.com/xrm/2011/Contracts/Services";
	static final String C11 = "http://schemas.microsoft.com/xrm/2011/Contracts";
	static final String GEN = "http://schemas.datacontract.org/2004/07/System.Collections.Generic";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
	static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String WSA = "http://www.w3.org/2005/08/addressing";
	static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	static final String PATH = "/XRMServices/2011/Organization.svc";
	public static final String DEFAULT_DATA = "stubs/crm/crm-data.xml";

	// An answer to one operation: the body element of the response (for Execute, the Results of the response).
	interface Op {
		String answer(CrmData data, Element request, Map<String, String> params) throws Fault;
	}

	// A sign-in scheme of the Authorization header: the credentials after the scheme name -> the user, or a fault.
	interface SignIn {
		CrmData.Login check(String credentials) throws Fault;
	}

	// Operations of the body (RetrieveMultiple, ...) and request names of Execute; later steps add the write requests here.
	private static final Map<String, Op> OPS = new LinkedHashMap<>();
	private static final Map<String, Op> EXECUTE = new LinkedHashMap<>();
	static {
		OPS.put("RetrieveMultiple", (d, r, p) -> new FetchQuery(d, fetchXml(r)).run());
		EXECUTE.put("RetrieveAllEntities", (d, r, p) -> Metadata.retrieveAllEntities(d, p));
		EXECUTE.put("RetrieveEntity", (d, r, p) -> Metadata.retrieveEntity(d, p));
		EXECUTE.put("RetrieveAllOptionSets", (d, r, p) -> Metadata.retrieveAllOptionSets(d, p));
		EXECUTE.put("RetrieveOptionSet", (d, r, p) -> Metadata.retrieveOptionSet(d, p));
		EXECUTE.put("RetrieveVersion", (d, r, p) -> Metadata.retrieveVersion(d, p));
		EXECUTE.put("Create", Writes::create);
		EXECUTE.put("Update", Writes::update);
		EXECUTE.put("Upsert", Writes::upsert);
		EXECUTE.put("Delete", Writes::delete);
		EXECUTE.put("Assign", Writes::assign);
		EXECUTE.put("SetState", Writes::setState);
		for (String close : new String[] { "WinOpportunity", "LoseOpportunity", "CloseIncident", "CloseQuote" })
			EXECUTE.put(close, Writes::close);
		EXECUTE.put("ExecuteMultiple", (d, r, p) -> Writes.executeMultiple(d, r, EXECUTE));
		EXECUTE.put("Associate", Writes::associate);
		EXECUTE.put("Disassociate", Writes::associate);
		EXECUTE.put("ExecuteWorkflow", Writes::executeWorkflow);
		EXECUTE.put("CreateAttribute", Writes::createAttribute);
		EXECUTE.put("InsertOptionValue", Writes::insertOptionValue);
		EXECUTE.put("UpdateOptionValue", Writes::updateOptionValue);
		EXECUTE.put("UpdateOptionSet", Writes::updateOptionSet);
		EXECUTE.put("DeleteOptionValue", Writes::deleteOptionValue);
		EXECUTE.put("PublishXml", (d, r, p) -> "");
	}

	private final Map<String, SignIn> signIns = new LinkedHashMap<>();
	private final HttpSignIn http;
	private final TokenService tokens;
	private final CrmData data;
	private final HttpServer server;
	private boolean verbose;

	private CrmStandIn(int port, String dataFile) throws Exception {
		data = CrmData.load(new File(dataFile));
		signIns.put("basic", this::basic);
		http = new HttpSignIn(data, dataFile);
		signIns.put("digest", http::digest);
		signIns.put("ntlm", http::ntlm);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		OAuthSignIn oauth = new OAuthSignIn(data, dataFile);
		server.createContext("/adfs/oauth2/", oauth::handle);
		signIns.put("bearer", oauth::bearer);
		tokens = new TokenService(data);
		server.createContext("/adfs/services/trust/", tokens::handle);
		server.createContext("/ppsecure/", tokens::handle);
		signIns.put("negotiate", new KerberosSignIn(data)::check);
		server.start();
	}

	public static CrmStandIn start(int port) throws Exception {
		return start(port, DEFAULT_DATA);
	}

	public static CrmStandIn start(int port, String dataFile) throws Exception {
		return new CrmStandIn(port, dataFile);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	// The organization URL the driver is given (it appends /XRMServices/2011/Organization.svc).
	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		CrmStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 5555, args.length > 1 ? args[1] : DEFAULT_DATA);
		s.verbose = true;
		System.out.println("CRM stand-in: organization service at " + s.getUrl() + PATH + " (data " + (args.length > 1 ? args[1] : DEFAULT_DATA) + ")");
	}

	private static String fetchXml(Element retrieve) throws Fault {
		Element query = CrmData.child(retrieve, "query");
		if (query != null && query.getAttributeNS(XSI, "type").endsWith("QueryExpression"))
			return FetchQuery.fetchXml(query);
		if (query == null || !query.getAttributeNS(XSI, "type").endsWith("FetchExpression") || CrmData.child(query, "Query") == null)
			throw new Fault(CrmData.INVALID_ARGUMENT, "RetrieveMultiple needs a query of type FetchExpression or QueryExpression.");
		return CrmData.child(query, "Query").getTextContent();
	}

	private synchronized void handle(HttpExchange x) throws IOException {
		byte[] in = x.getRequestBody().readAllBytes();
		String path = x.getRequestURI().getPath();
		if (!path.endsWith(PATH) && !path.endsWith(PATH + "/web")) {
			send(x, 404, "text/plain", "Not found: " + path);
			return;
		}
		if (tokens.wsdl(x))
			return;
		if (!x.getRequestMethod().equals("POST")) {
			send(x, 405, "text/plain", "Only POST is served");
			return;
		}
		String type = x.getRequestHeaders().getFirst("Content-Type");
		boolean soap11 = type != null && type.toLowerCase(Locale.ROOT).startsWith("text/xml");
		String op = "?";
		try {
			if (tokens.signedIn(in) == null)
				authenticate(x);
			Element envelope;
			try {
				envelope = CrmData.parse(new ByteArrayInputStream(in), true);
			}
			catch (Exception e) {
				throw new Fault(500, "DeserializationFailed", CrmData.INVALID_ARGUMENT, "The request is not well-formed XML: " + e.getMessage());
			}
			Element body = CrmData.child(envelope, "Body");
			Element call = body == null ? null : CrmData.child(body, null);
			if (!"Envelope".equals(CrmData.local(envelope)) || call == null)
				throw new Fault(500, "DeserializationFailed", CrmData.INVALID_ARGUMENT, "The request is not a SOAP envelope with a body.");
			HttpSignIn.impersonate(data, envelope);
			op = CrmData.local(call);
			String result;
			if (op.equals("Execute")) {
				Element request = CrmData.child(call, "request");
				Element name = request == null ? null : CrmData.child(request, "RequestName");
				String requestName = name != null ? name.getTextContent().trim() : request == null ? "" : request.getAttributeNS(XSI, "type").replaceAll(".*:|Request$", "");
				Op o = EXECUTE.get(requestName);
				if (o == null)
					throw new Fault(500, "ActionNotSupported", CrmData.INVALID_ARGUMENT, "The request '" + requestName + "' is not supported by the CRM stand-in.");
				op += "/" + requestName;
				result = "<ExecuteResponse xmlns=\"" + SVC + "\"><ExecuteResult i:type=\"a:" + requestName + "Response\" xmlns:a=\"" + C11 + "\" xmlns:i=\"" + XSI
					+ "\"><a:ResponseName>" + requestName + "</a:ResponseName><a:Results xmlns:b=\"" + GEN + "\">" + o.answer(data, request, params(request))
					+ "</a:Results></ExecuteResult></ExecuteResponse>";
			}
			else {
				Op o = OPS.get(op);
				if (o == null)
					throw new Fault(500, "ActionNotSupported", CrmData.INVALID_ARGUMENT, "The operation '" + op + "' is not supported by the CRM stand-in.");
				result = o.answer(data, call, new LinkedHashMap<>());
			}
			String action = SVC + "/IOrganizationService/" + CrmData.local(call) + "Response";
			send(x, 200, soap11 ? "text/xml; charset=utf-8" : "application/soap+xml; charset=utf-8", envelope(soap11, action, result));
			log(op + " -> 200");
		}
		catch (Fault f) {
			if (f.status == 401)
				for (String challenge : http.challenges(signIns.keySet()))
					x.getResponseHeaders().add("WWW-Authenticate", challenge);
			String ns = f.subcode.equals("FailedAuthentication") ? WSSE : C11;
			String fault = "<s:Fault><s:Code><s:Value>s:Sender</s:Value><s:Subcode><s:Value xmlns:a=\"" + ns + "\">a:" + f.subcode
				+ "</s:Value></s:Subcode></s:Code><s:Reason><s:Text xml:lang=\"en-US\">" + esc(f.getMessage()) + "</s:Text></s:Reason><s:Detail>"
				+ "<OrganizationServiceFault xmlns=\"" + C11 + "\" xmlns:i=\"" + XSI + "\"><ErrorCode>" + f.code + "</ErrorCode><ErrorDetails xmlns:b=\"" + GEN
				+ "\"/><Message>" + esc(f.getMessage()) + "</Message><Timestamp>" + Instant.now() + "</Timestamp><InnerFault i:nil=\"true\"/>"
				+ "<TraceText i:nil=\"true\"/></OrganizationServiceFault></s:Detail></s:Fault>";
			send(x, f.status, soap11 ? "text/xml; charset=utf-8" : "application/soap+xml; charset=utf-8",
				envelope(soap11, SVC + "/IOrganizationService/ExecuteOrganizationServiceFaultFault", fault));
			log(op + " -> " + f.status + " " + f.getMessage());
		}
	}

	private void authenticate(HttpExchange x) throws Fault {
		String h = x.getRequestHeaders().getFirst("Authorization");
		if ((h == null || h.trim().isEmpty()) && http.anonymous() != null)
			return;
		if (h == null || h.trim().isEmpty())
			throw new Fault(401, "FailedAuthentication", CrmData.NOT_AUTHENTICATED, "The caller was not authenticated by the service.");
		String[] parts = h.trim().split("\\s+", 2);
		SignIn s = signIns.get(parts[0].toLowerCase(Locale.ROOT));
		if (s == null)
			throw new Fault(401, "FailedAuthentication", CrmData.NOT_AUTHENTICATED, "The authentication scheme '" + parts[0] + "' is not supported by the CRM stand-in.");
		s.check(parts.length > 1 ? parts[1] : "");
	}

	private CrmData.Login basic(String credentials) throws Fault {
		String s;
		try {
			s = new String(Base64.getDecoder().decode(credentials), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e) {
			s = "";
		}
		int colon = s.indexOf(':');
		CrmData.Login l = colon < 0 ? null : data.login(s.substring(0, colon), s.substring(colon + 1));
		if (l == null)
			throw new Fault(500, "FailedAuthentication", CrmData.NOT_AUTHENTICATED, "The user name or password is incorrect.");
		return l;
	}

	// The Parameters of an Execute request: key -> text of the value.
	static Map<String, String> params(Element request) {
		Map<String, String> m = new LinkedHashMap<>();
		Element parameters = CrmData.child(request, "Parameters");
		if (parameters != null)
			for (Element pair : CrmData.children(parameters, "KeyValuePairOfstringanyType")) {
				Element k = CrmData.child(pair, "key"), v = CrmData.child(pair, "value");
				if (k != null && v != null)
					m.put(k.getTextContent().trim(), v.getTextContent().trim());
			}
		return m;
	}

	private static String envelope(boolean soap11, String action, String body) {
		if (soap11)
			return "<s:Envelope xmlns:s=\"" + SOAP11 + "\"><s:Body>" + body + "</s:Body></s:Envelope>";
		return "<s:Envelope xmlns:s=\"" + SOAP12 + "\" xmlns:a=\"" + WSA + "\"><s:Header><a:Action s:mustUnderstand=\"1\">" + action
			+ "</a:Action></s:Header><s:Body>" + body + "</s:Body></s:Envelope>";
	}

	private static void send(HttpExchange x, int status, String contentType, String text) throws IOException {
		byte[] out = text.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", contentType);
		x.sendResponseHeaders(status, out.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(out);
		}
	}

	private void log(String line) {
		if (verbose)
			System.out.println(line);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

// Stand-in for the OAuth 2.0 sign-in service the driver uses with AuthScheme=OAuth (ADFS at {server}/adfs/oauth2, as
// Azure AD's authorize and token endpoints): GET .../authorize gives an authorization page with a code for a known client,
// POST .../token trades a code (grant_type=authorization_code) or a refresh token (refresh_token) for an access token and a
// new refresh token. Clients are the <oauthclient id= secret= user=/> elements of the data file; tokens are computed from
// the client's credentials, and the CRM stand-in accepts an access token (Authorization: Bearer) as that client's user.
package crm;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import org.w3c.dom.Element;

final class OAuthSignIn {
	private final Map<String, String[]> clients = new HashMap<>(); // id -> {secret, user}
	private final Map<String, String> codes = new HashMap<>(), refreshTokens = new HashMap<>(); // -> client id
	private final Map<String, CrmData.Login> accessTokens = new HashMap<>();
	private final CrmData data;
	private int issued;

	OAuthSignIn(CrmData data, String dataFile) throws Exception {
		this.data = data;
		try (InputStream in = new FileInputStream(new File(dataFile))) {
			for (Element e : CrmData.children(CrmData.parse(in, false), "oauthclient"))
				clients.put(e.getAttribute("id"), new String[] { e.getAttribute("secret"), e.getAttribute("user") });
		}
	}

	synchronized void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Map<String, String> q = form(path.endsWith("/token") ? new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : x.getRequestURI().getRawQuery());
		String[] client = clients.get(q.getOrDefault("client_id", ""));
		if (path.endsWith("/authorize")) {
			if (client == null) {
				send(x, 400, "text/html", "<html><body><p>Unknown client.</p></body></html>");
				return;
			}
			String code = token("code", q.get("client_id"), client[0]);
			codes.put(code, q.get("client_id"));
			String back = q.getOrDefault("redirect_uri", "") + "?code=" + code + "&state=" + q.getOrDefault("state", "");
			send(x, 200, "text/html", "<html><body><p>Signed in. Your authorization code: <b id=\"code\">" + code + "</b></p><a href=\""
				+ CrmStandIn.esc(back) + "\">Continue</a></body></html>");
			return;
		}
		if (!path.endsWith("/token") || client == null || !client[0].equals(q.get("client_secret"))) {
			send(x, 401, "application/json", "{\"error\":\"invalid_client\",\"error_description\":\"The client id or secret is not valid.\"}");
			return;
		}
		String grant = q.getOrDefault("grant_type", "");
		Map<String, String> store = grant.equals("authorization_code") ? codes : grant.equals("refresh_token") ? refreshTokens : null;
		String given = grant.equals("authorization_code") ? q.get("code") : q.get("refresh_token");
		if (store == null || given == null || !q.get("client_id").equals(store.remove(given))) {
			send(x, 400, "application/json", "{\"error\":\"invalid_grant\",\"error_description\":\"The " + (store == codes ? "authorization code" : "refresh token")
				+ " is not valid.\"}");
			return;
		}
		String access = token("access", q.get("client_id"), client[0]), refresh = token("refresh", q.get("client_id"), client[0]);
		refreshTokens.put(refresh, q.get("client_id"));
		for (CrmData.Login l : data.logins)
			if (l.user.equals(client[1]))
				accessTokens.put(access, l);
		send(x, 200, "application/json", "{\"access_token\":\"" + access + "\",\"token_type\":\"bearer\",\"expires_in\":3600,\"refresh_token\":\""
			+ refresh + "\",\"scope\":\"user_impersonation\",\"resource\":\"" + q.getOrDefault("resource", "") + "\"}");
	}

	// Authorization: Bearer {access token} -> the client's user.
	synchronized CrmData.Login bearer(String token) throws CrmData.Fault {
		CrmData.Login l = accessTokens.get(token.trim());
		if (l == null)
			throw new CrmData.Fault(401, "FailedAuthentication", CrmData.NOT_AUTHENTICATED, "The access token is not valid.");
		return l;
	}

	private String token(String kind, String clientId, String secret) {
		try {
			byte[] h = MessageDigest.getInstance("SHA-256").digest((kind + ":" + clientId + ":" + secret + ":" + (++issued) + ":" + System.nanoTime())
				.getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().formatHex(h);
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> m = new HashMap<>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	static void send(HttpExchange x, int status, String contentType, String text) throws IOException {
		byte[] out = text.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
		x.sendResponseHeaders(status, out.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(out);
		}
	}
}

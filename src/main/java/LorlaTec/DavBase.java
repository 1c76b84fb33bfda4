package LorlaTec;

import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * HTTP and WebDAV client base: sends a request to a URL and keeps the status, headers and body of
 * the response, reporting its steps through the event methods, which subclasses override.
 * Actions: 1 GET, 2 POST, 3 HEAD, 5 PUT, 6 DELETE, 7 PATCH, 8 MOVE; a custom method replaces the verb.
 * Directions of the transfer events: 0 the request body, 1 the response body.
 */
public abstract class DavBase
{
	private static final String[] METHODS = { "", "GET", "POST", "HEAD", "", "PUT", "DELETE", "PATCH", "MOVE" };

	/** The byte count of one direction of a transfer. */
	protected static class TransferChannel
	{
		long length;

		/** The percentage done after the given number of bytes. */
		public int describe(long transferred) { return length <= 0 ? 100 : (int)(transferred * 100 / length); }
	}

	/** A request body. */
	protected static class Body
	{
		private byte[] data = new byte[0];

		public byte[] toBytes() { return data; }
	}

	protected Object owner;
	protected Vector namespaces = new Vector();
	protected Vector responseHeaders = new Vector();
	protected byte[] requestHeaderBytes;
	protected Body requestBody = new Body();
	protected TransferChannel[] dataChannels = { new TransferChannel(), new TransferChannel() };
	/** An operation in progress whose intermediate responses are not reported; null when none. */
	protected Object pendingOperation = null;

	private String url = "";
	private String customMethod = "";
	private String contentType = "";
	private String requestTarget = "";
	private Vector requestHeaders = new Vector();
	private boolean keepAlive = false;
	private long transferOffset = 0;
	private int authScheme = 0;
	private String statusLine = "";
	private byte[] responseBody = new byte[0];
	private HttpClient client;

	public DavBase(Object owner, Object key)
	{
		this.owner = owner;
	}

	// Events, for subclasses to report

	/** Connected: status code and description. */
	public void onConnected(int code, String description) { }
	/** Error: error code and description. */
	public void onError(int code, String description) { }
	/** Disconnected: status code and description. */
	public void onDisconnected(int code, String description) { }
	/** Connection status: event, status code, description, detail. */
	public void onConnectionStatus(String event, int code, String description, String detail) { }
	/** Status line: HTTP version, status code, description. */
	public void onStatus(String version, int code, String description) { }
	/** Response header: field and value. */
	public void onHeader(String field, String value) { }
	/** Redirect: location, and accept[0] to follow it. */
	public void onRedirect(String location, boolean[] accept) { }
	/** Cookie: name, value, expires, domain, path, secure. */
	public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) { }
	/** Start of a transfer in a direction. */
	public void onStartTransfer(int direction) { }
	/** Bytes transferred in a direction. */
	public void onTransfer(int direction, long bytesTransferred, byte[] data) { }
	/** End of a transfer in a direction. */
	public void onEndTransfer(int direction) { }
	/** Log: level, message, type. */
	public void onLog(int level, String message, String type) { }

	/** Events are delivered as they happen; nothing is queued for this to deliver. */
	protected void processEvents() { }

	// Settings

	public void reset()
	{
		url = "";
		namespaces = new Vector();
		keepAlive = false;
		transferOffset = 0;
		resetRequest();
	}

	/** Clears the headers, body, content type, method and target of the next request. */
	public void resetRequest()
	{
		requestHeaders = new Vector();
		requestBody = new Body();
		contentType = "";
		customMethod = "";
		requestTarget = "";
	}

	public String getUrl() { return url; }
	public void setUrl(String value) { url = value; }
	public void setContentType(String value) { contentType = value; }
	public void setCustomMethod(String value) { customMethod = value; }
	/** The target of the request, resolved against the URL; empty for the URL itself. */
	public Object getRequestTarget() { return requestTarget; }
	public void setRequestTarget(String value) { requestTarget = value; }
	public void setRequestBody(byte[] value) { requestBody.data = value; }
	public void setKeepAlive(boolean value) { keepAlive = value; }
	/** The byte offset a download starts at. */
	public void setTransferOffset(long value) { transferOffset = value; }
	public int getAuthScheme() { return authScheme; }
	public void setAuthScheme(int value) { authScheme = value; }

	public void setHeaderValue(String name, String value)
	{
		for (int i = requestHeaders.size() - 1; i >= 0; i--) {
			if (((ContentLine)requestHeaders.get(i)).hasName(name)) { requestHeaders.remove(i); }
		}
		addHeaderValue(name, value);
	}

	public void addHeaderValue(String name, String value) { requestHeaders.add(new ContentLine(name, value)); }

	/** Reads ("Name") or sets ("Name=Value") a configuration setting. */
	public String config(String setting) throws ExceptionMessages { return getProperty(new PropertyRequest(setting)); }

	protected String getProperty(PropertyRequest pr) throws ExceptionMessages
	{
		if (pr.isNamed("KeepAlive")) {
			if (pr.isGet()) { return keepAlive ? "True" : "False"; }
			keepAlive = pr.getBooleanValue();
			return "";
		}
		throw new ExceptionMessages(222, "Unknown configuration setting: " + pr.getName());
	}

	// Namespaces

	public void addNamespace(String prefix, String uri) { namespaces.add(new XmlNamespace(uri, prefix)); }

	/** Adds the namespaces every request declares. */
	protected void addDefaultNamespaces()
	{
		for (int i = 0; i < namespaces.size(); i++) {
			if ("DAV:".equals(((XmlNamespace)namespaces.get(i)).getUri())) { return; }
		}
		namespaces.add(new XmlNamespace("DAV:", "D"));
	}

	protected String getDavPrefix() { return "D:"; }

	/** The xmlns attributes of the namespaces, each preceded by a space. */
	public String getNamespaceDeclarations()
	{
		addDefaultNamespaces();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < namespaces.size(); i++) { sb.append(' ').append(namespaces.get(i).toString()); }
		return sb.toString();
	}

	// Response

	public String getStatusLine() { return statusLine; }
	public byte[] getResponseBody() { return responseBody; }

	public String getResponseHeaderText()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < responseHeaders.size(); i++) {
			ContentLine c = (ContentLine)responseHeaders.get(i);
			sb.append(c.getName()).append(": ").append(c.getValue()).append("\r\n");
		}
		return sb.toString();
	}

	// Requests

	/** Sends an XML body with a WebDAV method to a URL. */
	public void sendDavRequest(String url, String method, String xml) throws ExceptionMessages
	{
		this.url = url;
		setContentType("text/xml; charset=\"utf-8\"");
		setRequestBody(ByteCodec.toBytes(xml));
		setCustomMethod(method);
		try { executeRequest(2); }
		finally { setCustomMethod(""); }
	}

	public void sendGetRequest(String url) throws ExceptionMessages
	{
		this.url = url;
		executeRequest(1);
	}

	public void sendXmlPost(String xml) throws ExceptionMessages
	{
		setRequestBody(ByteCodec.toBytes(xml));
		executeRequest(2);
	}

	public void sendXmlPut(String xml) throws ExceptionMessages
	{
		setRequestBody(ByteCodec.toBytes(xml));
		executeRequest(5);
	}

	public void sendCustomRequest(String method) throws ExceptionMessages
	{
		setCustomMethod(method);
		try { executeRequest(1); }
		finally { setCustomMethod(""); }
	}

	/** Sends the request for an action to the URL and reads the response; fails on a status of 400 or more. */
	public void executeRequest(int action) throws ExceptionMessages
	{
		String method = customMethod.length() > 0 ? customMethod : METHODS[action];
		byte[] body = requestBody.toBytes();
		try {
			URI uri = new URI(url);
			if (requestTarget.length() > 0) { uri = uri.resolve(requestTarget); }
			HttpRequest.Builder b = HttpRequest.newBuilder(uri);
			StringBuilder head = new StringBuilder(method + " " + uri.getRawPath() + " HTTP/1.1\r\n");
			Vector headers = new Vector(requestHeaders);
			if (contentType.length() > 0 && body.length > 0) { headers.add(new ContentLine("Content-Type", contentType)); }
			if (transferOffset > 0) { headers.add(new ContentLine("Range", "bytes=" + transferOffset + "-")); }
			for (int i = 0; i < headers.size(); i++) {
				ContentLine h = (ContentLine)headers.get(i);
				b.header(h.getName(), h.getValue());
				head.append(h.getName()).append(": ").append(h.getValue()).append("\r\n");
			}
			requestHeaderBytes = ByteCodec.toBytes(head.toString());
			b.method(method, body.length > 0 ? HttpRequest.BodyPublishers.ofByteArray(body) : HttpRequest.BodyPublishers.noBody());
			if (body.length > 0) {
				dataChannels[0].length = body.length;
				onStartTransfer(0);
				onTransfer(0, body.length, body);
				onEndTransfer(0);
			}
			if (client == null || !keepAlive) {
				client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).followRedirects(HttpClient.Redirect.NORMAL).build();
			}
			HttpResponse<byte[]> response = client.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
			readResponse(response);
		} catch (ExceptionMessages e) {
			throw e;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ExceptionMessages(e, 301, "Interrupted.");
		} catch (Exception e) {
			throw new ExceptionMessages(e, 0, ExceptionMessages.messageOf(e));
		}
	}

	private void readResponse(HttpResponse<byte[]> response)
	{
		String version = "HTTP/1.1";
		int code = response.statusCode();
		statusLine = version + " " + code;
		onStatus(version, code, "");
		responseHeaders = new Vector();
		for (Map.Entry<String, List<String>> e : response.headers().map().entrySet()) {
			for (String value : e.getValue()) {
				responseHeaders.add(new ContentLine(e.getKey(), value));
				onHeader(e.getKey(), value);
				if (e.getKey().equalsIgnoreCase("Set-Cookie")) {
					for (HttpCookie c : HttpCookie.parse(value)) {
						onSetCookie(c.getName(), c.getValue(), c.getMaxAge() < 0 ? "" : String.valueOf(c.getMaxAge()), c.getDomain(), c.getPath(), c.getSecure());
					}
				}
			}
		}
		responseBody = response.body();
		dataChannels[1].length = responseBody.length;
		onStartTransfer(1);
		if (responseBody.length > 0) { onTransfer(1, responseBody.length, responseBody); }
		onEndTransfer(1);
		if (code >= 400) { throw new ExceptionMessages(code, "HTTP error: " + statusLine); }
	}

	/** Drops the response body kept so far. */
	protected void clearResponseBody() { responseBody = new byte[0]; }
}

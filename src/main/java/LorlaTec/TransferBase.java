package LorlaTec;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

/**
 * The HTTP exchange of DavBase with the request body taken from an upload file or stream and the response
 * body delivered to a file or stream (or kept), and its events raised as the fire* methods subclasses override.
 */
public abstract class TransferBase extends DavBase {
	protected static final byte[] emptyData = new byte[0];

	/** Charsets of request text (encode) and response text (decode). */
	protected static class TextCodec {
		private Charset encodeCharset = Charset.forName("utf-8");
		private Charset decodeCharset = Charset.forName("utf-8");

		public void setEncodeCharset(String name) { encodeCharset = Charset.forName(name); }
		public void setDecodeCharset(String name) { decodeCharset = Charset.forName(name); }
		public byte[] encode(String text) { return text == null ? emptyData : text.getBytes(encodeCharset); }
		public String decode(byte[] data) { return decodeRange(data, 0, data.length); }
		public String decodeRange(byte[] data, int offset, int length) { return new String(data, offset, length, decodeCharset); }
	}

	// the runtime context (licence key) components are created with
	protected Object context;
	protected TextCodec textCodec = new TextCodec();

	private String fileName = "";
	private String uploadFile = "";
	private OutputStream outputStream;
	private InputStream inputStream;
	private boolean append;
	private boolean closeStreams = true;
	private boolean transferredRequest;
	private boolean alwaysFireStartTransfer;
	private long dataLimit;
	private long bytesTransferred;
	private volatile boolean interrupted;

	public TransferBase(Object owner, Object key) {
		super(owner, key);
		context = key;
	}

	@Override
	public void reset() {
		super.reset();
		fileName = "";
		uploadFile = "";
		outputStream = null;
		inputStream = null;
		append = false;
		dataLimit = 0;
		bytesTransferred = 0;
		interrupted = false;
	}

	@Override
	protected String getProperty(PropertyRequest request) throws ExceptionMessages {
		if (request.isNamed("AlwaysFireStartTransfer")) {
			if (request.isGet())
				return alwaysFireStartTransfer ? "True" : "False";
			alwaysFireStartTransfer = request.getBooleanValue();
			return "";
		}
		if (request.isNamed("TransferredRequest")) {
			if (request.isGet())
				return transferredRequest ? "On" : "Off";
			transferredRequest = request.getBooleanValue() || "On".equalsIgnoreCase(request.getValue());
			return "";
		}
		return super.getProperty(request);
	}

	// Settings

	/** The buffer size of the transfer; the exchange reads whole bodies, so it does not change it. */
	public void setBufferSize(int size) { }

	public String getFileName() { return fileName; }
	public void setFileName(String value) { fileName = value == null ? "" : value; }
	public OutputStream getOutputStream() { return outputStream; }
	public void setOutputStream(OutputStream stream) { outputStream = stream; }
	public void setInputStream(InputStream stream) { inputStream = stream; }
	public void setUploadFile(String value) { uploadFile = value == null ? "" : value; }
	/** Whether the response is added to the end of the file rather than replacing it. */
	public void setAppend(boolean value) { append = value; }
	public boolean isCloseStreams() { return closeStreams; }
	/** The most response bytes to deliver; 0 for all. */
	public void setDataLimit(long limit) { dataLimit = limit; }
	public boolean isTransferredRequestOn() { return transferredRequest; }
	public void interrupt() { interrupted = true; }

	// Response

	public Vector getResponseHeaders() { return responseHeaders; }
	public long getBytesTransferred() { return bytesTransferred; }

	/** 2 when the response body came chunked, else 1. */
	public int getBodyMode() { return headerValue("Transfer-Encoding").toLowerCase().contains("chunked") ? 2 : 1; }

	/** 1 when the response gave its Content-Length, else 2. */
	public int getLengthMode() { return headerValue("Content-Length").length() > 0 ? 1 : 2; }

	private String headerValue(String name) {
		for (int i = 0; i < responseHeaders.size(); i++) {
			ContentLine c = (ContentLine) responseHeaders.get(i);
			if (c.hasName(name))
				return c.getValue();
		}
		return "";
	}

	/** Sends the request (body from the upload file or stream when set) and delivers the response body. */
	@Override
	public void executeRequest(int action) throws ExceptionMessages {
		if (interrupted) {
			interrupted = false;
			throw new ExceptionMessages(301, "Interrupted.");
		}
		bytesTransferred = 0;
		try {
			if (uploadFile.length() > 0)
				setRequestBody(Files.readAllBytes(Paths.get(uploadFile)));
			else if (inputStream != null)
				setRequestBody(inputStream.readAllBytes());
		} catch (IOException e) {
			throw new ExceptionMessages(e, uploadFile.length() > 0 ? 611 : 612, ExceptionMessages.messageOf(e));
		}
		super.executeRequest(action);
		if (outputStream == null && fileName.length() == 0)
			return;
		byte[] body = getResponseBody();
		int length = dataLimit > 0 ? (int) Math.min(dataLimit, body.length) : body.length;
		try {
			if (outputStream != null) {
				outputStream.write(body, 0, length);
				if (closeStreams)
					outputStream.close();
				else
					outputStream.flush();
			} else {
				try (OutputStream file = new FileOutputStream(fileName, append)) {
					file.write(body, 0, length);
				}
			}
		} catch (IOException e) {
			throw new ExceptionMessages(e, outputStream != null ? 612 : 611, ExceptionMessages.messageOf(e));
		}
		clearResponseBody();
	}

	// DavBase's events, raised as this class's

	// the exchange always reports the start of the response, as AlwaysFireStartTransfer asks
	@Override
	public void onStartTransfer(int direction) { fireStartTransfer(direction); }

	@Override
	public void onTransfer(int direction, long transferred, byte[] data) {
		bytesTransferred = transferred;
		fireTransfer(direction, transferred, dataChannels[direction].describe(transferred), data);
	}

	@Override
	public void onEndTransfer(int direction) { fireEndTransfer(direction); }

	@Override
	public void onHeader(String field, String value) { fireHeader(field, value); }

	@Override
	public void onStatus(String version, int code, String description) { fireStatus(code, version, description); }

	// Events (direction 0 request, 1 response), for subclasses to report

	public void fireStartTransfer(int direction) { }
	public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] data) { }
	public void fireEndTransfer(int direction) { }
	public void fireHeader(String field, String value) { }
	public void fireStatus(int code, String httpVersion, String description) { }
	public void fireMessage(int level, String message) { }

	// Text helpers

	/** The length of a string, 0 for null. */
	protected static int textLength(String text) {
		return text == null ? 0 : text.length();
	}

	/** Compares two names (verbs, headers) ignoring case; null is empty. */
	protected static int compareText(String a, String b) {
		return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
	}
}

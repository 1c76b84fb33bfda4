package LorlaTec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * String and byte helpers of the component library.
 */
class ByteCodec
{
	/** Decodes UTF-8 bytes. */
	public static String fromBytes(byte[] bytes)
	{
		return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
	}

	/** Encodes a string as UTF-8. */
	public static byte[] toBytes(String text)
	{
		return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
	}

	/** A substring with the bounds kept inside the text. */
	public static String substring(String text, int start, int end)
	{
		start = Math.max(0, Math.min(start, text.length()));
		end = Math.max(start, Math.min(end, text.length()));
		return text.substring(start, end);
	}

	public static String substringFrom(String text, int start)
	{
		return substring(text, start, text.length());
	}

	/**
	 * Splits a text at each separator.
	 * @param trim whether each part is trimmed.
	 * @param skipEmpty whether empty parts are dropped.
	 */
	public static String[] split(String text, String separator, boolean trim, boolean skipEmpty)
	{
		List<String> parts = new ArrayList<String>();
		int start = 0;
		while (true) {
			int pos = text.indexOf(separator, start);
			String part = pos < 0 ? text.substring(start) : text.substring(start, pos);
			if (trim) { part = part.trim(); }
			if (!skipEmpty || part.length() > 0) { parts.add(part); }
			if (pos < 0) { break; }
			start = pos + separator.length();
		}
		return parts.toArray(new String[parts.size()]);
	}

	/** Unifies the line ends of a PEM text and trims it. */
	public static String normalizePem(String text)
	{
		return text.replace("\r\n", "\n").replace("\r", "\n").trim();
	}

	/** The base64 body of the first PEM block of a text, or the whole text when it has none. */
	public static String extractBody(String pem)
	{
		int begin = pem.indexOf("-----BEGIN ");
		if (begin < 0) { return pem.trim(); }
		int start = pem.indexOf("-----", begin + 11);
		int end = pem.indexOf("-----END ", start + 5);
		if (start < 0 || end < 0) { throw new ExceptionMessages(202, "Invalid PEM data."); }
		return pem.substring(start + 5, end).trim();
	}

	/** Wraps a base64 body in a PEM block with lines of 64 characters. */
	public static String encodePem(String body, String label)
	{
		String data = body.replaceAll("\\s", "");
		StringBuilder pem = new StringBuilder("-----BEGIN " + label + "-----\n");
		for (int i = 0; i < data.length(); i += 64) {
			pem.append(data, i, Math.min(i + 64, data.length())).append('\n');
		}
		return pem.append("-----END ").append(label).append("-----\n").toString();
	}

	/** Parses an object handle given in decimal or, with 0x, in hexadecimal. */
	public static long parseHandle(String text)
	{
		return Long.decode(text.trim());
	}

	/** A certificate name without the blank or zero padding of a PKCS#11 field. */
	public static String toCertName(String name)
	{
		int end = name.length();
		while (end > 0 && (name.charAt(end - 1) == ' ' || name.charAt(end - 1) == '\0')) { end--; }
		return name.substring(0, end);
	}

	/** Whether the bytes begin with the prefix. */
	public static boolean startsWith(byte[] bytes, byte[] prefix)
	{
		if (bytes == null || bytes.length < prefix.length)
			return false;
		for (int i = 0; i < prefix.length; i++) {
			if (bytes[i] != prefix[i])
				return false;
		}
		return true;
	}

	/** The bytes as Latin-1 text, one character a byte (binary data carried in a string). */
	public static String bytesToString(byte[] bytes)
	{
		return bytesToString(bytes, "ISO-8859-1");
	}

	public static String bytesToString(byte[] bytes, String charset)
	{
		return new String(bytes, java.nio.charset.Charset.forName(charset));
	}

	/** The characters as Latin-1 bytes, the inverse of bytesToString. */
	public static byte[] stringToBytes(String text)
	{
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** A copy of the bytes (a token kept apart from the buffer it came in). */
	public static byte[] copy(byte[] bytes)
	{
		return bytes == null ? null : bytes.clone();
	}
}

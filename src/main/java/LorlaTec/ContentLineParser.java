package LorlaTec;

import java.util.List;

/**
 * Splits text into content lines and turns calendar XML back into content lines.
 */
public class ContentLineParser
{
	/**
	 * Adds the content lines of a CRLF-separated text to a list. A line that starts with a
	 * space or tab continues the one before; it is kept folded ("\r\n " stays in the value).
	 * The name ends at the first colon outside double quotes.
	 */
	public static void parseLines(List lines, String text)
	{
		String[] raw = text.split("\r\n");
		String line = null;
		for (int i = 0; i <= raw.length; i++) {
			if (i < raw.length && line != null && raw[i].length() > 0 && (raw[i].charAt(0) == ' ' || raw[i].charAt(0) == '\t')) {
				line += "\r\n" + raw[i];
				continue;
			}
			if (line != null && line.length() > 0) {
				int colon = 0;
				boolean quoted = false;
				for (; colon < line.length() && (quoted || line.charAt(colon) != ':'); colon++) {
					if (line.charAt(colon) == '"') { quoted = !quoted; }
				}
				lines.add(colon < line.length() ? new ContentLine(line.substring(0, colon), line.substring(colon + 1)) : new ContentLine(line, ""));
			}
			line = i < raw.length ? raw[i] : null;
		}
	}

	/** The first line with the given name, compared without regard to case, or null. */
	public static ContentLine findHeader(List headers, String name)
	{
		for (int i = 0; headers != null && i < headers.size(); i++) {
			ContentLine c = (ContentLine)headers.get(i);
			if (c.hasName(name)) { return c; }
		}
		return null;
	}

	/** The content lines of the component or property at a path of a calendar read as XML. */
	static String formatComponent(XmlReader r, String path) throws ExceptionMessages
	{
		XmlWriter w = new XmlWriter();
		r.setXPath(path);
		String name = r.getElementName();
		int count = r.getChildCount();
		if (count == 0) {
			String params = "";
			org.w3c.dom.NamedNodeMap attrs = r.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				String value = attrs.item(i).getNodeValue();
				if (value.indexOf(':') >= 0 || value.indexOf(';') >= 0 || value.indexOf(',') >= 0) { value = "\"" + value + "\""; }
				params += (params.length() > 0 ? ";" : "") + attrs.item(i).getNodeName() + "=" + value;
			}
			CalDavClient.writeContentLine(w, name, r.getText(), params);
			return w.getText();
		}
		CalDavClient.writeContentLine(w, "BEGIN", name);
		for (int i = 1; i <= count; i++) { w.append(formatComponent(r, path + "/[" + i + "]")); }
		CalDavClient.writeContentLine(w, "END", name);
		return w.getText();
	}
}

package LorlaTec;

/**
 * Reads texts from an XmlReader by path, giving "" where the path does not exist.
 */
public class XmlQuery
{
	/** The text of the element at the path. */
	public String read(XmlReader r, String path) throws ExceptionMessages
	{
		if (!r.hasXPath(path)) { return ""; }
		r.setXPath(path);
		return r.getText();
	}

	/** The text of the element at a path below another. */
	public String readChild(XmlReader r, String path, String childPath) throws ExceptionMessages
	{
		return read(r, path + childPath);
	}

	/** The text at a path whose "%i" stands for the (zero-based) index, counted from 1 in the path. */
	public String readIndexed(XmlReader r, String pattern, int index) throws ExceptionMessages
	{
		return read(r, pattern.replace("%i", String.valueOf(index + 1)));
	}

	/** The number in a text, 0 when there is none. */
	public int toInt(String value)
	{
		try { return Integer.parseInt(value.trim()); }
		catch (NumberFormatException e) { return 0; }
	}
}

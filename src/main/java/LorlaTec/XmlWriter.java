package LorlaTec;

/**
 * Builds XML (or other) text piece by piece.
 */
public class XmlWriter
{
	private StringBuilder text = new StringBuilder();

	public void append(String value) { text.append(value); }

	public void appendChar(char value) { text.append(value); }

	public String getText() { return text.toString(); }

	public void clear() { text.setLength(0); }
}

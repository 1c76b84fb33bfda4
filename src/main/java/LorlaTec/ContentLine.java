package LorlaTec;

/**
 * A "name:value" line, such as an iCalendar content line (whose name keeps its
 * ";"-separated parameters) or an HTTP header.
 */
public class ContentLine
{
	private String name;
	private String value;

	public ContentLine(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName() { return name; }

	public String getValue() { return value; }

	/** Whether the line has this name, compared without regard to case. */
	public boolean hasName(String name) { return this.name.equalsIgnoreCase(name); }
}

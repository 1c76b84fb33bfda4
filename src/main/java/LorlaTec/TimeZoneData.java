package LorlaTec;

/**
 * The VTIMEZONE components of a calendar, kept as their content lines.
 */
public class TimeZoneData
{
	private String text = "";

	public boolean isDefined() { return text.length() > 0; }

	/** The content lines of the time zones. */
	public String getText() { return text; }

	/** Reads the time zones of a calendar read as XML. */
	public void load(XmlReader r) throws ExceptionMessages
	{
		text = "";
		for (int i = 1; r.hasXPath("/VCALENDAR/VTIMEZONE[" + i + "]"); i++) {
			text += ContentLineParser.formatComponent(r, "/VCALENDAR/VTIMEZONE[" + i + "]");
		}
	}

	public static TimeZoneData copy(Object timeZone)
	{
		if (timeZone == null) { return null; }
		TimeZoneData t = new TimeZoneData();
		t.text = ((TimeZoneData)timeZone).text;
		return t;
	}

	public static boolean areEqual(Object t1, Object t2)
	{
		if (t1 == null || t2 == null) { return t1 == t2; }
		return ((TimeZoneData)t1).text.equals(((TimeZoneData)t2).text);
	}
}

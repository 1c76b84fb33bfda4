package LorlaTec;

/**
 * A VALARM component of an event, kept as its content lines.
 */
public class Alarm
{
	private String text = "";

	/** The content lines of the alarm, BEGIN:VALARM to END:VALARM. */
	public String getText() { return text; }

	/** Reads the alarm at a path of a calendar read as XML. */
	public void load(XmlReader r, String path) throws ExceptionMessages
	{
		text = ContentLineParser.formatComponent(r, path);
	}

	public static Alarm copy(Object alarm)
	{
		if (alarm == null) { return null; }
		Alarm a = new Alarm();
		a.text = ((Alarm)alarm).text;
		return a;
	}

	public static boolean areEqual(Object a1, Object a2)
	{
		if (a1 == null || a2 == null) { return a1 == a2; }
		return ((Alarm)a1).text.equals(((Alarm)a2).text);
	}
}

package LorlaTec;

/**
 * An ATTENDEE of an event: its value (a calendar address) and its parameters.
 */
public class Attendee
{
	private String value;
	private String parameters;

	public Attendee(String value, String parameters)
	{
		this.value = value == null ? "" : value;
		this.parameters = parameters == null ? "" : parameters;
	}

	public String getName() { return "ATTENDEE"; }

	public String getValue() { return value; }

	public String getParameters() { return parameters; }

	public static Attendee copy(Object attendee)
	{
		if (attendee == null) { return null; }
		Attendee a = (Attendee)attendee;
		return new Attendee(a.value, a.parameters);
	}

	public static boolean areEqual(Object a1, Object a2)
	{
		if (a1 == null || a2 == null) { return a1 == a2; }
		Attendee a = (Attendee)a1;
		Attendee b = (Attendee)a2;
		return a.value.equals(b.value) && a.parameters.equals(b.parameters);
	}
}

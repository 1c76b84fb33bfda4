package LorlaTec;

/**
 * A configuration request, "Name" to read a setting or "Name=Value" to set it.
 */
public class PropertyRequest
{
	private String name;
	private String value;

	public PropertyRequest(String setting)
	{
		int eq = setting.indexOf('=');
		name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
		value = eq < 0 ? null : setting.substring(eq + 1).trim();
	}

	/** Whether the request is for the setting of this name, compared without regard to case. */
	public boolean isNamed(String name) { return this.name.equalsIgnoreCase(name); }

	public String getName() { return name; }

	/** Whether the setting is read rather than set. */
	public boolean isGet() { return value == null; }

	public String getValue() { return value; }

	public boolean getBooleanValue() { return "true".equalsIgnoreCase(value) || "1".equals(value); }

	public int getIntValue() throws ExceptionMessages
	{
		try { return Integer.parseInt(value); }
		catch (NumberFormatException e) { throw new ExceptionMessages(e, 222, "Invalid value for " + name + ": " + value); }
	}

	public long getLongValue() throws ExceptionMessages
	{
		try { return Long.parseLong(value); }
		catch (NumberFormatException e) { throw new ExceptionMessages(e, 222, "Invalid value for " + name + ": " + value); }
	}
}

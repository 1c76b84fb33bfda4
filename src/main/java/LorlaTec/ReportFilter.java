package LorlaTec;

import java.util.Vector;

/**
 * The filter of a calendar-query or free-busy-query report. Dates are iCalendar UTC
 * date-times; an empty value sets no limit.
 */
public class ReportFilter
{
	public String startDate = "";
	public String endDate = "";
	public String recurrenceStart = "";
	public String recurrenceEnd = "";
	public String alarmStart = "";
	public String alarmEnd = "";
	/** 0 VEVENT, 1 VTODO, 2 VJOURNAL, 3 VFREEBUSY, 4 any component. */
	public int componentType = 4;
	public boolean returnCalendarData = true;
	public String uid = "";
	/** Comma-separated property names, each optionally followed by "=" and the text it must contain. */
	public String propertyFilter = "";
	/** XML appended to the filter as it is. */
	public String extraXml = "";

	/** The names and texts of propertyFilter, filled by parsePropertyFilter. */
	Vector propertyNames = new Vector();
	Vector propertyValues = new Vector();

	public String getStartDate() { return startDate; }
	public String getEndDate() { return endDate; }
	public String getRecurrenceStart() { return recurrenceStart; }
	public String getRecurrenceEnd() { return recurrenceEnd; }
	public String getAlarmStart() { return alarmStart; }
	public String getAlarmEnd() { return alarmEnd; }
	public int getComponentType() { return componentType; }
	public boolean getReturnCalendarData() { return returnCalendarData; }
	public String getUid() { return uid; }
	public String getPropertyFilter() { return propertyFilter; }
	public String getExtraXml() { return extraXml; }

	/** Splits propertyFilter into propertyNames and propertyValues. */
	public void parsePropertyFilter()
	{
		propertyNames = new Vector();
		propertyValues = new Vector();
		String[] entries = ByteCodec.split(propertyFilter, ",", true, true);
		for (int i = 0; i < entries.length; i++) {
			int eq = entries[i].indexOf('=');
			propertyNames.addElement(eq < 0 ? entries[i] : entries[i].substring(0, eq).trim());
			propertyValues.addElement(eq < 0 ? "" : entries[i].substring(eq + 1).trim());
		}
	}
}

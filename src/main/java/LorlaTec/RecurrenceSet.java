package LorlaTec;

/**
 * The recurrence properties of an event: RDATE, EXDATE (with its parameters), EXRULE,
 * RECURRENCE-ID and RRULE.
 */
public class RecurrenceSet
{
	private String rdates = "";
	private String exdates = "";
	private String exdateAttrs = "";
	private String exrule = "";
	private String recurrenceId = "";
	private String rrule = "";

	public String getRdates() { return rdates; }
	public String getExdates() { return exdates; }
	public String getExdateAttrs() { return exdateAttrs; }
	public String getExrule() { return exrule; }
	public String getRecurrenceId() { return recurrenceId; }
	public String getRrule() { return rrule; }

	public void setRdates(String value) { rdates = value; }
	public void setExdates(String value) { exdates = value; }
	public void setExdateAttrs(String value) { exdateAttrs = value; }
	public void setExrule(String value) { exrule = value; }
	public void setRecurrenceId(String value) { recurrenceId = value; }
	public void setRrule(String value) { rrule = value; }

	public static RecurrenceSet copy(Object recurrence)
	{
		if (recurrence == null) { return null; }
		RecurrenceSet r = (RecurrenceSet)recurrence;
		RecurrenceSet c = new RecurrenceSet();
		c.rdates = r.rdates;
		c.exdates = r.exdates;
		c.exdateAttrs = r.exdateAttrs;
		c.exrule = r.exrule;
		c.recurrenceId = r.recurrenceId;
		c.rrule = r.rrule;
		return c;
	}

	public static boolean areEqual(Object r1, Object r2)
	{
		if (r1 == null || r2 == null) { return r1 == r2; }
		RecurrenceSet a = (RecurrenceSet)r1;
		RecurrenceSet b = (RecurrenceSet)r2;
		return a.rdates.equals(b.rdates) && a.exdates.equals(b.exdates) && a.exdateAttrs.equals(b.exdateAttrs)
			&& a.exrule.equals(b.exrule) && a.recurrenceId.equals(b.recurrenceId) && a.rrule.equals(b.rrule);
	}
}

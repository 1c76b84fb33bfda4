package LorlaTec;

/**
 * A FREEBUSY period of a free/busy report: its FBTYPE and its time range.
 */
public class FreeBusyPeriod
{
	private String type;
	private String range;

	public FreeBusyPeriod(String type, String range)
	{
		this.type = type == null ? "" : type;
		this.range = range == null ? "" : range;
	}

	public static FreeBusyPeriod copy(Object period)
	{
		if (period == null) { return null; }
		FreeBusyPeriod p = (FreeBusyPeriod)period;
		return new FreeBusyPeriod(p.type, p.range);
	}

	public static boolean areEqual(Object p1, Object p2)
	{
		if (p1 == null || p2 == null) { return p1 == p2; }
		FreeBusyPeriod a = (FreeBusyPeriod)p1;
		FreeBusyPeriod b = (FreeBusyPeriod)p2;
		return a.type.equals(b.type) && a.range.equals(b.range);
	}
}

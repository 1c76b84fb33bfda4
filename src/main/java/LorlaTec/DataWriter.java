package LorlaTec;

public interface DataWriter extends DataSink
{
	void writeEntry(final String p0, final String p1, final String p2, final String p3);
	
	void writePair(final String p0, final String p1);
	
	void writeString(final int p0, final String p1);
	
	void writeNamedInt(final String p0, final int p1, final String p2);
	
	void writeText(final int p0, final String p1);
	
	void writeValue(final String p0, final String p1);
	
	void writeFlags(final String p0, final boolean[] p1);
	
	void writeRecord(final String p0, final String p1, final String p2, final String p3, final String p4, final boolean p5);
	
	void writeIndexed(final String p0, final int p1, final String p2);
	
	void begin(final int p0);
	
	void writeBytes(final int p0, final long p1, final int p2, final byte[] p3);
	
	void end(final int p0);
	
	void writeLabel(final int p0, final String p1);
	
	void writeAttribute(final int p0, final String p1, final String p2);
}

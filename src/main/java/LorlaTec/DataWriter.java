package LorlaTec;

public interface DataWriter extends DataSink
{
	void writeFourStrings(final String p0, final String p1, final String p2, final String p3);
	
	void writeTwoStrings(final String p0, final String p1);
	
	void writeTaggedString(final int p0, final String p1);
	
	void writeNamedIntString(final String p0, final int p1, final String p2);
	
	void writeTaggedValue(final int p0, final String p1);
	
	void writeNamedString(final String p0, final String p1);
	
	void writeBooleans(final String p0, final boolean[] p1);
	
	void writeSixValues(final String p0, final String p1, final String p2, final String p3, final String p4, final boolean p5);
	
	void writeStringIntString(final String p0, final int p1, final String p2);
	
	void writeTag(final int p0);
	
	void writeBinary(final int p0, final long p1, final int p2, final byte[] p3);
	
	void writeInt(final int p0);
	
	void writeIntString(final int p0, final String p1);
	
	void writeTripleString(final int p0, final String p1, final String p2);
}

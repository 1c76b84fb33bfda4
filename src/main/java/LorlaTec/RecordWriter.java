package LorlaTec;

/**
 * Interface for output records. Each record has a code and a set
 * of string values.
 */
public interface RecordWriter extends DataSink {
	public void writeTaggedString(int code, String value);
	public void writeStringIntString(String name, int code, String value);
	public void writeTaggedValue(int code, String value);
	public void writeTwoStrings(String name, String value);
	public void writeBooleans(String base, boolean[] array);
	public void writeSixValues(String formatString, String value1, String value2, String value3, String value4, boolean thisFieldIsKey);
	public void writeNamedIntString(String flags, int code, String value);
	public void writeTripleString(int code, String interval, String rrule);
	public void writeTag(int code);
	public void writeBinary(int dtstart, long leng, int tag, byte[] bytes);
	public void writeInt(int code);
	public void writeIntString(int code, String val);
	public void writeNamedString(String name, String val);
	public void writeRecord(int code, String val0, String val1, String val2, String val3, String val4, String val5, String val6, String val7, String val8);
	  

}

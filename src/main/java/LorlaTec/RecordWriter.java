package LorlaTec;

/**
 * Interface for output records. Each record has a code and a set
 * of string values.
 */
public interface RecordWriter extends OutputTarget {
	public void writeTagString(int code, String value);
	public void writeNamedTagString(String name, int code, String value);
	public void writeTagValue(int code, String value);
	public void writeStringPair(String name, String value);
	public void writeBooleanArray(String base, boolean[] array);
	public void writeFieldFlags(String formatString, String value1, String value2, String value3, String value4, boolean thisFieldIsKey);
	public void writeNamedIntField(String flags, int code, String value);
	public void writeTagPair(int code, String interval, String rrule);
	public void writeTag(int code);
	public void writeBlob(int dtstart, long leng, int tag, byte[] bytes);
	public void writeEnd(int code);
	public void writeOptionalString(int code, String val);
	public void writeNamedString(String name, String val);
	public void writeRecord(int code, String val0, String val1, String val2, String val3, String val4, String val5, String val6, String val7, String val8);
	  

}

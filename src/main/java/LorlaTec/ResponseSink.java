/*
 * Receiver interface for building a response from fields, named flags, text and content ranges.
 */
package LorlaTec;

public interface ResponseSink {
	void addField(int fieldId, String value);

	void addFlag(String name, boolean value);

	void addText(String text);

	void addRange(long contentId, int rangeMin, int rangeMax, boolean[] statusValues);
}

/*
 * Declares a write-only callback target. Its overloads pass an id and name, a name with a
 * start/length span and content, or a name and id with a string value or byte data. The
 * writeInverse variants take the same span and value shapes.
 */
package LorlaTec;

public interface EntityWriter {

	void write(int id, String name);

	void write(int id, String name, int kind, String type, String owner, String label, String description, boolean enabled, byte[] data, String text, int size);

	void write(String name, int start, int length, String content);

	void writeInverse(String name, int start, int length, String content);

	void write(String name, int id, String value);

	void write(String name, int id, byte[] data, String type, String owner, String label, boolean[] include);

	void writeInverse(String name, int id, byte[] data, String type, String owner, String label, boolean[] include);

	void writeInverse(String name, int id, String value);

}

package LorlaTec;

import java.io.ByteArrayOutputStream;

/**
 * Collects DER encoded data; setTag turns what was written into the contents of one element.
 */
class Asn1Writer {
	private ByteArrayOutputStream data = new ByteArrayOutputStream();

	/**
	 * Appends encoded bytes.
	 */
	public void write(byte[] bytes) {
		data.write(bytes, 0, bytes.length);
	}

	/**
	 * Wraps the bytes written so far in an element with the given tag.
	 * @param tag the tag byte, such as 0x30 for SEQUENCE.
	 */
	public void setTag(int tag) {
		byte[] contents = data.toByteArray();
		int length = contents.length;
		data.reset();
		data.write(tag);
		if (length < 0x80) {
			data.write(length);
		} else {
			int count = length > 0xffffff ? 4 : length > 0xffff ? 3 : length > 0xff ? 2 : 1;
			data.write(0x80 | count);
			for (int i = count - 1; i >= 0; i--) {
				data.write(length >>> (8 * i));
			}
		}
		write(contents);
	}

	public byte[] toByteArray() {
		return data.toByteArray();
	}
}

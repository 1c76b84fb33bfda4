package LorlaTec;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads one DER element and, once entered, the elements it contains.
 */
class Asn1Reader {
	private int tag;
	private byte[] contents;
	private List<Asn1Reader> children = new ArrayList<Asn1Reader>();

	/**
	 * @param data the encoded element.
	 */
	public Asn1Reader(byte[] data) {
		int[] header = readHeader(data, 0);
		if (header == null) {
			throw new ExceptionMessages(280, "Unexpected end of ASN.1 data.");
		}
		tag = header[0];
		contents = Arrays.copyOfRange(data, header[1], header[1] + header[2]);
	}

	/**
	 * Reads the elements contained in this one.
	 */
	public void enter() {
		children.clear();
		int pos = 0;
		while (pos < contents.length) {
			int[] header = readHeader(contents, pos);
			if (header == null) {
				throw new ExceptionMessages(280, "Unexpected end of ASN.1 data.");
			}
			int end = header[1] + header[2];
			children.add(new Asn1Reader(Arrays.copyOfRange(contents, pos, end)));
			pos = end;
		}
	}

	/**
	 * @return the tag number, without the class and constructed bits.
	 */
	public int getTag() {
		return tag & 0x1f;
	}

	public Asn1Reader getChild(int index) {
		return children.get(index);
	}

	public int getIntValue() {
		return new BigInteger(contents).intValue();
	}

	public String getStringValue() {
		return new String(contents, StandardCharsets.UTF_8);
	}

	/**
	 * Reads the tag and length of the element at the offset.
	 * @return {tag, start of contents, length of contents}, or null when the data does not hold the whole element.
	 */
	static int[] readHeader(byte[] data, int offset) {
		if (offset + 2 > data.length) {
			return null;
		}
		int length = data[offset + 1] & 0xff;
		int start = offset + 2;
		if (length >= 0x80) {
			int count = length & 0x7f;
			if (count > 4 || start + count > data.length) {
				return null;
			}
			length = 0;
			for (int i = 0; i < count; i++) {
				length = (length << 8) | (data[start++] & 0xff);
			}
		}
		if (length < 0 || start + length > data.length) {
			return null;
		}
		return new int[] { data[offset] & 0xff, start, length };
	}
}

package LorlaTec;

import java.util.Arrays;

/**
 * One DER element of any type, kept as its tag and contents.
 */
class Asn1Element extends EncoderBase {
	protected byte[] contents = new byte[0];

	/**
	 * Creates an ASN.1 NULL element.
	 */
	public Asn1Element() {
		tag = 0x05;
	}

	@Override
	public void encode(Asn1Writer writer) {
		Asn1Writer w = new Asn1Writer();
		w.write(contents);
		w.setTag(tag);
		writer.write(w.toByteArray());
	}

	@Override
	protected int decodeBlock(byte[] data, int offset) {
		contents = Arrays.copyOfRange(data, offset, blockEnd);
		return decodeBody(data, blockEnd);
	}
}

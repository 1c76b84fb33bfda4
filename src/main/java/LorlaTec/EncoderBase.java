package LorlaTec;

/**
 * Base of the DER encoded blocks. A block decodes only when all its bytes are in the
 * data; otherwise decode returns the offset it was given and leaves decoded false.
 */
abstract class EncoderBase {
	/** Tag of the block. */
	protected int tag;

	/** Set when the block has been decoded completely. */
	public boolean decoded = false;

	/** End of the contents of the block being decoded. */
	protected int blockEnd;

	/**
	 * Encodes the block to DER data.
	 * @param writer the writer to receive encoded data.
	 */
	public abstract void encode(Asn1Writer writer) throws ExceptionMessages;

	/**
	 * Decodes the block that starts at the given offset.
	 * @return the position after the decoded data.
	 */
	public int decode(byte[] data, int offset) {
		decoded = false;
		int[] header = Asn1Reader.readHeader(data, offset);
		if (header == null) {
			return offset;
		}
		tag = header[0];
		blockEnd = header[1] + header[2];
		return decodeBlock(data, header[1]);
	}

	/**
	 * Decodes the contents of the block.
	 * @return the position after the decoded data.
	 */
	protected abstract int decodeBlock(byte[] data, int offset);

	/**
	 * Completes decoding once the parts have been read.
	 * @return the position after the block.
	 */
	protected int decodeBody(byte[] data, int offset) {
		decoded = true;
		return blockEnd;
	}

	protected int peekByte(byte[] data, int offset) {
		return data[offset] & 0xff;
	}
}

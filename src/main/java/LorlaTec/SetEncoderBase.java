package LorlaTec;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the DER SET OF blocks.
 */
abstract class SetEncoderBase extends EncoderBase {
	/** The elements of the set. */
	protected List<EncoderBase> items = new ArrayList<EncoderBase>();

	/**
	 * Creates a new element for decoding.
	 */
	protected abstract EncoderBase newItem();

	@Override
	protected int decodeBlock(byte[] data, int offset) {
		items.clear();
		while (offset < blockEnd) {
			EncoderBase item = newItem();
			offset = item.decode(data, offset);
			if (!item.decoded) {
				return offset;
			}
			items.add(item);
		}
		return decodeBody(data, offset);
	}
}

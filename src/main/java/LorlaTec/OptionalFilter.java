package LorlaTec;

/**
 * An element that is encoded and decoded only when enabled.
 */
class OptionalFilter extends Asn1Element {
	private boolean enabled = false;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Reads the optional element at the offset.
	 * @return the position after it.
	 */
	public int skipOptional(byte[] data, int offset) {
		return decode(data, offset);
	}
}

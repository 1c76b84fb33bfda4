package LorlaTec;

/**
 * A DER UTF8String.
 */
class DerString extends Asn1Element {
	public DerString() {
		tag = 0x0c;
	}
}

package LorlaTec;

/**
 * A DER INTEGER, zero until decoded.
 */
class DerInteger extends Asn1Element {
	public DerInteger() {
		tag = 0x02;
		contents = new byte[] { 0 };
	}
}

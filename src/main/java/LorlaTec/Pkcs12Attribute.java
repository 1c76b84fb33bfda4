package LorlaTec;

/**
 * A PKCS#12 bag attribute: SEQUENCE { attrId OBJECT IDENTIFIER, attrValues SET OF ANY }.
 */
class Pkcs12Attribute extends EncoderBase {
	Asn1Element attributeId = new Asn1Element();
	AttributeValueSetEncoder values = new AttributeValueSetEncoder();

	public Pkcs12Attribute() {
		tag = 0x30;
	}

	@Override
	public void encode(Asn1Writer writer) {
		Asn1Writer w = new Asn1Writer();
		attributeId.encode(w);
		values.encode(w);
		w.setTag(tag);
		writer.write(w.toByteArray());
	}

	@Override
	protected int decodeBlock(byte[] data, int offset) {
		int pos = attributeId.decode(data, offset);
		if (!attributeId.decoded) {
			return pos;
		}
		pos = values.decode(data, pos);
		if (!values.decoded) {
			return pos;
		}
		return decodeBody(data, pos);
	}
}

package LorlaTec;

class AttributeValueSetEncoder extends SetEncoderBase {
	
	/**
	 * Creates an empty set encoder instance.
	 */
	public AttributeValueSetEncoder() {
		super();
		blockTag = 0x31;
	}

	
	/**
	 * Encodes the set object to ASN.1 data.
	 * @param writer the writer for data.
	 * @throws CertificateException
	 */
	@Override
	public void encode(Asn1Reader writer) throws CertificateException {
		Asn1Reader reader = new Asn1Reader();

		for (int i = 0; i < items.size(); i++) {

			if (!(items.get(i) instanceof AttributeValueEncoder)) {
				throw new CertificateException(222,
						"Type validation error in SetOfAttributeValues.");
			}

			AttributeValueEncoder item = (AttributeValueEncoder) items.get(i);
			item.encode(reader);
		}
		
		reader.setTag(blockTag);
		writer.write(reader.toBytes());
	}
	
	/**
	 * Creates a new element encoder for this set.
	 */
	@Override
	protected AttributeValueEncoder newItem() {
		return new AttributeValueEncoder();
	}
}

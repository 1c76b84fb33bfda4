package LorlaTec;

class AttributeValueSetEncoder extends SetEncoderBase {
	
	/**
	 * Creates an empty set encoder instance.
	 */
	public AttributeValueSetEncoder() {
		super();
		// 0x31 is the ASN.1 tag for a constructed SET, applied once to the whole encoded contents.
		tag = 0x31;
	}

	
	/**
	 * Encodes the set object to ASN.1 data.
	 * @param writer the writer for data.
	 * @throws ExceptionMessages
	 */
	@Override
	public void encode(Asn1Writer writer) throws ExceptionMessages {
		// Items go into a separate writer first, so the set tag wraps their complete encoding.
		Asn1Writer contents = new Asn1Writer();

		for (int i = 0; i < items.size(); i++) {

			// Any item that is not an Asn1Element stops encoding with error 222, and nothing is
			// written to the target writer.
			if (!(items.get(i) instanceof Asn1Element)) {
				throw new ExceptionMessages(222,
						"Type validation error in SetOfAttributeValues.");
			}

			Asn1Element item = (Asn1Element) items.get(i);
			item.encode(contents);
		}
		
		contents.setTag(tag);
		writer.write(contents.toByteArray());
	}
	
	/**
	 * Creates a new element encoder for this set.
	 */
	@Override
	protected Asn1Element newItem() {
		return new Asn1Element();
	}
}

/*
 * Encodes and decodes a block tagged 0x30 made of a header element, a body element and an optional
 * element. Encoding writes the parts into a separate writer, then tags it and writes its bytes
 * out. Decoding runs header then body, returning early at the offset reached when either is not
 * fully decoded. Once past the body, it checks a single time whether the next byte enables the
 * optional part.
 */
package LorlaTec;

class LeadingZeroFilter  extends EncoderBase
{
    Asn1Element headerFilter = new Asn1Element();
    Asn1Element bodyFilter = new Asn1Element();
    OptionalFilter optionalFilter = new OptionalFilter();
    
    private boolean optionalChecked = false;

    public LeadingZeroFilter()
    {
    	tag = 0x30;
    }
    
	@Override
	public void encode(Asn1Writer writer) throws ExceptionMessages 
	{
		Asn1Writer blockWriter = new Asn1Writer();
		headerFilter.encode(blockWriter);
		bodyFilter.encode(blockWriter);
		if(optionalFilter.isEnabled())
			optionalFilter.encode(blockWriter);
		blockWriter.setTag(tag);
		writer.write(blockWriter.toByteArray());
	}

	@Override
	protected int decodeBlock(byte[] data, int offset)
	{
        int headerEnd = headerFilter.decode(data, offset);
        if(!headerFilter.decoded)
            return headerEnd;

        int position = bodyFilter.decode(data, headerEnd);
        if(!bodyFilter.decoded)
            return position;

        if(!optionalChecked)
        {
             // When the data ends right after the body, the check is deferred, because
             // optionalChecked stays false.
             if(position >= data.length)
                 return position;
             detectFirstByte(data, position);
        }

        if(optionalFilter.isEnabled())
            position = optionalFilter.skipOptional(data, position);
         
        return decodeBody(data, position);
	}

    // enables the optional part when the next byte is 0x30; checked only once
    private void detectFirstByte(byte[] data, int offset) 
    {
    	if(peekByte(data, offset) == 0x30)
    		optionalFilter.setEnabled(true);
        optionalChecked = true;
	}
}

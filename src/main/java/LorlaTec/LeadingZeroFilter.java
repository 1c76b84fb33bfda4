package LorlaTec;

class LeadingZeroFilter  extends EncoderBase
{
    Asn1Element headerFilter = new Asn1Element();
    Asn1Element bodyFilter = new Asn1Element();
    OptionalFilter optionalFilter = new OptionalFilter();
    
    private boolean headerWritten = false;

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
	protected int decodeBlock(byte[] data, int dv)
	{
        int cv = headerFilter.decode(data, dv);
        if(!headerFilter.decoded)
            return cv;

        int bv = bodyFilter.decode(data, cv);
        if(!bodyFilter.decoded)
            return bv;

        if(!headerWritten)
        {
             if(bv >= data.length)
                 return bv;
             detectFirstByte(data, bv);
        }

        if(optionalFilter.isEnabled())
            bv = optionalFilter.skipOptional(data, bv);
         
        return decodeBody(data, bv);
	}

    // enables the optional part when the next byte is 0x30; checked only once
    private void detectFirstByte(byte[] data, int dv) 
    {
    	if(peekByte(data, dv) == 0x30)
    		optionalFilter.setEnabled(true);
        headerWritten = true;
	}
}

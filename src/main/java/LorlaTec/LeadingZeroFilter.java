package LorlaTec;

class LeadingZeroFilter  extends ByteFilterBase
{
    HeaderFilter headerFilter = new HeaderFilter();
    BodyFilter bodyFilter = new BodyFilter();
    OptionalFilter optionalFilter = new OptionalFilter();
    
    private boolean headerWritten = false;

    public LeadingZeroFilter()
    {
    	tag = 0x30;
    }
    
	@Override
	public void writeTo(Asn1Reader writer) throws CertificateException 
	{
		Asn1Reader blockWriter = new Asn1Reader();
		headerFilter.writeTo(blockWriter);
		bodyFilter.writeTo(blockWriter);
		if(optionalFilter.isEnabled())
			optionalFilter.writeTo(blockWriter);
		blockWriter.writeByte(tag);
		writer.write(blockWriter.toByteArray());
	}

	@Override
	protected int parseContent(byte[] data, int dv)
	{
        int cv = headerFilter.parse(data, dv);
        if(!headerFilter.finished)
            return cv;

        int bv = bodyFilter.parse(data, cv);
        if(!bodyFilter.finished)
            return bv;

        if(!headerWritten)
        {
             if(bv >= data.length)
                 return bv;
             detectFirstByte(data, bv);
        }

        if(optionalFilter.isEnabled())
            bv = optionalFilter.skipOptional(data, bv);
         
        return finishParse(data, bv);
	}

    // enables the optional part when the next byte is 0x30; checked only once
    private void detectFirstByte(byte[] data, int dv) 
    {
    	if(peekByte(data, dv) == 0x30)
    		optionalFilter.setEnabled(true);
        headerWritten = true;
	}
}

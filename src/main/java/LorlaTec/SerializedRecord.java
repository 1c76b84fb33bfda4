package LorlaTec;

class SerializedRecord extends DerSequence {
    DerString stringPart = new DerString();
    DerInteger intPart = new DerInteger();
    DerLong longPart = new DerLong();

    public SerializedRecord() {
        tag = 48;
    }

    @Override
    public void encode(DerOutputBuffer buf) throws CalDavException {
        DerOutputBuffer temp = new DerOutputBuffer();
        stringPart.encode(temp);
        intPart.encode(temp);
        longPart.encode(temp);
        temp.wrap(tag);
        buf.write(temp.toByteArray());
    }

    @Override
    protected int decodeContents(byte[] data, int offset) {
        offset = stringPart.decode(data, offset);
        if (!stringPart.decoded) return offset;
        offset = intPart.decode(data, offset);
        if (!intPart.decoded) return offset;
        offset = longPart.decode(data, offset);
        if (!longPart.decoded) return offset;
        offset = finishDecode(data, offset);
        return offset;
    }
}

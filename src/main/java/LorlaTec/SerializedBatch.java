package LorlaTec;

class SerializedBatch extends Asn1Sequence {
    Asn1Element headerPart = new Asn1Element();
    Asn1Element bodyPart = new Asn1Element();

    public SerializedBatch() {
        tag = 48;
    }

    @Override
    public void encode(Asn1OutputBuffer buf) throws Asn1Exception {
        Asn1OutputBuffer temp = new Asn1OutputBuffer();
        headerPart.encode(temp);
        bodyPart.encode(temp);
        temp.wrap(tag);
        buf.write(temp.toByteArray());
    }

    @Override
    protected int decodeContents(byte[] data, int offset) {
        offset = headerPart.decode(data, offset);
        if (!headerPart.decoded) return offset;
        offset = bodyPart.decode(data, offset);
        if (!bodyPart.decoded) return offset;
        offset = finishDecode(data, offset);
        return offset;
    }
}

/*
 * DER SEQUENCE (tag 48) of a header element followed by a body element. encode writes both parts
 * into a temporary writer and then applies the tag. decodeBlock reads the parts in the same order.
 */
package LorlaTec;

class SerializedBatch extends EncoderBase {
    Asn1Element headerPart = new Asn1Element();
    Asn1Element bodyPart = new Asn1Element();

    public SerializedBatch() {
        tag = 48;
    }

    @Override
    public void encode(Asn1Writer buf) throws ExceptionMessages {
        Asn1Writer temp = new Asn1Writer();
        headerPart.encode(temp);
        bodyPart.encode(temp);
        temp.setTag(tag);
        buf.write(temp.toByteArray());
    }

    @Override
    protected int decodeBlock(byte[] data, int offset) {
        offset = headerPart.decode(data, offset);
        // Stops at the first part that fails to decode and returns the offset reached so far, so
        // decodeBody runs only after both parts succeed.
        if (!headerPart.decoded) return offset;
        offset = bodyPart.decode(data, offset);
        if (!bodyPart.decoded) return offset;
        offset = decodeBody(data, offset);
        return offset;
    }
}

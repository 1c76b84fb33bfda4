/*
 * DER SEQUENCE (tag 48) of one string and two integers, encoded in that order. decodeBlock reads
 * the fields in the same order, field by field.
 */
package LorlaTec;

class SerializedRecord extends EncoderBase {
    DerString stringPart = new DerString();
    DerInteger intPart = new DerInteger();
    DerInteger longPart = new DerInteger();

    public SerializedRecord() {
        tag = 48;
    }

    @Override
    public void encode(Asn1Writer buf) throws ExceptionMessages {
        // The fields are gathered into a separate writer first, so the sequence tag can wrap their
        // combined bytes.
        Asn1Writer temp = new Asn1Writer();
        stringPart.encode(temp);
        intPart.encode(temp);
        longPart.encode(temp);
        temp.setTag(tag);
        buf.write(temp.toByteArray());
    }

    @Override
    protected int decodeBlock(byte[] data, int offset) {
        offset = stringPart.decode(data, offset);
        // Each failed field returns the current offset at once. The trailing decodeBody call is
        // reached only when all three fields decode.
        if (!stringPart.decoded) return offset;
        offset = intPart.decode(data, offset);
        if (!intPart.decoded) return offset;
        offset = longPart.decode(data, offset);
        if (!longPart.decoded) return offset;
        offset = decodeBody(data, offset);
        return offset;
    }
}

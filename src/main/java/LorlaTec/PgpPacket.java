package LorlaTec;

/**
 * An OpenPGP packet or signature subpacket: its tag, and its body, parsed on first use by readBody and
 * written by writeBody. This base keeps the body as it is.
 */
public class PgpPacket {
    protected int packetTag;
    protected int packetVersion;
    protected boolean critical;
    protected int lengthType;
    // where toString describes the packet
    protected DataBuffer text = new DataBuffer();
    // the body as read, and the read position in it
    private DataBuffer body = new DataBuffer();
    private int position;
    private boolean parsed = true;
    private boolean modified;

    protected void setPacketTag(int tag) {
        packetTag = tag;
    }

    protected void define(int tag, int version) {
        defineWithFlag(tag, version, false);
    }

    protected void defineWithFlag(int tag, int version, boolean critical) {
        packetTag = tag;
        packetVersion = version;
        this.critical = critical;
    }

    /** Takes the body of a packet read from a stream; its fields are read from it on first use. */
    public void setBody(byte[] bytes, int length) {
        body.setBytes(bytes, length);
        parsed = false;
    }

    protected void ensureParsed() {
        if (!parsed) {
            parsed = true;
            position = 0;
            readBody();
        }
    }

    protected void markModified() {
        modified = true;
    }

    protected void writeBody(DataBuffer output) throws ExceptionMessages {
        output.appendBytes(body.getBytes(), body.getLength());
    }

    protected void readBody() throws ExceptionMessages {
        position = body.getLength();
    }

    /** Reads a big-endian number of count bytes. */
    protected int readInt(int count) {
        if (position + count > body.getLength())
            throw new ExceptionMessages(108, "Unexpected end of packet " + packetTag + ".");
        int value = 0;
        byte[] bytes = body.array();
        for (int i = 0; i < count; i++)
            value = value << 8 | bytes[position++] & 0xff;
        return value;
    }

    /** Appends count bytes of the body (all that is left for -1) to dest. */
    protected void readBytes(DataBuffer dest, int count) {
        int n = count < 0 ? body.getLength() - position : count;
        if (position + n > body.getLength())
            throw new ExceptionMessages(108, "Unexpected end of packet " + packetTag + ".");
        byte[] bytes = new byte[n];
        System.arraycopy(body.array(), position, bytes, 0, n);
        dest.appendBytes(bytes, n);
        position += n;
    }

    protected void writeInt(DataBuffer output, int value, int count) {
        for (int i = count - 1; i >= 0; i--)
            output.writeByte((char) (value >>> (8 * i) & 0xff));
    }

    protected void readS2k(StringToKey s2k) {
        s2k.type = readInt(1);
        s2k.hashAlgorithm = readInt(1);
        if (s2k.type != 0) {
            DataBuffer salt = new DataBuffer();
            readBytes(salt, 8);
            s2k.salt = salt.getBytes();
        }
        if (s2k.type == 3)
            s2k.count = readInt(1);
    }

    protected void writeS2k(DataBuffer output, StringToKey s2k) {
        writeInt(output, s2k.type, 1);
        writeInt(output, s2k.hashAlgorithm, 1);
        if (s2k.type != 0)
            output.appendBytes(s2k.salt, 8);
        if (s2k.type == 3)
            writeInt(output, s2k.count, 1);
    }

    @Override
    public String toString() {
        text.setString("Tag: ");
        text.appendInt(packetTag);
        if (critical)
            text.appendString(" (critical)");
        return text.getString();
    }
}

package LorlaTec;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Reads DER elements one after another from a byte array.
 */
class ByteBuffer {
    private final byte[] data;
    private int pos = 0;
    private int lastTag = 0;

    ByteBuffer(byte[] data) {
        this.data = data;
    }

    /**
     * Reads the header of the element at the position and moves into its contents.
     */
    void readSequence() {
        int[] header = header();
        lastTag = header[0];
        pos = header[1];
    }

    /**
     * Reads the INTEGER version field.
     */
    int readVersion() {
        return new BigInteger(readBytes()).intValue();
    }

    /**
     * Reads the next element.
     * @return its contents; its tag is given by readTag.
     */
    byte[] readBytes() {
        int[] header = header();
        lastTag = header[0];
        pos = header[1] + header[2];
        return Arrays.copyOfRange(data, header[1], pos);
    }

    /**
     * @return the tag of the element read last.
     */
    int readTag() {
        return lastTag;
    }

    /**
     * Skips the next element, the identifier heading a wrapped structure.
     */
    void skipHeader() {
        readBytes();
    }

    boolean hasRemaining() {
        return pos < data.length;
    }

    private int[] header() {
        int[] header = Asn1Reader.readHeader(data, pos);
        if (header == null) {
            throw new ExceptionMessages(280, "Unexpected end of ASN.1 data.");
        }
        return header;
    }
}

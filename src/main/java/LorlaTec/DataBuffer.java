package LorlaTec;

/** A growable byte buffer; text goes in and out as Latin-1, one byte a character. */
public class DataBuffer {
    private byte[] data = new byte[16];
    private int length;

    public byte[] getBytes() {
        byte[] copy = new byte[length];
        System.arraycopy(data, 0, copy, 0, length);
        return copy;
    }

    public int getLength() {
        return length;
    }

    /** The bytes from offset to the end. */
    public byte[] at(int offset) {
        byte[] copy = new byte[length - offset];
        System.arraycopy(data, offset, copy, 0, copy.length);
        return copy;
    }

    /** The array behind the buffer, to be filled in place after allocate. */
    public byte[] array() {
        return data;
    }

    /** Makes the buffer hold size bytes (zeros). */
    public void allocate(int size) {
        data = new byte[size];
        length = size;
    }

    public void clear() {
        length = 0;
    }

    public void setBytes(byte[] bytes) {
        setBytes(bytes, bytes == null ? 0 : bytes.length);
    }

    public void setBytes(byte[] bytes, int count) {
        length = 0;
        appendBytes(bytes, count);
    }

    public void appendBytes(byte[] bytes, int count) {
        if (length + count > data.length) {
            byte[] grown = new byte[Math.max(length + count, data.length * 2)];
            System.arraycopy(data, 0, grown, 0, length);
            data = grown;
        }
        if (count > 0)
            System.arraycopy(bytes, 0, data, length, count);
        length += count;
    }

    public void writeByte(char c) {
        appendBytes(new byte[] { (byte) c }, 1);
    }

    public void setString(String text) {
        length = 0;
        appendString(text);
    }

    public void appendString(String text) {
        byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        appendBytes(bytes, bytes.length);
    }

    public void appendInt(int value) {
        appendString(Integer.toString(value));
    }

    public String getString() {
        return new String(data, 0, length, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}

package LorlaTec;

/**
 * This class reads bits from a byte array.
 */
public class BitReader {

    private byte[] data = null; /* buffered input data */
    private int start = 0;       /* position in buffer */
    private int end = 0;        /* end of data in buffer */
    private int bitBuffer = 0;    /* bit buffer filled from array data */
    private int bitCount = 0;       /* number of bits in this.bitBuffer */

    public int peekBits(int numBits) {
        if (bitCount < numBits) {
            if (start == end) {
                return -1;
            } else {
                if (start == end - 1) {
                    /* At the last byte of the data. We do not have 16 bits
                     * ready to read. */
                    if (bitCount + 8 < numBits) {
                        /* We don't even have the required amount of bits in the last byte. */
                        return -1;
                    }
                    bitBuffer |= (data[start++] & 0xff) << bitCount;
                    bitCount += 8;
                } else {
                    bitBuffer |= ((data[start++] & 0xff) | (data[start++] & 0xff) << 8) << bitCount;
                    bitCount += 16;
                }
            }
        }
        return (bitBuffer & ((1 << numBits) - 1));
    }

    /**
     * After peekBits we must do skipBits. Otherwise no new data can be added
     * to the bit buffer.
     */
    public void skipBits(int num) {
        bitBuffer >>= num;
        bitCount -= num;
    }

    /**
     * Reads a certain number of bits.
     *
     * @param num number of bits that shall be read.
     * @return the bits read or -1 if the bits are not available
     * @throws ExceptionMessages
     */
    public int readBits(int num) throws ExceptionMessages {
        int bits = peekBits(num);
        if (bits != -1) {
            skipBits(num);
        }
        return bits;
    }

    /**
     * Reads a certain number of bits without error check. Call only if
     * getBitCount delivered at least that amount.
     *
     * @param num number of bits that are read
     * @return The result that was read.
     */
    public int readBitsUnchecked(int num) {
        int bits = peekBits(num);
        if (bits != -1) {
            skipBits(num);
        }
        return bits;
    }

    /**
     * Gets the number of currently available bits.
     *
     * @return the number of available bits
     */
    public int getBitCount() {
        return bitCount;
    }

    /**
     * Get the number of bytes left.
     *
     * @return The number of bytes left that are available in the input buffer.
     */
    public int getAvailableBytes() {
        return end - start + (bitCount >> 3);
    }

    /**
     * Skips to the next byte.
     */
    public void alignToByte() {
        bitBuffer >>= (bitCount & 7);
        bitCount &= 0xfff8;
    }

    /**
     * Standard input callback: Do we need input?
     * 
     * @return true if all buffered input data has been consumed
     */
    public boolean isAtEnd() {
        return start == end;
    }

    /**
     * Standarded input callback: Copies more than one byte. Not recommended
     * but it is possible.
     * 
     * @param buffer the buffer into which data is to be written
     * @param offset start the offset of the data
     * @param length the maximum number of bytes to read
     * @return The number of bytes read
     */
    public int readBytes(byte[] buffer, int offset, int length) {
        int count = 0;
        while (bitCount > 0 && length > 0) {
            buffer[offset++] = (byte) bitBuffer;
            bitBuffer >>= 8;
            bitCount -= 8;
            length--;
            count++;
        }
        if (length == 0) {
            return count;
        }

        int avail = end - start;
        if (length > avail) {
            length = avail;
        }
        System.arraycopy(data, start, buffer, offset, length);
        start += length;
        if (((start - end) & 1) != 0) {
            bitBuffer = data[start++] & 0xff;
            bitCount = 8;
        }
        return count + length;
    }

    /**
     * Sets the input. Unread buffered data is kept in front of the new input.
     * 
     * @param input the input that has to be set
     * @param off the offset of the data in input
     * @param len the number of bytes to use
     * @throws ExceptionMessages
     */
    public void setInput(byte[] input, int off, int len) throws ExceptionMessages {
        if (start < end) {
            byte[] tmp = new byte[len + end - start];
            System.arraycopy(data, start, tmp, 0, end - start);
            System.arraycopy(input, off, tmp, end - start, len);
            input = tmp;
            off = 0;
            len = input.length;
        }
        int bufsize = off + len;
        if (off < 0 || bufsize > input.length || off > bufsize) {
            throw new ExceptionMessages(199, "Argument out of range");
        }
        if ((len & 1) != 0) {
            bitBuffer |= (input[off++] & 0xff) << bitCount;
            bitCount += 8;
        }
        this.data = input;
        this.start = off;
        this.end = bufsize;
    }
}

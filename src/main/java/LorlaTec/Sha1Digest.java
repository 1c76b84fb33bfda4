/*
 * Computes a SHA-1 digest incrementally. hashCore copies input into a 64-byte block buffer, runs
 * processBlock whenever that buffer fills, and keeps a 64-bit bit count split over countHigh and
 * countLow. hashFinal pads the last block with a marker byte, zeros and that count, then writes
 * the five chaining words out as 20 bytes. The constructor calls initialize, and clone copies
 * every field.
 */
package LorlaTec;

/**
 * SHA1
 */
public class Sha1Digest extends DigestAlgorithm {
    /**
     * One additive constant per group of 20 rounds; processBlock picks it through k, which is set
     * to 0 to 3 before each group.
     */
    private static final int[] roundConstants = {1518500249, 1859775393, -1894007588, -899497514};

    private static final int digestLength = 20;

    private int[] state;
    private int bufferOffset;
    private byte[] buffer;
    private int countHigh;
    private int countLow;
    private boolean finished;
    private int[] schedule;

    public Sha1Digest() {
        this.state = new int[digestLength];
        this.bufferOffset = 0;
        this.buffer = new byte[64];
        this.countHigh = 0;
        this.countLow = 0;
        this.finished = false;
        this.schedule = new int[80];
        this.hashSize = 160;
        try {
            this.initialize();
        } catch (Exception ex) {
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The new instance is already initialized by its constructor, so each copied field
        // overwrites those starting values.
        Sha1Digest result = new Sha1Digest();
        for (int i = 0; i < digestLength; ++i) {
            result.state[i] = this.state[i];
        }

        result.bufferOffset = this.bufferOffset;

        for (int i = 0; i < this.buffer.length; ++i) {
            result.buffer[i] = this.buffer[i];
        }

        result.countHigh = this.countHigh;
        result.countLow = this.countLow;
        result.finished = this.finished;

        for (int i = 0; i < this.schedule.length; ++i) {
            result.schedule[i] = this.schedule[i];
        }

        return result;
    }

    @Override
    public void initialize() throws DigestException {
        // Clearing finished lets the next hashFinal pad again.
        this.countHigh = this.countLow = this.bufferOffset = 0;
        this.state[0] = 1732584193;
        this.state[1] = -271733879;
        this.state[2] = -1732584194;
        this.state[3] = 271733878;
        this.state[4] = -1009589776;
        this.finished = false;
    }

    @Override
    protected byte[] hashFinal() {
        // Padding runs only once; a repeat call while finished is set returns the same state bytes
        // without processing another block.
        if (!this.finished) {
            padBuffer();

            for (int i = 0; i < 64; i++) {
                this.buffer[i] = 0;
            }

            this.countLow = this.countHigh = 0;
            this.finished = true;
        }

        this.hashValue = new byte[digestLength];
        for (int i = 0; i < digestLength; ++i) {
            // Big-endian output: byte i comes from word i/4, most significant byte first, so i = 5
            // gives state[1] >>> 16.
            this.hashValue[i] = (byte) (this.state[i >>> 2] >>> (8 * (3 - (i & 3))));
        }

        return this.hashValue;
    }

    @Override
    protected void hashCore(byte[] buf, int off, int len) {
        if (buf == null) {
            throw new NullArgumentException("data");
        }

        while (len > 0) {
            // Takes only what fits in the rest of the block: 100 bytes into an empty buffer fill
            // and process 64, then leave 36 buffered.
            int count = Math.min(len, (buffer.length - this.bufferOffset));
            System.arraycopy(buf, off, buffer, this.bufferOffset, count);
            off += count;
            len -= count;
            this.bufferOffset += count;

            // A step from negative to non-negative means the unsigned low word wrapped, so a carry
            // goes to countHigh; countLow -8 plus 8 gives 0 and a carry.
            int newCountLow = this.countLow + count * 8;
            if (this.countLow < 0 && newCountLow >= 0) {
                this.countHigh++;
                // When countHigh itself wraps to zero the method returns, leaving countLow
                // unchanged and the rest of the input unread.
                if (this.countHigh == 0) {
                    return;
                }
            }

            this.countLow = newCountLow;

            if (this.bufferOffset == this.buffer.length) {
                processBlock();
            }
        }
    }

    private void processBlock() {
        for (int i = 0; i < 16; ++i) {
            // Builds each word big-endian from four bytes; the masks strip Java's sign extension
            // of negative bytes.
            this.schedule[i] = this.buffer[i * 4] << 24 & -16777216;
            this.schedule[i] |= this.buffer[i * 4 + 1] << 16 & 16711680;
            this.schedule[i] |= this.buffer[i * 4 + 2] << 8 & '\uff00';
            this.schedule[i] |= this.buffer[i * 4 + 3] & 255;
        }

        for (int i = 16; i < 80; ++i) {
            int v = (this.schedule[i - 3] ^ this.schedule[i - 8] ^ this.schedule[i - 14] ^ this.schedule[i - 16]);
            this.schedule[i] = v << 1 | v >>> 31;
        }

        int a = this.state[0];
        int b = this.state[1];
        int c = this.state[2];
        int d = this.state[3];
        int e = this.state[4];
        int k = 0;

        int i;
        // Each round rotates a left by 5, adds the round function, e, the scheduled word and the
        // constant, then shifts the working words down with b rotated left by 30.
        for (i = 0; i < 20; ++i) {
            int f = b & c | ~b & d;
            int temp = (a << 5 | a >>> 27) + f + e + this.schedule[i] + roundConstants[k];
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        k = 1;

        for (i = 20; i < 40; ++i) {
            int f = b ^ c ^ d;
            int temp = (a << 5 | a >>> 27) + f + e + this.schedule[i] + roundConstants[k];
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        k = 2;

        for (i = 40; i < 60; ++i) {
            int f = (b & c) | (b & d) | (c & d);
            int temp = (a << 5 | a >>> 27) + f + e + this.schedule[i] + roundConstants[k];
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        k = 3;

        for (i = 60; i < 80; ++i) {
            int f = b ^ c ^ d;
            int temp = (a << 5 | a >>> 27) + f + e + this.schedule[i] + roundConstants[k];
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        this.state[0] += a;
        this.state[1] += b;
        this.state[2] += c;
        this.state[3] += d;
        this.state[4] += e;
        // Resetting the offset lets hashCore and padBuffer refill from position 0.
        this.bufferOffset = 0;
    }

    private void padBuffer() {
        // Past offset 55 the marker and the eight length bytes cannot share the block, so the
        // marker block is processed and a second, zero-filled block carries the length.
        if (this.bufferOffset > 55) {
            this.buffer[this.bufferOffset++] = (byte) 128;

            while (this.bufferOffset < 64) {
                this.buffer[this.bufferOffset++] = 0;
            }

            processBlock();

            while (this.bufferOffset < 56) {
                this.buffer[this.bufferOffset++] = 0;
            }
        } else {
            this.buffer[this.bufferOffset++] = (byte) 128;

            while (this.bufferOffset < 56) {
                this.buffer[this.bufferOffset++] = 0;
            }
        }

        // The bit count goes into bytes 56 to 63, high word first.
        this.buffer[56] = (byte) (this.countHigh >>> 24);
        this.buffer[57] = (byte) (this.countHigh >>> 16);
        this.buffer[58] = (byte) (this.countHigh >>> 8);
        this.buffer[59] = (byte) this.countHigh;
        this.buffer[60] = (byte) (this.countLow >>> 24);
        this.buffer[61] = (byte) (this.countLow >>> 16);
        this.buffer[62] = (byte) (this.countLow >>> 8);
        this.buffer[63] = (byte) this.countLow;
        processBlock();
    }
}

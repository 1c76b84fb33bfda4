/*
 * Computes a 256-bit digest with SHA-256 style rounds over bytes fed in through hashCore and
 * finished by hashFinal. Input collects in the 64-byte xBuf. Each time the buffer fills,
 * processBlock expands it into a 64-word schedule and runs 64 rounds that add into the eight-word
 * state. hashFinal pads once with a 0x80 byte, zeros and the 64-bit bit count, then writes the
 * state out big-endian. initialize resets every field for a new message, and copyInto lets clone
 * carry a digest that is still in progress.
 */
package LorlaTec;

public class Sha256Digest extends DigestAlgorithm {

    /**
     * These are eight 32-bit chaining words: processBlock adds each block's result into them and
     * hashFinal reads the digest from them.
     */
    protected int[] state = new int[8];
    private int xBufOff = 0x0;
    private byte[] xBuf = new byte[64];
    /**
     * byteCountHigh and byteCountLow together form a 64-bit message length counted in bits.
     */
    private int byteCountHigh = 0x0;
    private int byteCountLow = 0x0;
    private boolean finished = false;
    /**
     * This is set once the 64-bit counter wraps to zero, and from then on hashCore takes no more
     * input.
     */
    private boolean lengthOverflow = false;

    /**
     * There is one constant per round, indexed by r in processBlock, 64 in all.
     */
    public static final int[] roundConstants = {
            1116352408, 1899447441, -1245643825, -373957723, 961987163,
            1508970993, -1841331548, -1424204075, -670586216, 310598401,
            607225278, 1426881987, 1925078388, -2132889090, -1680079193,
            -1046744716, -459576895, -272742522, 264347078, 604807628,
            770255983, 1249150122, 1555081692, 1996064986, -1740746414,
            -1473132947, -1341970488, -1084653625, -958395405, -710438585,
            113926993, 338241895, 666307205, 773529912, 1294757372,
            1396182291, 1695183700, 1986661051, -2117940946, -1838011259,
            -1564481375, -1474664885, -1035236496, -949202525, -778901479,
            -694614492, -200395387, 275423344, 430227734, 506948616,
            659060556, 883997877, 958139571, 1322822218, 1537002063,
            1747873779, 1955562222, 2024104815, -2067236844, -1933114872,
            -1866530822, -1538233109, -1090935817, -965641998
    };

    public Sha256Digest() {
        super();

        // hashSize is set before initialize so that hashFinal sizes its output as 256 / 8 = 32
        // bytes.
        hashSize = 256;
        try {
            this.initialize();
        } catch (Exception ignored) {
        }
    }

    /**
     * Every field is copied element by element, so the copy and the original share no arrays and
     * can be fed independently.
     */
    protected void copyInto(Sha256Digest other) {
        for (int i = 0x0; i < state.length; i++) {
            other.state[i] = state[i];
        }
        other.xBufOff = xBufOff;
        for (int j = 0x0; j < xBuf.length; j++) {
            other.xBuf[j] = xBuf[j];
        }
        other.byteCountHigh = byteCountHigh;
        other.byteCountLow = byteCountLow;
        other.finished = finished;
        other.lengthOverflow = lengthOverflow;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The constructor has already initialized the new object, and copyInto then overwrites all
        // of that state.
        Sha256Digest copy = new Sha256Digest();
        this.copyInto(copy);

        return copy;
    }

    @Override
    public void initialize() throws DigestException {
        byteCountLow = 0x0;
        byteCountHigh = byteCountLow;
        xBufOff = 0x0;

        state[0x0] = 1779033703;
        state[0x1] = 0xbb67ae85;
        state[0x2] = 0x3c6ef372;
        state[0x3] = 0xa54ff53a;
        state[0x4] = 0x510e527f;
        state[0x5] = 0x9b05688c;
        state[0x6] = 0x1f83d9ab;
        state[0x7] = 0x5be0cd19;
        finished = false;
        lengthOverflow = false;
    }

    private int rotateRight(int x, int amount) {
        // Subtraction binds tighter than the shift, so the left shift is by 32 - amount: with
        // amount 7, the low 7 bits move to the top.
        return x >>> amount | x << 0x20 - amount;
    }

    @Override
    protected byte[] hashFinal() {
        // Padding happens only on the first call, and later calls write out the same state again.
        if (!finished) {
            padBlock();

            // Clears the buffered message bytes once the final block is done.
            for (int i = 0x0; i < xBuf.length; i++) { xBuf[i] = 0x0; }

            byteCountLow = 0x0;
            byteCountHigh = byteCountLow;
            finished = true;
        }

        hashValue = new byte[hashSize / 8];

        for (int i = 0x0; i < hashValue.length; i++) {
            // Subtraction binds before the shift, so the shift is (3 - (i & 3)) * 8. For i = 5
            // that is 16, which gives the second-highest byte of state[1] and makes the output
            // big-endian.
            hashValue[i] = (byte) (state[i >>> 0x2] >>> (0x3 - (i & 0x3) << 0x3));
        }

        return hashValue;
    }

    @Override
    protected void hashCore(byte[] in, int offset, int len) {
        if (in == null) {
            throw new NullArgumentException("data");
        }

        while (len > 0x0 && !lengthOverflow) {
            len--;
            xBuf[xBufOff++] = in[offset++];

            // Each byte adds 8, so the pair counts bits: after 3 bytes byteCountLow is 24. When
            // the low word wraps to zero, it carries into the high word.
            byteCountLow += 0x8;

            if (byteCountLow == 0x0) {
                byteCountHigh++;

                if (byteCountHigh == 0x0) {
                    lengthOverflow = true;
                }
            }
            // A full 64-byte buffer is compressed at once, and processBlock resets xBufOff to 0.
            if (xBufOff == 0x40) {
                processBlock();
            }
        }
    }

    private void processBlock() {
        int[] words = new int[64];

        for (int i = 0x0; i < 16; i++) {
            // The masks remove the sign extension a negative byte gets when it is promoted to int,
            // and the bytes are packed big-endian with xBuf[4i] highest.
            words[i] =  (xBuf[i * 4] << 0x18) & 0xff000000;
            words[i] |= (xBuf[i * 4 + 0x1] << 0x10) & 0xff0000;
            words[i] |= (xBuf[i * 4 + 0x2] << 0x8) & 0xff00;
            words[i] |= xBuf[i * 4 + 0x3] & 0xff;
        }

        int s1, s0;

        // Expands 16 words to 64, with each new word mixing words i-16, i-15, i-7 and i-2.
        for (int i = 0x10; i < 0x40; i++) {
            s0 = rotateRight(words[i - 0xf], 0x7);
            s0 ^= rotateRight(words[i - 0xf], 0x12);
            s0 ^= words[i - 0xf] >>> 0x3;

            s1 = rotateRight(words[i - 0x2], 0x11);
            s1 ^= rotateRight(words[i - 0x2], 0x13);
            s1 ^= words[i - 0x2] >>> 0xa;

            words[i] = (words[i - 0x10] + s0 + words[i - 0x7] + s1);
        }

        int a = this.state[0x0];
        int b = this.state[0x1];
        int c = this.state[0x2];
        int d = this.state[0x3];
        int e = this.state[0x4];
        int f = this.state[0x5];
        int g = this.state[0x6];
        int h = this.state[0x7];

        // Each round shifts the working variables along and brings in roundConstants[r] and
        // words[r]. All sums wrap modulo 2^32 through int overflow.
        for (int r = 0x0; r < 0x40; r++) {
            int sigma1 = rotateRight(a, 0x2);
            sigma1 ^= rotateRight(a, 0xd);
            sigma1 ^= rotateRight(a, 0x16);
            int ch = (a & b) ^ (a & c) ^ (b & c);
            int temp1 = sigma1 + ch;

            int sum1 = rotateRight(e, 0x6);
            sum1 ^= rotateRight(e, 0xb);
            sum1 ^= rotateRight(e, 0x19);
            int ch1 = (e & f) ^ (~e & g);
            int temp2 = h + sum1 + ch1 + Sha256Digest.roundConstants[r] + words[r];
            h = g;
            g = f;
            f = e;
            e = d + temp2;
            d = c;
            c = b;
            b = a;
            a = temp2 + temp1;
        }

        // Adding rather than assigning chains this block onto the previous state.
        this.state[0x0] += a;
        this.state[0x1] += b;
        this.state[0x2] += c;
        this.state[0x3] += d;
        this.state[0x4] += e;
        this.state[0x5] += f;
        this.state[0x6] += g;
        this.state[0x7] += h;
        xBufOff = 0x0;
    }

    private void padBlock() {
        // Past offset 55 there is no room for the 0x80 byte plus 8 length bytes, so an extra block
        // is needed. With xBufOff 60, 0x80 goes at 60 and zeros fill 61 to 63. That block is
        // compressed, then zeros fill bytes 0 to 55 of the next one.
        if (xBufOff > 0x37) {
            xBuf[xBufOff++] = (byte) 0x80;
            while (xBufOff < 0x40) { xBuf[xBufOff++] = 0x0; }
            processBlock();
            while (xBufOff < 0x38) { xBuf[xBufOff++] = 0x0; }
        } else {
            xBuf[xBufOff++] = (byte) 0x80;
            while (xBufOff < 0x38) { xBuf[xBufOff++] = 0x0; }
        }

        // The bit length fills the last 8 bytes big-endian, high word first.
        xBuf[0x38] = (byte) (byteCountHigh >>> 0x18);
        xBuf[0x39] = (byte) (byteCountHigh >>> 0x10);
        xBuf[0x3a] = (byte) (byteCountHigh >>> 0x8);
        xBuf[0x3b] = (byte) byteCountHigh;

        xBuf[0x3c] = (byte) (byteCountLow >>> 0x18);
        xBuf[0x3d] = (byte) (byteCountLow >>> 0x10);
        xBuf[0x3e] = (byte) (byteCountLow >>> 0x8);
        xBuf[0x3f] = (byte) byteCountLow;

        processBlock();
    }
}

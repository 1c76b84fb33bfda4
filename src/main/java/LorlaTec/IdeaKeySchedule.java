package LorlaTec;

/** IDEA: the 52 16-bit subkeys of a 128-bit key, and the cipher over one 64-bit block. */
class IdeaKeySchedule {
    private static final int MASK = 0xffff;
    private static final int BASE = 0x10001;

    /** The encryption subkeys: the key rotated left by 25 bits after each eight. */
    static void expandEncrypt(byte[] key, short[] subkeys) {
        int[] z = encryptionKeys(key);
        for (int i = 0; i < 52; i++)
            subkeys[i] = (short) z[i];
    }

    /** The decryption subkeys: the encryption ones inverted, in reverse order. */
    static void expandDecrypt(byte[] key, short[] subkeys) {
        int[] z = encryptionKeys(key);
        int p = 52;
        int in = 0;
        for (int round = 0; round <= 8; round++) {
            if (round > 0) {
                int t1 = z[in++];
                subkeys[--p] = (short) z[in++];
                subkeys[--p] = (short) t1;
            }
            int t1 = mulInv(z[in++]);
            int t2 = addInv(z[in++]);
            int t3 = addInv(z[in++]);
            subkeys[--p] = (short) mulInv(z[in++]);
            // the two additive keys swap places, except in the first and last rounds
            boolean outer = round == 0 || round == 8;
            subkeys[--p] = (short) (outer ? t3 : t2);
            subkeys[--p] = (short) (outer ? t2 : t3);
            subkeys[--p] = (short) t1;
        }
    }

    /** Encrypts or decrypts the 8-byte block in place, by the subkeys given. */
    static void crypt(byte[] block, short[] subkeys) {
        int x0 = word(block, 0), x1 = word(block, 2), x2 = word(block, 4), x3 = word(block, 6);
        int k = 0;
        for (int round = 0; round < 8; round++) {
            x0 = mul(x0, subkeys[k++] & MASK);
            x1 = (x1 + (subkeys[k++] & MASK)) & MASK;
            x2 = (x2 + (subkeys[k++] & MASK)) & MASK;
            x3 = mul(x3, subkeys[k++] & MASK);
            int t0 = x1, t1 = x2;
            x2 = mul(x2 ^ x0, subkeys[k++] & MASK);
            x1 = mul(((x1 ^ x3) + x2) & MASK, subkeys[k++] & MASK);
            x2 = (x2 + x1) & MASK;
            x0 ^= x1;
            x3 ^= x2;
            x1 ^= t1;
            x2 ^= t0;
        }
        putWord(block, 0, mul(x0, subkeys[k++] & MASK));
        putWord(block, 2, x2 + (subkeys[k++] & MASK));
        putWord(block, 4, x1 + (subkeys[k++] & MASK));
        putWord(block, 6, mul(x3, subkeys[k] & MASK));
    }

    private static int[] encryptionKeys(byte[] key) {
        int[] z = new int[52];
        for (int i = 0; i < 8; i++)
            z[i] = word(key, 2 * i);
        for (int i = 8; i < 52; i++) {
            if ((i & 7) == 6)
                z[i] = (z[i - 7] << 9 | z[i - 14] >>> 7) & MASK;
            else if ((i & 7) == 7)
                z[i] = (z[i - 15] << 9 | z[i - 14] >>> 7) & MASK;
            else
                z[i] = (z[i - 7] << 9 | z[i - 6] >>> 7) & MASK;
        }
        return z;
    }

    // multiplication modulo 2^16 + 1, 0 standing for 2^16
    private static int mul(int x, int y) {
        if (x == 0)
            x = BASE - y;
        else if (y == 0)
            x = BASE - x;
        else {
            int p = x * y;
            y = p & MASK;
            x = p >>> 16;
            x = y - x + (y < x ? 1 : 0);
        }
        return x & MASK;
    }

    private static int mulInv(int x) {
        if (x < 2)
            return x;
        int t0 = 1;
        int t1 = BASE / x;
        int y = BASE % x;
        while (y != 1) {
            int q = x / y;
            x = x % y;
            t0 = (t0 + t1 * q) & MASK;
            if (x == 1)
                return t0;
            q = y / x;
            y = y % x;
            t1 = (t1 + t0 * q) & MASK;
        }
        return (1 - t1) & MASK;
    }

    private static int addInv(int x) {
        return -x & MASK;
    }

    private static int word(byte[] b, int off) {
        return (b[off] & 0xff) << 8 | b[off + 1] & 0xff;
    }

    private static void putWord(byte[] b, int off, int w) {
        b[off] = (byte) (w >>> 8);
        b[off + 1] = (byte) w;
    }
}

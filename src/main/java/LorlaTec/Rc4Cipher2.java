package LorlaTec;

/**
 * <p> Implement RC4 protocol. </p>
 */
public class Rc4Cipher2 extends StreamCipherBase {
    private int sbox[] = new int[256];

    //Index[0]: i, Index[1]: j
    private int indices[] = new int[2];

    /** Constructor. */
    public Rc4Cipher2() {
        indices[indices[1] = 0] = 0;
    }

    /**
     * @param in The input data to transform
     */
    public void transform(byte[] in) {
        crypt(in);
    }

    /**
     * @param key The key used for encryption
     */
    public void setKey(byte[] key) {
        indices[indices[1] = 0] = 0;

        if (key != null && key.length != 0) {
            for (int i = 0; i < 256; i++) {
                sbox[i] = i;
            }

            int j = 0;
            int len = sbox.length;
            for (int i = 0; i < len; i++) {
                j = (sbox[i] + j + key[i % key.length]) & 255;
                int t = sbox[i];
                sbox[i] = sbox[j];
                sbox[j] = t;
            }
        }
    }

    /**
     * @param buffer the data buffer for encryption/decryption
     */
    @Override
    public void crypt(byte[] buffer) {
        if (buffer != null && buffer.length > 0) {
            int j = 0;
            int i = indices[0];
            int y = indices[1];
            for (int k = 0; k < buffer.length; k++) {
                i = (i + 1) & 255;
                y = (y + sbox[i]) & 255;
                int t = sbox[i];
                sbox[i] = sbox[y];
                sbox[y] = t;
                buffer[k] = (byte) ((buffer[k] ^ sbox[(sbox[i] + sbox[y]) & 255]) & 255);
            }
            indices[0] = i;
            indices[1] = y;
        }
    }
}

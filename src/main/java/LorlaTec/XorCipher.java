package LorlaTec;

/** XOR of the data with the key, repeated. */
class XorCipher extends BlockCipherBase {
    private final byte[] key;
    private int position;

    XorCipher(byte[] key, byte[] iv, int chainMode, int paddingMode, int feedbackSize) {
        super(null, 1, 0, 2, 1);
        this.key = key.clone();
        keyLoaded = key.length > 0;
        ready = true;
    }

    @Override
    protected void processBlock() {
        block[0] ^= key[position++ % key.length];
    }
}

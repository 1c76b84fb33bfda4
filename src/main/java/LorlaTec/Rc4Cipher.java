package LorlaTec;

/** RC4 decryptor (RC4 is its own inverse): Rc4Cipher2 over the data byte by byte. */
class Rc4Cipher extends BlockCipherBase {
    private final Rc4Cipher2 rc4 = new Rc4Cipher2();

    Rc4Cipher(byte[] key, byte[] iv, int chainMode, int paddingMode, int feedbackSize) {
        super(null, 1, 0, 2, 1);
        rc4.setKey(key);
        keyLoaded = true;
        ready = true;
    }

    @Override
    protected void processBlock() {
        rc4.crypt(block);
    }
}

package LorlaTec;

/** Triple DES decryptor. */
class TripleDesCipher extends JceCipher {
    TripleDesCipher(byte[] key, byte[] iv, int chainMode, int paddingMode, int feedbackSize) {
        super("DESede", 8, key, iv, chainMode, paddingMode);
    }
}

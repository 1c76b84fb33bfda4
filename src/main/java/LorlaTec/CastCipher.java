package LorlaTec;

/** CAST5 (the JDK needs a provider for it) decryptor. */
class CastCipher extends JceCipher {
    CastCipher(byte[] key, byte[] iv, int chainMode, int paddingMode, int feedbackSize) {
        super("CAST5", 8, key, iv, chainMode, paddingMode);
    }
}

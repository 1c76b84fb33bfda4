package LorlaTec;

/** Twofish (the JDK needs a provider for it) decryptor. */
class TwofishCipher extends JceCipher {
    TwofishCipher(byte[] key, byte[] iv, int chainMode, int paddingMode, int feedbackSize) {
        super("Twofish", 16, key, iv, chainMode, paddingMode);
    }
}

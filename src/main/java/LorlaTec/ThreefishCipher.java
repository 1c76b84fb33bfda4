package LorlaTec;

/** Threefish-256 (the JDK needs a provider for it) decryptor. */
class ThreefishCipher extends JceCipher {
    ThreefishCipher(byte[] key, byte[] iv, int chainMode, int paddingMode, int feedbackSize) {
        super("Threefish-256", 32, key, iv, chainMode, paddingMode);
    }
}

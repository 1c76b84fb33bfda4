package LorlaTec;

/** AES decryptor. */
class AesCipher extends JceCipher {
    AesCipher(byte[] key, byte[] iv, int chainMode, int paddingMode, int feedbackSize) {
        super("AES", 16, key, iv, chainMode, paddingMode);
    }
}

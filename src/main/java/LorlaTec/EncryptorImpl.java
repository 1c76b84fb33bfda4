package LorlaTec;

/** Decryptor of Encryptor's algorithm 7, IDEA (IdeaCipher). */
class EncryptorImpl extends IdeaCipher {
    EncryptorImpl(byte[] key, byte[] iv, int chainMode, int paddingMode, int feedbackSize) {
        super(key, iv, chainMode, paddingMode);
    }
}

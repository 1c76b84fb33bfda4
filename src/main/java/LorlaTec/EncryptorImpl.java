package LorlaTec;

/** Decryptor of Encryptor's algorithm 7, IDEA (Rc5CipherEngine). */
class EncryptorImpl extends Rc5CipherEngine {
    EncryptorImpl(byte[] key, byte[] iv, int chainMode, int paddingMode, int feedbackSize) {
        super(key, iv, chainMode, paddingMode);
    }
}

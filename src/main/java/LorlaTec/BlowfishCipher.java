package LorlaTec;

/** Blowfish decryptor. */
class BlowfishCipher extends JceCipher {
    BlowfishCipher(byte[] key, byte[] iv, int chainMode, int paddingMode, int feedbackSize) {
        super("Blowfish", 8, key, iv, chainMode, paddingMode);
    }
}

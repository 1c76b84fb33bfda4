package LorlaTec;

/** RC2 decryptor. */
class Rc2Cipher extends JceCipher {
    Rc2Cipher(byte[] key, byte[] iv, int chainMode, int paddingMode) {
        super("RC2", 8, key, iv, chainMode, paddingMode);
    }
}

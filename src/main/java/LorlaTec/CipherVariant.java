package LorlaTec;

/** Variants of ChaChaCipher. */
public class CipherVariant {
    // ChaCha20 of RFC 8439: 96-bit nonce, 32-bit block counter from 0
    public static final int STANDARD = 0;
}

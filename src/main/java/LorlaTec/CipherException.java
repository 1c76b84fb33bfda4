package LorlaTec;

/** Error of a cipher. */
public class CipherException extends CryptoException {
    public CipherException(String message) {
        super(message);
    }

    public CipherException(String message, Throwable cause) {
        super(message, cause);
    }
}

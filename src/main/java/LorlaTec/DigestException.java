package LorlaTec;

/** Error of a digest. */
public class DigestException extends CryptoException {
    public DigestException(String message, Throwable cause) {
        super(message, cause);
    }
}

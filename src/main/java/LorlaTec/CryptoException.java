package LorlaTec;

/** Error of a cipher or digest (unchecked, like the .NET CryptographicException it stands for). */
public class CryptoException extends RuntimeException {
    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}

package LorlaTec;

/** An error that ends a failover: a FailoverConnectionManager does not retry past it. */
public class FatalException extends Exception {
    public FatalException(final String message) {
        super(message);
    }
}

package LorlaTec;

/** A connection that could not be made or was lost; a FailoverConnectionManager then switches to another server. */
public class ConnectionException extends Exception {
    public ConnectionException(final String message) {
        super(message);
    }
}

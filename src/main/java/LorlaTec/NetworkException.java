package LorlaTec;

/** An error of the network under a connection; a FailoverConnectionManager switches servers when the connection was refused. */
public class NetworkException extends Exception {
    public NetworkException(final String message) {
        super(message);
    }
}

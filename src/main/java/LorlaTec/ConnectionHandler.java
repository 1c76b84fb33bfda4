package LorlaTec;

import java.sql.Connection;

/** Holds the connection of a FailoverConnectionManager: opens it through the failover handler and drops it. */
public interface ConnectionHandler {
    /** The current connection; a new one from the failover handler when there is none. */
    Connection resolve(FailoverHandler failover) throws Exception;

    /** Closes the connection and forgets it when it is the current one. */
    void discard(Connection connection) throws Exception;

    /** Takes the password of the next connections; true when the current connection was made with another. */
    boolean validate(String password);
}

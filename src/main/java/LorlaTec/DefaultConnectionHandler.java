package LorlaTec;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Objects;

/** Keeps one connection open, made with the password last given; a closed or discarded one is replaced on the next resolve. */
public class DefaultConnectionHandler implements ConnectionHandler {
    private Connection connection;
    private String password;

    @Override
    public Connection resolve(final FailoverHandler failover) throws Exception {
        if (connection == null || connection.isClosed()) {
            connection = failover.open(password);
        }
        return connection;
    }

    @Override
    public void discard(final Connection connection) throws Exception {
        if (connection == null) {
            return;
        }
        if (connection == this.connection) {
            this.connection = null;
        }
        try {
            connection.close();
        } catch (SQLException ignored) {
            // a broken connection may not close cleanly; it is dropped all the same
        }
    }

    @Override
    public boolean validate(final String password) {
        boolean changed = !Objects.equals(password, this.password);
        this.password = password;
        return changed;
    }
}

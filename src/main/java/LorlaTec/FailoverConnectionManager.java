package LorlaTec;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public abstract class FailoverConnectionManager {
    protected static final int DEFAULT_FLAG = 1;
    protected static final int DEFAULT_LEVEL = 1;

    private static final String HOST_NOT_FOUND_MESSAGE = "Could found the host.";

    protected ConnectionContext connection;
    protected List<Transformer> listeners;
    protected Connection result;
    protected ConnectionHandler handler;
    private FailoverHandler failover;

    protected FailoverConnectionManager(final ConnectionContext connection) {
        this.connection = connection;
        listeners = new ArrayList<Transformer>();
        initFailover();
    }

    public void addListener(final Transformer listener) {
        listeners.add(listener);
    }

    public void removeListener(final Transformer listener) {
        listeners.remove(listener);
    }

    public Connection getConnection() throws Exception {
        result = handler.resolve(failover);

        if (result instanceof FailoverHandler.FallbackConnection) {
            return ((FailoverHandler.FallbackConnection) result).unwrap();
        }

        return result;
    }

    public boolean handleFailure(final Exception e) throws Exception {
        if (isConnectionError(e)) {
            failover.record(this.result);
            handler.discard(this.result);
            notifyListeners();

            return true;
        }

        return false;
    }

    public void connect(final String password) throws Exception {
        if (handler.validate(password)) {
            handler.discard(this.result);
            notifyListeners();
        }
    }

    // retries each listener until it succeeds; only a FatalException aborts
    private void notifyListeners() throws Exception {
        int i = 0;

        while (i < listeners.size()) {
            Connection previous = null;
            final Transformer listener = listeners.get(i);

            do {
                try {
                    previous = listener.transform(this.result);
                    i++;

                    break;
                } catch (FatalException x) {
                    throw x;
                } catch (Exception ignored) {
                    if (previous != null) {
                        failover.record(previous);
                    }

                    handler.discard(this.result);
                }
            } while (true);
        }
    }

    protected abstract Connection createConnection(final String s, final String s2);

    protected void initFailover() {
        failover = new FailoverHandler(this);

        handler = new DefaultConnectionHandler();
        failover.configure(connection);
    }

    private static boolean isConnectionError(final Exception e) {
        boolean found = false;
        Throwable cause = e;

        do {
            if (cause == null) {
                break;
            }

            if (cause instanceof ConnectionException) {
                found = true;

                break;
            }

            if (cause instanceof NetworkException) {
                String message = e.getMessage().toLowerCase();

                if (message.contains("connection refused")) {
                    found = true;

                    break;
                }
                if (message.contains("action impossible while not connected.")) {
                    found = true;

                    break;
                }
            }

            cause = cause.getCause();
        } while (true);

        return found;
    }
}

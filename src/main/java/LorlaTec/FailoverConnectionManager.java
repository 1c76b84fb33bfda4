package LorlaTec;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public abstract class FailoverConnectionManager {
    protected static final int DEFAULT_FLAG = 1;
    protected static final int DEFAULT_LEVEL = 1;

    private static final String HOST_NOT_FOUND_MESSAGE = "Could found the host.";

    protected ConnectionContext settings;
    protected List<Transformer> listeners;
    protected Connection current;
    protected ConnectionHandler handler;
    private FailoverHandler failover;

    protected FailoverConnectionManager(final ConnectionContext settings) {
        this.settings = settings;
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
        current = handler.resolve(failover);

        if (current instanceof FailoverHandler.FallbackConnection) {
            return ((FailoverHandler.FallbackConnection) current).unwrap();
        }

        return current;
    }

    public boolean handleFailure(final Exception e) throws Exception {
        if (isConnectionError(e)) {
            failover.record(this.current);
            handler.discard(this.current);
            notifyListeners();

            return true;
        }

        return false;
    }

    public void connect(final String password) throws Exception {
        if (handler.validate(password)) {
            handler.discard(this.current);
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
                    previous = listener.transform(this.current);
                    i++;

                    break;
                } catch (FatalException x) {
                    throw x;
                } catch (Exception ignored) {
                    if (previous != null) {
                        failover.record(previous);
                    }

                    handler.discard(this.current);
                }
            } while (true);
        }
    }

    protected abstract Connection createConnection(final String server, final String password);

    protected void initFailover() {
        failover = new FailoverHandler(this);

        handler = new DefaultConnectionHandler();
        failover.configure(settings);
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

package LorlaTec;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the server of a FailoverConnectionManager's next connection among those of the URL setting (comma-separated,
 * the primary first). A server whose connection failed is skipped; once every one has failed, they are all tried
 * again from the primary and the connection is handed out as a FallbackConnection.
 */
public class FailoverHandler {
    /** A connection made after every server had failed; unwrap() gives the connection itself. */
    public interface FallbackConnection extends Connection {
        Connection unwrap();
    }

    private final FailoverConnectionManager manager;
    private final List<String> servers = new ArrayList<String>();
    private final Set<String> failed = new HashSet<String>();
    private Connection last;
    private String lastServer;

    public FailoverHandler(final FailoverConnectionManager manager) {
        this.manager = manager;
    }

    public void configure(final ConnectionContext settings) {
        servers.clear();
        for (String server : StringUtil.splitList(settings.getProperty("URL"), true, ",")) {
            servers.add(server);
        }
    }

    /** Marks the server of the connection last opened as failed. */
    public void record(final Connection connection) {
        if (connection != null && connection == last) {
            failed.add(lastServer);
        }
    }

    /** A connection, made with the password, to the first server that has not failed. */
    public Connection open(final String password) throws ConnectionException {
        if (servers.isEmpty()) {
            throw new ConnectionException("Could not find the host: the URL setting names no server.");
        }
        boolean fallback = failed.containsAll(servers);
        if (fallback) {
            failed.clear();
        }
        for (String server : servers) {
            if (!failed.contains(server)) {
                lastServer = server;
                break;
            }
        }
        Connection connection = manager.createConnection(lastServer, password);
        last = fallback ? fallback(connection) : connection;
        return last;
    }

    private static FallbackConnection fallback(final Connection connection) {
        return (FallbackConnection) Proxy.newProxyInstance(FallbackConnection.class.getClassLoader(),
                new Class<?>[] { FallbackConnection.class }, (proxy, method, args) -> {
                    if (method.getName().equals("unwrap") && args == null) {
                        return connection;
                    }
                    try {
                        return method.invoke(connection, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }
}

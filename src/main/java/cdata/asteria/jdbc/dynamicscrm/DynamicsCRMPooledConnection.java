/*
 * Wraps one physical connection for a pool, hands out a logical connection over it, and tells
 * registered listeners about closes and errors. getConnection reuses the current logical
 * connection until it is closed, then builds a fresh one over the same physical connection. close
 * shuts the logical connection before the physical one, nulls both and drops every listener, so a
 * later getConnection finds no physical connection and throws. The listener list is guarded by its
 * own lock, which is separate from the lock that close takes on this object.
 */
package cdata.asteria.jdbc.dynamicscrm;

import LorlaTec.LogicalConnection;
import LorlaTec.SQLExceptions;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public class DynamicsCRMPooledConnection implements PooledConnection {

	/**
	 * The add, remove, close and fire methods share this list, and each of them locks on the
	 * vector itself.
	 */
	private final Vector<ConnectionEventListener> listeners = new Vector<ConnectionEventListener>();
	private Connection physicalConnection;
	private Connection logicalConnection;

	protected static final int EVENT_CONNECTION_CLOSED 	= 1;
	protected static final int EVENT_CONNECTION_ERROR 	= 2;

	/**
	 * Starts with no logical connection; one is made lazily on the first getConnection call.
	 */
	DynamicsCRMPooledConnection(Connection physicalConnection) throws SQLException {
		this.physicalConnection = physicalConnection;
		this.logicalConnection = null;
	}

	@Override
	public Connection getConnection() throws SQLException {
		// Listeners hear of the failure before the caller gets the exception.
		if (physicalConnection == null) {
			fireConnectionEvent(EVENT_CONNECTION_ERROR, new Exception("Invalid physical connection."));
			throw SQLExceptions.fromMessage("Invalid physical connection.");
		}

		if (logicalConnection == null || logicalConnection.isClosed()) {
			logicalConnection = new LogicalConnection(physicalConnection, this);
		}

		return logicalConnection;
	}

	@Override
	public void addConnectionEventListener(ConnectionEventListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	@Override
	public void close() throws SQLException {
		synchronized (this) {
			if (null != logicalConnection) {
				logicalConnection.close();
				logicalConnection = null;
			}

			if (null != physicalConnection) {
				physicalConnection.close();
				physicalConnection = null;
			}
		}

		synchronized (listeners) {
			listeners.clear();
		}
	}

	@Override
	public void removeConnectionEventListener(ConnectionEventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Not supported
	 */
	@Override
	public void addStatementEventListener(StatementEventListener listener) {
		// not supported
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	/**
	 * Not supported
	 */
	@Override
	public void removeStatementEventListener(StatementEventListener listener) {
		// not supported
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Builds a separate event for each non-null listener, wrapping the reason each time; an event
	 * type other than the two constants reaches no listener.
	 */
	public void fireConnectionEvent(int eventType, Exception reason) {
		ConnectionEventListener listener;
		synchronized (listeners) {
			for (int index = 0; index < listeners.size(); index++) {
				listener = listeners.elementAt(index);
				if (listener != null) {
					ConnectionEvent event = new ConnectionEvent(this, SQLExceptions.fromException(reason));

					switch (eventType) {
						case EVENT_CONNECTION_CLOSED : {
							listener.connectionClosed(event);
						}
						break;
						case EVENT_CONNECTION_ERROR : {
							listener.connectionErrorOccurred(event);
						}
						break;
					}
				}
			}
		}
	}
}

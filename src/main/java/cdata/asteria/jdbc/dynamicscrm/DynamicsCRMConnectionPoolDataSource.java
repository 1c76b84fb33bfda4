/*
 * Hands out pooled connections: each request opens a physical connection through the inherited
 * getConnection with the given credentials, rejects a null result, and wraps it in a
 * DynamicsCRMPooledConnection.
 */
package cdata.asteria.jdbc.dynamicscrm;

import LorlaTec.SQLExceptions;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public class DynamicsCRMConnectionPoolDataSource extends DynamicsCRMDataSource
			implements ConnectionPoolDataSource {

  public DynamicsCRMConnectionPoolDataSource() {
    super();
  }

  public DynamicsCRMConnectionPoolDataSource(String url) {
    super(url);
  }

  public synchronized PooledConnection getPooledConnection() throws SQLException {
    // The no-argument form delegates with null user and password; both methods are synchronized on
    // this data source, so pooled connections are built one at a time.
    return getPooledConnection(null, null);
  }

  public synchronized PooledConnection getPooledConnection(String user, String password)
							throws SQLException {
	Connection physicalConnection = getConnection(user, password);
    if (physicalConnection == null)
      throw SQLExceptions.fromMessage("Invalid physical connection.");
	return new DynamicsCRMPooledConnection(physicalConnection);
  }
}

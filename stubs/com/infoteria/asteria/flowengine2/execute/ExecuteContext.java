// Stands in for Asteria Warp's flow execution context (com.infoteria.asteria.flowengine2.execute.ExecuteContext): here
// only the host connections of a flow, which components look up by connection type and name.
package com.infoteria.asteria.flowengine2.execute;

import com.infoteria.asteria.connection.ConnectionException;
import com.infoteria.asteria.connection.RDBConnection;
import com.infoteria.asteria.flowlibrary2.FlowException;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

public class ExecuteContext
{
  private final Map<String, RDBConnection> connections = new HashMap<>();

  public void addConnection(RDBConnection connection)
  {
    connections.put(connection.getEntry().getConnectionType() + "/" + connection.getEntry().getName(), connection);
  }

  /** The JDBC connection of the host connection of that type and name, opened on first use. */
  public Connection getConnection(String type, String name) throws FlowException
  {
    RDBConnection connection = connections.get(type + "/" + name);
    if (connection == null)
      throw new FlowException("There is no " + type + " connection named " + name + ".");
    try
    {
      if (!connection.isAlive())
        connection.open();
    }
    catch (ConnectionException ex)
    {
      throw new FlowException(ex.getMessage(), ex);
    }
    return connection.getConnection();
  }
}

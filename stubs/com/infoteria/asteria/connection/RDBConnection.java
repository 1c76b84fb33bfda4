// Stands in for Asteria Warp's JDBC connection (com.infoteria.asteria.connection.RDBConnection): loads the entry's driver
// by its class name and connects with the entry's URL and its User and Password, through plain JDBC.
package com.infoteria.asteria.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

public class RDBConnection
{
  /** The code of a ConnectionException that carries the driver's message. */
  public static final int DRIVER_ERROR = 2002;

  private final ConnectionEntry entry;
  private Connection connection;

  public RDBConnection(ConnectionEntry entry)
  {
    this.entry = entry;
  }

  public ConnectionEntry getEntry()
  {
    return entry;
  }

  public Connection getConnection()
  {
    return connection;
  }

  public boolean isAlive()
  {
    try
    {
      return connection != null && !connection.isClosed();
    }
    catch (SQLException ex)
    {
      return false;
    }
  }

  public void open() throws ConnectionException
  {
    RDBConnectionEntry rdb = (RDBConnectionEntry) entry;
    rdb.init();
    Properties info = new Properties();
    if (entry.getValue("User") != null)
      info.setProperty("user", entry.getValue("User"));
    if (entry.getValue("Password") != null)
      info.setProperty("password", entry.getValue("Password"));
    try
    {
      Class.forName(rdb.getDriver());
      connection = DriverManager.getConnection(rdb.getURL(), info);
    }
    catch (ClassNotFoundException | SQLException ex)
    {
      throw new ConnectionException(DRIVER_ERROR, ex.getMessage());
    }
  }

  public void close() throws ConnectionException
  {
    try
    {
      if (connection != null)
        connection.close();
      connection = null;
    }
    catch (SQLException ex)
    {
      throw new ConnectionException(DRIVER_ERROR, ex.getMessage());
    }
  }

  /** Opens the connection (if it is not open) and asks the server for its tables. */
  public TestResult test()
  {
    boolean wasAlive = isAlive();
    try
    {
      if (!wasAlive)
        open();
      try (ResultSet tables = connection.getMetaData().getTables(null, null, "%", null))
      {
        tables.next();
      }
      return new TestResult(true, "The connection succeeded.");
    }
    catch (ConnectionException | SQLException | RuntimeException ex)
    {
      return new TestResult(false, ex.getMessage());
    }
    finally
    {
      if (!wasAlive)
      {
        try
        {
          close();
        }
        catch (ConnectionException ex)
        {
        }
      }
    }
  }
}

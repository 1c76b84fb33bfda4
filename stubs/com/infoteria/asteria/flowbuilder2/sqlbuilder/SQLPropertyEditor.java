// Stands in for Asteria Warp's design-time SQL builder (com.infoteria.asteria.flowbuilder2.sqlbuilder.SQLPropertyEditor):
// lists the tables and the columns of a table through the connection's DatabaseMetaData.
package com.infoteria.asteria.flowbuilder2.sqlbuilder;

import com.infoteria.asteria.flowengine2.execute.ExecuteContext;
import com.infoteria.asteria.flowlibrary2.FlowException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class SQLPropertyEditor
{
  private Connection connection;

  protected abstract String getConnectionType();

  public void setConnection(ExecuteContext executeContext, String connectionName) throws FlowException
  {
    connection = executeContext.getConnection(getConnectionType(), connectionName);
  }

  public List<String> getTables() throws FlowException
  {
    try
    {
      return names(connection.getMetaData().getTables(null, null, "%", null), "TABLE_NAME");
    }
    catch (SQLException | RuntimeException ex)
    {
      throw new FlowException(ex.getMessage(), ex);
    }
  }

  public List<String> getColumns(String table) throws FlowException
  {
    try
    {
      return names(connection.getMetaData().getColumns(null, null, table, "%"), "COLUMN_NAME");
    }
    catch (SQLException | RuntimeException ex)
    {
      throw new FlowException(ex.getMessage(), ex);
    }
  }

  private static List<String> names(ResultSet rs, String column) throws SQLException
  {
    try (ResultSet rows = rs)
    {
      List<String> names = new ArrayList<>();
      while (rows.next())
        names.add(rows.getString(column));
      return names;
    }
  }
}

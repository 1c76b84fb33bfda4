// Stands in for Asteria Warp's CData SQLCall component: runs an SQL statement, or a stored procedure (EXEC or {call}),
// with its ? parameters through the host connection; the rows of its result, if any, as records.
package com.infoteria.asteria.flowlibrary2.component.storage.cdata;

import com.infoteria.asteria.flowlibrary2.FlowException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CDataSQLCallComponent extends CDataComponent
{
  private String sql;
  private Object[] parameters = {};

  public void setSQL(String sql)
  {
    this.sql = sql;
  }

  public void setParameters(Object... parameters)
  {
    this.parameters = parameters;
  }

  public List<Map<String, Object>> execute() throws FlowException
  {
    String text = sql.trim().toUpperCase();
    boolean call = text.startsWith("{") || text.startsWith("EXEC");
    try (PreparedStatement statement = call ? connection.prepareCall(sql) : connection.prepareStatement(sql))
    {
      for (int i = 0; i < parameters.length; i++)
        statement.setObject(i + 1, parameters[i]);
      return statement.execute() ? records(statement.getResultSet()) : new ArrayList<>();
    }
    catch (SQLException | RuntimeException ex)
    {
      throw error(ex);
    }
  }
}

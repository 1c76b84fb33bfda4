// Stands in for Asteria Warp's CData SQLCall component: runs an SQL statement, or a stored procedure (EXEC or {call}),
// with its ? parameters through the host connection, each ? outside quotes replaced by its value as a literal; the
// rows of its result, if any, as records.
package com.infoteria.asteria.flowlibrary2.component.storage.cdata;

import com.infoteria.asteria.flowlibrary2.FlowException;

import java.sql.Statement;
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
    StringBuilder text = new StringBuilder();
    int next = 0;
    boolean quoted = false;
    for (char c : sql.toCharArray())
    {
      if (c == '\'')
        quoted = !quoted;
      if (c == '?' && !quoted)
      {
        if (next == parameters.length)
          throw new FlowException(getComponentName() + ": the SQL has more ? than the " + parameters.length + " parameters.");
        text.append(literal(parameters[next++]));
      }
      else
        text.append(c);
    }
    try (Statement statement = connection.createStatement())
    {
      return statement.execute(text.toString()) ? records(statement.getResultSet()) : new ArrayList<>();
    }
    catch (SQLException | RuntimeException ex)
    {
      throw error(ex);
    }
  }
}

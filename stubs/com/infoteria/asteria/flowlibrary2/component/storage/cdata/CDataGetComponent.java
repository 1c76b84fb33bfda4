// Stands in for Asteria Warp's CData Get component: runs its SELECT through the host connection, the rows as records.
package com.infoteria.asteria.flowlibrary2.component.storage.cdata;

import com.infoteria.asteria.flowlibrary2.FlowException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

public abstract class CDataGetComponent extends CDataComponent
{
  private String sql;

  public void setSQL(String sql)
  {
    this.sql = sql;
  }

  public List<Map<String, Object>> execute() throws FlowException
  {
    try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql))
    {
      return records(rs);
    }
    catch (SQLException | RuntimeException ex)
    {
      throw error(ex);
    }
  }
}

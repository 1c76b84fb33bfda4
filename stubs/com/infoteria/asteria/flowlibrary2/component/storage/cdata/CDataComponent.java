// Stands in for the common part of Asteria Warp's CData flow components (Get, Put, SQLCall): the host connection,
// found by the component's connection type and the connection name set on it, records as maps, and values as SQL
// literals.
package com.infoteria.asteria.flowlibrary2.component.storage.cdata;

import com.infoteria.asteria.flowengine2.execute.ExecuteContext;
import com.infoteria.asteria.flowlibrary2.FlowException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class CDataComponent
{
  private String connectionName;
  protected Connection connection;

  public abstract String getComponentName();

  protected abstract String getConnectionType();

  public void setConnectionName(String connectionName)
  {
    this.connectionName = connectionName;
  }

  public void init(ExecuteContext executeContext) throws FlowException
  {
    connection = executeContext.getConnection(getConnectionType(), connectionName);
  }

  protected FlowException error(Exception ex)
  {
    return new FlowException(getComponentName() + ": " + ex.getMessage(), ex);
  }

  /** A value as an SQL literal: text quoted with its quotes doubled, numbers and booleans as they are, NULL for null. */
  protected static String literal(Object value)
  {
    if (value == null)
      return "NULL";
    if (value instanceof Number || value instanceof Boolean)
      return value.toString();
    return "'" + value.toString().replace("'", "''") + "'";
  }

  /** The rows of the result as records, each field under its column label. */
  protected static List<Map<String, Object>> records(ResultSet rs) throws SQLException
  {
    List<Map<String, Object>> records = new ArrayList<>();
    ResultSetMetaData meta = rs.getMetaData();
    while (rs.next())
    {
      Map<String, Object> record = new LinkedHashMap<>();
      for (int i = 1; i <= meta.getColumnCount(); i++)
        record.put(meta.getColumnLabel(i), rs.getObject(i));
      records.add(record);
    }
    return records;
  }
}

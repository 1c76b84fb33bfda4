// Stands in for Asteria Warp's CData Put component: writes records into a table through the host connection, each
// record one INSERT with its values as literals.
package com.infoteria.asteria.flowlibrary2.component.storage.cdata;

import com.infoteria.asteria.flowlibrary2.FlowException;

import java.sql.Statement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CDataPutComponent extends CDataComponent
{
  private String table;

  public void setTable(String table)
  {
    this.table = table;
  }

  /** Writes the records; the number of rows the driver reports changed. */
  public int execute(List<Map<String, Object>> records) throws FlowException
  {
    int count = 0;
    try
    {
      for (Map<String, Object> record : records)
      {
        List<String> columns = new ArrayList<>(record.keySet());
        String sql = "INSERT INTO [" + table + "] (" + join(columns, ", ") + ") VALUES (" + values(columns, record) + ")";
        try (Statement statement = connection.createStatement())
        {
          count += statement.executeUpdate(sql);
        }
      }
    }
    catch (SQLException | RuntimeException ex)
    {
      throw error(ex);
    }
    return count;
  }

  /** The names in brackets. */
  private static String join(List<String> names, String separator)
  {
    List<String> parts = new ArrayList<>();
    for (String name : names)
      parts.add("[" + name + "]");
    return String.join(separator, parts);
  }

  private static String values(List<String> names, Map<String, Object> record)
  {
    List<String> parts = new ArrayList<>();
    for (String name : names)
      parts.add(literal(record.get(name)));
    return String.join(", ", parts);
  }
}

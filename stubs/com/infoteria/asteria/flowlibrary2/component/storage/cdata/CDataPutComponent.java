// Stands in for Asteria Warp's CData Put component: writes records into a table through the host connection, each
// record one INSERT, or one UPDATE or DELETE by the key fields, with its values as literals.
package com.infoteria.asteria.flowlibrary2.component.storage.cdata;

import com.infoteria.asteria.flowlibrary2.FlowException;

import java.sql.Statement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class CDataPutComponent extends CDataComponent
{
  public enum Mode { INSERT, UPDATE, DELETE }

  private String table;
  private Mode mode = Mode.INSERT;
  private List<String> keys = Collections.emptyList();

  public void setTable(String table)
  {
    this.table = table;
  }

  public void setMode(Mode mode)
  {
    this.mode = mode;
  }

  public void setKeys(String... keys)
  {
    this.keys = Arrays.asList(keys);
  }

  /** Writes the records; the number of rows the driver reports changed. */
  public int execute(List<Map<String, Object>> records) throws FlowException
  {
    int count = 0;
    try
    {
      for (Map<String, Object> record : records)
      {
        List<String> columns = new ArrayList<>();
        for (String name : record.keySet())
          if (mode == Mode.INSERT || mode == Mode.UPDATE && !keys.contains(name))
            columns.add(name);
        String where = " WHERE " + join(keys, record, " AND ");
        String sql = mode == Mode.INSERT
            ? "INSERT INTO [" + table + "] (" + join(columns, null, ", ") + ") VALUES (" + values(columns, record) + ")"
            : mode == Mode.UPDATE ? "UPDATE [" + table + "] SET " + join(columns, record, ", ") + where : "DELETE FROM [" + table + "]" + where;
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

  /** The names in brackets, each with " = " and its value when a record is given. */
  private static String join(List<String> names, Map<String, Object> record, String separator)
  {
    List<String> parts = new ArrayList<>();
    for (String name : names)
      parts.add("[" + name + "]" + (record == null ? "" : " = " + literal(record.get(name))));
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

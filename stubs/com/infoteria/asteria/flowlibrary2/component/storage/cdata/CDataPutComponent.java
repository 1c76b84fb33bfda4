// Stands in for Asteria Warp's CData Put component: writes records into a table through the host connection, each
// record one INSERT, or one UPDATE or DELETE by the key fields.
package com.infoteria.asteria.flowlibrary2.component.storage.cdata;

import com.infoteria.asteria.flowlibrary2.FlowException;

import java.sql.PreparedStatement;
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
        String where = " WHERE " + join(keys, " = ?", " AND ");
        String sql = mode == Mode.INSERT
            ? "INSERT INTO [" + table + "] (" + join(columns, "", ", ") + ") VALUES (" + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")"
            : mode == Mode.UPDATE ? "UPDATE [" + table + "] SET " + join(columns, " = ?", ", ") + where : "DELETE FROM [" + table + "]" + where;
        List<String> fields = new ArrayList<>(mode == Mode.DELETE ? Collections.<String>emptyList() : columns);
        if (mode != Mode.INSERT)
          fields.addAll(keys);
        try (PreparedStatement statement = connection.prepareStatement(sql))
        {
          for (int i = 0; i < fields.size(); i++)
            statement.setObject(i + 1, record.get(fields.get(i)));
          count += statement.executeUpdate();
        }
      }
    }
    catch (SQLException | RuntimeException ex)
    {
      throw error(ex);
    }
    return count;
  }

  private static String join(List<String> names, String suffix, String separator)
  {
    List<String> parts = new ArrayList<>();
    for (String name : names)
      parts.add("[" + name + "]" + suffix);
    return String.join(separator, parts);
  }
}

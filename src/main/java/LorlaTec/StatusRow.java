package LorlaTec;

import java.util.HashMap;
import java.util.Map;

/** A row of CDATA_SYNC_STATUS: values under the column names (ignoring case); a column of another version is just absent. */
class StatusRow
{
  private final Map<String, Object> values = new HashMap<String, Object>();

  Object get(String column)
  {
    return this.values.get(column.toUpperCase());
  }

  void set(String column, Object value)
  {
    this.values.put(column.toUpperCase(), value);
  }
}

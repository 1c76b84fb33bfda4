package LorlaTec;

/**
 * A row of values: the same item as {@link ExecuteRequest} (the runtime creates every item as a ResultRow, so an
 * ExecuteRequest it hands out may be cast to ResultRow).
 */
public class ResultRow extends ExecuteRequest
{
  public ResultRow()
  {
  }

  /** A row of a system table: the table's column names with the row's values. */
  public ResultRow(String name, RowData data)
  {
    for (int i = 0; i < data.table.getAttributeCount(); i++)
    {
      Object value = i < data.row.size() ? data.row.get(i) : null;
      setParameter(data.table.getAttribute(i).getName(), value == null ? null : value.toString());
    }
    setSchema(data.schema);
  }
}

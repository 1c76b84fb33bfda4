package LorlaTec;

/**
 * A row handed to a {@link SchemaHandler}: the item of the row it wraps (not the SOAP DTO ExecuteResponse2).
 */
public class ExecuteResponse extends ResultRow
{
  private final ResultRow row;

  public ExecuteResponse(ResultRow row, boolean includeResults)
  {
    this.row = row;
    this.columnIndexes = row.columnIndexes;
    this.values = row.values;
    setSchema(row.isSchema());
    setIncludeResults(includeResults);
  }

  public ResultRow getRow()
  {
    return row;
  }
}

package LorlaTec;

/** The result of a command: its update count, or its columns and rows. */
class ResultBuilder
{
  private final AttributeMetadata[] columns;
  private final java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
  private int updateCount = -1;

  ResultBuilder(CommandContext context, AttributeMetadata[] columns)
  {
    this.columns = columns;
  }

  ResultBuilder setUpdateCount(int updateCount)
  {
    this.updateCount = updateCount;
    return this;
  }

  QueryResult build()
  {
    return this.columns == null ? new QueryResult(this.updateCount) : new QueryResult(this.columns, this.rows);
  }
}

package LorlaTec;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** The result of a statement run on a SourceContext, held in memory: columns and rows, or an update count. */
class QueryResult
{
  private final AttributeMetadata[] columns;
  private final List<Object[]> rows;
  private final int updateCount;

  QueryResult(AttributeMetadata[] columns, List<Object[]> rows)
  {
    this.columns = columns;
    this.rows = rows;
    this.updateCount = -1;
  }

  QueryResult(int updateCount)
  {
    this.columns = null;
    this.rows = null;
    this.updateCount = updateCount;
  }

  /** Reads the rows of a statement's result. */
  QueryResult(ResultData data) throws SQLException
  {
    this(data.getColumns(), new ArrayList<Object[]>());
    while (data.next())
    {
      Object[] row = new Object[this.columns.length];
      for (int i = 0; i < row.length; i++)
        row[i] = data.getValue(i);
      this.rows.add(row);
    }
  }

  AttributeMetadata[] getColumns() { return this.columns; }

  List<Object[]> getRows() { return this.rows; }

  /** The rows read, or for a statement that writes, the rows it wrote. */
  int rowCount() { return this.rows != null ? this.rows.size() : this.updateCount; }

  int getUpdateCount() { return this.updateCount; }

  /** The result as the engine gives it to a ResultSet. */
  ResultData getData()
  {
    return this.rows != null ? new ResultData(this.columns, new ArrayList<Object[]>(this.rows).iterator()) : new ResultData(this.updateCount);
  }

  /** The rows are in memory: nothing stays open. */
  void close()
  {
  }
}

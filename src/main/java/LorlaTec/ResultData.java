package LorlaTec;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;

/**
 * What a statement gives back: the columns and a cursor over the rows, or an update count.
 * Rows are read once, in order, as the source yields them.
 */
public class ResultData
{
  private final AttributeMetadata[] columns;
  private final Iterator<Object[]> rows;
  private final int updateCount;
  private final boolean procedure;
  private Object[] current;

  public ResultData(AttributeMetadata[] columns, Iterator<Object[]> rows)
  {
    this(columns, rows, false);
  }

  /** Rows; a procedure's output when `procedure` is set. */
  public ResultData(AttributeMetadata[] columns, Iterator<Object[]> rows, boolean procedure)
  {
    this.columns = columns;
    this.rows = rows;
    this.updateCount = -1;
    this.procedure = procedure;
  }

  public ResultData(int updateCount)
  {
    this.columns = new AttributeMetadata[0];
    this.rows = Collections.<Object[]>emptyList().iterator();
    this.updateCount = updateCount;
    this.procedure = false;
  }

  public AttributeMetadata[] getColumns()
  {
    return this.columns;
  }

  public boolean hasResultSet()
  {
    return this.updateCount < 0;
  }

  /** Whether the rows are a procedure's output. */
  public boolean isProcedureResult()
  {
    return this.procedure;
  }

  public int getUpdateCount()
  {
    return this.updateCount;
  }

  /** Moves to the next row; false past the last. */
  public boolean next() throws SQLException
  {
    try
    {
      this.current = this.rows.hasNext() ? this.rows.next() : null;
    }
    catch (RuntimeException ex)
    {
      throw SQLExceptions.fromException(ex);
    }
    return this.current != null;
  }

  /** The value of the current row's column, counted from 0. */
  public Object getValue(int column)
  {
    return this.current[column];
  }

  /** The 0-based index of a column by its label or name, ignoring case; -1 when absent. */
  public int findColumn(String name)
  {
    for (int i = 0; i < this.columns.length; i++)
    {
      if (StringUtil.equalsIgnoreCase(name, this.columns[i].getLabel())
          || StringUtil.equalsIgnoreCase(name, this.columns[i].getName()))
        return i;
    }
    return -1;
  }
}

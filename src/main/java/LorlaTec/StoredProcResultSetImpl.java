package LorlaTec;

import java.sql.SQLException;

/** The output row of a stored procedure, read as any other result set. */
public class StoredProcResultSetImpl extends ResultSetImpl
{
  public StoredProcResultSetImpl(ResultData data, BaseConnection conn) throws SQLException
  {
    super(data, conn);
  }
}

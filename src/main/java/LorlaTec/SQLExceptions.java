package LorlaTec;

import java.sql.SQLException;

/** Turns the driver's errors into the SQLExceptions JDBC callers see. */
public final class SQLExceptions
{
  private SQLExceptions()
  {
  }

  public static SQLException fromMessage(String message)
  {
    return new SQLException(message);
  }

  public static SQLException fromException(Exception ex)
  {
    if (ex == null)
      return null;
    if (ex instanceof SQLException)
      return (SQLException) ex;
    String state = ex instanceof CrmException ? ((CrmException) ex).getCode() : null;
    return new SQLException(ExceptionMessages.messageOf(ex), state, ex);
  }
}

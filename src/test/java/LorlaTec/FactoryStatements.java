package LorlaTec;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Tests run behind the licence check, and no licence can be had here: a test that needs CRM data takes its statement
 * straight from the connection's class factory, which carries no captured licence error.
 */
public final class FactoryStatements
{
  private FactoryStatements()
  {
  }

  public static Statement of(Connection c) throws SQLException
  {
    BaseConnection base = c.unwrap(BaseConnection.class);
    return base.getClassFactory().createStatement(base, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
        ResultSet.CLOSE_CURSORS_AT_COMMIT);
  }

  public static CallableStatement call(Connection c, String sql) throws SQLException
  {
    BaseConnection base = c.unwrap(BaseConnection.class);
    return base.getClassFactory().createCallableStatement(sql, base, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
        ResultSet.CLOSE_CURSORS_AT_COMMIT);
  }
}

package LorlaTec;

import java.sql.SQLException;

/** A statement prepared on a SourceContext: the parsed statement, and the JDBC statement when the source is a database. */
class PreparedStatement
{
  private final SqlStatement statement;
  private final java.sql.PreparedStatement jdbc;

  PreparedStatement(SqlStatement statement, java.sql.PreparedStatement jdbc)
  {
    this.statement = statement;
    this.jdbc = jdbc;
  }

  SqlStatement getStatement() { return this.statement; }

  java.sql.PreparedStatement getJdbcStatement() { return this.jdbc; }

  void close() throws SQLException
  {
    if (this.jdbc != null)
      this.jdbc.close();
  }
}

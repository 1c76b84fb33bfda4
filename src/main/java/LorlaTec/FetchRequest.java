package LorlaTec;

/** A SELECT handed to the query cache (SessionCache): the statement, the connection's settings and the row cap. */
class FetchRequest
{
  private final SqlStatement statement;
  private final ConnectionContext settings;
  private final int maxRows;

  FetchRequest(SqlStatement statement, ConnectionContext settings, int maxRows)
  {
    this.statement = statement;
    this.settings = settings;
    this.maxRows = maxRows;
  }

  SqlStatement getStatement() { return this.statement; }

  ConnectionContext getSettings() { return this.settings; }

  /** The rows the statement may give (0: all). */
  int getFetchOptions() { return this.maxRows; }
}

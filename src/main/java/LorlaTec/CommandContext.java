package LorlaTec;

/** What an SqlCommand runs on: the JDBC statement, its connection's settings and SQL engine. */
class CommandContext
{
  private final StatementImpl statement;

  CommandContext(StatementImpl statement)
  {
    this.statement = statement;
  }

  String getProperty(String name)
  {
    return this.statement.connection.getSettings().getProperty(name);
  }

  /** The provider whose SQL the statements are written in. */
  String getProviderName()
  {
    return "DynamicsCRM";
  }

  ValueConverter getValueConverter()
  {
    return new ValueConverter();
  }

  /** A batch of statements on a table. */
  BatchExecutor createBatch(String table)
  {
    return new BatchExecutor(this);
  }

  /** Runs a statement of the driver's SQL with its parameters. */
  QueryResult execute(String sql, ParameterList parameters) throws Exception
  {
    ResultData data = this.statement.connection.executeStatement(this.statement, sql, parameters);
    return data.hasResultSet() ? new QueryResult(data) : new QueryResult(data.getUpdateCount());
  }
}

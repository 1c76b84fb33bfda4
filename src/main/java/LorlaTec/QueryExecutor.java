package LorlaTec;

/** Runs one statement of a command's context: prepare(context, resultMode, sql).run(parameters). */
class QueryExecutor
{
  private CommandContext context;
  private String sql;

  QueryExecutor prepare(CommandContext context, int resultMode, String sql)
  {
    this.context = context;
    this.sql = sql;
    return this;
  }

  QueryResult run(ParameterList parameters) throws Exception
  {
    return this.context.execute(this.sql, parameters);
  }
}

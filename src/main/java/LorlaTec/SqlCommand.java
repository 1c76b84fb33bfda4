package LorlaTec;

/**
 * A statement the driver runs by its own logic (MultiSyncCommand): run() prepares, executes and post-processes it.
 * command gives the statement's text, context the JDBC statement it runs on, parameters the values of each statement run.
 */
abstract class SqlCommand
{
  /** The statement a command runs. */
  interface Source
  {
    StatementInfo getStatementInfo();
  }

  protected Source command;
  protected CommandContext context;
  protected final ParameterList parameters = new ParameterList();

  protected abstract void prepare() throws Exception;

  protected abstract QueryResult execute() throws Exception;

  protected abstract QueryResult postProcess(QueryResult result) throws Exception;

  /** Runs the statement text on the JDBC statement. */
  QueryResult run(String sql, StatementImpl statement) throws Exception
  {
    StatementInfo info = new StatementInfo(sql);
    this.command = () -> info;
    this.context = new CommandContext(statement);
    prepare();
    return postProcess(execute());
  }

  protected CommandContext getStatementContext()
  {
    return this.context;
  }
}

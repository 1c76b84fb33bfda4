package LorlaTec;

import java.sql.SQLException;

/**
 * Runs a CACHE or REPLICATE statement: its SELECT on the live source of the connection, the rows into a table of the
 * cache database (the source set here); a replication's rows replace the whole table, and it keeps its row of CDATA_SYNC_STATUS.
 */
class CommandExecutor
{
  /** typeCode: the kind of statement (58: CACHE); cacheFlag 1: the rows replace the whole table; cursorMode: the live query's. */
  static class Options
  {
    int typeCode;
    int cacheFlag;
    int cursorMode;
  }

  final Options options = new Options();
  private final boolean replicate;
  private ConnectionContext settings;
  private SqlStatement statement;
  private SourceContext source;
  private int resultMode = 1;

  CommandExecutor(boolean replicate)
  {
    this.replicate = replicate;
  }

  void setSettings(ConnectionContext settings) { this.settings = settings; }

  void setStatement(SqlStatement statement) { this.statement = statement; }

  void setResultMode(int resultMode) { this.resultMode = resultMode; }

  void setSource(SourceContext source) { this.source = source; }

  /** Checks the statement is a CACHE or REPLICATE statement. */
  void prepareCommand() throws SQLException
  {
    if (!(this.statement instanceof CacheStatement))
      throw SQLExceptions.fromMessage("Expected a CACHE or REPLICATE statement.");
  }

  /** Copies the rows; the result counts them. Every row of the SELECT is copied (fetchOptions caps reading, not copying). */
  QueryResult execute(int fetchOptions) throws Exception
  {
    SourceContext live = this.settings.getSessionContext().getSource();
    QueryResult rows = live.executeQuery(live.prepare(new StatementRequest(this.statement, this.resultMode)), 0, this.options.cursorMode);
    SyncConnection cache = (SyncConnection)this.source;
    String table = ((CacheStatement)this.statement).getTargetTable();
    SyncWriter writer = new SyncWriter(cache, this.source, table);
    int count = writer.write(rows, this.replicate || this.options.cacheFlag == 1);
    if (this.replicate)
    {
      SyncContext context = new SyncContext(table, this.statement.getTableName(), this.statement.getText(), count);
      new CdataSyncStatusManager(cache, this.source, context).syncStatus(writer, table, context.getEventId());
      NameEntry name = new NameEntry(cache.getSchema(), "CDATA_SYNC_STATUS", null);
      StatusTable status = CdataSyncStatusManager.latestVersion().open(cache, this.source, name, context);
      if (!CacheTableManager.exists(this.source, name))
        status.create();
      if (status.find(writer, table, context.getEventId()) != null)
        status.update(context.getStatus());
      else
        status.insert(context.getStatus());
    }
    return new QueryResult(count);
  }
}

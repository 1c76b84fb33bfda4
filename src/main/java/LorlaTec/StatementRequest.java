package LorlaTec;

/** A statement handed to a SourceContext to prepare, with the kind of result asked for (1: rows). */
class StatementRequest
{
  private final SqlStatement statement;
  private final int resultMode;

  StatementRequest(SqlStatement statement, int resultMode)
  {
    this.statement = statement;
    this.resultMode = resultMode;
  }

  SqlStatement getStatement() { return this.statement; }
}

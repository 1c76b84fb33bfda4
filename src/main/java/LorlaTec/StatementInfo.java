package LorlaTec;

/** The text of a statement as it was given (for a sync, the updategram). */
class StatementInfo
{
  private final String sqlText;

  StatementInfo(String sqlText)
  {
    this.sqlText = sqlText;
  }

  String getSqlText()
  {
    return this.sqlText;
  }
}

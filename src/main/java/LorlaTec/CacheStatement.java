package LorlaTec;

import java.sql.SQLException;

/** `CACHE [[schema.]table] SELECT ...` and `REPLICATE [[schema.]table] SELECT ...`: the rows of the SELECT copied into the cache database. */
public class CacheStatement extends SqlStatement
{
  private final boolean replicate;
  private NameEntry target;

  private CacheStatement(boolean replicate)
  {
    this.replicate = replicate;
  }

  static CacheStatement parse(SqlParser p, String keyword) throws SQLException
  {
    p.expect(keyword);
    CacheStatement s = new CacheStatement(keyword.equals("REPLICATE"));
    if (!p.is("SELECT"))
      s.target = p.table(false);
    SavedQueryCommand q = p.select();
    s.command = q;
    s.entityName = q.getRootEntity();
    return s;
  }

  /** REPLICATE (which also keeps CDATA_SYNC_STATUS), else CACHE. */
  public boolean isReplicate() { return this.replicate; }

  /** The table of the cache database the rows go to: the one named, else the table the SELECT reads. */
  public String getTargetTable() { return this.target != null ? this.target.getLogicalName() : getTableName(); }
}

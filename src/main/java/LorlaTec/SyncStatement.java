package LorlaTec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A statement of a sync block: the record of a table only before (DELETE), only after (INSERT) or in both (UPDATE of
 * the after values where the before values match). Its values are the parameters @p1, @p2, ... in order.
 */
class SyncStatement
{
  private final String table;
  private final Map<String, String> before;
  private final Map<String, String> after;
  final List<SyncParameter> parameters = new ArrayList<SyncParameter>();

  SyncStatement(String table, Map<String, String> before, Map<String, String> after)
  {
    this.table = table;
    this.before = before == null ? new LinkedHashMap<String, String>() : before;
    this.after = after;
  }

  /** The statement in the provider's SQL; the parameters are those of this text. */
  String toSql(DialectResolver dialect)
  {
    this.parameters.clear();
    StringBuilder sql = new StringBuilder();
    if (this.after == null)
      sql.append("DELETE FROM ").append(dialect.quote(this.table));
    else if (this.before.isEmpty())
    {
      List<String> names = new ArrayList<String>();
      for (String name : this.after.keySet())
        names.add(dialect.quote(name));
      sql.append("INSERT INTO ").append(dialect.quote(this.table)).append(" (").append(String.join(", ", names)).append(") VALUES (");
      for (Map.Entry<String, String> e : this.after.entrySet())
        sql.append(this.parameters.isEmpty() ? "" : ", ").append(parameter(e.getValue()));
      return sql.append(")").toString();
    }
    else
    {
      sql.append("UPDATE ").append(dialect.quote(this.table)).append(" SET ");
      for (Map.Entry<String, String> e : this.after.entrySet())
        sql.append(this.parameters.isEmpty() ? "" : ", ").append(dialect.quote(e.getKey())).append(" = ").append(parameter(e.getValue()));
    }
    String separator = " WHERE ";
    for (Map.Entry<String, String> e : this.before.entrySet())
    {
      sql.append(separator).append(dialect.quote(e.getKey())).append(" = ").append(parameter(e.getValue()));
      separator = " AND ";
    }
    return sql.toString();
  }

  String getStatementText()
  {
    return toSql(DialectResolver.resolve(null));
  }

  private String parameter(String value)
  {
    SyncParameter parameter = new SyncParameter("@p" + (this.parameters.size() + 1), "string", value);
    this.parameters.add(parameter);
    return parameter.name;
  }
}

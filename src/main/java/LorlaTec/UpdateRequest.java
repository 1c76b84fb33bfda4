package LorlaTec;

import java.sql.SQLException;

/**
 * A statement that changes a table: UPDATE t SET c = v, … [WHERE …], UPDATE t (cols) SELECT …,
 * INSERT|UPSERT INTO t (cols) VALUES (…) or … SELECT …, DELETE FROM t [WHERE …].
 */
public class UpdateRequest extends SqlStatement
{
  private String action;
  private TreeContext where;
  private final CloneableList<ColumnMapping> columns = new CloneableList<ColumnMapping>();

  static UpdateRequest parse(SqlParser p, String action) throws SQLException
  {
    UpdateRequest r = new UpdateRequest();
    r.action = action;
    p.expect(action);
    if (action.equals("DELETE"))
      p.expect("FROM");
    else if (!action.equals("UPDATE"))
      p.expect("INTO");
    r.entityName = p.table(action.equals("DELETE") || action.equals("UPDATE"));
    java.util.List<Object[]> pending = new java.util.ArrayList<Object[]>();
    if (action.equals("UPDATE") && p.accept("SET"))
    {
      do
      {
        String name = p.identifier("a column name");
        if (p.accept("."))
          name = p.identifier("a column name");
        p.expect("=");
        r.columns.add(new ColumnMapping(name, p.expression(pending)));
      }
      while (p.accept(","));
    }
    else if (!action.equals("DELETE"))
    {
      if (p.accept("("))
      {
        do
          r.columns.add(new ColumnMapping(p.identifier("a column name"), null));
        while (p.accept(","));
        p.expect(")");
      }
      if (p.is("SELECT"))
        r.command = p.select();
      else if (action.equals("UPDATE"))
        throw p.error("SET or SELECT");
      else
      {
        p.expect("VALUES");
        p.expect("(");
        int i = 0;
        do
        {
          TreeContext value = p.expression(pending);
          if (i >= r.columns.size())
            throw p.error("as many values as columns");
          r.columns.get(i++).expression = value;
        }
        while (p.accept(","));
        if (i < r.columns.size())
          throw p.error("a value for each column");
        p.expect(")");
      }
    }
    if (r.command == null && !action.startsWith("INSERT") && !action.equals("UPSERT") && p.accept("WHERE"))
      r.where = p.condition(pending);
    return r;
  }

  /** INSERT, UPSERT, UPDATE or DELETE. */
  public String getAction() { return this.action; }

  public Condition getWhereClause() { return (Condition)this.where; }

  /** The columns set, with their values (none for DELETE, no values for … SELECT). */
  public CloneableList<ColumnMapping> getColumns() { return this.columns; }
}

package LorlaTec;

import java.sql.SQLException;

/** EXEC|EXECUTE proc [@p = ]v, … or {call proc(v, …)}: the procedure and its arguments, named or by position. */
public class ProcedureCall extends SqlStatement
{
  private final CloneableList<ColumnMapping> parameters = new CloneableList<ColumnMapping>();

  static ProcedureCall parse(SqlParser p) throws SQLException
  {
    ProcedureCall c = new ProcedureCall();
    java.util.List<Object[]> pending = new java.util.ArrayList<Object[]>();
    boolean escape = p.accept("{");
    if (escape || p.accept("CALL"))
    {
      if (escape)
        p.expect("CALL");
      c.entityName = p.table(false);
      if (p.accept("("))
      {
        if (!p.is(")"))
          arguments(p, c, pending);
        p.expect(")");
      }
      if (escape)
        p.expect("}");
      return c;
    }
    if (!p.accept("EXEC"))
      p.expect("EXECUTE");
    c.entityName = p.table(false);
    if (!p.atEnd())
      arguments(p, c, pending);
    return c;
  }

  private static void arguments(SqlParser p, ProcedureCall c, java.util.List<Object[]> pending) throws SQLException
  {
    do
    {
      String name = String.valueOf(c.parameters.size() + 1);
      String token = p.peek();
      if (token != null && token.startsWith("@"))
      {
        p.accept(token);
        if (!p.accept("="))
        {
          c.parameters.add(new ColumnMapping(name, parameterOf(p, token)));
          continue;
        }
        name = token.substring(1);
      }
      else if (token != null && Character.isLetter(token.charAt(0)) && "=".equals(p.peek(1)))
      {
        p.accept(token);
        p.accept("=");
        name = token;
      }
      c.parameters.add(new ColumnMapping(name, p.expression(pending)));
    }
    while (p.accept(","));
  }

  private static TreeContext parameterOf(SqlParser p, String token)
  {
    ConstantTreeContext node = new ConstantTreeContext(token);
    p.parameters.add(node);
    return node;
  }

  public String getProcedureName() { return getTableName(); }

  /** The arguments: named (@name = v, without the @) or by position ("1", "2", …). */
  public CloneableList<ColumnMapping> getParameters() { return this.parameters; }
}

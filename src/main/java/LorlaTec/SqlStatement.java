package LorlaTec;

import java.sql.SQLException;
import java.util.List;

/** A parsed SQL statement. */
public class SqlStatement
{
  /** Bit 4: the statement names a table or procedure other than the system ones. */
  protected int flags;
  private List<NameEntry> names = new java.util.ArrayList<NameEntry>();

  protected String text;
  protected Command command;
  protected ClientConfig config;
  protected NameEntry entityName;
  private List<ConstantTreeContext> parameterNodes = new java.util.ArrayList<ConstantTreeContext>();

  public int getFlags()
  {
    return this.flags;
  }

  /**
   * Parses SELECT (with joins and set operators), INSERT … VALUES / SELECT, UPSERT, UPDATE … SET / SELECT,
   * DELETE, EXEC / EXECUTE and {call …}, or a FetchXML query passed through as it is.
   */
  public static SqlStatement parse(String sql) throws SQLException
  {
    if (sql == null || sql.trim().length() == 0)
      throw new SQLException("Malformed SQL statement: the statement is empty.");
    String text = sql.trim();
    if (text.startsWith("<"))
    {
      SqlStatement s = new SqlStatement();
      s.text = text;
      s.config = new PassThroughConfig(text);
      s.entityName = s.config.getTableRef();
      s.setFlags(java.util.Collections.singletonList(s.entityName));
      return s;
    }
    SqlParser p = new SqlParser(text);
    SqlStatement s;
    String first = p.peek() == null ? "" : p.peek().toUpperCase();
    if (first.equals("SELECT"))
    {
      s = new SqlStatement();
      SavedQueryCommand q = p.select();
      s.command = q;
      s.entityName = q.getRootEntity();
    }
    else if (first.equals("INSERT") || first.equals("UPSERT") || first.equals("UPDATE") || first.equals("DELETE"))
      s = UpdateRequest.parse(p, first);
    else if (first.equals("EXEC") || first.equals("EXECUTE") || first.equals("{") || first.equals("CALL"))
      s = ProcedureCall.parse(p);
    else if (first.equals("CACHE") || first.equals("REPLICATE"))
      s = CacheStatement.parse(p, first);
    else
      throw p.error("SELECT, INSERT, UPSERT, UPDATE, DELETE or EXEC");
    if (!p.atEnd())
      throw p.error("the end of the statement");
    s.text = text;
    if (s.config == null)
      s.config = new ClientConfig(s.entityName);
    s.parameterNodes = p.parameters;
    s.setFlags(p.names);
    return s;
  }

  private void setFlags(List<NameEntry> names) throws SQLException
  {
    this.names = names;
    for (NameEntry name : names)
    {
      if (name != null && !SqlEngine.isSystem(name.getLogicalName()))
        this.flags |= 4;
    }
  }

  /** A system name that a script of the connection's Location folder or schema definition stands in for is data too. */
  void setFlags(ConnectionContext settings)
  {
    List<String> scripts = settings.getScriptFiles();
    for (NameEntry name : this.names)
    {
      for (String script : scripts)
      {
        if (name != null && (script.equalsIgnoreCase(name.getLogicalName() + ".rsd") || script.equalsIgnoreCase(name.getLogicalName() + ".rsb")))
          this.flags |= 4;
      }
    }
  }

  /** Gives the `?` and `@name` parameters of the statement their values. */
  public void bind(ParameterList parameters)
  {
    for (ConstantTreeContext node : this.parameterNodes)
    {
      Parameter p = parameters == null ? null : parameters.get(node.getParameterName());
      node.bind(p == null ? TypedValue.getDefault() : TypedValue.of(p.getValue()));
    }
  }

  public String getText() { return this.text; }

  public SqlStatement getStatement() { return this; }

  /** The query: the SELECT, or the source SELECT of INSERT/UPDATE … SELECT. */
  public Command getCommand() { return this.command; }

  public ClientConfig getConfig() { return this.config; }

  /** The table (or procedure) the statement is about. */
  public NameEntry getEntityName() { return this.entityName; }

  public String getTableName() { return this.entityName == null ? null : this.entityName.getLogicalName(); }
}

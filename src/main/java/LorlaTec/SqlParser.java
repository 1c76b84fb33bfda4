package LorlaTec;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Reads the text of a statement into the statement model; an error says where it stopped. */
class SqlParser
{
  private static final String[] RESERVED = { "SELECT", "FROM", "WHERE", "GROUP", "ORDER", "BY", "LIMIT", "OFFSET", "JOIN", "INNER", "LEFT",
      "RIGHT", "FULL", "OUTER", "CROSS", "NATURAL", "ON", "AND", "OR", "NOT", "UNION", "EXCEPT", "INTERSECT", "AS", "SET", "VALUES", "IN",
      "IS", "LIKE", "BETWEEN", "HAVING" };

  private final String text;
  private final List<String> tokens = new ArrayList<String>();
  private final List<Integer> positions = new ArrayList<Integer>();
  private int pos;
  private int parameterCount;
  final List<ConstantTreeContext> parameters = new ArrayList<ConstantTreeContext>();
  final List<NameEntry> names = new ArrayList<NameEntry>();

  SqlParser(String text) throws SQLException
  {
    this.text = text;
    tokenize();
  }

  // ---- tokens ----

  private void tokenize() throws SQLException
  {
    int i = 0, n = this.text.length();
    while (i < n)
    {
      char c = this.text.charAt(i);
      int start = i;
      if (Character.isWhitespace(c))
      {
        i++;
        continue;
      }
      if (c == '-' && i + 1 < n && this.text.charAt(i + 1) == '-')
      {
        while (i < n && this.text.charAt(i) != '\n')
          i++;
        continue;
      }
      if (c == '\'' || c == '[' || c == '"' || c == '`')
      {
        char close = c == '[' ? ']' : c;
        i++;
        while (true)
        {
          if (i >= n)
            throw error(start, "Unclosed " + (c == '\'' ? "string" : "identifier"));
          if (this.text.charAt(i) == close)
          {
            if (i + 1 < n && this.text.charAt(i + 1) == close)
              i += 2;
            else
              break;
          }
          else
            i++;
        }
        i++;
      }
      else if (Character.isLetter(c) || c == '_' || c == '#' || c == '@' || c == '$')
      {
        i++;
        while (i < n && (Character.isLetterOrDigit(this.text.charAt(i)) || "_#@$".indexOf(this.text.charAt(i)) >= 0))
          i++;
      }
      else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(this.text.charAt(i + 1))))
      {
        while (i < n && (Character.isDigit(this.text.charAt(i)) || this.text.charAt(i) == '.'))
          i++;
        if (i < n && (this.text.charAt(i) == 'e' || this.text.charAt(i) == 'E'))
        {
          i++;
          if (i < n && (this.text.charAt(i) == '+' || this.text.charAt(i) == '-'))
            i++;
          while (i < n && Character.isDigit(this.text.charAt(i)))
            i++;
        }
      }
      else if (i + 1 < n && ("<>".equals(this.text.substring(i, i + 2)) || "<=".equals(this.text.substring(i, i + 2))
          || ">=".equals(this.text.substring(i, i + 2)) || "!=".equals(this.text.substring(i, i + 2)) || "||".equals(this.text.substring(i, i + 2))))
        i += 2;
      else if ("=<>+-*/%(),.;?{}".indexOf(c) >= 0)
        i++;
      else
        throw error(start, "Unexpected character '" + c + "'");
      this.tokens.add(this.text.substring(start, i));
      this.positions.add(start);
    }
  }

  private SQLException error(int position, String message)
  {
    return new SQLException(StringUtil.format("Malformed SQL statement: {0} at position {1}{2}.", message, String.valueOf(position),
        position < this.text.length() ? " near '" + this.text.substring(position, Math.min(this.text.length(), position + 20)) + "'" : ""));
  }

  SQLException error(String expected)
  {
    return error(this.pos < this.tokens.size() ? this.positions.get(this.pos) : this.text.length(),
        "Expected " + expected + (this.pos < this.tokens.size() ? " but found '" + peek() + "'" : " but the statement ended"));
  }

  String peek()
  {
    return this.pos < this.tokens.size() ? this.tokens.get(this.pos) : null;
  }

  String peek(int ahead)
  {
    return this.pos + ahead < this.tokens.size() ? this.tokens.get(this.pos + ahead) : null;
  }

  boolean is(String word)
  {
    return word.equalsIgnoreCase(peek());
  }

  boolean accept(String word)
  {
    if (!is(word))
      return false;
    this.pos++;
    return true;
  }

  void expect(String word) throws SQLException
  {
    if (!accept(word))
      throw error(word);
  }

  boolean atEnd()
  {
    while (is(";"))
      this.pos++;
    return this.pos >= this.tokens.size();
  }

  int position()
  {
    return this.pos < this.positions.size() ? this.positions.get(this.pos) : this.text.length();
  }

  private static boolean isReserved(String token)
  {
    return token != null && StringUtil.indexOf(RESERVED, token) >= 0;
  }

  private static boolean isIdentifier(String token)
  {
    if (token == null || token.length() == 0)
      return false;
    char c = token.charAt(0);
    return c == '[' || c == '"' || c == '`' || ((Character.isLetter(c) || c == '_' || c == '#') && !isReserved(token));
  }

  String identifier(String what) throws SQLException
  {
    String token = peek();
    if (!isIdentifier(token))
      throw error(what);
    this.pos++;
    char c = token.charAt(0);
    if (c == '[')
      return token.substring(1, token.length() - 1).replace("]]", "]");
    if (c == '"' || c == '`')
      return token.substring(1, token.length() - 1).replace("" + c + c, "" + c);
    return token;
  }

  // ---- tables ----

  /** [schema.]name [[AS] alias] */
  NameEntry table(boolean allowAlias) throws SQLException
  {
    String name = identifier("a table name");
    String schema = null;
    if (is(".") && isIdentifier(peek(1)))
    {
      this.pos++;
      schema = name;
      name = identifier("a table name");
    }
    String alias = null;
    if (allowAlias && (accept("AS") || isIdentifier(peek())))
      alias = identifier("an alias");
    NameEntry entry = new NameEntry(schema, name, alias);
    this.names.add(entry);
    return entry;
  }

  // ---- SELECT ----

  SavedQueryCommand select() throws SQLException
  {
    int start = position();
    expect("SELECT");
    SavedQueryCommand q = new SavedQueryCommand();
    List<Object[]> pending = new ArrayList<Object[]>();
    do
    {
      if (is("*"))
      {
        this.pos++;
        q.columns.add(new AllColumns(null));
      }
      else if (isIdentifier(peek()) && ".".equals(peek(1)) && "*".equals(peek(2)))
      {
        String key = identifier("a table alias");
        this.pos += 2;
        AllColumns all = new AllColumns(null);
        pending.add(new Object[] { all, key });
        q.columns.add(all);
      }
      else
      {
        TreeContext e = expression(pending);
        String alias = null;
        if (accept("AS") || isIdentifier(peek()) || (peek() != null && peek().startsWith("'")))
          alias = peek() != null && peek().startsWith("'") ? literal().getMetadata().getString("") : identifier("an alias");
        ColumnMapping column;
        if (e instanceof ColumnMapping)
        {
          column = (ColumnMapping)e;
          if (alias != null)
            column.setAlias(alias);
        }
        else
          column = new WrappedNode(alias != null ? alias : "expr" + (q.columns.size() + 1), e);
        q.columns.add(column);
      }
    }
    while (accept(","));
    expect("FROM");
    q.rootEntity = table(true);
    while (true)
    {
      JoinType type = joinType();
      if (type == null)
        break;
      NameEntry entity = table(true);
      TreeContext on = null;
      if (type != JoinType.CROSS && type != JoinType.NATURAL)
      {
        expect("ON");
        on = condition(pending);
      }
      q.joins.add(new JoinNode(type, entity, on));
    }
    if (accept("WHERE"))
      q.filter = condition(pending);
    if (accept("GROUP"))
    {
      expect("BY");
      do
        q.groupBys.add(expression(pending));
      while (accept(","));
    }
    if (accept("ORDER"))
    {
      expect("BY");
      do
      {
        TreeContext e = expression(pending);
        SortDirection direction = SortDirection.Asc;
        if (accept("DESC"))
          direction = SortDirection.Desc;
        else
          accept("ASC");
        q.orders.add(new OrderTerm(e, direction));
      }
      while (accept(","));
    }
    int pagingStart = position();
    if (accept("LIMIT"))
    {
      q.rowCount = integer();
      if (accept("OFFSET"))
        q.offset = integer();
      q.pagingClause = this.text.substring(pagingStart, position()).trim();
    }
    int end = position();
    SetOperator op = setOperator();
    q.commandText = this.text.substring(start, end).trim();
    if (op != null)
    {
      q.setOperator = op;
      q.setQuery = select();
    }
    // a qualifier names a table of this query by alias or name
    for (Object[] p : pending)
    {
      NameEntry entity = q.findEntity((String)p[1]);
      if (entity == null)
        throw new SQLException(StringUtil.format("Malformed SQL statement: the table '{0}' is not in the FROM clause.", p[1]));
      ((ColumnMapping)p[0]).setEntity(entity);
    }
    return q;
  }

  private JoinType joinType() throws SQLException
  {
    JoinType type = null;
    if (accept("JOIN"))
      return JoinType.INNER;
    if (accept("INNER"))
      type = JoinType.INNER;
    else if (accept("LEFT"))
      type = JoinType.LEFT;
    else if (accept("RIGHT"))
      type = JoinType.RIGHT;
    else if (accept("FULL"))
      type = JoinType.FULL;
    else if (accept("CROSS"))
      type = JoinType.CROSS;
    else if (accept("NATURAL"))
      type = JoinType.NATURAL;
    else
      return null;
    if (type == JoinType.LEFT || type == JoinType.RIGHT || type == JoinType.FULL)
      accept("OUTER");
    expect("JOIN");
    return type;
  }

  private SetOperator setOperator()
  {
    if (accept("UNION"))
      return accept("ALL") ? SetOperator.UNION_ALL : SetOperator.UNION;
    if (accept("EXCEPT"))
      return SetOperator.EXCEPT;
    if (accept("INTERSECT"))
      return SetOperator.INTERSECT;
    return null;
  }

  private int integer() throws SQLException
  {
    String token = peek();
    try
    {
      int value = Integer.parseInt(token);
      this.pos++;
      return value;
    }
    catch (RuntimeException ex)
    {
      throw error("a number");
    }
  }

  // ---- conditions ----

  TreeContext condition(List<Object[]> pending) throws SQLException
  {
    TreeContext left = andCondition(pending);
    while (accept("OR"))
      left = new CompoundCondition(LogicalOperator.Or, left, andCondition(pending));
    return left;
  }

  private TreeContext andCondition(List<Object[]> pending) throws SQLException
  {
    TreeContext left = notCondition(pending);
    while (accept("AND"))
      left = new CompoundCondition(LogicalOperator.And, left, notCondition(pending));
    return left;
  }

  private TreeContext notCondition(List<Object[]> pending) throws SQLException
  {
    if (accept("NOT"))
      return new NegatedCondition(notCondition(pending));
    if (is("(") && !"SELECT".equalsIgnoreCase(peek(1)))
    {
      int mark = this.pos, params = this.parameterCount, found = this.parameters.size(), pend = pending.size();
      try
      {
        this.pos++;
        TreeContext inner = condition(pending);
        expect(")");
        return inner;
      }
      catch (SQLException ex)
      {
        // not a parenthesized condition: a predicate on a parenthesized expression
        this.pos = mark;
        this.parameterCount = params;
        while (this.parameters.size() > found)
          this.parameters.remove(this.parameters.size() - 1);
        while (pending.size() > pend)
          pending.remove(pending.size() - 1);
      }
    }
    return predicate(pending);
  }

  private TreeContext predicate(List<Object[]> pending) throws SQLException
  {
    TreeContext left = expression(pending);
    String op = peek();
    if (op == null)
      throw error("an operator");
    String upper = op.toUpperCase();
    if ("=".equals(op) || "<>".equals(op) || "!=".equals(op) || "<".equals(op) || "<=".equals(op) || ">".equals(op) || ">=".equals(op))
    {
      this.pos++;
      return new TreeNodeBase(left, op, expression(pending));
    }
    if ("IS".equals(upper))
    {
      this.pos++;
      String operator = accept("NOT") ? "IS NOT" : "IS";
      expect("NULL");
      return new TreeNodeBase(left, operator, new ConstantTreeContext(TypedValue.getDefault()));
    }
    String prefix = "";
    if ("NOT".equals(upper))
    {
      this.pos++;
      prefix = "NOT ";
      upper = peek() == null ? "" : peek().toUpperCase();
    }
    if ("LIKE".equals(upper) || "BEGINSWITH".equals(upper) || "ENDSWITH".equals(upper))
    {
      this.pos++;
      return new TreeNodeBase(left, prefix + upper, expression(pending));
    }
    if ("IN".equals(upper))
    {
      this.pos++;
      expect("(");
      TreeContext right;
      if (is("SELECT"))
        right = new DelegateWrapper(select());
      else
      {
        List<TreeContext> values = new ArrayList<TreeContext>();
        do
          values.add(expression(pending));
        while (accept(","));
        right = new NodeArray(values.toArray(new TreeContext[values.size()]));
      }
      expect(")");
      return new TreeNodeBase(left, prefix + "IN", right);
    }
    if ("BETWEEN".equals(upper))
    {
      this.pos++;
      TreeContext low = expression(pending);
      expect("AND");
      TreeContext high = expression(pending);
      return new TreeNodeBase(left, prefix + "BETWEEN", new NodeArray(new TreeContext[] { low, high }));
    }
    throw error("a comparison operator");
  }

  // ---- expressions ----

  TreeContext expression(List<Object[]> pending) throws SQLException
  {
    TreeContext left = term(pending);
    while (is("+") || is("-") || is("||"))
    {
      String op = this.tokens.get(this.pos++);
      left = new BinaryExpression(op, left, term(pending));
    }
    return left;
  }

  private TreeContext term(List<Object[]> pending) throws SQLException
  {
    TreeContext left = factor(pending);
    while (is("*") || is("/") || is("%"))
    {
      String op = this.tokens.get(this.pos++);
      left = new BinaryExpression(op, left, factor(pending));
    }
    return left;
  }

  private TreeContext factor(List<Object[]> pending) throws SQLException
  {
    String token = peek();
    if (token == null)
      throw error("a value");
    if ("(".equals(token))
    {
      this.pos++;
      TreeContext inner = is("SELECT") ? new DelegateWrapper(select()) : expression(pending);
      expect(")");
      return inner;
    }
    if ("-".equals(token) && peek(1) != null && Character.isDigit(peek(1).charAt(0)))
    {
      this.pos++;
      ConstantTreeContext number = literal();
      Number value = (Number)number.getMetadata().getValue();
      return new ConstantTreeContext(new TypedValue(ValueKind.NUMBER, value instanceof Integer ? (Number)(-value.intValue()) : (Number)(-value.doubleValue())));
    }
    if ("?".equals(token))
    {
      this.pos++;
      return parameter(String.valueOf(++this.parameterCount));
    }
    if (token.startsWith("@"))
    {
      this.pos++;
      return parameter(token);
    }
    if (token.startsWith("'") || Character.isDigit(token.charAt(0)) || token.charAt(0) == '.' || "NULL".equalsIgnoreCase(token)
        || "TRUE".equalsIgnoreCase(token) || "FALSE".equalsIgnoreCase(token))
      return literal();
    if (isIdentifier(token) && "(".equals(peek(1)) && token.charAt(0) != '[' && token.charAt(0) != '"')
    {
      String name = identifier("a function");
      this.pos++;
      CloneableList<TreeContext> args = new CloneableList<TreeContext>();
      if (accept("*"))
        args.add(new AllColumns(null));
      else if (!is(")"))
      {
        do
          args.add(expression(pending));
        while (accept(","));
      }
      expect(")");
      return new AggregateFunction(name, null, args);
    }
    String name = identifier("a column name or a value");
    if (is(".") && isIdentifier(peek(1)))
    {
      this.pos++;
      ColumnReference column = new ColumnReference(null, identifier("a column name"), null);
      pending.add(new Object[] { column, name });
      return column;
    }
    return new ColumnReference(name);
  }

  private ConstantTreeContext parameter(String name)
  {
    ConstantTreeContext p = new ConstantTreeContext(name);
    this.parameters.add(p);
    return p;
  }

  ConstantTreeContext literal() throws SQLException
  {
    String token = peek();
    this.pos++;
    if (token.startsWith("'"))
      return new ConstantTreeContext(new TypedValue(ValueKind.STRING, token.substring(1, token.length() - 1).replace("''", "'")));
    if ("NULL".equalsIgnoreCase(token))
      return new ConstantTreeContext(TypedValue.getDefault());
    if ("TRUE".equalsIgnoreCase(token) || "FALSE".equalsIgnoreCase(token))
      return new ConstantTreeContext(new TypedValue(ValueKind.BOOLEAN, Boolean.valueOf(token.equalsIgnoreCase("TRUE"))));
    try
    {
      return new ConstantTreeContext(new TypedValue(ValueKind.NUMBER, token.matches("\\d{1,9}") ? (Number)Integer.valueOf(token) : (Number)Double.valueOf(token)));
    }
    catch (NumberFormatException ex)
    {
      this.pos--;
      throw error("a value");
    }
  }
}

package LorlaTec;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A value of a keyword attribute: text with expressions `[item.attr | formatter(args) | ...]`. A name without an
 * item is read from the current item, then from the locals. `\[` and `\]` stand for the brackets.
 */
public class ValueExpression
{
  private static final Hashtable<String, Object> FORMATTERS = new Hashtable<String, Object>();

  static {
    FORMATTERS.put("tolower", new ScalarFunction() {
      public String getDescription() {
        return "<rsb:info title='[rss:attr | tolower()]' desc='Returns the value in lower case.'><output desc='The value in lower case.'/></rsb:info>";
      }

      public String evaluate(String attrValue, String[] args) {
        return attrValue == null ? null : attrValue.toLowerCase();
      }
    });
    FORMATTERS.put("datediff", new DateDiffFunction());
    FORMATTERS.put("arraymedian", new ArrayMedianFormatter());
  }

  private final String text;
  private final ElementNode element;
  /** Literal strings and expressions (String[]: name, then formatter calls "name(args)"), in order. */
  private final Vector parts = new Vector();

  public ValueExpression(String text, ElementNode element) throws ScriptSyntaxException
  {
    this.text = text == null ? "" : text;
    this.element = element;
    StringBuilder literal = new StringBuilder();
    int i = 0;
    while (i < this.text.length()) {
      char c = this.text.charAt(i);
      if (c == '\\' && i + 1 < this.text.length() && (this.text.charAt(i + 1) == '[' || this.text.charAt(i + 1) == ']')) {
        literal.append(this.text.charAt(i + 1));
        i += 2;
      } else if (c == '[') {
        int end = this.text.indexOf(']', i);
        if (end < 0)
          throw new ScriptSyntaxException("rsb:expression", "The expression " + this.text + " has no closing ].", element);
        if (literal.length() > 0)
          parts.addElement(literal.toString());
        literal.setLength(0);
        parts.addElement(splitPipes(this.text.substring(i + 1, end)));
        i = end + 1;
      } else {
        literal.append(c);
        i++;
      }
    }
    if (literal.length() > 0 || parts.isEmpty())
      parts.addElement(literal.toString());
  }

  private static String[] splitPipes(String expression)
  {
    Vector items = new Vector();
    char quote = 0;
    int start = 0;
    for (int i = 0; i < expression.length(); i++) {
      char c = expression.charAt(i);
      if (quote != 0 && c == quote)
        quote = 0;
      else if (quote == 0 && (c == '"' || c == '\''))
        quote = c;
      else if (quote == 0 && c == '|') {
        items.addElement(expression.substring(start, i).trim());
        start = i + 1;
      }
    }
    items.addElement(expression.substring(start).trim());
    return (String[])items.toArray(new String[items.size()]);
  }

  public boolean isConstant()
  {
    return parts.size() == 1 && parts.elementAt(0) instanceof String;
  }

  public String evaluate(ExecutionContext context) throws CrmException
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < parts.size(); i++) {
      Object part = parts.elementAt(i);
      if (part instanceof String)
        sb.append((String)part);
      else {
        String value = evaluate((String[])part, context);
        sb.append(value == null ? "" : value);
      }
    }
    return sb.toString();
  }

  private String evaluate(String[] expression, ExecutionContext context) throws CrmException
  {
    if (context == null)
      throw new ScriptSyntaxException("rsb:expression", "The expression " + text + " needs a context.", element);
    ResultRow item;
    String attr = expression[0];
    int dot = attr.indexOf('.');
    if (dot > 0) {
      item = context.findRow(attr.substring(0, dot));
      attr = attr.substring(dot + 1);
    } else {
      item = context.getCurrentItem();
      if (item.getParameter(attr) == null && item.getCount(attr) == 0)
        item = context.getLocals();
    }
    String value = item.getParameter(attr);
    for (int i = 1; i < expression.length; i++) {
      String call = expression[i];
      int open = call.indexOf('(');
      String name = (open < 0 ? call : call.substring(0, open)).trim().toLowerCase();
      String[] args = open < 0 ? new String[0] : splitArgs(call.substring(open + 1, call.lastIndexOf(')') > open ? call.lastIndexOf(')') : call.length()));
      Object formatter = FORMATTERS.get(name);
      if (formatter instanceof ScalarFunction)
        value = ((ScalarFunction)formatter).evaluate(value, args);
      else if (formatter instanceof ValueFormatter) {
        String[] values;
        if (i == 1) {
          values = new String[item.getCount(attr)];
          for (int n = 0; n < values.length; n++)
            values[n] = item.getParameterAt(attr, n);
        } else
          values = new String[] { value };
        value = ((ValueFormatter)formatter).evaluate(values, args);
      } else
        throw new ScriptSyntaxException(name, "Unknown formatter " + name + " in " + text + ".", element);
    }
    return value;
  }

  private static String[] splitArgs(String list)
  {
    Vector args = new Vector();
    if (list.trim().length() == 0)
      return new String[0];
    StringBuilder current = new StringBuilder();
    char quote = 0;
    for (int i = 0; i <= list.length(); i++) {
      char c = i < list.length() ? list.charAt(i) : ',';
      if (quote != 0) {
        if (c == quote)
          quote = 0;
        else
          current.append(c);
      } else if (c == '"' || c == '\'')
        quote = c;
      else if (c == ',') {
        args.addElement(current.toString().trim());
        current.setLength(0);
      } else
        current.append(c);
    }
    return (String[])args.toArray(new String[args.size()]);
  }

  /** The name a formatter is known by. */
  static String nameOf(Object formatter)
  {
    for (java.util.Map.Entry<String, Object> entry : FORMATTERS.entrySet())
      if (entry.getValue() == formatter)
        return entry.getKey();
    return formatter.getClass().getSimpleName().toLowerCase();
  }

  public String toString()
  {
    return text;
  }
}

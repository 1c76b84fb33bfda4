package LorlaTec;

import java.util.Hashtable;
import java.util.Stack;

/**
 * Writes a compiled script as source text: indentation, statements, the name of the context variable (a stack:
 * nested callbacks get their own), flags and settings of the output.
 */
public abstract class CodeGenerator
{
  protected final StringBuilder out = new StringBuilder();
  private final Stack contextNames = new Stack();
  private final Hashtable flags = new Hashtable();
  private final Hashtable settings = new Hashtable();
  private int indentLevel = 0;
  private boolean lineStart = true;
  private int contextCount = 0;

  protected CodeGenerator()
  {
    contextNames.push("ctx");
  }

  public CodeGenerator write(String s)
  {
    if (lineStart && s.length() > 0) {
      for (int i = 0; i < indentLevel; i++)
        out.append("  ");
      lineStart = false;
    }
    out.append(s);
    return this;
  }

  /** Writes the pattern with {0}, {1}, ... replaced by the arguments. */
  public CodeGenerator writeFormat(String pattern, Object... args)
  {
    String s = pattern;
    for (int i = 0; i < args.length; i++)
      s = s.replace("{" + i + "}", String.valueOf(args[i]));
    return write(s);
  }

  /** Writes the value as a string literal. */
  public CodeGenerator writeString(String value)
  {
    return write(literal(value));
  }

  public CodeGenerator newLine()
  {
    out.append('\n');
    lineStart = true;
    return this;
  }

  public CodeGenerator endStatement()
  {
    return write(";").newLine();
  }

  public CodeGenerator indent()
  {
    indentLevel++;
    return this;
  }

  public CodeGenerator unindent()
  {
    if (indentLevel > 0)
      indentLevel--;
    return this;
  }

  public String getContextName()
  {
    return (String)contextNames.peek();
  }

  public CodeGenerator writeContextName()
  {
    return write(getContextName());
  }

  /** Starts a nested context variable and returns its name. */
  public String pushContext()
  {
    String name = "ctx" + (++contextCount);
    contextNames.push(name);
    return name;
  }

  public void popContext()
  {
    if (contextNames.size() > 1)
      contextNames.pop();
  }

  public boolean getFlag(String name, boolean defaultValue)
  {
    Boolean value = (Boolean)flags.get(name);
    return value == null ? defaultValue : value.booleanValue();
  }

  public String getSetting(String name, String defaultValue)
  {
    String value = (String)settings.get(name);
    return value == null ? defaultValue : value;
  }

  public void setSetting(String name, String value)
  {
    settings.put(name, value);
  }

  public void unsupported(String keyword) throws CrmException
  {
    throw new CrmException(keyword, keyword + " can not be compiled to " + getClass().getSimpleName() + ".");
  }

  public String toString()
  {
    return out.toString();
  }

  /** A literal of the value: a quoted string, a number or boolean as written, null for null. */
  static String literal(Object value)
  {
    if (value == null)
      return "null";
    if (!(value instanceof String))
      return String.valueOf(value);
    String s = (String)value;
    StringBuilder sb = new StringBuilder("\"");
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '"' || c == '\\')
        sb.append('\\').append(c);
      else if (c == '\n')
        sb.append("\\n");
      else if (c == '\r')
        sb.append("\\r");
      else if (c == '\t')
        sb.append("\\t");
      else
        sb.append(c);
    }
    return sb.append('"').toString();
  }

  /** The package part of a qualified class name (lower-cased when asked), "" for none. */
  public static String toPackageName(String className, boolean lowerCase)
  {
    String name = className.replace('/', '.').replace('\\', '.');
    int dot = name.lastIndexOf('.');
    String pkg = dot < 0 ? "" : name.substring(0, dot);
    return lowerCase ? pkg.toLowerCase() : pkg;
  }

  /** The simple class name of a qualified class name, made a valid identifier. */
  public static String toClassName(String className)
  {
    String name = className.replace('/', '.').replace('\\', '.');
    name = name.substring(name.lastIndexOf('.') + 1);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      sb.append(Character.isJavaIdentifierPart(c) ? c : '_');
    }
    if (sb.length() == 0 || !Character.isJavaIdentifierStart(sb.charAt(0)))
      sb.insert(0, '_');
    return sb.toString();
  }
}

package LorlaTec;

import java.util.Hashtable;

/**
 * Writes a script as a Java class that also reads as C#: C#-only text in {@code /*# ... #*}{@code /}, Java-only text
 * between {@code /*@*}{@code /} marks.
 */
public class CSharpWriter extends CodeGenerator
{
  private final Hashtable locals = new Hashtable();
  private int variableCount = 0;

  /** Writes `Type name = new Type(args)` and returns the variable name. */
  public String declare(String type, Object[] args)
  {
    String name = Character.toLowerCase(type.charAt(0)) + type.substring(1) + (++variableCount);
    write(type + " " + name + " = ");
    writeNew(type, args);
    return name;
  }

  /** Writes `new Type(args)`. */
  public CodeGenerator writeNew(String type, Object... args)
  {
    write("new " + type);
    return writeArguments(args);
  }

  /** Writes a call `name(args)`; without arguments a comment marking the keyword whose code follows. */
  public CodeGenerator writeCall(String name, Object... args)
  {
    if (args.length == 0)
      return write("// " + name);
    write(name);
    return writeArguments(args);
  }

  private CodeGenerator writeArguments(Object[] args)
  {
    write("(");
    for (int i = 0; i < args.length; i++)
      write(i > 0 ? ", " : "").write(literal(args[i]));
    return write(")");
  }

  /** Takes back the last n characters written, so that text can go before them. */
  public CodeGenerator mark(int n)
  {
    out.setLength(Math.max(0, out.length() - n));
    return this;
  }

  /** The local variable name for the base name, held until it is released. */
  public String localName(String base)
  {
    String name = (String)locals.get(base);
    if (name == null) {
      name = base;
      locals.put(base, name);
    }
    return name;
  }

  public void releaseLocal(String base)
  {
    locals.remove(base);
  }
}

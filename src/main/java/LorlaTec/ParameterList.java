package LorlaTec;

import java.util.ArrayList;

/** The values of a statement's parameters: `?` by position ("1", "2", …), `@name` by name (with or without the @). */
public class ParameterList extends ArrayList<Parameter>
{
  public Parameter get(String name)
  {
    if (name == null)
      return null;
    String bare = name.startsWith("@") ? name.substring(1) : name;
    for (Parameter p : this)
    {
      String n = p.getName() == null ? "" : p.getName();
      if ((n.startsWith("@") ? n.substring(1) : n).equalsIgnoreCase(bare))
        return p;
    }
    return null;
  }
}

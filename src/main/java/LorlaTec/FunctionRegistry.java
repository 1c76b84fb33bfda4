package LorlaTec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The SQL functions the engine knows, by name (ignoring case): the built-in ones and those registered by the caller. */
public final class FunctionRegistry
{
  private static final Map<String, FunctionDescriptor> functions = new ConcurrentHashMap<String, FunctionDescriptor>();

  static
  {
    functions.put("COS", new CosineFunction());
    functions.put("THIS_YEAR", new ThisYearRange(null));
  }

  private FunctionRegistry()
  {
  }

  public static void register(FunctionDescriptor function) throws Exception
  {
    if (function == null || StringUtil.isNullOrEmpty(function.getName()))
      throw new CrmException("FunctionRegistry", "A function must have a name.");
    functions.put(function.getName().toUpperCase(), function);
  }

  /** The function of that name, or null. */
  public static FunctionDescriptor lookup(String name)
  {
    return name == null ? null : functions.get(name.toUpperCase());
  }
}

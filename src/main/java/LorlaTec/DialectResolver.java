package LorlaTec;

/** How a provider's SQL quotes names: [name] for this driver's, "name" for the others. */
class DialectResolver
{
  private final boolean brackets;

  private DialectResolver(boolean brackets)
  {
    this.brackets = brackets;
  }

  static DialectResolver resolve(String providerName)
  {
    return new DialectResolver(providerName == null || providerName.equalsIgnoreCase("DynamicsCRM"));
  }

  String quote(String name)
  {
    return this.brackets ? "[" + name.replace("]", "]]") + "]" : "\"" + name.replace("\"", "\"\"") + "\"";
  }
}

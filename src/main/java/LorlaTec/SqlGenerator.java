package LorlaTec;

/** Writes the SQL of a statement's target: SELECT * FROM [schema.]table, with names as they are (read by the cache database too). */
class SqlGenerator
{
  private static final SqlGenerator SHARED = new SqlGenerator();

  static SqlGenerator shared()
  {
    return SHARED;
  }

  String generate(ClientConfig config)
  {
    return "SELECT * FROM " + (StringUtil.isNullOrEmpty(config.getSchemaName()) ? "" : config.getSchemaName() + ".") + config.getName();
  }
}

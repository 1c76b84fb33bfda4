package LorlaTec;

import cdata.asteria.jdbc.dynamicscrm.ISchemaDefinition;

import java.util.List;

/** The schema scripts a caller supplies through DynamicsCRMConnection.setSchemaDefinition. */
public class SchemaDefinitionAdapter extends SchemaConfig
{
  private final ISchemaDefinition definition;

  public SchemaDefinitionAdapter(ISchemaDefinition definition)
  {
    this.definition = definition;
  }

  @Override
  public List<String> getScriptNames()
  {
    return this.definition.listSchemas();
  }

  @Override
  public String getScript(String name) throws Exception
  {
    return this.definition.getSchema(name);
  }
}

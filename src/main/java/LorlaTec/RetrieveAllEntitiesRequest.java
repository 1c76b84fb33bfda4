package LorlaTec;

/** The RetrieveAllEntities action: a row an entity (LogicalName, SchemaName, DisplayName, ObjectTypeCode, PrimaryIdAttribute…). */
public class RetrieveAllEntitiesRequest extends MetadataRequest
{
  @Override
  protected String getRecordName()
  {
    return "EntityMetadata";
  }

  @Override
  protected String buildRequestXml()
  {
    return executeBody("RetrieveAllEntities", CONTRACTS, entityFilters("Entity") + retrieveAsIfPublished());
  }
}

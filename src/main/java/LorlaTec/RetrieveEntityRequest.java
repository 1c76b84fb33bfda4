package LorlaTec;

/**
 * The RetrieveEntity action for the entity entityset: a row an attribute (LogicalName, AttributeType, DisplayName,
 * IsPrimaryId, IsValidForCreate/Update, Targets, MaxLength, values of the options…).
 */
public class RetrieveEntityRequest extends MetadataRequest
{
  @Override
  protected String getRecordName()
  {
    return "AttributeMetadata";
  }

  @Override
  protected String buildRequestXml() throws CrmException
  {
    CrmConstants.requireNonEmpty(CrmConstants.entitySet, settings);
    return executeBody("RetrieveEntity", CONTRACTS, entityFilters("Attributes")
        + parameter("MetadataId", "guid", "http://schemas.microsoft.com/2003/10/Serialization/", "00000000-0000-0000-0000-000000000000")
        + retrieveAsIfPublished() + parameter("LogicalName", "string", "http://www.w3.org/2001/XMLSchema", settings.getParameter(CrmConstants.entitySet)));
  }
}

package LorlaTec;

/** The RetrieveAllOptionSets action: a row a global option set (Name, DisplayName, OptionSetType, values of the options). */
public class RetrieveAllOptionSetsRequest extends MetadataRequest
{
  @Override
  protected String getRecordName()
  {
    return "OptionSetMetadataBase";
  }

  @Override
  protected String buildRequestXml()
  {
    return executeBody("RetrieveAllOptionSets", CONTRACTS, retrieveAsIfPublished());
  }
}

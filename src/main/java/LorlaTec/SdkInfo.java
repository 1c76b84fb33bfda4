package LorlaTec;

/** The SOAP actions of the connection's CRM version (ExecutionOptions): the ops take the actions they run from here. */
public class SdkInfo
{
  private static final String ORGANIZATION_FETCH = "<fetch version=\"1.0\" mapping=\"logical\"><entity name=\"organization\">"
      + "<attribute name=\"languagecode\"/><attribute name=\"pricingdecimalprecision\"/></entity></fetch>";
  private final String version;

  public SdkInfo(String version)
  {
    this.version = StringUtil.valueOrDefault(version, "CRM2011+");
  }

  /** The CRM version (CRMVersion: CRM2011+ or CRMOnline). */
  public String getVersion()
  {
    return this.version;
  }

  /** RetrieveVersion: one row with serverversion. */
  public NamedAction getEndpoint()
  {
    return new RetrieveVersionRequest();
  }

  /** The organization's settings: one row with languagecode and pricingdecimalprecision. */
  public NamedAction getMetadataRequest()
  {
    return new RetrieveMultipleRequest()
    {
      @Override
      public void execute(ExecutionContext context) throws CrmException
      {
        context.getInput().setParameter("fetchxml", ORGANIZATION_FETCH);
        super.execute(context);
      }
    };
  }

  /** RetrieveMultiple of the FetchXML in fetchxml, a row a record. */
  public NamedAction buildRequest()
  {
    return new RetrieveMultipleRequest();
  }
}

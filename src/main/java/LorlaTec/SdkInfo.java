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
  public NamedAction getRetrieveVersionAction()
  {
    return new RetrieveVersionRequest();
  }

  /** The organization's settings: one row with languagecode and pricingdecimalprecision. */
  public NamedAction getOrganizationSettingsAction()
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
  public NamedAction getRetrieveMultipleAction()
  {
    return new RetrieveMultipleRequest();
  }

  /** The Execute of one organization request (Create, Update, Upsert, Delete, Associate, ExecuteWorkflow…). */
  public NamedAction getRequest(String requestName)
  {
    return new CrmOrganizationRequest(requestName);
  }

  /** Assign: a row with success. */
  public NamedAction getAssignAction()
  {
    return getRequest("Assign");
  }

  /** Update of one record. */
  public NamedAction getUpdateAction()
  {
    return getRequest("Update");
  }

  /** Update of the records of a batch (entitycount), one ExecuteMultiple. */
  public NamedAction getBatchUpdateAction()
  {
    return getRequest("Update");
  }

  /** SetState or the close requests of a batch, one ExecuteMultiple. */
  public NamedAction getSetStateAction()
  {
    return new EntityCountHandler();
  }

  /** A new option set column (CreateAttribute). */
  public NamedAction getCreateAttributeAction()
  {
    return new CrmAttributeCreator();
  }

  /** A new option of an existing option set (InsertOptionValue). */
  public NamedAction getInsertOptionValueAction()
  {
    return getRequest("InsertOptionValue");
  }

  /** The option set columns of a batch (entitycount), one CreateAttribute. */
  public NamedAction getBatchCreateAttributeAction()
  {
    return new CrmAttributeCreator();
  }

  /** The global option sets: a row each with its Name. */
  public NamedAction getGlobalOptionSetsAction()
  {
    return new RetrieveAllOptionSetsRequest();
  }
}

package LorlaTec;

/** The RetrieveVersion action: one row with the server's version as serverversion. */
public class RetrieveVersionRequest extends BaseCrmRequest
{
  @Override
  public void execute(ExecutionContext context) throws CrmException
  {
    initialize(context);
    CrmConstants.requireNonEmpty(CrmConstants.crmUrl, settings);
    createConnector().sendAction(settings.getParameter(CrmConstants.crmUrl) + ORGANIZATION_SERVICE,
        MetadataRequest.executeBody("RetrieveVersion", "http://schemas.microsoft.com/crm/2011/Contracts", ""));
  }

  @Override
  public void handleResponse(Object response) throws CrmException
  {
    output.setValue("serverversion", ((ExecuteResponse2)response).results.get("Version"));
    output.commitRow();
  }
}

package LorlaTec;

import java.util.ArrayList;

/**
 * Base of the SOAP actions: an action copies its input into settings, builds a request body, posts it to the
 * organization service through a SoapConnector and writes the parsed response as rows to the context
 * (success, errorcode, errormessage a response). By itself it runs the prebuilt OrganizationRequest fragments
 * (indexed requestAttributes) as one ExecuteMultiple.
 */
public class BaseCrmRequest implements NamedAction, SoapOperation
{
  protected static final String ORGANIZATION_SERVICE = "/XRMServices/2011/Organization.svc";
  private static final String EXECUTE_MULTIPLE = "\n<soap:Body>\n  <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n    <request i:type=\"c:ExecuteMultipleRequest\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\" xmlns:c=\"http://schemas.microsoft.com/xrm/2012/Contracts\">\n      <a:Parameters xmlns:b=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n        <a:KeyValuePairOfstringanyType>\n          <b:key>Requests</b:key>\n          <b:value i:type=\"c:OrganizationRequestCollection\">\n{0}\n          </b:value>\n        </a:KeyValuePairOfstringanyType>\n        <a:KeyValuePairOfstringanyType>\n          <b:key>Settings</b:key>\n          <b:value i:type=\"c:ExecuteMultipleSettings\">\n            <c:ContinueOnError>true</c:ContinueOnError>\n            <c:ReturnResponses>true</c:ReturnResponses>\n          </b:value>\n        </a:KeyValuePairOfstringanyType>\n      </a:Parameters>\n      <a:RequestId i:nil=\"true\" />\n      <a:RequestName>ExecuteMultiple</a:RequestName>\n    </request>\n  </Execute>\n</soap:Body>\n</soap:Envelope>";
  /** The ExecuteMultiple of the requests {1} (of {0}, an {2}: "optionset" or "entity"). */
  protected static final String envelopeTemplate = EXECUTE_MULTIPLE.replace("{0}", "{1}");

  protected ExecuteRequest settings;
  protected ExecutionContext output;

  /** Copies the context's input into the settings; rows are written to the context. */
  public void initialize(ExecutionContext context)
  {
    settings = new ExecuteRequest();
    settings.merge(context.getInput());
    output = context;
  }

  @Override
  public String getLabel()
  {
    return "";
  }

  @Override
  public void execute(ExecutionContext context) throws CrmException
  {
    initialize(context);
    CrmConstants.requireNonEmpty(CrmConstants.crmUrl, settings);
    CrmConstants.requireCount(CrmConstants.requestAttributes, settings);
    StringBuilder requests = new StringBuilder();
    for (int i = 0; i < settings.getCount(CrmConstants.requestAttributes); i++)
      requests.append(settings.getParameterAt(CrmConstants.requestAttributes, i));
    createConnector().sendAction(settings.getParameter(CrmConstants.crmUrl) + ORGANIZATION_SERVICE, wrapInEnvelope(requests.toString()));
  }

  @Override
  public void handleResponse(Object response) throws CrmException
  {
    ArrayList<?> responses = response instanceof ArrayList ? (ArrayList<?>)response : null;
    for (int i = 0; i < (responses == null ? 1 : responses.size()); i++)
    {
      ExecuteResponse2 item = (ExecuteResponse2)(responses == null ? response : responses.get(i));
      output.setValue("success", item.success ? "true" : "false");
      if (!item.success)
      {
        output.setValue("errorcode", item.errorCode);
        output.setValue("errormessage", item.errorMessage);
      }
      // the id CRM gives a created record (Create: id, ExecuteWorkflow: Id)
      if (item.results.get("id") != null || item.results.get("Id") != null)
        output.setValue("Id", item.results.get("id") != null ? item.results.get("id") : item.results.get("Id"));
      output.commitRow();
    }
  }

  /** The ExecuteMultiple body of the given OrganizationRequest items. */
  protected String wrapInEnvelope(String requests)
  {
    return StringUtil.format(EXECUTE_MULTIPLE, requests);
  }

  /** The parser of the response. */
  protected SoapResponseParser createEnvelopeBuilder()
  {
    return SoapResponseParser.forRequest(this);
  }

  protected SoapConnector createConnector() throws CrmException
  {
    return createConnector(createEnvelopeBuilder());
  }

  protected SoapConnector createConnector(SoapResponseParser builder) throws CrmException
  {
    return SoapConnector.createAuthHandler(settings, builder);
  }
}

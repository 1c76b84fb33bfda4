package LorlaTec;

import java.util.Map;

/** Base of the metadata actions: an Execute of a metadata request, a row written for each record of the response. */
public abstract class MetadataRequest extends BaseCrmRequest
{
  private static final String EXECUTE = "\n<soap:Body>\n  <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n    <request i:type=\"a:{0}Request\" xmlns:a=\"{2}\">\n      <a:Parameters xmlns:b=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">{1}\n      </a:Parameters>\n      <a:RequestId i:nil=\"true\" />\n      <a:RequestName>{0}</a:RequestName>\n    </request>\n  </Execute>\n</soap:Body>\n</soap:Envelope>";
  static final String CONTRACTS = "http://schemas.microsoft.com/xrm/2011/Contracts";

  /** The local name of the response elements a row is made of. */
  protected abstract String getRecordName();

  protected abstract String buildRequestXml() throws CrmException;

  @Override
  public void execute(ExecutionContext context) throws CrmException
  {
    initialize(context);
    CrmConstants.requireNonEmpty(CrmConstants.crmUrl, settings);
    createConnector().sendAction(settings.getParameter(CrmConstants.crmUrl) + ORGANIZATION_SERVICE, buildRequestXml());
  }

  @Override
  public void handleResponse(Object response) throws CrmException
  {
    for (Map.Entry<?, ?> field : ((Map<?, ?>)response).entrySet())
      output.setValue((String)field.getKey(), (String)field.getValue());
    output.commitRow();
  }

  /** The Execute body of the request, in the contracts namespace given. */
  static String executeBody(String requestName, String namespace, String parameters)
  {
    return StringUtil.format(EXECUTE, requestName, parameters, namespace);
  }

  /** A request parameter; the value's type is prefix:name in the namespace given. */
  static String parameter(String key, String type, String namespace, String value)
  {
    return "\n        <a:KeyValuePairOfstringanyType>\n          <b:key>" + key + "</b:key>\n          <b:value i:type=\"c:" + type
        + "\" xmlns:c=\"" + namespace + "\">" + StringUtil.encodeText(value) + "</b:value>\n        </a:KeyValuePairOfstringanyType>";
  }

  static String entityFilters(String filters)
  {
    return parameter("EntityFilters", "EntityFilters", "http://schemas.microsoft.com/xrm/2011/Metadata", filters);
  }

  static String retrieveAsIfPublished()
  {
    return parameter("RetrieveAsIfPublished", "boolean", "http://www.w3.org/2001/XMLSchema", "true");
  }
}

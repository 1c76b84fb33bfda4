package LorlaTec;

/**
 * Posts the actions as SOAP 1.1 to the organization service's /web endpoint, with the SOAPAction header and the
 * OAuth access token (oauthaccesstoken) as the Bearer authorization.
 */
public class OAuthSoapConnector extends DefaultSoapConnector
{
  public OAuthSoapConnector(ExecuteRequest config, SoapResponseParser parser)
  {
    super(config, parser);
  }

  @Override
  public void sendAction(String strUrl, String sAction) throws CrmException
  {
    String envelope = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" + sAction;
    postSoapAction(config, strUrl + "/web", SERVICE_ACTION + operationOf(sAction), envelope, parser);
  }
}

package LorlaTec;

import java.util.UUID;

/**
 * Posts the actions as SOAP 1.2 with the WS-Addressing header (Action, MessageID, ReplyTo, To) and the security header
 * of the sign-in, if it has one. The schemes HTTP signs in (Basic, NTLM, Negotiate, Digest) sign in on every request:
 * they hold no session or token, so connect, authorize, the token methods and disconnect have nothing to do.
 */
public class DefaultSoapConnector extends SoapConnector
{
  static final String SERVICE_ACTION = "http://schemas.microsoft.com/xrm/2011/Contracts/Services/IOrganizationService/";

  public DefaultSoapConnector(ExecuteRequest config, SoapEnvelopeBuilder context)
  {
    super(config, context);
  }

  @Override
  public void sendAction(String strUrl, String sAction) throws CrmException
  {
    String envelope = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"
        + "<soap:Header><a:Action soap:mustUnderstand=\"1\">" + SERVICE_ACTION + operationOf(sAction) + "</a:Action>"
        + "<a:MessageID>urn:uuid:" + UUID.randomUUID() + "</a:MessageID>"
        + "<a:ReplyTo><a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo>"
        + "<a:To soap:mustUnderstand=\"1\">" + StringUtil.encodeText(strUrl) + "</a:To>" + securityHeader()
        + "</soap:Header>" + sAction;
    postSoapAction(config, strUrl, envelope, "application/soap+xml", context, logFile, verbosity);
  }

  /** The security header of the sign-in (the token schemes); none when HTTP signs in. */
  protected String securityHeader() throws CrmException
  {
    return "";
  }

  /** The service operation of a body: the local name of the first element in soap:Body (Execute, RetrieveMultiple). */
  static String operationOf(String body)
  {
    int at = body.indexOf('<', body.indexOf("<soap:Body") + 1);
    return body.substring(at + 1).split("[\\s/>]", 2)[0];
  }

  @Override
  public void connect(String param1, String param2) throws CrmException
  {
  }

  @Override
  public void authorize(String param1, String param2) throws CrmException
  {
  }

  @Override
  public void refreshToken(String param1, String param2) throws CrmException
  {
  }

  @Override
  public void requestToken(String param1, String param2) throws CrmException
  {
  }

  @Override
  public void validate(String param1, String param2) throws CrmException
  {
  }

  @Override
  public void disconnect(String param1, String param2) throws CrmException
  {
  }
}

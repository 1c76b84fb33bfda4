package LorlaTec;

import java.util.UUID;

/**
 * Posts the actions as SOAP 1.2 with the WS-Addressing header (Action, MessageID, ReplyTo, To) and the security header
 * of the sign-in, if it has one. The schemes HTTP signs in (Basic, NTLM, Negotiate, Digest) sign in on every request:
 * they hold no session, so connect, authorize, refreshToken, validate and disconnect have nothing to do; the token of
 * the token service (CrmSignIn) goes in the security header and is asked anew when the server finds it expired.
 */
public class DefaultSoapConnector extends SoapConnector
{
  static final String SERVICE_ACTION = "http://schemas.microsoft.com/xrm/2011/Contracts/Services/IOrganizationService/";

  public DefaultSoapConnector(ExecuteRequest config, SoapResponseParser parser)
  {
    super(config, parser);
  }

  /**
   * Posts the action; when the server finds the security token expired (a:BadContextToken), signs in at the token
   * service (stsurl) for a new one and posts again.
   */
  @Override
  public void sendAction(String strUrl, String sAction) throws CrmException
  {
    try
    {
      post(strUrl, sAction);
    }
    catch (CrmException e)
    {
      if (StringUtil.isNullOrEmpty(config.getParameter(CrmSignIn.SECURITY_TOKEN))
          || !StringUtil.equalsIgnoreCase(e.getErrorMessage(), CrmErrorMessages.SecurityContextExpired))
        throw e;
      requestToken(config.getParameter("stsurl"), config.getParameter(CrmConstants.crmUrl));
      parser = SoapResponseParser.forRequest(parser.operation);
      post(strUrl, sAction);
    }
  }

  private void post(String strUrl, String sAction) throws CrmException
  {
    String envelope = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"
        + "<soap:Header><a:Action soap:mustUnderstand=\"1\">" + SERVICE_ACTION + operationOf(sAction) + "</a:Action>"
        + "<a:MessageID>urn:uuid:" + UUID.randomUUID() + "</a:MessageID>"
        + "<a:ReplyTo><a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo>"
        + "<a:To soap:mustUnderstand=\"1\">" + StringUtil.encodeText(strUrl) + "</a:To>" + securityHeader()
        + callerIdHeader() + "</soap:Header>" + sAction;
    postSoapAction(config, strUrl, envelope, "application/soap+xml", parser, logFile, verbosity);
  }

  /** The security header of the sign-in: the token of the token service (CRM Online, IFD); none when HTTP signs in. */
  protected String securityHeader() throws CrmException
  {
    String token = config.getParameter(CrmSignIn.SECURITY_TOKEN);
    return StringUtil.isNullOrEmpty(token) ? "" : CrmSignIn.securityHeader(token);
  }

  /** The impersonation header: the calls run as the systemuser of CallerId (the connection's, or the one a write names). */
  protected String callerIdHeader()
  {
    String callerId = config.getParameter(CrmConstants.callerId);
    return StringUtil.isNullOrEmpty(callerId) ? "" : "<CallerId xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts\">" + StringUtil.encodeText(callerId) + "</CallerId>";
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

  /** Asks the token service for a new security token that applies to the organization; the next posts carry it. */
  @Override
  public void requestToken(String stsUrl, String appliesTo) throws CrmException
  {
    ExecuteRequest transport = RequestSetup.transport(config::getParameter);
    config.setParameter(CrmSignIn.SECURITY_TOKEN, CrmSignIn.issue(transport, stsUrl, config.getParameter("user"), config.getParameter("password"), appliesTo)[0]);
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

/*
 * Base for connectors that authenticate against and post to a SOAP service, holding the config,
 * log file, verbosity and response parser for subclasses. The two factories read "authscheme" to
 * choose the OAuth subclass or a default or legacy one. Static helpers do the HTTP work:
 * fetchUrlContent reads a URL as text, postEnvelope posts an envelope and turns SOAP faults into
 * CrmExceptions through the private XPath readers, and postSoapAction leaves fault parsing to a
 * SoapResponseHandler. Each helper writes url, charset, content type, pool key and error paths
 * into the config it is given before building the HttpEndpoint from it, so the caller's config is
 * changed by every call.
 */
package LorlaTec;

public abstract class SoapConnector {

    /**
     * postEnvelope compares this case-insensitively with the fault's Subcode/Value; a match
     * becomes a SecurityContextExpired error.
     */
    public static final String BAD_CONTEXT_TOKEN_FAULT = "a:BadContextToken";
    /**
     * postEnvelope compares this with the parsed OrganizationServiceFault ErrorCode, and only when
     * allowupdatewithoutprimarykey is true.
     */
    private static final int PRIMARY_KEY_ERROR_CODE = 0x80040217;
    /**
     * Used by subclasses; the static helpers take their own config argument instead.
     */
    protected ExecuteRequest config;
    protected String logFile;
    protected int verbosity;
    protected SoapResponseParser parser;

    protected SoapConnector(ExecuteRequest config, SoapResponseParser parser) {
        this.config = config;
        this.parser = parser;
        // If either lookup throws, both fields fall back together to no log file and verbosity 0;
        // toInt is also given 0 as its default.
        try {
            logFile = config.getProperty("logfile");
            verbosity = StringUtil.toInt(config.getProperty("verbosity"), 0);
        } catch (CrmException e) {
            logFile = null;
            verbosity = 0;
        }
    }

    /**
     * Creates the connector for the configured authentication scheme.
     * @param config The configuration collection.
     * @param parser The SoapResponseParser instance.
     * @return An OAuth connector if "authscheme" is OAuth, otherwise the default connector.
     */
    public static SoapConnector createAuthHandler(ExecuteRequest config, SoapResponseParser parser) {
        // A failed lookup leaves the scheme null, which selects the default connector instead of
        // failing.
        String strAuthScheme = null;
        try {
            strAuthScheme = config.getProperty("authscheme");
        } catch (CrmException e) {
        }
        // The match ignores case, so "oauth" also chooses OAuth; any other value, null or empty
        // gives DefaultSoapConnector.
        if (!StringUtil.isNullOrEmpty(strAuthScheme)
                && StringUtil.equalsIgnoreCase(strAuthScheme, "OAuth")) {
            return new OAuthSoapConnector(config, parser);
        } else {
            return new DefaultSoapConnector(config, parser);
        }
    }

    /**
     * Creates the connector for the configured authentication scheme.
     *
     * @param config The configuration collection.
     * @param parser The SoapResponseParser instance.
     * @return An OAuth connector if "authscheme" is OAuth, otherwise the legacy connector.
     */
    public static SoapConnector createLegacyAuthHandler(ExecuteRequest config, SoapResponseParser parser) {
        // Same selection as createAuthHandler, except that non-OAuth schemes get
        // LegacySoapConnector.
        String strAuthScheme = null;
        try {
            strAuthScheme = config.getProperty("authscheme");
        } catch (CrmException e) {
        }
        if (!StringUtil.isNullOrEmpty(strAuthScheme)
                && StringUtil.equalsIgnoreCase(strAuthScheme, "OAuth")) {
            return new OAuthSoapConnector(config, parser);
        } else {
            return new LegacySoapConnector(config, parser);
        }
    }

    /**
     * Subclasses define what the two string arguments mean; each operation reports failure as
     * CrmException.
     */
    public abstract void connect(String param1, String param2) throws CrmException;

    public abstract void sendAction(String strUrl, String sAction) throws CrmException;

    public abstract void authorize(String param1, String param2) throws CrmException;

    public abstract void refreshToken(String param1, String param2) throws CrmException;

    public abstract void requestToken(String stsUrl, String appliesTo) throws CrmException;

    public abstract void validate(String param1, String param2) throws CrmException;

    public abstract void disconnect(String param1, String param2) throws CrmException;

    protected static boolean isHttpsUrl(String strUrl) {
        String sLower;
        if (strUrl != null) {
            sLower = strUrl.toLowerCase();
        } else {
            sLower = "";
        }
        return sLower.trim().startsWith("https://");
    }

    /**
     * Reads content from specified URL and returns the contents as a string.
     * @param conf The internal configuration collection.
     * @param strXmlUrl The URL of the XML.
     * @return A string object containing the contents of the URL that was read.
     * @throws CrmException
     */
    public static String fetchUrlContent(ExecuteRequest conf, String strXmlUrl) throws CrmException {
        // The charset comes from the config and falls back to utf-8; the same value is written
        // back and later used to decode the response.
        String strText = "";
        String strEncoding = conf.getParameter(CrmConstants.charset);
        if (StringUtil.isNullOrEmpty(strEncoding)) {
            strEncoding = "utf-8";
        }
        // These writes must happen before the HttpEndpoint is built, because the endpoint is
        // created from this config.
        conf.setParameter("url", strXmlUrl);
        conf.setParameter("charset", strEncoding);
        HttpEndpoint endpointConnector = new HttpEndpoint(conf);
        ResponseBuffer responseReader = new ResponseBuffer(null);
        HttpConnection connection = new HttpConnection(endpointConnector, false);
        connection.setResponseHandler(responseReader);
        try {
            // Any exception from the GET becomes a CoreException carrying its message, and the
            // finally block closes the connection either way.
            connection.sendGet();
        } catch (Exception e) {
           throw CrmErrorMessages.newException("CoreException", ExceptionMessages.messageOf(e), new Object[0]);
        } finally {
            connection.close();
        }
        strText = responseReader.getText(strEncoding);
        // A null or empty body counts as failure, and the message names the URL.
        if (StringUtil.isNullOrEmpty(strText)) {
            throw CrmErrorMessages.newException("CoreException", "Data could not be obtained from {0}", new Object[]{strXmlUrl});
        } else {
            return strText;
        }
    }
    		
    /**
     * Posts a SOAP envelope and returns the response.
     *
     * @param config The configuration collection.
     * @param strUrl The URL to which the envelope is posted.
     * @param strEnvelope The SOAP envelope to post.
     * @param strContentType The content type; application/soap+xml if empty.
     * @param writer The response handler; a new buffer if null.
     * @param strLogger The logger name.
     * @param nLogLevel The log level.
     * @return The response content.
     */
    public static String postEnvelope(ExecuteRequest config, String strUrl, String strEnvelope,
            String strContentType, ResponseHandler writer, String strLogger, int nLogLevel) throws CrmException {
        // Stays empty unless a fault is parsed below.
        String strReasonText = "";

        config.setParameter("url", strUrl);
        config.setParameter("charset", "utf-8");
        // The connectionpoolkey is set to the OAuth access token under OAuth and to the user name
        // otherwise.
        String strAuthScheme = config.getParameter("authscheme");
        if (!StringUtil.isNullOrEmpty(strAuthScheme) && StringUtil.equalsIgnoreCase(strAuthScheme, "OAuth")) {    
            config.setParameter("connectionpoolkey", config.getParameter("oauthaccesstoken"));
        }
        else {
            config.setParameter("connectionpoolkey", config.getParameter("user"));        
        }
        // An empty content type defaults to application/soap+xml.
        if (StringUtil.isNullOrEmpty(strContentType)) {
            config.setParameter("contenttype", "application/soap+xml");            
        }
        else {
            config.setParameter("contenttype", strContentType);    
        }
        // Each of the error code and message gets two XPaths: index 0 reads the
        // OrganizationServiceFault detail, index 1 the standard SOAP Subcode or Reason.
        config.setIndexedParameter("errorcodepath", "/Envelope/Body/Fault/Detail/OrganizationServiceFault/ErrorCode", 0);
        config.setIndexedParameter("errorcodepath", "/Envelope/Body/Fault/Code/Subcode/Value", 1);
        config.setIndexedParameter("errormessagepath", "/Envelope/Body/Fault/Detail/OrganizationServiceFault/Message", 0);
        config.setIndexedParameter("errormessagepath", "/Envelope/Body/Fault/Reason/Text", 1);        

        HttpEndpoint endpointConnector = new HttpEndpoint(config);
        // Masking is switched on and the o:Password element is registered as sensitive, so the
        // credential in the envelope is covered by the endpoint's masking.
        endpointConnector.setMaskSensitiveData(true);
        endpointConnector.addSensitiveTag("o:Password");        
        // Without a handler the response is collected in a fresh ResponseBuffer, whose content is
        // returned at the end.
        if (writer == null) {
            writer = new ResponseBuffer(null);
        }

        HttpConnection connection = new HttpConnection(endpointConnector);
        connection.setRequestBody(strEnvelope);
        connection.setResponseHandler(writer);
        try {
            connection.sendPost();
        } catch (Exception e) {
            // The handler may already hold a fault body; if it is empty, the transport exception's
            // message is all there is to report.
            String strFaultResponse = writer.getContent();
            if (StringUtil.isNullOrEmpty(strFaultResponse)) {
               throw CrmErrorMessages.newException("CoreException", ExceptionMessages.messageOf(e), new Object[0]);
            }

            // Example: a fault whose Reason/Text is "Invalid user" gives "Server reported error:
            // Invalid user". With no Reason/Text the whole response is the reason, and if parsing
            // throws the empty result falls back to the raw response below.
            strReasonText = getFaultReason(strFaultResponse);
            String strSubCode = getFaultSubcode(strFaultResponse);

            if (StringUtil.isNullOrEmpty(strReasonText)) {
                strReasonText = strFaultResponse;
            }

            // The raw fault is logged only when a logger name is given and the level is 3 or more.
            if (!StringUtil.isNullOrEmpty(strLogger) && nLogLevel >= 3) {
                Logger.getLogger(strLogger).log(3, StringUtil.format("Post Envelope [Response Error]{0}", new String[]{strFaultResponse}));
            }

            // The subcode check comes first, so an expired context takes precedence over the
            // primary-key case.
            if (StringUtil.equalsIgnoreCase(strSubCode, BAD_CONTEXT_TOKEN_FAULT)) {
               throw CrmErrorMessages.newException("CoreException", CrmErrorMessages.SecurityContextExpired, new Object[0]);
            } else {
                // A missing or unparseable ErrorCode reads as 0, which never matches the code, so
                // those faults fall through to CoreException.
                if (StringUtil.toBoolean(config.getParameter("allowupdatewithoutprimarykey"), false)) {
                    int nErrorCode = getFaultErrorCode(strFaultResponse);
                    if (nErrorCode == PRIMARY_KEY_ERROR_CODE) {
                        // Unlike the response log above, this line ignores nLogLevel and needs
                        // only a logger name.
                        if (!StringUtil.isNullOrEmpty(strLogger)) {
                            Logger.getLogger(strLogger).log(3, StringUtil.format("Post Envelope [PRIMARY KEY Error]{0}", new String[]{strReasonText}));
                        }
                       throw CrmErrorMessages.newException("PrimaryKeyNotExistException", strReasonText, new Object[0]);
                    }
                }

               throw CrmErrorMessages.newException("CoreException", strReasonText, new Object[0]);
            }
        } finally {
            connection.close();
        }

        // Reached only when sendPost did not throw; the handler's content is the response text.
        return writer.getContent();
    }

    /**
     * A generic method to post a SOAP envelope to the server and parse the response.
     * 
     * @param config The configuration collection.
     * @param strUrl The URL to which the request is posted.
     * @param strEnvelope The SOAP envelope to post.
     * @param strContentType The content-type information.
     * @param handler The response handler.
     * @param strLogger The logger name.
     * @param nLogLevel The log level.
     * @throws CrmException
     */
    public static void postSoapAction(ExecuteRequest config, String strUrl, String strEnvelope,
            String strContentType, SoapResponseHandler handler, String strLogger, int nLogLevel) throws CrmException {
        // Same config preparation as postEnvelope but with no sensitive-data masking; the response
        // goes to the caller's handler and nothing is returned.
        config.setParameter("url", strUrl);        
        String strAuthScheme = config.getParameter("authscheme");
        if (!StringUtil.isNullOrEmpty(strAuthScheme) && StringUtil.equalsIgnoreCase(strAuthScheme, "OAuth")) {    
            config.setParameter("connectionpoolkey", config.getParameter("oauthaccesstoken"));
        }
        else {
            config.setParameter("connectionpoolkey", config.getParameter("user"));        
        }
        config.setParameter("charset", "utf-8");
        if (StringUtil.isNullOrEmpty(strContentType)) {
            config.setParameter("contenttype", "application/soap+xml");            
        }
        else {
            config.setParameter("contenttype", strContentType);    
        }
        config.setIndexedParameter("errorcodepath", "/Envelope/Body/Fault/Detail/OrganizationServiceFault/ErrorCode", 0);
        config.setIndexedParameter("errorcodepath", "/Envelope/Body/Fault/Code/Subcode/Value", 1);
        config.setIndexedParameter("errormessagepath", "/Envelope/Body/Fault/Detail/OrganizationServiceFault/Message", 0);
        config.setIndexedParameter("errormessagepath", "/Envelope/Body/Fault/Reason/Text", 1);        
        HttpEndpoint endpointConnector = new HttpEndpoint(config);
        HttpConnection connection = new HttpConnection(endpointConnector);
        connection.setRequestBody(strEnvelope);
        connection.setResponseHandler(handler);
        try {
            connection.sendPost();
        } catch (CrmException ee) {
            // Only CrmException is caught; the handler's own parsed error, if any, wins over the
            // transport error, which is otherwise wrapped with ee as cause. Other exceptions pass
            // through, and the connection is still closed.
            CrmException error = handler.getError();
            if (error != null) {
               throw error;
            } else {
               throw new CrmException("CoreException", ExceptionMessages.messageOf(ee), ee);
            }
        } finally {
            connection.close();
        }
    }

    /**
     * Variant for services that take a SOAPAction header: the content type is fixed to text/xml;
     * charset=utf-8, and a Bearer header built from oauthaccesstoken is sent whatever authscheme
     * says.
     */
    public static void postSoapAction(ExecuteRequest config, String strUrl, String strSoapAction,
        String strRequestBody, SoapResponseHandler handler)
        throws CrmException
    {
        config.setParameter("url", strUrl);        
        String strAuthScheme = config.getParameter("authscheme");
        if(!StringUtil.isNullOrEmpty(strAuthScheme) && StringUtil.equalsIgnoreCase(strAuthScheme, "OAuth"))
            config.setParameter("connectionpoolkey", config.getParameter("oauthaccesstoken"));
        else
            config.setParameter("connectionpoolkey", config.getParameter("user"));
        config.setParameter("charset", "utf-8");
        config.setParameter("contenttype", "text/xml; charset=utf-8");
        config.setIndexedParameter("errorcodepath", "/Envelope/Body/Fault/Detail/OrganizationServiceFault/ErrorCode", 0);
        config.setIndexedParameter("errorcodepath", "/Envelope/Body/Fault/Code/Subcode/Value", 1);
        config.setIndexedParameter("errormessagepath", "/Envelope/Body/Fault/Detail/OrganizationServiceFault/Message", 0);
        config.setIndexedParameter("errormessagepath", "/Envelope/Body/Fault/Reason/Text", 1);
        HttpEndpoint endpointConnector = new HttpEndpoint(config);
        endpointConnector.setHeader("SOAPAction", strSoapAction);
        endpointConnector.setAuthorization("Bearer " + config.getParameter("oauthaccesstoken"));
        // The URL is set on the endpoint directly as well as through the url parameter written
        // above.
        endpointConnector.setRequestUrl(strUrl);
        HttpConnection connection = new HttpConnection(endpointConnector);
        connection.setRequestBody(strRequestBody);
        connection.setResponseHandler(handler);
        try
        {
            connection.sendPost();
        }
        catch(CrmException ee)
        {
            CrmException error = handler.getError();
            if(error != null)
                throw error;
            else
                throw new CrmException("CoreException", ExceptionMessages.messageOf(ee), ee);
        }
        finally
        {
            connection.close();
        }
    }
    
    /**
     * Returns 0 when the ErrorCode node is absent or reading throws, or when toInt falls back to
     * its 0 default; the reader is reset in finally on every path.
     */
    private static int getFaultErrorCode(String strSoapResponse) {
        XmlReader xmlReader = new XmlReader();
        int nErrorCode = 0;
        try {
             xmlReader.setConfig("ResolveXPathOnSet=true");
             xmlReader.setInput(strSoapResponse);
             if (xmlReader.hasXPath("/Envelope/Body/Fault/Detail/OrganizationServiceFault/ErrorCode")) {
                xmlReader.setXPath("/Envelope/Body/Fault/Detail/OrganizationServiceFault/ErrorCode");
                nErrorCode = StringUtil.toInt(xmlReader.getText(), 0);
            }
        } catch (Exception e) {

        } finally {
           xmlReader.reset();
        }
        return nErrorCode;
    }
    
    /**
     * Gets the faultstring from the SOAP response.
     * @param strFault The fault string (response received from the server).
     * @return The faultstring from the response.
     */
    public static String getFaultReason(String strFault) {
        // Returns "Server reported error: " plus Reason/Text when that node exists, the whole
        // input when it does not, and an empty string if parsing throws.
        XmlReader xmlReader = new XmlReader();
        String strResult = "";
        try {
             xmlReader.setConfig("ResolveXPathOnSet=true");
             xmlReader.setInput(strFault);
             if (xmlReader.hasXPath("/Envelope/Body/Fault/Reason/Text")) {
                xmlReader.setXPath("/Envelope/Body/Fault/Reason/Text");
                strResult = "Server reported error: " + xmlReader.getText();
            }
            else {
                strResult = strFault;
            }
        } catch (Exception e) {

        } finally {
           xmlReader.reset();
        }
        return strResult;
    }
    
    /**
     * Returns the Subcode/Value text, the whole input when that node is missing, or an empty
     * string if parsing throws; postEnvelope compares the result with BAD_CONTEXT_TOKEN_FAULT.
     */
    public static String getFaultSubcode(String strFault) {
        XmlReader xmlReader = new XmlReader();
        String strResult = "";
        try {
             xmlReader.setConfig("ResolveXPathOnSet=true");
             xmlReader.setInput(strFault);
             if (xmlReader.hasXPath("/Envelope/Body/Fault/Code/Subcode/Value")) {
                xmlReader.setXPath("/Envelope/Body/Fault/Code/Subcode/Value");
                strResult = xmlReader.getText();
            }
            else {
                strResult = strFault;
            }
        } catch (Exception e) {

        } finally {
           xmlReader.reset();
        }
        return strResult;
    }	

}

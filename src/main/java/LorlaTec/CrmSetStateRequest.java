/*
 * Builds and sends a SOAP Execute request that changes a CRM record's state and status, then
 * records success or the error as one output row. The request XML is chosen by entity and state
 * code. Opportunity state 1 or 2 becomes a WinOpportunity or LoseOpportunity close, incident state
 * 1 becomes CloseIncident, quote state 3 becomes CloseQuote, and anything else becomes a generic
 * SetState. The close templates are filled in two passes: once when the class loads, with fixed
 * entity names, and again on each call, with the record id, subject and status.
 */
package LorlaTec;

public class CrmSetStateRequest extends BaseCrmRequest implements SoapOperation, NamedAction
{
  /**
   * Placeholders: {0} is the entity logical name, {1} its id, {2} the state value and {3} the
   * status value.
   */
  private static String setStateParametersXml = "\n      <a:Parameters xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n        <a:KeyValuePairOfstringanyType>\n          <c:key>EntityMoniker</c:key>\n          <c:value i:type=\"a:EntityReference\">\n            <a:Id>{1}</a:Id>\n            <a:LogicalName>{0}</a:LogicalName>\n            <a:Name i:nil=\"true\" />\n          </c:value>\n        </a:KeyValuePairOfstringanyType>\n        <a:KeyValuePairOfstringanyType>\n          <c:key>State</c:key>\n          <c:value i:type=\"a:OptionSetValue\">\n            <a:Value>{2}</a:Value>\n          </c:value>\n        </a:KeyValuePairOfstringanyType>\n        <a:KeyValuePairOfstringanyType>\n          <c:key>Status</c:key>\n          <c:value i:type=\"a:OptionSetValue\">\n            <a:Value>{3}</a:Value>\n          </c:value>\n        </a:KeyValuePairOfstringanyType>\n      </a:Parameters>\n      <a:RequestId i:nil=\"true\" />\n      <a:RequestName>SetState</a:RequestName>";
  /**
   * Wraps the SetState parameters in Body and Execute elements; the string starts at soap:Body and
   * ends with the closing soap:Envelope tag.
   */
  private static String setStateEnvelope = "\n<soap:Body>\n  <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\">\n    <request xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">" + setStateParametersXml + "\n    </request>" + "\n  </Execute>" + "\n</soap:Body>" + "\n</soap:Envelope>";
  /**
   * Shared close template: {0} is the parameter key and entity name, {1} the reference attribute,
   * {2} the record id, {3} the referenced entity, {4} the subject, {5} the created entity's
   * logical name, {6} the status value and {7} the request name.
   */
  private static String entityParametersXml = "\n      <a:Parameters xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n        <a:KeyValuePairOfstringanyType>\n          <c:key>{0}</c:key>\n          <c:value i:type=\"a:Entity\">\n            <a:Attributes>\n              <a:KeyValuePairOfstringanyType>\n                <c:key>{1}</c:key>\n                <c:value i:type=\"a:EntityReference\">\n                  <a:Id>{2}</a:Id>\n                  <a:LogicalName>{3}</a:LogicalName>\n                  <a:Name i:nil=\"true\" />\n                </c:value>\n              </a:KeyValuePairOfstringanyType>\n              <a:KeyValuePairOfstringanyType>\n                <c:key>subject</c:key>\n                <c:value i:type=\"d:string\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{4}</c:value>\n              </a:KeyValuePairOfstringanyType>\n            </a:Attributes>\n            <a:EntityState i:nil=\"true\" />\n            <a:FormattedValues />\n            <a:Id>00000000-0000-0000-0000-000000000000</a:Id>\n            <a:LogicalName>{5}</a:LogicalName>\n            <a:RelatedEntities />\n          </c:value>\n        </a:KeyValuePairOfstringanyType>\n        <a:KeyValuePairOfstringanyType>\n          <c:key>Status</c:key>\n          <c:value i:type=\"a:OptionSetValue\">\n            <a:Value>{6}</a:Value>\n          </c:value>\n        </a:KeyValuePairOfstringanyType>\n      </a:Parameters>\n      <a:RequestId i:nil=\"true\" />\n      <a:RequestName>{7}</a:RequestName>";
  private static String entityEnvelope = "\n<soap:Body>\n  <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\">\n    <request xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">" + entityParametersXml + "\n    </request>" + "\n  </Execute>" + "\n</soap:Body>" + "\n</soap:Envelope>";
  /**
   * The first pass writes the literals "{0}" to "{3}" into slots 2, 4, 6 and 7, so the result
   * holds new placeholders for id, subject, status and request name, which are filled later on
   * each call.
   */
  private static String opportunityCloseRequest = StringUtil.format(entityEnvelope, new String[] { "OpportunityClose", "opportunityid", "{0}", "opportunity", "{1}", "opportunityclose", "{2}", "{3}" });
  private static String opportunityCloseEntityRequest = StringUtil.format(entityParametersXml, new String[] { "OpportunityClose", "opportunityid", "{0}", "opportunity", "{1}", "opportunityclose", "{2}", "{3}" });
  /**
   * Here the request name is fixed to CloseIncident, so the second pass needs only id, subject and
   * status as {0} to {2}.
   */
  private static String incidentResolutionRequest = StringUtil.format(entityEnvelope, new String[] { "IncidentResolution", "incidentid", "{0}", "incident", "{1}", "incidentresolution", "{2}", "CloseIncident" });
  private static String incidentResolutionEntityRequest = StringUtil.format(entityParametersXml, new String[] { "IncidentResolution", "incidentid", "{0}", "incident", "{1}", "incidentresolution", "{2}", "CloseIncident" });
  private static String quoteCloseRequest = StringUtil.format(entityEnvelope, new String[] { "QuoteClose", "quoteid", "{0}", "quote", "{1}", "quoteclose", "{2}", "CloseQuote" });
  private static String quoteCloseEntityRequest = StringUtil.format(entityParametersXml, new String[] { "QuoteClose", "quoteid", "{0}", "quote", "{1}", "quoteclose", "{2}", "CloseQuote" });
  protected static final String executeTemplate = "\n  <soap:Body>\n    <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n      <request xmlns:b=\"http://schemas.microsoft.com/xrm/2011/Contracts\">          {0}\n        <b:RequestId i:nil=\"true\" />\n        <b:RequestName>{1}</b:RequestName>\n      </request>\n    </Execute>\n  </soap:Body>\n</soap:Envelope>";
  /**
   * These are set by buildRequestXml from the settings on each call.
   */
  protected String entitySetName = "";
  protected String entityId = "";
  protected String stateCode = "";
  protected String statusCode = "";
  protected String subject = "";

  @Override
  public String getLabel()
  {
    return "";
  }

  @Override
  public void execute(ExecutionContext context)
    throws CrmException
  {
    // initialize is called before this.settings is read below.
    initialize(context);

    // Both the service URL and the persisted server version must be present before any connector
    // is created.
    CrmConstants.requireNonEmpty(CrmConstants.crmUrl, this.settings);
    CrmConstants.requireNonEmpty("_persist_serverversion", this.settings);
    try
    {
      SoapConnector connector = createConnector();
      // The endpoint is the configured CRM URL with ORGANIZATION_SERVICE appended.
      String url = this.settings.getParameter(CrmConstants.crmUrl) + ORGANIZATION_SERVICE;
      connector.sendAction(url, buildRequestXml());
    }
    catch (CrmException e) {
      throw e;
    } catch (Exception e) {
      throw CrmErrorMessages.newException("CoreException", ExceptionMessages.getMessage(e), new Object[0]);
    }
  }

  @Override
  public void handleResponse(Object response)
    throws CrmException
  {
    // The response must be an ExecuteResponse2. A failure writes success=false plus its error code
    // and message, and commitRow emits one row in either case.
    ExecuteResponse2 result = (ExecuteResponse2)response;
    if (result.success) {
      this.output.setValue("success", "true");
    } else {
      this.output.setValue("success", "false");
      this.output.setValue("errorcode", result.errorCode);
      this.output.setValue("errormessage", result.errorMessage);
    }
    this.output.commitRow();
  }

  protected SoapResponseParser createEnvelopeBuilder()
  {
    return SoapResponseParser.forRequest(this);
  }

  protected SoapConnector createConnector()
  {
    // The connector gets the settings and a response parser created for this request.
    return SoapConnector.createAuthHandler(this.settings, createEnvelopeBuilder());
  }

  /**
   * Reads and checks the target settings, then picks a template by entity and state code.
   * EntitySet, Id, StateCode and StatusCode are required in that order, and each one that is
   * missing raises a CoreException naming it. Subject is optional and may be null.
   */
  protected String buildRequestXml()
    throws CrmException
  {
    this.entitySetName = this.settings.getParameter(CrmConstants.entitySet);
    if (StringUtil.isNullOrEmpty(this.entitySetName)) {
      throw CrmErrorMessages.newException("CoreException", "The EntitySet attribute is null or empty", new Object[0]);
    }

    this.entityId = this.settings.getParameter(CrmConstants.idName);
    if (StringUtil.isNullOrEmpty(this.entityId)) {
      throw CrmErrorMessages.newException("CoreException", "The Id attribute is null or empty", new Object[0]);
    }

    this.stateCode = this.settings.getParameter(CrmConstants.stateCode);
    if (StringUtil.isNullOrEmpty(this.stateCode)) {
      throw CrmErrorMessages.newException("CoreException", "The StateCode is null or empty.", new Object[0]);
    }

    this.statusCode = this.settings.getParameter(CrmConstants.statusCode);
    if (StringUtil.isNullOrEmpty(this.statusCode)) {
      throw CrmErrorMessages.newException("CoreException", "The StatusCode is null or empty.", new Object[0]);
    }

    this.subject = this.settings.getParameter(CrmConstants.subject);
    // Example: entity opportunity, state 1 and status 3 give an OpportunityClose Execute with
    // RequestName WinOpportunity. State 2 gives LoseOpportunity, and any other opportunity state
    // falls through to SetState.
    if (this.entitySetName.equals("opportunity")) {
      if (this.stateCode.equals("1"))
        return StringUtil.format(opportunityCloseRequest, new String[] { this.entityId, this.subject, this.statusCode, "WinOpportunity" });
      if (this.stateCode.equals("2"))
        return StringUtil.format(opportunityCloseRequest, new String[] { this.entityId, this.subject, this.statusCode, "LoseOpportunity" });
    }
    else if (this.entitySetName.equals("incident")) {
      // Incidents take the close path only for state 1 and quotes only for state 3; other
      // combinations fall through.
      if (this.stateCode.equals("1"))
        return StringUtil.format(incidentResolutionRequest, new String[] { this.entityId, this.subject, this.statusCode });
    }
    else if ((this.entitySetName.equals("quote")) && (this.stateCode.equals("3"))) {
      return StringUtil.format(quoteCloseRequest, new String[] { this.entityId, this.subject, this.statusCode });
    }
    // This is the fallback for every other entity or state: a generic SetState carrying entity,
    // id, state and status in that order.
    return StringUtil.format(setStateEnvelope, new String[] { this.entitySetName, this.entityId, this.stateCode, this.statusCode });
  }

  /**
   * Static form of the same selection, for callers that already hold the values. parametersOnly
   * picks the Parameters fragment without the Body and Execute wrapper. parametersOnly,
   * logicalName and state must be non-null, since they are unboxed or compared with equals.
   */
  public static String formatRequest(String paramString1, String logicalName, String entityId, String state, String status, String subject, Boolean parametersOnly)
    throws CrmException
  {
    if (logicalName.equals("opportunity"))
    {
      if (state.equals("1")) {
        String template = parametersOnly ? opportunityCloseEntityRequest : opportunityCloseRequest;
        return StringUtil.format(template, new Object[] { entityId, subject, status, "WinOpportunity" });
      }if (state.equals("2")) {
        String template = parametersOnly ? opportunityCloseEntityRequest : opportunityCloseRequest;
        return StringUtil.format(template, new Object[] { entityId, subject, status, "LoseOpportunity" });
      }
    }
    else if (logicalName.equals("incident")) {
      if (state.equals("1")) {
        String template = parametersOnly ? incidentResolutionEntityRequest : incidentResolutionRequest;
        return StringUtil.format(template, new Object[] { entityId, subject, status });
      }
    }
    else if ((logicalName.equals("quote")) && (state.equals("3"))) {
      String template = parametersOnly ? quoteCloseEntityRequest : quoteCloseRequest;
      return StringUtil.format(template, new Object[] { entityId, subject, status });
    }
    // Generic SetState fallback, as in buildRequestXml, with arguments in logical name, id, state
    // and status order.
    String template = parametersOnly ? setStateParametersXml : setStateEnvelope;
    return StringUtil.format(template, new Object[] { logicalName, entityId, state, status });
  }
}

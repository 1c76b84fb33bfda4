package LorlaTec;

/**
 * The Execute of one organization request, named at creation: Create, Update and Upsert of a Target entity (entityset,
 * id, the attributes fragment requestattributes of RequestXmlBuilder.buildAttributes, keyattributes), Delete (entityset,
 * id), Assign (entityset, id, assigneeid, assigneetype User or Team), InsertOptionValue (entityset and logicalname, or
 * the global option set logicalname; optionsetvalue, optionsetstring, languagecode), and Associate, Disassociate,
 * ExecuteWorkflow with the parameters of RequestXmlBuilder.buildParameters. With entitycount the indexed values of
 * that many records go as one ExecuteMultiple. A row a response: success (errorcode, errormessage) and the Id CRM gives.
 */
public class CrmOrganizationRequest extends BaseCrmRequest
{
  private static final String C11 = "http://schemas.microsoft.com/xrm/2011/Contracts";
  private static final String EXECUTE = "\n<soap:Body>\n  <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n{0}\n  </Execute>\n</soap:Body>\n</soap:Envelope>";
  private static final String REQUEST = "    <{2} i:type=\"a:{0}Request\"{3}>\n      <a:Parameters xmlns:b=\"" + C11 + "\" xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">{1}\n      </a:Parameters>\n      <a:RequestId i:nil=\"true\" />\n      <a:RequestName>{0}</a:RequestName>\n    </{2}>";
  private static final String TARGET_ENTITY = "\n        <b:KeyValuePairOfstringanyType>\n          <c:key>Target</c:key>\n          <c:value i:type=\"b:Entity\">\n            <b:Attributes>{0}\n            </b:Attributes>\n            <b:EntityState i:nil=\"true\" />\n            <b:FormattedValues />\n            <b:Id>{1}</b:Id>{3}\n            <b:LogicalName>{2}</b:LogicalName>\n            <b:RelatedEntities />\n          </c:value>\n        </b:KeyValuePairOfstringanyType>";
  private static final String REFERENCE = "\n        <b:KeyValuePairOfstringanyType>\n          <c:key>{0}</c:key>\n          <c:value i:type=\"b:EntityReference\">\n            <b:Id>{1}</b:Id>\n            <b:LogicalName>{2}</b:LogicalName>\n            <b:Name i:nil=\"true\" />\n          </c:value>\n        </b:KeyValuePairOfstringanyType>";
  private static final String TYPED = "\n        <b:KeyValuePairOfstringanyType>\n          <c:key>{0}</c:key>\n          <c:value i:type=\"d:{1}\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{2}</c:value>\n        </b:KeyValuePairOfstringanyType>";
  private static final String LABEL = "\n        <b:KeyValuePairOfstringanyType>\n          <c:key>Label</c:key>\n          <c:value i:type=\"b:Label\">\n            <b:LocalizedLabels>\n              <b:LocalizedLabel>\n                <MetadataId i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n                <HasChanged i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n                <b:IsManaged i:nil=\"true\" />\n                <b:Label>{0}</b:Label>\n                <b:LanguageCode>{1}</b:LanguageCode>\n              </b:LocalizedLabel>\n            </b:LocalizedLabels>\n            <b:UserLocalizedLabel i:nil=\"true\" />\n          </c:value>\n        </b:KeyValuePairOfstringanyType>";
  private static final String EMPTY_ID = "00000000-0000-0000-0000-000000000000";
  private final String requestName;

  public CrmOrganizationRequest(String requestName)
  {
    this.requestName = requestName;
  }

  @Override
  public void execute(ExecutionContext context) throws CrmException
  {
    initialize(context);
    CrmConstants.requireNonEmpty(CrmConstants.crmUrl, settings);
    String body;
    try
    {
      int count = StringUtil.toInt(settings.getParameter("entitycount"), -1);
      if (count < 0)
        body = StringUtil.format(EXECUTE, StringUtil.format(REQUEST, requestName, buildParameters(0), "request", " xmlns:a=\"" + C11 + "\""));
      else
      {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < count; i++)
          items.append(StringUtil.format(REQUEST, requestName, buildParameters(i), "c:OrganizationRequest", ""));
        body = wrapInEnvelope(items.toString());
      }
    }
    catch (CrmException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw CrmErrorMessages.newException("CoreException", ExceptionMessages.getMessage(e), new Object[0]);
    }
    createConnector().sendAction(settings.getParameter(CrmConstants.crmUrl) + ORGANIZATION_SERVICE, body);
  }

  /** The parameters of the request for the record at the index. */
  private String buildParameters(int index) throws Exception
  {
    String entity = text(settings.getParameterAt(CrmConstants.entitySet, index));
    String id = text(settings.getParameterAt(CrmConstants.idName, index));
    if (requestName.equals("Create") || requestName.equals("Update") || requestName.equals("Upsert"))
      return StringUtil.format(TARGET_ENTITY, StringUtil.valueOrDefault(settings.getParameterAt(CrmConstants.requestAttributes, index), ""),
          StringUtil.isNullOrEmpty(id) ? EMPTY_ID : id, entity, StringUtil.valueOrDefault(settings.getParameterAt("keyattributes", index), ""));
    if (requestName.equals("Delete"))
      return StringUtil.format(REFERENCE, "Target", id, entity);
    if (requestName.equals("Assign"))
    {
      CrmConstants.requireNonEmpty(CrmConstants.assigneeId, settings);
      String assignee = StringUtil.equalsIgnoreCase(settings.getParameter(CrmConstants.assigneeType), "Team") ? "team" : "systemuser";
      return StringUtil.format(REFERENCE, "Target", id, entity) + StringUtil.format(REFERENCE, "Assignee", text(settings.getParameter(CrmConstants.assigneeId)), assignee);
    }
    if (requestName.equals("InsertOptionValue"))
    {
      String parameters = StringUtil.isNullOrEmpty(entity) ? StringUtil.format(TYPED, "OptionSetName", "string", text(settings.getParameterAt(CrmConstants.logicalName, index)))
          : StringUtil.format(TYPED, "EntityLogicalName", "string", entity) + StringUtil.format(TYPED, "AttributeLogicalName", "string", text(settings.getParameterAt(CrmConstants.logicalName, index)));
      if (!StringUtil.isNullOrEmpty(settings.getParameterAt(CrmConstants.optionSetValue, index)))
        parameters += StringUtil.format(TYPED, "Value", "int", text(settings.getParameterAt(CrmConstants.optionSetValue, index)));
      return parameters + StringUtil.format(LABEL, text(settings.getParameterAt(CrmConstants.optionSetString, index)), text(settings.getParameter("languagecode")));
    }
    return RequestXmlBuilder.buildParameters(settings);
  }

  private static String text(String value)
  {
    return value == null ? null : StringUtil.encodeText(value);
  }
}

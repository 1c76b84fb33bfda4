package LorlaTec;

/** The names of the values the ops hand the SOAP actions, and the checks of the actions' required values. */
public final class CrmConstants
{
  public static final String iteratorKey = "iteratorkey";
  public static final String crmUrl = "crmurl";
  public static final String crmVersion = "crmversion";
  public static final String crmOnlineVersion = "crmonline";
  public static final String charset = "charset";
  public static final String useNameForPicklistValue = "usenameforpicklistvalue";
  public static final String includeCalculatedColumns = "includecalculatedcolumns";
  public static final String callerId = "CallerId";
  public static final String pageSize = "pagesize";
  public static final String top = "top";
  public static final String offset = "offset";
  public static final String pageCount = "pagecount";
  public static final String query = "query";
  public static final String select = "select";
  public static final String orderBy = "orderby";
  public static final String entitySet = "entityset";
  public static final String idName = "id";
  public static final String requestAttributes = "requestattributes";
  public static final String assigneeId = "assigneeid";
  public static final String assigneeType = "assigneetype";
  public static final String stateCode = "statecode";
  public static final String statusCode = "statuscode";
  public static final String subject = "subject";
  public static final String type = "type";
  public static final String schemaName = "schemaname";
  public static final String logicalName = "logicalname";
  public static final String optionSetValue = "optionsetvalue";
  public static final String optionSetString = "optionsetstring";
  public static final String description = "description";
  public static final String globalOptionSet = "globaloptionset";
  public static final String displayNameAttr = "displayname";
  public static final String propertyValue = "propertyvalue";
  public static final String referenceTo = "referenceto";
  public static final String partyId = "partyid";
  // CrmAttributeCreator reads under these names what OptionSetBulkInsert writes under type, entitySet, schemaName
  // (the DisplayName), optionSetValue and optionSetString
  public static final String attributeType = type;
  public static final String entityName = entitySet;
  public static final String displayName = schemaName;
  public static final String optionValue = optionSetValue;
  public static final String optionLabel = optionSetString;
  /** The values kept for a connection's session (SessionStateChecker). */
  public static final String[] persistKeys = { "_persist_serverversion", "_persist_languagecode", "_persist_pricingprecision",
      "_persist_sessionidentifier", "_persist_sessionsecuritydata", "_persist_sessionexpiredtime" };
  /** The connection settings that identify a session (SessionStateChecker.computeSessionHash). */
  public static final String[] connectionKeys = { "url", "user", "password", "authscheme", "domain", "organization" };

  private CrmConstants()
  {
  }

  public static void requireNonEmpty(String name, ExecuteRequest values) throws CrmException
  {
    if (StringUtil.isNullOrEmpty(values.getParameter(name)))
      throw CrmErrorMessages.newException("CoreException", CrmErrorMessages.ValueRequiredBracket, name);
  }

  /** Requires at least one value of an indexed attribute. */
  public static void requireCount(String name, ExecuteRequest values) throws CrmException
  {
    if (values.getCount(name) == 0)
      throw CrmErrorMessages.newException("CoreException", CrmErrorMessages.ValueRequiredBracket, name);
  }
}

package LorlaTec;

import java.util.Hashtable;

/**
 * Localized messages for CRM exceptions.
 */
public class CrmErrorMessages implements MessageLocalizer {
    /**
     * Created once while the class initializes, before any caller can reach format or
     * newException. The constructor's puts can use the String constants declared further down only
     * because each is a compile-time constant, which Java inlines and sets up first. If one of
     * them became a computed value, it would still be null when this runs. Hashtable.put would
     * then throw NullPointerException and the class would fail to initialize. The field is not
     * final, so format and both newException methods use whatever object it holds at call time,
     * including a subclass built through the protected constructor.
     */
    public static CrmErrorMessages instance = new CrmErrorMessages();
    /**
     * The number of inputs for RelatedEntityId and RelatedEntityLogicalName must match and must be greater than 0.
     */
    public final static String RelatedEntityCountMismatch = "The number of inputs for RelatedEntityId and RelatedEntityLogicalName must match and must be greater than 0.";

    /**
     * Only one entity may be related at a time in the CRM 4.0 SDK.
     */
    public final static String OnlyOneRelatedEntity = "Only one entity may be related at a time in the CRM 4.0 SDK.";

    /**
     * Internal config name and value cannot be empty.
     */
    public final static String InternalConfigEmpty = "Internal config name and value cannot be empty.";

    /**
     * The type {0} could not be resolved.
     */
    public final static String TypeNotResolved = "The type {0} could not be resolved.";

    /**
     * The value of {0} must be one of the values present in the following list: {1}
     */
    public final static String ValueNotInList = "The value of {0} must be one of the values present in the following list: {1}";

    /**
     * The Id must be specified in an update.
     */
    public final static String IdRequiredForUpdate = "The Id must be specified in an update.";

    /**
     * Aggregate functions cannot be used with JOIN.
     */
    public final static String AggregateWithJoin = "Aggregate functions cannot be used with JOIN.";

    /**
     * GROUP BY in the query is not supported by CRM 4.0.
     */
    public final static String GroupByUnsupported = "GROUP BY in the query is not supported by CRM 4.0.";

    /**
     * CRM 4.0 does not support more than one aggregate function.
     */
    public final static String MultipleAggregates = "CRM 4.0 does not support more than one aggregate function.";

    /**
     * The column {0} does not belong to the table {1}.
     */
    public final static String ColumnNotInTable = "The column {0} does not belong to the table {1}.";

    /**
     * The column '{0}' does not exist in the table '{1}'.
     */
    public final static String ColumnNotExist = "The column '{0}' does not exist in the table '{1}'.";

    /**
     * The current version does not support more than two tables in a JOIN.
     */
    public final static String TooManyJoinTables = "The current version does not support more than two tables in a JOIN.";

    /**
     * The count of the parameters must be 1.
     */
    public final static String ParameterCountNotOne = "The count of the parameters must be 1.";

    /**
     * * is invalid for the COUNT_DISTINCT function.
     */
    public final static String CountDistinctStar = "* is invalid for the COUNT_DISTINCT function.";

    /**
     * The aggregate function {0} used in the query is not supported by CRM 4.0.
     */
    public final static String AggregateUnsupported = "The aggregate function {0} used in the query is not supported by CRM 4.0.";

    /**
     * The column {0} must belong to the group and the aggregate functions.
     */
    public final static String ColumnNotInGroup = "The column {0} must belong to the group and the aggregate functions.";

    /**
     * An aggregation function (COUNT, SUM, AVG etc.) is required when using the GROUP BY clause.
     */
    public final static String AggregateRequiredForGroupBy = "An aggregation function (COUNT, SUM, AVG etc.) is required when using the GROUP BY clause.";

    /**
     * '{0}' is a combined primary key and cannot be used with any other comparison except '='.
     */
    public final static String CompositeKeyComparison = "'{0}' is a combined primary key and cannot be used with any other comparison except '='.";

    /**
     * {0} has an invalid format in the WHERE clause.
     */
    public final static String InvalidWhereFormat = "{0} has an invalid format in the WHERE clause.";

    /**
     * Specifying the StatusCode field in the WHERE clause is not supported.
     */
    public final static String StatusCodeInWhere = "Specifying the StatusCode field in the WHERE clause is not supported.";

    /**
     * An Id field must be used to submit the Lookup, Customer, and Owner columns.
     */
    public final static String IdFieldRequiredForLookup = "An Id field must be used to submit the Lookup, Customer, and Owner columns.";

    /**
     * The data type {0} is not currently supported.
     */
    public final static String DataTypeUnsupported = "The data type {0} is not currently supported.";

    /**
     * The Id must be specified to delete an entity in Dynamics CRM.
     */
    public final static String IdRequiredForDelete = "The Id must be specified to delete an entity in Dynamics CRM.";

    /**
     * Batch UPDATE queries (UPDATE-SELECT) are not supported in CRM 4.0 and 2011.
     */
    public final static String BatchUpdateUnsupported = "Batch UPDATE queries (UPDATE-SELECT) are not supported in CRM 4.0 and 2011.";

    /**
     * Upsert queries (UPDATE-SELECT) are not supported in CRM 2011.
     */
    public final static String UpsertUnsupported = "Upsert queries (UPDATE-SELECT) are not supported in CRM 2011.";

    /**
     * Upsert queries (UPDATE-SELECT) are not supported in CRM 2011.
     */

    public final static String UpsertUnsupportedDuplicate = "Upsert queries (UPDATE-SELECT) are not supported in CRM 2011.";


    /**
     * Batch INSERT queries (INSERT-SELECT) are not supported in CRM 4.0 and 2011.
     */
    public final static String BatchInsertUnsupported = "Batch INSERT queries (INSERT-SELECT) are not supported in CRM 4.0 and 2011.";

    /**
     * Unable to determine the name of the temporary table used to perform the bulk operation.
     */
    public final static String TempTableNameUnknown = "Unable to determine the name of the temporary table used to perform the bulk operation.";

    /**
     * The ListMember table does not support the update operation
     */
    public final static String ListMemberNoUpdate = "The ListMember table does not support the update operation";

    /**
     * The CampaignItem table does not support the update operation.
     */
    public final static String CampaignItemNoUpdate = "The CampaignItem table does not support the update operation.";

    /**
     * The {0} column must be specified to update an entity in Dynamics CRM.
     */
    public final static String ColumnRequiredForUpdate = "The {0} column must be specified to update an entity in Dynamics CRM.";

    /**
     * Could not update the read-only column {0}.
     */
    public final static String ReadOnlyColumnUpdate = "Could not update the read-only column {0}.";

    /**
     * You cannot include any other fields when updating StateCode and StatusCode.
     */
    public final static String StateStatusWithOtherFields = "You cannot include any other fields when updating StateCode and StatusCode.";

    /**
     * No table found in this operation.
     */
    public final static String NoTableInOperation = "No table found in this operation.";

    /**
     * The values do not match to the columns.
     */
    public final static String ValuesColumnsMismatch = "The values do not match to the columns.";

    /**
     * The columns in the table {0} could not be found.
     */
    public final static String ColumnsNotFound = "The columns in the table {0} could not be found.";

    /**
     * The insert/update could not be executed: The column {0} is read-only.
     */
    public final static String InsertUpdateReadOnly = "The insert/update could not be executed: The column {0} is read-only.";

    /**
     * The Id cannot be specified when inserting an entity in Dynamics CRM.
     */
    public final static String IdNotAllowedOnInsert = "The Id cannot be specified when inserting an entity in Dynamics CRM.";

    /**
     * The data could not be inserted: The StatusCode was specified. Update the StatusCode after the insert.
     */
    public final static String InsertStatusCodeSpecified = "The data could not be inserted: The StatusCode was specified. Update the StatusCode after the insert.";

    /**
     * The data could not be inserted: The StateCode was specified. Update the StateCode after the insert.
     */
    public final static String InsertStateCodeSpecified = "The data could not be inserted: The StateCode was specified. Update the StateCode after the insert.";

    /**
     * The table specified in the JOIN criteria does not match the tables in the JOIN.
     */
    public final static String JoinTableMismatch = "The table specified in the JOIN criteria does not match the tables in the JOIN.";

    /**
     * {0} JOIN is not supported in the current version.
     */
    public final static String JoinTypeUnsupported = "{0} JOIN is not supported in the current version.";

    /**
     * The FetchXML specified does not correspond to the {0} table selected. Select data from the same table as the FetchXML is designed to return data from.
     */
    public final static String FetchXmlTableMismatch = "The FetchXML specified does not correspond to the {0} table selected. Select data from the same table as the FetchXML is designed to return data from.";

    /**
     * Both the StateCode and StatusCode are required to update the object's state.
     */
    public final static String BothStateAndStatusRequired = "Both the StateCode and StatusCode are required to update the object's state.";

    /**
     * The bulk operation could not be executed: The StatusCode was specified. StatusCode and StateCode are not supported in bulk opertaions. Update the StatusCode after you insert/update the data.
     */
    public final static String BulkStatusCodeSpecified = "The bulk operation could not be executed: The StatusCode was specified. StatusCode and StateCode are not supported in bulk opertaions. Update the StatusCode after you insert/update the data.";

    /**
     * The bulk operation could not be executed: The StateCode was specified. StateCode and StatusCode are not supported in bulk opertaions. Update the StateCode after you insert/update the data.
     */
    public final static String BulkStateCodeSpecified = "The bulk operation could not be executed: The StateCode was specified. StateCode and StatusCode are not supported in bulk opertaions. Update the StateCode after you insert/update the data.";

    /**
     * The table name was not specified.
     */
    public final static String TableNameMissing = "The table name was not specified.";

    /**
     * The number of inputs for Id and PrimaryKey must match.
     */
    public final static String IdPrimaryKeyCountMismatch = "The number of inputs for Id and PrimaryKey must match.";

    /**
     * Unknown operation {0}
     */
    public final static String UnknownOperation = "Unknown operation {0}";

    /**
     * Batch INSERT queries (INSERT-SELECT) aren't supported in CRM 4.0 and 2011.
     */
    public final static String BatchInsertUnsupportedAlt = "Batch INSERT queries (INSERT-SELECT) aren't supported in CRM 4.0 and 2011.";

    /**
     * The CampaignId_Id is null or empty.
     */
    public final static String CampaignIdEmpty = "The CampaignId_Id is null or empty.";

    /**
     * The EntityId is null or empty.
     */
    public final static String EntityIdEmpty = "The EntityId is null or empty.";

    /**
     * The ListId_Id is null or empty
     */
    public final static String ListIdEmpty = "The ListId_Id is null or empty";

    /**
     * The security response could not be parsed.
     */
    public final static String SecurityResponseUnparsed = "The security response could not be parsed.";

    /**
     * The URL attribute is null or empty.
     */
    public final static String UrlAttributeEmpty = "The URL attribute is null or empty.";

    /**
     * The user attribute is null or empty
     */
    public final static String UserAttributeEmpty = "The user attribute is null or empty";

    /**
     * The password attribute is null or empty
     */
    public final static String PasswordAttributeEmpty = "The password attribute is null or empty";

    /**
     * Set the '{0}' connection string property to one of the following values: CRM 4.0, CRM 2011+, CRM Online.
     */
    public final static String ConnectionPropertyInvalid = "Set the '{0}' connection string property to one of the following values: CRM 4.0, CRM 2011+, CRM Online.";

    /**
     * Expired Time is null.
     */
    public final static String ExpiredTimeNull = "Expired Time is null.";

    /**
     * The OrganizationName attribute is null or empty.
     */
    public final static String OrganizationNameEmpty = "The OrganizationName attribute is null or empty.";

    /**
     * The CRMTicket is null or empty.
     */
    public final static String CrmTicketEmpty = "The CRMTicket is null or empty.";

    /**
     * Spnego authentication information is null or empty.
     */
    public final static String SpnegoInfoEmpty = "Spnego authentication information is null or empty.";

    /**
     * Invalid authentication information.
     */
    public final static String InvalidAuthInfo = "Invalid authentication information.";

    /**
     * AssertionId is null or empty.
     */
    public final static String AssertionIdEmpty = "AssertionId is null or empty.";

    /**
     * The urnAddress or stsEndpoint could not be obtained.
     */
    public final static String UrnOrStsEndpointMissing = "The urnAddress or stsEndpoint could not be obtained.";

    /**
     * Failed to login CRM Server: unexpected SPNEGO response. This can be caused by invalid connection settings.
     */
    public final static String SpnegoUnexpectedResponse = "Failed to login CRM Server: unexpected SPNEGO response. This can be caused by invalid connection settings.";

    /**
     * Failed to login CRM Server: {0}
     */
    public final static String LoginFailed = "Failed to login CRM Server: {0}";

    /**
     * Specify the organization name for Dynamics CRM 4.0 with IFD authentication.
     */
    public final static String OrgNameRequiredIfd = "Specify the organization name for Dynamics CRM 4.0 with IFD authentication.";

    /**
     * The connection string is invalid: Check the URL and the CRM Version properties.
     */
    public final static String ConnectionStringInvalid = "The connection string is invalid: Check the URL and the CRM Version properties.";

    /**
     * The specified organization name does not match the organization name in the URL {0}
     */
    public final static String OrgNameUrlMismatch = "The specified organization name does not match the organization name in the URL {0}";

    /**
     * Specify the organization name for Dynamics CRM Online or Dynamics CRM 2011 with claim-based authentication.
     */
    public final static String OrgNameRequiredClaims = "Specify the organization name for Dynamics CRM Online or Dynamics CRM 2011 with claim-based authentication.";

    /**
     * Unable to obtain an id for the organization '{0}'
     */
    public final static String OrganizationIdUnavailable = "Unable to obtain an id for the organization '{0}'";

    /**
     * Either the SoapBody or RequestName must be specified.
     */
    public final static String SoapBodyOrRequestName = "Either the SoapBody or RequestName must be specified.";

    /**
     * The new GUID {0} is illegal.
     */
    public final static String NewGuidIllegal = "The new GUID {0} is illegal.";

    /**
     * The EntitySet attribute is null or empty
     */
    public final static String EntitySetEmpty = "The EntitySet attribute is null or empty";

    /**
     * The StateCode is null or empty.
     */
    public final static String StateCodeEmpty = "The StateCode is null or empty.";

    /**
     * The Id attribute is null or empty
     */
    public final static String IdAttributeEmpty = "The Id attribute is null or empty";

    /**
     * The assignee Id attribute is null or empty
     */
    public final static String AssigneeIdEmpty = "The assignee Id attribute is null or empty";

    /**
     * The assignee type attribute is null or empty
     */
    public final static String AssigneeTypeEmpty = "The assignee type attribute is null or empty";

    /**
     * Invalid ordertype format.
     */
    public final static String InvalidOrderType = "Invalid ordertype format.";

    /**
     * The order by string is invalid.
     */
    public final static String OrderByInvalid = "The order by string is invalid.";

    /**
     * A valid URL could not be obtained from {0}
     */
    public final static String UrlNotObtained = "A valid URL could not be obtained from {0}";

    /**
     * A valid import wsdl could not be obtained from {0}
     */
    public final static String ImportWsdlNotObtained = "A valid import wsdl could not be obtained from {0}";

    /**
     * The STSUrl could not be obtained.
     */
    public final static String StsUrlNotObtained = "The STSUrl could not be obtained.";

    /**
     * The number of PropertyName, PropertyType, and PropertyValue attributes are not equal or not specified.
     */
    public final static String PropertyCountMismatch = "The number of PropertyName, PropertyType, and PropertyValue attributes are not equal or not specified.";

    /**
     * The PropertyName or PropertyType is null or empty
     */
    public final static String PropertyNameOrTypeEmpty = "The PropertyName or PropertyType is null or empty";

    /**
     * The {0}_LogicalName and {0}_Id are both required to set {0}.
     */
    public final static String LogicalNameAndIdRequired = "The {0}_LogicalName and {0}_Id are both required to set {0}.";

    /**
     * ProofToken is null or empty.
     */
    public final static String ProofTokenEmpty = "ProofToken is null or empty.";

    /**
     * A security token signature could not be generated. Error: {0}
     */
    public final static String SignatureGenerationFailed = "A security token signature could not be generated. Error: {0}";

    /**
     * A DAToken could not be obtained: {0}
     */
    public final static String DATokenNotObtained = "A DAToken could not be obtained: {0}";

    /**
     * The security token for WLID could not be obtained: {0}
     */
    public final static String WlidTokenNotObtained = "The security token for WLID could not be obtained: {0}";

    /**
     * The device credentials could not be saved. The file already exists.
     */
    public final static String DeviceCredentialsExist = "The device credentials could not be saved. The file already exists.";

    /**
     * The device name and password could not be saved: {0}
     */
    public final static String DeviceNameSaveFailed = "The device name and password could not be saved: {0}";

    /**
     * Invalid device password.
     */
    public final static String InvalidDevicePassword = "Invalid device password.";

    /**
     * The Device Name and Password could not be loaded: {0}
     */
    public final static String DeviceNameLoadFailed = "The Device Name and Password could not be loaded: {0}";

    /**
     * Input the DeviceName and DevicePassword or specify a DeviceLocation.
     */
    public final static String DeviceInputRequired = "Input the DeviceName and DevicePassword or specify a DeviceLocation.";

    /**
     * The security response could not be parsed
     */
    public final static String SecurityResponseUnparsedAlt = "The security response could not be parsed";

    /**
     * The device could not be registered: {0} {1}
     */
    public final static String DeviceRegisterFailed = "The device could not be registered: {0} {1}";

    /**
     * Your credential was not found in Credential Manager: Add a Windows Credential in Credential Manager or specify your account name and password in the connection string.
     */
    public final static String CredentialNotFound = "Your credential was not found in Credential Manager: Add a Windows Credential in Credential Manager or specify your account name and password in the connection string.";

    /**
     * The server requested authentication: Specify the account name and password in the connection string.
     */
    public final static String ServerRequestsAuth = "The server requested authentication: Specify the account name and password in the connection string.";

    /**
     * Data could not be obtained from {0}
     */
    public final static String DataNotObtained = "Data could not be obtained from {0}";

    /**
     * The URN address could not be obtained from the Dynamics CRM URL.
     */
    public final static String UrnAddressNotObtained = "The URN address could not be obtained from the Dynamics CRM URL.";

    /**
     * {0} could not be parsed to a datetime.
     */
    public final static String DateTimeParseFailed = "{0} could not be parsed to a datetime.";

    /**
     * The same number of attributes for '{0}_ids' and '{0}_logicalnames' must be specified.
     */
    public final static String SameAttributeCountRequired = "The same number of attributes for '{0}_ids' and '{0}_logicalnames' must be specified.";

    /**
     * The array lengths of '{0}' and '{1}' are not equal.
     */
    public final static String ArrayLengthsNotEqual = "The array lengths of '{0}' and '{1}' are not equal.";

    /**
     * This request is only supported in the CRM 4.0 web service
     */
    public final static String CrmFourOnlyRequest = "This request is only supported in the CRM 4.0 web service";

    /**
     * The primary key of the table should be set in MSCRM 4.0.
     */
    public final static String PrimaryKeyCrm4Required = "The primary key of the table should be set in MSCRM 4.0.";

    /**
     * Input a value of User or Team for the assignee type.
     */
    public final static String AssigneeTypeUserOrTeam = "Input a value of User or Team for the assignee type.";

    /**
     * The TargetOwned type could not be found for the the entity set named {0}.
     */
    public final static String TargetOwnedTypeNotFound = "The TargetOwned type could not be found for the the entity set named {0}.";

    /**
     * The fetchXML is null or empty.
     */
    public final static String FetchXmlEmpty = "The fetchXML is null or empty.";

    /**
     * The XML could not be parsed: {0}
     */
    public final static String XmlParseFailed = "The XML could not be parsed: {0}";

    /**
     * The XML could not be parsed: The xpath could not be processed.
     */
    public final static String XpathProcessFailed = "The XML could not be parsed: The xpath could not be processed.";

    /**
     * The nonce value could not be obtained
     */
    public final static String NonceNotObtained = "The nonce value could not be obtained";

    /**
     * The HTTP XML signature could not be built.
     */
    public final static String HttpXmlSignatureFailed = "The HTTP XML signature could not be built.";

    /**
     * The HTTPS XML Signature could not be built.
     */
    public final static String HttpsXmlSignatureFailed = "The HTTPS XML Signature could not be built.";

    /**
     * The HTTP XML Digest could not be built.
     */
    public final static String HttpXmlDigestFailed = "The HTTP XML Digest could not be built.";

    /**
     * The keyed hash could not be computed.
     */
    public final static String KeyedHashFailed = "The keyed hash could not be computed.";

    /**
     * The PricingDecimalPrecision attribute is null or empty.
     */
    public final static String PricingPrecisionEmpty = "The PricingDecimalPrecision attribute is null or empty.";

    /**
     * An error ocurred during response XML parsing: {0}
     */
    public final static String ResponseXmlParseError = "An error ocurred during response XML parsing: {0}";

    /**
     * The scale for the type was invalid.
     */
    public final static String ScaleInvalid = "The scale for the type was invalid.";

    /**
     * Use CRM 2011 requests for {0}. CRM 4.0 requests are not compatible with {0} in this version.
     */
    public final static String UseCrm2011Requests = "Use CRM 2011 requests for {0}. CRM 4.0 requests are not compatible with {0} in this version.";

    /**
     * Use CRM 4.0 requests for {0}. CRM 2011 requests are not compatible with {0} in this version.
     */
    public final static String UseCrm4Requests = "Use CRM 4.0 requests for {0}. CRM 2011 requests are not compatible with {0} in this version.";

    /**
     * The GetSTSUrl operation only works in Dynamics CRM 2011 claim-based authentication or Dynamics CRM Online.
     */
    public final static String GetStsUrlUnsupported = "The GetSTSUrl operation only works in Dynamics CRM 2011 claim-based authentication or Dynamics CRM Online.";

    /**
     * Multiple adds are not supported in CRM 4.0.
     */
    public final static String MultipleAddsUnsupported = "Multiple adds are not supported in CRM 4.0.";

    /**
     * Multiple updates are not supported in CRM 4.0
     */
    public final static String MultipleUpdatesUnsupported = "Multiple updates are not supported in CRM 4.0";

    /**
     * The EntityId_Id is null or empty
     */
    public final static String EntityIdIdEmpty = "The EntityId_Id is null or empty";

    /**
     * The result could not be obtained from the response XML.
     */
    public final static String ResultNotObtained = "The result could not be obtained from the response XML.";

    /**
     * The entityname '{0}' cannot be used in a SetState operation.
     */
    public final static String SetStateEntityInvalid = "The entityname '{0}' cannot be used in a SetState operation.";

    /**
     * Dynamics CRM did not {0} this record due to a previous error.
     */
    public final static String RecordErrorPrevious = "Dynamics CRM did not {0} this record due to a previous error.";

    /**
     * The table '{0}' does not support BULK operations.
     */
    public final static String BulkUnsupported = "The table '{0}' does not support BULK operations.";

    /**
     * The Url must begin with 'http://' or 'https://'.
     */
    public final static String UrlSchemeInvalid = "The Url must begin with 'http://' or 'https://'.";

    /**
     * Offset:{0} Can not large than pagesize:{1}
     */
    public final static String OffsetExceedsPageSize = "Offset:{0} Can not large than pagesize:{1}";

    /**
     * The security context token is expired or is not valid
     */
    public final static String SecurityContextExpired = "The security context token is expired or is not valid";

    /**
     * The action '{0}' doesn't supported.
     */
    public final static String ActionUnsupported = "The action '{0}' doesn't supported.";

    /**
     * The EntityReference column '{0}' must specified as '{0}_id' column. 
     */
    public final static String EntityRefIdColumnRequired = "The EntityReference column '{0}' must specified as '{0}_id' column. ";

    /**
     * The EntityReference column '{0}' must specified as '{0}_id' and '{0}_logicalname' columns. 
     */
    public final static String EntityRefIdLogicalNameRequired = "The EntityReference column '{0}' must specified as '{0}_id' and '{0}_logicalname' columns. ";
    /**
     * The EntityReference column '{0}' must specified as '{0}_ids' and '{0}_logicalnames' columns. 
     */
    public final static String EntityRefIdsLogicalNamesRequired = "The EntityReference column '{0}' must specified as '{0}_ids' and '{0}_logicalnames' columns. ";

    /**
     * The column '{0}' must specified '{0}_id' and '{0}_logicalname' value. 
     */
    public final static String ColumnIdLogicalNameRequired = "The column '{0}' must specified '{0}_id' and '{0}_logicalname' value. ";

    /**
     * The Entity logical name missed
     */
    public final static String EntityLogicalNameMissing = "The Entity logical name missed";

    /**
     * Unable to obtain value of column '{0}'
     */
    public final static String ColumnValueUnobtainable = "Unable to obtain value of column '{0}'";

    /**
     * The Entity '{0}' doesn't exist.
     */
    public final static String EntityNotExist = "The Entity '{0}' doesn't exist.";

    /**
     * The value of '{0} is invalid.'
     */
    public final static String ValueInvalid = "The value of '{0} is invalid.'";

    /**
     * The Column 'OptionSetValue' is invalid.
     */
    public final static String OptionSetValueInvalid = "The Column 'OptionSetValue' is invalid.";

    /**
     * The Column 'OptionSetString' is invalid.
     */
    public final static String OptionSetStringInvalid = "The Column 'OptionSetString' is invalid.";

    /**
     * The type '{0}' cann't update.
     */
    public final static String TypeCannotUpdate = "The type '{0}' cann't update.";

    /**
     * The 'ColumnName' must specified.
     */
    public final static String ColumnNameRequired = "The 'ColumnName' must specified.";

    /**
     * The OptionSetInt '{0}' doesn't belong to Column '{1}'.
     */
    public final static String OptionSetIntNotInColumn = "The OptionSetInt '{0}' doesn't belong to Column '{1}'.";

    /**
     * The user '{0}' is invalid. Could retrieve user realm info from '{1}'.
     */
    public final static String UserInvalidRealm = "The user '{0}' is invalid. Could retrieve user realm info from '{1}'.";

    /**
     * The Global OptionSet '{0}' is already exists
     */
    public final static String GlobalOptionSetExists = "The Global OptionSet '{0}' is already exists";

    /**
     * The Global OptionSet exists multi-rows, Please specify one of the rows
     */    
    public final static String GlobalOptionSetMultiRows = "The Global OptionSet exists multi-rows, Please specify one of the rows";

    /**
     * Unable to get the metadata URL. Check that the value of the InternetFacingDeployment connection property is set correctly.
     */
    public final static String MetadataUrlUnavailable = "Unable to get the metadata URL. Check that the value of the InternetFacingDeployment connection property is set correctly.";
    /**
     * UseDisplayNames and UseSchemaNames are mutually exclusive. Only one of these can be set to True.
     */
    public final static String DisplayAndSchemaNamesExclusive = "UseDisplayNames and UseSchemaNames are mutually exclusive. Only one of these can be set to True.";

    /**
     * Missed the entity '{0}' from FetchXml
     */
    public final static String EntityMissingFromFetchXml = "Missed the entity '{0}' from FetchXml";

    /**
     * There's no pre-defined query for '{0}'
     */
    public final static String NoPredefinedQuery = "There's no pre-defined query for '{0}'";

    /**
     * Missed the entity '{0}' for saved query '{1}'
     */
    public final static String EntityMissingForSavedQuery = "Missed the entity '{0}' for saved query '{1}'";

    /**
     * Missed the entity from the saved query '{0}', because there's no defined entity type.
     */
    public final static String EntityMissingNoType = "Missed the entity from the saved query '{0}', because there's no defined entity type.";

    /**
     * Couldn't create schema from sql '{0}'.
     */
    public final static String SchemaFromSqlFailed = "Couldn't create schema from sql '{0}'.";

    /**
     * Couldn't retrieved the view '{0}'.
     */
    public final static String ViewRetrieveFailed = "Couldn't retrieved the view '{0}'.";

    /**
     * A value must be specified for [{0}].
     */
    public final static String ValueRequiredBracket = "A value must be specified for [{0}].";

    /**
     * The attribute {0} is required by operation {1}.
     */
    public final static String AttributeRequiredByOperation = "The attribute {0} is required by operation {1}.";

    /**
     * Constant for the PrimaryKeyNotExistException name.
     */
    public final static String PrimaryKeyNotExistName = "PrimaryKeyNotExistException";

    /**
     * Japanese translations keyed by the English message.
     */
    private Hashtable<String, String> translations = null;

    /**
     * Protected constructor of a CrmErrorMessages object.
     */
    protected CrmErrorMessages() {
        // Built once per object and only read afterwards. Hashtable methods are synchronized, so
        // concurrent localize calls read it without extra locking. Keys are compared by text, not
        // by which constant supplied them. If two constants held the same text, the later put
        // would silently replace the earlier one's translation. UpsertUnsupported and
        // UpsertUnsupportedDuplicate are such a pair, so one entry would serve both. Constants
        // that get no entry here resolve to their English text in localize. These include
        // ColumnNotExist, BatchInsertUnsupported, both Upsert messages and everything from
        // SecurityContextExpired through AttributeRequiredByOperation, except the entries listed
        // at the end. Hashtable rejects null keys and values, so every key and value added here
        // must be non-null.
        translations = new Hashtable<String, String>();
        // Each key is the constant itself, not a copy of its text. Editing a constant's wording
        // therefore moves its entry with it, and the Japanese value is what must be kept in step.
        translations.put(RelatedEntityCountMismatch, "RelatedEntityIdおよびRelatedEntityLogicalNameに対して同数の入力（0以上）を行う必要があります。");
        translations.put(OnlyOneRelatedEntity, "CRM 4.0 SDKには、同時に1つのみの関連エンティティが存在できます。");
        translations.put(InternalConfigEmpty, "内部構成名および値を空にすることはできません。");
        translations.put(TypeNotResolved, "型{0}を解決できませんでした。");
        // The translation puts the list argument {1} at the end, the same as the English. Both
        // placeholders must survive any rewording, or one argument is dropped from the formatted
        // message.
        translations.put(ValueNotInList, "{0}の値は、以下の一覧に存在する値のいずれかである必要があります。{1}");
        translations.put(IdRequiredForUpdate, "IDを更新時に指定する必要があります。");
        translations.put(AggregateWithJoin, "JOINに集約関数を使用できません。");
        translations.put(GroupByUnsupported, "CRM 4.0は、クエリに含まれているGROUP BYをサポートしません。");
        translations.put(MultipleAggregates, "CRM 4.0は、1つ以上の集約関数をサポートしません。");
        // Placeholders are matched by index, not by position in the sentence. A translation may
        // reorder {0} and {1} but must keep every index its English template uses. For example,
        // with the arguments "name" and "account", the column stays in {0} and the table in {1} in
        // both languages.
        translations.put(ColumnNotInTable, "列{0}はテーブル{1}に属していません。");
        translations.put(TooManyJoinTables, "現バージョンは、JOIN内に2つ以上のテーブルをサポートしません。");
        translations.put(ParameterCountNotOne, "パラメータの数は1でなければなりません。");
        translations.put(CountDistinctStar, "「*」は、COUNT_DISTINCT関数に対して無効です。");
        translations.put(AggregateUnsupported, "CRM 4.0は、クエリに使用している集約関数{0}をサポートしません。");
        translations.put(ColumnNotInGroup, "集約関数を使用する場合、列{0}がグループに属する必要があります。");
        translations.put(AggregateRequiredForGroupBy, "GROUP BY句を使う場合は、集合関数(COUNT, SUM, AVGなど)が１つ必要です。");
        translations.put(CompositeKeyComparison, "'{0}'は結合プライマリキーですが、'='以外の比較用に使用できません。");
        translations.put(InvalidWhereFormat, "WHERE句に指定されている{0}の形式は無効です。");
        translations.put(StatusCodeInWhere, "WHERE句にStatusCodeフィールドの指定はサポートされていません。");
        translations.put(IdFieldRequiredForLookup, "Lookup、Customer、およびOwner列を提出するには、IDフィールドを使用する必要があります。");
        translations.put(DataTypeUnsupported, "現在、データ型{0}はサポートされていません。");
        translations.put(IdRequiredForDelete, "Dynamics CRMからエントリを削除するには、IDを指定する必要があります。");
        translations.put(BatchUpdateUnsupported, "CRM 4.0および2011では、バッチUPDATEクエリ(UPDATE-SELECT)はサポートされていません。");
        translations.put(TempTableNameUnknown, "バルク操作を実行するために使用される一時テーブルの名前を決定することができません。");
        translations.put(ListMemberNoUpdate, "ListMemberテーブルは、更新操作をサポートしません。");
        translations.put(CampaignItemNoUpdate, "CampaignItemテーブルは、更新操作をサポートしません。");
        translations.put(ColumnRequiredForUpdate, "Dynamics CRM内のエントリを更新するには、{0}列を指定する必要があります。");
        translations.put(ReadOnlyColumnUpdate, "読み取り専用の列{0}を更新できませんでした。");
        translations.put(StateStatusWithOtherFields, "StateCodeおよびStatusCodeを更新するとき、他のフィールドを含むことはできません。");
        translations.put(NoTableInOperation, "この操作でテーブルが見つかりませんでした。");
        translations.put(ValuesColumnsMismatch, "値が列に一致しません。");
        translations.put(ColumnsNotFound, "テーブル{0}内の列が見つかりませんでした。");
        translations.put(InsertUpdateReadOnly, "列{0}は読み取り専用であるため、挿入/更新が実行できませんでした。");
        translations.put(IdNotAllowedOnInsert, "Dynamics CRMにエントリを挿入するとき、IDは指定できません。");
        translations.put(InsertStatusCodeSpecified, "StatusCodeが指定済みであるため、データが挿入できませんでした。挿入操作が完了後にStatusCodeを更新してください。");
        translations.put(InsertStateCodeSpecified, "StateCodeが指定済みであるため、データが挿入できませんでした。挿入操作が完了後にStateCodeを更新してください。");
        translations.put(JoinTableMismatch, "JOIN内のテーブルは、JOIN基準に指定したテーブルに一致しません。");
        translations.put(JoinTypeUnsupported, "現バージョンに{0} JOINがサポートされていません。");
        translations.put(FetchXmlTableMismatch, "指定したFetchXMLは、選択している{0}テーブルに対応しません。FetchXMLがデータを返すテーブルからデータを選択してください。");
        translations.put(BothStateAndStatusRequired, "オブジェクトの状態を更新するには、StateCodeおよびStatusCodeの両方が必要です。");
        translations.put(BulkStatusCodeSpecified, "StatusCodeが指定済みであるため、バルク操作が実行できませんでした。データの挿入/更新が完了後にStatusCodeを更新してください。");
        translations.put(BulkStateCodeSpecified, "StateCodeが指定済みであるため、バルク操作が実行できませんでした。データの挿入/更新が完了後にStateCodeを更新してください。");
        translations.put(TableNameMissing, "テーブル名が指定されていません。");
        translations.put(IdPrimaryKeyCountMismatch, "IDおよびプライマリキーの入力数は一致する必要があります。");
        translations.put(UnknownOperation, "不明な操作{0}です。");
        // Only the "aren't" wording of the batch INSERT message has an entry.
        // BatchInsertUnsupported, which reads "are not", is a different key and resolves to its
        // English text.
        translations.put(BatchInsertUnsupportedAlt, "CRM 4.0および2011では、バッチINSERTクエリ(INSERT-SELECT)はサポートされていません。");
        translations.put(CampaignIdEmpty, "CampaignId_Idはnullまたはemptyです。");
        translations.put(EntityIdEmpty, "EntityIdはnullまたはemptyです。");
        translations.put(ListIdEmpty, "ListId_Idはnullまたはemptyです。");
        // This key ends with a period and the key at 918 does not. To Hashtable.equals they are
        // different keys, so each carries its own Japanese text. Dropping either period would make
        // that constant's lookup use the other entry's wording, or none at all.
        translations.put(SecurityResponseUnparsed, "セキュリティ応答が解析できませんでした。");
        translations.put(UrlAttributeEmpty, "URL属性はnullまたはemptyです。");
        translations.put(UserAttributeEmpty, "ユーザー属性はnullまたはemptyです。");
        translations.put(PasswordAttributeEmpty, "パスワード属性はnullまたはemptyです。");
        translations.put(ConnectionPropertyInvalid, "'{0}'接続文字列プロパティを以下の値のいずれかに設定します。CRM 4.0、CRM 4.0 IFD、CRM 2011、CRM 2011IFD、CRM Online");
        translations.put(ExpiredTimeNull, "Expired Timeはnullです。");
        translations.put(OrganizationNameEmpty, "OrganizationName属性はnullまたはemptyです。");
        translations.put(CrmTicketEmpty, "CRMTicketはnullまたはemptyです。");
        translations.put(SpnegoInfoEmpty, "Spnego認証情報はnullまたはemptyです。");
        translations.put(InvalidAuthInfo, "無効な認証情報です。");
        translations.put(AssertionIdEmpty, "AssertionIdはnullまたはemptyです。");
        translations.put(UrnOrStsEndpointMissing, "URNアドレスまたはSTSエンドポイントを取得できませんでした。");
        translations.put(SpnegoUnexpectedResponse, "CRMサーバーへのログインに失敗しました：予期しないSPNEGO応答がありました。無効な接続設定によって発生する可能性があります。");
        translations.put(LoginFailed, "CRMサーバーへのログインに失敗しました：{0}");
        translations.put(OrgNameRequiredIfd, "IFD認証でDynamics CRM 4.0用の会社名を指定してください。");
        translations.put(ConnectionStringInvalid, "接続文字列は無効です。URLおよびCRM Versionプロパティを確認してください。");
        translations.put(OrgNameUrlMismatch, "指定した会社名がURL{0}内の会社名と違っています。");
        translations.put(OrgNameRequiredClaims, "Dynamics CRM OnlineまたはDynamics CRM 2011のためにクレームベース認証で会社名を指定する必要があります。");
        translations.put(OrganizationIdUnavailable, "会社'{0}'のためにIDを取得できません。");
        translations.put(SoapBodyOrRequestName, "SoapBodyまたはRequestNameのいずれかを指定する必要があります。");
        translations.put(NewGuidIllegal, "新しいGUID {0}は無効です。");
        translations.put(EntitySetEmpty, "EntitySet属性はnullまたはemptyです。");
        translations.put(StateCodeEmpty, "StateCodeはnullまたはemptyです。");
        translations.put(IdAttributeEmpty, "ID属性はnullまたはemptyです。");
        translations.put(AssigneeIdEmpty, "AssigneeID属性はnullまたはemptyです。");
        translations.put(AssigneeTypeEmpty, "AssigneeType属性はnullまたはemptyです。");
        translations.put(InvalidOrderType, "ordertypeの形式は無効です。");
        translations.put(OrderByInvalid, "文字列の順序は無効です。");
        translations.put(UrlNotObtained, "{0}から有効なURLを取得できませんでした。");
        translations.put(ImportWsdlNotObtained, "{0}から有効なImport WSDLを取得できませんでした。");
        translations.put(StsUrlNotObtained, "STSUrlを取得できませんでした。");
        translations.put(PropertyCountMismatch, "propertyname、propertytype、propertyvalue属性の数は等しくありません。または、数値は0です。");
        translations.put(PropertyNameOrTypeEmpty, "propertynameまたはpropertytypeはnullまたはemptyです。");
        // The same index may appear more than once. Here {0} appears three times, and each one
        // receives the single first argument.
        translations.put(LogicalNameAndIdRequired, "{0}を設定するには、{0}_LogicalNameおよび{0}_Idの両方が必要です。");
        translations.put(ProofTokenEmpty, "ProofTokenはnullまたはemptyです。");
        translations.put(SignatureGenerationFailed, "セキュリティトークンシグネチャが生成できませんでした。エラー：{0}");
        translations.put(DATokenNotObtained, "DATokenが取得できませんでした：{0}");
        translations.put(WlidTokenNotObtained, "WLIDのためのセキュリティトークンが取得できませんでした：{0}");
        translations.put(DeviceCredentialsExist, "デバイス情報を保存できませんでした。ファイルは既に存在しています。");
        translations.put(DeviceNameSaveFailed, "デバイス名およびパスワードを保存できませんでした：{0}");
        translations.put(InvalidDevicePassword, "無効なデバイスパスワードです。");
        translations.put(DeviceNameLoadFailed, "デバイス名およびパスワードを読み込みませんでした：{0}");
        translations.put(DeviceInputRequired, "DeviceNameおよびDevicePasswordを入力してください。または、DeviceLocationを指定してください。");
        translations.put(SecurityResponseUnparsedAlt, "セキュリティ応答の解析に失敗しました。");
        // Both {0} and {1} are kept with a space between them, as in the English. A caller
        // supplying two arguments sees both in either language.
        translations.put(DeviceRegisterFailed, "デバイスが登録できませんでした：{0} {1}");
        translations.put(CredentialNotFound, "ご使用の資格情報が資格情報マネージャーに見つかりませんでした。資格情報マネージャーにWindows資格情報を追加し、または接続文字列にアカウント名とパスワードを指定してください。");
        translations.put(ServerRequestsAuth, "サーバーから認証のリクエストがありました。接続文字列にアカウント名とパスワードを指定してください。");
        translations.put(DataNotObtained, "{0}からデータを取得できませんでした。");
        translations.put(UrnAddressNotObtained, "Dynamics CRM URLからURNアドレスを取得できませんでした。");
        translations.put(DateTimeParseFailed, "{0}はdatetimeに解析できませんでした。");
        translations.put(SameAttributeCountRequired, "'{0}_ids'および'{0}_logicalnames'に対して同数の属性を指定する必要があります。");
        translations.put(ArrayLengthsNotEqual, "'{0}'と'{1}'の配列長さは等しいではありません。");
        translations.put(CrmFourOnlyRequest, "このリクエストはCRM 4.0 webサービスのみにサポートされています。");
        translations.put(PrimaryKeyCrm4Required, "MSCRM 4.0にテーブルのプライマリキーを指定する必要があります。");
        translations.put(AssigneeTypeUserOrTeam, "AssigneeTypeにUserまたはTeamの値を入力してください。");
        translations.put(TargetOwnedTypeNotFound, "{0}というエンティティセットのTargetOwnedのタイプが見つかりませんでした。");
        translations.put(FetchXmlEmpty, "fetchXMLはnullまたはemptyです。");
        translations.put(XmlParseFailed, "XMLが解析できませんでした：{0}");
        translations.put(XpathProcessFailed, "XMLが解析できませんでした。xpathが処理できませんでした。");
        translations.put(NonceNotObtained, "nonce値が取得できませんでした。");
        translations.put(HttpXmlSignatureFailed, "HTTP XMLシグネチャがビルドできませんでした。");
        translations.put(HttpsXmlSignatureFailed, "HTTPS XMLシグネチャがビルドできませんでした。");
        translations.put(HttpXmlDigestFailed, "HTTP XMLダイジェストがビルドできませんでした。");
        translations.put(KeyedHashFailed, "キー付きハッシュが計算できませんでした。");
        translations.put(PricingPrecisionEmpty, "PricingDecimalPrecision属性はnullまたはemptyです。");
        translations.put(ResponseXmlParseError, "応答XMLの解析でエラーがありました：{0}");
        translations.put(ScaleInvalid, "タイプ用のスケールは無効です。");
        translations.put(UseCrm2011Requests, "{0}のためにCRM 2011リクエストを使用してください。このバージョンでは、CRM 4.0リクエストは{0}に対応しません。");
        translations.put(UseCrm4Requests, "{0}のためにCRM 4.0リクエストを使用してください。このバージョンでは、CRM 2011リクエストは{0}に対応しません。");
        translations.put(GetStsUrlUnsupported, "GetSTSUrl操作は、Dynamics CRM 2011のクレームベース認証、またはDynamics CRM Onlineのみで動作します。");
        translations.put(MultipleAddsUnsupported, "CRM 4.0では、複数の追加がサポートされていません。");
        translations.put(MultipleUpdatesUnsupported, "CRM 4.0では、複数の更新がサポートされていません。");
        translations.put(EntityIdIdEmpty, "EntityId_Idはnullまたはemptyです。");
        translations.put(ResultNotObtained, "応答XMLから結果が取得できませんでした。");
        // This is the last translated entry. Messages added after it in the declarations get
        // English-only or no entries unless a put is added here.
        translations.put(SetStateEntityInvalid, "entityname '{0}'はSetState操作に使用できません。");

        // These entries map the English template to the same English text. A lookup returns the
        // same string it would without an entry, so the result of localize does not change.
        // Replacing a value here with a translation is enough to localize that message. Callers do
        // not need to change.
        translations.put(RecordErrorPrevious, "Dynamics CRM did not {0} this record due to a previous error.");
        translations.put(BulkUnsupported, "The table '{0}' does not support BULK operations.");
        translations.put(UrlSchemeInvalid, "The Url must begin with 'http://' or 'https://'.");
        translations.put(OffsetExceedsPageSize, "Offset:{0} Can not large than pagesize:{1}");
        translations.put(MetadataUrlUnavailable, "Unable to get the metadata URL. Check that the value of the InternetFacingDeployment connection property is set correctly.");
        translations.put(DisplayAndSchemaNamesExclusive, "UseDisplayNames and UseSchemaNames are mutually exclusive. Only one of these can be set to True.");
    }

    /**
     * Returns the translation of the default text for the localizable category, else the default text.
     *
     * @param category Resource Key Category
     * @param defaultText Default Text
     * @return A localized string
     */
    @Override
    public String localize(String category, String defaultText) {
        // Starting from defaultText means every path that finds no usable translation returns the
        // caller's text unchanged. That covers other categories, keys with no entry and empty
        // values. The method never returns null unless defaultText was null.
        String result = defaultText;

        // Only messages of the localizable category are translated.
        if (category.equals(ExceptionFactory.LOCALIZABLE_CATEGORY)) {
            // The key is the raw template with its {0} and {1} placeholders still in it, matched
            // by String.equals on the whole text. A message whose arguments were already filled in
            // matches no key and comes back unchanged. The text must also be identical to the
            // constant's, down to trailing periods and contractions. Hashtable.get throws
            // NullPointerException for a null defaultText, so null text is only tolerated for
            // other categories.
            String translation = translations.get(defaultText);
            // Hashtable.get returns null for text with no entry, for example ColumnNotExist. Only
            // a translation that passes StringUtil.isNullOrEmpty as non-empty replaces
            // defaultText. An empty value in the table behaves as if the entry were absent.
            if (!StringUtil.isNullOrEmpty(translation)) {
                result = translation;
            }
        }
        // The returned text still holds its placeholders. Filling them in is left to whatever
        // formats the result, for example ExceptionFactory.format, which receives this object as
        // its localizer.
        return result;
    }

    /**
     * Format and localize a CRM message.
     *
     * @param text Default Text
     * @param args additional supplementary arguments
     * @return Formatted and localized string based off a default string
     */
    public static String format(String text, Object... args) {
        // Hands the shared instance to ExceptionFactory together with the untouched template and
        // arguments. The template must be one of the English constants, or equal to one by text,
        // for the Japanese text to be found.
        return ExceptionFactory.format(instance, text, args);
    }

    /**
     * Create an exception with a localized message.
     *
     * @param id the exception id
     * @param text message
     * @param args supplemental arguments
     * @return CrmException with a localized message
     */
    public static CrmException newException(String id, String text, Object... args) {
        // A call with no extra arguments gets args as an empty array. A bare null third argument
        // binds to this overload as a null args array, not as a cause and not as a one-element
        // array holding null.
        return ExceptionFactory.createException(instance, id, text, args);
    }

    /**
     * Create an exception with a localized message.
     *
     * @param id the exception id
     * @param text message
     * @param cause inner exception
     * @param args supplemental arguments
     * @return CrmException with a localized message
     */
    public static CrmException newException(String id, String text, Throwable cause, Object... args) {
        // Overload resolution sends any Throwable in the third position here, because this
        // signature is more specific than the one without a cause. A Throwable is therefore taken
        // as the cause and never reaches args as a placeholder value. To put the exception's text
        // into {0}, pass a String such as its message instead.
        return ExceptionFactory.createException(instance, id, text, cause, args);
    }
}

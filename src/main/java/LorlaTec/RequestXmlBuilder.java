/*
 * Builds the XML fragments of organization service SOAP requests as strings by filling fixed
 * templates with encoded values. The attribute and key builders take each value from an
 * ExecuteRequest parameter or, when no request is given, from a constant in the column mapping's
 * tree context. They turn each value into a typed key/value pair through buildKeyValue and
 * buildTypedValue. Lookup, owner, customer and party-list columns are gathered first and then
 * turned into entity references from their companion _id, _logicalname and _name columns.
 * buildParameters renders named request parameters, and buildRequest chooses a close request or a
 * generic SetState request from the entity's logical name and new state.
 */
package LorlaTec;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class RequestXmlBuilder
{	
	/**
	 * Pattern handed to ValueParser.format in the datetime branch of buildTypedValue; the UTC path
	 * adds a trailing "Z" after the formatted text.
	 */
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.fff";
	
	/**
	 * One attribute entry: {0} is the key and {1} is a complete value element, either
	 * VALUE_TEMPLATE or NIL_VALUE_TEMPLATE filled in.
	 */
	private static final String KEY_VALUE_PAIR_TEMPLATE = "\n" +
""    		+ "               <b:KeyValuePairOfstringanyType>\n" +
""    		+ "                  <c:key>{0}</c:key>{1}\n" +
""    		+ "               </b:KeyValuePairOfstringanyType>";
    
    /**
     * Typed value element: {0} is the type name that buildTypedValue returns, {1} is the namespace
     * bound to the d prefix, and {2} is the already rendered content.
     */
    private static final String VALUE_TEMPLATE = "\n" +
""    		+ "                  <c:value i:type=\"d:{0}\" xmlns:d=\"{1}\">{2}</c:value>";
    
    /**
     * Used instead of VALUE_TEMPLATE when a value is empty or the null token, so the key is still
     * sent but with a nil value.
     */
    private static final String NIL_VALUE_TEMPLATE = "\n" +
""    		+ "                  <c:value i:nil=\"true\" />";
    
    /**
     * Name element for a related entity reference in buildParameters when the relatedname
     * parameter is empty.
     */
    private static final String NIL_NAME_TEMPLATE = "<b:Name i:nil=\"true\"/>";
    
    private static final String NAME_TEMPLATE = "<b:Name>{0}</b:Name>";
    
    /**
     * Placeholders are out of order: {0} is the logical name, {1} the id and {2} a ready-made Name
     * element.
     */
    private static final String ENTITY_REFERENCE_TEMPLATE = "\n" +
""    		+ "                  <b:EntityReference>\n" +
""    		+ "                    <b:Id>{1}</b:Id>\n" +
""    		+ "                    <b:LogicalName>{0}</b:LogicalName>\n" +
""    		+ "                    {2}\n" +
""    		+ "                  </b:EntityReference>";
    
    /**
     * Used only for the RelatedEntities parameter: {1} becomes the type, prefixed with b, and {2}
     * holds the concatenated entity references.
     */
    private static final String TYPED_KEY_VALUE_TEMPLATE = "\n" +
"" 		+ "               <b:KeyValuePairOfstringanyType>\n" +
"" 		+ "                 <c:key>{0}</c:key>\n" +
"" 		+ "                 <c:value i:type=\"b:{1}\">                     {2}\n" +
"" 		+ "                 </c:value>\n" +
"" 		+ "               </b:KeyValuePairOfstringanyType>";
    
    /**
     * Same shape as KEY_VALUE_PAIR_TEMPLATE, but the pair element uses the d prefix and has no
     * leading newline; only buildDynamicKeyValue fills it.
     */
    private static final String DYNAMIC_KEY_VALUE_TEMPLATE = "" +
""    		+ "                <d:KeyValuePairOfstringanyType>\n" +
""    		+ "                  <c:key>{0}</c:key>\n" +
""    		+ "                  {1}\n" +
""    		+ "                </d:KeyValuePairOfstringanyType>\n";
    
    /**
     * Wraps the alternate-key pairs from buildKeyAttributes and declares the c and b prefixes that
     * the pair templates use.
     */
    private static final String KEY_ATTRIBUTES_TEMPLATE = "" +
""    		+ "              <a:KeyAttributes xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\" xmlns:b=\"http://schemas.microsoft.com/xrm/7.1/Contracts\">\n" +
""    		+ "                 {0}" +
""    		+ "              </a:KeyAttributes>";
    
    /**
     * Generic state change: {0} logical name, {1} record id, {2} state value, {3} status value;
     * buildRequest falls back to it when no close template matches.
     */
    private static final String SET_STATE_REQUEST_TEMPLATE = "" +
""    		+ "              <c:OrganizationRequest i:type=\"d:SetStateRequest\" xmlns:d=\"http://schemas.microsoft.com/crm/2011/Contracts\">\n" +
""    		+ "                <a:Parameters>\n" +
""    		+ "                  <a:KeyValuePairOfstringanyType>\n" +
""    		+ "                    <b:key>EntityMoniker</b:key>\n" +
""    		+ "                    <b:value i:type=\"a:EntityReference\">\n" +
""    		+ "                      <a:Id>{1}</a:Id>\n" +
""    		+ "                      <a:LogicalName>{0}</a:LogicalName>\n" +
""    		+ "                      <a:Name i:nil=\"true\" />\n" +
""    		+ "                    </b:value>\n" +
""    		+ "                  </a:KeyValuePairOfstringanyType>\n" +
""    		+ "                  <a:KeyValuePairOfstringanyType>\n" +
""    		+ "                    <b:key>State</b:key>\n" +
""    		+ "                    <b:value i:type=\"a:OptionSetValue\">\n" +
""    		+ "                      <a:Value>{2}</a:Value>\n" +
""    		+ "                    </b:value>\n" +
""    		+ "                  </a:KeyValuePairOfstringanyType>\n" +
""    		+ "                  <a:KeyValuePairOfstringanyType>\n" +
""    		+ "                    <b:key>Status</b:key>\n" +
""    		+ "                    <b:value i:type=\"a:OptionSetValue\">\n" +
""    		+ "                      <a:Value>{3}</a:Value>\n" +
""    		+ "                    </b:value>\n" +
""    		+ "                  </a:KeyValuePairOfstringanyType>\n" +
""    		+ "                </a:Parameters>\n" +
""    		+ "                <a:RequestId i:nil=\"true\" />\n" +
""    		+ "                <a:RequestName>SetState</a:RequestName>\n" +
""    		+ "              </c:OrganizationRequest>\n";
    
    /**
     * {0} opportunity id, {1} status value, and {2} is "Win" or "Lose", which is placed in both
     * the request type and the RequestName.
     */
    private static final String CLOSE_OPPORTUNITY_REQUEST_TEMPLATE = "" +
""    		+ "              <c:OrganizationRequest i:type=\"d:{2}OpportunityRequest\" xmlns:d=\"http://schemas.microsoft.com/crm/2011/Contracts\">\n" +
""    		+ "                <a:Parameters>\n" +
""    		+ "                  <a:KeyValuePairOfstringanyType>\n" +
""    		+ "                    <b:key>OpportunityClose</b:key>\n" +
""    		+ "                    <b:value i:type=\"a:Entity\">\n" +
"" 			+ "                      <a:Attributes>\n" +
""    		+ "                        <a:KeyValuePairOfstringanyType>\n" +
""    		+ "                          <b:key>opportunityid</b:key>\n" +
""    		+ "                          <b:value i:type=\"a:EntityReference\">\n" +
""    		+ "                            <a:Id>{0}</a:Id>\n" +
""    		+ "                            <a:LogicalName>opportunity</a:LogicalName>\n" +
""    		+ "                            <a:Name i:nil=\"true\" />\n" +
""    		+ "                          </b:value>\n" +
""    		+ "                        </a:KeyValuePairOfstringanyType>\n" +
""    		+ "                      </a:Attributes>\n" +
""    		+ "                      <a:EntityState i:nil=\"true\" />\n" +
"" 			+ "                      <a:FormattedValues />\n" +
""    		+ "                      <a:Id>00000000-0000-0000-0000-000000000000</a:Id>\n" +
""    		+ "                      <a:LogicalName>opportunityclose</a:LogicalName>\n" +
""    		+ "                      <a:RelatedEntities />\n" +
""    		+ "                    </b:value>\n" +
""    		+ "                  </a:KeyValuePairOfstringanyType>\n" +
""    		+ "                  <a:KeyValuePairOfstringanyType>\n" +
""    		+ "                    <b:key>Status</b:key>\n" +
""    		+ "                    <b:value i:type=\"a:OptionSetValue\">\n" +
""    		+ "                      <a:Value>{1}</a:Value>\n" +
""    		+ "                    </b:value>\n" +
""    		+ "                  </a:KeyValuePairOfstringanyType>\n" +
""    		+ "                </a:Parameters>\n" +
""    		+ "                <a:RequestId i:nil=\"true\" />\n" +
""    		+ "                <a:RequestName>{2}Opportunity</a:RequestName>\n" +
""    		+ "              </c:OrganizationRequest>";
    
    /**
     * {0} incident id, {1} status value, {2} the resolution subject; buildRequest passes all three
     * already XML encoded.
     */
    private static final String CLOSE_INCIDENT_REQUEST_TEMPLATE = "" +
""    		+ "<c:OrganizationRequest i:type=\"d:CloseIncidentRequest\" xmlns:d=\"http://schemas.microsoft.com/crm/2011/Contracts\">\n" +
""    		+ "                <a:Parameters>\n" +
""    		+ "                  <a:KeyValuePairOfstringanyType>\n" +
""    		+ "                    <b:key>IncidentResolution</b:key>\n" +
""    		+ "                    <b:value i:type=\"a:Entity\">\n" +
""    		+ "                      <a:Attributes>\n" +
""    		+ "                        <a:KeyValuePairOfstringanyType>\n" +
""    		+ "                          <b:key>subject</b:key>\n" +
""    		+ "                          <b:value i:type=\"e:string\" xmlns:e=\"http://www.w3.org/2001/XMLSchema\">{2}</b:value>\n" +
""    		+ "                        </a:KeyValuePairOfstringanyType>\n" +
""    		+ "                        <a:KeyValuePairOfstringanyType>\n" +
""    		+ "                          <b:key>incidentid</b:key>\n" +
""    		+ "                          <b:value i:type=\"a:EntityReference\">\n" +
""    		+ "                            <a:Id>{0}</a:Id>\n" +
""    		+ "                            <a:LogicalName>incident</a:LogicalName>\n" +
""    		+ "                            <a:Name i:nil=\"true\" />\n" +
""    		+ "                          </b:value>\n" +
""    		+ "                        </a:KeyValuePairOfstringanyType>\n" +
""    		+ "                      </a:Attributes>\n" +
""    		+ "                      <a:EntityState i:nil=\"true\" />\n" +
""    		+ "                      <a:FormattedValues />\n" +
""    		+ "                      <a:Id>00000000-0000-0000-0000-000000000000</a:Id>\n" +
""    		+ "                      <a:LogicalName>incidentresolution</a:LogicalName>\n" +
""    		+ "                      <a:RelatedEntities />\n" +
""    		+ "                    </b:value>\n" +
""    		+ "                  </a:KeyValuePairOfstringanyType>\n" +
""    		+ "                  <a:KeyValuePairOfstringanyType>\n" +
""    		+ "                    <b:key>Status</b:key>\n" +
""    		+ "                    <b:value i:type=\"a:OptionSetValue\">\n" +
""    		+ "                      <a:Value>{1}</a:Value>\n" +
""    		+ "                    </b:value>\n" +
""    		+ "                  </a:KeyValuePairOfstringanyType>\n" +
""    		+ "                </a:Parameters>\n" +
""    		+ "                <a:RequestId i:nil=\"true\" />\n" +
""    		+ "                <a:RequestName>CloseIncident</a:RequestName>\n" +
""    		+ "              </c:OrganizationRequest>\n";
    
    /**
     * Same placeholder order as the incident template: {0} quote id, {1} status value, {2}
     * subject.
     */
    private static final String CLOSE_QUOTE_REQUEST_TEMPLATE = "" +
""    		+ "              <c:OrganizationRequest i:type=\"d:CloseQuoteRequest\" xmlns:d=\"http://schemas.microsoft.com/crm/2011/Contracts\">\n" +
""    		+ "                <a:Parameters>\n" +
""    		+ "                  <a:KeyValuePairOfstringanyType>\n" +
""    		+ "                    <b:key>QuoteClose</b:key>\n" +
""    		+ "                    <b:value i:type=\"a:Entity\">\n" +
""    		+ "                      <a:Attributes>\n" +
""    		+ "                        <a:KeyValuePairOfstringanyType>\n" +
""    		+ "                          <b:key>quoteid</b:key>\n" +
""    		+ "                          <b:value i:type=\"a:EntityReference\">\n" +
""    		+ "                            <a:Id>{0}</a:Id>\n" +
""    		+ "                            <a:LogicalName>quote</a:LogicalName>\n" +
""    		+ "                            <a:Name i:nil=\"true\" />\n" +
""    		+ "                          </b:value>\n" +
""    		+ "                        </a:KeyValuePairOfstringanyType>\n" +
""    		+ "                        <a:KeyValuePairOfstringanyType>\n" +
""    		+ "                          <b:key>subject</b:key>\n" +
""    		+ "                          <b:value i:type=\"e:string\" xmlns:e=\"http://www.w3.org/2001/XMLSchema\">{2}</b:value>\n" +
""    		+ "                        </a:KeyValuePairOfstringanyType>\n" +
""    		+ "                      </a:Attributes>\n" +
""    		+ "                      <a:EntityState i:nil=\"true\" />\n" +
""    		+ "                      <a:FormattedValues />\n" +
""    		+ "                      <a:Id>00000000-0000-0000-0000-000000000000</a:Id>\n" +
""    		+ "                      <a:LogicalName>quoteclose</a:LogicalName>\n" +
""    		+ "                      <a:RelatedEntities />\n" +
""    		+ "                    </b:value>\n" +
""    		+ "                  </a:KeyValuePairOfstringanyType>\n" +
""    		+ "                  <a:KeyValuePairOfstringanyType>\n" +
""    		+ "                    <b:key>Status</b:key>\n" +
""    		+ "                    <b:value i:type=\"a:OptionSetValue\">\n" +
""    		+ "                      <a:Value>{1}</a:Value>\n" +
""    		+ "                    </b:value>\n" +
""    		+ "                  </a:KeyValuePairOfstringanyType>\n" +
""    		+ "                </a:Parameters>\n" +
""    		+ "                <a:RequestId i:nil=\"true\" />\n" +
""    		+ "                <a:RequestName>CloseQuote</a:RequestName>\n" +
""    		+ "              </c:OrganizationRequest>";
    
	/**
	 * Returns null as soon as one matched key column has an empty value, discarding any pairs
	 * already built, so callers must handle null separately from a KeyAttributes element with no
	 * pairs.
	 */
	public static String buildKeyAttributes(ExecuteRequest request, EntityMetadata entityMetadata, Hashtable columnMappings,
											Hashtable<String,ArrayList<String>> altKeyFields, boolean optionSets) throws Exception
	{
		StringBuilder keyValues = new StringBuilder();
		
		// Hashtable enumeration order is unspecified, so key pairs may come out in any order
		// across key names.
		Enumeration altKnames = altKeyFields.keys();
		
		while (altKnames.hasMoreElements())
		{
			String keyName = (String) altKnames.nextElement();
			ArrayList<String> keyMembers = altKeyFields.get(keyName);
			
			// Key names that are not both mapped and present in the entity metadata are skipped
			// without an error.
			if (columnMappings.containsKey(keyName) && entityMetadata.hasAttribute(keyName))
			{
				AttributeMetadata attributeMetadata = entityMetadata.getAttribute(keyName);
				ColumnMapping cm = (ColumnMapping) columnMappings.get(keyName.toLowerCase());
				String value = "";
				
				// With no request the value comes from a constant in the mapping's tree context; a
				// NULL constant or a non-constant context leaves the value empty, which makes the
				// method return null.
				if (request == null)
				{
					TreeContext tc = cm.getTreeContext();
					
					if (tc != null && tc instanceof ConstantTreeContext)
					{
						TypedValue constantValue = tc.getMetadata();
						
						if (constantValue.getKind() != ValueKind.NULL)
						{
							value = constantValue.getString("");
						}
					}
				}
				else
				{
					// An absent parameter stays null unless a companion "null:<name>" parameter
					// exists; that marker turns it into an empty string, and either case returns
					// null below.
					value = request.getParameter(cm.getName());
					
					if (value == null)
					{
						if (request.getParameter("null:" + cm.getName()) != null)
							value = "";
					}
				}
				
				if (StringUtil.isNullOrEmpty(value))
					return null;
				
				// A composite key value holds one part per key member, separated by '|'
				String[] values = StringUtil.split(value, "|");
				
				// The split parts must match the key members one to one; for example, members
				// [accountnumber, region] need a value such as "A100|West".
				if (keyMembers.size() != values.length)
					throw new CrmException("CoreException", "XXXX");
				
				// Part i pairs with member i, so in the example "A100" goes to accountnumber and
				// "West" to region.
				for (int i = 0;i < values.length; i++)
				{
					AttributeMetadata amd = entityMetadata.getAttribute(keyMembers.get(i));
					String dataSourceColumn = amd.getProperty("SourceColumnName");
					String dataSourceType = amd.getProperty("DataSourceDataType");
					
					// A member without a source column or source type is skipped, but its part is
					// still used up, so the later parts keep their positions.
					if (StringUtil.isNullOrEmpty(dataSourceColumn) || StringUtil.isNullOrEmpty(dataSourceType))
						continue;
					
					String memberValue = values[i];
					
					// Option-set members are mapped through FetchXmlQueryBase.mapOptionValue using
					// the member's "Values" property before they are rendered.
					if (optionSets && (StringUtil.equalsIgnoreCase("picklist", dataSourceType) || StringUtil.equalsIgnoreCase("status", dataSourceType)
									  || StringUtil.equalsIgnoreCase("state", dataSourceType)))
						memberValue = FetchXmlQueryBase.mapOptionValue(dataSourceColumn, dataSourceType, memberValue, amd.getProperty("Values"), null);
					
					// The independent-time flag is read from the key attribute's metadata, not
					// from the member's, so it applies to every member of this key.
					String independentTime = attributeMetadata.getProperty("useIndependentTime");
					
					// Independent-time values are rendered without UTC conversion and are sent
					// even when null; otherwise a null member value is left out.
					if (!StringUtil.isNullOrEmpty(independentTime) && StringUtil.toBoolean(independentTime, false))
					{
						keyValues.append(buildKeyValue(dataSourceColumn, dataSourceType, memberValue, null, null, null, false));
					}
					else
					{
						if (memberValue != null)
							keyValues.append(buildKeyValue(dataSourceColumn, dataSourceType, memberValue, null, null, null, true));
					}
				}
			}
		}
		
		// The pairs are wrapped even when none were produced, which yields a KeyAttributes element
		// with no pairs.
		return StringUtil.format(KEY_ATTRIBUTES_TEMPLATE, new String[] { keyValues.toString() });
	}
	
	/**
	 * Overload that sends every mapped column by passing unmappedOnly as false.
	 */
	public static String buildAttributes(ExecuteRequest request, String iteratorName, EntityMetadata entityMetadata, 
										 Hashtable columnMappings, boolean optionSets) throws Exception
	{
		return buildAttributes(request, iteratorName, entityMetadata, columnMappings, optionSets, false);
	}
	
	/**
	 * Returns the concatenated attribute pairs for every mapped column; lookups and party lists
	 * are appended after all plain columns, so their position in the output does not follow the
	 * mapping order.
	 */
	public static String buildAttributes(ExecuteRequest request, String iteratorName, EntityMetadata entityMetadata, 
										 Hashtable columnMappings, boolean optionSets, boolean unmappedOnly) throws Exception
	{
		StringBuilder attributes = new StringBuilder();
		
		// Both tables serve only as sets of source column names (the values are empty strings), so
		// a column that appears twice yields a single reference.
		Hashtable lookups = new Hashtable();
		Hashtable partylists = new Hashtable();
		
		Enumeration cms = columnMappings.elements();
					
		while (cms.hasMoreElements())
		{
			ColumnMapping cm = (ColumnMapping) cms.nextElement();
			AttributeMetadata colMetadata = entityMetadata.getAttribute(cm.getName());
			// Every mapped column must exist in the entity metadata, otherwise the whole build
			// fails with ColumnNotExist.
			if (colMetadata == null)
				throw CrmErrorMessages.newException("CoreException", CrmErrorMessages.ColumnNotExist, new Object[] { cm.getName(), entityMetadata.getName() });
	
			String dataSourceColumn = colMetadata.getProperty("SourceColumnName");
			String dataSourceType = colMetadata.getProperty("DataSourceDataType");
			String mappingAttribute = colMetadata.getProperty("MappingAttribute");
			
			// Columns without a source column or source type in the metadata are not sent.
			if (StringUtil.isNullOrEmpty(dataSourceColumn) || StringUtil.isNullOrEmpty(dataSourceType))
				continue;
			
			// When unmappedOnly is set, columns whose metadata carries a MappingAttribute are left
			// out.
			if (unmappedOnly && !StringUtil.isNullOrEmpty(mappingAttribute))
				continue;
			
			String value = "";
			
			// Same value sourcing as buildKeyAttributes: a constant from the tree context without
			// a request, otherwise the request parameter with the "null:" marker turning a missing
			// value into an empty one.
			if (request == null)
			{
				TreeContext tc = cm.getTreeContext();
				
				if (tc != null && tc instanceof ConstantTreeContext)
				{
					TypedValue constantValue = tc.getMetadata();
					
					if (constantValue.getKind() != ValueKind.NULL)
					{
						value = constantValue.getString("");
					}
				}
			}
			else
			{
				// A null value that survives this block means the column was not supplied at all,
				// and the send step below leaves it out unless independent time is set.
				value = request.getParameter(cm.getName());
				
				if (value == null)
				{
					if (request.getParameter("null:" + cm.getName()) != null)
						value = "";
				}
			}
	
			// Entity references and party lists are built afterwards from their _id/_logicalname/_name columns
			if (StringUtil.equalsIgnoreCase(dataSourceType, "lookup") || StringUtil.equalsIgnoreCase(dataSourceType, "customer")
				|| StringUtil.equalsIgnoreCase(dataSourceType, "owner"))
			{
				lookups.put(dataSourceColumn, "");
				continue;
			}
			
			if (StringUtil.equalsIgnoreCase(dataSourceType, "partylist"))
			{
				partylists.put(dataSourceColumn, "");
				continue;
			}
			
			// The raw value is kept for the option-set mapping below, while v carries the date
			// blanking.
			String v = value;

			// A date value starting with "0001-01-01" is blanked, so it is sent as a nil value
			// instead of a date; for example, "0001-01-01T00:00:00" becomes "".
			if (dataSourceType.toLowerCase().startsWith("date") && v != null && v.startsWith("0001-01-01"))
				v = "";
			
			// The mapping is given the raw value, so for option-set types any date blanking above
			// does not apply; multipicklist values are mapped here too, unlike in
			// buildKeyAttributes.
			if (optionSets && (StringUtil.equalsIgnoreCase("picklist", dataSourceType) || StringUtil.equalsIgnoreCase("status", dataSourceType)
							  || StringUtil.equalsIgnoreCase("state", dataSourceType) || StringUtil.equalsIgnoreCase("multipicklist", dataSourceType)))
				v = FetchXmlQueryBase.mapOptionValue(dataSourceColumn, dataSourceType, value, colMetadata.getProperty("Values"), null);
			
			String independentTime = colMetadata.getProperty("useIndependentTime");
			
			// The choice of which values are sent: independent-time columns go out even when null
			// and without UTC conversion, other columns only when v is non-null, and an empty v
			// becomes a nil value.
			if (!StringUtil.isNullOrEmpty(independentTime) && StringUtil.toBoolean(independentTime, false))
				attributes.append(buildKeyValue(dataSourceColumn, dataSourceType, v, null, null, null, false));
			else
			{
				if (v != null)
					attributes.append(buildKeyValue(dataSourceColumn, dataSourceType, v, null, null, null, true));
			}
		}
		
		// Each lookup source column becomes one EntityReference pair built from its _id,
		// _logicalname and _name companion columns.
		Enumeration keys = lookups.keys();
		
		while (keys.hasMoreElements())
		{
			String fieldName = (String) keys.nextElement();
			String entityReference = buildEntityReference(request, iteratorName, entityMetadata, columnMappings, fieldName, "reference");
					
			if (!StringUtil.isNullOrEmpty(entityReference))
				attributes.append(entityReference);
		}
		
		// Party lists use the plural _ids, _logicalnames and _names companions and become
		// EntityCollection pairs.
		keys = partylists.keys();
		
		while (keys.hasMoreElements())
		{
			String fieldName = (String) keys.nextElement();
			String partylist = buildEntityReference(request, iteratorName, entityMetadata, columnMappings, fieldName, "partylist");
					
			if (!StringUtil.isNullOrEmpty(partylist))
				attributes.append(partylist);
		}
		
		return attributes.toString();
	}
	
	/**
	 * Reads parallel indexed parameters: entry i of paramname, paramtype, paramvalue and
	 * paramlogicalname describe one parameter, and the count comes from paramname.
	 */
	public static String buildParameters(ExecuteRequest request) throws CrmException
	{
		StringBuilder parameters = new StringBuilder();
		int paramCount = request.getCount("paramname");
		
		for (int i = 0; i < paramCount; i++)
		{
			String name = request.getParameterAt("paramname", i);
			String dataType = request.getParameterAt("paramtype", i);
			String value = request.getParameterAt("paramvalue", i);
			String logicalName = request.getParameterAt("paramlogicalname", i);
			
			// A parameter named RelatedEntities, in any case, ignores its own value and is filled
			// from the separate relatedid, relatedname and relatedLogicalname lists.
			if (StringUtil.equalsIgnoreCase(name, "RelatedEntities"))
			{
				StringBuilder related = new StringBuilder();
				int r = request.getCount("relatedid");
				
				// Entry j of the three related lists describes one related entity; the count comes
				// from relatedid.
				for (int j = 0; j < r; j++)
				{
					String id = request.getParameterAt("relatedid", j);
					String rname = request.getParameterAt("relatedname", j);
					String rlogicalname = request.getParameterAt("relatedLogicalname", j);
					String nameElement = "";
					
					// A related entity without a name gets an explicitly nil Name element.
					if (!StringUtil.isNullOrEmpty(rname))
						nameElement = StringUtil.format(NAME_TEMPLATE, new String[] {xmlText(rname)});
					else
						nameElement = NIL_NAME_TEMPLATE;
					
					related.append(StringUtil.format(ENTITY_REFERENCE_TEMPLATE, new String[] { xmlText(rlogicalname), xmlText(id), nameElement }));
				}
								
				parameters.append(StringUtil.format(TYPED_KEY_VALUE_TEMPLATE, new String[] { xmlText(name), xmlText(dataType), related.toString() }));
			}
			else
			{
				// Parameters go through buildTypedValue with UTC conversion on; an empty or
				// null-token value still produces a typed VALUE_TEMPLATE element here, not a nil
				// element.
				String[] cm = buildTypedValue(name, dataType, xmlText(value), xmlText(logicalName), null, null, true);
				String valueElement = StringUtil.format(VALUE_TEMPLATE, new String[] { xmlText(cm[1]), cm[2], cm[3] });
				parameters.append(StringUtil.format(KEY_VALUE_PAIR_TEMPLATE, new String[] { xmlText(cm[0]), valueElement }));
			}
		}
		
		return parameters.toString();
	}

	/**
	 * Encodes text for XML but returns null, empty and the null token unchanged, so later
	 * emptiness checks still recognise them.
	 */
	private static String xmlText(String text) throws CrmException
	{
		if (StringUtil.isNullOrEmpty(text) || StringUtil.equalsIgnoreCase(text, CrmTokens.NULL_TOKEN))
			return text;
		
		return StringUtil.encodeText(text);
	}

	/**
	 * Returns one OrganizationRequest element for a state change; which template is used depends
	 * only on the logical name and newState.
	 */
	public static String buildRequest(String logicalName, String entityId, String newState, String newStatus, String subject) throws CrmException
	{
		// Every argument is encoded first, so the templates below receive ready-to-embed text; the
		// logical name comparison runs on the encoded name.
		logicalName = xmlText(logicalName);
		entityId = xmlText(entityId);
		newState = xmlText(newState);
		newStatus = xmlText(newStatus);
		subject = xmlText(subject);
		
		// Opportunity: newState "1" yields the Win request and "2" the Lose request; any other
		// state falls through to SetState.
		if (StringUtil.equalsIgnoreCase(logicalName, "opportunity"))
		{
			if (StringUtil.equalsIgnoreCase("1", newState))
				return StringUtil.format(CLOSE_OPPORTUNITY_REQUEST_TEMPLATE, new String[] { entityId, newStatus, "Win" });

			if (StringUtil.equalsIgnoreCase("2", newState))
				return StringUtil.format(CLOSE_OPPORTUNITY_REQUEST_TEMPLATE, new String[] { entityId, newStatus, "Lose" });
		}
		else if (StringUtil.equalsIgnoreCase(logicalName, "incident"))
		{
			if (StringUtil.equalsIgnoreCase(newState, "1"))
				return StringUtil.format(CLOSE_INCIDENT_REQUEST_TEMPLATE, new String[] { entityId, newStatus, subject });
		}
		else if (StringUtil.equalsIgnoreCase(logicalName, "quote"))
		{
			if (StringUtil.equalsIgnoreCase(newState, "3"))
				return StringUtil.format(CLOSE_QUOTE_REQUEST_TEMPLATE, new String[] { entityId, newStatus, subject });	
		}
		
		// Reached for other entities and for the close states not matched above, for example an
		// incident with newState "0".
		return StringUtil.format(SET_STATE_REQUEST_TEMPLATE, new String[] { logicalName, entityId, newState, newStatus });
	}
	
	/**
	 * Builds one entity reference or party-list pair for fieldName; for example, fieldName "to" in
	 * partylist mode reads "to_ids", "to_names" and "to_logicalnames", and otherwise "to_id",
	 * "to_name" and "to_logicalname".
	 */
	private static String buildEntityReference(ExecuteRequest request, String iteratorName, EntityMetadata entityMetadata,
											   Hashtable columnMappings, String fieldName, String mode) throws Exception
	{
		String id = "";
		String name = "";
		String logicalName = "";
		String idField = "";
		String nameField = "";
		String logicalNameField = "";
		
		if (StringUtil.equalsIgnoreCase("partylist", mode))
		{
			idField = StringUtil.format("{0}_ids", new String[] { fieldName });
			nameField = StringUtil.format("{0}_names", new String[] { fieldName });
			logicalNameField = StringUtil.format("{0}_logicalnames", new String[] { fieldName });
		}
		else
		{
			idField = StringUtil.format("{0}_id", new String[] { fieldName });
			nameField = StringUtil.format("{0}_name", new String[] { fieldName });
			logicalNameField = StringUtil.format("{0}_logicalname", new String[] { fieldName });
		}
		
		// First valid if the _id column is mapped
	    
		if (!columnMappings.containsKey(idField))
		{
		    String message = "The EntityReference column '{0}' must specified as '{0}_id' column. ";
	    	throw CrmErrorMessages.newException("CoreException", message, new Object[] { fieldName });
		}
		
		// See if a specific logicalname field is mapped; if not, get the only valid
		// logical name from the metadata
		
		if (!columnMappings.containsKey(logicalNameField))
		{
			// The metadata's referenced types are split on commas; more than one target type means
			// the logical name cannot be inferred, and an error is thrown.
			String referencedTypes = entityMetadata.getAttributeProperty(logicalNameField, CrmConstants.referenceTo);
			String[] referenced = StringUtil.split(referencedTypes, ",");

			if (referenced.length > 1)
			{
				if (StringUtil.equalsIgnoreCase("partylist", mode))
				{
			        String message = "The EntityReference column '{0}' must specified as '{0}_ids' and '{0}_logicalnames' columns. ";
		        	throw CrmErrorMessages.newException("CoreException", message, new Object[] { fieldName });
				}
				
				String message = "The EntityReference column '{0}' must specified as '{0}_id' and '{0}_logicalname' columns. ";
				throw CrmErrorMessages.newException("CoreException", message, new Object[] { fieldName });
			}
			
			logicalName = referencedTypes;				
		}
		
		// The id column is guaranteed to be mapped by the check above; without a request its
		// constant is used, and a NULL constant leaves the id empty.
		ColumnMapping cmid = (ColumnMapping) columnMappings.get(idField);
		
		if (request == null)
		{
			TypedValue constantValue = cmid.getTreeContext().getMetadata();
			
			if (constantValue != null && constantValue.getKind() != ValueKind.NULL)
				id = constantValue.getValue().toString();
		}
		else
			id = request.getParameter(idField);
		
		// Only reached with an empty logical name when the logical-name column is mapped or the
		// metadata gave no single type; a value read here is lowercased.
		if (StringUtil.isNullOrEmpty(logicalName))
		{
			ColumnMapping cmlogicalname = (ColumnMapping) columnMappings.get(logicalNameField);
			
			if (request == null)
			{
				if (cmlogicalname != null)
				{
					TypedValue constantValue = cmlogicalname.getTreeContext().getMetadata();
					
					if (constantValue.getKind() != ValueKind.NULL)
						logicalName = constantValue.getValue().toString();
				}
			}
			else
				logicalName = request.getParameter(logicalNameField);
			
			if (!StringUtil.isNullOrEmpty(logicalName))
				logicalName = logicalName.toLowerCase();
		}
		
		// The display name comes from the _name or _names companion if it is mapped; for party
		// lists it supplies the addresses of external parties.
		if (StringUtil.isNullOrEmpty(name))
		{
			ColumnMapping cmname = (ColumnMapping) columnMappings.get(nameField);
			
			if (request == null)
			{
				if (cmname != null)
				{
					TypedValue constantValue = cmname.getTreeContext().getMetadata();
					
					if (constantValue.getKind() != ValueKind.NULL)
						name = constantValue.getValue().toString();
				}
			}
			else
				name = request.getParameter(nameField);
		}
		
		// The _id column's DataSourceDataType selects the lookup, owner, customer or partylist
		// branch in buildTypedValue, and its ExternalKeyName becomes the key used for external
		// parties.
		AttributeMetadata colMetadata = entityMetadata.getAttribute(idField);
		String datatype = colMetadata.getProperty("DataSourceDataType");
		String externalKeyName = colMetadata.getProperty("ExternalKeyName");
		
		// The name is passed as allowableValues and the external key name as otherProperties,
		// which is how the partylist branch receives them.
		return buildKeyValue(fieldName, datatype, id, logicalName, name, externalKeyName, true);
													 
	}
	
	/**
	 * Encodes the value and the logical name unless they are empty or the null token, builds the
	 * typed content, then chooses the nil or typed value element.
	 */
	private static String buildKeyValue(String name, String dataType, String value, String logicalName, String allowableValues, String otherProperties,boolean utcConversion) throws CrmException
	{
		if (!StringUtil.isNullOrEmpty(value) && !StringUtil.equalsIgnoreCase(value, CrmTokens.NULL_TOKEN))
			value = StringUtil.encodeText(value);
			
		if (!StringUtil.isNullOrEmpty(logicalName) && !StringUtil.equalsIgnoreCase(logicalName, CrmTokens.NULL_TOKEN))
			logicalName = StringUtil.encodeText(logicalName);
		
		String[] cm = buildTypedValue(name, dataType, value, logicalName, allowableValues, otherProperties,utcConversion);
		
		// The typed value is still built before this check, so owner and customer validation in
		// buildTypedValue can throw even when a nil value is what gets emitted.
		if (StringUtil.isNullOrEmpty(value) || StringUtil.equalsIgnoreCase(value, CrmTokens.NULL_TOKEN))
			return StringUtil.format(KEY_VALUE_PAIR_TEMPLATE, new String[] { cm[0], NIL_VALUE_TEMPLATE });
		
		String valueElement = StringUtil.format(VALUE_TEMPLATE, new String[] { cm[1], cm[2], cm[3] });
		
		return StringUtil.format(KEY_VALUE_PAIR_TEMPLATE, new String[] { cm[0], valueElement });
	}
	
	/**
	 * Returns an empty string whatever arguments it receives.
	 */
	private static String emptyValue(String name, String dataType, String value, String other) throws CrmException
	{
		return "";
	}
	
	/**
	 * Same steps as buildKeyValue but wrapped in DYNAMIC_KEY_VALUE_TEMPLATE, and it passes no name
	 * list or external key to buildTypedValue.
	 */
	private static String buildDynamicKeyValue(String name, String dataType, String value, String logicalName, boolean utcConversion) throws CrmException
	{
		if (!StringUtil.isNullOrEmpty(value) && !StringUtil.equalsIgnoreCase(value, CrmTokens.NULL_TOKEN))
			value = StringUtil.encodeText(value);
			
		if (!StringUtil.isNullOrEmpty(logicalName) && !StringUtil.equalsIgnoreCase(logicalName, CrmTokens.NULL_TOKEN))
			logicalName = StringUtil.encodeText(logicalName);
		
		String[] cm = buildTypedValue(name, dataType, value, logicalName, null, null,utcConversion);
		
		if (StringUtil.isNullOrEmpty(value) || StringUtil.equalsIgnoreCase(value, CrmTokens.NULL_TOKEN))
			return StringUtil.format(DYNAMIC_KEY_VALUE_TEMPLATE, new String[] { cm[0], NIL_VALUE_TEMPLATE });
		
		String valueElement = StringUtil.format(VALUE_TEMPLATE, new String[] { cm[1], cm[2], cm[3] });
		
		return StringUtil.format(DYNAMIC_KEY_VALUE_TEMPLATE, new String[] { cm[0], valueElement });
	}
	
	/**
	 * Maps a source data type to {field name, XML type name, namespace, rendered content}; a type
	 * with no branch keeps its lowercased name, an empty namespace and the unchanged value.
	 */
	private static String[] buildTypedValue(String name, String dataType, String value, String logicalName, String allowableValues, String otherProperties,boolean utcConversion) throws CrmException
	{
		// Matching is case-insensitive, so "DateTime" and "datetime" both reach the datetime
		// branch.
		String type = dataType.toLowerCase();
		String namespace = "";
		String typedValue = value;
		String fieldName = name;
		
		// Simple types only receive a schema type name and a namespace, for example "bigint"
		// becomes "long" in the XML Schema namespace.
		if (type.equals("bigint"))
		{
			type = "long";
			namespace = "http://www.w3.org/2001/XMLSchema";
		}
		else if (type.equals("boolean"))
		{
			// Boolean text is lowercased, so "True" is sent as "true".
			if (typedValue != null)
			{
				typedValue = typedValue.toLowerCase();
			}
			
			namespace = "http://www.w3.org/2001/XMLSchema";
		}
		else if (type.equals("calendarrules"))
		{
			namespace = "";
		}
		else if (type.equals("datetime"))
		{
			namespace = "http://www.w3.org/2001/XMLSchema";
			// Non-empty values must be parseable by ValueParser; any failure is rethrown as a
			// CrmException that names the value.
			type = "dateTime";
			
			if (!StringUtil.isNullOrEmpty(typedValue) && !StringUtil.equalsIgnoreCase(typedValue, CrmTokens.NULL_TOKEN))
			{
				try
				{
					ValueParser vp = ValueParser.parse(typedValue, false, true);
					
					// With utcConversion the formatted time gets a "Z" suffix; independent-time
					// callers pass false and get the plain formatted value.
					if (utcConversion)
					{
						typedValue = vp.format(DATE_TIME_FORMAT, true) + "Z";						
					}
					else
					{
						typedValue = vp.format(DATE_TIME_FORMAT, false);
					}
				}
				catch (Exception ex)
				{
					throw new CrmException("CoreException", StringUtil.format("{0} could not be parsed to a datetime.", new String[] { typedValue }));
				}
				
			}
		}
		else if (type.equals("decimal"))
		{
			namespace = "http://www.w3.org/2001/XMLSchema";
		}
		else if (type.equals("double"))
		{
			namespace = "http://www.w3.org/2001/XMLSchema";
		}
		else if (type.equals("entityname"))
		{
			type = "string";
			namespace = "http://www.w3.org/2001/XMLSchema";
		}
		else if (type.equals("integer"))
		{
			// For example, "integer" is sent as type "int" in the XML Schema namespace.
			type = "int";
			namespace = "http://www.w3.org/2001/XMLSchema";
		}
		else if (type.equals("lookup") || type.equals("owner") || type.equals("customer"))
		{
			namespace = "http://schemas.microsoft.com/xrm/2011/Contracts";
			// Lookup, owner and customer values become an EntityReference body of Id and
			// LogicalName, either of which may be nil.
			String v = "";
			
			// Owner and customer references need both the id and the logical name, or neither
			if (type.equals("owner") || type.equals("customer"))
			{
				// For owner and customer types, a logical name without an id and an id without a
				// logical name both throw.
				if ((StringUtil.isNullOrEmpty(value) || StringUtil.equalsIgnoreCase(value, CrmTokens.NULL_TOKEN))
					&& !(StringUtil.isNullOrEmpty(logicalName) || StringUtil.equalsIgnoreCase(logicalName, CrmTokens.NULL_TOKEN)))
				{
					throw new CrmException("CoreException", StringUtil.format("The {0}_LogicalName and {0}_Id are both required to set {0}.", new String[] { fieldName }));
				}
				
				if ((!StringUtil.isNullOrEmpty(value) && !StringUtil.equalsIgnoreCase(value, CrmTokens.NULL_TOKEN))
					&& (StringUtil.isNullOrEmpty(logicalName) || StringUtil.equalsIgnoreCase(logicalName, CrmTokens.NULL_TOKEN)))
				{
					throw new CrmException("CoreException", StringUtil.format("The {0}_LogicalName and {0}_Id are both required to set {0}.", new String[] { fieldName }));
				}
			}
			
			// The nil Id and nil LogicalName elements are written without the i prefix, unlike the
			// nil elements in the templates.
			if (!StringUtil.isNullOrEmpty(value) && !StringUtil.equalsIgnoreCase(value, CrmTokens.NULL_TOKEN))
				v += "<b:Id>" + value + "</b:Id>";
			else
				v += "<b:Id nil=\"true\"/>";
			
			type = "EntityReference";
			
			if (!StringUtil.isNullOrEmpty(logicalName) && !StringUtil.equalsIgnoreCase(logicalName, CrmTokens.NULL_TOKEN))
				v += "<b:LogicalName>" + logicalName + "</b:LogicalName>";
			else
				v += "<b:LogicalName nil=\"true\"/>";
			
			typedValue = v;
		}
		else if (type.equals("managedproperty"))
		{
			namespace = "";
		}
		else if (type.equals("memo"))
		{
			namespace = "http://www.w3.org/2001/XMLSchema";
			type = "string";
		}
		else if (type.equals("money"))
		{
			namespace = "http://schemas.microsoft.com/xrm/2011/Contracts";
			type = "Money";
			
			// Money accepts only values that NumberUtils.isNumber accepts, apart from empty values
			// and the null token; the value is then wrapped in a d:Value element.
			if (!StringUtil.isNullOrEmpty(value) && !StringUtil.equalsIgnoreCase(value, CrmTokens.NULL_TOKEN) && !NumberUtils.isNumber(value))
			{
				throw new CrmException("CoreException", StringUtil.format("{0} could not be parsed to a long.", new String[] { value }));
			}
			
			typedValue = "<d:Value xmlns:d=\"http://schemas.microsoft.com/xrm/2011/Contracts\">" + value + "</d:Value>";
		}
		else if (type.equals("partylist"))
		{
			namespace = "";
			
			// A null id list or logical-name list is reported as a length mismatch between the
			// _ids and _logicalnames columns.
			if (value == null || logicalName == null)
			{
				throw new CrmException("CoreException", StringUtil.format("The array lengths of '{0}' and '{1}' are not equal.", new String[] { name + "_ids", name + "_logicalnames" }));
			}		
			
	        // Ids, names and logical names are split on semicolons, and entry i of each list
	        // describes the same party.
	        String[] idsArr = StringUtil.splitList(value, true,";");
	        String[] namesArr = StringUtil.splitList(allowableValues, true,";");		        
	        String[] logicalNameArr = StringUtil.splitList(logicalName, true,";");
	        
	        // Ids and logical names must have the same count; the names list is not checked, so it
	        // must cover every external index.
	        if(idsArr.length != logicalNameArr.length)
	        {
	        	throw new CrmException("CoreException", StringUtil.format("The array lengths of '{0}' and '{1}' are not equal.", new String[] { name + "_ids", name + "_logicalnames" }));
	        }
	        
	        String v = "";
	        ArrayList<Integer> indexOfExternal = new ArrayList<Integer>();
	        // With no ids the type stays "partylist" with an empty namespace and the value
	        // unchanged.
	        if (idsArr.length != 0)
	        {
	        	namespace = "http://schemas.microsoft.com/xrm/2011/Contracts";
	        	type = "EntityCollection";
	        	v += "<d:Entities>";
	        	for (int i = 0; i < idsArr.length; i++) {

	        		// Parties marked "external" are added afterwards by their name
	        		if (StringUtil.equalsIgnoreCase(idsArr[i],"external"))
	        		{
	        			indexOfExternal.add(i);
	        			continue;
	        		}
	        	    
	        		v += "<d:Entity>";
	        		v += "<d:Attributes>";
	        		v += "<b:KeyValuePairOfstringanyType>";
	        		v += "<c:key>partyid</c:key>";
	        		v += "<c:value i:type=\"d:EntityReference\">";	        		
	        		v += "<b:Id>" + idsArr[i] + "</b:Id>"; // to add the ids

	        		
	        		// Each non-external party needs a logical name, otherwise the whole build
	        		// fails.
	        		if(StringUtil.isNullOrEmpty(logicalNameArr[i]) || StringUtil.equalsIgnoreCase(logicalNameArr[i], CrmTokens.NULL_TOKEN))
	        		{
	        			throw new CrmException("CoreException", StringUtil.format("The {0}_LogicalName and {0}_Id are both required to set {0}.", new String[] { fieldName }));

	        		}
	        				        		
	        		v +="<b:LogicalName>" + logicalNameArr[i] + "</b:LogicalName>";

	        		v += "</c:value>";
	        		v += "</b:KeyValuePairOfstringanyType>";
	        		v += "</d:Attributes>";
	        		v += "<d:LogicalName>activityparty</d:LogicalName>";
	        		v += "</d:Entity>";
	        	}

	        	// External parties are appended after all id-based parties; for example, ids
	        	// "a;external;b" yield a, b, then the name at index 1.
	        	for (int b = 0; b < indexOfExternal.size(); b++) {

	        		String v_mail = namesArr[indexOfExternal.get(b)];
	        	    
	        		v +="<d:Entity>";
	        		v +="<d:Attributes>";
	        		v +="<b:KeyValuePairOfstringanyType>";
	        		// The key comes from otherProperties, the ExternalKeyName passed in by
	        		// buildEntityReference, and the name is encoded here because buildKeyValue
	        		// encodes only the value and the logical name.
	        		v +="<c:key>"+otherProperties+"</c:key>";
	        		v +="<c:value i:type=\"d:string\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">";
	        		v +=StringUtil.encodeText(v_mail);
	        		v +="</c:value>";
	        		v += "</b:KeyValuePairOfstringanyType>";
	        		v += "</d:Attributes>";
	        		v += "<d:LogicalName>activityparty</d:LogicalName>";	        	    
	        		v +="</d:Entity>";
	        	}
	        	
		        v += "</d:Entities>";
		        typedValue = v;
	        }		        
		}
		else if (type.equals("picklist"))
		{
			namespace = "http://schemas.microsoft.com/xrm/2011/Contracts";
			// Picklist, state and status values are all sent as OptionSetValue with the value
			// wrapped in d:Value.
			type = "OptionSetValue";
			
			typedValue = "<d:Value xmlns:d=\"http://schemas.microsoft.com/xrm/2011/Contracts\">" + value + "</d:Value>";
		}
		else if (type.equals("multipicklist"))
		{
			String optionSetValues = "";
			boolean nil = StringUtil.isNullOrEmpty(value) || StringUtil.equalsIgnoreCase(value, CrmTokens.NULL_TOKEN);
			// Values are first split on commas; if that gives one part or fewer, they are split on
			// semicolons instead, so "1,2" and "1;2" both give ["1","2"].
			String[] strvals = nil ? new String[0] : value.split(",");
			
			if (!nil && strvals.length <= 1)
			{
				strvals = value.split(";");
			}
			
			for (int i=0; i < strvals.length; i++)
			{
				String strval = strvals[i].trim();
				
				// After trimming, every part must be non-empty and not the null token, so "1,,2"
				// throws.
				if (StringUtil.isNullOrEmpty(strval) || StringUtil.equalsIgnoreCase(strval, CrmTokens.NULL_TOKEN))
				{
					throw new CrmException("CoreExecption", StringUtil.format("The value of '{0} is invalid.'", name));
				}
				
				optionSetValues += "<d:OptionSetValue><b:Value>" + strval + "</b:Value></d:OptionSetValue>";   
			}
			
			namespace = "http://schemas.microsoft.com/xrm/9.0/Contracts"; 
			// An empty or null-token value gives a collection with no items, and buildKeyValue
			// then emits a nil value anyway.
			type = "OptionSetValueCollection";
			
			typedValue = optionSetValues;
		}
		else if (type.equals("relationship"))
		{   		
		   	type = "Relationship";
		   	// The value becomes the relationship's SchemaName, with PrimaryEntityRole always nil.
		   	typedValue = "<b:PrimaryEntityRole i:nil=\"true\" /><b:SchemaName>"+ value +"</b:SchemaName>";
		   	namespace = "http://schemas.microsoft.com/xrm/2011/Contracts";
		}
		else if (type.equals("state"))
		{
			namespace = "http://schemas.microsoft.com/xrm/2011/Contracts";
			type = "OptionSetValue";
			
			typedValue = "<d:Value xmlns:d=\"http://schemas.microsoft.com/xrm/2011/Contracts\">" + value + "</d:Value>";

		}
		else if (type.equals("status"))
		{
			namespace = "http://schemas.microsoft.com/xrm/2011/Contracts";
			type = "OptionSetValue";
			typedValue = "<d:Value xmlns:d=\"http://schemas.microsoft.com/xrm/2011/Contracts\">" + value + "</d:Value>";
		}
		else if (type.equals("string"))
		{
			namespace = "http://www.w3.org/2001/XMLSchema";
		}
		else if (type.equals("guid") || type.equals("uniqueidentifier"))
		{
			namespace = "http://schemas.microsoft.com/2003/10/Serialization/";
			// Both guid spellings are sent as type "guid" in the serialization namespace.
			type = "guid";
		}
		else if (type.equals("virtual"))
		{
			namespace = "";
		}
		
		// Callers read the result by position: index 0 fills the key, and 1 to 3 fill
		// VALUE_TEMPLATE's type, namespace and content.
		return new String[] { fieldName, type, namespace, typedValue };
	}

}

/*
 * Prepares and runs CRM query operations, and converts values between the CRM's forms and a flat
 * column view. initialize reads the query, connection and parameters from the ExecutionContext and
 * fills one shared ExecuteRequest with connection settings. It also resolves the deployment type,
 * auth scheme, metadata cache and FetchXmlBuilder. The instance helpers read those fields, so
 * initialize must run first: version, language and precision lookups reuse requestParams, and
 * LastResultInfo bookkeeping goes through the connection's CrmService. The static helpers map
 * option values through newline- and tab-separated lists and walk or rebuild FetchXml with a
 * single XmlReader cursor.
 */
package LorlaTec;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

//**********************************************************************
public class FetchXmlQueryBase 
{
	/**
	 * {0} receives the parameter entries, which are wrapped in a b:Parameters element that
	 * declares the c namespace prefix.
	 */
	protected final static String parametersTemplate = 
		"\n         <b:Parameters xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">" + 
		"             {0}\n         </b:Parameters>";

	/**
	 * {0} receives the FetchXml text, placed as the value of the rsb:set element.
	 */
	protected final static String fetchAttributeTemplate = "  <rsb:set attr=\"fetchxml\" value=\"{0}\" />";

	/**
	 * Positional templates are filled by StringUtil.format; each element template ends in CRLF, so
	 * the built pieces stack one per line.
	 */
	protected final static String attributeTemplate = "<attribute name=\"{0}\"/>\r\n";
	/**
	 * For example, {"name", "true"} gives <order attribute="name" descending="true" />;
	 * buildOrderXml passes "false" for ascending keys.
	 */
	protected final static String orderTemplate = "<order attribute=\"{0}\" descending=\"{1}\" />\r\n";
	/**
	 * Slots are attribute, value, operator, in that order; buildConditionXml fills a three-element
	 * array in the same order.
	 */
	protected final static String conditionTemplate = "<condition attribute=\"{0}\" value=\"{1}\" operator=\"{2}\" />\r\n";
	/**
	 * {0} is the entity name and {1} the inner attribute, order and filter elements, inserted
	 * as-is.
	 */
	protected final static String fetchTemplate = "<fetch version=\"1.0\" output-format=\"xml-platform\" mapping=\"logical\" distinct=\"false\">\r\n<entity name=\"{0}\">\r\n{1}</entity>\r\n</fetch>\r\n";
	
	/**
	 * Set by initialize; instance helpers that run actions through it need initialize to have run.
	 */
	protected ExecutionContext context = null;
	protected SqlStatement query;
	public static String hashSeparator = "#";
	public static String pipeSeparator = "|";
	
	protected CrmConnection connection;
	protected ParameterList parameters;
	/**
	 * One request per instance, reused by getServerVersion, getLanguageCode, getDefaultPrecision
	 * and applyPrimaryKeyValue, so parameters set by one call stay visible to later ones.
	 */
	protected ExecuteRequest requestParams = null;
	protected FetchXmlBuilder fetchXmlBuilder;
	protected DeploymentType deploymentType;
	protected SdkInfo sdkInfo = null;
	/**
	 * Created lazily in initialize and kept when initialize runs again on the same instance.
	 */
	protected MetadataCache metadataCache = null;
	protected String logFile = null;
	protected boolean useNameForPicklistValue;
	protected boolean internetFacing;

	// ------------------------------------------------------------------------
	protected void initialize(ExecutionContext context) throws CrmException
	{
		// store execution context
		this.context = context;

		// retrieve execution parameters
		query = (SqlStatement)context.getObject("query");
		// connection must be present in the context, since its settings are read right after.
		connection = (CrmConnection)context.getObject("connection");
		parameters = (ParameterList)context.getObject("parameters");

		logFile = connection.getSetting("logfile");
		sdkInfo = DeploymentHelper.createSdkInfo(connection);
		
		// prepare ExecuteRequest params
		requestParams = context.createRequest();
       	// Runs before the specific parameters below, so any of the same keys set later replace
       	// what it put in.
       	RequestSetup.setupRequest(this.context, this.connection, this.requestParams);
		// The iterator key is copied only when the context supplies a non-empty one.
		if(!StringUtil.isNullOrEmpty(this.context.getParameter("iterator@key")))
			this.requestParams.setParameter(CrmConstants.iteratorKey, this.context.getParameter("iterator@key"));
		requestParams.setParameter(CrmConstants.crmUrl, connection.getSetting("url"));
		requestParams.setParameter(CrmConstants.useNameForPicklistValue, connection.getSetting(CrmConstants.useNameForPicklistValue));
		requestParams.setParameter(CrmConstants.includeCalculatedColumns, connection.getSetting(CrmConstants.includeCalculatedColumns));
		
		// Only the online deployment type forces a fixed crmVersion into the request; other types
		// leave it unset here.
		deploymentType = DeploymentHelper.getDeploymentType(connection);
		if(deploymentType == DeploymentType.VERSION_ONLINE)
			requestParams.setParameter(CrmConstants.crmVersion, CrmConstants.crmOnlineVersion);
		
		// An explicit true setting skips the DeploymentHelper check; otherwise the helper decides.
		internetFacing = connection.getSetting("InternetFacingDeployment", false);
		if(!internetFacing)
			internetFacing = DeploymentHelper.isInternetFacing(connection);
			
		// The comparison ignores case; any other or missing scheme is sent as "basic".
		if(StringUtil.equalsIgnoreCase(connection.getSetting("authscheme"), "OAuth"))
			requestParams.setParameter("authscheme", connection.getSetting("authscheme"));
		else 
			requestParams.setParameter("authscheme", "basic");
  	     				
		if(metadataCache == null)
			metadataCache = new MetadataCache(connection);
		fetchXmlBuilder = new FetchXmlBuilder(connection, metadataCache);
		
		// A missing or unparsed setting falls back to true.
		useNameForPicklistValue = StringUtil.toBoolean(connection.getSetting(CrmConstants.useNameForPicklistValue), true);		
		
		// Checked last, so all fields above are already set when the exception is thrown.
		if(connection.getSetting("useDisplayNames", false) && connection.getSetting("useSchemaNames", false))
			throw CrmErrorMessages.newException("ADOCoreException", "UseDisplayNames and UseSchemaNames are mutually exclusive. Only one of these can be set to True.", new Object[0]);	  
	}
	
	/**
	 * Matches the lowercased type name against a fixed list and returns the column type name; for
	 * example "Money" gives "decimal" and "BigInt" gives "long". type must be non-null, and an
	 * unknown name throws with its original spelling in the message.
	 */
	protected String mapAttributeType(String type) throws CrmException
	{
		String result = null;
		
		String originalType = type;
		type = type.toLowerCase();
		if (type.equals("uniqueidentifier"))
			result = "string";
		else if(type.equals("picklist"))
			result = "string";
		else if(type.equals("multipicklist"))
			result = "string";
		else if(type.equals("primarykey"))
			result = "string";
		else if(type.equals("bigint"))
			result = "long";
		else if(type.equals("money"))
			result = "decimal";
		else if(type.equals("memo"))
			result = "string";
		else if(type.equals("virtual"))
			result = "string";
		else if(type.equals("decimal"))
			result = "decimal";
		else if(type.equals("float"))
			result = "double";
		else if(type.equals("boolean"))
			result = "bool";
		else if(type.equals("string"))
			result = "string";	
		else if(type.equals("lookup"))
			result = "string";
		else if(type.equals("entityname"))
			result = "string";
		else if(type.equals("state"))
			result = "string";
		else if(type.equals("datetime"))
			result = "datetime";
		else if(type.equals("integer"))
			result = "int";
		else if(type.equals("owner"))
			result = "string";
		else if(type.equals("status"))
			result = "string";
		else if(type.equals("managedproperty"))
			result = "string";
		else if(type.equals("customer"))
			result = "string";
		else if(type.equals("partylist"))
			result = "string";
		else if(type.equals("double"))
			result = "double";
		else
			throw CrmErrorMessages.newException("ADOCoreException", "The type {0} could not be resolved.", new Object[]{originalType});		

		// Never null here, since every branch either assigns result or throws.
		return result;
	}
	
	// ------------------------------------------------------------------------
	protected void saveResultInfo(ExecutionContext context, HashMap columnMap, String crmId, boolean success, String errorCode, String errorMsg) throws CrmException
	{
		// A fresh request per saved row, asked to include results, holds the column map and the
		// row values.
		ExecuteRequest resultRequest = context.createRequest();
		resultRequest.setIncludeResults(true);
		CrmService service = connection.getService();
	
		Vector row = new Vector();
		// Values are appended in the index order built in processResponses: Success,
		// ErrorStatusCode, ErrorMessage, ErrorDescription, AffectedRows, Id.
		row.add(success ? "true" : "false");
		
		if(!success)
		{
			// On failure an empty code becomes "0", the message defaults to empty, the description
			// is empty and AffectedRows is "0".
			row.add(StringUtil.isNullOrEmpty(errorCode) ? "0" : errorCode);
			row.add(StringUtil.isNullOrEmpty(errorMsg) ? "" : errorMsg);
			row.add("");
			row.add("0");
		}
		else
		{
			// On success the three error columns are empty and AffectedRows is "1".
			row.add("");
			row.add("");
			row.add("");
			row.add("1");
		}
		row.add(crmId);
		
		// save last execution result metadata
		resultRequest.setColumnIndexes(columnMap);
		resultRequest.setRowValues(row);
		try
		{
			// Any failure from the service is rethrown as a CrmException carrying the original as
			// its cause.
			service.put("LastResultInfo", resultRequest);
		}
		catch(Exception e)
		{
			throw new CrmException("", ExceptionMessages.messageOf(e), e);
		}
	}
	
	// ------------------------------------------------------------------------
	protected int getBatchSize() throws CrmException
	{
		// For example, a batchsize of "50" gives 50, while "250", "0" or a non-numeric value (read
		// as 0) keep 100.
		int batchSize = 100;
		String value = connection.getSetting("batchsize");
		if(! StringUtil.isNullOrEmpty(value))
		{
			int iBatchSize = StringUtil.toInt(value, 0);
			// only values between 1 and 99 replace the default
			if(iBatchSize > 0 && iBatchSize < 100)
			{
				batchSize = iBatchSize;
			}
		}
		return batchSize;
	}
	
	// ------------------------------------------------------------------------
	protected ExecuteRequest[] retrieveRecords(String xml) throws CrmException
	{
		ExecuteRequest[] results = null;

		CrmService service = connection.getService();
						
		// Any failure from the service is rethrown as a CrmException carrying the original as its
		// cause.
		try{results = service.retrieve(xml);}
		catch(Exception e){throw new CrmException("", ExceptionMessages.messageOf(e), e);}		

		return results;
	}

	// ------------------------------------------------------------------------
	protected void processResponses(Vector responses) throws CrmException
	{
		String temp = "";
		// Clears the LastResultInfo entity and adds a 36-character VARCHAR Id attribute to it
		// before any row is saved. Each successful response then gets its own row.
		CrmService service = connection.getService();
		
		// delete existent LastResultInfo entity
		try{service.delete("LastResultInfo");}
		catch(Exception e){throw new CrmException("", ExceptionMessages.messageOf(e), e);}

		// add ID column to last result info entity
		AttributeMetadata[] lastResultAttr = new AttributeMetadata[1];
		lastResultAttr[0] = new AttributeMetadata("Id", java.sql.Types.VARCHAR, 36);		
		try{service.addAttributes(lastResultAttr);}
		catch(Exception e){throw new CrmException("", ExceptionMessages.messageOf(e), e);}
		
		// Indices 0 to 5 must follow the order in which saveResultInfo appends its values.
		HashMap columnMap = new HashMap();
		int i = 0;
		columnMap.put("Success", i++);
		columnMap.put("ErrorStatusCode", i++);
		columnMap.put("ErrorMessage", i++);
		columnMap.put("ErrorDescription", i++);
		columnMap.put("AffectedRows", i++);
		columnMap.put("Id", i++);
		
		// i is reused here after building the map and starts again at 0.
		for(i = 0; i < responses.size(); i++)
		{
			ResultRow row = (ResultRow)responses.get(i);
			
			String errorDescription = "";
			String crmId = "";
			
			// A missing or unparsable success flag counts as failure.
			boolean success = StringUtil.toBoolean(row.getParameter("success"), false);
			if(!success)
			{
				temp = row.getParameter("errorcode");
				temp = row.getParameter("errormessage");
				// The first failing response stops the loop; rows saved for earlier responses stay
				// in LastResultInfo.
				throw new CrmException("CoreException", temp);
			}
			else
				crmId = row.getParameter("Id");
			
			saveResultInfo(context, columnMap, crmId, success, errorDescription, temp);
		}
	}
	
	// ------------------------------------------------------------------------
	protected String stripBraces(String id) throws CrmException 
	{
		// Strips only when both braces are present: "{A-B}" gives "A-B", while "{A-B" and "" come
		// back unchanged; id must be non-null.
		if(id.startsWith("{") && id.endsWith("}"))
		{
			id = id.substring(1, id.length()-1);
		}
		return id;
	}

	// ------------------------------------------------------------------------
	protected String getServerVersion() throws CrmException
	{
		// Runs the SDK's version action with the shared request, and the holder collects the
		// response values; the result is the "serverversion" entry.
		ServerInfoHolder infoHolder = new ServerInfoHolder();
		context.runAction(sdkInfo.getRetrieveVersionAction(), requestParams, infoHolder);	
		return infoHolder.value.get("serverversion");
	}

	// ------------------------------------------------------------------------
	/** Puts the server's version (asked once a connection) into the request as _persist_serverversion. */
	protected void requireServerVersion() throws CrmException
	{
		// The version is fetched only when the request lacks it. It is written to the connection
		// setting first and read back, so the request carries what the connection stores.
		if (StringUtil.isNullOrEmpty(requestParams.getParameter("_persist_serverversion")))
		{
			connection.setSetting("_persist_serverversion", getServerVersion());
			requestParams.setParameter("_persist_serverversion", connection.getSetting("_persist_serverversion"));
		}
	}

	// ------------------------------------------------------------------------
	/** The error an op throws for a failed request: CoreException around an expired security token (a new sign-in), else the message. */
	protected static CrmException opException(String id, CrmException e)
	{
		// The match against the expired-context message ignores case; any other error keeps the
		// given id and message and is passed along as the cause.
		if (StringUtil.equalsIgnoreCase(e.getErrorMessage(), CrmErrorMessages.SecurityContextExpired))
			return new CoreException("CoreException", e);
		return CrmErrorMessages.newException(id, ExceptionMessages.messageOf(e), e, new Object[0]);
	}

	// ------------------------------------------------------------------------
	/** The name a temporary table (name#TEMP) is kept under in the connection's CrmService; null for other tables. */
	static String tempTableName(String table)
	{
		// The suffix test ignores case and five characters are cut: "Accounts#temp" gives
		// "Accounts", and "#TEMP" alone gives "".
		return table != null && table.toUpperCase().endsWith("#TEMP") ? table.substring(0, table.length() - 5) : null;
	}

	// ------------------------------------------------------------------------
	/** Whether the version (such as 9.1.0.0) is below the major version given. */
	protected static boolean isVersionBelow(String version, int major)
	{
		return !StringUtil.isNullOrEmpty(version) && StringUtil.toInt(version.split("\\.")[0], 0) < major;
	}

    // ------------------------------------------------------------------------
	protected String getLanguageCode() throws CrmException
    {
		// An empty setting becomes "1033". "auto", in any case, is replaced by the languageCode of
		// the first organization-settings result, which defaults to "1033".
		String langCode = connection.getSetting("languageCode");
		if (StringUtil.isNullOrEmpty(langCode))
			langCode = "1033";
	
		if (StringUtil.equalsIgnoreCase(langCode, "auto"))
        {
			ExecuteRequest[] results = context.retrieveAll(sdkInfo.getOrganizationSettingsAction(), requestParams);
			if (results != null)
				langCode = StringUtil.valueOrDefault(results[0].getParameter("languageCode"), "1033");
        }
        
		return langCode;
     } 

	// ------------------------------------------------------------------------
	protected String getDefaultPrecision() throws CrmException
	{
		// The internal _defaultprecision setting takes precedence over defaultprecision, and "2"
		// is used when both are empty.
		String s = connection.getSetting("_defaultprecision");
		if (StringUtil.isNullOrEmpty(s))
		{
			s = connection.getSetting("defaultprecision");
			if (StringUtil.isNullOrEmpty(s))
				s = "2";
		}

		// "auto", in any case, is replaced by the pricingdecimalprecision of the first
		// organization-settings result, which defaults to "2".
		if (s.toLowerCase().equals("auto"))
		{
			ExecuteRequest[] results = context.retrieveAll(sdkInfo.getOrganizationSettingsAction(), requestParams);
			if (results != null)
				s = StringUtil.valueOrDefault(results[0].getParameter("pricingdecimalprecision"), "2");
        }

        return s;
	}
	
	// ------------------------------------------------------------------------
	protected void applyPrimaryKeyValue(Hashtable mappings) throws CrmException
	{
		// Mapping keys are lowercase names, so the caller-id key is lowercased to look it up;
		// nothing happens when it isn't mapped.
		if(mappings.containsKey(CrmConstants.callerId.toLowerCase()))
		{
			String primaryKeyValue = "";
			ColumnMapping mapping = (ColumnMapping)mappings.get(CrmConstants.callerId.toLowerCase());
			try
			{
				// A literal value is preferred over the tree context's metadata; an empty result
				// leaves the request's caller id untouched.
				if(mapping.isLiteral())
					primaryKeyValue = mapping.getLiteral().getString("");
				else if(mapping.getTreeContext() != null)
					primaryKeyValue = mapping.getTreeContext().getMetadata().getString("");
								    			
				if(!StringUtil.isNullOrEmpty(primaryKeyValue))
					requestParams.setParameter(CrmConstants.callerId, primaryKeyValue);
			}
			catch(Exception e)
			{
				// Any failure while reading the mapping is rethrown as a CrmException carrying the
				// original as its cause.
				throw new CrmException("", ExceptionMessages.messageOf(e), e);
			}		
		}
	}
	
	// ------------------------------------------------------------------------
	protected Hashtable<String, ArrayList<String>> buildUpsertKeys(EntityMetadata entityMeta, Hashtable mappings) throws CrmException
	{
		// For each mapped column, the entity attribute's MappingAttribute property names the
		// alternate-key fields, separated by semicolons. For example, "AccountNumber;Name" yields
		// {column -> [accountnumber, name]} under the lowercased column name. Hashtable
		// enumeration order is not fixed, so when two columns carry the property, either one may
		// be the column that triggers the error.
		Enumeration columns = mappings.elements();
		ArrayList pkFieldNames = new ArrayList();
		Hashtable pkKeys = new Hashtable();
		
		while(columns.hasMoreElements())
		{
			ColumnMapping mapping = (ColumnMapping)columns.nextElement();
			String pkFieldName = entityMeta.getAttribute(mapping.getName()).getProperty("MappingAttribute");
			if(!StringUtil.isNullOrEmpty(pkFieldName))
			{
				if(pkFieldNames.size() > 0)
					throw new CrmException("CoreException", "Only one alternate key could used in upsert.");
								
				String[] tmpPKFieldNames = StringUtil.splitList(pkFieldName, true, ";");
				for(int i=0; i < tmpPKFieldNames.length; i++)
						pkFieldNames.add(tmpPKFieldNames[i].toLowerCase());

				pkKeys.put(mapping.getName().toLowerCase(), pkFieldNames);
			}
		}

		return pkKeys;
	}
    
	// ------------------------------------------------------------------------
	protected void setConfigValue(String sConfigValue, String sConfigName) throws CrmException
	{
		// Takes the value first and the name second, the reverse of setSetting's order.
		connection.setSetting(sConfigName, sConfigValue);
	}
	
	// ------------------------------------------------------------------------
	public static String mapOptionValue(String sPublicName, String sType, String sOptionValue, String sOptionList, String sState) throws CrmException 
	{
		// sOptionList holds one option per line. Lookup lists hold one value per line, and
		// picklist lines are name, tab, value, with an optional tab and state. The input value
		// comes back unchanged when the list or value is empty, or when the type is none of the
		// handled kinds.
		String sResult = sOptionValue;

		if(StringUtil.isNullOrEmpty(sOptionList) || StringUtil.isNullOrEmpty(sOptionValue))
			return sResult;

		String aOptions[] = sOptionList.split("\n");
		if(aOptions == null || aOptions.length <= 0)
			return sResult;

		// sType must be non-null once the list and value are non-empty.
		sType = sType.toLowerCase();
		boolean bExists = false;
		int iCount = aOptions.length;
		
	 	// Lookup types
		if(sType.equals("lookup") || sType.equals("owner") || sType.equals("customer"))
		{
			for (int i = 0; i < iCount; i++)
			{
				// Only the value is lowercased, so a list line matches only if it is itself
				// lowercase; the returned value is the list's spelling.
				if (sOptionValue.toLowerCase().equals(aOptions[i]))
				{
					bExists = true;
					sResult = aOptions[i];
					break;
				}
			}
			
			if (!bExists)
			{
				// The error lists every option, with newlines turned into commas.
				String options = sOptionList.replace('\n', ',');
				throw CrmErrorMessages.newException("ADOCoreException", 
				  "The value of {0} must be one of the values present in the following list: {1}", new Object[]{sPublicName, options});
			}
		}

		else if (sType.equals("picklist") || sType.equals("status") || sType.equals("state"))
		{
			String[] aName;
			String sOptions = "";
			for(int i=0; i < aOptions.length; i++)
			{
				if(!StringUtil.isNullOrEmpty(aOptions[i]))
				{
					aName = aOptions[i].split("\t");
					// Two-field lines, or any line when no state is given, match on name alone;
					// three-field lines also need sState to equal the lowercased third field. For
					// example, list "Active\t0\nInactive\t1" with value "inactive" gives "1".
					if((aName.length == 2) || (sState == null))
					{
						// Names are collected only up to the match, so the error message lists
						// every name read before the loop ended.
						sOptions += aName[0] + ",";
						if(sOptionValue.toLowerCase().equals(aName[0].toLowerCase()))
						{
							bExists = true;
							sResult = aName[1];
							break;
						}
					}
					else if (aName.length == 3)
					{
						sOptions += aName[0] + ",";
						if (sOptionValue.toLowerCase().equals(aName[0].toLowerCase()) 
							&& sState.equals(aName[2].toLowerCase()))
						{
							bExists = true;
							sResult = aName[1];
							break;
						}
					}
				}		
				
			}

			if (!bExists)
				throw CrmErrorMessages.newException("ADOCoreException", 
				  "The value of {0} must be one of the values present in the following list: {1}", new Object[]{sPublicName, sOptions.substring(0, sOptions.length() - 1)});
				  // Remove the traling comma from the list before throwing exeception
		}

		else if(sType.equals("multipicklist"))
		{
			String sOptions = "";
			// Each semicolon-separated value is looked up by lowercased name in the table from
			// splitToTable, and the mapped values are joined with commas. For example, list
			// "Red\t1\nBlue\t2" with "red;blue" gives "1,2".
			String aValues[] = StringUtil.splitList(sResult, true, ";");
			
			for(int i = 0; i < aOptions.length; i++)
			{
				String aName[] = aOptions[i].split("\t");
				if(aName.length > 0)
					sOptions += aName[0] + ",";
			}
			
			// In this branch bExists turns true when a value is not in the table, and that unknown
			// value stops the loop.
			bExists = false;
			StringBuilder sb = new StringBuilder();
			Hashtable<String,String> ht = splitToTable(sOptionList, true);
			for(int i = 0; i < aValues.length; i++)
			{
				String sValue = aValues[i];
				if(!StringUtil.isNullOrEmpty(sValue))
				{
					sValue = sValue.toLowerCase();
					if(!ht.containsKey(sValue))
					{
						bExists = true;
						break;
					}
					
					sb.append(ht.get(sValue)).append(",");
				}
			}

			if (bExists)
				throw CrmErrorMessages.newException("ADOCoreException", 
				"The value of {0} must be one of the values present in the following list: {1}", new Object[]{sPublicName, sOptions.substring(0, sOptions.length() - 1)});
				// Remove the traling comma from the list before throwing exeception

			sb.setLength(sb.length() - 1);
			sResult = sb.toString();
		}
	
		return sResult;
	}
	
	// ------------------------------------------------------------------------
	public static String reverseOptionValue(String sType, String sOptionValue, String sOptionList) throws CrmException
	{
		// The inverse of the picklist branch of mapOptionValue: it finds the first line whose
		// second field equals the value, ignoring case, and returns that line's name. For example,
		// "1" against "Active\t0\nInactive\t1" gives "Inactive". Other types or no match return
		// the value unchanged.
		String sResult = sOptionValue;

		if(StringUtil.isNullOrEmpty(sOptionList))
			return sResult;

		String aOptions[] = sOptionList.split("\n");
		if(aOptions == null || aOptions.length <= 0)
			return sResult;

		sType = sType.toLowerCase();

		if (sType.equals("picklist") || sType.equals("status") || sType.equals("state"))
		{
			for(int i=0; i < aOptions.length; i++)
			{
				if(!StringUtil.isNullOrEmpty(aOptions[i]))
				{
					String[] aValues = aOptions[i].split("\t");
					if ((aValues.length == 2 || aValues.length == 3) && sOptionValue.toLowerCase().equals(aValues[1].toLowerCase()))
						return aValues[0];
				}		
				
			}
		}

		return sResult;
	}

	// ------------------------------------------------------------------------
	protected static void collectFetchEntities(String fetchXml, Hashtable<String, Vector> hashLinkEntity) throws CrmException
	{
		// Registers the root entity under its lowercased name with an empty list, then walks its
		// children. The resulting map holds, for the root and every named link-entity, the
		// attribute names declared directly inside it.
		XmlReader xnav = new XmlReader();
		
		String rootPath = "/fetch/entity";
		
		xnav.setInput(fetchXml);
		xnav.setXPath(rootPath);

		String entity = null;
		int attrCount = xnav.getAttributeCount();
		for(int i=0; i<attrCount; i++)
		{
			String attrName = xnav.getAttributeName(i);
			if(StringUtil.equalsIgnoreCase(attrName, "name"))
			{
				entity = xnav.getAttributeValue(i);
				hashLinkEntity.put(entity.toLowerCase(), new Vector());
			}
		}
		
		// process all attribute and link-entity 
		collectAttributeLinks(rootPath, entity, xnav, hashLinkEntity);
	}

	// ------------------------------------------------------------------------
	protected static void collectEntityAttributes(XmlReader xnav, String entity, Hashtable<String, Vector> hashLinkEntity) throws CrmException
	{
		// Reads the name of the attribute element the cursor points at. The owning entity must
		// already be registered, or a CreateSchema error is thrown.
		String attributeName;

			int attrCount = xnav.getAttributeCount();
			for(int i=0; i<attrCount; i++)
			{
				attributeName = null;
				String attrName = xnav.getAttributeName(i);
				if(StringUtil.equalsIgnoreCase(attrName, "name"))
				{
					attributeName = xnav.getAttributeValue(i);
				}
				
				if(!StringUtil.isNullOrEmpty(attributeName))
				{
					entity = entity.toLowerCase();
					if(!hashLinkEntity.containsKey(entity))
					{
						String sMessage = StringUtil.format("Missed the entity '{0}' from FetchXml", new String[]{entity});
						throw new CrmException("CreateSchema", sMessage);
					}
					hashLinkEntity.get(entity).add(attributeName);			 
				}
			}
	}

	// ------------------------------------------------------------------------
	protected static void collectLinkedEntities(String parentPath, XmlReader xnav, Hashtable<String, Vector> hashLinkEntity) throws CrmException
	{
		// Uses the first name attribute; setting i to attrCount ends the loop. A link-entity
		// without a name is skipped along with everything inside it.
		String entity = null;
		
		int attrCount = xnav.getAttributeCount();
		for(int i=0; i<attrCount; i++)
		{
			String attrName = xnav.getAttributeName(i);
			if(StringUtil.equalsIgnoreCase(attrName, "name"))
			{
				entity = xnav.getAttributeValue(i);
				i = attrCount;
			}
		}
		
		if(StringUtil.isNullOrEmpty(entity))
			return;

		hashLinkEntity.put(entity.toLowerCase(), new Vector());

		// process attribute link in this link-entity
		collectAttributeLinks(parentPath, entity, xnav, hashLinkEntity);
		return;
	}
	
	// ------------------------------------------------------------------------
	protected static void collectAttributeLinks(String parentPath, String entity, XmlReader xnav, Hashtable<String, Vector> hashLinkEntity) throws CrmException
	{
		// XPath positions count same-named siblings from 1, so attribute and link-entity elements
		// keep separate counters while i walks all children.
		int childCount = xnav.getChildCount();
		
		int linkIndex = 1;
		int attrIndex = 1;
		String value;
		
		for(int i=0; i<childCount; i++)
		{
			String nodeName = xnav.getNodeName(i);
			
			if(StringUtil.equalsIgnoreCase(nodeName, "attribute"))
			{
				value = parentPath + "/" + nodeName + "[" + attrIndex + "]";
				xnav.setXPath(value);
				collectEntityAttributes(xnav, entity, hashLinkEntity);
				attrIndex ++;
			}
			else if(StringUtil.equalsIgnoreCase(nodeName, "link-entity"))
			{
				value = parentPath + "/" + nodeName + "[" + linkIndex + "]";
				xnav.setXPath(value);
				// The link-entity's own path becomes the parent path, so its nested elements
				// resolve under it.
				collectLinkedEntities(value, xnav, hashLinkEntity);
				linkIndex ++;
			}
			// The cursor is shared, so it is moved back to the parent after every child;
			// getNodeName(i) reads the parent's children.
			xnav.setXPath(parentPath);
		}
		return;
	}
	
	// ------------------------------------------------------------------------
	protected static String parseColumnSet(String xml, Vector columns, Vector ascends, Vector descends)
	{
		// Expects a columnset root. Column, ascend and descend texts are appended to the given
		// vectors in document order. The result is the filter element's XML, or null when there is
		// none.
		XmlReader xnav = new XmlReader();
		xnav.setInput(xml);
        String sFetchAttribute = "/columnset";
        xnav.setXPath(sFetchAttribute);

        //we don't know how the columnset is filled
        int columnPos = 1;
        int ascendPos = 1;
        int descendPos = 1;
        String filterString = null;

		String tagName;
        int childCount = xnav.getChildCount();
        for(int i=0; i< childCount; i++)
        {
        	tagName = xnav.getNodeName(i);
        	if(StringUtil.equalsIgnoreCase(tagName, "column"))
        	{
        		xnav.setXPath(sFetchAttribute + "/column[" + columnPos + "]");
        		columns.add(xnav.getText());
        		columnPos ++;		
        	    xnav.setXPath(sFetchAttribute);
        	}
       		else if(StringUtil.equalsIgnoreCase(tagName, "ascend"))
        	{
        		xnav.setXPath(sFetchAttribute + "/ascend[" + ascendPos + "]");
        		ascends.add(xnav.getText());
        		ascendPos ++;
        	    xnav.setXPath(sFetchAttribute);
        	}
       		else if(StringUtil.equalsIgnoreCase(tagName, "descend"))
        	{
        		xml = sFetchAttribute + "/descend[" + descendPos + "]";
        		xnav.setXPath(xml);
        		descends.add(xnav.getText());
        		descendPos ++;
        	    xnav.setXPath(sFetchAttribute);
        	}
       		else if(StringUtil.equalsIgnoreCase(tagName, "filter"))
       		{
       			xnav.setXPath(sFetchAttribute + "/filter");
       			filterString = xnav.getXml();
       			xnav.setXPath(sFetchAttribute);
       		}
        }

        return filterString;
	}
	
	// ------------------------------------------------------------------------
	protected static String buildAttributeXml(Vector attributes)
	{
		StringBuilder sb = new StringBuilder();
		for(int i=0; i< attributes.size(); i++)
		{
			// Each name is text-encoded before it goes into the template.
			sb.append(StringUtil.format(attributeTemplate, new String[]{StringUtil.encodeText((String)attributes.get(i))}));
		}
		return sb.toString();
	}
	
	// ------------------------------------------------------------------------
	protected static String buildOrderXml(Vector ascends, Vector descends)
	{
		StringBuilder sb = new StringBuilder();
		// All ascending keys are written before all descending ones, whatever their order in the
		// columnset.
		for(int i=0; i< ascends.size(); i++)
		{
			sb.append(StringUtil.format(orderTemplate, new String[]{StringUtil.encodeText((String)ascends.get(i)), "false"}));
		}
		
		for(int i=0; i< descends.size(); i++)
		{
			sb.append(StringUtil.format(orderTemplate, new String[]{StringUtil.encodeText((String)descends.get(i)), "true"}));
		}
		return sb.toString();
	}
	
	// ------------------------------------------------------------------------
	protected static String buildFilterXml(String filterXml)
	{
		// Empty or null input gives null, so callers must treat null as no filter.
		if(StringUtil.isNullOrEmpty(filterXml))
			return null;
		
		XmlReader xnav = new XmlReader();
		xnav.setInput(filterXml);

		String sFetchAttribute = "/filter";
		xnav.setXPath(sFetchAttribute);
		
		// Copies the filter element's own attributes, such as type; Hashtable order decides their
		// order in the output tag.
		Hashtable attributes = new Hashtable();
		int attrCount = xnav.getAttributeCount();
		for(int i=0; i<attrCount; i++)
		{
			attributes.put(xnav.getAttributeName(i), xnav.getAttributeValue(i));
		}
     	
		int conditionPos = 1;

		StringBuilder sb = new StringBuilder("<filter ");
			
		Enumeration e = attributes.keys();
		String key = null;
		while(e.hasMoreElements())
		{
			key = (String)e.nextElement();
			String value = (String)attributes.get(key);
			sb.append(key).append("=\"").append(value).append("\" ");
		}
		 			
		sb.append(">");

		String tag;
        int childCount = xnav.getChildCount();
        // Only direct condition children are carried over. Each one goes through
        // buildConditionXml, which contributes nothing when a part is missing.
        for(int i=0; i< childCount; i++)
        {
        	tag = xnav.getNodeName(i);
       		if(StringUtil.equalsIgnoreCase(tag, "condition"))
       		{
        		xnav.setXPath(sFetchAttribute + "/condition[" + conditionPos + "]");
        		sb.append(buildConditionXml(xnav));
        		conditionPos ++;
        	    xnav.setXPath(sFetchAttribute);
       		}
        }

        sb.append("</filter>");
		return sb.toString();
	}

	// ------------------------------------------------------------------------
	protected static String buildConditionXml(XmlReader xnav)
	{
		// Maps the condition's column, value and operator attributes to template slots 0, 1 and 2,
		// encoding only the value; for example column="name" value="x" operator="eq" gives
		// <condition attribute="name" value="x" operator="eq" />. If any of the three is empty,
		// the result is "".
		String[] values = new String[3];
		
		int attrCount = xnav.getAttributeCount();
		for(int i=0; i<attrCount; i++)
		{
			String sAttributeName = xnav.getAttributeName(i);
	       	if(StringUtil.equalsIgnoreCase(sAttributeName, "column"))
	       	{
	       		values[0] = xnav.getAttributeValue(i);
	       	}
	       	else if(StringUtil.equalsIgnoreCase(sAttributeName, "value"))
	       	{
	       		values[1] = StringUtil.encodeText(xnav.getAttributeValue(i));
	       	}
	       	else if(StringUtil.equalsIgnoreCase(sAttributeName, "operator"))
	       	{
	       		values[2] = xnav.getAttributeValue(i);
	       	}
		}
     	if(!StringUtil.isNullOrEmpty(values[0]) && !StringUtil.isNullOrEmpty(values[1]) && !StringUtil.isNullOrEmpty(values[2]))
     		return StringUtil.format(conditionTemplate, values);
     	
		return "";
	}
	
	// ------------------------------------------------------------------------
	private static Hashtable splitToTable(String text, boolean lowerCaseKeys)
	{
		// Keeps only lines with exactly two tab-separated fields. With lowerCaseKeys the table
		// maps lowercased name to value, and otherwise value to name; a repeated key keeps the
		// later line.
		Hashtable ht = new Hashtable();
		String aOptions[] = StringUtil.split(text, "\n");
		for(int i=0; i < aOptions.length; i++)
		{
			String sText = aOptions[i];
			if(!StringUtil.isNullOrEmpty(sText))
			{
				String aValues[] = StringUtil.split(sText, "\t");
				if (aValues.length == 2)
				{
					if (lowerCaseKeys)
						ht.put(aValues[0].toLowerCase(), aValues[1]);
					else
						ht.put(aValues[1], aValues[0]);
				}
			}
		}
		
		return ht;
	}
	
    // ------------------------------------------------------------------------
	/**
	 * Build webservice location from given hostname and provider.
	 */
	public static String buildServiceUrl(String hostname, String provider)
	{
		StringBuilder sb = new StringBuilder();
		
		if(!hostname.startsWith("https://"))
			sb.append("https://");
		// if missed / symol in hostname, add here
		sb.append(hostname);
		if (sb.charAt(sb.length()-1) != '/')
			sb.append("/");
		sb.append(provider);
		
		return sb.toString();
	}
	
}

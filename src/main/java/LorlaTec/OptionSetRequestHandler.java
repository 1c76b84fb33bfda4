/*
 * Builds one SOAP request that updates option set metadata in a CRM organization service and sends
 * it. The request either updates an option value on an entity attribute, or updates a global
 * option set's display name, an option label, or both. execute calls initialize first, then builds
 * a connector whose response parser is tied to this handler, fills the XML templates through
 * buildRequestXml, and posts the result to the organization service URL. handleResponse receives
 * the parsed responses as a list of ExecuteResponse2 items and writes success or error rows to
 * output.
 */
package LorlaTec;

import java.util.ArrayList;

public class OptionSetRequestHandler extends BaseCrmRequest implements SoapOperation, NamedAction {

	/**
	 * Request for an attribute-bound option: {0} is the entity logical name, {1} the attribute
	 * logical name, {2} the integer option value, {3} the label text and {4} the language code;
	 * MergeLabels is fixed to false.
	 */
	protected static final String attributeOptionXml = "<c:OrganizationRequest i:type=\"a:UpdateOptionValueRequest\">" +
		"\n                <a:Parameters>" +
		"\n                  <a:KeyValuePairOfstringanyType>" +
		"\n                    <b:key>Value</b:key>" +
		"\n                    <b:value i:type=\"d:int\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{2}</b:value>" +
		"\n                  </a:KeyValuePairOfstringanyType>" +
		"\n                  <a:KeyValuePairOfstringanyType>" +
		"\n                    <b:key>MergeLabels</b:key>" +
		"\n                    <b:value i:type=\"d:boolean\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">false</b:value>" +
		"\n                  </a:KeyValuePairOfstringanyType>" +
		"\n                  <a:KeyValuePairOfstringanyType>" +
		"\n                    <b:key>EntityLogicalName</b:key>" +
		"\n                    <b:value i:type=\"d:string\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{0}</b:value>" +
		"\n                  </a:KeyValuePairOfstringanyType>" +
		"\n                  <a:KeyValuePairOfstringanyType>" +
		"\n                    <b:key>AttributeLogicalName</b:key>" +
		"\n                    <b:value i:type=\"d:string\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{1}</b:value>" +
		"\n                  </a:KeyValuePairOfstringanyType>" +
		"\n                  <a:KeyValuePairOfstringanyType>" +
		"\n                    <b:key>Label</b:key>" +
		"\n                    <b:value i:type=\"a:Label\">" +
		"\n                      <a:LocalizedLabels>" +
		"\n                        <a:LocalizedLabel>" +
		"\n                          <MetadataId i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />" +
		"\n                          <HasChanged i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />" +
		"\n                          <a:IsManaged i:nil=\"true\" />" +
		"\n                          <a:Label>{3}</a:Label>" +
		"\n                          <a:LanguageCode>{4}</a:LanguageCode>" +
		"\n                        </a:LocalizedLabel>" +
		"\n                      </a:LocalizedLabels>" +
		"\n                      <a:UserLocalizedLabel i:nil=\"true\" />" +
		"\n                    </b:value>" +
		"\n                  </a:KeyValuePairOfstringanyType>" +
		"\n                </a:Parameters>" +
		"\n                <a:RequestId i:nil=\"true\" />" +
		"\n                <a:RequestName>UpdateOptionValue</a:RequestName>" +
		"\n              </c:OrganizationRequest>";

	/**
	 * Global option set display name update: {0} is the display name, {1} the option set name and
	 * {3} the language code; {2} and {4} are not referenced, so the same five-element argument
	 * array used for optionSetValueXml can fill this template too.
	 */
	protected static final String optionSetXml = "<c:OrganizationRequest i:type=\"a:UpdateOptionSetRequest\">" +
		"\n                <a:Parameters>" +
		"\n                  <a:KeyValuePairOfstringanyType>" +
		"\n                    <b:key>OptionSet</b:key>" +
		"\n                    <b:value i:type=\"d:OptionSetMetadata\" xmlns:d=\"http://schemas.microsoft.com/xrm/2011/Metadata\">" +
		"\n                     <d:MetadataId i:nil=\"true\" />" +
		"\n                     <d:HasChanged i:nil=\"true\" />" +
		"\n                     <d:Description i:nil=\"true\" />" +
		"\n                     <d:DisplayName>" +
		"\n                       <a:LocalizedLabels>" +
		"\n                         <a:LocalizedLabel>" +
		"\n                           <d:MetadataId i:nil=\"true\" />" +
		"\n                           <d:HasChanged i:nil=\"true\" />" +
		"\n                           <a:IsManaged i:nil=\"true\" />" +
		"\n                           <a:Label>{0}</a:Label>" +
		"\n                           <a:LanguageCode>{3}</a:LanguageCode>" +
		"\n                         </a:LocalizedLabel>" +
		"\n                       </a:LocalizedLabels>" +
		"\n                       <a:UserLocalizedLabel i:nil=\"true\" />" +
		"\n                      </d:DisplayName>" +
		"\n                    <d:IsCustomOptionSet i:nil=\"true\" />" +
		"\n                    <d:IsCustomizable i:nil=\"true\" />" +
		"\n                    <d:IsGlobal i:nil=\"true\" />" +
		"\n                    <d:IsManaged i:nil=\"true\" />" +
		"\n                    <d:Name>{1}</d:Name>" +
		"\n                    <d:OptionSetType i:nil=\"true\" />" +
		"\n                    <d:IntroducedVersion i:nil=\"true\" />" +
		"\n                    <d:Options />" +
		"\n                  </b:value>" +
		"\n                  </a:KeyValuePairOfstringanyType>" +
		"\n                  <a:KeyValuePairOfstringanyType>" +
		"\n                    <b:key>MergeLabels</b:key>" +
		"\n                    <b:value i:type=\"e:boolean\" xmlns:e=\"http://www.w3.org/2001/XMLSchema\">false</b:value>" +
		"\n                  </a:KeyValuePairOfstringanyType>" +
		"\n                </a:Parameters>" +
		"\n                <a:RequestId i:nil=\"true\" />" +
		"\n                <a:RequestName>UpdateOptionSet</a:RequestName>" +
		"\n              </c:OrganizationRequest>";

	/**
	 * Global option label update: {1} is the option set name, {2} the value, {3} the language code
	 * and {4} the label, so label and language code sit at the reverse indices from
	 * attributeOptionXml.
	 */
	protected static final String optionSetValueXml = "<c:OrganizationRequest i:type=\"a:UpdateOptionValueRequest\">" +
		"\n                <a:Parameters>" +
		"\n                  <a:KeyValuePairOfstringanyType>" +
		"\n                    <b:key>Value</b:key>" +
		"\n                    <b:value i:type=\"d:int\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{2}</b:value>" +
		"\n                  </a:KeyValuePairOfstringanyType>" +
		"\n                  <a:KeyValuePairOfstringanyType>" +
		"\n                    <b:key>MergeLabels</b:key>" +
		"\n                    <b:value i:type=\"d:boolean\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">false</b:value>" +
		"\n                  </a:KeyValuePairOfstringanyType>" +
		"\n                  <a:KeyValuePairOfstringanyType>" +
		"\n                    <b:key>OptionSetName</b:key>" +
		"\n                    <b:value i:type=\"d:string\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{1}</b:value>" +
		"\n                  </a:KeyValuePairOfstringanyType>" +
		"\n                  <a:KeyValuePairOfstringanyType>" +
		"\n                    <b:key>Label</b:key>" +
		"\n                    <b:value i:type=\"a:Label\">" +
		"\n                      <a:LocalizedLabels>" +
		"\n                        <a:LocalizedLabel>" +
		"\n                          <MetadataId i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />" +
		"\n                          <HasChanged i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />" +
		"\n                          <a:IsManaged i:nil=\"true\" />" +
		"\n                          <a:Label>{4}</a:Label>" +
		"\n                          <a:LanguageCode>{3}</a:LanguageCode>" +
		"\n                        </a:LocalizedLabel>" +
		"\n                      </a:LocalizedLabels>" +
		"\n                      <a:UserLocalizedLabel i:nil=\"true\" />" +
		"\n                    </b:value>" +
		"\n                  </a:KeyValuePairOfstringanyType>" +
		"\n                </a:Parameters>" +
		"\n                <a:RequestId i:nil=\"true\" />" +
		"\n                <a:RequestName>UpdateOptionValue</a:RequestName>" +
		"\n              </c:OrganizationRequest>";

	@Override
	public String getLabel() {
		return null;
	}

	@Override
	public void execute(ExecutionContext context) throws CrmException {
		// initialize is called before settings is read for the connector and the URL.
		initialize(context);
		try {
			var connector = createConnector();
			var body = buildRequestXml(context);
			// The crmUrl setting is joined directly to ORGANIZATION_SERVICE with no separator
			// added here, so the two values must fit together as they stand.
			String url = settings.getParameter(CrmConstants.crmUrl) + ORGANIZATION_SERVICE;
			connector.sendAction(url, body);

		}
		catch (CrmException e) {
			// A CrmException is rethrown as is so the generic catch below does not wrap it; any
			// other exception becomes a CoreException carrying the message from ExceptionMessages.
			throw e;
		}
		catch (Exception e) {
			throw CrmErrorMessages.newException("CoreException", ExceptionMessages.getMessage(e), new Object[0]);
		}


	}

	@Override
	public void handleResponse(Object responses) throws CrmException {

		// The raw cast requires an ArrayList whose elements are ExecuteResponse2; any other
		// argument fails with a ClassCastException.
		var list = (ArrayList) responses;
		for (var i = 0; i < list.size(); ++i) {
			var item = (ExecuteResponse2)list.get(i);
			// A row is written for each failed response, for each UpdateOptionValue response
			// (compared case-insensitively), or for a response that is alone in the list. For
			// example, a global update with both a display name and a label sends UpdateOptionSet
			// and then UpdateOptionValue; if both succeed, only the UpdateOptionValue response
			// writes a "true" row, while a failed UpdateOptionSet also writes a "false" row.
			if (!item.success || StringUtil.equalsIgnoreCase(item.requestName, "UpdateOptionValue") || list.size() == 1) {
				if (item.success) {
					output.setValue("success", "true");
				}
				else {
					output.setValue("success", "false");
					output.setValue("errorcode", item.errorCode);
					output.setValue("errormessage", item.errorMessage);
				}

				// Each qualifying response is committed as its own row; errorcode and errormessage
				// are set only on failed rows.
				output.commitRow();
			}
		}
	}

	/**
	 * The connector is built from settings together with a response parser created for this
	 * handler.
	 */
	protected SoapConnector createConnector() {
		return SoapConnector.createAuthHandler(settings, createEnvelopeBuilder());
	}

	protected SoapResponseParser createEnvelopeBuilder() {
		return SoapResponseParser.forRequest(this);
	}

	/**
	 * Every input parameter is XML-escaped before it is substituted; a missing parameter stays
	 * null, because escapeXml passes null through.
	 */
	private String buildRequestXml(ExecutionContext context) throws CrmException {
		var languageCode = escapeXml(context.getParameter("languageCode"));
		var entitySet = escapeXml(context.getParameter(CrmConstants.entitySet));
		var schemaName = escapeXml(context.getParameter(CrmConstants.schemaName));
		var optionSetValue = escapeXml(context.getParameter(CrmConstants.optionSetValue));
		var optionSetString = escapeXml(context.getParameter(CrmConstants.optionSetString));
		String metaDataXml;

		// without an entity the target is a global option set
		if (StringUtil.isNullOrEmpty(entitySet)) {
			metaDataXml = "";
			var displayName = escapeXml(context.getParameter(CrmConstants.displayNameAttr));
			String optionSetMetaDataXml;
			// no display name: only the option label is updated
			if (StringUtil.isNullOrEmpty(displayName)) {
				optionSetMetaDataXml = optionSetValueXml;
			}
			// no option label: only the option set display name is updated
			else if (StringUtil.isNullOrEmpty(optionSetString)) {
				optionSetMetaDataXml = optionSetXml;
			}
			else {
				// Both requests are concatenated, so the envelope carries UpdateOptionSet first
				// and then UpdateOptionValue.
				optionSetMetaDataXml = optionSetXml + optionSetValueXml;
			}

			// One argument array serves all three choices because each template picks only its own
			// indices. For example, with displayName "Colors", schemaName "new_colors", value
			// "100000001", languageCode "1033" and label "Red", optionSetXml gets Label Colors,
			// Name new_colors and LanguageCode 1033, while optionSetValueXml gets OptionSetName
			// new_colors, Value 100000001, LanguageCode 1033 and Label Red.
			var requestsXml = StringUtil.format(optionSetMetaDataXml, new String[] { displayName, schemaName, optionSetValue, languageCode, optionSetString});

			// The inherited envelopeTemplate is filled with the option set name, the request XML
			// and the kind "optionset"; the entity branch passes the entity name and "entity"
			// instead.
			return StringUtil.format(envelopeTemplate, new String[] { schemaName, requestsXml, "optionset"});
		}
		else {
			// This array follows attributeOptionXml's order, with the label at {3} and the
			// language code at {4}, the reverse of the global array; the display name parameter
			// plays no part in this branch.
			metaDataXml = StringUtil.format(attributeOptionXml, new String[] { entitySet, schemaName, optionSetValue, optionSetString, languageCode});
			return StringUtil.format(envelopeTemplate, new String[] { entitySet, metaDataXml, "entity"});
		}
	}

	/**
	 * Replaces each of the five XML special characters with its entity reference, one character at
	 * a time, so "A<B & C" becomes "A&lt;B &amp; C". Text that is already escaped is escaped
	 * again, so "&amp;" becomes "&amp;amp;". A null input returns null rather than an empty
	 * string, so the callers' isNullOrEmpty checks can still tell that a value is absent.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}

/*
 * Builds and sends a SOAP Execute request that creates an option-set attribute (picklist, state,
 * status or multi-select picklist) on an entity, then records whether the call succeeded. execute
 * reads the run's parameters and nests fixed XML templates inside one another, from the innermost
 * option entry outward to the envelope body. It posts the result through a SoapConnector to the
 * configured service URL. Every parameter text that is substituted into the XML first passes
 * through escapeXml; the attribute type is only compared and mapped through the three lookup
 * methods. handleResponse turns the parsed reply into one output row holding a success flag and,
 * on failure, the error code and message.
 */
package LorlaTec;

public class CrmAttributeCreator extends BaseCrmRequest implements SoapOperation, NamedAction {
    /**
     * Fills slot {3} of soapEnvelopeTemplate, the year segment of the metadata namespace, for
     * picklist, state and status requests.
     */
    private static final String apiYear = "2011";
    /**
     * Fills the same slot {3} in place of apiYear, but only for multi-select picklist requests, so
     * that namespace path reads 9.0 instead of 2011.
     */
    private static final String sdkVersion = "9.0";

    /**
     * Slots are {0} the metadata class used as the c: type of the Attribute value, {1} the entity
     * logical name, {2} the attribute body XML and {3} the namespace segment. StringUtil.format
     * fills the numbered slots from the array in order, so the array order at each call site must
     * match these positions.
     */
    protected final String soapEnvelopeTemplate = "  <soap:Body>" + "\n" + "    <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">" + "\n" + "      <request i:type=\"a:CreateAttributeRequest\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\">" + "\n" + "        <a:Parameters xmlns:b=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">" + "\n" + "          <a:KeyValuePairOfstringanyType>" + "\n" + "            <b:key>Attribute</b:key>" + "\n" + "            <b:value i:type=\"c:{0}\" xmlns:c=\"http://schemas.microsoft.com/xrm/{3}/Metadata\">" + "\n" + "{2}\n            </b:value>\n          </a:KeyValuePairOfstringanyType>\n          <a:KeyValuePairOfstringanyType>\n            <b:key>EntityName</b:key>\n            <b:value i:type=\"c:string\" xmlns:c=\"http://www.w3.org/2001/XMLSchema\">{1}</b:value>\n          </a:KeyValuePairOfstringanyType>\n        </a:Parameters>\n        <a:RequestId i:nil=\"true\" />\n        <a:RequestName>CreateAttribute</a:RequestName>\n      </request>\n    </Execute>\n  </soap:Body>\n</soap:Envelope>";
    /**
     * Shared attribute body for picklist, state and status. Slots are {0} AttributeType, {1}
     * AttributeTypeName, {2} display label, {3} language code, {4} logical name, {5} schema name
     * and {6} the OptionSet element. Every caller passes logicalName for both {4} and {5}, so the
     * schema name always equals the logical name.
     */
    protected final String attributeMetadataTemplate = "              <c:MetadataId i:nil=\"true\" />\n              <c:HasChanged i:nil=\"true\" />\n              <c:AttributeOf i:nil=\"true\" />\n              <c:AttributeType>{0}</c:AttributeType>\n              <c:CanBeSecuredForCreate i:nil=\"true\" />\n              <c:CanBeSecuredForRead i:nil=\"true\" />\n              <c:CanBeSecuredForUpdate i:nil=\"true\" />\n              <c:CanModifyAdditionalSettings i:nil=\"true\" />\n              <c:ColumnNumber i:nil=\"true\" />\n              <c:DeprecatedVersion i:nil=\"true\" />\n              <c:Description i:nil=\"true\" />\n              <c:DisplayName>\n                <a:LocalizedLabels>\n                  <a:LocalizedLabel>\n                    <c:MetadataId i:nil=\"true\" />\n                    <c:HasChanged i:nil=\"true\" />\n                    <a:IsManaged i:nil=\"true\" />\n                    <a:Label>{2}</a:Label>\n                    <a:LanguageCode>{3}</a:LanguageCode>\n                  </a:LocalizedLabel>\n                </a:LocalizedLabels>\n                <a:UserLocalizedLabel i:nil=\"true\" />\n              </c:DisplayName>\n              <c:EntityLogicalName i:nil=\"true\" />\n              <c:IsAuditEnabled i:nil=\"true\" />\n              <c:IsCustomAttribute i:nil=\"true\" />\n              <c:IsCustomizable i:nil=\"true\" />\n              <c:IsManaged i:nil=\"true\" />\n              <c:IsPrimaryId i:nil=\"true\" />\n              <c:IsPrimaryName i:nil=\"true\" />\n              <c:IsRenameable i:nil=\"true\" />\n              <c:IsSecured i:nil=\"true\" />\n              <c:IsValidForAdvancedFind i:nil=\"true\" />\n              <c:IsValidForCreate i:nil=\"true\" />\n              <c:IsValidForRead i:nil=\"true\" />\n              <c:IsValidForUpdate i:nil=\"true\" />\n              <c:LinkedAttributeId i:nil=\"true\" />\n              <c:LogicalName>{4}</c:LogicalName>\n              <c:RequiredLevel i:nil=\"true\" />\n              <c:SchemaName>{5}</c:SchemaName>\n              <c:AttributeTypeName xmlns:d=\"http://schemas.microsoft.com/xrm/2013/Metadata\">\n                <d:Value>{1}</d:Value>\n              </c:AttributeTypeName>\n              <c:IntroducedVersion i:nil=\"true\" />\n              <c:SourceType i:nil=\"true\" />\n              <c:DefaultFormValue i:nil=\"true\" />\n{6}\n              <c:FormulaDefinition i:nil=\"true\" />\n              <c:SourceTypeMask i:nil=\"true\" />";
    /**
     * Local (IsGlobal false) option set. Slots are {0} option set type, {1} the Options element
     * built from optionsTemplate, {2} display label, {3} language code and {4} the option set
     * name.
     */
    protected final String picklistOptionSetTemplate = "              <c:OptionSet>\n                <c:MetadataId i:nil=\"true\" />\n                <c:HasChanged i:nil=\"true\" />\n                <c:Description i:nil=\"true\" />\n                <c:DisplayName>\n                  <a:LocalizedLabels>\n                    <a:LocalizedLabel>\n                      <c:MetadataId i:nil=\"true\"/>\n                      <c:HasChanged i:nil=\"true\"/>\n                      <a:IsManaged i:nil=\"true\"/>\n                      <a:Label>{2}</a:Label>\n                      <a:LanguageCode>{3}</a:LanguageCode>\n                    </a:LocalizedLabel>\n                  </a:LocalizedLabels>\n                  <a:UserLocalizedLabel i:nil=\"true\"/>\n                </c:DisplayName>\n                <c:IsCustomOptionSet i:nil=\"true\" />\n                <c:IsCustomizable i:nil=\"true\" />\n                <c:IsGlobal>false</c:IsGlobal>\n                <c:IsManaged i:nil=\"true\" />\n                <c:Name>{4}</c:Name>\n                <c:OptionSetType>{0}</c:OptionSetType>\n                <c:IntroducedVersion i:nil=\"true\" />\n{1}\n              </c:OptionSet>";
    /**
     * Option set marked IsGlobal true that carries only its name in {0} and an empty Options
     * element, so no options are defined by this request.
     */
    protected final String globalOptionSetTemplate = "              <c:OptionSet>\n                <c:MetadataId i:nil=\"true\" />\n                <c:HasChanged i:nil=\"true\" />\n                <c:Description i:nil=\"true\" />\n                <c:DisplayName i:nil=\"true\" />\n                <c:IsCustomOptionSet i:nil=\"true\" />\n                <c:IsCustomizable i:nil=\"true\" />\n                <c:IsGlobal>true</c:IsGlobal>\n                <c:IsManaged i:nil=\"true\" />\n                <c:Name>{0}</c:Name>\n                <c:OptionSetType i:nil=\"true\" />\n                <c:IntroducedVersion i:nil=\"true\" />\n                <c:Options />\n              </c:OptionSet>";
    /**
     * Wraps the concatenated OptionMetadata entries given in {0}; with zero entries this yields an
     * Options element holding only blank lines.
     */
    protected final String optionsTemplate = "                <c:Options>\n{0}\n                </c:Options>";
    /**
     * One option for the local option set: {0} label, {1} language code, {2} option value and {3}
     * description. The single-attribute path passes an empty description here.
     */
    protected final String optionMetadataTemplate = "                  <c:OptionMetadata>\n                    <c:MetadataId i:nil=\"true\" />\n                    <c:HasChanged i:nil=\"true\" />\n                    <c:Description>{3}</c:Description>\n                    <c:IsManaged i:nil=\"true\" />\n                    <c:Label>\n                      <a:LocalizedLabels>\n                        <a:LocalizedLabel>\n                          <c:MetadataId i:nil=\"true\" />\n                          <c:HasChanged i:nil=\"true\" />\n                          <a:IsManaged i:nil=\"true\" />\n                          <a:Label>{0}</a:Label>\n                          <a:LanguageCode>{1}</a:LanguageCode>\n                        </a:LocalizedLabel>\n                      </a:LocalizedLabels>\n                      <a:UserLocalizedLabel i:nil=\"true\" />\n                    </c:Label>\n                    <c:Value>{2}</c:Value>\n                  </c:OptionMetadata>";


    /**
     * Full body for the multi-select case, written with default-namespace elements instead of the
     * c: prefix. Slots are {0} description label, {1} language code (used in both labels), {2}
     * display label, {3} logical name (used as schema name too) and {4} the option entries.
     * RequiredLevel is fixed to None and the option set is always local with type Picklist.
     */
    protected final String multiSelectPicklistTemplate = "           <MetadataId i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <HasChanged i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <AttributeOf i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <AttributeType xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\">Virtual</AttributeType>\n           <CanBeSecuredForCreate i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <CanBeSecuredForRead i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <CanBeSecuredForUpdate i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <CanModifyAdditionalSettings i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <ColumnNumber i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <DeprecatedVersion i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <Description xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\">\n             <a:LocalizedLabels>\n               <a:LocalizedLabel>\n                 <MetadataId i:nil=\"true\" />\n                 <HasChanged i:nil=\"true\" />\n                 <a:IsManaged i:nil=\"true\" />\n                 <a:Label>{0}</a:Label>\n                 <a:LanguageCode>{1}</a:LanguageCode>\n               </a:LocalizedLabel>\n             </a:LocalizedLabels>\n             <a:UserLocalizedLabel i:nil=\"true\" />\n           </Description>\n           <DisplayName xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\">\n             <a:LocalizedLabels>\n               <a:LocalizedLabel>\n                 <MetadataId i:nil=\"true\" />\n                 <HasChanged i:nil=\"true\" />\n                 <a:IsManaged i:nil=\"true\" />\n                 <a:Label>{2}</a:Label>\n                 <a:LanguageCode>{1}</a:LanguageCode>\n               </a:LocalizedLabel>\n             </a:LocalizedLabels>\n             <a:UserLocalizedLabel i:nil=\"true\" />\n           </DisplayName>\n           <EntityLogicalName i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <ExternalName i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <InheritsFrom i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <IsAuditEnabled i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <IsCustomAttribute i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <IsCustomizable i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <IsDataSourceSecret i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <IsFilterable i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <IsGlobalFilterEnabled i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <IsManaged i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <IsPrimaryId i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <IsPrimaryName i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <IsRenameable i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <IsRequiredForForm i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <IsRetrievable i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <IsSearchable i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <IsSecured i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <IsSortableEnabled i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <IsValidForAdvancedFind i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <IsValidForCreate i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <IsValidForForm i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <IsValidForGrid i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <IsValidForRead i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <IsValidForUpdate i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <LinkedAttributeId i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <LogicalName xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\">{3}</LogicalName>\n           <RequiredLevel xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\">\n             <a:CanBeChanged>true</a:CanBeChanged>\n             <a:ManagedPropertyLogicalName i:nil=\"true\" />\n             <a:Value>None</a:Value>\n           </RequiredLevel>\n           <SchemaName xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\">{3}</SchemaName>\n           <AttributeTypeName xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" xmlns:d=\"http://schemas.microsoft.com/xrm/2013/Metadata\">\n             <d:Value>MultiSelectPicklistType</d:Value>\n           </AttributeTypeName>\n           <IntroducedVersion i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <IsLogical i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <SourceType i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <AutoNumberFormat i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <DefaultFormValue i:nil=\"true\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\" />\n           <OptionSet xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\">\n             <MetadataId i:nil=\"true\" />\n             <HasChanged i:nil=\"true\" />\n             <Description i:nil=\"true\" />\n             <DisplayName i:nil=\"true\" />\n             <ExternalTypeName i:nil=\"true\" />\n             <IsCustomOptionSet i:nil=\"true\" />\n             <IsCustomizable i:nil=\"true\" />\n             <IsGlobal>false</IsGlobal>\n             <IsManaged i:nil=\"true\" />\n             <Name i:nil=\"true\" />\n             <OptionSetType>Picklist</OptionSetType>\n             <IntroducedVersion i:nil=\"true\" />\n             <Options>\n                {4}     \n             </Options>\n             </OptionSet>\n             <c:FormulaDefinition i:nil=\"true\" />\n             <c:SourceTypeMask i:nil=\"true\" />";
    /**
     * One option for the multi-select case: {0} label, {1} value, {2} language code. Its slot
     * order differs from optionMetadataTemplate, so the two cannot be swapped without reordering
     * the arguments. The trailing newline separates entries if several are concatenated.
     */
    protected final String optionMetadataWithColorTemplate = "               <OptionMetadata>\n                 <MetadataId i:nil=\"true\" />\n                 <HasChanged i:nil=\"true\" />\n                 <Color i:nil=\"true\" />\n                 <Description i:nil=\"true\" />\n                 <ExternalValue i:nil=\"true\" />\n                 <IsManaged i:nil=\"true\" />\n                 <Label>\n                   <a:LocalizedLabels>\n                     <a:LocalizedLabel>\n                       <MetadataId i:nil=\"true\" />\n                       <HasChanged i:nil=\"true\" />\n                       <a:IsManaged i:nil=\"true\" />\n                       <a:Label>{0}</a:Label>\n                       <a:LanguageCode>{2}</a:LanguageCode>\n                     </a:LocalizedLabel>\n                   </a:LocalizedLabels>\n                   <a:UserLocalizedLabel i:nil=\"true\" />\n                 </Label>\n                 <Value>{1}</Value>\n               </OptionMetadata>\n";

    /**
     * Does nothing with the request; all input is read from the ExecutionContext in execute
     * instead.
     */
    public void prepare(ExecuteRequest request) throws CrmException {
    }

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public void execute(ExecutionContext context) throws CrmException {
        // Called before createConnector and before settings is read for the URL, so that the base
        // request's setup is in place first.
        initialize(context);
        try {
            SoapConnector soapConnector = createConnector();
            String requestBody = buildAttributeRequest(context);
            // The endpoint is the crmUrl setting with ORGANIZATION_SERVICE appended; the reply is
            // not returned here, and only handleResponse writes output.
            soapConnector.sendAction(settings.getParameter(CrmConstants.crmUrl) + ORGANIZATION_SERVICE, requestBody);
        } catch (CrmException e) {
            // A CrmException is rethrown unchanged so that its own code and message are not
            // wrapped a second time.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as one raised while formatting or sending, becomes a
            // CrmException with code CoreException and the message ExceptionMessages extracts from
            // the cause.
            throw CrmErrorMessages.newException("CoreException", ExceptionMessages.getMessage(e), new Object[0]);
        }
    }

    /**
     * Protected so a subclass can supply a different connector; the one built here combines the
     * current settings with the parser from createEnvelopeBuilder.
     */
    protected SoapConnector createConnector() {
        return SoapConnector.createAuthHandler(settings, createEnvelopeBuilder());
    }

    /**
     * Passes this operation to SoapResponseParser.forRequest; overriding it changes the parser
     * without touching createConnector.
     */
    protected SoapResponseParser createEnvelopeBuilder() {
        return SoapResponseParser.forRequest(this);
    }

    @Override
    public void handleResponse(Object response) throws CrmException {
        // The cast assumes the parser delivers an ExecuteResponse2.
        ExecuteResponse2 executeResponse2 = (ExecuteResponse2) response;
        if (executeResponse2.success) {
            // Success writes only the flag, so errorcode and errormessage are left unset on that
            // row.
            output.setValue("success", "true");
        } else {
            output.setValue("success", "false");
            output.setValue("errorcode", executeResponse2.errorCode);
            output.setValue("errormessage", executeResponse2.errorMessage);
        }
        // Commits exactly one row per response, whichever branch ran.
        output.commitRow();
    }

    /**
     * Has two modes chosen by the entitycount parameter: a single attribute from context
     * parameters, or one attribute whose options come from a range of input rows. Both return only
     * the text produced by soapEnvelopeTemplate.
     */
    private String buildAttributeRequest(ExecutionContext executionContext) throws CrmException {
        String entityCount = executionContext.getParameter("entitycount");
        // The language code is read once from the context and reused for every label in either
        // mode, including every option row in the batch mode.
        String languageCode = escapeXml(executionContext.getParameter("languageCode"));
        // Without an entity count a single attribute with a single option is built
        if (StringUtil.isNullOrEmpty(entityCount)) {
            String entityName = escapeXml(executionContext.getParameter(CrmConstants.entityName));
            // Left unescaped because it is never inserted into the XML; it is only compared with
            // fixed names or mapped by the lookup methods.
            String attributeType = executionContext.getParameter(CrmConstants.attributeType);
            String displayName = escapeXml(executionContext.getParameter(CrmConstants.displayName));
            String logicalName = escapeXml(executionContext.getParameter(CrmConstants.logicalName));
            String optionValue = escapeXml(executionContext.getParameter(CrmConstants.optionValue));
            String optionLabel = escapeXml(executionContext.getParameter(CrmConstants.optionLabel));
            String description = escapeXml(executionContext.getParameter(CrmConstants.description));
            // Checked before the global flag, so a multi-select request ignores globalOptionSet.
            // The comparison ignores case, so MultiPickList also matches.
            if (StringUtil.equalsIgnoreCase("multipicklist", attributeType)) {
                // A multi-select attribute needs at least one option, so both its label and value
                // must be non-empty; otherwise the request is rejected before anything is sent.
                if (!StringUtil.isNullOrEmpty(optionLabel) && !StringUtil.isNullOrEmpty(optionValue)) {
                    String optionXml = StringUtil.format(optionMetadataWithColorTemplate, new String[]{optionLabel, optionValue, languageCode});
                    String attributeXml = StringUtil.format(multiSelectPicklistTemplate, new String[]{description, languageCode, displayName, logicalName, optionXml});
                    // Unlike the other branches, the metadata class is fixed and sdkVersion fills
                    // the namespace slot.
                    return StringUtil.format(soapEnvelopeTemplate, new String[]{"MultiSelectPicklistAttributeMetadata", entityName, attributeXml, sdkVersion});
                }
                // Reached when the label or value is null or empty; the exception names
                // OptionSetInfo as the invalid input.
                throw new CrmException("CoreExecption", StringUtil.format("The value of '{0} is invalid.'", "OptionSetInfo"));
            }
            // A missing or unparseable flag defaults to false, which falls through to the local
            // option set below.
            if (StringUtil.toBoolean(executionContext.getParameter(CrmConstants.globalOptionSet), false)) {
                // The logical name doubles as the global option set name, and no option values are
                // sent in this branch.
                String optionSetXml = StringUtil.format(globalOptionSetTemplate, new String[]{logicalName});
                // For type picklist this traces to AttributeType Picklist and AttributeTypeName
                // PicklistType. An unrecognised type maps all three lookups to empty strings,
                // leaving those elements and the c: type empty.
                String attributeXml = StringUtil.format(attributeMetadataTemplate, new String[]{getOptionSetType(attributeType), getOptionSetTypeName(attributeType), displayName, languageCode, logicalName, logicalName, optionSetXml});
                return StringUtil.format(soapEnvelopeTemplate, new String[]{getMetadataClass(attributeType), entityName, attributeXml, apiYear});
            }
            // Exactly one option is built from optionLabel and optionValue, with an empty
            // description, even though the description parameter was read above.
            String optionXml = StringUtil.format(optionMetadataTemplate, new String[]{optionLabel, languageCode, optionValue, ""});
            String optionsXml = StringUtil.format(optionsTemplate, new String[]{optionXml});
            // The option set takes the attribute's display name and logical name as its own label
            // and name.
            String optionSetXml = StringUtil.format(picklistOptionSetTemplate, new String[]{getOptionSetType(attributeType), optionsXml, displayName, languageCode, logicalName});
            String attributeXml = StringUtil.format(attributeMetadataTemplate, new String[]{getOptionSetType(attributeType), getOptionSetTypeName(attributeType), displayName, languageCode, logicalName, logicalName, optionSetXml});
            return StringUtil.format(soapEnvelopeTemplate, new String[]{getMetadataClass(attributeType), entityName, attributeXml, apiYear});
        }
        // The earlier check only rules out null or empty, so a non-numeric count falls back to 0.
        // In that case the loop below runs zero times and the Options element is empty.
        int count = StringUtil.toInt(executionContext.getParameter("entitycount"), 0);
        // For example, entitycount 3 with entitystartindex 2 reads input rows 2, 3 and 4.
        int startIndex = StringUtil.toInt(executionContext.getParameter("entitystartindex"), 0);
        // Entity, type, display name and logical name come only from the start row; values in
        // later rows are not read.
        String entityName = escapeXml(executionContext.getInput().getParameterAt(CrmConstants.entityName, startIndex));
        String attributeType = executionContext.getInput().getParameterAt(CrmConstants.attributeType, startIndex);
        String displayName = escapeXml(executionContext.getInput().getParameterAt(CrmConstants.displayName, startIndex));
        String logicalName = escapeXml(executionContext.getInput().getParameterAt(CrmConstants.logicalName, startIndex));
        StringBuilder stringBuilder = new StringBuilder();
        // Each row in the range adds one OptionMetadata entry, appended in row order with no
        // separator, since the template's own line breaks separate the entries.
        for (int i = startIndex; i < startIndex + count; i++) {
            String description = escapeXml(executionContext.getInput().getParameterAt(CrmConstants.description, i));
            String optionValue = escapeXml(executionContext.getInput().getParameterAt(CrmConstants.optionValue, i));
            String optionLabel = escapeXml(executionContext.getInput().getParameterAt(CrmConstants.optionLabel, i));
            // Unlike the single mode, each row's description is placed in the option's Description
            // element.
            String optionXml = StringUtil.format(optionMetadataTemplate, new String[]{optionLabel, languageCode, optionValue, description});
            stringBuilder.append(optionXml);
        }
        String optionsXml = StringUtil.format(optionsTemplate, new String[]{stringBuilder.toString()});
        String optionSetXml = StringUtil.format(picklistOptionSetTemplate, new String[]{getOptionSetType(attributeType), optionsXml, displayName, languageCode, logicalName});
        String attributeXml = StringUtil.format(attributeMetadataTemplate, new String[]{getOptionSetType(attributeType), getOptionSetTypeName(attributeType), displayName, languageCode, logicalName, logicalName, optionSetXml});
        return StringUtil.format(soapEnvelopeTemplate, new String[]{getMetadataClass(attributeType), entityName, attributeXml, apiYear});
    }

    /**
     * Maps the attribute type, ignoring case, to the OptionSetType and AttributeType text; for
     * example, status gives Status. Any other value, including null, gives an empty string.
     */
    private String getOptionSetType(String type) throws CrmException {
        if (StringUtil.equalsIgnoreCase(type, "picklist"))
            return "Picklist";
        if (StringUtil.equalsIgnoreCase(type, "state"))
            return "State";
        if (StringUtil.equalsIgnoreCase(type, "status"))
            return "Status";
        return "";
    }

    /**
     * Same matching as getOptionSetType, adding a Type suffix for the AttributeTypeName value; for
     * example, state gives StateType.
     */
    private String getOptionSetTypeName(String type) throws CrmException {
        if (StringUtil.equalsIgnoreCase(type, "picklist"))
            return "PicklistType";
        if (StringUtil.equalsIgnoreCase(type, "state"))
            return "StateType";
        if (StringUtil.equalsIgnoreCase(type, "status"))
            return "StatusType";
        return "";
    }

    /**
     * Same matching again, giving the metadata class that soapEnvelopeTemplate writes as the c:
     * type; for example, picklist gives PicklistAttributeMetadata.
     */
    private String getMetadataClass(String type) {
        if (StringUtil.equalsIgnoreCase(type, "picklist"))
            return "PicklistAttributeMetadata";
        if (StringUtil.equalsIgnoreCase(type, "state"))
            return "StateAttributeMetadata";
        if (StringUtil.equalsIgnoreCase(type, "status"))
            return "StatusAttributeMetadata";
        return "";
    }

    /**
     * Replaces the five XML special characters with entities so that parameter text cannot change
     * the structure of the templates. For example, a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;.
     */
    private static String escapeXml(String value) {
        // A null input is passed through as null rather than turned into an empty string.
        if (value == null)
            return null;
        // Sized to the input length as a starting capacity; each entity adds characters, and the
        // builder grows as needed.
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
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

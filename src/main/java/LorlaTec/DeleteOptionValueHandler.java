/*
 * Sends a DeleteOptionValue organization request to the CRM service to remove one value from an
 * option set. When an entity set is given, the value belongs to an attribute's option set, named
 * by entity set and schema name. Otherwise it belongs to a global option set named by logical
 * name. Inputs are XML-escaped, placed into one of two request templates, wrapped in the shared
 * envelope and posted. Responses become output rows holding a success flag or error details.
 */
package LorlaTec;

import java.util.ArrayList;

public class DeleteOptionValueHandler extends BaseCrmRequest implements SoapOperation, NamedAction {

    /**
     * Global variant: slot {0} takes the option set name and slot {1} the integer value to delete.
     */
    protected static final String GLOBAL_OPTION_SET_TEMPLATE =
            "<c:OrganizationRequest i:type=\"a:DeleteOptionValueRequest\">\n" +
                    "                <a:Parameters>\n" +
                    "                  <a:KeyValuePairOfstringanyType>\n" +
                    "                    <b:key>Value</b:key>\n" +
                    "                    <b:value i:type=\"d:int\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{1}</b:value>\n" +
                    "                  </a:KeyValuePairOfstringanyType>\n" +
                    "                  <a:KeyValuePairOfstringanyType>\n" +
                    "                    <b:key>OptionSetName</b:key>\n" +
                    "                    <b:value i:type=\"d:string\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{0}</b:value>\n" +
                    "                  </a:KeyValuePairOfstringanyType>\n" +
                    "                </a:Parameters>\n" +
                    "                <a:RequestId i:nil=\"true\" />\n" +
                    "                <a:RequestName>DeleteOptionValue</a:RequestName>\n" +
                    "              </c:OrganizationRequest>\n";

    /**
     * Attribute variant: {0} is the entity logical name, {1} the attribute logical name, and {2}
     * the integer value.
     */
    protected static final String ATTRIBUTE_OPTION_SET_TEMPLATE =
            "<c:OrganizationRequest i:type=\"a:DeleteOptionValueRequest\">\n" +
                    "                <a:Parameters>\n" +
                    "                  <a:KeyValuePairOfstringanyType>\n" +
                    "                    <b:key>Value</b:key>\n" +
                    "                    <b:value i:type=\"d:int\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{2}</b:value>\n" +
                    "                  </a:KeyValuePairOfstringanyType>\n" +
                    "                  <a:KeyValuePairOfstringanyType>\n" +
                    "                    <b:key>EntityLogicalName</b:key>\n" +
                    "                    <b:value i:type=\"d:string\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{0}</b:value>\n" +
                    "                  </a:KeyValuePairOfstringanyType>\n" +
                    "                  <a:KeyValuePairOfstringanyType>\n" +
                    "                    <b:key>AttributeLogicalName</b:key>\n" +
                    "                    <b:value i:type=\"d:string\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">{1}</b:value>\n" +
                    "                  </a:KeyValuePairOfstringanyType>\n" +
                    "                </a:Parameters>\n" +
                    "                <a:RequestId i:nil=\"true\" />\n" +
                    "                <a:RequestName>DeleteOptionValue</a:RequestName>\n" +
                    "              </c:OrganizationRequest>\n";

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public void execute(ExecutionContext context) throws CrmException {
        // Inputs are checked before initialize runs and before any connector is created, so a
        // missing value fails early.
        CrmConstants.requireNonEmpty(CrmConstants.optionSetValue, context.getInput());

        String entitySet = context.getParameter(CrmConstants.entitySet);
        // Which name is required follows the same rule that buildRequestXml uses to pick a
        // template.
        if (StringUtil.isNullOrEmpty(entitySet)) {
            CrmConstants.requireNonEmpty(CrmConstants.logicalName, context.getInput());
        } else {
            CrmConstants.requireNonEmpty(CrmConstants.schemaName, context.getInput());
        }

        initialize(context);

        try {
            SoapConnector client = createConnector();
            String soapBody = buildRequestXml(context);
            String endpoint = settings.getParameter(CrmConstants.crmUrl) + ORGANIZATION_SERVICE;
            client.sendAction(endpoint, soapBody);
        } catch (CrmException e) {
            throw e;
        } catch (Exception e) {
            throw CrmErrorMessages.newException("CoreException", ExceptionMessages.getMessage(e));
        }
    }

    @Override
    public void handleResponse(Object obj) throws CrmException {
        ArrayList results = (ArrayList) obj;

        for (int i = 0; i < results.size(); i++) {
            ExecuteResponse2 response = (ExecuteResponse2) results.get(i);
            // A row is committed for every failed response, and for successful ones whose request
            // name matches DeleteOptionValue ignoring case. Other successful responses in the
            // batch produce no row.
            if (!response.success || StringUtil.equalsIgnoreCase(response.requestName, "DeleteOptionValue")) {
                if (response.success) {
                    output.setValue("success", "true");
                } else {
                    output.setValue("success", "false");
                    output.setValue("errorcode", response.errorCode);
                    output.setValue("errormessage", response.errorMessage);
                }
                output.commitRow();
            }
        }
    }

    protected SoapConnector createConnector() throws CrmException {
        return SoapConnector.createAuthHandler(settings, createEnvelopeBuilder());
    }

    protected SoapResponseParser createEnvelopeBuilder() {
        return SoapResponseParser.forRequest(this);
    }

    private String buildRequestXml(ExecutionContext context) throws CrmException {
        String entitySet = context.getParameter(CrmConstants.entitySet);
        String logicalName;
        String optionSetValue;
        if (StringUtil.isNullOrEmpty(entitySet)) {
            logicalName = escapeXml(context.getParameter(CrmConstants.logicalName));
            optionSetValue = escapeXml(context.getParameter(CrmConstants.optionSetValue));
            // For logical name colors and value 5, the request carries OptionSetName colors and
            // Value 5. The envelope then gets the name, the request and the type optionset.
            String request = StringUtil.format(GLOBAL_OPTION_SET_TEMPLATE, new String[]{ logicalName, optionSetValue });
            return StringUtil.format(envelopeTemplate, new String[]{ logicalName, request, "optionset" });
        } else {
            entitySet = escapeXml(entitySet);
            String schemaName = escapeXml(context.getParameter(CrmConstants.schemaName));
            optionSetValue = escapeXml(context.getParameter(CrmConstants.optionSetValue));
            String request = StringUtil.format(ATTRIBUTE_OPTION_SET_TEMPLATE, new String[]{ entitySet, schemaName, optionSetValue });
            // Same pattern, with the entity set as the first envelope argument and the type
            // entity.
            return StringUtil.format(envelopeTemplate, new String[]{ entitySet, request, "entity" });
        }
    }

    /**
     * Replaces the five XML special characters with entity references, so a name like a<b&c
     * becomes a&lt;b&amp;c; null is returned as null.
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

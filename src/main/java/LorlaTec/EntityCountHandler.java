/*
 * Posts a batch of prebuilt request fragments to the CRM organization service and reports one
 * output row per response. The number of fragments comes from the entitycount setting, and each
 * fragment comes from the indexed request-attributes setting. The fragments are joined in order
 * and wrapped in the shared envelope.
 */
package LorlaTec;

import java.util.ArrayList;

public class EntityCountHandler extends BaseCrmRequest implements SoapOperation, NamedAction {
    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public void execute(ExecutionContext context) throws CrmException {
        // The checks below read settings rather than the raw input, so they come after initialize.
        initialize(context);

        CrmConstants.requireNonEmpty(CrmConstants.crmUrl, settings);
        CrmConstants.requireNonEmpty("_persist_serverversion", settings);
        CrmConstants.requireNonEmpty("entitycount", settings);
        CrmConstants.requireCount(CrmConstants.requestAttributes, settings);

        try {
            String requestXml = buildEntityXml();
            String organizationService = settings.getParameter(CrmConstants.crmUrl) + ORGANIZATION_SERVICE;
            SoapConnector connection = createConnector(createEnvelopeBuilder());
            connection.sendAction(organizationService, requestXml);
        } catch (CrmException e) {
            throw e;
        } catch (Exception e) {
            throw CrmErrorMessages.newException("CoreException", ExceptionMessages.getMessage(e));
        }
    }

    @Override
    public void handleResponse(Object obj) throws CrmException {
        ArrayList responses = (ArrayList) obj;

        // Every response yields a row, whether it succeeded or not, with the error code and
        // message added on failure.
        for (int i = 0; i < responses.size(); i++) {
            ExecuteResponse2 response = (ExecuteResponse2) responses.get(i);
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

    protected SoapConnector createConnector(SoapResponseParser envelope) {
        return SoapConnector.createAuthHandler(settings, envelope);
    }

    protected SoapResponseParser createEnvelopeBuilder() {
        return SoapResponseParser.forRequest(this);
    }

    protected String buildEntityXml() throws CrmException {
        // The second argument, 0, is the fallback count. With a count of 3, the fragments at
        // indices 0, 1 and 2 are appended in that order with no separator.
        int entityCount = StringUtil.toInt(settings.getParameter("entitycount"), 0);
        StringBuilder entitiesBuilder = new StringBuilder();

        for (int index = 0; index < entityCount; index++) {
            entitiesBuilder.append(settings.getParameterAt(CrmConstants.requestAttributes, index));
        }

        return wrapInEnvelope(entitiesBuilder.toString());
    }
}

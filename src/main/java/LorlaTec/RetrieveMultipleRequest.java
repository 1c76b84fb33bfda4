package LorlaTec;

import java.util.Map;

/**
 * The RetrieveMultiple action: runs the FetchXML (fetchxml) one page at a time, the page (pagecount) and paging cookie
 * (cookiestring) coming from the rows@next value of the previous run, the page size from pagesize. It writes a row a
 * record; when more records exist, the last row has rows@next = "count\r\npage\r\ncookie" (the records returned so far,
 * the next page and its cookie).
 */
public class RetrieveMultipleRequest extends BaseCrmRequest
{
  private static final String REQUEST = "\n<soap:Body>\n  <RetrieveMultiple xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n    <query i:type=\"a:FetchExpression\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\">\n      <a:Query>{0}</a:Query>\n    </query>\n  </RetrieveMultiple>\n</soap:Body>\n</soap:Envelope>";
  private int page;
  private int returned;
  private EntityResult last;

  @Override
  public void execute(ExecutionContext context) throws CrmException
  {
    initialize(context);
    CrmConstants.requireNonEmpty(CrmConstants.crmUrl, settings);
    CrmConstants.requireNonEmpty("fetchxml", settings);
    page = StringUtil.toInt(settings.getParameter("pagecount"), 1);
    returned = StringUtil.toInt(settings.getParameter("resultsreturned"), 0);
    last = null;
    String fetchXml = buildFetchXml(settings.getParameter("fetchxml"));
    createConnector().sendAction(settings.getParameter(CrmConstants.crmUrl) + ORGANIZATION_SERVICE,
        StringUtil.format(REQUEST, StringUtil.encodeText(fetchXml)));
  }

  /** The FetchXML with the page, the paging cookie and (unless it has one) the count; a top query is run as it is. */
  private String buildFetchXml(String fetchXml)
  {
    java.util.regex.Matcher fetch = java.util.regex.Pattern.compile("<fetch\\b[^>]*?(/?>)").matcher(fetchXml);
    if (!fetch.find() || fetch.group().matches("(?s).*\\stop\\s*=.*"))
      return fetchXml;
    String tag = fetch.group().substring(0, fetch.start(1) - fetch.start()).replaceAll("\\s(page|paging-cookie)\\s*=\\s*(\"[^\"]*\"|'[^']*')", "");
    if (!tag.matches("(?s).*\\scount\\s*=.*"))
      tag += " count=\"" + StringUtil.toInt(settings.getParameter(CrmConstants.pageSize), 5000) + "\"";
    tag += " page=\"" + page + "\"";
    String cookie = settings.getParameter("cookiestring");
    if (!StringUtil.isNullOrEmpty(cookie))
      tag += " paging-cookie=\"" + cookie + "\"";
    return fetchXml.substring(0, fetch.start()) + tag + fetch.group(1) + fetchXml.substring(fetch.end());
  }

  /** A record is written when the next one (or the end of the response) shows whether it is the last. */
  @Override
  public void handleResponse(Object response) throws CrmException
  {
    EntityResult result = (EntityResult)response;
    if (result.moreRecords == null)
    {
      writeRow(null);
      last = result;
      returned++;
      return;
    }
    boolean more = StringUtil.toBoolean(result.moreRecords, false) && last != null;
    writeRow(more ? returned + "\r\n" + (page + 1) + "\r\n" + StringUtil.valueOrDefault(result.pagingCookie, "") : null);
  }

  private void writeRow(String next) throws CrmException
  {
    if (last == null)
      return;
    for (Map.Entry<String, String> attribute : last.attributes.entrySet())
      output.setValue(attribute.getKey().toLowerCase(), attribute.getValue());
    if (next != null)
      output.setValue("rows@next", next);
    output.commitRow();
    last = null;
  }
}

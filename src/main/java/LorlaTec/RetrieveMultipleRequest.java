package LorlaTec;

import java.util.Map;

/**
 * The RetrieveMultiple action: runs the FetchXML (fetchxml), or else the QueryExpression of the entityset and the
 * select, query and orderby fragments, one page at a time, the page (pagecount) and paging cookie
 * (cookiestring) coming from the rows@next value of the previous run, the page size from pagesize. It writes a row a
 * record; when more records exist, the last row has rows@next = "count\r\npage\r\ncookie" (the records returned so far,
 * the next page and its cookie).
 */
public class RetrieveMultipleRequest extends BaseCrmRequest
{
  private static final String REQUEST = "\n<soap:Body>\n  <RetrieveMultiple xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n    {0}\n  </RetrieveMultiple>\n</soap:Body>\n</soap:Envelope>";
  private static final String FETCH_EXPRESSION = "<query i:type=\"a:FetchExpression\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\">\n      <a:Query>{0}</a:Query>\n    </query>";
  /** The QueryExpression of the fragments of XmlFragmentBuilder: ColumnSet {0}, Criteria {1}, entity {2}, Orders {3}, PageInfo {4} {5} {6}. */
  private static final String QUERY_EXPRESSION = "<query i:type=\"a:QueryExpression\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\">{0}{1}<a:Distinct>false</a:Distinct>"
      + "<a:EntityName>{2}</a:EntityName><a:LinkEntities/>{3}<a:PageInfo><a:Count>{4}</a:Count><a:PageNumber>{5}</a:PageNumber>{6}"
      + "<a:ReturnTotalRecordCount>false</a:ReturnTotalRecordCount></a:PageInfo><a:NoLock>false</a:NoLock></query>";
  private int page;
  private int returned;
  private EntityResult last;

  @Override
  public void execute(ExecutionContext context) throws CrmException
  {
    initialize(context);
    CrmConstants.requireNonEmpty(CrmConstants.crmUrl, settings);
    if (StringUtil.isNullOrEmpty(settings.getParameter(CrmConstants.select)))
      CrmConstants.requireNonEmpty("fetchxml", settings);
    page = StringUtil.toInt(settings.getParameter("pagecount"), 1);
    returned = StringUtil.toInt(settings.getParameter("resultsreturned"), 0);
    last = null;
    String query = StringUtil.isNullOrEmpty(settings.getParameter("fetchxml")) ? buildQueryExpression()
        : StringUtil.format(FETCH_EXPRESSION, StringUtil.encodeText(buildFetchXml(settings.getParameter("fetchxml"))));
    createConnector().sendAction(settings.getParameter(CrmConstants.crmUrl) + ORGANIZATION_SERVICE, StringUtil.format(REQUEST, query));
  }

  /** The QueryExpression (QueryMethod=QueryExpression) of the select, query and orderby fragments, a page of pagesize records. */
  private String buildQueryExpression()
  {
    String cookie = settings.getParameter("cookiestring");
    return StringUtil.format(QUERY_EXPRESSION, settings.getParameter(CrmConstants.select), StringUtil.valueOrDefault(settings.getParameter(CrmConstants.query), ""),
        StringUtil.encodeText(settings.getParameter(CrmConstants.entitySet)), StringUtil.valueOrDefault(settings.getParameter(CrmConstants.orderBy), ""),
        String.valueOf(StringUtil.toInt(settings.getParameter(CrmConstants.pageSize), 5000)), String.valueOf(page),
        StringUtil.isNullOrEmpty(cookie) ? "<a:PagingCookie i:nil=\"true\"/>" : "<a:PagingCookie>" + cookie + "</a:PagingCookie>");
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

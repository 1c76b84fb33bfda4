package LorlaTec;

import static org.junit.jupiter.api.Assertions.*;

import crm.CrmStandIn;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** RetrieveMultiple through SoapConnector's Basic connector against the CRM stand-in. */
class SoapConnectorTest
{
  private static final String FETCH = "<fetch version=\"1.0\" mapping=\"logical\"><entity name=\"{0}\"><attribute name=\"accountid\"/>"
      + "<attribute name=\"name\"/><attribute name=\"industrycode\"/><attribute name=\"primarycontactid\"/><order attribute=\"name\"/></entity></fetch>";
  private static CrmStandIn server;

  @BeforeAll
  static void start() throws Exception
  {
    server = CrmStandIn.start(0);
  }

  @AfterAll
  static void stop()
  {
    server.stop();
  }

  /** Runs the action as an op does, giving the rows it writes. */
  private static List<ResultRow> retrieve(String entity, String password, String next) throws CrmException
  {
    ResultRow request = new ResultRow();
    request.setParameter(CrmConstants.crmUrl, server.getUrl());
    request.setParameter("authscheme", "basic");
    request.setParameter("user", "CONTOSO\\admin");
    request.setParameter("password", password);
    request.setParameter(CrmConstants.pageSize, "2");
    request.setParameter("fetchxml", StringUtil.format(FETCH, entity));
    if (next != null)
    {
      // as FetchXmlDataSource.readPagingInfo reads rows@next
      String[] info = StringUtil.split(next, "\r\n");
      request.setParameter("resultsreturned", info[0]);
      request.setParameter("pagecount", info[1]);
      request.setParameter("cookiestring", info[2]);
    }
    List<ResultRow> rows = new ArrayList<ResultRow>();
    new ExecutionContext().runAction(new RetrieveMultipleRequest(), request, r -> rows.add(((ExecuteResponse)r).getRow()));
    return rows;
  }

  @Test
  void pagesOfRecordsWithLookupsAndOptionSets() throws Exception
  {
    List<ResultRow> first = retrieve("account", "Passw0rd!", null);
    assertEquals(2, first.size());
    assertEquals("A. Datum Corporation", first.get(0).getParameter("name"));
    assertNull(first.get(0).getParameter("rows@next"));
    String next = first.get(1).getParameter("rows@next");
    assertTrue(next.startsWith("2\r\n2\r\n"), next);

    List<ResultRow> second = retrieve("account", "Passw0rd!", next);
    assertEquals(2, second.size());
    ResultRow contoso = second.get(0);
    assertEquals("Contoso Ltd", contoso.getParameter("name"));
    assertEquals("1e2f3a4b-0001-4c5d-8e6f-000000000001", contoso.getParameter("accountid"));
    assertEquals("1", contoso.getParameter("industrycode"));
    assertEquals("2a3b4c5d-0001-4d6e-9f70-000000000001", contoso.getParameter("primarycontactid_id"));
    assertEquals("Yvonne McKay", contoso.getParameter("primarycontactid_name"));
    assertEquals("contact", contoso.getParameter("primarycontactid_logicalname"));
    assertEquals("Fabrikam Inc", second.get(1).getParameter("name"));
    assertEquals("4", second.get(1).getParameter("industrycode"));
    assertTrue(second.get(1).getParameter("rows@next").startsWith("4\r\n3\r\n"));
  }

  @Test
  void faultsGiveTheServersText()
  {
    CrmException wrongPassword = assertThrows(CrmException.class, () -> retrieve("account", "wrong", null));
    assertTrue(wrongPassword.getErrorMessage().contains("The user name or password is incorrect."), wrongPassword.getErrorMessage());
    CrmException unknownEntity = assertThrows(CrmException.class, () -> retrieve("nosuchentity", "Passw0rd!", null));
    assertTrue(unknownEntity.getErrorMessage().contains("'nosuchentity'"), unknownEntity.getErrorMessage());
  }
}

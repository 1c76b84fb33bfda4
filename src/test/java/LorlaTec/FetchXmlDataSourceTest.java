package LorlaTec;

import static org.junit.jupiter.api.Assertions.*;

import crm.CrmStandIn;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The select op (dynamicscrmadoExecuteSelect) and the metadata ops against the CRM stand-in. */
class FetchXmlDataSourceTest
{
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

  private static CrmConnection connect(String... settings)
  {
    Map<String, String> props = new HashMap<String, String>();
    props.put("URL", server.getUrl());
    props.put("User", "CONTOSO\\admin");
    props.put("Password", "Passw0rd!");
    for (int i = 0; i < settings.length; i += 2)
      props.put(settings[i], settings[i + 1]);
    return new CrmConnection(new ConnectionContext(props));
  }

  /** Runs the op as SYS_DATA.RSD does (input Table) and returns the rows it commits. */
  private static List<ResultRow> select(CrmConnection connection, String sql) throws Exception
  {
    SqlStatement statement = SqlStatement.parse(sql);
    ExecutionContext context = new ExecutionContext();
    context.setObject("connection", connection);
    context.setObject("query", statement);
    ResultRow input = new ResultRow();
    input.setParameter("Table", statement.getTableName());
    context.invoke("dynamicscrmadoExecuteSelect", input, null, null, null);
    return context.getResults();
  }

  private static String column(List<ResultRow> rows, String name)
  {
    StringBuilder sb = new StringBuilder();
    for (ResultRow row : rows)
      if (row.getParameter("@isschema") == null || name.equals("ColumnName"))
        sb.append(sb.length() > 0 ? "," : "").append(row.getParameter(name));
    return sb.toString();
  }

  @Test
  void filtersOrdersAndLimitsOnTheServer() throws Exception
  {
    CrmConnection connection = connect();
    List<ResultRow> rows = select(connection, "SELECT name, industrycode FROM account WHERE industrycode IN ('Accounting', 'Brokers') "
        + "AND (accountnumber <> 'AC-9' OR accountnumber IS NULL) ORDER BY name DESC LIMIT 2");
    assertEquals("Northwind Traders,Fabrikam Inc", column(rows, "name"));
    assertEquals("Accounting,Brokers", column(rows, "industrycode"));
    assertEquals("Fabrikam Inc,A. Datum Corporation",
        column(select(connection, "SELECT name FROM account WHERE numberofemployees BETWEEN 50 AND 150 ORDER BY name DESC"), "name"));
    assertEquals("1", column(select(connect("UseNameForPicklistValue", "false"),
        "SELECT industrycode FROM account WHERE name LIKE 'Contoso%'"), "industrycode"));
  }

  @Test
  void joinsAndAggregates() throws Exception
  {
    CrmConnection connection = connect();
    List<ResultRow> rows = select(connection, "SELECT c.fullname, a.name FROM contact c INNER JOIN account a ON c.parentcustomerid_id = a.accountid "
        + "WHERE a.name = 'Contoso Ltd' ORDER BY c.fullname");
    assertEquals("Susanna Stubberod,Yvonne McKay", column(rows, "c.fullname"));
    assertEquals("Contoso Ltd,Contoso Ltd", column(rows, "a.name"));
    rows = select(connection, "SELECT industrycode, COUNT(*) AS n FROM account WHERE industrycode = 'Accounting' GROUP BY industrycode");
    assertEquals("2", column(rows, "n"));
    ResultRow contoso = select(connection, "SELECT * FROM account WHERE name = 'Contoso Ltd'").get(0);
    assertEquals("contact", contoso.getParameter("primarycontactid_logicalname"));
    assertEquals("Yvonne McKay", contoso.getParameter("primarycontactid_name"));
    assertEquals("Active", contoso.getParameter("statecode"));
  }

  @Test
  void viewsAndPassthrough() throws Exception
  {
    CrmConnection connection = connect();
    List<ResultRow> rows = select(connection, "SELECT * FROM [Active Accounts]");
    assertTrue(column(rows, "name").startsWith("A. Datum Corporation,Adventure Works,Contoso Ltd"), column(rows, "name"));
    assertFalse(column(rows, "name").contains("Northwind"));
    rows = select(connection, "<fetch mapping=\"logical\"><entity name=\"contact\"><attribute name=\"fullname\"/>"
        + "<filter><condition attribute=\"lastname\" operator=\"eq\" value=\"Lyon\"/></filter></entity></fetch>");
    assertEquals("true", rows.get(0).getParameter("@isschema"));
    assertTrue(column(rows.subList(0, 2), "ColumnName").contains("fullname"));
    assertEquals("Robert Lyon", rows.get(rows.size() - 1).getParameter("fullname"));
  }

  @Test
  void listsTablesColumnsAndKeys() throws Exception
  {
    ExecutionContext context = new ExecutionContext();
    context.setObject("connection", connect("Tables", "account,contact", "SavedQueryFilter", "Active%"));
    StringBuilder tables = new StringBuilder();
    for (ExecuteRequest row : context.retrieveAll(ScriptRegistry.createOp("dynamicscrmadoListTables"), new ResultRow()))
      tables.append(row.getParameter("TableName")).append(':').append(row.getParameter("TableType")).append(' ');
    assertEquals("account:TABLE contact:TABLE Active Accounts:VIEW ", tables.toString());
    ResultRow input = new ResultRow();
    input.setParameter("table", "account");
    ExecuteRequest[] columns = context.retrieveAll(ScriptRegistry.createOp("dynamicscrmadoListColumns"), input);
    assertEquals("accountid", columns[0].getParameter("ColumnName"));
    assertEquals("true", columns[0].getParameter("IsKey"));
    StringBuilder names = new StringBuilder();
    for (ExecuteRequest column : columns)
      names.append(column.getParameter("ColumnName")).append(' ');
    assertTrue(names.toString().contains("primarycontactid_id primarycontactid_name primarycontactid_logicalname"), names.toString());
    input.setParameter("TableName", "contact");
    assertEquals("contactid", context.retrieveAll(ScriptRegistry.createOp("coreListIndexes"), input)[0].getParameter("ColumnName"));
  }
}

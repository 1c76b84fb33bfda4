package cdata.asteria.jdbc.dynamicscrm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import LorlaTec.EvaluationContext;
import LorlaTec.FactoryStatements;
import LorlaTec.FunctionBase;
import crm.CrmStandIn;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SELECT and the metadata end to end: JDBC -> SQL engine -> scripts and ops -> the CRM stand-in. */
class SelectTest
{
  static CrmStandIn crm;
  static Connection conn;

  @BeforeAll
  static void start() throws Exception
  {
    crm = CrmStandIn.start(0);
    conn = open("");
  }

  @AfterAll
  static void stop() throws Exception
  {
    conn.close();
    crm.stop();
  }

  static Connection open(String more) throws SQLException
  {
    return DriverManager.getConnection("jdbc:dynamicscrm:URL=" + crm.getUrl() + ";User=admin;Password=Passw0rd!;AuthScheme=Basic;" + more);
  }

  /** The rows as lists of strings. */
  static List<List<String>> rows(Connection c, String sql) throws SQLException
  {
    try (Statement s = FactoryStatements.of(c); ResultSet rs = s.executeQuery(sql))
    {
      return read(rs);
    }
  }

  static List<List<String>> read(ResultSet rs) throws SQLException
  {
    List<List<String>> rows = new ArrayList<>();
    while (rs.next())
    {
      List<String> row = new ArrayList<>();
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
        row.add(rs.getString(i));
      rows.add(row);
    }
    return rows;
  }

  /** The values of one column of the result. */
  static List<String> column(Connection c, String sql, String name) throws SQLException
  {
    try (Statement s = FactoryStatements.of(c); ResultSet rs = s.executeQuery(sql))
    {
      List<String> values = new ArrayList<>();
      while (rs.next())
        values.add(rs.getString(name));
      return values;
    }
  }

  static List<List<String>> list(String... rows)
  {
    List<List<String>> l = new ArrayList<>();
    for (String row : rows)
      l.add(Arrays.asList(row.split("\\|", -1)));
    return l;
  }

  @Test
  void whereOrderByLimit() throws Exception
  {
    assertEquals(list("A. Datum Corporation|60", "Adventure Works|480", "Contoso Ltd|250"), rows(conn,
        "SELECT name, numberofemployees FROM account WHERE numberofemployees > 50 AND (accountnumber <> 'AC-1002' OR name LIKE 'Fab%')"
            + " ORDER BY name LIMIT 3"));
    assertEquals(Arrays.asList("Nancy Anderson", "Paul Cannon"),
        column(conn, "SELECT fullname FROM contact WHERE firstname IN ('Nancy', 'Paul') ORDER BY fullname", "fullname"));
    assertEquals(Arrays.asList("Litware, Inc."), column(conn, "SELECT name FROM account WHERE accountnumber IS NULL", "name"));
    assertEquals(Arrays.asList("Fabrikam Inc", "A. Datum Corporation"),
        column(conn, "SELECT name FROM account WHERE numberofemployees BETWEEN 50 AND 150 ORDER BY name DESC", "name"));
    assertEquals(Arrays.asList("Susanna Stubberod"), column(conn, "SELECT fullname FROM contact WHERE parentcustomerid_id IN (SELECT accountid FROM account"
        + " WHERE name = 'Contoso Ltd') AND firstname NOT IN (SELECT firstname FROM contact WHERE lastname = 'McKay')", "fullname"));
    assertEquals(Arrays.asList("Robert Lyon"), column(conn, "SELECT fullname AS who FROM contact WHERE lastname = 'Lyon'", "who"));
  }

  @Test
  void queryExpressionGivesTheSameRows() throws Exception
  {
    String sql = "SELECT name, numberofemployees FROM account WHERE numberofemployees > 50 AND (accountnumber <> 'AC-1002' OR name LIKE 'Fab%')"
        + " ORDER BY name DESC LIMIT 3";
    try (Connection expression = open("QueryMethod=QueryExpression;Pagesize=2;"))
    {
      List<List<String>> fetchXml = rows(conn, sql);
      assertEquals(3, fetchXml.size());
      assertEquals(fetchXml, rows(expression, sql));
      assertEquals(7, rows(expression, "SELECT contactid FROM contact").size());
    }
  }

  @Test
  void selectStarLookupsAndOptionSets() throws Exception
  {
    String sql = "SELECT * FROM account WHERE name = 'Contoso Ltd'";
    try (Statement s = FactoryStatements.of(conn); ResultSet rs = s.executeQuery(sql))
    {
      assertTrue(rs.next());
      assertEquals("2a3b4c5d-0001-4d6e-9f70-000000000001", rs.getString("primarycontactid_id"));
      assertEquals("Yvonne McKay", rs.getString("primarycontactid_name"));
      assertEquals("Admin User", rs.getString("ownerid_name"));
      assertEquals("Accounting", rs.getString("industrycode"));
      assertEquals(250, rs.getInt("numberofemployees"));
    }
    try (Connection values = open("UseNameForPicklistValue=false;"))
    {
      assertEquals(Arrays.asList("1"), column(values, sql, "industrycode"));
    }
    assertEquals(list("team|7a2c3d4e-0001-4b6c-8d9e-000000000001|Sales Team"),
        rows(conn, "SELECT ownerid_logicalname, ownerid_id, ownerid_name FROM contact WHERE fullname = 'Paul Cannon'"));
    assertEquals(Arrays.asList("Maria Campbell", "Paul Cannon"), column(conn, "SELECT fullname FROM contact WHERE ownerid_name = 'Sales Team' ORDER BY fullname", "fullname"));
  }

  @Test
  void functionsOnCrmColumns() throws Exception
  {
    assertEquals(list("Contoso Ltd|0.24098830528525864"), rows(conn, "SELECT name, COS(numberofemployees) AS c FROM account WHERE name = 'Contoso Ltd'"));
    assertEquals(Arrays.asList("Contoso Ltd", "Fabrikam Inc", "Litware, Inc."),
        column(conn, "SELECT name FROM account WHERE COS(numberofemployees) > 0 ORDER BY name", "name"));
    assertEquals(list(), rows(conn, "SELECT name FROM account WHERE accountnumber = COS(0)"));
    assertEquals(Arrays.asList("A. Datum Corporation", "Northwind Traders"),
        column(conn, "SELECT name, COS(numberofemployees) AS c FROM account ORDER BY c LIMIT 2", "name"));
    DynamicsCRMConnection.registerFunction(new FunctionBase("TWICE", Types.INTEGER, 1, 1) {
      public Object evaluate(EvaluationContext context, Object[] args)
      {
        return args[0] == null ? null : 2 * ((Number)args[0]).intValue();
      }
    });
    assertEquals(Arrays.asList("Adventure Works"), column(conn, "SELECT name FROM account WHERE TWICE(numberofemployees) > 900", "name"));
    try (Statement s = FactoryStatements.of(conn); ResultSet rs = s.executeQuery("SELECT 10 AS n, THIS_YEAR() AS y FROM sys_catalogs"))
    {
      assertTrue(rs.next());
      assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(1));
      assertTrue(rs.getString(2).startsWith("[" + java.time.Year.now()), rs.getString(2));
      s.executeUpdate("INSERT INTO account (name) VALUES ('Opened this year')");
      try
      {
        assertEquals(Arrays.asList("Opened this year"), column(conn, "SELECT name FROM account WHERE createdon = THIS_YEAR()", "name"));
      }
      finally
      {
        s.executeUpdate("DELETE FROM account WHERE accountid = '" + column(conn, "SELECT accountid FROM account WHERE name = 'Opened this year'", "accountid").get(0) + "'");
      }
    }
  }

  @Test
  void join() throws Exception
  {
    assertEquals(list("Contoso Ltd|Susanna Stubberod", "Contoso Ltd|Yvonne McKay"), rows(conn,
        "SELECT a.name, c.fullname FROM account a INNER JOIN contact c ON a.accountid = c.parentcustomerid_id"
            + " WHERE a.name = 'Contoso Ltd' ORDER BY c.fullname"));
    assertEquals(Arrays.asList("Susanna Stubberod", "Yvonne McKay"), column(conn,
        "SELECT a.*, c.fullname FROM account a INNER JOIN contact c ON a.accountid = c.parentcustomerid_id WHERE a.name = 'Contoso Ltd' ORDER BY c.fullname", "fullname"));
    try (Connection paged = open("Pagesize=2;"))
    {
      assertEquals(6, rows(paged, "SELECT a.name, c.fullname FROM account a INNER JOIN contact c ON a.accountid = c.parentcustomerid_id").size());
    }
  }

  @Test
  void countAndSumWithGroupBy() throws Exception
  {
    assertEquals(list("false|5|837", "true|1|120"), rows(conn,
        "SELECT donotemail, COUNT(*) AS n, SUM(numberofemployees) AS employees FROM account GROUP BY donotemail ORDER BY donotemail"));
    assertEquals(list("7"), rows(conn, "SELECT COUNT(*) FROM contact"));
  }

  @Test
  void pagesAndMaxRows() throws Exception
  {
    try (Connection paged = open("Pagesize=2;"))
    {
      assertEquals(7, rows(paged, "SELECT contactid FROM contact").size());
      assertEquals(Arrays.asList("Fabrikam Inc", "Litware, Inc.", "Northwind Traders"),
          column(paged, "SELECT name FROM account ORDER BY name LIMIT 3 OFFSET 3", "name"));
      try (Statement s = FactoryStatements.of(paged))
      {
        s.setMaxRows(3);
        assertEquals(3, read(s.executeQuery("SELECT contactid FROM contact")).size());
      }
    }
  }

  @Test
  void viewAndPassthrough() throws Exception
  {
    assertEquals(5, rows(conn, "SELECT * FROM [Active Accounts]").size());
    assertEquals(Arrays.asList("Adventure Works", "Contoso Ltd", "Fabrikam Inc"),
        column(conn, "SELECT name FROM [Active Accounts] WHERE revenue > 500000 ORDER BY revenue DESC", "name"));
    assertEquals(list("5"), rows(conn, "SELECT COUNT(*) FROM [Active Accounts]"));
    // a view that links another entity lists the columns of its own
    assertEquals(list("name"), readColumn(conn.getMetaData().getColumns(null, null, "Customers With Contacts", null), "COLUMN_NAME"));
    try (Connection paged = open("Pagesize=2;QueryPassthrough=true;"))
    {
      assertEquals(5, rows(paged, "SELECT name FROM [Active Accounts]").size());
      assertEquals(7, rows(paged, "<fetch mapping=\"logical\"><entity name=\"contact\"><attribute name=\"fullname\"/></entity></fetch>").size());
    }
    try (Connection passthrough = open("QueryPassthrough=true;"))
    {
      assertEquals(Arrays.asList("Robert Lyon"), column(passthrough, "<fetch mapping=\"logical\"><entity name=\"contact\"><attribute name=\"fullname\"/>"
          + "<filter><condition attribute=\"lastname\" operator=\"eq\" value=\"Lyon\"/></filter></entity></fetch>", "fullname"));
      try (Statement s = FactoryStatements.of(passthrough); ResultSet rs = s.executeQuery("<fetch mapping=\"logical\" aggregate=\"true\"><entity name=\"account\">"
          + "<attribute name=\"numberofemployees\" aggregate=\"sum\" alias=\"total\"/></entity></fetch>"))
      {
        assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(1)); // a column the view gives untyped, typed from its values
      }
    }
  }

  @Test
  void resultSetMetaData() throws Exception
  {
    try (Statement s = FactoryStatements.of(conn);
        ResultSet rs = s.executeQuery("SELECT name AS title, numberofemployees, revenue, createdon, donotemail FROM account LIMIT 1"))
    {
      ResultSetMetaData md = rs.getMetaData();
      assertEquals(5, md.getColumnCount());
      assertEquals("title", md.getColumnLabel(1));
      assertEquals("name", md.getColumnName(1));
      assertEquals(Arrays.asList(Types.VARCHAR, Types.INTEGER, Types.DECIMAL, Types.TIMESTAMP, Types.BOOLEAN),
          Arrays.asList(md.getColumnType(1), md.getColumnType(2), md.getColumnType(3), md.getColumnType(4), md.getColumnType(5)));
      assertTrue(rs.next());
      assertTrue(rs.getObject(4) instanceof java.sql.Timestamp);
    }
  }

  @Test
  void databaseMetaData() throws Exception
  {
    List<String> tables = new ArrayList<>();
    try (ResultSet rs = conn.getMetaData().getTables(null, null, "%", null))
    {
      while (rs.next())
        tables.add(rs.getString("TABLE_NAME"));
    }
    assertTrue(tables.containsAll(Arrays.asList("account", "contact", "systemuser")), tables.toString());
    List<String> columns = new ArrayList<>();
    try (ResultSet rs = conn.getMetaData().getColumns(null, null, "contact", null))
    {
      while (rs.next())
        columns.add(rs.getString("COLUMN_NAME"));
    }
    assertTrue(columns.containsAll(Arrays.asList("contactid", "fullname", "parentcustomerid_id")), columns.toString());
    try (ResultSet rs = conn.getMetaData().getPrimaryKeys(null, null, "account"))
    {
      assertEquals(list("accountid"), readColumn(rs, "COLUMN_NAME"));
    }
    assertEquals(list("TABLE", "VIEW"), readColumn(conn.getMetaData().getTableTypes(), "TABLE_TYPE"));
    assertEquals(list("DynamicsCRM"), readColumn(conn.getMetaData().getSchemas(), "TABLE_SCHEM"));
    assertEquals(list("contactid"), readColumn(conn.getMetaData().getIndexInfo(null, null, "contact", false, false), "COLUMN_NAME"));
  }

  @Test
  void pseudoColumnsListed() throws Exception
  {
    try (Connection pseudo = open("PseudoColumns=contact=CallerId;"))
    {
      assertEquals(list("CallerId"), readColumn(pseudo.getMetaData().getColumns(null, null, "contact", "CallerId"), "COLUMN_NAME"));
      assertEquals(list(), readColumn(pseudo.getMetaData().getColumns(null, null, "account", "CallerId"), "COLUMN_NAME"));
    }
    assertEquals(list(), readColumn(conn.getMetaData().getColumns(null, null, "contact", "CallerId"), "COLUMN_NAME"));
  }

  static List<List<String>> readColumn(ResultSet rs, String name) throws SQLException
  {
    List<List<String>> values = new ArrayList<>();
    while (rs.next())
      values.add(Arrays.asList(rs.getString(name)));
    return values;
  }

  @Test
  void systemTables() throws Exception
  {
    assertTrue(column(conn, "SELECT * FROM sys_tables", "TableName").contains("account"));
    assertEquals(list("1"), rows(conn, "SELECT COUNT(*) FROM sys_tables WHERE TableName LIKE 'acc%'"));
    try (Connection some = open("Tables=account,contact;SavedQueryFilter=Active%;"))
    {
      assertEquals(list("account|TABLE", "contact|TABLE", "Active Accounts|VIEW"), rows(some, "SELECT TableName, TableType FROM sys_tables"));
    }
    assertEquals(Arrays.asList("accountid"), column(conn, "SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'account' AND IsKey = 'true'", "ColumnName"));
  }

  @Test
  void errorsGiveTheReason() throws Exception
  {
    SQLException column = assertThrows(SQLException.class, () -> rows(conn, "SELECT nosuchcolumn FROM account"));
    assertTrue(column.getMessage().contains("nosuchcolumn"), column.getMessage());
    for (String sql : new String[] { "SELECT name FROM account WHERE nosuchcol = 1", "SELECT name FROM account ORDER BY nosuchcol" })
      assertEquals("The column 'nosuchcol' does not exist in the table 'account'.", assertThrows(SQLException.class, () -> rows(conn, sql)).getMessage());
    assertEquals("The column 'nosuch' does not exist in the table 'sys_tables'.",
        assertThrows(SQLException.class, () -> rows(conn, "SELECT TableName FROM sys_tables WHERE nosuch = 'x'")).getMessage());
    SQLException table = assertThrows(SQLException.class, () -> rows(conn, "SELECT * FROM nosuchtable"));
    assertTrue(table.getMessage().contains("nosuchtable"), table.getMessage());
    try (Connection readonly = open("Readonly=true;"); Statement s = FactoryStatements.of(readonly))
    {
      SQLException write = assertThrows(SQLException.class, () -> s.executeUpdate("DELETE FROM account WHERE accountid = 'x'"));
      assertTrue(write.getMessage().contains("read-only"), write.getMessage());
    }
  }
}

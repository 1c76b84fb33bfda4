package cdata.asteria.jdbc.dynamicscrm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import LorlaTec.FactoryStatements;
import crm.CrmStandIn;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** INSERT, UPDATE, DELETE, the data procedures and OptionSetInfo end to end against a fresh CRM stand-in. */
class WriteTest
{
  static final String CONTACT = "2a3b4c5d-000%d-4d6e-9f70-00000000000%d";
  static CrmStandIn crm;
  static Connection conn;

  @BeforeAll
  static void start() throws Exception
  {
    crm = CrmStandIn.start(0);
    conn = DriverManager.getConnection("jdbc:dynamicscrm:URL=" + crm.getUrl() + ";User=admin;Password=Passw0rd!;AuthScheme=Basic;");
  }

  @AfterAll
  static void stop() throws Exception
  {
    conn.close();
    crm.stop();
  }

  static String contact(int n)
  {
    return String.format(CONTACT, n, n);
  }

  static List<List<String>> rows(String sql) throws SQLException
  {
    return SelectTest.rows(conn, sql);
  }

  static String value(String sql) throws SQLException
  {
    List<List<String>> rows = rows(sql);
    return rows.isEmpty() ? null : rows.get(0).get(0);
  }

  static int update(String sql) throws SQLException
  {
    try (Statement s = FactoryStatements.of(conn))
    {
      return s.executeUpdate(sql);
    }
  }

  @Test
  void insertGivesTheIds() throws Exception
  {
    List<String> ids = new ArrayList<>();
    try (Statement s = FactoryStatements.of(conn))
    {
      for (String last : new String[] { "Lee", "Park" })
      {
        assertEquals(1, s.executeUpdate("INSERT INTO contact (firstname, lastname, preferredcontactmethodcode) VALUES ('Ann', '" + last + "', 'Email')",
            Statement.RETURN_GENERATED_KEYS));
        try (ResultSet keys = s.getGeneratedKeys())
        {
          assertTrue(keys.next());
          ids.add(keys.getString("Id"));
        }
      }
    }
    assertEquals(List.of(List.of(ids.get(1), "true")), rows("SELECT Id, Success FROM LastResultInfo#TEMP"));
    assertEquals(List.of(List.of("Ann Lee", "Email")), rows("SELECT fullname, preferredcontactmethodcode FROM contact WHERE contactid = '" + ids.get(0) + "'"));
    assertEquals("Park", value("SELECT lastname FROM contact WHERE contactid = '" + ids.get(1) + "'"));
  }

  @Test
  void updateByIdStateAndOwner() throws Exception
  {
    assertEquals(1, update("UPDATE contact SET emailaddress1 = 'susanna@new.com', numberofchildren = 5 WHERE contactid = '" + contact(2) + "'"));
    assertEquals(List.of(List.of("susanna@new.com", "5")), rows("SELECT emailaddress1, numberofchildren FROM contact WHERE contactid = '" + contact(2) + "'"));
    assertEquals(1, update("UPDATE contact SET statecode = 'Inactive', statuscode = 'Inactive' WHERE contactid = '" + contact(3) + "'"));
    assertEquals(List.of(List.of("Inactive", "Inactive")), rows("SELECT statecode, statuscode FROM contact WHERE contactid = '" + contact(3) + "'"));
    assertEquals(1, update("UPDATE contact SET ownerid_id = '7a2c3d4e-0001-4b6c-8d9e-000000000001', ownerid_logicalname = 'team' WHERE contactid = '" + contact(3) + "'"));
    assertEquals("7a2c3d4e-0001-4b6c-8d9e-000000000001", value("SELECT ownerid_id FROM contact WHERE contactid = '" + contact(3) + "'"));
  }

  @Test
  void updateSelectFromTemporaryTable() throws Exception
  {
    for (int n : new int[] { 4, 5, 6 })
      assertEquals(1, update("INSERT INTO contact#TEMP (contactid, lastname) VALUES ('" + contact(n) + "', 'Batch" + n + "')"));
    assertEquals(3, update("UPDATE contact (contactid, lastname) SELECT contactid, lastname FROM contact#TEMP"));
    assertEquals(List.of(List.of("Batch4"), List.of("Batch5"), List.of("Batch6")), rows("SELECT lastname FROM contact WHERE lastname LIKE 'Batch%' ORDER BY lastname"));
    assertEquals(3, rows("SELECT * FROM LastResultInfo#TEMP").size());
    // with the state, the other columns are written too
    update("DELETE FROM contact#TEMP");
    assertEquals(1, update("INSERT INTO contact#TEMP (contactid, lastname, statecode, statuscode) VALUES ('" + contact(4) + "', 'Closed4', 'Inactive', 'Inactive')"));
    assertEquals(1, update("UPDATE contact (contactid, lastname, statecode, statuscode) SELECT contactid, lastname, statecode, statuscode FROM contact#TEMP"));
    assertEquals(List.of(List.of("Closed4", "Inactive")), rows("SELECT lastname, statecode FROM contact WHERE contactid = '" + contact(4) + "'"));
  }

  @Test
  void deleteRemovesTheRecord() throws Exception
  {
    assertEquals(1, update("DELETE FROM contact WHERE contactid = '" + contact(7) + "'"));
    assertEquals(List.of(), rows("SELECT contactid FROM contact WHERE contactid = '" + contact(7) + "'"));
    SQLException e = assertThrows(SQLException.class, () -> update("DELETE FROM contact WHERE lastname = 'Lyon'"));
    assertTrue(e.getMessage().contains("The Id must be specified to delete an entity in Dynamics CRM."), e.getMessage());
  }

  @Test
  void procedures() throws Exception
  {
    String account = "1e2f3a4b-0006-4c5d-8e6f-000000000006";
    assertEquals("true", value("EXEC Assign @Table = 'account', @Id = '" + account + "', @AssigneeType = 'Team', @AssigneeID = '7a2c3d4e-0001-4b6c-8d9e-000000000001'"));
    assertEquals("7a2c3d4e-0001-4b6c-8d9e-000000000001", value("SELECT ownerid_id FROM account WHERE accountid = '" + account + "'"));
    assertEquals("true", value("EXEC SetState @Table = 'account', @Id = '" + account + "', @StateCode = '1', @StatusCode = '2'"));
    assertEquals("Inactive", value("SELECT statuscode FROM account WHERE accountid = '" + account + "'"));
    try (Statement s = FactoryStatements.of(conn))
    {
      assertTrue(s.execute("EXEC AssociateRequest @RelationshipName = 'contact_customer_accounts', @TargetId = '" + account
          + "', @TargetLogicalName = 'account', @RelatedEntityId#1 = '" + contact(6) + "', @RelatedEntityLogicalName#1 = 'contact'"));
    }
    assertEquals(account, value("SELECT parentcustomerid_id FROM contact WHERE contactid = '" + contact(6) + "'"));
    String job = value("EXEC ExecuteWorkflow @EntityId = '" + contact(1) + "', @WorkflowId = '5d6e7f80-0001-4a1b-8c2d-000000000001'");
    assertEquals(contact(1), value("SELECT regardingobjectid_id FROM asyncoperation WHERE asyncoperationid = '" + job + "'"));
  }

  @Test
  void closeRequests() throws Exception
  {
    String won = "3b4c5d6e-0001-4e7f-8a91-000000000001", lost = "3b4c5d6e-0002-4e7f-8a91-000000000002";
    assertEquals(1, update("UPDATE opportunity SET statecode = 'Won', statuscode = 'Won' WHERE opportunityid = '" + won + "'"));
    assertEquals("true", value("EXEC SetState @Table = 'opportunity', @Id = '" + lost + "', @StateCode = '2', @StatusCode = '5'"));
    assertEquals(1, update("UPDATE incident SET statecode = 'Resolved', statuscode = 'Problem Solved' WHERE incidentid = '4c5d6e7f-0001-4f80-9ba2-000000000001'"));
    assertEquals(1, update("INSERT INTO quote#TEMP (quoteid, statecode, statuscode, subject) VALUES ('5c6d7e8f-0001-4a91-8cb3-000000000001', 'Closed', 'Lost', 'Too late')"));
    assertEquals(1, update("UPDATE quote (quoteid, statecode, statuscode) SELECT quoteid, statecode, statuscode FROM quote#TEMP"));
    assertEquals(List.of(List.of("Won", "Won"), List.of("Lost", "Out-Sold")), rows("SELECT statecode, statuscode FROM opportunity ORDER BY name"));
    assertEquals(List.of(List.of("Resolved", "Problem Solved")), rows("SELECT statecode, statuscode FROM incident"));
    assertEquals(List.of(List.of("Closed", "Lost")), rows("SELECT statecode, statuscode FROM quote"));
    assertEquals(List.of(List.of("Too late")), rows("SELECT subject FROM quoteclose"));
    assertEquals(List.of(2, 1), List.of(rows("SELECT activityid FROM opportunityclose").size(), rows("SELECT activityid FROM incidentresolution").size()));
  }

  @Test
  void disassociate() throws Exception
  {
    String call = "EXEC DisassociateRequest @RelationshipName = 'contact_customer_accounts', @TargetId = '1e2f3a4b-000%d-4c5d-8e6f-00000000000%d', @TargetLogicalName = 'account', @RelatedEntityId#1 = '"
        + contact(1) + "', @RelatedEntityLogicalName#1 = 'contact'";
    // the contact's lookup points at account 1: naming account 2 leaves it
    assertEquals("true", value(String.format(call, 2, 2)));
    assertEquals("1e2f3a4b-0001-4c5d-8e6f-000000000001", value("SELECT parentcustomerid_id FROM contact WHERE contactid = '" + contact(1) + "'"));
    assertEquals("true", value(String.format(call, 1, 1)));
    assertNull(value("SELECT parentcustomerid_id FROM contact WHERE contactid = '" + contact(1) + "'"));
  }

  @Test
  void optionSetInfo() throws Exception
  {
    String where = " WHERE TableName = 'account' AND ColumnName = 'industrycode' AND OptionSetInt = 6";
    String account = " WHERE accountid = '1e2f3a4b-0005-4c5d-8e6f-000000000005'";
    assertEquals("Broadcasting Printing and Publishing", value("SELECT industrycode FROM account" + account));
    assertEquals(1, update("INSERT INTO OptionSetInfo (TableName, ColumnName, OptionSetString, OptionSetInt) VALUES ('account', 'industrycode', 'Banking', 6)"));
    assertEquals("Banking", value("SELECT OptionSetString FROM OptionSetInfo" + where));
    // a new column is selected at once on the same connection
    assertEquals(1, update("INSERT INTO OptionSetInfo (TableName, ColumnName, OptionSetString, OptionSetInt) VALUES ('account', 'new_size', 'Large', 1)"));
    assertNull(value("SELECT new_size FROM account" + account));
    // the new option and the new label are taken at once
    assertEquals(1, update("UPDATE account SET industrycode = 'Banking'" + account));
    assertEquals(1, update("UPDATE OptionSetInfo SET OptionSetString = 'Banks'" + where));
    assertEquals("Banks", value("SELECT OptionSetString FROM OptionSetInfo" + where));
    assertEquals(1, update("UPDATE account SET industrycode = 'Banks'" + account));
    assertEquals("Banks", value("SELECT industrycode FROM account" + account));
    assertEquals(1, update("DELETE FROM OptionSetInfo" + where));
    assertEquals(List.of(), rows("SELECT OptionSetString FROM OptionSetInfo" + where));
    // a global option set's display name alone
    assertEquals(1, update("UPDATE OptionSetInfo SET DisplayName = 'Sales Region' WHERE ColumnName = 'new_region' AND OptionSetInt = 1"));
    assertEquals("Sales Region", value("SELECT DisplayName FROM OptionSetInfo WHERE ColumnName = 'new_region' AND OptionSetInt = 1"));
    // the server's fault for an option that is gone
    for (String sql : new String[] { "UPDATE OptionSetInfo SET OptionSetString = 'Banks'" + where, "DELETE FROM OptionSetInfo" + where })
    {
      SQLException e = assertThrows(SQLException.class, () -> update(sql));
      assertTrue(e.getMessage().contains("The option value 6 does not exist in the option set"), e.getMessage());
    }
  }

  @Test
  void updateErrors()
  {
    SQLException e = assertThrows(SQLException.class, () -> update("UPDATE contact SET lastname = 'X' WHERE lastname = 'Lyon'"));
    assertTrue(e.getMessage().contains("The Id must be specified in an update."), e.getMessage());
    e = assertThrows(SQLException.class, () -> update("UPDATE contact SET lastname = 'NotThis' WHERE contactid <> '" + contact(1) + "'"));
    assertTrue(e.getMessage().contains("The Id must be specified in an update."), e.getMessage());
    e = assertThrows(SQLException.class, () -> update("UPDATE contact SET statecode = 'Inactive', statuscode = 'Inactive', ownerid_id = '7a2c3d4e-0001-4b6c-8d9e-000000000001', ownerid_logicalname = 'team' WHERE contactid = '" + contact(2) + "'"));
    assertTrue(e.getMessage().contains("You cannot include any other fields when updating StateCode and StatusCode."), e.getMessage());
    e = assertThrows(SQLException.class, () -> update("UPDATE contact SET fullname = 'X' WHERE contactid = '" + contact(1) + "'"));
    assertTrue(e.getMessage().contains("Could not update the read-only column fullname."), e.getMessage());
    e = assertThrows(SQLException.class, () -> update("UPDATE contact SET nosuchcolumn = 1 WHERE contactid = '" + contact(1) + "'"));
    assertTrue(e.getMessage().contains("The column 'nosuchcolumn' does not exist in the table 'contact'."), e.getMessage());
  }
}

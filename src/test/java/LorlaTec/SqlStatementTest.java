package LorlaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class SqlStatementTest
{
  private static SavedQueryCommand select(String sql) throws SQLException
  {
    return (SavedQueryCommand)SqlStatement.parse(sql).getCommand();
  }

  @Test
  void selectWithJoinFilterGroupOrderLimit() throws Exception
  {
    SavedQueryCommand q = select("SELECT a.name AS n, c.*, COUNT(*) FROM [account] a LEFT OUTER JOIN contact c ON a.accountid = c.parentcustomerid"
        + " WHERE a.revenue >= 10 AND (a.name LIKE 'A%' OR NOT a.city IN ('x', ?)) GROUP BY a.name ORDER BY a.name DESC LIMIT 5 OFFSET 10");
    assertEquals("account", q.getRootEntity().getLogicalName());
    assertEquals("n", q.getColumns().get(0).getAlias());
    assertSame(q.getRootEntity(), q.getColumns().get(0).getEntity());
    assertEquals("contact", ((AllColumns)q.getColumns().get(1)).getEntityName());
    assertEquals("COUNT", ((AggregateFunction)q.getColumns().get(2)).getFunctionKey());
    JoinNode join = q.getJoins().get(0);
    assertEquals(JoinType.LEFT, join.getJoinType());
    assertEquals("c", join.getTableAlias());
    assertEquals("contact", ((ColumnReference)((TreeNodeBase)join.getCondition()).getRight()).getEntityName());
    CompoundCondition and = (CompoundCondition)q.getFilter();
    assertEquals(LogicalOperator.And, and.getLogicalOperator());
    assertEquals(">=", ((TreeNodeBase)and.getLeftCondition()).getOperator());
    CompoundCondition or = (CompoundCondition)and.getRightCondition();
    TreeNodeBase in = (TreeNodeBase)((NegatedCondition)or.getRightCondition()).getNegatedExpression();
    assertEquals("IN", in.getOperator());
    assertEquals(2, ((NodeArray)in.getRight()).getChildren().length);
    assertEquals(1, q.getGroupBys().size());
    assertEquals(SortDirection.Desc, q.getOrders().get(0).getDirection());
    assertEquals("name", q.getOrders().get(0).getAttribute());
    assertEquals(5, q.getRowCount());
    assertEquals(10, q.getOffset());
    assertTrue(q.usesAliases());
  }

  @Test
  void predicatesAndSetOperators() throws Exception
  {
    SavedQueryCommand q = select("SELECT * FROM \"lead\" WHERE x NOT BETWEEN 1 AND 2 AND y IS NOT NULL AND z IN (SELECT id FROM t)"
        + " UNION ALL SELECT * FROM sys_tables");
    assertTrue(q.isAllColumns());
    CompoundCondition outer = (CompoundCondition)q.getFilter();
    TreeNodeBase between = (TreeNodeBase)((CompoundCondition)outer.getLeftCondition()).getLeftCondition();
    assertEquals("NOT BETWEEN", between.getOperator());
    assertEquals(2, ((NodeArray)between.getRight()).getChildren().length);
    assertEquals("IS NOT", ((TreeNodeBase)((CompoundCondition)outer.getLeftCondition()).getRightCondition()).getOperator());
    assertTrue(((TreeNodeBase)outer.getRightCondition()).getRight() instanceof DelegateWrapper);
    assertEquals(SetOperator.UNION_ALL, q.getSetOperator());
    assertEquals("sys_tables", q.getSetQuery().getName());
  }

  @Test
  void updateInsertUpsertDelete() throws Exception
  {
    UpdateRequest u = (UpdateRequest)SqlStatement.parse("UPDATE account SET name = 'N', revenue = @r WHERE accountid = '1'");
    assertEquals("UPDATE", u.getAction());
    assertEquals("account", u.getTableName());
    assertEquals("N", u.getColumns().get(0).getLiteral().getString(null));
    assertEquals("=", ((TreeNodeBase)u.getWhereClause()).getOperator());
    ParameterList params = new ParameterList();
    params.add(new Parameter("r", 7));
    u.bind(params);
    assertEquals("7", u.getColumns().get(1).getTreeContext().getMetadata().getString(null));

    UpdateRequest bulk = (UpdateRequest)SqlStatement.parse("UPDATE account (accountid, name) SELECT accountid, name FROM account#TEMP");
    assertEquals(2, bulk.getColumns().size());
    assertEquals("account#TEMP", ((SavedQueryCommand)bulk.getCommand()).getName());

    UpdateRequest ins = (UpdateRequest)SqlStatement.parse("INSERT INTO contact (firstname, age) VALUES ('Ann', 3)");
    assertEquals("INSERT", ins.getAction());
    assertEquals("3", ins.getColumns().get(1).getLiteral().getString(null));
    assertNotNull(SqlStatement.parse("INSERT INTO contact (firstname) SELECT name FROM lead").getCommand());

    UpdateRequest ups = (UpdateRequest)SqlStatement.parse("UPSERT INTO contact (contactid) VALUES (?)");
    assertEquals("UPSERT", ups.getAction());

    UpdateRequest del = (UpdateRequest)SqlStatement.parse("DELETE FROM contact WHERE contactid = ?");
    assertEquals("DELETE", del.getAction());
    assertTrue(del.getColumns().isEmpty());
  }

  @Test
  void execAndCall() throws Exception
  {
    ProcedureCall exec = (ProcedureCall)SqlStatement.parse("EXEC SetState @Table = 'account', @Id = '1', @StateCode = 1");
    assertEquals("SetState", exec.getProcedureName());
    assertEquals("StateCode", exec.getParameters().get(2).getName());
    ProcedureCall plain = (ProcedureCall)SqlStatement.parse("EXEC CreateSchema TableName='MyAccounts', Query='SELECT name FROM account'");
    assertEquals("Query", plain.getParameters().get(1).getName());
    ProcedureCall call = (ProcedureCall)SqlStatement.parse("{call Assign(?, ?)}");
    assertEquals("Assign", call.getProcedureName());
    assertEquals(2, call.getParameters().size());
  }

  @Test
  void flagsMarkNonSystemNames() throws Exception
  {
    assertEquals(4, SqlStatement.parse("SELECT * FROM account").getFlags() & 4);
    assertEquals(0, SqlStatement.parse("SELECT * FROM SYS_TABLES").getFlags() & 4);
    assertEquals(0, SqlStatement.parse("EXEC sys_clearmetadatacache").getFlags() & 4);
    assertEquals(4, SqlStatement.parse("EXECUTE CreateSchema").getFlags() & 4);
  }

  @Test
  void untypedValuesTakeTheTypeTheyHold()
  {
    assertEquals("double", new TypeDetector("c").detect("1E5"));
    assertEquals("datetime", new TypeDetector("c").detect("2020-01-15 10:30:00"));
    assertEquals("date", new TypeDetector("c").detect("2020-01-15"));
  }

  @Test
  void malformedStatementSaysWhereItStopped()
  {
    SQLException e = assertThrows(SQLException.class, () -> SqlStatement.parse("SELECT a FROM t WHERE a = = 1"));
    assertTrue(e.getMessage().contains("position 26"), e.getMessage());
  }
}

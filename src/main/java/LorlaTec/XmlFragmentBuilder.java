package LorlaTec;

import java.util.Hashtable;

/**
 * The parts of a QueryExpression (QueryMethod=QueryExpression) for a query on one entity: the ColumnSet, the Criteria
 * (comparisons of a column with a value, joined by AND and OR) and the Orders, in the xrm/2011 contracts (prefix a).
 */
public final class XmlFragmentBuilder
{
  private static final String[][] OPERATORS = { { "=", "Equal" }, { "<>", "NotEqual" }, { "!=", "NotEqual" }, { "<", "LessThan" },
      { "<=", "LessEqual" }, { ">", "GreaterThan" }, { ">=", "GreaterEqual" }, { "LIKE", "Like" }, { "NOT LIKE", "NotLike" },
      { "IN", "In" }, { "NOT IN", "NotIn" }, { "BETWEEN", "Between" }, { "NOT BETWEEN", "NotBetween" }, { "IS", "Null" },
      { "IS NOT", "NotNull" } };

  private XmlFragmentBuilder()
  {
  }

  private static EntityMetadata rootTable(SavedQueryCommand query, Hashtable<String, EntityMetadata> metadatas)
  {
    return metadatas.get(query.getRootEntity().getLogicalName().toLowerCase());
  }

  /** The attribute a column of the root table stands for. */
  private static String attributeOf(EntityMetadata table, String column)
  {
    return StringUtil.valueOrDefault(table.getAttributeProperty(column, "sourcecolumnname"), column).toLowerCase();
  }

  /** The Criteria of the WHERE clause. */
  public static String buildQuery(SavedQueryCommand query, Hashtable<String, EntityMetadata> metadatas) throws CrmException
  {
    return query.getFilter() == null ? "" : "<a:Criteria>" + buildFilter(query.getFilter(), rootTable(query, metadatas)) + "</a:Criteria>";
  }

  private static String buildFilter(TreeContext node, EntityMetadata table) throws CrmException
  {
    StringBuilder conditions = new StringBuilder();
    StringBuilder filters = new StringBuilder();
    String operator = "And";
    if (node instanceof CompoundCondition)
    {
      CompoundCondition compound = (CompoundCondition)node;
      operator = compound.getLogicalOperator().name();
      for (TreeContext part : new TreeContext[] { compound.getLeftCondition(), compound.getRightCondition() })
        filters.append("<a:FilterExpression>").append(buildFilter(part, table)).append("</a:FilterExpression>");
    }
    else if (node instanceof TreeNodeBase && ((TreeNodeBase)node).getLeft() instanceof ColumnReference)
    {
      TreeNodeBase comparison = (TreeNodeBase)node;
      int op = StringUtil.indexOf(column(OPERATORS, 0), comparison.getOperator());
      if (op < 0)
        throw new CrmException("ADOCoreException", "The operator " + comparison.getOperator() + " is not supported by QueryExpression.");
      conditions.append("<a:ConditionExpression><a:AttributeName>").append(attributeOf(table, ((ColumnReference)comparison.getLeft()).getName()))
          .append("</a:AttributeName><a:Operator>").append(OPERATORS[op][1]).append("</a:Operator><a:Values xmlns:c=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
      TreeContext right = comparison.getRight();
      for (Object value : right instanceof NodeArray ? ((NodeArray)right).getChildren() : new Object[] { right })
      {
        if (value instanceof ConstantTreeContext && ((ConstantTreeContext)value).getMetadata().getKind() != ValueKind.NULL)
          conditions.append("<c:anyType i:type=\"d:string\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">")
              .append(StringUtil.encodeText(((ConstantTreeContext)value).getMetadata().getString(""))).append("</c:anyType>");
      }
      conditions.append("</a:Values></a:ConditionExpression>");
    }
    else
      throw new CrmException("ADOCoreException", "Only comparisons of a column with a value are supported by QueryExpression.");
    return "<a:Conditions>" + conditions + "</a:Conditions><a:FilterOperator>" + operator + "</a:FilterOperator><a:Filters>" + filters + "</a:Filters>";
  }

  private static String[] column(String[][] table, int index)
  {
    String[] values = new String[table.length];
    for (int i = 0; i < table.length; i++)
      values[i] = table[i][index];
    return values;
  }

  /** The ColumnSet of the select list (all columns for *). */
  public static String buildSelect(SavedQueryCommand query, Hashtable<String, EntityMetadata> metadatas) throws CrmException
  {
    EntityMetadata table = rootTable(query, metadatas);
    StringBuilder columns = new StringBuilder();
    for (ColumnMapping column : query.getColumns())
    {
      if (!(column instanceof AllColumns) && table.getAttributeProperty(column.getName(), "sourcecolumnname") != null)
        columns.append("<c:string>").append(attributeOf(table, column.getName())).append("</c:string>");
    }
    return "<a:ColumnSet><a:AllColumns>" + query.isAllColumns() + "</a:AllColumns><a:Columns xmlns:c=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">"
        + columns + "</a:Columns></a:ColumnSet>";
  }

  /** The Orders of the ORDER BY clause. */
  public static String buildOrderBy(SavedQueryCommand query, Hashtable<String, EntityMetadata> metadatas) throws CrmException
  {
    EntityMetadata table = rootTable(query, metadatas);
    StringBuilder orders = new StringBuilder();
    for (OrderTerm order : query.getOrders())
    {
      if (order.getExpression() instanceof ColumnReference)
        orders.append("<a:OrderExpression><a:AttributeName>").append(attributeOf(table, ((ColumnReference)order.getExpression()).getName()))
            .append("</a:AttributeName><a:OrderType>").append(order.getDirection() == SortDirection.Desc ? "Descending" : "Ascending")
            .append("</a:OrderType></a:OrderExpression>");
    }
    return "<a:Orders>" + orders + "</a:Orders>";
  }
}

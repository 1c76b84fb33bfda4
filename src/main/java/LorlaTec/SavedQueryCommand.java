package LorlaTec;

/**
 * A SELECT: columns, the root entity and its joins, the filter, GROUP BY, ORDER BY, LIMIT/OFFSET, and the
 * query it is combined with by UNION, UNION ALL, EXCEPT or INTERSECT.
 */
public class SavedQueryCommand extends Command implements AliasedQuery
{
  CloneableList<ColumnMapping> columns = new CloneableList<ColumnMapping>();
  NameEntry rootEntity;
  CloneableList<JoinNode> joins = new CloneableList<JoinNode>();
  TreeContext filter;
  CloneableList<TreeContext> groupBys = new CloneableList<TreeContext>();
  CloneableList<OrderTerm> orders = new CloneableList<OrderTerm>();
  int rowCount = -1;
  int offset;
  String pagingClause;
  SetOperator setOperator;
  SavedQueryCommand setQuery;

  /** The name of the table or view queried. */
  public String getName() { return this.rootEntity.getLogicalName(); }

  public NameEntry getRootEntity() { return this.rootEntity; }

  @Override
  public NameEntry getTableRef() { return this.rootEntity; }

  public CloneableList<ColumnMapping> getColumns() { return this.columns; }

  /** Whether the select list is `*` alone. */
  public boolean isAllColumns()
  {
    return this.columns.size() == 1 && this.columns.get(0) instanceof AllColumns && this.columns.get(0).getEntity() == null;
  }

  /** The root entity and the joined ones. */
  public CloneableList<NameEntry> getEntities()
  {
    CloneableList<NameEntry> entities = new CloneableList<NameEntry>();
    entities.add(this.rootEntity);
    for (JoinNode join : this.joins)
      entities.add(join.getEntity());
    return entities;
  }

  public CloneableList<JoinNode> getJoins() { return this.joins; }
  public TreeContext getFilter() { return this.filter; }
  public CloneableList<TreeContext> getGroupBys() { return this.groupBys; }
  public CloneableList<OrderTerm> getOrders() { return this.orders; }

  /** The LIMIT, -1 when none. */
  public int getRowCount() { return this.rowCount; }
  public int getOffset() { return this.offset; }

  /** The LIMIT [OFFSET] clause as written, null when the query has none. */
  public String getPagingCookie() { return this.pagingClause; }

  public SetOperator getSetOperator() { return this.setOperator; }

  /** The query combined with this one by the set operator, or null. */
  public SavedQueryCommand getSetQuery() { return this.setQuery; }

  /** The entity known by the key (alias or name), ignoring case. */
  public NameEntry findEntity(String key)
  {
    for (NameEntry entity : getEntities())
    {
      if (entity.getTableKey().equalsIgnoreCase(key))
        return entity;
    }
    for (NameEntry entity : getEntities())
    {
      if (entity.getLogicalName().equalsIgnoreCase(key))
        return entity;
    }
    return null;
  }

  /** The select item named so in the result (of that entity when it is given), or null. */
  public ColumnMapping findColumn(String entityAlias, String name)
  {
    for (ColumnMapping column : this.columns)
    {
      if (StringUtil.equalsIgnoreCase(column.getAlias(), name)
          && (entityAlias == null || column.getEntity() == null || entityAlias.equalsIgnoreCase(column.getEntityAlias())))
        return column;
    }
    return null;
  }

  /** Whether columns are told apart by their entity's alias: the query joins entities. */
  public boolean usesAliases() { return this.joins.size() > 0; }

  @SuppressWarnings("unchecked")
  @Override
  public Object clone()
  {
    SavedQueryCommand c = new SavedQueryCommand();
    c.commandText = this.commandText;
    c.columns = (CloneableList<ColumnMapping>)this.columns.clone();
    c.rootEntity = this.rootEntity;
    c.joins = (CloneableList<JoinNode>)this.joins.clone();
    c.filter = this.filter == null ? null : (TreeContext)this.filter.clone();
    c.groupBys = (CloneableList<TreeContext>)this.groupBys.clone();
    c.orders = (CloneableList<OrderTerm>)this.orders.clone();
    c.rowCount = this.rowCount;
    c.offset = this.offset;
    c.pagingClause = this.pagingClause;
    c.setOperator = this.setOperator;
    c.setQuery = this.setQuery == null ? null : (SavedQueryCommand)this.setQuery.clone();
    return c;
  }
}

package LorlaTec;

/** A JOIN of a SELECT: the joined entity and the ON condition. */
public class JoinNode implements DeepCloneable
{
  private final JoinType joinType;
  private final NameEntry entity;
  private final TreeContext condition;

  public JoinNode(JoinType joinType, NameEntry entity, TreeContext condition)
  {
    this.joinType = joinType;
    this.entity = entity;
    this.condition = condition;
  }

  public JoinType getJoinType() { return this.joinType; }
  public NameEntry getEntity() { return this.entity; }
  public TreeContext getCondition() { return this.condition; }
  public String getTableAlias() { return this.entity.getAlias(); }
  public String getJoinName() { return this.joinType.name(); }

  @Override
  public Object clone()
  {
    return new JoinNode(this.joinType, this.entity, this.condition == null ? null : (TreeContext)this.condition.clone());
  }
}

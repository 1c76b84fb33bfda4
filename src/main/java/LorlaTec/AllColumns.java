package LorlaTec;

/** `*`, or `alias.*` when the entity is given. */
public class AllColumns extends ColumnMapping
{
  public AllColumns(NameEntry entity)
  {
    super(entity, "*", null, null);
  }

  @Override
  public boolean isComposite() { return true; }

  @Override
  public Object clone() { return new AllColumns(this.entity); }
}

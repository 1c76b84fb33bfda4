package LorlaTec;

/** A select item known by a name (its id) rather than as a table column. */
public abstract class NamedNode extends ColumnMapping
{
  protected NamedNode(String id, String name)
  {
    super(null, name, id, null);
  }

  /** Whether the item answers to the id. */
  public boolean accepts(String id)
  {
    return id != null && id.equalsIgnoreCase(getAlias());
  }

  /** Whether the item is tied to a table. */
  public boolean hasReference()
  {
    return getEntity() != null;
  }
}

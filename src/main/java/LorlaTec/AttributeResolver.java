package LorlaTec;

public abstract interface AttributeResolver
{
  public abstract NameEntry resolveLink(NameEntry entry, ResolverContext context);
  
  public abstract boolean isFilterable(NameEntry entry, ResolverContext context);
  
  public abstract boolean isExpandable(NameEntry entry, ResolverContext context);
}

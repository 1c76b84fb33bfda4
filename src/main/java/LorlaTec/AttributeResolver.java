/*
 * Declares the checks a resolver makes on a name entry in a resolver context: following its link,
 * and whether it can be filtered or expanded.
 */
package LorlaTec;

public interface AttributeResolver
{
  NameEntry resolveLink(NameEntry entry, ResolverContext context);
  
  boolean isFilterable(NameEntry entry, ResolverContext context);
  
  boolean isExpandable(NameEntry entry, ResolverContext context);
}

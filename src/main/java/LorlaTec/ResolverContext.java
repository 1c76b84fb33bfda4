package LorlaTec;

/** What an AttributeResolver is given besides the name: the state of the resolution its implementation keeps. */
public interface ResolverContext
{
}

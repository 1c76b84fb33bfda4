package LorlaTec;

/** A node that holds another one. */
public interface NodeContainer
{
  TreeContext getNode();
}

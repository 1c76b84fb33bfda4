package LorlaTec;

/** A part of a statement that copies itself with its children. */
public interface DeepCloneable
{
  Object clone();
}

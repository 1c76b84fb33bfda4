package LorlaTec;

/** A node that is true or false: a comparison, AND/OR, or NOT. */
public abstract class Condition extends TreeContext
{
}

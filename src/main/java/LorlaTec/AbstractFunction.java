package LorlaTec;

/** Base of the scalar value formatters. */
public abstract class AbstractFunction
{
}

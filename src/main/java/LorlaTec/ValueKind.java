package LorlaTec;

/** The kind of a constant value in a statement. */
public enum ValueKind
{
  NULL, STRING, NUMBER, BOOLEAN, DATETIME
}

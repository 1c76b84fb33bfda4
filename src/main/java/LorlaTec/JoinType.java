package LorlaTec;

public enum JoinType
{
  INNER, NATURAL, LEFT, RIGHT, FULL, CROSS
}

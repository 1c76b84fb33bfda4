package LorlaTec;

public enum LogicalOperator
{
  And, Or
}

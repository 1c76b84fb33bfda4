package LorlaTec;

public enum SortDirection
{
  Asc, Desc
}

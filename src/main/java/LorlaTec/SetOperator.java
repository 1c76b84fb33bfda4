package LorlaTec;

public enum SetOperator
{
  UNION, UNION_ALL, EXCEPT, INTERSECT;

  public static SetOperator[] allValues() {
    return (SetOperator[])values().clone();
  }

  public static SetOperator parse(String paramString) {
    return Enum.valueOf(SetOperator.class, paramString);
  }
}

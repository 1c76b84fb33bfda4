/*
 * Query set operators; allValues returns a copy, and parse needs exact constant names.
 */
package LorlaTec;

public enum SetOperator
{
  UNION, UNION_ALL, EXCEPT, INTERSECT;

  public static SetOperator[] allValues() {
    return values().clone();
  }

  public static SetOperator parse(String name) {
    return Enum.valueOf(SetOperator.class, name);
  }
}

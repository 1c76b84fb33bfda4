package LorlaTec;

/** The aggregate functions FetchXML computes on the server: COUNT, COUNT_DISTINCT, SUM, AVG, MIN, MAX. */
public class AggregateRegistry
{
  private static final String[] AGGREGATES = { "COUNT", "COUNT_DISTINCT", "SUM", "AVG", "MIN", "MAX" };

  public boolean isAggregate(String functionKey, AggregateFunction function)
  {
    return StringUtil.indexOf(AGGREGATES, functionKey) >= 0;
  }
}

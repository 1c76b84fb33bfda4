package LorlaTec;

/**
 * A row of values: the same item as {@link ExecuteRequest} (the runtime creates every item as a ResultRow, so an
 * ExecuteRequest it hands out may be cast to ResultRow).
 */
public class ResultRow extends ExecuteRequest
{
  public ResultRow()
  {
  }
}

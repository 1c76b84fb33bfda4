package LorlaTec;

/** A value formatter `[attr | name(args)]` that works on the attribute's value. */
public interface ScalarFunction
{
  String getDescription();

  String evaluate(String attrValue, String[] args) throws CrmException;
}

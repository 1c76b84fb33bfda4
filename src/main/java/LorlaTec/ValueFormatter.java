package LorlaTec;

/** A value formatter `[attr | name(args)]` that works on all values of an array attribute (attr#1, attr#2, ...). */
public interface ValueFormatter
{
  String getDescription();

  String evaluate(String[] values, String[] args) throws CrmException;
}

package LorlaTec;

/** Maps the table name a statement uses to the logical name of the CRM entity. */
public interface NameMapper
{
  String mapName(String name) throws CrmException;
}

package LorlaTec;

/** A value of a sync statement: its parameter name, its xs type name and its text. */
class SyncParameter
{
  final String name;
  final String typeName;
  final String value;

  SyncParameter(String name, String typeName, String value)
  {
    this.name = name;
    this.typeName = typeName;
    this.value = value;
  }
}

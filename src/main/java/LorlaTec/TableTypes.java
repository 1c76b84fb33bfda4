package LorlaTec;

/** The table and view type names a provider lists instead of TABLE and VIEW (CustomizedTableTypeExtension). */
interface TableTypes
{
  String[] getTypeNames();

  String[] getViewNames();
}

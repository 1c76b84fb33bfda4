package LorlaTec;

import java.util.Vector;

/** The values of one row of a table, in the order of the table's columns. */
class RowData
{
  final boolean schema;
  final EntityMetadata table;
  final Vector row;

  RowData(boolean schema, EntityMetadata table, Vector row, Object source)
  {
    this.schema = schema;
    this.table = table;
    this.row = row;
  }
}

package LorlaTec;

/** A table nested in a system table's rows; the driver's system tables have none. */
class ChildTable
{
}

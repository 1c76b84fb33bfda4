package LorlaTec;

/** A column of an index of a table: a row of its source's sys_indexes. */
class IndexMetadata extends ResultRow
{
}

package LorlaTec;

/** A catalog of a source: a row of its sys_catalogs (CatalogName). */
class CatalogMetadata extends ResultRow
{
}

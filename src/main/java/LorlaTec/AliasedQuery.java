package LorlaTec;

/** A query whose tables and columns are known by aliases. */
public interface AliasedQuery
{
  NameEntry getRootEntity();

  CloneableList<ColumnMapping> getColumns();

  NameEntry findEntity(String key);

  ColumnMapping findColumn(String entityAlias, String name);

  boolean usesAliases();
}

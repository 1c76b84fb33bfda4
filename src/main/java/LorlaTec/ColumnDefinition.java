package LorlaTec;

/** A column of a system table, with where it comes from and its flags. */
class ColumnDefinition extends AttributeMetadata
{
  final int ordinal;

  ColumnDefinition(int ordinal, String catalog, String schema, String table, String baseTable, String name, String label, int sqlType,
      int flags, int size, int precision, int scale, boolean key, boolean readOnly, boolean autoIncrement, boolean required,
      boolean unique, boolean hidden, boolean generated, String description, String references, String defaultValue)
  {
    super(name, sqlType | flags, size);
    this.ordinal = ordinal;
    setLabel(label);
    setSource(catalog, schema, table);
    if (precision > 0)
      setPrecision(precision);
    setScale(scale);
    setKey(key);
    setReadOnly(readOnly);
    setAutoIncrement(autoIncrement);
    setNullable(!required);
    if (description != null)
      setProperty("Description", description);
    if (references != null)
      setProperty("References", references);
  }
}

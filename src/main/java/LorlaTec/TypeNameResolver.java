package LorlaTec;

import java.sql.Types;

/** The SQL type name of a column, from its JDBC type. */
final class TypeNameResolver
{
  private TypeNameResolver()
  {
  }

  static String resolve(AttributeMetadata column, TypeRegistry registry) throws CrmException
  {
    String name = registry.getTypeName(column.getDataType() == Types.OTHER || (column.getDataType() & 0xFFFF) == Types.OTHER ? Types.OTHER : column.getDataType());
    if (name == null)
      throw new CrmException("TypeName", StringUtil.format("Unknown data type {0} of column {1}.", column.getDataType(), column.getName()));
    return name;
  }
}

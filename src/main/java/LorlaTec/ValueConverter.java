package LorlaTec;

/** Converts a text value to the Java value of a JDBC type, as the engine does (SqlEngine.convert); the scale is the value's own. */
class ValueConverter
{
  Object convert(Object value, int sqlType, int scale)
  {
    return SqlEngine.convert(value, sqlType);
  }
}

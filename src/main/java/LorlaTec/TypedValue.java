package LorlaTec;

/** A value with its kind: a literal of a statement, or the result of a function. */
public class TypedValue
{
  private static final TypedValue NONE = new TypedValue(ValueKind.NULL, null);

  private final ValueKind kind;
  private final Object value;

  public TypedValue(ValueKind kind, Object value)
  {
    this.kind = value == null ? ValueKind.NULL : kind;
    this.value = value;
  }

  /** The value of a node that has none: SQL NULL. */
  public static TypedValue getDefault()
  {
    return NONE;
  }

  /** A value of a Java type with its kind. */
  public static TypedValue of(Object value)
  {
    if (value == null)
      return NONE;
    if (value instanceof Number)
      return new TypedValue(ValueKind.NUMBER, value);
    if (value instanceof Boolean)
      return new TypedValue(ValueKind.BOOLEAN, value);
    if (value instanceof ValueParser || value instanceof java.util.Date)
      return new TypedValue(ValueKind.DATETIME, value);
    return new TypedValue(ValueKind.STRING, String.valueOf(value));
  }

  public ValueKind getKind()
  {
    return this.kind;
  }

  public Object getValue()
  {
    return this.value;
  }

  /** The value as text, or the default when it is NULL. */
  public String getString(String defaultValue)
  {
    if (this.value == null)
      return defaultValue;
    if (this.value instanceof Double && ((Double)this.value).doubleValue() == Math.rint((Double)this.value) && !Double.isInfinite((Double)this.value))
      return String.valueOf(((Double)this.value).longValue());
    return String.valueOf(this.value);
  }

  @Override
  public String toString()
  {
    return getString("NULL");
  }
}

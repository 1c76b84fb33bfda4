package LorlaTec;

/** Numbers read from the values of statements and rows. */
public final class NumberUtils
{
  private NumberUtils()
  {
  }

  /** The value as a double: a Number, or text that reads as one; else the default. */
  public static double toDouble(Object value, double defaultValue)
  {
    if (value instanceof Number)
      return ((Number)value).doubleValue();
    if (value instanceof Boolean)
      return ((Boolean)value).booleanValue() ? 1 : 0;
    if (value == null || !isNumber(String.valueOf(value)))
      return defaultValue;
    return Double.parseDouble(String.valueOf(value).trim());
  }

  public static boolean isNumber(String text)
  {
    try
    {
      Double.parseDouble(text.trim());
      return true;
    }
    catch (RuntimeException ex)
    {
      return false;
    }
  }
}

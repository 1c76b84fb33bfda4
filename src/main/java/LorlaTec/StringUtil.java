package LorlaTec;

import java.text.MessageFormat;
import java.util.Base64;

/** String helpers shared by the driver. */
public final class StringUtil
{
  private StringUtil()
  {
  }

  public static boolean isNullOrEmpty(String value)
  {
    return value == null || value.length() == 0;
  }

  public static boolean equalsIgnoreCase(String a, String b)
  {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  public static String valueOrDefault(String value, String defaultValue)
  {
    return isNullOrEmpty(value) ? defaultValue : value;
  }

  public static boolean toBoolean(String value, boolean defaultValue)
  {
    if (isNullOrEmpty(value))
      return defaultValue;
    value = value.trim();
    if ("true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "1".equals(value) || "on".equalsIgnoreCase(value))
      return true;
    if ("false".equalsIgnoreCase(value) || "no".equalsIgnoreCase(value) || "0".equals(value) || "off".equalsIgnoreCase(value))
      return false;
    return defaultValue;
  }

  public static int toInt(String value, int defaultValue)
  {
    try
    {
      return isNullOrEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
    }
    catch (NumberFormatException ex)
    {
      return defaultValue;
    }
  }

  /** Replaces {0}, {1}, ... with the arguments. */
  public static String format(String pattern, Object... args)
  {
    return MessageFormat.format(pattern.replace("'", "''"), args);
  }

  public static String encodeBytes(byte[] data)
  {
    return Base64.getEncoder().encodeToString(data);
  }

  /** The index of a value in an array, ignoring case; -1 when absent. */
  public static int indexOf(String[] values, String value)
  {
    for (int i = 0; values != null && i < values.length; i++)
    {
      if (equalsIgnoreCase(values[i], value))
        return i;
    }
    return -1;
  }

  public static boolean contains(String text, String part)
  {
    return text != null && part != null && text.contains(part);
  }

  /** The parts of the text between the separators (taken literally); none for null. */
  public static String[] split(String text, String separator)
  {
    return text == null ? new String[0] : text.split(java.util.regex.Pattern.quote(separator), -1);
  }

  /** The non-empty parts of the text between the separators, trimmed when asked. */
  public static String[] splitList(String text, boolean trim, String separator)
  {
    java.util.List<String> parts = new java.util.ArrayList<String>();
    for (String part : split(text, separator))
    {
      if (trim)
        part = part.trim();
      if (part.length() > 0)
        parts.add(part);
    }
    return parts.toArray(new String[parts.size()]);
  }
}

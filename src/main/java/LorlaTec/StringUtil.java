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

  /** The text with the XML entities and character references replaced by their characters. */
  public static String decodeText(String text)
  {
    if (text == null || text.indexOf('&') < 0)
      return text;
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      int end = c == '&' ? text.indexOf(';', i) : -1;
      String entity = end > i ? text.substring(i + 1, end) : "";
      String decoded = entity.equals("lt") ? "<" : entity.equals("gt") ? ">" : entity.equals("amp") ? "&"
          : entity.equals("quot") ? "\"" : entity.equals("apos") ? "'" : null;
      if (decoded == null && entity.matches("#[0-9]+|#x[0-9a-fA-F]+"))
        decoded = new String(Character.toChars(entity.startsWith("#x") ? Integer.parseInt(entity.substring(2), 16) : Integer.parseInt(entity.substring(1))));
      if (decoded == null)
        sb.append(c);
      else
      {
        sb.append(decoded);
        i = end;
      }
    }
    return sb.toString();
  }

  /** The text with the XML special characters escaped. */
  public static String encodeText(String text)
  {
    if (text == null)
      return null;
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
  }

  /** The text without leading and trailing white space; null stays null. */
  public static String normalize(String text)
  {
    return text == null ? null : text.trim();
  }
}

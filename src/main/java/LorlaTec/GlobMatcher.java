package LorlaTec;

/** Matches a value against a glob pattern: `*` any run of characters, `?` one character (case-insensitive). */
public final class GlobMatcher
{
  private GlobMatcher()
  {
  }

  public static boolean matches(String value, String pattern)
  {
    StringBuilder regex = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      if (c == '*')
        regex.append(".*");
      else if (c == '?')
        regex.append('.');
      else
        regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
    }
    return java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL)
        .matcher(value == null ? "" : value).matches();
  }
}

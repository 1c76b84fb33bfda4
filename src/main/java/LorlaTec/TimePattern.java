package LorlaTec;

import java.util.regex.Pattern;

/** A regular expression a whole value is matched against (TypeDetector's time of day); flags as java.util.regex.Pattern's. */
public class TimePattern
{
    private final Pattern pattern;

    public TimePattern(String regex, int flags)
    {
        pattern = Pattern.compile(regex, flags);
    }

    public boolean matches(String value)
    {
        return value != null && pattern.matcher(value).matches();
    }
}

package LorlaTec;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * <p>
 * Guesses the type of a single String value: integer, long, double, currency, boolean,
 * date, datetime, time or string.
 * <p>
 * Each call to detect narrows the candidate types that the instance still keeps, starting
 * from the candidates given in the options.
 * <p>
 * Numbers may carry an exponent, currencies a currency sign, grouping separators and,
 * when allowed, a trailing percent sign.
 */
public class TypeDetector
{
    /**
     * Hours 0 to 23, minutes and seconds 0 to 59, each one or two digits, plus up to eight
     * fraction digits. "7:05:09.5" matches and "24:00:00" does not.
     */
    private static Pattern TIME_PATTERN = Pattern.compile("^(2[0-3]|[01]?[0-9]):([0-5]?[0-9]):([0-5]?[0-9])(\\.[0-9]{1,8})?$",1);
    /**
     * One parser is shared by every instance, so checkFormats uses it only while holding its lock.
     */
    private static ValueParser parser = new ValueParser();
    private String text;

    /**
     * flag - whether any of the strings may be boolean
     */
    private boolean mayBeBoolean = false;

    /**
     * flag - if all continues to contain a currency
     */
    private boolean mayBeCurrency = false;

    /**
     * flag indicating that column continues to have conversion to
     * time
     */
    private boolean mayBeTime = false;

    /**
     * flag indicating that column continues to have conversion to
     * date
     */
    private boolean mayBeDate = false;

    /**
     * flag indicating that column continues to have conversion to
     * datetime
     */
    private boolean mayBeDateTime = false;

    /**
     * indicator that column may continue to have conversion to double.
     */
    private boolean mayBeDouble = false;

    /**
     * indicator that column may continue to have conversion to integer.
     */
    private boolean mayBeInteger = false;

    /**
     * indicator that column may continue to have conversion to long
     */
    private boolean mayBeLong = false;

    /**
     * true until the first value is detected
     */
    private boolean unknown = true;

    /**
     * whether or not we allow recognizing a percentage sign as part of a
     * number definition
     */
    private boolean percentAllowed = false;

    /**
     * whether or not to track max length of field
     */
    private boolean trackLength = false;

    /**
     * max length of field thus far, -1 == undefined
     */
    private int maxLength = -1;

    /**
     * whether the type is dateish = date or datetime
     */
    private boolean dateLike = false;

    /**
     * negative sign character
     */
    private char negativeSign = '-';

    /**
     * standard unsigned positive sign
     */
    private char positiveSign = '+';

    /**
     * date separator
     */
    private char[] separators = {'/', '-', ':', ' ', '.'};

    /**
     * hint for date/datetime formats
     */
    private String formatHint = "";

    private char decimalSeparator;
    private char groupingSeparator;

    private char percentSign = '%';

    /**
     * List of formats that are considered for dates and datetimes
     */
    private String[] formats = new String[0];

    /**
     * In this class the text is used only by getText, equals and hashCode.
     */
    public TypeDetector(String text)
    {
        this(text,new DetectorOptions());
    }
    /**
     * Construct based on options
     *
     * @param text
     * @param opt
     */
    public TypeDetector(String text, DetectorOptions opt)
    {
        // The option flags are the starting candidates. Detect can only clear them and never turns
        // a cleared one back on; only setTypeFromName sets them again.
        this.text = text;
        mayBeBoolean = opt.mayBeBoolean;
        mayBeCurrency = opt.mayBeCurrency;
        mayBeTime = opt.mayBeTime;
        mayBeDate = opt.mayBeDate;
        mayBeDateTime = opt.mayBeDateTime;
        mayBeDouble = opt.mayBeDouble;
        mayBeInteger = opt.mayBeInteger;
        mayBeLong = opt.mayBeLong;
        trackLength = opt.trackLength;
        percentAllowed = opt.percentAllowed;
        formats = opt.formats;
        if (mayBeDate || mayBeDateTime)
        {
            dateLike = true;
        }
        // The separators follow the JVM default locale at the time of construction, and a later
        // locale change is not seen. With a US locale, "1,234.5" stays a double candidate.
        DecimalFormat deci = (DecimalFormat)DecimalFormat.getInstance();
        decimalSeparator = deci.getDecimalFormatSymbols().getDecimalSeparator();
        groupingSeparator = deci.getDecimalFormatSymbols().getGroupingSeparator();
        if (!StringUtil.isNullOrEmpty(opt.formatHint))
        {
            setFormatHint(opt.formatHint);
        }
    }

    /**
     * Sets whether a trailing percent sign is accepted in currency values.
     *
     * @param allowed whether the percent sign is accepted
     */
    public void setPercentAllowed(boolean allowed)
    {
        percentAllowed = allowed;
    }

    /**
     * Sets a hint for date/datetime formats
     *
     * @param dateHint
     */
    public void setFormatHint(String dateHint)
    {
        // Null and empty both store an empty hint, so formatHint is never null.
        if (StringUtil.isNullOrEmpty(dateHint))
        {
            formatHint = "";
        }
        else
        {
            formatHint = dateHint;
        }
    }

    /**
     * detects using a given format
     *
     * @param s         the string
     * @param dateHint  the hint to use
     * @return the name of the type as reported by getTypeName()
     */
    public String detectWithFormat(String s, String dateHint)
    {
        // The hint stays in place for later calls to detect, not just this one.
        setFormatHint(dateHint);
        return detect(s);
    }

    /**
     * detects a new value to the serie of strings and adjusts the
     * types
     *
     * @param line              the value to detect
     * @return the name of the type as reported by getTypeName()
     */
    public String detect(String line)
    {
        // Null or empty values change nothing and only report the current type, so a run of blanks
        // leaves the type unknown.
        if (!StringUtil.isNullOrEmpty(line))
        {
            // maxLength counts only non-empty values and stays -1 when tracking is off.
            if(trackLength && line.length()>maxLength)
            {
                maxLength = line.length();
            }
            unknown = false;
            boolean sawCurrency = false;
            boolean sawDecimalSeparator = false;
            boolean sawDigit = false;
            boolean sawDigitsBeforeExponent = false;
            boolean sawExponent = false;
            boolean sawDigitsAfterExponent = false;
            boolean sawSign = false;
            // Counts the spaces seen since the start or since the currency sign. More than one can
            // rule out currency.
            int nextPositionForCurrencyText = 0;

            // if line is only a single plus or minus, don't treat it as a number
            if (line.equals("+") || line.equals("-"))
            {
                // Clearing every flag makes the result string from now on, since detect never
                // restores a candidate.
                mayBeInteger = false;
                mayBeLong = false;
                mayBeDouble = false;
                mayBeBoolean = false;
                mayBeCurrency = false;
                mayBeTime = false;
                mayBeDate = false;
                mayBeDateTime = false;
                unknown=false;
            }

            // check for time
            if(mayBeTime && matchesTime(line))
            {
                mayBeTime = true;
                mayBeBoolean = false;
                mayBeCurrency = false;
                mayBeDate = false;
                mayBeDateTime = false;
                mayBeDouble = false;
                mayBeInteger = false;
                mayBeLong = false;
                unknown = false;
            }
            else
            {
                mayBeTime = false;
                if (mayBeInteger || mayBeLong || mayBeDouble || mayBeBoolean || mayBeCurrency)
                {
                    for (int c = 0; c < line.length(); c++)
                    {
                        char ch = line.charAt(c);
                        if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z'))
                        {
                            // The scan stops at the first letter that is not an exponent, so only
                            // the first letter is tested here and the whole-word comparison checks
                            // the rest. "t", "F" and "TRUE" stay boolean, but "tx" does not.
                            if (mayBeBoolean)
                            {
                                if (!(ch == 't' || ch == 'T' || ch == 'f' || ch == 'F'))
                                {
                                    mayBeBoolean = false;
                                }
                                else
                                {
                                    if (line.length() > 1 && !(line.equalsIgnoreCase("true") || line.equalsIgnoreCase("false")))
                                    {
                                        mayBeBoolean = false;
                                    }
                                }
                            }
                            if (sawDigitsBeforeExponent && (ch == 'E' || ch == 'e') && !sawExponent)
                            {
                                // the character is part of exponential
                                sawExponent = true;
                                // Marking the separator as used makes "1e5.2" lose double and
                                // currency at the '.', while "1.5e3" is still accepted.
                                sawDecimalSeparator = true;
                                mayBeInteger = false;
                                mayBeLong = false;
                            }
                            else
                            {
                                mayBeInteger = false;
                                mayBeLong = false;
                                mayBeDouble = false;
                                mayBeCurrency = false;
                                break;
                            }
                        }
                        else
                        {
                            // Any non-letter rules out boolean, so "1" and "0" are never boolean.
                            mayBeBoolean = false;
                            if (mayBeCurrency || mayBeInteger || mayBeLong || mayBeDouble)
                            {
                                if (ch >= '0' && ch <= '9')
                                {
                                    sawDigit = true;
                                    if (!sawDigitsBeforeExponent && !sawExponent)
                                    {
                                        sawDigitsBeforeExponent = true;
                                    }
                                    else if (sawExponent && !sawDigitsAfterExponent)
                                    {
                                        sawDigitsAfterExponent = true;
                                    }
                                }
                                else if (ch == decimalSeparator)
                                {
                                    mayBeInteger = false;
                                    mayBeLong = false;
                                    // A second decimal separator, as in "1.2.3", ends double and
                                    // currency.
                                    if (sawDecimalSeparator)
                                    {
                                        mayBeCurrency = false;
                                        mayBeDouble = false;
                                    }
                                    else
                                    {
                                        sawDecimalSeparator = true;
                                    }
                                }
                                else if (Character.getType(ch) == Character.CURRENCY_SYMBOL)
                                {
                                    // A currency sign rules out plain numbers. A second sign, as
                                    // in "$5$", also rules out currency.
                                    mayBeInteger = false;
                                    mayBeLong = false;
                                    mayBeDouble = false;
                                    if (sawCurrency)
                                    {
                                        mayBeCurrency = false;
                                    }
                                    else
                                    {
                                        sawCurrency = true;
                                        // Spaces before the sign do not count toward the limit
                                        // after it, so "5 $" and "$ 5" both pass.
                                        nextPositionForCurrencyText = 0;
                                    }
                                }
                                else if ((ch == negativeSign || ch == positiveSign) && sawExponent && !sawSign && !sawDigitsAfterExponent)
                                {
                                    sawSign = true;
                                }
                                else if (!(ch == negativeSign || ch == positiveSign) || c > 0)
                                {
                                    // a leading sign is accepted as is
                                    mayBeInteger = false;
                                    mayBeLong = false;
                                    // A grouping separator keeps double and currency open, e.g.
                                    // "1,234" with a US locale. Any other character ends double.
                                    if (ch != groupingSeparator)
                                    {
                                        mayBeDouble = false;
                                        if (ch == ' ' )
                                        {
                                            nextPositionForCurrencyText++;
                                        }
                                        // After a currency sign, a second space ends currency: "$
                                        // 5" passes and "$ 5 0" does not.
                                        if (sawCurrency && nextPositionForCurrencyText > 1)
                                        {
                                            mayBeCurrency = false;
                                        }
                                        else if (ch != ' ' &&
                                                 !(ch == percentSign && percentAllowed && c > 0 && c == line.length() - 1))
                                        {
                                            // Only spaces and one trailing percent sign survive
                                            // here, and the sign only when allowed and not at the
                                            // start. "12%" stays currency and "%12" does not.
                                            mayBeCurrency = false;
                                        }
                                        // Without a currency sign, two spaces end currency when
                                        // the last character is itself a space or percent sign,
                                        // e.g. "1 2 ".
                                        if (!sawCurrency && nextPositionForCurrencyText > 1 && c == line.length() - 1)
                                        {
                                            mayBeCurrency = false;
                                        }
                                    }
                                }
                                if (c > 11)
                                {
                                    mayBeInteger = false;
                                }
                                else if (c > 20)
                                {
                                    mayBeLong = false;
                                }
                                else if (c > 309)
                                {
                                    mayBeDouble = false;
                                }
                            }
                        }
                    }
                }
                // An exponent with no digits after it, as in "12e" or "3e+", is no number at all.
                if ((mayBeInteger || mayBeLong || mayBeDouble || mayBeCurrency) &&
                    sawDigitsBeforeExponent && sawExponent && !sawDigitsAfterExponent)
                {
                    mayBeInteger = false;
                    mayBeLong = false;
                    mayBeDouble = false;
                    mayBeCurrency = false;
                }
                // Values with no digit, such as "$" or ".", cannot be numbers or currency.
                if (!sawDigit)
                {
                    mayBeInteger = false;
                    mayBeDouble = false;
                    mayBeLong = false;
                    mayBeCurrency = false;
                }
                // does the length of the value go over the length that we know that would not
                // fit into integer
                if (mayBeInteger)
                {
                    // Ten characters hold "2147483647", eleven with a leading '-'. At exactly that
                    // length parseInt decides, so "2147483648" fails. Longer values never fit and
                    // shorter ones are not parsed.
                    int minLength = 10;
                    if (line.charAt(0) == negativeSign)
                    {
                        minLength = 11;
                    }
                    if (line.length() == minLength)
                    {
                        try
                        {
                            Integer.parseInt(line);
                            mayBeInteger = true;
                        }
                        catch (Exception e)
                        {
                            mayBeInteger = false;
                        }
                    }
                    else if (line.length() > minLength)
                    {
                        mayBeInteger = false;
                    }
                }
                // Long and double are narrowed only once integer is out, since getTypeName prefers
                // integer anyway.
                if (!mayBeInteger)
                {
                    if (mayBeLong)
                    {
                        // Nineteen characters hold "9223372036854775807", twenty with a leading
                        // '-'. Only that exact length is parsed.
                        int minLength = 19;
                        if (line.charAt(0) == negativeSign)
                        {
                            minLength = 20;
                        }
                        if (line.length() == minLength)
                        {
                            try
                            {
                                Long.parseLong(line);
                                mayBeLong = true;
                            }
                            catch (Exception e)
                            {
                                mayBeLong = false;
                            }
                        }
                        else if (line.length() > minLength)
                        {
                            mayBeLong = false;
                        }
                    }
                    if (!mayBeLong)
                    {
                        if (mayBeDouble)
                        {
                            // Only values of 308 characters or more, 309 with a leading '-', are
                            // parsed. Shorter ones keep double unchecked.
                            int minLength = 308;
                            if (line.charAt(0) == negativeSign)
                            {
                                minLength = 309;
                            }
                            if (line.length() >= minLength)
                            {
                                try
                                {
                                    Double.parseDouble(line);
                                    mayBeDouble = true;
                                }
                                catch (Exception e)
                                {
                                    mayBeDouble = false;
                                }
                            }
                        }
                        else if (mayBeBoolean || mayBeCurrency)
                        {
                            mayBeTime = false;
                            mayBeDate = false;
                            mayBeDateTime = false;
                        }
                        else if (mayBeTime || mayBeDate || mayBeDateTime)
                        {
                            checkFormats(line, formats);
                        }
                    }
                }
            }
        }
        return getTypeName();
    }

    private boolean matchesTime(String value)
    {
        return TIME_PATTERN.matcher(value).matches();
    }

    private void checkFormats(String line, String[] formats)
    {
        ValueParser parsed = null;
        // The parser is static and shared, so all parsing runs under its lock.
        synchronized (parser)
        {
            if (formats.length > 0)
            {
                // Formats are tried in order, and the first one that parses decides without trying
                // the rest.
                for (String formatString : formats)
                {
                    parsed = null;
                    try
                    {
                        parsed = parser.parseWithFormat(line, formatString);
                        // a value parsed with these parts is not taken as a date
                        // nor is a value with a time of day: that is a datetime
                        if (parsed.getYearPart() == 0 && parsed.getMonthPart() == 0 && parsed.getDayPart() == 0
                            || !parsed.format("HH:mm:ss.fffffff").equals("00:00:00.0000000"))
                        {
                            mayBeDate = false;
                        }
                        // Returning keeps the datetime candidate, and the date candidate if it was
                        // not cleared above. Falling through to the end clears both.
                        return;
                    }
                    catch (Exception e)
                    {
                        // try the next format
                    }
                }
            }
            else
            {
                try
                {
                    boolean possibleValue = false;
                    // check for one of the separator characters
                    for (int c = 0; !possibleValue && c < separators.length; c++)
                    {
                        // Without formats, a value is parsed only if a separator appears after its
                        // first character.
                        if (line.indexOf(separators[c]) > 0)
                        {
                            possibleValue = true;
                        }
                    }
                    if (possibleValue)
                    {
                        parsed = parser.parse(line);
                        // a value parsed with these parts is not taken as a date
                        // nor is a value with a time of day: that is a datetime
                        if (parsed.getYearPart() == 0 && parsed.getMonthPart() == 0 && parsed.getDayPart() == 0
                            || !parsed.format("HH:mm:ss.fffffff").equals("00:00:00.0000000"))
                        {
                            mayBeDate = false;
                        }
                        return;
                    }
                }
                catch (IllegalArgumentException e)
                {
                    // this is ok
                }
            }
        }
        // otherwise, not a date
        mayBeTime = false;
        mayBeDate = false;
        mayBeDateTime = false;
    }

    /**
     * gets the name of the type of entries in the column
     *
     * @return the name according to categorization:
     *         unknown | string | integer | long | double | currency |
     *         boolean | date | datetime | time
     */
    public String getTypeName()
    {
        // The order sets precedence when several candidates remain: the narrowest numeric type
        // wins, so "42" reports integer while long and double are still open.
        if (unknown)
        {
            return "unknown";
        }
        if (mayBeInteger)
        {
            return "integer";
        }
        if (mayBeLong)
        {
            return "long";
        }
        if (mayBeDouble)
        {
            return "double";
        }
        if (mayBeCurrency)
        {
            return "currency";
        }
        if (mayBeBoolean)
        {
            return "boolean";
        }
        if (mayBeDate)
        {
            return "date";
        }
        if (mayBeDateTime)
        {
            return "datetime";
        }
        if(mayBeTime)
        {
            return "time";
        }
        return "string";
    }

    /**
     * sets the type of the column based on a name
     *
     * @param typeName name. Either
     *              integer, long, boolean, double, currency, time, datetime, date or string;
     *              any other name leaves the type unknown
     */
    public void setTypeFromName(String typeName)
    {
        // All candidates are cleared first so that at most one remains. An unrecognized name
        // leaves none, and the next non-empty value then reports string.
        unknown = false;
        mayBeCurrency = false;
        mayBeInteger = false;
        mayBeLong = false;
        mayBeDouble = false;
        mayBeTime = false;
        mayBeDate = false;
        mayBeDateTime = false;
        mayBeBoolean = false;
        // Names compare case-insensitively, so "INT64" and "BigInt" both map to long.
        String name = typeName.toLowerCase();
        if (name.equalsIgnoreCase("string"))
        {
            return;
        }
        if (name.equals("int") || name.equals("integer") || name.equals("int32"))
        {
            mayBeInteger = true;
            return;
        }
        if (name.equals("long") || name.equals("int64") || name.equals("bigint"))
        {
            mayBeLong = true;
            return;
        }
        if (name.equals("bool") || name.equals("boolean"))
        {
            mayBeBoolean = true;
            return;
        }
        if (name.equals("double"))
        {
            mayBeDouble = true;
            return;
        }
        if (name.equals("datetime") || name.equals("timestamp"))
        {
            mayBeDateTime = true;
            return;
        }
        if (name.equals("date"))
        {
            mayBeDate = true;
            return;
        }
        if(name.equals("time"))
        {
            mayBeTime = true;
            return;
        }
        if (name.equals("currency"))
        {
            mayBeCurrency = true;
            return;
        }
        // unknown
        unknown = true;
    }

    /**
     * gets whether the given char is listed in the list
     *
     * @param c      the character
     * @param series mapping array
     * @return true in case the character was found in the list
     */
    public boolean containsChar(char c, char[] series)
    {
        for (int j = 0; j < series.length; j++)
        {
            if (series[j] == c)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Identity is the text alone, matching equals.
        return text == null ? 0 : text.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (((TypeDetector) obj).getText().equals(text))
        {
            return true;
        }
        return false;
    }

    public String getText()
    {
        return text;
    }

    /**
     * Gets the display width for the detected type. When lengths are tracked, a longer
     * value seen so far widens it.
     *
     * @return the display width
     */
    public int getDisplayWidth()
    {
        // Types without a width of their own, time among them, fall to the string default of 2000.
        int matchedLength=-1;
        if (mayBeInteger)
        {
            matchedLength = 11;
        }
        else if (mayBeLong)
        {
            matchedLength = 20;
        }
        else if (mayBeDouble)
        {
            matchedLength =  22;
        }
        else if (mayBeCurrency)
        {
            matchedLength = 38;
        }
        else if (mayBeBoolean)
        {
            // Boolean, date and datetime return fixed widths that tracked lengths never widen.
            return 1;
        }
        else if (mayBeDate)
        {
            return 10;
        }
        else if (mayBeDateTime)
        {
            return 16;
        }
        else
        {
            matchedLength = 2000; // default length for strings
        }
        // maxLength stays -1 unless lengths are tracked, so without tracking the fixed width is
        // returned.
        if ( maxLength > matchedLength )
        {
            // strings are rounded up to the next thousand
            if (matchedLength == 2000)
            {
                // 2500 gives 3000, and exactly 3000 gives 4000, because the division truncates.
                return (maxLength/1000+1)*1000;
            }
            return maxLength;
        }
        return matchedLength;
    }
}

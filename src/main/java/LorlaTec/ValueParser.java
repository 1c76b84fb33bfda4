package LorlaTec;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;

/**
 * A date and time in the manner of .NET's DateTime: a wall-clock value with a kind (local, UTC or
 * unspecified), parsed from text and formatted with .NET patterns (yyyy MM dd HH mm ss fff zzz).
 */
public class ValueParser implements Comparable<ValueParser>
{
  /** Units of {@link #diff}. */
  public static final int DAY = 0, HOUR = 1, MINUTE = 2, SECOND = 3, MILLISECOND = 4;

  private static final String[] FORMATS = { "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss",
      "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss",
      "yyyy/MM/dd", "M/d/yyyy h:mm:ss a", "M/d/yyyy H:mm:ss", "M/d/yyyy H:mm", "M/d/yyyy", "HH:mm:ss.SSS", "HH:mm:ss", "HH:mm" };

  private LocalDateTime value;
  /** The offset of the value; null when its kind is unspecified. */
  private ZoneOffset offset;
  private boolean hasDate = true;

  /** Now, local time. */
  public ValueParser()
  {
    OffsetDateTime now = OffsetDateTime.now();
    this.value = now.toLocalDateTime();
    this.offset = now.getOffset();
  }

  public ValueParser(int year, int month, int day, int hour, int minute, int second)
  {
    this.value = LocalDateTime.of(year, month, day, hour, minute, second);
  }

  private ValueParser(LocalDateTime value, ZoneOffset offset)
  {
    this.value = value;
    this.offset = offset;
  }

  public static ValueParser now()
  {
    return new ValueParser();
  }

  public static ValueParser parse(String text)
  {
    return parse(text, null);
  }

  /** Parses with a .NET format, or detects the format when it is empty. */
  public static ValueParser parse(String text, String format)
  {
    if (!StringUtil.isNullOrEmpty(format))
      return parseWithFormat(text, format);
    return parse(text, false, false);
  }

  public static ValueParser parse(String text, boolean assumeUniversal)
  {
    return parse(text, assumeUniversal, false);
  }

  /**
   * Parses ISO 8601 and the common date forms. A value without an offset (or Z) is taken as UTC when
   * assumeUniversal, as local time when assumeLocal, else its kind stays unspecified.
   */
  public static ValueParser parse(String text, boolean assumeUniversal, boolean assumeLocal)
  {
    if (text == null)
      throw new IllegalArgumentException("The date value is null.");
    String s = text.trim();
    try
    {
      OffsetDateTime odt = OffsetDateTime.parse(s.replace(' ', 'T'));
      return new ValueParser(odt.toLocalDateTime(), odt.getOffset());
    }
    catch (DateTimeParseException ex)
    {
      // no offset: try the forms below
    }
    for (String f : FORMATS)
    {
      ValueParser v = tryParse(s, f);
      if (v != null)
      {
        if (assumeUniversal)
          v.offset = ZoneOffset.UTC;
        else if (assumeLocal)
          v.offset = ZoneId.systemDefault().getRules().getOffset(v.value);
        return v;
      }
    }
    throw new IllegalArgumentException("The string '" + text + "' is not a valid date.");
  }

  public static ValueParser parseWithFormat(String text, String format)
  {
    ValueParser v = tryParse(text == null ? "" : text.trim(), toJavaPattern(format));
    if (v == null)
      throw new IllegalArgumentException("The string '" + text + "' does not match the format '" + format + "'.");
    return v;
  }

  private static ValueParser tryParse(String s, String javaPattern)
  {
    try
    {
      DateTimeFormatter f = new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(javaPattern).toFormatter();
      TemporalAccessor t = f.parse(s);
      boolean hasDate = t.isSupported(ChronoField.YEAR);
      ValueParser v = new ValueParser(LocalDateTime.of(hasDate ? t.get(ChronoField.YEAR) : 1, hasDate ? t.get(ChronoField.MONTH_OF_YEAR) : 1,
          hasDate ? t.get(ChronoField.DAY_OF_MONTH) : 1, t.isSupported(ChronoField.HOUR_OF_DAY) ? t.get(ChronoField.HOUR_OF_DAY) : 0,
          t.isSupported(ChronoField.MINUTE_OF_HOUR) ? t.get(ChronoField.MINUTE_OF_HOUR) : 0,
          t.isSupported(ChronoField.SECOND_OF_MINUTE) ? t.get(ChronoField.SECOND_OF_MINUTE) : 0,
          t.isSupported(ChronoField.NANO_OF_SECOND) ? t.get(ChronoField.NANO_OF_SECOND) : 0), null);
      v.hasDate = hasDate;
      if (t.isSupported(ChronoField.OFFSET_SECONDS))
        v.offset = ZoneOffset.ofTotalSeconds(t.get(ChronoField.OFFSET_SECONDS));
      return v;
    }
    catch (RuntimeException ex)
    {
      return null;
    }
  }

  /** Turns a .NET pattern (fff, zzz, tt, K) into a java.time one. */
  static String toJavaPattern(String format)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < format.length(); i++)
    {
      char c = format.charAt(i);
      int n = 1;
      while (i + n < format.length() && format.charAt(i + n) == c && c != '\'')
        n++;
      String run = format.substring(i, i + n);
      if (c == '\'')
      {
        int end = format.indexOf('\'', i + 1);
        end = end < 0 ? format.length() - 1 : end;
        sb.append(format, i, end + 1);
        i = end;
        continue;
      }
      if (c == 'f' || c == 'F')
        sb.append("SSSSSSSSS", 0, Math.min(n, 9));
      else if (c == 'z')
        sb.append(n >= 3 ? "xxx" : n == 2 ? "x" : "x");
      else if (c == 'K')
        sb.append("XXX");
      else if (c == 't')
        sb.append("a");
      else if (c == 'd' && n >= 3)
        sb.append(n == 3 ? "EEE" : "EEEE");
      else
        sb.append(run);
      i += n - 1;
    }
    return sb.toString();
  }

  public String format(String format)
  {
    return format(format, false);
  }

  /** Formats with a .NET pattern; in UTC first when toUniversal. */
  public String format(String format, boolean toUniversal)
  {
    ValueParser v = toUniversal ? toUniversalTime() : this;
    ZoneOffset zone = v.offset != null ? v.offset : ZoneId.systemDefault().getRules().getOffset(v.value);
    return DateTimeFormatter.ofPattern(toJavaPattern(format)).format(v.value.atOffset(zone));
  }

  /** The same instant in UTC; an unspecified value is taken as local time. */
  public ValueParser toUniversalTime()
  {
    ZoneOffset zone = this.offset != null ? this.offset : ZoneId.systemDefault().getRules().getOffset(this.value);
    return new ValueParser(this.value.atOffset(zone).withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime(), ZoneOffset.UTC);
  }

  public int getYear() { return this.value.getYear(); }
  public int getMonth() { return this.value.getMonthValue(); }
  public int getDay() { return this.value.getDayOfMonth(); }

  /** The date parts as parsed: 0 when the text held only a time. */
  public int getYearPart() { return this.hasDate ? getYear() : 0; }
  public int getMonthPart() { return this.hasDate ? getMonth() : 0; }
  public int getDayPart() { return this.hasDate ? getDay() : 0; }

  public void addYears(int years) { this.value = this.value.plusYears(years); }

  /** other minus this, in the unit (DAY … MILLISECOND); -1 for an unknown unit. */
  public long diff(ValueParser other, int unit)
  {
    Duration d = Duration.between(toUniversalTime().value, other.toUniversalTime().value);
    switch (unit)
    {
      case DAY: return d.toDays();
      case HOUR: return d.toHours();
      case MINUTE: return d.toMinutes();
      case SECOND: return d.getSeconds();
      case MILLISECOND: return d.toMillis();
      default: return -1;
    }
  }

  public java.sql.Timestamp toTimestamp()
  {
    return java.sql.Timestamp.valueOf(this.offset == null ? this.value
        : this.value.atOffset(this.offset).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime());
  }

  public int compareTo(ValueParser other)
  {
    return toUniversalTime().value.compareTo(other.toUniversalTime().value);
  }

  @Override
  public String toString()
  {
    return format(this.offset == null ? "yyyy-MM-dd'T'HH:mm:ss.fff" : "yyyy-MM-dd'T'HH:mm:ss.fffzzz");
  }

  /** A time zone that places a wall-clock value in it (the connection's zone). */
  public static class TimeZone
  {
    private final ZoneId zone;

    public TimeZone(ZoneId zone)
    {
      this.zone = zone;
    }

    /** The value read as a wall-clock time of this zone. */
    public ValueParser convert(ValueParser value)
    {
      return new ValueParser(value.value, this.zone.getRules().getOffset(value.value));
    }
  }
}

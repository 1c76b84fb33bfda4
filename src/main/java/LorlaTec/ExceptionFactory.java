package LorlaTec;

import java.util.Locale;

/**
 * Formats messages and builds exceptions through a MessageLocalizer. The category of a message is the language of the
 * JVM's default locale; the localizers translate only the Japanese one.
 */
public final class ExceptionFactory
{
  public static final String LOCALIZABLE_CATEGORY = "ja";
  public static final String JAPANESE = LOCALIZABLE_CATEGORY;

  private ExceptionFactory()
  {
  }

  public static String format(MessageLocalizer localizer, String text, Object[] args)
  {
    String localized = localizer.localize(Locale.getDefault().getLanguage(), text);
    return args == null || args.length == 0 ? localized : StringUtil.format(localized, args);
  }

  public static CrmException createException(MessageLocalizer localizer, String id, String text, Object[] args)
  {
    return new CrmException(id, format(localizer, text, args));
  }

  public static CrmException createException(MessageLocalizer localizer, String id, String text, Throwable cause, Object[] args)
  {
    return new CrmException(id, format(localizer, text, args), cause);
  }
}

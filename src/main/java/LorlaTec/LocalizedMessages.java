/*
 * Maps known English messages to Japanese text through one lookup table held by a single eager
 * instance. The static helpers pass that instance to ExceptionFactory as the localizer for
 * formatting text or building a CrmException.
 */
package LorlaTec;

import java.util.Hashtable;

public class LocalizedMessages implements MessageLocalizer {
  public static final String URL_PREFIX_ERROR = "The url must begin with http:// or https://";
  /**
   * The private constructor makes this the only instance, filled once at class load.
   */
  private static LocalizedMessages INSTANCE = new LocalizedMessages();

  private Hashtable<String, String> translations = null;

  private LocalizedMessages() {
    translations = new Hashtable<String, String>();
    translations.put(
        URL_PREFIX_ERROR,
        "URLは http:// または https:// から始まる必要があります。");
  }

  @Override
  public String localize(String messageClass, String messageText) {
    String translatedMsg = messageText;
    // Only the JAPANESE class translates; any other class, or a text whose entry is missing or
    // empty, returns messageText unchanged.
    if (messageClass.equals(ExceptionFactory.JAPANESE)) {
      String newMsg = translations.get(messageText);
      if (!StringUtil.isNullOrEmpty(newMsg))
        translatedMsg = newMsg;
    }
    return translatedMsg;
  }
  
  public static String format(String messageFormat, Object... argValues) {
    return ExceptionFactory.format(INSTANCE, messageFormat, argValues);
  }
  
  public static CrmException formatException(String exceptionId, String messageFormat, Object... argValues) {
    return ExceptionFactory.createException(INSTANCE, exceptionId, messageFormat, argValues);
  }
}

package LorlaTec;

/**
 * The int-coded unchecked exception of the component library, and the one place that
 * turns any exception into the message shown to the user.
 */
public class ExceptionMessages extends RuntimeException
{
  private final int code;

  public ExceptionMessages(int code, String message)
  {
    super(message);
    this.code = code;
  }

  public ExceptionMessages(Throwable cause, int code, String message)
  {
    super(message, cause);
    this.code = code;
  }

  public int getCode()
  {
    return this.code;
  }

  /** The message of an exception, or its class name when it has none. */
  public static String messageOf(Throwable e)
  {
    if (e == null)
      return "";
    String message = e.getMessage();
    return message == null || message.length() == 0 ? e.getClass().getName() : message;
  }

  public static String describe(Throwable e)
  {
    return messageOf(e);
  }

  public static String getMessage(Throwable e)
  {
    return messageOf(e);
  }

  public static String format(Throwable e)
  {
    return messageOf(e);
  }

  public static String formatException(Throwable e)
  {
    return messageOf(e);
  }
}

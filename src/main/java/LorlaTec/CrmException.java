package LorlaTec;

/** An error of the driver's own logic or of the CRM service, with the code that names its kind. */
public class CrmException extends Exception
{
  private final String code;

  public CrmException(String code, String message)
  {
    super(message);
    this.code = code;
  }

  public CrmException(String code, String message, Throwable cause)
  {
    super(message, cause);
    this.code = code;
  }

  public String getCode()
  {
    return this.code;
  }

  public String getErrorMessage()
  {
    return getMessage();
  }

  /** The detail behind the error: the message of its cause, "" without one. */
  public String getDetail()
  {
    return getCause() == null ? "" : ExceptionMessages.messageOf(getCause());
  }
}

package LorlaTec;

/** Access to a script needs a signed-in user. */
public class AuthenticationRequiredException extends CrmException
{
  public AuthenticationRequiredException(ScriptSyntaxException cause)
  {
    super(cause.getCode(), cause.getMessage(), cause);
  }
}

package LorlaTec;

/** Rethrows a CrmException under another id, keeping its message (e.g. the expired security token, for a new sign-in). */
public class CoreException extends CrmException
{
  public CoreException(String code, CrmException cause)
  {
    super(code, cause.getErrorMessage(), cause);
  }
}

package LorlaTec;

/** Tokens the engine puts into items. */
public final class CrmTokens
{
  /** The value of an attribute that is SQL NULL. */
  public static final String NULL_TOKEN = "[null]";

  private CrmTokens()
  {
  }
}

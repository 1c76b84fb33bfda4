package LorlaTec;

/** A keyword that adds literal text under a key (a script language) to the enclosing script element. */
public interface LiteralValue
{
  String getKey();

  String getValue();
}

package LorlaTec;

/** Gives the translation of a message text for a message category (see ExceptionFactory). */
public interface MessageLocalizer
{
  String localize(String category, String text);
}

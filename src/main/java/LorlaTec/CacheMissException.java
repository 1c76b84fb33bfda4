package LorlaTec;

/** The metadata asked for is not in the cache: it must be loaded from the source. */
class CacheMissException extends Exception
{
  CacheMissException(String message)
  {
    super(message);
  }
}

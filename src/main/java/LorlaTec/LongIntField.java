/*
 * Subclasses PgpPacket, and the constructor passes fixed arguments 12 and 4 to define.
 */
package LorlaTec;

class LongIntField extends PgpPacket
{
  public LongIntField()
  {
    define(12, 4);
  }
}

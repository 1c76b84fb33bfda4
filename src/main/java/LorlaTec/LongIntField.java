package LorlaTec;

class LongIntField extends Subpacket
{
  public LongIntField()
  {
    define(12, 4);
  }
}

package LorlaTec;

/** Where keywords may stand: rsb:case only within these (rsb:select). */
final class ElementPlacement
{
  static final MessageKeys PARENTS = new MessageKeys("select", "rsb:select", "api:select", "arc:select");

  private ElementPlacement()
  {
  }
}

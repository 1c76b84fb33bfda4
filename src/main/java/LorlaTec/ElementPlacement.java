package LorlaTec;

/** Where keywords may stand: rsb:case only within these (rsb:select). */
final class ElementPlacement
{
  static final KeywordNames PARENTS = new KeywordNames("select", "rsb:select", "api:select", "arc:select");

  private ElementPlacement()
  {
  }
}

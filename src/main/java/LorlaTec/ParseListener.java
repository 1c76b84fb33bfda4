package LorlaTec;

/** Receives the element events of an {@link XmlParser}. */
public interface ParseListener
{
  void startElement(String namespace, String qName, String contents, boolean isEmpty);

  void endElement(String namespace, String qName, String contents, boolean isEmpty);

  void startPrefix(String namespace, String prefix);

  void endPrefix(String namespace, String prefix);

  void handleWarning(int errId, String message);
}

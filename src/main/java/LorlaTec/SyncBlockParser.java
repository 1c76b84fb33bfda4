package LorlaTec;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an updategram: each updg:sync element is a block; in it each updg:before / updg:after pair gives a statement per
 * record element (the element name is the table, its attributes the columns), records paired by updg:id, else by order.
 */
class SyncBlockParser
{
  private static final String NS = "urn:schemas-microsoft-com:xml-updategram";
  private final String text;

  SyncBlockParser(String text)
  {
    this.text = text;
  }

  SyncBlock[] getBlocks() throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(this.text))).getDocumentElement();
    List<SyncBlock> blocks = new ArrayList<SyncBlock>();
    for (Element sync : children(root, "sync"))
    {
      SyncBlock block = new SyncBlock();
      List<Element> before = new ArrayList<Element>(), after = new ArrayList<Element>();
      for (Element part : children(sync, null))
      {
        if (NS.equals(part.getNamespaceURI()) && ("before".equals(part.getLocalName()) || "after".equals(part.getLocalName())))
          ("before".equals(part.getLocalName()) ? before : after).addAll(children(part, null));
      }
      for (int i = 0; i < after.size(); i++)
      {
        Element old = match(before, after.get(i), i);
        before.remove(old);
        block.add(new SyncStatement(after.get(i).getLocalName(), old == null ? null : values(old), values(after.get(i))));
      }
      for (Element old : before)
        block.add(new SyncStatement(old.getLocalName(), values(old), null));
      blocks.add(block);
    }
    return blocks.toArray(new SyncBlock[0]);
  }

  /** The before record of the after record: the one of the same updg:id, else the one at its position (same table). */
  private static Element match(List<Element> before, Element after, int index)
  {
    String id = after.getAttributeNS(NS, "id");
    for (Element old : before)
    {
      if (id.length() > 0 && id.equals(old.getAttributeNS(NS, "id")))
        return old;
    }
    Element old = id.length() == 0 && index < before.size() ? before.get(index) : null;
    return old != null && old.getAttributeNS(NS, "id").length() == 0 && old.getLocalName().equals(after.getLocalName()) ? old : null;
  }

  private static List<Element> children(Element parent, String updgName)
  {
    List<Element> elements = new ArrayList<Element>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element && (updgName == null || (NS.equals(n.getNamespaceURI()) && updgName.equals(n.getLocalName()))))
        elements.add((Element)n);
    }
    return elements;
  }

  /** The record's columns: its attributes other than the updategram's. */
  private static Map<String, String> values(Element record)
  {
    Map<String, String> values = new LinkedHashMap<String, String>();
    NamedNodeMap attributes = record.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
    {
      Node a = attributes.item(i);
      if (!NS.equals(a.getNamespaceURI()) && !"http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI()))
        values.put(a.getLocalName() != null ? a.getLocalName() : a.getNodeName(), a.getNodeValue());
    }
    return values;
  }
}

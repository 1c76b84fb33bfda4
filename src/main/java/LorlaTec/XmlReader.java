package LorlaTec;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

/**
 * Parses an XML document and moves to elements by path. A path starts with "/" and the
 * name of the document element; each further step is the local name of a child (its
 * first match), "[n]" for the n-th child element or "name[n]" for the n-th child of that
 * name, counted from 1. Names are compared without namespace prefixes.
 */
public class XmlReader
{
	private Object listener;
	private boolean skipValidation = true;
	private boolean lenient = false;
	private Document document;
	private Element current;

	/**
	 * @param listener the receiver of the reader's events.
	 * @param owner the object the reader works for.
	 */
	public XmlReader(Object listener, Object owner)
	{
		this.listener = listener;
	}

	/** Whether the document is parsed without DTD validation. */
	public void setSkipValidation(boolean value) { skipValidation = value; }

	/** Whether namespace prefixes are taken as part of the names, so undeclared prefixes are no error. */
	public void setLenient(boolean value) { lenient = value; }

	public void parse(String xml) throws ExceptionMessages
	{
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(!skipValidation);
			factory.setNamespaceAware(!lenient);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			current = document.getDocumentElement();
		} catch (Exception e) {
			throw new ExceptionMessages(e, 101, "Invalid XML: " + ExceptionMessages.messageOf(e));
		}
	}

	public boolean hasXPath(String path) { return find(path) != null; }

	public void setXPath(String path) throws ExceptionMessages
	{
		Element element = find(path);
		if (element == null) { throw new ExceptionMessages(102, "XPath not found: " + path); }
		current = element;
	}

	/** The local name of the current element. */
	public String getElementName() { return localName(current); }

	public int getChildCount() { return children(current).size(); }

	/** The text content of the current element. */
	public String getText() { return current.getTextContent(); }

	/** The value of an attribute of the current element, or "" when it has none. */
	public String getAttribute(String name) { return current.getAttribute(name); }

	/** The attributes of the current element. */
	public NamedNodeMap getAttributes() { return current.getAttributes(); }

	/** The current element as XML text. */
	public String getXml() throws ExceptionMessages
	{
		try {
			javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(current), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new ExceptionMessages(e, 101, ExceptionMessages.messageOf(e));
		}
	}

	private Element find(String path)
	{
		if (document == null) { return null; }
		Element element = document.getDocumentElement();
		String[] steps = path.split("/");
		boolean atRoot = true;
		for (String step : steps) {
			if (step.length() == 0) { continue; }
			String name = step;
			int index = 1;
			int bracket = step.indexOf('[');
			if (bracket >= 0 && step.endsWith("]")) {
				name = step.substring(0, bracket);
				index = Integer.parseInt(step.substring(bracket + 1, step.length() - 1));
			}
			if (atRoot && name.length() > 0) {
				if (!name.equals(localName(element))) { return null; }
			} else {
				element = child(element, name, index);
				if (element == null) { return null; }
			}
			atRoot = false;
		}
		return element;
	}

	private static Element child(Element parent, String name, int index)
	{
		for (Element e : children(parent)) {
			if ((name.length() == 0 || name.equals(localName(e))) && --index == 0) { return e; }
		}
		return null;
	}

	private static List<Element> children(Element parent)
	{
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) { list.add((Element)n); }
		}
		return list;
	}

	private static String localName(Element e)
	{
		String name = e.getTagName();
		return name.substring(name.indexOf(':') + 1);
	}

	/** A reader without listener. */
	public XmlReader()
	{
		this(null, null);
	}

	/**
	 * Takes settings as "name=value" pairs (separated by line breaks or ';'): ResolveXPathOnSet (this reader always moves
	 * to a path when it is set), SkipValidation, Lenient.
	 */
	public void setConfig(String config)
	{
		for (String pair : config.split("[;\r\n]+")) {
			String[] nv = pair.split("=", 2);
			boolean value = nv.length > 1 && StringUtil.toBoolean(nv[1], false);
			if (nv[0].trim().equalsIgnoreCase("SkipValidation")) { skipValidation = value; }
			else if (nv[0].trim().equalsIgnoreCase("Lenient")) { lenient = value; }
		}
	}

	/** Parses the document; the current element is its root. */
	public void setInput(String xml) throws ExceptionMessages
	{
		parse(xml);
	}

	/** Drops the document. */
	public void reset()
	{
		document = null;
		current = null;
	}

	/** The local name of the current element's i-th child element (from 0). */
	public String getNodeName(int i) { return localName(children(current).get(i)); }

	public int getAttributeCount() { return current.getAttributes().getLength(); }

	public String getAttributeName(int i) { return current.getAttributes().item(i).getNodeName(); }

	public String getAttributeValue(int i) { return current.getAttributes().item(i).getNodeValue(); }

}

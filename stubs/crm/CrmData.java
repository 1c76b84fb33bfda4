// Stand-in for the store of a Microsoft Dynamics CRM organization (its entity, attribute and option-set metadata, its
// records and its users' sign-in credentials), read from the XML data file of the CRM stand-in (crm-data.xml).
package crm;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

final class CrmData {
	static final String XSD = "http://www.w3.org/2001/XMLSchema";
	static final String SER = "http://schemas.microsoft.com/2003/10/Serialization/";

	// Error codes of the organization service.
	static final int ENTITY_NOT_FOUND = 0x80041102, ATTRIBUTE_NOT_FOUND = 0x80041103, INVALID_ARGUMENT = 0x80040203,
		OBJECT_NOT_FOUND = 0x80040217, NOT_AUTHENTICATED = 0x80040220;

	// A fault the stand-in answers with (HTTP status, SOAP subcode, OrganizationServiceFault code and message).
	static final class Fault extends Exception {
		final int status, code;
		final String subcode;
		Fault(int status, String subcode, int code, String message) {
			super(message);
			this.status = status;
			this.subcode = subcode;
			this.code = code;
		}
		Fault(int code, String message) {
			this(500, code == OBJECT_NOT_FOUND ? "ObjectDoesNotExist" : "InvalidArgument", code, message);
		}
	}

	static final class Option {
		int value;
		String label, state, defaultStatus;
	}

	static final class OptionSet {
		String name, display, type;
		boolean global;
		final Map<String, Option> options = new LinkedHashMap<>();
	}

	static final class Attr {
		Entity entity;
		String name, type, display, format;
		int maxLength, precision, column;
		boolean readOnly, required;
		String[] targets = new String[0];
		OptionSet optionSet;
	}

	static final class Entity {
		String name, display, entitySet, primaryId, primaryName;
		int typeCode;
		final Map<String, Attr> attrs = new LinkedHashMap<>();
		final List<Map<String, String>> records = new ArrayList<>();
	}

	static final class Login {
		String user, domain, password, systemUserId;
	}

	String organization, version, languageCode;
	final Map<String, Entity> entities = new LinkedHashMap<>();
	final Map<String, OptionSet> optionSets = new LinkedHashMap<>();
	final List<Login> logins = new ArrayList<>();

	// Parses an XML document (no DTDs, no error printing) and gives its root element.
	static Element parse(InputStream in, boolean namespaces) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(namespaces);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder b = f.newDocumentBuilder();
		b.setErrorHandler(new DefaultHandler());
		return b.parse(in).getDocumentElement();
	}

	static CrmData load(File file) throws Exception {
		Element root;
		try (InputStream in = new FileInputStream(file)) {
			root = parse(in, false);
		}
		CrmData d = fill(new CrmData(), root);
		for (Element e : children(root, "login"))
			d.logins.add(fill(new Login(), e));
		for (Element e : children(root, "optionset")) {
			OptionSet s = optionSet(e, e.getAttribute("name"), "Picklist");
			s.global = true;
			d.optionSets.put(s.name, s);
		}
		for (Element e : children(root, "entity")) {
			Entity en = fill(new Entity(), e);
			for (Element a : children(e, "attribute")) {
				Attr at = fill(new Attr(), a);
				at.entity = en;
				at.column = en.attrs.size() + 1;
				if (a.hasAttribute("targets"))
					at.targets = a.getAttribute("targets").trim().split("\\s+");
				if (a.hasAttribute("optionset"))
					at.optionSet = d.optionSets.get(a.getAttribute("optionset"));
				else if (isOptionSet(at.type))
					at.optionSet = optionSet(a, en.name + "_" + at.name, Character.toUpperCase(at.type.charAt(0)) + at.type.substring(1));
				en.attrs.put(at.name, at);
			}
			for (Element r : children(e, "record")) {
				Map<String, String> rec = new LinkedHashMap<>();
				NamedNodeMap m = r.getAttributes();
				for (int i = 0; i < m.getLength(); i++)
					rec.put(m.item(i).getNodeName(), m.item(i).getNodeValue());
				en.records.add(rec);
			}
			d.entities.put(en.name, en);
		}
		return d;
	}

	private static OptionSet optionSet(Element e, String name, String type) {
		OptionSet s = fill(new OptionSet(), e);
		s.name = name;
		s.type = type;
		for (Element o : children(e, "option")) {
			Option op = fill(new Option(), o);
			s.options.put(String.valueOf(op.value), op);
		}
		return s;
	}

	// Sets the String, int and boolean fields of an object from the XML attributes of the same names in lower case.
	private static <T> T fill(T object, Element e) {
		for (Field f : object.getClass().getDeclaredFields()) {
			String v = e.getAttribute(f.getName().toLowerCase(Locale.ROOT));
			try {
				if (Modifier.isStatic(f.getModifiers()))
					continue;
				if (f.getType() == String.class)
					f.set(object, v);
				else if (f.getType() == int.class && !v.isEmpty())
					f.setInt(object, Integer.parseInt(v));
				else if (f.getType() == boolean.class)
					f.setBoolean(object, v.equals("true"));
			}
			catch (IllegalAccessException x) {
				throw new IllegalStateException(x);
			}
		}
		return object;
	}

	static List<Element> children(Element parent, String localName) {
		List<Element> l = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(local(n))))
				l.add((Element)n);
		return l;
	}

	static Element child(Element parent, String localName) {
		List<Element> l = children(parent, localName);
		return l.isEmpty() ? null : l.get(0);
	}

	static String local(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName().substring(n.getNodeName().indexOf(':') + 1);
	}

	static boolean isOptionSet(String type) {
		return type.equals("picklist") || type.equals("state") || type.equals("status");
	}

	static boolean isLookup(String type) {
		return type.equals("lookup") || type.equals("customer") || type.equals("owner");
	}

	Entity entity(String name) throws Fault {
		Entity e = entities.get(name == null ? "" : name.toLowerCase(Locale.ROOT));
		if (e == null)
			throw new Fault(ENTITY_NOT_FOUND, "The entity with a name = '" + name + "' with namemapping = 'Logical' was not found in the MetadataCache.");
		return e;
	}

	static Attr attr(Entity e, String name) throws Fault {
		Attr a = e.attrs.get(name == null ? "" : name.toLowerCase(Locale.ROOT));
		if (a == null)
			throw new Fault(ATTRIBUTE_NOT_FOUND, "'" + e.name + "' entity doesn't contain attribute with Name = '" + name + "'.");
		return a;
	}

	// The record a lookup points to: {target entity, record}, or null.
	Object[] target(Attr a, String id) {
		for (String t : a.targets) {
			Entity e = entities.get(t);
			if (e != null)
				for (Map<String, String> r : e.records)
					if (id.equalsIgnoreCase(r.get(e.primaryId)))
						return new Object[] { e, r };
		}
		return null;
	}

	Login login(String user, String password) {
		String name = user.contains("\\") ? user.substring(user.indexOf('\\') + 1) : user.contains("@") ? user.substring(0, user.indexOf('@')) : user;
		for (Login l : logins)
			if (l.user.equalsIgnoreCase(name) && l.password.equals(password))
				return l;
		return null;
	}

	static String metadataId(String name) {
		return UUID.nameUUIDFromBytes(name.getBytes()).toString();
	}

	// The comparable value of a raw attribute value (or of a condition value for that attribute).
	static Comparable<?> typed(String type, String raw) throws Fault {
		if (raw == null)
			return null;
		try {
			switch (type) {
				case "integer": case "bigint": case "picklist": case "state": case "status":
					return Long.valueOf(raw.trim());
				case "decimal": case "double": case "money":
					return new BigDecimal(raw.trim());
				case "boolean":
					return Boolean.valueOf(raw.trim().equals("1") || raw.trim().equalsIgnoreCase("true"));
				case "datetime":
					return instant(raw.trim());
				case "uniqueidentifier": case "lookup": case "customer": case "owner":
					return raw.trim().replace("{", "").replace("}", "").toLowerCase(Locale.ROOT);
				default:
					return raw;
			}
		}
		catch (RuntimeException e) {
			throw new Fault(INVALID_ARGUMENT, "The value '" + raw + "' is not valid for an attribute of type " + type + ".");
		}
	}

	static Instant instant(String s) {
		if (s.length() <= 10)
			return LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC);
		try {
			return OffsetDateTime.parse(s).toInstant();
		}
		catch (RuntimeException e) {
			return LocalDateTime.parse(s.replace(' ', 'T')).toInstant(ZoneOffset.UTC);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static int compare(Comparable a, Comparable b) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		if (a instanceof String && b instanceof String)
			return ((String)a).compareToIgnoreCase((String)b);
		return a.compareTo(b);
	}

	// Writes <tag i:type="...">value</tag> for a value of the given attribute type, as the organization service does.
	void writeValue(StringBuilder sb, String tag, Attr a, String type, String raw) {
		String t;
		switch (type) {
			case "picklist": case "state": case "status":
				sb.append('<').append(tag).append(" i:type=\"a:OptionSetValue\"><a:Value>").append(raw.trim()).append("</a:Value></").append(tag).append('>');
				return;
			case "money":
				sb.append('<').append(tag).append(" i:type=\"a:Money\"><a:Value>").append(raw.trim()).append("</a:Value></").append(tag).append('>');
				return;
			case "lookup": case "customer": case "owner":
				Object[] target = target(a, raw.trim());
				Entity e = target == null ? null : (Entity)target[0];
				String name = target == null ? null : ((Map<?, ?>)target[1]).get(e.primaryName) + "";
				sb.append('<').append(tag).append(" i:type=\"a:EntityReference\"><a:Id>").append(raw.trim()).append("</a:Id><a:LogicalName>")
					.append(e == null ? a.targets[0] : e.name).append("</a:LogicalName>");
				sb.append(name == null ? "<a:Name i:nil=\"true\"/>" : "<a:Name>" + CrmStandIn.esc(name) + "</a:Name>").append("</").append(tag).append('>');
				return;
			case "uniqueidentifier":
				sb.append('<').append(tag).append(" i:type=\"c:guid\" xmlns:c=\"").append(SER).append("\">").append(raw.trim()).append("</").append(tag).append('>');
				return;
			case "integer": t = "int"; break;
			case "bigint": t = "long"; break;
			case "decimal": t = "decimal"; break;
			case "double": t = "double"; break;
			case "boolean": t = "boolean"; raw = String.valueOf(raw.trim().equals("1") || raw.trim().equalsIgnoreCase("true")); break;
			case "datetime": t = "dateTime"; raw = instant(raw.trim()).toString(); break;
			default: t = "string";
		}
		sb.append('<').append(tag).append(" i:type=\"c:").append(t).append("\" xmlns:c=\"").append(XSD).append("\">").append(CrmStandIn.esc(raw)).append("</").append(tag).append('>');
	}
}

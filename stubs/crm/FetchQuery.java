// Stand-in for the query engine of the Dynamics CRM organization service: evaluates the FetchXML of a RetrieveMultiple
// request (attributes, filters, orders, link-entities, aggregates, paging; a QueryExpression is first turned into the same
// FetchXML) against the stand-in's records and writes the RetrieveMultipleResponse.
package crm;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.w3c.dom.Element;
import crm.CrmData.Attr;
import crm.CrmData.Fault;

final class FetchQuery {
	private static final List<String> OPERATORS = Arrays.asList("eq", "ne", "neq", "lt", "le", "gt", "ge", "like", "not-like",
		"begins-with", "not-begin-with", "ends-with", "not-end-with", "in", "not-in", "between", "not-between", "null", "not-null");

	private static final class Node {
		int index;
		CrmData.Entity entity;
		String alias, from, to;
		Node parent;
		boolean outer, all;
		final List<Col> cols = new ArrayList<>();
		final List<Element> filters = new ArrayList<>();
	}

	private static final class Col {
		Node node;
		Attr attr;
		String alias, aggregate, dateGrouping;
		boolean groupBy, distinct;
		String key() {
			return alias != null ? alias : node.index == 0 ? attr.name : node.alias + "." + attr.name;
		}
	}

	private static final class Order {
		Node node;
		Attr attr;
		String alias;
		boolean descending;
	}

	// One attribute of a result row.
	private static final class Out {
		String key, type, raw;
		Attr attr;
		boolean aliased;
		Out(String key, Attr attr, String type, String raw, boolean aliased) {
			this.key = key;
			this.attr = attr;
			this.type = type;
			this.raw = raw;
			this.aliased = aliased;
		}
	}

	private final CrmData data;
	private final List<Node> nodes = new ArrayList<>();
	private final List<Order> orders = new ArrayList<>();
	private final boolean aggregate, distinct, totalCount;
	private final int count, page, top;
	private final String cookie;

	FetchQuery(CrmData data, String fetchXml) throws Fault {
		this.data = data;
		Element fetch;
		try {
			fetch = CrmData.parse(new ByteArrayInputStream(fetchXml.getBytes(StandardCharsets.UTF_8)), false);
		}
		catch (Exception e) {
			throw new Fault(CrmData.INVALID_ARGUMENT, "The FetchXML is not valid XML: " + e.getMessage());
		}
		Element entity = CrmData.child(fetch, "entity");
		if (!fetch.getTagName().equals("fetch") || entity == null)
			throw new Fault(CrmData.INVALID_ARGUMENT, "The FetchXML must be a fetch element holding an entity element.");
		aggregate = "true".equals(fetch.getAttribute("aggregate"));
		distinct = "true".equals(fetch.getAttribute("distinct"));
		totalCount = "true".equals(fetch.getAttribute("returntotalrecordcount"));
		count = number(fetch, "count", 5000);
		page = number(fetch, "page", 1);
		top = number(fetch, "top", 0);
		String c = fetch.getAttribute("paging-cookie");
		cookie = c.startsWith("&lt;") ? c.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : c;
		node(entity, null);
		for (Node n : nodes)
			for (Element filter : n.filters)
				check(filter, n);
		for (Order o : orders)
			if (o.attr == null && !aggregate)
				for (Node n : nodes)
					for (Col col : n.cols)
						if (o.alias.equals(col.alias)) {
							o.node = n;
							o.attr = col.attr;
						}
	}

	// The FetchXML of a QueryExpression (EntityName, ColumnSet, Criteria, Orders, PageInfo, Distinct): the same query, run the same way.
	static String fetchXml(Element query) {
		StringBuilder sb = new StringBuilder("<fetch mapping=\"logical\" distinct=\"").append("true".equals(text(query, "Distinct"))).append('"');
		Element pageInfo = CrmData.child(query, "PageInfo"), columnSet = CrmData.child(query, "ColumnSet"), orders = CrmData.child(query, "Orders");
		for (String[] p : pageInfo == null ? new String[0][] : new String[][] { { "Count", "count" }, { "PageNumber", "page" }, { "PagingCookie", "paging-cookie" } })
			if (!text(pageInfo, p[0]).isEmpty() && !text(pageInfo, p[0]).equals("0"))
				sb.append(' ').append(p[1]).append("=\"").append(CrmStandIn.esc(text(pageInfo, p[0]))).append('"');
		sb.append("><entity name=\"").append(CrmStandIn.esc(text(query, "EntityName"))).append("\">");
		if (columnSet != null && "true".equals(text(columnSet, "AllColumns")))
			sb.append("<all-attributes/>");
		else if (columnSet != null && CrmData.child(columnSet, "Columns") != null)
			for (Element c : CrmData.children(CrmData.child(columnSet, "Columns"), "string"))
				sb.append("<attribute name=\"").append(CrmStandIn.esc(c.getTextContent().trim())).append("\"/>");
		if (CrmData.child(query, "Criteria") != null)
			filter(sb, CrmData.child(query, "Criteria"));
		for (Element o : orders == null ? new ArrayList<Element>() : CrmData.children(orders, "OrderExpression"))
			sb.append("<order attribute=\"").append(CrmStandIn.esc(text(o, "AttributeName"))).append("\" descending=\"").append("Descending".equals(text(o, "OrderType"))).append("\"/>");
		return sb.append("</entity></fetch>").toString();
	}

	// A FilterExpression (Conditions, FilterOperator, Filters) as a filter; operators Equal ... GreaterEqual by their FetchXML names, the others hyphenated (NotLike: not-like).
	private static void filter(StringBuilder sb, Element f) {
		sb.append("<filter type=\"").append(text(f, "FilterOperator").toLowerCase()).append("\">");
		Element conditions = CrmData.child(f, "Conditions"), filters = CrmData.child(f, "Filters");
		for (Element c : conditions == null ? new ArrayList<Element>() : CrmData.children(conditions, "ConditionExpression")) {
			String op = text(c, "Operator");
			int known = Arrays.asList("Equal", "NotEqual", "LessThan", "LessEqual", "GreaterThan", "GreaterEqual").indexOf(op);
			sb.append("<condition attribute=\"").append(CrmStandIn.esc(text(c, "AttributeName"))).append("\" operator=\"")
				.append(known >= 0 ? new String[] { "eq", "ne", "lt", "le", "gt", "ge" }[known] : op.replaceAll("(?<=.)(?=[A-Z])", "-").toLowerCase()).append("\">");
			for (Element v : CrmData.child(c, "Values") == null ? new ArrayList<Element>() : CrmData.children(CrmData.child(c, "Values"), null))
				sb.append("<value>").append(CrmStandIn.esc(v.getTextContent())).append("</value>");
			sb.append("</condition>");
		}
		for (Element child : filters == null ? new ArrayList<Element>() : CrmData.children(filters, "FilterExpression"))
			filter(sb, child);
		sb.append("</filter>");
	}

	private static String text(Element parent, String name) {
		Element e = CrmData.child(parent, name);
		return e == null ? "" : e.getTextContent().trim();
	}

	private static int number(Element e, String name, int dflt) throws Fault {
		try {
			return e.hasAttribute(name) ? Integer.parseInt(e.getAttribute(name)) : dflt;
		}
		catch (NumberFormatException x) {
			throw new Fault(CrmData.INVALID_ARGUMENT, "The fetch attribute '" + name + "' must be a number.");
		}
	}

	private void node(Element e, Node parent) throws Fault {
		Node n = new Node();
		n.index = nodes.size();
		n.parent = parent;
		n.entity = data.entity(e.getAttribute("name"));
		nodes.add(n);
		n.alias = n.entity.name;
		if (parent != null) {
			n.alias = e.hasAttribute("alias") ? e.getAttribute("alias") : n.entity.name + n.index;
			n.from = CrmData.attr(n.entity, e.hasAttribute("from") ? e.getAttribute("from") : n.entity.primaryId).name;
			n.to = CrmData.attr(parent.entity, e.hasAttribute("to") ? e.getAttribute("to") : parent.entity.primaryId).name;
			n.outer = "outer".equals(e.getAttribute("link-type"));
		}
		for (Element c : CrmData.children(e, null)) {
			switch (c.getTagName()) {
				case "attribute":
					Col col = new Col();
					col.node = n;
					col.attr = CrmData.attr(n.entity, c.getAttribute("name"));
					col.alias = c.hasAttribute("alias") ? c.getAttribute("alias") : null;
					col.aggregate = c.hasAttribute("aggregate") ? c.getAttribute("aggregate") : null;
					col.dateGrouping = c.hasAttribute("dategrouping") ? c.getAttribute("dategrouping") : null;
					col.groupBy = "true".equals(c.getAttribute("groupby"));
					col.distinct = "true".equals(c.getAttribute("distinct"));
					if (aggregate && col.aggregate == null && !col.groupBy)
						throw new Fault(CrmData.INVALID_ARGUMENT, "An attribute can not be requested when an aggregate operation has been specified and its neither groupby nor aggregate. NodeXml: " + col.attr.name);
					n.cols.add(col);
					break;
				case "all-attributes":
					n.all = true;
					break;
				case "filter":
					n.filters.add(c);
					break;
				case "order":
					Order o = new Order();
					o.node = n;
					o.attr = c.hasAttribute("attribute") ? CrmData.attr(n.entity, c.getAttribute("attribute")) : null;
					o.alias = c.getAttribute("alias");
					o.descending = "true".equals(c.getAttribute("descending"));
					orders.add(o);
					break;
				case "link-entity":
					node(c, n);
					break;
				default:
					throw new Fault(CrmData.INVALID_ARGUMENT, "The element '" + c.getTagName() + "' is not valid in the FetchXML.");
			}
		}
	}

	// Validates the attributes, operators and values of a filter before any record is looked at.
	private void check(Element filter, Node ctx) throws Fault {
		for (Element c : CrmData.children(filter, null)) {
			if (c.getTagName().equals("filter"))
				check(c, ctx);
			else if (c.getTagName().equals("condition")) {
				conditionNode(c, ctx);
				String op = c.getAttribute("operator");
				int n = values(c).size();
				if (!OPERATORS.contains(op))
					throw new Fault(CrmData.INVALID_ARGUMENT, "The condition operator '" + op + "' is not valid.");
				if (op.endsWith("null") ? n != 0 : op.endsWith("between") ? n != 2 : op.endsWith("in") ? n == 0 : n != 1)
					throw new Fault(CrmData.INVALID_ARGUMENT, "Condition for attribute '" + c.getAttribute("attribute") + "': operator '" + op + "' got " + n + " value(s).");
			}
			else
				throw new Fault(CrmData.INVALID_ARGUMENT, "The element '" + c.getTagName() + "' is not valid in a filter.");
		}
	}

	private Node conditionNode(Element c, Node ctx) throws Fault {
		Node n = ctx;
		if (c.hasAttribute("entityname")) {
			n = null;
			for (Node x : nodes)
				if (x.alias.equals(c.getAttribute("entityname")))
					n = x;
			if (n == null)
				throw new Fault(CrmData.INVALID_ARGUMENT, "No link-entity has the alias '" + c.getAttribute("entityname") + "'.");
		}
		CrmData.attr(n.entity, c.getAttribute("attribute"));
		return n;
	}

	private static List<String> values(Element c) {
		List<String> l = new ArrayList<>();
		if (c.hasAttribute("value"))
			l.add(c.getAttribute("value"));
		for (Element v : CrmData.children(c, "value"))
			l.add(v.getTextContent());
		return l;
	}

	private boolean test(List<Element> filters, Node ctx, Map<String, String>[] row) throws Fault {
		for (Element f : filters)
			if (!test(f, ctx, row))
				return false;
		return true;
	}

	private boolean test(Element filter, Node ctx, Map<String, String>[] row) throws Fault {
		boolean or = "or".equals(filter.getAttribute("type"));
		List<Element> items = CrmData.children(filter, null);
		for (Element c : items) {
			boolean b = c.getTagName().equals("filter") ? test(c, ctx, row) : condition(c, ctx, row);
			if (b == or)
				return or;
		}
		return items.isEmpty() || !or;
	}

	private boolean condition(Element c, Node ctx, Map<String, String>[] row) throws Fault {
		Node n = conditionNode(c, ctx);
		Attr a = CrmData.attr(n.entity, c.getAttribute("attribute"));
		String raw = row[n.index] == null ? null : row[n.index].get(a.name);
		Comparable<?> v = CrmData.typed(a.type, raw);
		String op = c.getAttribute("operator");
		if (op.equals("null") || op.equals("not-null"))
			return (v == null) == op.equals("null");
		if (v == null)
			return false;
		List<String> vals = values(c);
		boolean not = op.startsWith("not-") || op.startsWith("ne");
		switch (op) {
			case "eq": case "ne": case "neq":
				return (CrmData.compare(v, CrmData.typed(a.type, vals.get(0))) == 0) != not;
			case "lt": return CrmData.compare(v, CrmData.typed(a.type, vals.get(0))) < 0;
			case "le": return CrmData.compare(v, CrmData.typed(a.type, vals.get(0))) <= 0;
			case "gt": return CrmData.compare(v, CrmData.typed(a.type, vals.get(0))) > 0;
			case "ge": return CrmData.compare(v, CrmData.typed(a.type, vals.get(0))) >= 0;
			case "like": case "not-like": return like(raw, vals.get(0)) != not;
			case "begins-with": case "not-begin-with": return like(raw, vals.get(0) + "%") != not;
			case "ends-with": case "not-end-with": return like(raw, "%" + vals.get(0)) != not;
			case "between": case "not-between":
				return (CrmData.compare(v, CrmData.typed(a.type, vals.get(0))) >= 0 && CrmData.compare(v, CrmData.typed(a.type, vals.get(1))) <= 0) != not;
			default:
				for (String s : vals)
					if (CrmData.compare(v, CrmData.typed(a.type, s)) == 0)
						return !not;
				return not;
		}
	}

	private static boolean like(String value, String pattern) {
		StringBuilder re = new StringBuilder();
		for (char ch : pattern.toCharArray())
			re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
		return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, String>[]> join() throws Fault {
		Node main = nodes.get(0);
		List<Map<String, String>[]> rows = new ArrayList<>();
		for (Map<String, String> r : main.entity.records) {
			Map<String, String>[] row = new Map[nodes.size()];
			row[0] = r;
			rows.add(row);
		}
		for (Node n : nodes.subList(1, nodes.size())) {
			Attr to = CrmData.attr(n.parent.entity, n.to), from = CrmData.attr(n.entity, n.from);
			List<Map<String, String>[]> joined = new ArrayList<>();
			for (Map<String, String>[] row : rows) {
				boolean found = false;
				Comparable<?> key = row[n.parent.index] == null ? null : CrmData.typed(to.type, row[n.parent.index].get(to.name));
				for (Map<String, String> r : key == null ? new ArrayList<Map<String, String>>() : n.entity.records) {
					Map<String, String>[] next = row.clone();
					next[n.index] = r;
					if (CrmData.compare(key, CrmData.typed(from.type, r.get(from.name))) == 0 && test(n.filters, n, next)) {
						joined.add(next);
						found = true;
					}
				}
				if (!found && n.outer)
					joined.add(row);
			}
			rows = joined;
		}
		List<Map<String, String>[]> result = new ArrayList<>();
		for (Map<String, String>[] row : rows)
			if (test(main.filters, main, row))
				result.add(row);
		return result;
	}

	// Runs the query and writes the RetrieveMultipleResponse element.
	String run() throws Fault {
		Node main = nodes.get(0);
		List<Map<String, String>[]> rows = join();
		List<List<Out>> results = new ArrayList<>();
		List<String> ids = new ArrayList<>();
		if (aggregate)
			aggregate(rows, results);
		else {
			List<Object[]> keyed = new ArrayList<>();
			for (Map<String, String>[] row : rows) {
				Comparable<?>[] keys = new Comparable<?>[orders.size()];
				for (int i = 0; i < keys.length; i++) {
					Order o = orders.get(i);
					if (o.attr == null)
						throw new Fault(CrmData.INVALID_ARGUMENT, "The order alias '" + o.alias + "' names no attribute.");
					keys[i] = row[o.node.index] == null ? null : CrmData.typed(o.attr.type, row[o.node.index].get(o.attr.name));
				}
				keyed.add(new Object[] { row, keys });
			}
			keyed.sort((x, y) -> compareKeys((Comparable<?>[])x[1], (Comparable<?>[])y[1]));
			List<String> seen = new ArrayList<>();
			for (Object[] k : keyed) {
				@SuppressWarnings("unchecked")
				List<Out> outs = row((Map<String, String>[])k[0]);
				String sig = signature(outs);
				if (distinct && seen.contains(sig))
					continue;
				seen.add(sig);
				results.add(outs);
				ids.add((((Map<?, ?>[])k[0])[0].get(main.entity.primaryId) + "").toLowerCase());
			}
		}
		int total = top > 0 ? Math.min(top, results.size()) : results.size();
		int size = Math.max(1, Math.min(count, 5000)), start = (page - 1) * size;
		Matcher m = Pattern.compile("last=\"\\{?([^\"}]+)\\}?\"").matcher(cookie);
		// after the cookie's record: its last joined row among those the pages before gave
		int last = !aggregate && m.find() ? ids.subList(0, Math.max(0, Math.min(start, ids.size()))).lastIndexOf(m.group(1).toLowerCase()) : -1;
		if (last >= 0)
			start = last + 1;
		start = Math.max(0, Math.min(start, total));
		int end = Math.min(total, start + size);
		String paging = "";
		if (!aggregate)
			paging = "<cookie page=\"" + page + "\">" + (end > start ? "<" + main.entity.primaryId + " last=\"{" + ids.get(end - 1).toUpperCase()
				+ "}\" first=\"{" + ids.get(start).toUpperCase() + "}\" />" : "") + "</cookie>";
		StringBuilder sb = new StringBuilder("<RetrieveMultipleResponse xmlns=\"").append(CrmStandIn.SVC).append("\"><RetrieveMultipleResult xmlns:a=\"")
			.append(CrmStandIn.C11).append("\" xmlns:i=\"").append(CrmStandIn.XSI).append("\"><a:Entities>");
		for (int i = start; i < end; i++)
			entity(sb, results.get(i), aggregate ? "00000000-0000-0000-0000-000000000000" : ids.get(i));
		sb.append("</a:Entities><a:EntityName>").append(main.entity.name).append("</a:EntityName><a:MoreRecords>").append(end < total)
			.append("</a:MoreRecords>").append(aggregate ? "<a:PagingCookie i:nil=\"true\"/>" : "<a:PagingCookie>" + CrmStandIn.esc(paging) + "</a:PagingCookie>")
			.append("<a:TotalRecordCount>").append(totalCount ? total : -1).append("</a:TotalRecordCount>")
			.append("<a:TotalRecordCountLimitExceeded>false</a:TotalRecordCountLimitExceeded></RetrieveMultipleResult></RetrieveMultipleResponse>");
		return sb.toString();
	}

	private int compareKeys(Comparable<?>[] a, Comparable<?>[] b) {
		for (int i = 0; i < a.length; i++) {
			int c = CrmData.compare(a[i], b[i]);
			if (c != 0)
				return orders.get(i).descending ? -c : c;
		}
		return 0;
	}

	private static String signature(List<Out> outs) {
		StringBuilder sb = new StringBuilder();
		for (Out o : outs)
			sb.append(o.key).append('=').append(o.raw).append('\u0001');
		return sb.toString();
	}

	// The attributes of one joined row: the main entity's (with its primary key), then each link-entity's as aliased values.
	private List<Out> row(Map<String, String>[] row) {
		List<Out> outs = new ArrayList<>();
		for (Node n : nodes) {
			if (row[n.index] == null)
				continue;
			List<Col> cols = n.cols;
			if (n.all || n.index == 0 && cols.isEmpty()) {
				cols = new ArrayList<>();
				for (Attr a : n.entity.attrs.values()) {
					Col col = new Col();
					col.node = n;
					col.attr = a;
					cols.add(col);
				}
			}
			boolean primary = false;
			for (Col col : cols) {
				primary |= n.index == 0 && col.alias == null && col.attr.name.equals(n.entity.primaryId);
				String raw = row[n.index].get(col.attr.name);
				if (raw != null)
					outs.add(new Out(col.key(), col.attr, col.attr.type, raw, col.alias != null || n.index > 0));
			}
			if (n.index == 0 && !primary && !distinct)
				outs.add(new Out(n.entity.primaryId, n.entity.attrs.get(n.entity.primaryId), "uniqueidentifier", row[0].get(n.entity.primaryId), false));
		}
		return outs;
	}

	private void aggregate(List<Map<String, String>[]> rows, List<List<Out>> results) throws Fault {
		List<Col> cols = new ArrayList<>();
		for (Node n : nodes)
			cols.addAll(n.cols);
		Map<String, List<Map<String, String>[]>> groups = new LinkedHashMap<>();
		for (Map<String, String>[] row : rows) {
			StringBuilder key = new StringBuilder();
			for (Col c : cols)
				if (c.groupBy)
					key.append(groupValue(c, row)).append('\u0001');
			groups.computeIfAbsent(key.toString(), k -> new ArrayList<>()).add(row);
		}
		boolean grouped = false;
		for (Col c : cols)
			grouped |= c.groupBy;
		if (groups.isEmpty() && !grouped)
			groups.put("", new ArrayList<>());
		for (List<Map<String, String>[]> group : groups.values()) {
			List<Out> outs = new ArrayList<>();
			for (Col c : cols) {
				String key = c.alias != null ? c.alias : c.attr.name;
				if (c.groupBy) {
					String raw = groupValue(c, group.get(0));
					if (raw != null)
						outs.add(new Out(key, c.attr, c.dateGrouping != null ? "integer" : c.attr.type, raw, true));
					continue;
				}
				List<String> values = new ArrayList<>();
				List<String> seen = new ArrayList<>();
				for (Map<String, String>[] row : group) {
					String raw = row[c.node.index] == null ? null : row[c.node.index].get(c.attr.name);
					Comparable<?> t = CrmData.typed(c.attr.type, raw);
					if (raw != null && !(c.distinct && seen.contains(t.toString()))) {
						values.add(raw);
						seen.add(t.toString());
					}
				}
				String type = c.attr.type, raw = null;
				switch (c.aggregate) {
					case "count":
						type = "integer";
						raw = String.valueOf(group.size());
						break;
					case "countcolumn":
						type = "integer";
						raw = String.valueOf(values.size());
						break;
					case "sum": case "avg":
						if (!Arrays.asList("integer", "bigint", "decimal", "double", "money").contains(type))
							throw new Fault(CrmData.INVALID_ARGUMENT, "The aggregate '" + c.aggregate + "' needs a numeric attribute, not '" + c.attr.name + "'.");
						if (values.isEmpty())
							break;
						BigDecimal sum = BigDecimal.ZERO;
						for (String v : values)
							sum = sum.add(new BigDecimal(v.trim()));
						if (c.aggregate.equals("avg"))
							sum = sum.divide(BigDecimal.valueOf(values.size()), type.endsWith("int") || type.equals("integer") ? 0 : 10, RoundingMode.DOWN).stripTrailingZeros();
						raw = sum.toPlainString();
						break;
					case "min": case "max":
						for (String v : values)
							if (raw == null || CrmData.compare(CrmData.typed(type, v), CrmData.typed(type, raw)) * (c.aggregate.equals("min") ? -1 : 1) > 0)
								raw = v;
						break;
					default:
						throw new Fault(CrmData.INVALID_ARGUMENT, "The aggregate '" + c.aggregate + "' is not valid.");
				}
				if (raw != null)
					outs.add(new Out(key, c.attr, type, raw, true));
			}
			results.add(outs);
		}
		List<Object[]> keyed = new ArrayList<>();
		for (List<Out> outs : results) {
			Comparable<?>[] keys = new Comparable<?>[orders.size()];
			for (int i = 0; i < keys.length; i++)
				for (Out o : outs)
					if (o.key.equals(orders.get(i).alias) || orders.get(i).attr != null && o.attr == orders.get(i).attr)
						keys[i] = CrmData.typed(o.type, o.raw);
			keyed.add(new Object[] { outs, keys });
		}
		keyed.sort((x, y) -> compareKeys((Comparable<?>[])x[1], (Comparable<?>[])y[1]));
		results.clear();
		for (Object[] k : keyed) {
			@SuppressWarnings("unchecked")
			List<Out> outs = (List<Out>)k[0];
			results.add(outs);
		}
	}

	private static String groupValue(Col c, Map<String, String>[] row) {
		String raw = row[c.node.index] == null ? null : row[c.node.index].get(c.attr.name);
		if (raw == null || c.dateGrouping == null)
			return raw;
		ZonedDateTime d = CrmData.instant(raw.trim()).atZone(ZoneOffset.UTC);
		switch (c.dateGrouping) {
			case "day": return String.valueOf(d.getDayOfMonth());
			case "week": return String.valueOf(d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
			case "month": return String.valueOf(d.getMonthValue());
			case "quarter": case "fiscal-period": return String.valueOf(d.get(IsoFields.QUARTER_OF_YEAR));
			default: return String.valueOf(d.getYear());
		}
	}

	private void entity(StringBuilder sb, List<Out> outs, String id) {
		sb.append("<a:Entity><a:Attributes xmlns:b=\"").append(CrmStandIn.GEN).append("\">");
		for (Out o : outs) {
			sb.append("<a:KeyValuePairOfstringanyType><b:key>").append(CrmStandIn.esc(o.key)).append("</b:key>");
			if (o.aliased) {
				sb.append("<b:value i:type=\"a:AliasedValue\"><a:AttributeLogicalName>").append(o.attr.name).append("</a:AttributeLogicalName><a:EntityLogicalName>")
					.append(o.attr.entity.name).append("</a:EntityLogicalName>");
				data.writeValue(sb, "a:Value", o.attr, o.type, o.raw);
				sb.append("</b:value>");
			}
			else
				data.writeValue(sb, "b:value", o.attr, o.type, o.raw);
			sb.append("</a:KeyValuePairOfstringanyType>");
		}
		sb.append("</a:Attributes><a:EntityState i:nil=\"true\"/><a:FormattedValues xmlns:b=\"").append(CrmStandIn.GEN).append("\">");
		for (Out o : outs) {
			CrmData.Option op = CrmData.isOptionSet(o.type) && o.attr.optionSet != null ? o.attr.optionSet.options.get(o.raw.trim()) : null;
			if (op != null)
				sb.append("<a:KeyValuePairOfstringstring><b:key>").append(CrmStandIn.esc(o.key)).append("</b:key><b:value>").append(CrmStandIn.esc(op.label))
					.append("</b:value></a:KeyValuePairOfstringstring>");
		}
		sb.append("</a:FormattedValues><a:Id>").append(id).append("</a:Id><a:LogicalName>").append(nodes.get(0).entity.name)
			.append("</a:LogicalName><a:RelatedEntities xmlns:b=\"").append(CrmStandIn.GEN).append("\"/></a:Entity>");
	}
}

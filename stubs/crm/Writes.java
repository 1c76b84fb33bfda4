// Stand-in for the messages of the Dynamics CRM organization service that change data (Create, Update, Upsert, Delete,
// Assign, SetState and the close requests, ExecuteMultiple, Associate/Disassociate, ExecuteWorkflow, CreateAttribute,
// InsertOptionValue, UpdateOptionValue, UpdateOptionSet, DeleteOptionValue, PublishXml): each changes the stand-in's
// records or option sets in memory, so that a later RetrieveMultiple or metadata request shows the change.
package crm;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import org.w3c.dom.Element;
import crm.CrmData.Attr;
import crm.CrmData.Entity;
import crm.CrmData.Fault;
import crm.CrmData.Option;
import crm.CrmData.OptionSet;

final class Writes {
	static final String C12 = "http://schemas.microsoft.com/xrm/2012/Contracts";
	// The state the close requests give the record.
	private static final Map<String, String> CLOSE_STATES = Map.of("WinOpportunity", "1", "LoseOpportunity", "2", "CloseIncident", "1", "CloseQuote", "3");

	private static String pair(String key, String type, String ns, String value) {
		return "<a:KeyValuePairOfstringanyType><b:key>" + key + "</b:key><b:value i:type=\"c:" + type + "\" xmlns:c=\"" + ns + "\">" + value
			+ "</b:value></a:KeyValuePairOfstringanyType>";
	}

	// The value element of a request parameter, or null.
	static Element param(Element request, String key) {
		Element parameters = CrmData.child(request, "Parameters");
		for (Element pair : parameters == null ? java.util.List.<Element>of() : CrmData.children(parameters, "KeyValuePairOfstringanyType"))
			if (CrmData.child(pair, "key") != null && CrmData.child(pair, "key").getTextContent().trim().equals(key))
				return CrmData.child(pair, "value");
		return null;
	}

	// The raw value of an attribute value: the Id of a reference, the Value of an option or money, else the text; null for nil.
	private static String raw(Element value) {
		if (value == null || "true".equals(value.getAttributeNS(CrmStandIn.XSI, "nil")))
			return null;
		Element inner = CrmData.child(value, "Id") != null ? CrmData.child(value, "Id") : CrmData.child(value, "Value");
		return (inner != null ? inner : value).getTextContent().trim();
	}

	// The text of the first label (a:Label) inside the element.
	private static String label(Element e) {
		for (Element c : CrmData.children(e, null)) {
			String t = CrmData.local(c).equals("Label") && CrmData.children(c, null).isEmpty() ? c.getTextContent() : label(c);
			if (t != null)
				return t;
		}
		return null;
	}

	private static Map<String, String> record(Entity e, String id) throws Fault {
		for (Map<String, String> r : e.records)
			if (r.get(e.primaryId).equalsIgnoreCase(id == null ? "" : id.trim().replace("{", "").replace("}", "")))
				return r;
		throw new Fault(CrmData.OBJECT_NOT_FOUND, e.name + " With Id = " + id + " Does Not Exist");
	}

	// The record an EntityReference value names.
	private static Map<String, String> reference(CrmData d, Element ref) throws Fault {
		if (ref == null)
			throw new Fault(CrmData.INVALID_ARGUMENT, "The request has no entity reference.");
		return record(d.entity(CrmData.child(ref, "LogicalName").getTextContent().trim()), raw(ref));
	}

	// The attributes of an Entity value into the record (fullname follows firstname and lastname).
	private static void apply(Entity e, Map<String, String> rec, Element entity) throws Fault {
		Element attributes = CrmData.child(entity, "Attributes");
		for (Element pair : attributes == null ? java.util.List.<Element>of() : CrmData.children(attributes, "KeyValuePairOfstringanyType")) {
			Attr a = CrmData.attr(e, CrmData.child(pair, "key").getTextContent().trim());
			String v = raw(CrmData.child(pair, "value"));
			CrmData.typed(a.type, v);
			if (v == null)
				rec.remove(a.name);
			else
				rec.put(a.name, v);
		}
		if (e.attrs.containsKey("fullname") && e.attrs.containsKey("lastname"))
			rec.put("fullname", (rec.getOrDefault("firstname", "") + " " + rec.getOrDefault("lastname", "")).trim());
	}

	// A new record from an Entity value: its Id (else a new one), the default state, status and creation time, its attributes.
	private static Map<String, String> insert(CrmData d, Element entity) throws Fault {
		Entity e = d.entity(CrmData.child(entity, "LogicalName").getTextContent().trim());
		String id = raw(CrmData.child(entity, "Id"));
		Map<String, String> rec = new LinkedHashMap<>();
		rec.put(e.primaryId, id == null || id.isEmpty() || id.startsWith("00000000-") ? UUID.randomUUID().toString() : id);
		for (String[] dflt : new String[][] { { "statecode", "0" }, { "statuscode", "1" }, { "createdon", Instant.now().toString() } })
			if (e.attrs.containsKey(dflt[0]))
				rec.put(dflt[0], dflt[1]);
		apply(e, rec, entity);
		e.records.add(rec);
		return rec;
	}

	static String create(CrmData d, Element request, Map<String, String> p) throws Fault {
		Element target = param(request, "Target");
		return pair("id", "guid", CrmData.SER, insert(d, target).get(d.entity(CrmData.child(target, "LogicalName").getTextContent().trim()).primaryId));
	}

	static String update(CrmData d, Element request, Map<String, String> p) throws Fault {
		Element target = param(request, "Target");
		Entity e = d.entity(CrmData.child(target, "LogicalName").getTextContent().trim());
		apply(e, record(e, raw(CrmData.child(target, "Id"))), target);
		return "";
	}

	static String upsert(CrmData d, Element request, Map<String, String> p) throws Fault {
		Element target = param(request, "Target");
		Entity e = d.entity(CrmData.child(target, "LogicalName").getTextContent().trim());
		try {
			apply(e, record(e, raw(CrmData.child(target, "Id"))), target);
			return pair("RecordCreated", "boolean", CrmData.XSD, "false");
		}
		catch (Fault f) {
			if (f.code != CrmData.OBJECT_NOT_FOUND)
				throw f;
			return pair("RecordCreated", "boolean", CrmData.XSD, "true") + create(d, request, p);
		}
	}

	static String delete(CrmData d, Element request, Map<String, String> p) throws Fault {
		Element target = param(request, "Target");
		d.entity(CrmData.child(target, "LogicalName").getTextContent().trim()).records.remove(reference(d, target));
		return "";
	}

	static String assign(CrmData d, Element request, Map<String, String> p) throws Fault {
		Map<String, String> rec = reference(d, param(request, "Target"));
		reference(d, param(request, "Assignee"));
		rec.put("ownerid", raw(param(request, "Assignee")));
		return "";
	}

	static String setState(CrmData d, Element request, Map<String, String> p) throws Fault {
		Map<String, String> rec = reference(d, param(request, "EntityMoniker"));
		rec.put("statecode", CrmData.typed("state", raw(param(request, "State"))).toString());
		rec.put("statuscode", CrmData.typed("status", raw(param(request, "Status"))).toString());
		return "";
	}

	// WinOpportunity, LoseOpportunity, CloseIncident, CloseQuote: the close activity (the request's Entity value) is created
	// and the record it refers to gets the state of the request and the status, which must be one of that state's.
	static String close(CrmData d, Element request, Map<String, String> p) throws Fault {
		String name = CrmData.child(request, "RequestName").getTextContent().trim(), state = CLOSE_STATES.get(name), status = raw(param(request, "Status"));
		Element activity = null, ref = null;
		for (Element pair : CrmData.children(CrmData.child(request, "Parameters"), "KeyValuePairOfstringanyType")) {
			Element attributes = CrmData.child(CrmData.child(pair, "value"), "Attributes");
			for (Element attr : attributes == null ? java.util.List.<Element>of() : CrmData.children(attributes, "KeyValuePairOfstringanyType"))
				if (CrmData.child(CrmData.child(attr, "value"), "LogicalName") != null) {
					activity = CrmData.child(pair, "value");
					ref = CrmData.child(attr, "value");
				}
		}
		if (ref == null)
			throw new Fault(CrmData.INVALID_ARGUMENT, name + " needs the record the activity refers to.");
		Map<String, String> rec = reference(d, ref);
		Entity e = d.entity(CrmData.child(ref, "LogicalName").getTextContent().trim());
		Option o = CrmData.attr(e, "statuscode").optionSet.options.get(status);
		if (o == null || !o.state.equals(state))
			throw new Fault(CrmData.INVALID_ARGUMENT, status + " is not a valid status code for state code " + state + " of " + e.name + ".");
		insert(d, activity);
		rec.put("statecode", state);
		rec.put("statuscode", status);
		return "";
	}

	// ExecuteMultiple: each request of the collection through the stand-in's Execute table, a response item each.
	static String executeMultiple(CrmData d, Element request, Map<String, CrmStandIn.Op> execute) {
		StringBuilder items = new StringBuilder();
		boolean faulted = false;
		int index = 0;
		for (Element item : CrmData.children(param(request, "Requests"), null)) {
			String name = CrmData.child(item, "RequestName").getTextContent().trim();
			items.append("<c:ExecuteMultipleResponseItem>");
			try {
				CrmStandIn.Op op = execute.get(name);
				if (op == null)
					throw new Fault(CrmData.INVALID_ARGUMENT, "The request '" + name + "' is not supported by the CRM stand-in.");
				String results = op.answer(d, item, CrmStandIn.params(item));
				items.append("<c:Fault i:nil=\"true\"/><c:RequestIndex>").append(index).append("</c:RequestIndex><c:Response><a:ResponseName>").append(name)
					.append("</a:ResponseName><a:Results>").append(results).append("</a:Results></c:Response>");
			}
			catch (Fault f) {
				faulted = true;
				items.append("<c:Fault><a:ErrorCode>").append(f.code).append("</a:ErrorCode><a:Message>").append(CrmStandIn.esc(f.getMessage()))
					.append("</a:Message></c:Fault><c:RequestIndex>").append(index).append("</c:RequestIndex><c:Response i:nil=\"true\"/>");
			}
			items.append("</c:ExecuteMultipleResponseItem>");
			index++;
		}
		return pair("IsFaulted", "boolean", CrmData.XSD, String.valueOf(faulted)) + pair("Responses", "ExecuteMultipleResponseItemCollection", C12, items.toString());
	}

	// Associate (link) and Disassociate (unlink): the lookup of the related records to the target, or of the target to them
	// (unlinked only where it points at that record).
	static String associate(CrmData d, Element request, Map<String, String> p) throws Fault {
		boolean link = CrmData.child(request, "RequestName").getTextContent().trim().equals("Associate");
		Element target = param(request, "Target");
		Entity te = d.entity(CrmData.child(target, "LogicalName").getTextContent().trim());
		Map<String, String> tr = reference(d, target);
		for (Element ref : CrmData.children(param(request, "RelatedEntities"), "EntityReference")) {
			Entity re = d.entity(CrmData.child(ref, "LogicalName").getTextContent().trim());
			Map<String, String> rr = reference(d, ref);
			String[] lookup = lookup(re, te, rr, tr.get(te.primaryId));
			if (lookup == null)
				lookup = lookup(te, re, null, rr.get(re.primaryId));
			if (lookup == null)
				throw new Fault(CrmData.INVALID_ARGUMENT, "The relationship '" + p.get("Relationship") + "' between " + te.name + " and " + re.name + " does not exist.");
			Map<String, String> rec = lookup[1].equals("from") ? rr : tr;
			if (link)
				rec.put(lookup[0], lookup[2]);
			else if (lookup[2].equalsIgnoreCase(rec.get(lookup[0])))
				rec.remove(lookup[0]);
		}
		return "";
	}

	// {attribute, "from", id}: the lookup of `from` that can point to `to`.
	private static String[] lookup(Entity from, Entity to, Map<String, String> rec, String id) {
		for (Attr a : from.attrs.values())
			if (CrmData.isLookup(a.type) && !a.name.equals("ownerid") && java.util.Arrays.asList(a.targets).contains(to.name))
				return new String[] { a.name, rec == null ? "" : "from", id };
		return null;
	}

	// ExecuteWorkflow: an asyncoperation record of the workflow on the entity; Results Id.
	static String executeWorkflow(CrmData d, Element request, Map<String, String> p) throws Fault {
		Map<String, String> workflow = record(d.entity("workflow"), p.get("WorkflowId"));
		Map<String, String> rec = new LinkedHashMap<>();
		rec.put("asyncoperationid", UUID.randomUUID().toString());
		rec.put("name", workflow.get("name"));
		rec.put("regardingobjectid", p.get("EntityId"));
		rec.put("workflowactivationid", workflow.get("workflowid"));
		rec.put("statecode", "0");
		rec.put("createdon", Instant.now().toString());
		d.entity("asyncoperation").records.add(rec);
		return pair("Id", "guid", CrmData.SER, rec.get("asyncoperationid"));
	}

	// The option set an option request names: OptionSetName (global), else the attribute of EntityLogicalName.
	private static OptionSet optionSet(CrmData d, Map<String, String> p) throws Fault {
		if (p.containsKey("OptionSetName")) {
			OptionSet s = d.optionSets.get(p.get("OptionSetName"));
			if (s == null)
				throw new Fault(CrmData.OBJECT_NOT_FOUND, "Could not find optionset with name '" + p.get("OptionSetName") + "'.");
			return s;
		}
		Attr a = CrmData.attr(d.entity(p.get("EntityLogicalName")), p.get("AttributeLogicalName"));
		if (a.optionSet == null)
			throw new Fault(CrmData.INVALID_ARGUMENT, "The attribute '" + a.name + "' has no option set.");
		return a.optionSet;
	}

	private static Option option(OptionSet s, String value) throws Fault {
		Option o = s.options.get(value);
		if (o == null)
			throw new Fault(CrmData.OBJECT_NOT_FOUND, "The option value " + value + " does not exist in the option set '" + s.name + "'.");
		return o;
	}

	static String createAttribute(CrmData d, Element request, Map<String, String> p) throws Fault {
		Entity e = d.entity(p.get("EntityName"));
		Element meta = param(request, "Attribute");
		Attr a = new Attr();
		a.entity = e;
		a.name = CrmData.child(meta, "LogicalName").getTextContent().trim().toLowerCase();
		a.type = CrmData.child(meta, "AttributeType").getTextContent().trim().toLowerCase().replace("virtual", "picklist");
		a.display = label(CrmData.child(meta, "DisplayName"));
		a.format = "";
		a.column = e.attrs.size() + 1;
		Element os = CrmData.child(meta, "OptionSet");
		if ("true".equals(CrmData.child(os, "IsGlobal").getTextContent().trim()))
			a.optionSet = d.optionSets.get(CrmData.child(os, "Name").getTextContent().trim());
		else {
			a.optionSet = new OptionSet();
			a.optionSet.name = e.name + "_" + a.name;
			a.optionSet.display = a.display;
			a.optionSet.type = "Picklist";
			for (Element om : CrmData.children(CrmData.child(os, "Options"), "OptionMetadata"))
				addOption(a.optionSet, CrmData.child(om, "Value").getTextContent().trim(), label(CrmData.child(om, "Label")));
		}
		if (a.optionSet == null || e.attrs.containsKey(a.name))
			throw new Fault(CrmData.INVALID_ARGUMENT, "The attribute '" + a.name + "' can not be created.");
		e.attrs.put(a.name, a);
		return pair("AttributeId", "guid", CrmData.SER, CrmData.metadataId(e.name + "." + a.name));
	}

	private static Option addOption(OptionSet s, String value, String label) {
		Option o = new Option();
		o.value = Integer.parseInt(value);
		o.label = label;
		o.state = "";
		o.defaultStatus = "";
		s.options.put(value, o);
		return o;
	}

	static String insertOptionValue(CrmData d, Element request, Map<String, String> p) throws Fault {
		OptionSet s = optionSet(d, p);
		String value = p.get("Value");
		if (value == null)
			value = String.valueOf(s.options.values().stream().mapToInt(o -> o.value).max().orElse(100000000 - 1) + 1);
		if (s.options.containsKey(value))
			throw new Fault(CrmData.INVALID_ARGUMENT, "The option value " + value + " already exists in the option set '" + s.name + "'.");
		addOption(s, value, label(param(request, "Label")));
		return pair("NewOptionValue", "int", CrmData.XSD, value);
	}

	static String updateOptionValue(CrmData d, Element request, Map<String, String> p) throws Fault {
		option(optionSet(d, p), p.get("Value")).label = label(param(request, "Label"));
		return "";
	}

	static String updateOptionSet(CrmData d, Element request, Map<String, String> p) throws Fault {
		Element meta = param(request, "OptionSet");
		OptionSet s = d.optionSets.get(CrmData.child(meta, "Name").getTextContent().trim());
		if (s == null)
			throw new Fault(CrmData.OBJECT_NOT_FOUND, "Could not find optionset with name '" + CrmData.child(meta, "Name").getTextContent().trim() + "'.");
		s.display = label(CrmData.child(meta, "DisplayName"));
		return "";
	}

	static String deleteOptionValue(CrmData d, Element request, Map<String, String> p) throws Fault {
		OptionSet s = optionSet(d, p);
		s.options.remove(String.valueOf(option(s, p.get("Value")).value));
		return "";
	}
}

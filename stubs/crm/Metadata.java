// Stand-in for the metadata messages of the Dynamics CRM organization service (RetrieveAllEntities, RetrieveEntity,
// RetrieveAllOptionSets, RetrieveOptionSet, RetrieveVersion): writes the Results of each response from the stand-in's data.
package crm;

import java.util.Map;
import crm.CrmData.Attr;
import crm.CrmData.Entity;
import crm.CrmData.Fault;
import crm.CrmData.OptionSet;

final class Metadata {
	static final String MD = "http://schemas.microsoft.com/xrm/2011/Metadata";
	static final String MD13 = "http://schemas.microsoft.com/xrm/2013/Metadata";
	static final String ARRAYS = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";

	// Attribute type of the data file -> AttributeType, *AttributeMetadata class.
	private static final Map<String, String[]> TYPES = Map.ofEntries(
		Map.entry("string", new String[] { "String", "String" }), Map.entry("memo", new String[] { "Memo", "Memo" }),
		Map.entry("integer", new String[] { "Integer", "Integer" }), Map.entry("bigint", new String[] { "BigInt", "BigInt" }),
		Map.entry("decimal", new String[] { "Decimal", "Decimal" }), Map.entry("double", new String[] { "Double", "Double" }),
		Map.entry("money", new String[] { "Money", "Money" }), Map.entry("boolean", new String[] { "Boolean", "Boolean" }),
		Map.entry("datetime", new String[] { "DateTime", "DateTime" }), Map.entry("lookup", new String[] { "Lookup", "Lookup" }),
		Map.entry("customer", new String[] { "Customer", "Lookup" }), Map.entry("owner", new String[] { "Owner", "Lookup" }),
		Map.entry("picklist", new String[] { "Picklist", "Picklist" }), Map.entry("state", new String[] { "State", "State" }),
		Map.entry("status", new String[] { "Status", "Status" }), Map.entry("uniqueidentifier", new String[] { "Uniqueidentifier", "UniqueIdentifier" }));

	private static String pair(String key, String type, String ns, String value) {
		return "<a:KeyValuePairOfstringanyType><b:key>" + key + "</b:key><b:value i:type=\"c:" + type + "\" xmlns:c=\"" + ns + "\">" + value
			+ "</b:value></a:KeyValuePairOfstringanyType>";
	}

	private static boolean withAttributes(Map<String, String> params) {
		String f = params.get("EntityFilters");
		return f == null || f.contains("Attributes") || f.contains("All");
	}

	static String retrieveAllEntities(CrmData d, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Entity e : d.entities.values())
			entity(sb.append("<c:EntityMetadata>"), d, e, withAttributes(params)).append("</c:EntityMetadata>");
		return pair("EntityMetadata", "ArrayOfEntityMetadata", MD, sb.toString());
	}

	static String retrieveEntity(CrmData d, Map<String, String> params) throws Fault {
		Entity e = null;
		for (Entity x : d.entities.values())
			if (CrmData.metadataId(x.name).equalsIgnoreCase(params.getOrDefault("MetadataId", "")))
				e = x;
		if (e == null)
			e = d.entity(params.get("LogicalName"));
		return pair("EntityMetadata", "EntityMetadata", MD, entity(new StringBuilder(), d, e, withAttributes(params)).toString());
	}

	static String retrieveAllOptionSets(CrmData d, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (OptionSet s : d.optionSets.values())
			optionSet(sb, "c:OptionSetMetadataBase i:type=\"c:OptionSetMetadata\"", "c:OptionSetMetadataBase", d, s);
		return pair("OptionSetMetadata", "ArrayOfOptionSetMetadataBase", MD, sb.toString());
	}

	static String retrieveOptionSet(CrmData d, Map<String, String> params) throws Fault {
		OptionSet s = d.optionSets.get(params.getOrDefault("Name", ""));
		if (s == null)
			throw new Fault(CrmData.OBJECT_NOT_FOUND, "Could not find optionset with name '" + params.get("Name") + "'.");
		StringBuilder sb = new StringBuilder();
		optionSet(sb, null, null, d, s);
		return pair("OptionSetMetadata", "OptionSetMetadata", MD, sb.toString());
	}

	static String retrieveVersion(CrmData d, Map<String, String> params) {
		return pair("Version", "string", CrmData.XSD, CrmStandIn.esc(d.version));
	}

	private static String schemaName(String name) {
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	private static void label(StringBuilder sb, String tag, CrmData d, String text) {
		String l = "<c:MetadataId i:nil=\"true\"/><c:HasChanged i:nil=\"true\"/><a:IsManaged>false</a:IsManaged><a:Label>" + CrmStandIn.esc(text)
			+ "</a:Label><a:LanguageCode>" + d.languageCode + "</a:LanguageCode>";
		sb.append('<').append(tag).append("><a:LocalizedLabels><a:LocalizedLabel>").append(l).append("</a:LocalizedLabel></a:LocalizedLabels><a:UserLocalizedLabel>")
			.append(l).append("</a:UserLocalizedLabel></").append(tag).append('>');
	}

	private static StringBuilder entity(StringBuilder sb, CrmData d, Entity e, boolean attributes) {
		sb.append("<c:MetadataId>").append(CrmData.metadataId(e.name)).append("</c:MetadataId><c:HasChanged i:nil=\"true\"/>");
		if (!attributes)
			sb.append("<c:Attributes i:nil=\"true\"/>");
		else {
			sb.append("<c:Attributes>");
			for (Attr a : e.attrs.values())
				attribute(sb, d, a);
			sb.append("</c:Attributes>");
		}
		label(sb, "c:DisplayName", d, e.display);
		sb.append("<c:EntitySetName>").append(e.entitySet).append("</c:EntitySetName><c:IsActivity>false</c:IsActivity><c:IsCustomEntity>false</c:IsCustomEntity>")
			.append("<c:IsIntersect>false</c:IsIntersect><c:IsValidForAdvancedFind>true</c:IsValidForAdvancedFind><c:LogicalName>").append(e.name)
			.append("</c:LogicalName><c:ObjectTypeCode>").append(e.typeCode).append("</c:ObjectTypeCode><c:OwnershipType>")
			.append(e.attrs.containsKey("ownerid") ? "UserOwned" : "BusinessOwned").append("</c:OwnershipType><c:PrimaryIdAttribute>").append(e.primaryId)
			.append("</c:PrimaryIdAttribute><c:PrimaryNameAttribute>").append(e.primaryName).append("</c:PrimaryNameAttribute><c:SchemaName>")
			.append(schemaName(e.name)).append("</c:SchemaName>");
		return sb;
	}

	private static void attribute(StringBuilder sb, CrmData d, Attr a) {
		String[] t = TYPES.get(a.type);
		boolean primaryId = a.name.equals(a.entity.primaryId);
		sb.append("<c:AttributeMetadata i:type=\"c:").append(t[1]).append("AttributeMetadata\"><c:MetadataId>").append(CrmData.metadataId(a.entity.name + "." + a.name))
			.append("</c:MetadataId><c:HasChanged i:nil=\"true\"/><c:AttributeOf i:nil=\"true\"/><c:AttributeType>").append(t[0])
			.append("</c:AttributeType><c:ColumnNumber>").append(a.column).append("</c:ColumnNumber>");
		label(sb, "c:DisplayName", d, a.display);
		sb.append("<c:EntityLogicalName>").append(a.entity.name).append("</c:EntityLogicalName><c:IsCustomAttribute>false</c:IsCustomAttribute><c:IsPrimaryId>")
			.append(primaryId).append("</c:IsPrimaryId><c:IsPrimaryName>").append(a.name.equals(a.entity.primaryName)).append("</c:IsPrimaryName><c:IsValidForCreate>")
			.append(!a.readOnly || primaryId).append("</c:IsValidForCreate><c:IsValidForRead>true</c:IsValidForRead><c:IsValidForUpdate>").append(!a.readOnly && !primaryId)
			.append("</c:IsValidForUpdate><c:LogicalName>").append(a.name).append("</c:LogicalName><c:RequiredLevel><a:CanBeChanged>true</a:CanBeChanged>")
			.append("<a:ManagedPropertyLogicalName>canmodifyrequirementlevelsettings</a:ManagedPropertyLogicalName><a:Value>")
			.append(primaryId ? "SystemRequired" : a.required ? "ApplicationRequired" : "None").append("</a:Value></c:RequiredLevel><c:SchemaName>")
			.append(schemaName(a.name)).append("</c:SchemaName><c:AttributeTypeName xmlns:d=\"").append(MD13).append("\"><d:Value>").append(t[0])
			.append("Type</d:Value></c:AttributeTypeName>");
		switch (a.type) {
			case "string": case "memo":
				sb.append("<c:Format>").append(a.type.equals("memo") ? "TextArea" : "Text").append("</c:Format><c:MaxLength>").append(a.maxLength).append("</c:MaxLength>");
				break;
			case "integer":
				sb.append("<c:Format>None</c:Format><c:MaxValue>2147483647</c:MaxValue><c:MinValue>-2147483648</c:MinValue>");
				break;
			case "bigint":
				sb.append("<c:MaxValue>9223372036854775807</c:MaxValue><c:MinValue>-9223372036854775808</c:MinValue>");
				break;
			case "decimal": case "double": case "money":
				sb.append("<c:MaxValue>100000000000</c:MaxValue><c:MinValue>-100000000000</c:MinValue><c:Precision>").append(a.precision).append("</c:Precision>");
				break;
			case "datetime":
				sb.append("<c:Format>").append(a.format.isEmpty() ? "DateAndTime" : a.format).append("</c:Format>");
				break;
			case "boolean":
				sb.append("<c:DefaultValue>false</c:DefaultValue><c:OptionSet><c:FalseOption>");
				label(sb, "c:Label", d, "No");
				sb.append("<c:Value>0</c:Value></c:FalseOption><c:TrueOption>");
				label(sb, "c:Label", d, "Yes");
				sb.append("<c:Value>1</c:Value></c:TrueOption></c:OptionSet>");
				break;
			case "lookup": case "customer": case "owner":
				sb.append("<c:Targets xmlns:d=\"").append(ARRAYS).append("\">");
				for (String target : a.targets)
					sb.append("<d:string>").append(target).append("</d:string>");
				sb.append("</c:Targets>");
				break;
			case "picklist": case "state": case "status":
				sb.append("<c:DefaultFormValue i:nil=\"true\"/>");
				optionSet(sb, "c:OptionSet", "c:OptionSet", d, a.optionSet);
				break;
		}
		sb.append("</c:AttributeMetadata>");
	}

	// Writes an OptionSetMetadata, in an element <open>...</close> unless open is null.
	private static void optionSet(StringBuilder sb, String open, String close, CrmData d, OptionSet s) {
		sb.append(open == null ? "" : "<" + open + ">").append("<c:MetadataId>").append(CrmData.metadataId(s.name)).append("</c:MetadataId><c:HasChanged i:nil=\"true\"/>");
		label(sb, "c:DisplayName", d, s.display);
		sb.append("<c:IsCustomOptionSet>false</c:IsCustomOptionSet><c:IsGlobal>").append(s.global).append("</c:IsGlobal><c:IsManaged>false</c:IsManaged><c:Name>")
			.append(s.name).append("</c:Name><c:OptionSetType>").append(s.type).append("</c:OptionSetType><c:Options>");
		for (CrmData.Option o : s.options.values()) {
			sb.append("<c:OptionMetadata").append(s.type.equals("Picklist") ? "" : " i:type=\"c:" + s.type + "OptionMetadata\"")
				.append("><c:MetadataId i:nil=\"true\"/><c:HasChanged i:nil=\"true\"/><c:IsManaged>false</c:IsManaged>");
			label(sb, "c:Label", d, o.label);
			sb.append("<c:Value>").append(o.value).append("</c:Value>");
			if (!o.defaultStatus.isEmpty())
				sb.append("<c:DefaultStatus>").append(o.defaultStatus).append("</c:DefaultStatus><c:InvariantName>").append(CrmStandIn.esc(o.label)).append("</c:InvariantName>");
			if (!o.state.isEmpty())
				sb.append("<c:State>").append(o.state).append("</c:State>");
			sb.append("</c:OptionMetadata>");
		}
		sb.append("</c:Options>").append(close == null ? "" : "</" + close + ">");
	}
}

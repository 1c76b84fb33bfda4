/*
 * Turns a SOAP RetrieveMultiple response into entities through a state machine: nextState maps
 * each child element to a state number, onElementStart captures value types, and onElementEnd
 * stores decoded text into the shared EntityRecord current or the AttributeEntry attribute. At the
 * end of each KeyValuePairOfstringanyType under Attributes, flushEntity turns the gathered fields
 * into one or more attributes on entityWriter and resets current. At the end of each Entity, and
 * of RetrieveMultipleResult, finishEntities emits the writer and starts a new one, while nested
 * entity collections are grouped in current.entitiesByName until their owning attribute is
 * flushed.
 */
package LorlaTec;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class RetrieveMultipleParser extends SoapResponseParser
{
	/**
	 * Accumulates attributes, formatted values and paging data for the entity being built;
	 * replaced with a fresh instance after every successful emit.
	 */
	private EntityResult entityWriter;
	/**
	 * Scratch record shared by all element handlers; its fields fill as elements close and are
	 * cleared by flushEntity after each attribute pair, so one pair's data is gone once that pair
	 * ends.
	 */
	private EntityRecord current;
	/**
	 * Entry for the nested pair being read inside an entity collection; appended to
	 * current.attributeEntries and replaced when that pair closes (state 37).
	 */
	private AttributeEntry attribute;
	/**
	 * Snapshots of flushed attributes keyed by attribute name, so a repeated name keeps only the
	 * last; cleared after each entity is emitted.
	 */
	private Hashtable records;
	private static final int TAG_ENVELOPE = 0;
	private static final int TAG_BODY = 1;
	private static final int TAG_RETRIEVE_MULTIPLE_RESPONSE = 2;
	private static final int TAG_RETRIEVE_MULTIPLE_RESULT = 3;
	private static final int TAG_ENTITIES = 4;
	private static final int TAG_ENTITY_NAME = 5;
	private static final int TAG_MORE_RECORDS = 6;
	private static final int TAG_PAGING_COOKIE = 7;
	private static final int TAG_TOTAL_RECORD_COUNT = 8;
	private static final int TAG_TOTAL_RECORD_COUNT_LIMIT_EXCEEDED = 9;
	private static final int TAG_ENTITY = 10;
	private static final int TAG_ENTITY_CHILD = 11;
	private static final int TAG_ATTRIBUTES = 12;
	private static final int TAG_ENTITY_STATE = 13;
	private static final int TAG_FORMATTED_VALUES = 14;
	private static final int TAG_ID = 15;
	private static final int TAG_LOGICAL_NAME = 16;
	private static final int TAG_RELATED_ENTITIES = 17;
	private static final int TAG_KEY_VALUE_PAIR_ANY = 18;
	private static final int TAG_KEY_VALUE_PAIR_STRING = 19;
	private static final int TAG_KEY = 20;
	private static final int TAG_VALUE = 21;
	private static final int TAG_STRING_KEY = 22;
	private static final int TAG_STRING_VALUE = 23;
	private static final int TAG_ENTITIES_ALIAS = 24;
	private static final int TAG_ATTRIBUTE_LOGICAL_NAME = 25;
	private static final int TAG_ENTITY_LOGICAL_NAME = 26;
	private static final int TAG_ENTITY_ID = 27;
	private static final int TAG_ENTITY_LOGICAL_NAME_ALT = 28;
	private static final int TAG_NAME = 29;
	private static final int TAG_VALUE_ELEMENT = 30;
	private static final int TAG_ALIASED_ENTITY = 31;
	private static final int TAG_REFERENCE_ID = 32;
	private static final int TAG_REFERENCE_LOGICAL_NAME = 33;
	private static final int TAG_REFERENCE_NAME = 34;
	private static final int TAG_REFERENCE_VALUE = 35;
	private static final int TAG_ATTRIBUTES_ALIAS = 36;
	private static final int TAG_ENTITY_ID_ATTR = 45;
	private static final int TAG_KEY_VALUE_PAIR_ATTR = 37;
	private static final int TAG_ATTR_KEY = 38;
	private static final int TAG_ATTR_VALUE = 39;
	private static final int TAG_ATTR_ID = 40;
	private static final int TAG_ATTR_NAME = 41;
	private static final int TAG_ATTR_LOGICAL_NAME = 42;
	private static final int TAG_ATTR_VALUE_ALT = 50;
	private static final int TAG_OPTION_SET_VALUE = 43;
	private static final int TAG_OPTION_SET_VALUE_VALUE = 44;
	private static final int TAG_NONE = 255;
	
	public RetrieveMultipleParser(final SoapOperation operation) {
		super(operation);
		this.entityWriter = null;
		this.current = null;
		this.attribute = new AttributeEntry();
		this.records = new Hashtable();
		this.entityWriter = new EntityResult();
		this.current = new EntityRecord();
		this.records = new Hashtable();
	}
	
	/**
	 * Records the type of an element as it opens, before its children are read: state 21 is an
	 * attribute's value and sets valueType, state 30 is a Value nested in it and sets
	 * aliasValueType; flushEntity branches on both.
	 */
	@Override
	protected void onElementStart(final int state, final String name) {
		if (state == 21) {
			this.current.valueType = this.getElementType();
		}
		else if (state == 30) {
			this.current.aliasValueType = this.getElementType();
		}
	}
	
	/**
	 * Inner elements close before outer ones, so every field nested inside a value is already set
	 * when its enclosing pair ends and triggers flushEntity.
	 */
	@Override
	protected void onElementEnd(final int state, final String name, final String text) {
		final String value = StringUtil.decodeText(text);
		switch (state) {
			// Emits the writer created after the last entity, carrying whatever was read since
			// then, such as MoreRecords and PagingCookie when they follow Entities.
			case 4: {
				this.finishEntities();
				break;
			}
			case 7: {
				this.entityWriter.moreRecords = value;
				break;
			}
			// Reads the buffered elementText instead of value so unescapeXml sees the escaped text
			// before decoding; the result is re-encoded, so pagingCookie is kept in encoded form.
			case 8: {
				String unescapeXml = this.elementText.toString();
				unescapeXml = this.unescapeXml(unescapeXml);
				this.entityWriter.pagingCookie = StringUtil.decodeText(unescapeXml);
				this.entityWriter.pagingCookie = StringUtil.encodeText(this.entityWriter.pagingCookie);
				break;
			}
			// End of one Entity: finishEntities stamps the writer with recordId and emits it.
			case 11: {
				this.finishEntities();
				break;
			}
			// Kept in current rather than on the writer; because flushEntity clears it, the
			// entity's LogicalName must close after its last attribute pair to survive until the
			// Entity ends.
			case 16: {
				this.current.recordId = value;
				break;
			}
			// The whole attribute pair has closed, so its key, value and nested fields are all
			// present in current.
			case 18: {
				this.flushEntity();
				break;
			}
			// Formatted values go straight to the writer; pairKey and pairValue are simply
			// overwritten by the next pair.
			case 19: {
				this.entityWriter.addFormattedValue(this.current.pairKey, this.current.pairValue);
				break;
			}
			case 30: {
				this.current.aliasValue = value;
				break;
			}
			case 20: {
				this.current.attributeName = value;
				break;
			}
			case 21: {
				this.current.rawValue = value;
				break;
			}
			case 27: {
				this.current.entityId = value;
				break;
			}
			// Id of an entity nested in a collection value: the entries gathered from its
			// Attributes since the previous Id are filed under attributeName, ':' and the id, e.g.
			// 'to:abc', and a new list starts for the next nested entity.
			case 45: {
				this.current.entitiesByName.put(this.current.attributeName + ":" + value, this.current.attributeEntries);
				this.current.attributeEntries = new ArrayList();
				break;
			}
			case 29: {
				this.current.entityName = value;
				break;
			}
			case 22: {
				this.current.pairKey = value;
				break;
			}
			case 23: {
				this.current.pairValue = value;
				break;
			}
			case 26: {
				this.current.aliasEntityName = value;
				break;
			}
			case 28: {
				this.current.entityLogicalName = value;
				break;
			}
			case 32: {
				this.current.aliasId = value;
				break;
			}
			case 33: {
				this.current.aliasReferenceLogicalName = value;
				break;
			}
			case 34: {
				this.current.aliasReferenceName = value;
				break;
			}
			case 35: {
				this.current.optionSetValue = value;
				break;
			}
			case 25: {
				this.current.aliasAttributeName = value;
				break;
			}
			// Nested pair finished: the filled entry is kept and a new one started, so each stored
			// entry belongs to one pair.
			case 37: {
				this.current.attributeEntries.add(this.attribute);
				this.attribute = new AttributeEntry();
				break;
			}
			case 38: {
				this.current.attributeKey = value;
				this.attribute.attributeName = value;
				break;
			}
			// A nested Value (state 50) closes before this outer value, so its text wins; the
			// outer text is used only when no nested Value filled the field.
			case 39: {
				if (StringUtil.isNullOrEmpty(this.attribute.attributeValue)) {
					this.attribute.attributeValue = value;
					break;
				}
				break;
			}
			case 50: {
				this.attribute.attributeValue = value;
				break;
			}
			// Joins option values with ';': values 1, 3 and 7 give '1', then '1;3', then '1;3;7';
			// flushEntity's reset empties it between attributes.
			case 44: {
				this.current.optionValues = new StringBuilder().append(this.current.optionValues).append(StringUtil.isNullOrEmpty(this.current.optionValues) ? value : (";" + value)).toString();
				break;
			}
			case 40: {
				this.attribute.attributeId = value;
				break;
			}
			case 41: {
				this.attribute.attributeDisplayName = value;
				break;
			}
			case 42: {
				this.attribute.attributeLogicalName = value;
				break;
			}
		}
	}
	
	// Maps the current parser state and a child element name to the next state; SKIP means the element is ignored.
	@Override
	protected int nextState(final int state, final String localName) {
		// Example path from state 0: Envelope, Body, RetrieveMultipleResponse,
		// RetrieveMultipleResult, Entities, Entity, Attributes, KeyValuePairOfstringanyType, key
		// moves through states 1, 2, 3, 4, 5, 11, 12, 18 and ends at 20.
		switch (state) {
			case 0: {
				return localName.equals("Envelope") ? 1 : SKIP;
			}
			case 1: {
				return localName.equals("Body") ? 2 : SKIP;
			}
			case 2: {
				return localName.equals("RetrieveMultipleResponse") ? 3 : SKIP;
			}
			case 3: {
				return localName.equals("RetrieveMultipleResult") ? 4 : SKIP;
			}
			case 4: {
				if (localName.equals("Entities")) {
					return 5;
				}
				if (localName.equals("EntityName")) {
					return 6;
				}
				if (localName.equals("MoreRecords")) {
					return 7;
				}
				if (localName.equals("PagingCookie")) {
					return 8;
				}
				if (localName.equals("TotalRecordCount")) {
					return 9;
				}
				return localName.equals("TotalRecordCountLimitExceeded") ? 10 : SKIP;
			}
			case 5: {
				return localName.equals("Entity") ? 11 : SKIP;
			}
			case 11: {
				if (localName.equals("Attributes")) {
					return 12;
				}
				if (localName.equals("EntityState")) {
					return 13;
				}
				if (localName.equals("FormattedValues")) {
					return 14;
				}
				if (localName.equals("Id")) {
					return 15;
				}
				if (localName.equals("LogicalName")) {
					return 16;
				}
				return localName.equals("RelatedEntities") ? 17 : SKIP;
			}
			case 12: {
				return localName.equals("KeyValuePairOfstringanyType") ? 18 : SKIP;
			}
			// Pairs inside a nested entity's Attributes use states 37 to 42 and 50, which write to
			// attribute instead of current.
			case 36: {
				return localName.equals("KeyValuePairOfstringanyType") ? 37 : SKIP;
			}
			case 14: {
				return localName.equals("KeyValuePairOfstringstring") ? 19 : SKIP;
			}
			case 18: {
				if (localName.equals("key")) {
					return 20;
				}
				return localName.equals("value") ? 21 : SKIP;
			}
			case 37: {
				if (localName.equals("key")) {
					return 38;
				}
				return localName.equals("value") ? 39 : SKIP;
			}
			case 39: {
				if (localName.equals("Id")) {
					return 40;
				}
				if (localName.equals("Name")) {
					return 41;
				}
				if (localName.equals("LogicalName")) {
					return 42;
				}
				return localName.equals("Value") ? 50 : SKIP;
			}
			case 19: {
				if (localName.equals("key")) {
					return 22;
				}
				return localName.equals("value") ? 23 : SKIP;
			}
			case 43: {
				return localName.equals("Value") ? 44 : SKIP;
			}
			case 24: {
				return localName.equals("Entity") ? 31 : SKIP;
			}
			// Children of an attribute's value: reference fields (Id, Name, LogicalName),
			// aliased-value fields, a nested Entities collection, OptionSetValue items, or a
			// nested Value.
			case 21: {
				if (localName.equals("AttributeLogicalName")) {
					return 25;
				}
				if (localName.equals("Entities")) {
					return 24;
				}
				if (localName.equals("EntityLogicalName")) {
					return 26;
				}
				if (localName.equals("Id")) {
					return 27;
				}
				if (localName.equals("LogicalName")) {
					return 28;
				}
				if (localName.equals("Name")) {
					return 29;
				}
				if (localName.equals("OptionSetValue")) {
					return 43;
				}
				return localName.equals("Value") ? 30 : SKIP;
			}
			// Inside a nested Value, Id, Name and LogicalName fill the alias reference fields and
			// Value fills optionSetValue, which flushEntity reads for aliased money and option set
			// values.
			case 30: {
				if (localName.equals("Id")) {
					return 32;
				}
				if (localName.equals("Name")) {
					return 34;
				}
				if (localName.equals("Value")) {
					return 35;
				}
				return localName.equals("LogicalName") ? 33 : SKIP;
			}
			case 31: {
				if (localName.equals("Attributes")) {
					return 36;
				}
				return localName.equals("Id") ? 45 : SKIP;
			}
			default: {
				return SKIP;
			}
		}
	}
	
	// Repairs a malformed escape sequence that can appear in the raw paging cookie.
	private String unescapeXml(String s) {
		// Example: 'a&amp;;&ltb' becomes 'a&gt;&ltb'; a string without the sequence comes back
		// unchanged.
		if (s.contains("&amp;;&lt")) {
			s = s.replace("&amp;;&lt", "&gt;&lt");
		}
		return s;
	}
	
	/**
	 * Converts the fields of one finished attribute pair into writer attributes chosen by
	 * valueType, then snapshots current into records and resets it for the next pair.
	 */
	private void flushEntity() {
		// A nested Value overrides the raw text for every type but aliasedvalue, whose nested
		// Value belongs to the aliased branch below; e.g. money with a nested Value of 12.5 gives
		// resolvedValue '12.5'.
		if (!StringUtil.isNullOrEmpty(this.current.aliasValue) && !StringUtil.equalsIgnoreCase(this.current.valueType, "aliasedvalue")) {
			this.current.resolvedValue = this.current.aliasValue;
		}
		// Money and option set values take their number only from the nested Value, never from the
		// outer text.
		if (StringUtil.equalsIgnoreCase(this.current.valueType, "money") || StringUtil.equalsIgnoreCase(this.current.valueType, "optionsetvalue")) {
			this.entityWriter.addAttribute(this.current.attributeName, this.current.resolvedValue, this.current.valueType);
		}
		else if (StringUtil.equalsIgnoreCase(this.current.valueType, "entityreference")) {
			// A reference becomes three attributes: key 'ownerid' gives ownerid_id, ownerid_name
			// and ownerid_logicalname.
			this.entityWriter.addAttribute(this.current.attributeName + "_id", this.current.entityId, this.current.valueType);
			this.entityWriter.addAttribute(this.current.attributeName + "_name", this.current.entityName, this.current.valueType);
			this.entityWriter.addAttribute(this.current.attributeName + "_logicalname", this.current.entityLogicalName, this.current.valueType);
		}
		else if (StringUtil.equalsIgnoreCase(this.current.valueType, "entitycollection")) {
			// Each nested entity group either adds its party reference to the id, name and
			// logical-name lists or, with no party entry but some addressused values, counts as
			// one external recipient; lists are ';'-terminated and follow the Hashtable's
			// enumeration order, not document order.
			final StringBuilder ids = new StringBuilder();
			final StringBuilder names = new StringBuilder();
			final StringBuilder logicalNames = new StringBuilder();
			int externalCount = 0;
			final StringBuilder externalAddresses = new StringBuilder();
			final Enumeration<String> keys = this.current.entitiesByName.keys();
			while (keys.hasMoreElements()) {
				boolean hasParty = false;
				final String nextElement = keys.nextElement();
				final StringBuilder addresses = new StringBuilder();
				final ArrayList<AttributeEntry> list = this.current.entitiesByName.get(nextElement);
				for (int i = 0; i < list.size(); ++i) {
					final AttributeEntry attributeEntry = list.get(i);
					if (StringUtil.equalsIgnoreCase(attributeEntry.attributeName, CrmConstants.partyId)) {
						hasParty = true;
						if (!StringUtil.isNullOrEmpty(attributeEntry.attributeId)) {
							ids.append(attributeEntry.attributeId).append(";");
						}
						// Names keep a slot for every party entry, using 'NULL' when the display
						// name is empty, while empty ids and logical names are skipped.
						names.append(StringUtil.isNullOrEmpty(attributeEntry.attributeDisplayName) ? "NULL" : attributeEntry.attributeDisplayName).append(";");
						if (!StringUtil.isNullOrEmpty(attributeEntry.attributeLogicalName)) {
							logicalNames.append(attributeEntry.attributeLogicalName).append(";");
						}
					}
					else if (StringUtil.equalsIgnoreCase(attributeEntry.attributeName, "addressused")) {
						addresses.append(attributeEntry.attributeValue).append(";");
					}
				}
				// Entries without a party reference are external addresses.
				if (!hasParty && addresses.length() > 0) {
					++externalCount;
					externalAddresses.append(addresses.toString());
				}
			}
			// External addresses go after all party names, and ids and logical names get one
			// 'external;' per external group; e.g. party Ann with id 1 plus one external x@y gives
			// ids '1;external;' and names 'Ann;x@y;'.
			if (externalAddresses.length() > 0) {
				names.append(externalAddresses.toString());
				for (int k = 0; k < externalCount; ++k) {
					ids.append("external;");
					logicalNames.append("external;");
				}
			}
			this.entityWriter.addAttribute(this.current.attributeName + "_ids", ids.toString(), this.current.valueType);
			this.entityWriter.addAttribute(this.current.attributeName + "_names", names.toString(), this.current.valueType);
			this.entityWriter.addAttribute(this.current.attributeName + "_logicalnames", logicalNames.toString(), this.current.valueType);
		}
		else if (StringUtil.equalsIgnoreCase(this.current.valueType, "aliasedvalue")) {
			// Aliased values carry the alias entity and attribute names; money and option set
			// aliases read optionSetValue, references split into three like above, and an aliased
			// entity collection adds nothing.
			if (StringUtil.equalsIgnoreCase(this.current.aliasValueType, "money") || StringUtil.equalsIgnoreCase(this.current.aliasValueType, "optionsetvalue")) {
				this.entityWriter.addAliasedAttribute(this.current.attributeName, this.current.optionSetValue, this.current.aliasValueType, this.current.aliasEntityName, this.current.aliasAttributeName);
			}
			else if (StringUtil.equalsIgnoreCase(this.current.aliasValueType, "entityreference")) {
				this.entityWriter.addAliasedAttribute(this.current.attributeName + "_id", this.current.aliasId, this.current.aliasValueType, this.current.aliasEntityName, this.current.aliasAttributeName);
				this.entityWriter.addAliasedAttribute(this.current.attributeName + "_name", this.current.aliasReferenceName, this.current.aliasValueType, this.current.aliasEntityName, this.current.aliasAttributeName);
				this.entityWriter.addAliasedAttribute(this.current.attributeName + "_logicalname", this.current.aliasReferenceLogicalName, this.current.aliasValueType, this.current.aliasEntityName, this.current.aliasAttributeName);
			}
			else if (!StringUtil.equalsIgnoreCase(this.current.aliasValueType, "entitycollection")) {
				this.entityWriter.addAliasedAttribute(this.current.attributeName, this.current.aliasValue, this.current.aliasValueType, this.current.aliasEntityName, this.current.aliasAttributeName);
			}
		}
		else if (StringUtil.equalsIgnoreCase(this.current.valueType, "optionsetvaluecollection")) {
			// Writes the ';'-joined list built by case 44.
			this.entityWriter.addAttribute(this.current.attributeName, this.current.optionValues, this.current.valueType);
		}
		else {
			// Plain types fall back to the raw text when no nested Value filled resolvedValue.
			this.entityWriter.addAttribute(this.current.attributeName, StringUtil.isNullOrEmpty(this.current.resolvedValue) ? this.current.rawValue : this.current.resolvedValue, this.current.valueType);
		}
		// The copy holds its own attributeEntries list, so the reset that follows clears current
		// without emptying the stored snapshot.
		this.records.put(this.current.attributeName, new EntityRecord(this.current));
		this.current.reset();
	}
	
	/**
	 * Stamps the writer with recordId, emits it, then clears records and starts a new writer; on
	 * failure the message goes to errorMessage instead of being thrown, and the old writer and
	 * records stay in place.
	 */
	private void finishEntities() {
		try {
			this.entityWriter.logicalName = this.current.recordId;
			this.emitEntity(this.entityWriter);
			this.records.clear();
			this.entityWriter = new EntityResult();
		}
		catch (Exception e) {
			this.errorMessage = StringUtil.format("The XML could not be parsed: {0}", new String[] { ExceptionMessages.describe(e) });
		}
	}
	
	/**
	 * Mutable set of the text fields of one attribute pair plus the entries of nested entities;
	 * every string starts and resets as ''.
	 */
	class EntityRecord
	{
		public String attributeName;
		public String valueType;
		public String rawValue;
		public String resolvedValue;
		public String optionValues;
		public String recordId;
		public String entityId;
		public String entityName;
		public String entityLogicalName;
		public String attributeKey;
		public String aliasEntityName;
		public String aliasAttributeName;
		public String aliasName;
		public String aliasValue;
		public String aliasValueType;
		public String optionSetValue;
		public String aliasId;
		public String aliasReferenceName;
		public String aliasReferenceLogicalName;
		public String pairKey;
		public String pairValue;
		/**
		 * Collects nested pairs until the nested entity's Id closes (state 45).
		 */
		public ArrayList<AttributeEntry> attributeEntries;
		/**
		 * Groups of nested pairs keyed by attributeName, ':' and the nested entity's id.
		 */
		public Hashtable<String, ArrayList<AttributeEntry>> entitiesByName;
		
		/**
		 * Clears every field, including recordId and optionValues, and empties both collections in
		 * place rather than replacing them.
		 */
		public void reset() {
			this.attributeName = "";
			this.valueType = "";
			this.rawValue = "";
			this.resolvedValue = "";
			this.recordId = "";
			this.optionValues = "";
			this.entityId = "";
			this.entityName = "";
			this.entityLogicalName = "";
			this.attributeKey = "";
			this.aliasEntityName = "";
			this.aliasAttributeName = "";
			this.aliasName = "";
			this.aliasValue = "";
			this.aliasValueType = "";
			this.optionSetValue = "";
			this.aliasId = "";
			this.aliasReferenceName = "";
			this.aliasReferenceLogicalName = "";
			this.pairKey = "";
			this.pairValue = "";
			this.attributeEntries.clear();
			this.entitiesByName.clear();
		}
		
		/**
		 * The collections must exist before reset runs, since reset clears them.
		 */
		public EntityRecord() {
			this.attributeName = "";
			this.valueType = "";
			this.rawValue = "";
			this.resolvedValue = "";
			this.optionValues = "";
			this.recordId = "";
			this.entityId = "";
			this.entityName = "";
			this.entityLogicalName = "";
			this.attributeKey = "";
			this.aliasEntityName = "";
			this.aliasAttributeName = "";
			this.aliasName = "";
			this.aliasValue = "";
			this.aliasValueType = "";
			this.optionSetValue = "";
			this.aliasId = "";
			this.aliasReferenceName = "";
			this.aliasReferenceLogicalName = "";
			this.pairKey = "";
			this.pairValue = "";
			this.attributeEntries = new ArrayList<AttributeEntry>();
			this.entitiesByName = new Hashtable<String, ArrayList<AttributeEntry>>();
			this.reset();
		}
		
		/**
		 * Copies the fields flushEntity has already used, and the attribute entries into a new
		 * list; recordId, optionValues and entitiesByName start empty in the copy.
		 */
		public EntityRecord(final EntityRecord entityRecord) {
			this.attributeName = "";
			this.valueType = "";
			this.rawValue = "";
			this.resolvedValue = "";
			this.recordId = "";
			this.optionValues = "";
			this.entityId = "";
			this.entityName = "";
			this.entityLogicalName = "";
			this.attributeKey = "";
			this.aliasEntityName = "";
			this.aliasAttributeName = "";
			this.aliasName = "";
			this.aliasValue = "";
			this.aliasValueType = "";
			this.optionSetValue = "";
			this.aliasId = "";
			this.aliasReferenceName = "";
			this.aliasReferenceLogicalName = "";
			this.pairKey = "";
			this.pairValue = "";
			this.attributeEntries = new ArrayList<AttributeEntry>();
			this.entitiesByName = new Hashtable<String, ArrayList<AttributeEntry>>();
			this.attributeName = entityRecord.attributeName;
			this.valueType = entityRecord.valueType;
			this.rawValue = entityRecord.rawValue;
			this.resolvedValue = entityRecord.resolvedValue;
			this.entityId = entityRecord.entityId;
			this.entityName = entityRecord.entityName;
			this.entityLogicalName = entityRecord.entityLogicalName;
			this.attributeKey = entityRecord.attributeKey;
			this.aliasEntityName = entityRecord.aliasEntityName;
			this.aliasAttributeName = entityRecord.aliasAttributeName;
			this.aliasName = entityRecord.aliasName;
			this.aliasValueType = entityRecord.aliasValueType;
			this.aliasValue = entityRecord.aliasValue;
			this.optionSetValue = entityRecord.optionSetValue;
			this.aliasId = entityRecord.aliasId;
			this.aliasReferenceName = entityRecord.aliasReferenceName;
			this.aliasReferenceLogicalName = entityRecord.aliasReferenceLogicalName;
			this.pairKey = entityRecord.pairKey;
			this.pairValue = entityRecord.pairValue;
			this.attributeEntries.addAll(entityRecord.attributeEntries);
		}
	}
	
	/**
	 * One key/value pair from a nested entity's Attributes: the key, the plain or nested value,
	 * and a reference's id, name and logical name.
	 */
	class AttributeEntry
	{
		public String attributeName;
		public String attributeValue;
		public String attributeId;
		public String attributeDisplayName;
		public String attributeLogicalName;
		
		public void reset() {
			this.attributeLogicalName = "";
			this.attributeDisplayName = "";
			this.attributeId = "";
			this.attributeValue = "";
			this.attributeName = "";
		}
		
		/**
		 * Leaves every field null until set; case 39 relies on the null-or-empty check for its
		 * first value.
		 */
		private AttributeEntry() {
		}
	}
}

/*
 * Turns a parsed SQL-style query command into fetch XML text, using entity metadata keyed by
 * lowercase logical name to swap query column names for source column names. toFetchXml writes the
 * fetch header and calls buildEntity, which builds a LinkGraph of the joins and passes the root
 * entity to buildEntityBody. buildEntityBody emits attributes, filters and orders, then calls
 * buildLinks and buildLink to nest one link-entity per join, recursing into buildEntityBody for
 * each joined entity. The full column list and filter tree are walked again at every entity level,
 * and each level keeps only the parts that belong to it. Aggregate mode is decided from the
 * group-bys and registered aggregate functions, and it switches attributes to groupby or aggregate
 * form.
 */
package LorlaTec;

import java.util.Hashtable;

public class FetchXmlBuilder
{
	/**
	 * Read only by appendCondition, for the "supportenhancedsql" setting that decides whether
	 * unsupported reference-column filters are dropped or rejected.
	 */
	CrmConnection connection = null;
	/**
	 * May be null; mapName then passes entity names through unchanged. buildEntity also hands it
	 * to each LinkGraph.
	 */
	NameMapper nameMapper = null;

	public FetchXmlBuilder(CrmConnection connection, NameMapper nameMapper)
	{
		this.connection = connection;
		this.nameMapper = nameMapper;
	}

	/**
	 * Every line in the output ends with CRLF. The aggregate flag is computed here and again in
	 * buildAttributes from the same command and registry. For example, a command with a GROUP BY
	 * produces a fetch element with aggregate="true" wrapping one entity element.
	 */
	public String toFetchXml(SavedQueryCommand command, Hashtable<String, EntityMetadata> metadatas, AggregateRegistry aggregateRegistry,
			boolean useNameForPicklistValue) throws CrmException
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<fetch version=\"1.0\" output-format=\"xml-platform\" mapping=\"logical\" distinct=\"false\"");

		if (hasAggregate(command, aggregateRegistry))
		{
			sb.append(" aggregate=\"true\"");
		}
		sb.append(">").append("\r\n");

		sb.append(buildEntity(command, metadatas, aggregateRegistry, useNameForPicklistValue)).append("\r\n");

		sb.append("</fetch>");

		return sb.toString();
	}

	private String buildEntity(SavedQueryCommand command, Hashtable<String, EntityMetadata> metadatas, AggregateRegistry aggregateRegistry,
			boolean useNameForPicklistValue) throws CrmException
	{
		StringBuilder sb = new StringBuilder();

		// One graph is built per query and shared by every nested buildEntityBody call. It is how
		// each entity level finds the joins hanging off it.
		LinkGraph graph = new LinkGraph(command.getRootEntity(), command.getJoins());
		graph.setNameMapper(nameMapper);

		// The name is lowercased before mapping, so the emitted entity name is lowercase unless
		// the mapper changes it.
		String entityName = mapName(nameMapper, command.getRootEntity().getLogicalName().toLowerCase());

		sb.append("<entity name=\"").append(entityName).append("\">").append("\r\n");

		sb.append(buildEntityBody(command.getRootEntity(), graph, command, metadatas, aggregateRegistry, useNameForPicklistValue));

		sb.append("</entity>");

		return sb.toString();
	}

	/**
	 * Emits one entity level in a fixed order: attributes, filters, orders, then link-entities.
	 * This order keeps a level's own elements ahead of its nested joins. Joined entities reuse
	 * this method through buildLink, so rootEntity is whichever entity is being rendered, not
	 * necessarily the query root.
	 */
	private String buildEntityBody(NameEntry rootEntity, LinkGraph graph, SavedQueryCommand command, Hashtable<String, EntityMetadata> metadatas,
			AggregateRegistry aggregateRegistry, boolean useNameForPicklistValue) throws CrmException
	{
		StringBuilder sb = new StringBuilder();

		// No line break is added after the attributes, because buildAttributes already ends each
		// aggregate-pass line with CRLF. In the all-columns pass the last line has no trailing
		// break.
		String tempAttrs = buildAttributes(command, metadatas, aggregateRegistry, rootEntity);
		if (!StringUtil.isNullOrEmpty(tempAttrs))
		{
			sb.append(tempAttrs);
		}
		String tempFilters = buildFilters(rootEntity, command, metadatas, useNameForPicklistValue);
		if (!StringUtil.isNullOrEmpty(tempFilters))
		{
			sb.append(tempFilters).append("\r\n");
		}
		String tempOrders = buildOrders(command, rootEntity, metadatas);
		if (!StringUtil.isNullOrEmpty(tempOrders))
		{
			sb.append(tempOrders).append("\r\n");
		}
		// Links come last, so each link-entity follows the filters and orders of its parent
		// entity.
		String tmpLinks = buildLinks(rootEntity, graph, command, metadatas, aggregateRegistry, useNameForPicklistValue);
		if (!StringUtil.isNullOrEmpty(tmpLinks))
		{
			sb.append(tmpLinks).append("\r\n");
		}
		return sb.toString();

	}

	/**
	 * Makes two passes over the select list. The first pass expands any * aimed at this entity
	 * into every metadata attribute. Only when no * applies does the second pass emit each
	 * explicitly selected column that belongs to this entity, through buildAggregateAttribute.
	 * Returns "" when nothing applies.
	 */
	private String buildAttributes(SavedQueryCommand command, Hashtable<String, EntityMetadata> metadatas, AggregateRegistry aggregateRegistry,
			NameEntry root) throws CrmException
	{
		boolean isAggregate = hasAggregate(command, aggregateRegistry);
		boolean allColumns = false;
		StringBuilder sb = new StringBuilder();
		for (ColumnMapping col : command.getColumns())
		{
			if (!(col instanceof AllColumns))
			{
				continue;
			}
			NameEntry entity = col.getEntity();
			// An unqualified * applies at every level. A qualified * applies only when its alias
			// matches this entity's alias, ignoring case.
			if (entity != null && !StringUtil.equalsIgnoreCase(entity.getAlias(), root.getAlias()))
			{
				continue;
			}
			allColumns = true;
			// Metadata is looked up by the lowercase logical name, which is the same key findTable
			// uses.
			EntityMetadata metadata = metadatas.get(root.getLogicalName().toLowerCase());
			for (int i = 0; i < metadata.getAttributeCount(); i++)
			{
				// buildColumnAttribute returns "" for attributes it cannot map, and the check
				// below drops those.
				String tmp = buildColumnAttribute(command, root, col, metadata.getAttribute(i), metadata, isAggregate);
				if (StringUtil.isNullOrEmpty(tmp))
				{
					continue;
				}
				// Entries here are joined by CRLF with no trailing break, unlike the second pass.
				if (sb.length() > 0)
				{
					sb.append("\r\n").append(tmp);
				}
				else
				{
					sb.append(tmp);
				}
			}
		}
		if (!allColumns)
		{

			// One table per buildAttributes call. It stops a lookup, customer or owner source
			// column from being emitted twice within this entity, and it never carries over to
			// another entity level.
			Hashtable<String, String> aggregateCols = new Hashtable<String, String>();
			for (ColumnMapping col : command.getColumns())
			{
				NameEntry entity = col.getEntity();
				if (entity != null)
				{
					// A qualified column belongs here when the entity found by its table key has
					// this entity's logical name.
					if (!StringUtil.equalsIgnoreCase(command.findEntity(entity.getTableKey()).getLogicalName(), root.getLogicalName()))
					{
						continue;
					}
				}
				else
				{
					// An unqualified column is taken to belong to the command's root entity, so it
					// is emitted only at the level whose logical name matches the root's.
					if (!StringUtil.equalsIgnoreCase(command.getRootEntity().getLogicalName(), root.getLogicalName()))
					{
						continue;
					}
				}

				String tmp = buildAggregateAttribute(command, col, root, aggregateRegistry, metadatas, isAggregate, aggregateCols);
				if (!StringUtil.isNullOrEmpty(tmp))
				{
					sb.append(tmp).append("\r\n");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Adds one extra attribute for each comma-separated name in the field's ExtraCombineKey
	 * property. Each entry is prefixed with CRLF, so it can be appended directly after an
	 * attribute line.
	 */
	private String buildExtraCombineAttributes(SavedQueryCommand command, ColumnMapping col, NameEntry root, String fieldName,
			EntityMetadata metadata) throws CrmException
	{
		StringBuilder sb = new StringBuilder();
		String combineKey = metadata.getAttributeProperty(fieldName, "ExtraCombineKey");
		String[] keyColumns = StringUtil.split(combineKey, ",");
		for (int i = 0; i < keyColumns.length; i++)
		{
			String attribute = keyColumns[i];
			// Without query aliases, empty key entries are skipped. With aliases, every entry is
			// emitted.
			if (!command.usesAliases())
			{
				if (!StringUtil.isNullOrEmpty(attribute))
				{
					String alias = "ExtraCombineKey_" + attribute;
					sb.append("\r\n").append("<attribute name=\"").append(attribute).append("\" alias=\"").append(alias).append("\"/>");
				}
			}
			else
			{
				NameEntry entry = (col.getEntity() == null) ? root : col.getEntity();
				// Example: with table key "t1" and key "k1", the alias is "t1.ExtraCombineKey_k1".
				// Without aliases it would be "ExtraCombineKey_k1".
				String alias = StringUtil.format("{0}.ExtraCombineKey_{1}", new String[] { entry.getTableKey(), attribute });
				sb.append("\r\n").append("<attribute name=\"").append(attribute).append("\" alias=\"").append(alias).append("\"/>");
			}

		}
		return sb.toString();
	}

	/**
	 * Builds the attribute XML for one metadata attribute during * expansion. An attribute with no
	 * sourceColumnName or no DataSourceDataType yields "", and the caller drops it.
	 */
	private String buildColumnAttribute(SavedQueryCommand query, NameEntry root, ColumnMapping col, AttributeMetadata attrMeta,
			EntityMetadata metadata, boolean isAggregate) throws CrmException
	{
		String logicalName = attrMeta.getName();
		StringBuilder sb = new StringBuilder();

		String sourceColumn = metadata.getAttributeProperty(logicalName, "sourceColumnName");
		String internalColumnName = metadata.getAttributeProperty(logicalName, "internalcolumnname");
		String type = metadata.getAttributeProperty(logicalName, "DataSourceDataType");
		if (sourceColumn != null && type != null)
		{
			String referenceName = metadata.getAttributeProperty(logicalName, "referenceName");
			String[] tmpSourceColumns = null;
			String mappingAttribute = attrMeta.getProperty("MappingAttribute");
			if (!StringUtil.isNullOrEmpty(mappingAttribute))
			{
				// MappingAttribute lists the real columns separated by ";". An absent property or
				// a single entry takes the one-column path below.
				tmpSourceColumns = StringUtil.splitList(mappingAttribute, true, ";");
			}

			if (tmpSourceColumns == null || tmpSourceColumns.length == 1)
			{
				if (!StringUtil.isNullOrEmpty(referenceName))
				{
					// A field with a referenceName is emitted only when that name is "id" or
					// "ids". Any other reference name returns "" at once, so its extra combine
					// keys are skipped as well.
					if (StringUtil.equalsIgnoreCase(referenceName, "id") || StringUtil.equalsIgnoreCase(referenceName, "ids"))
					{
						sb.append("<attribute name=\"").append(sourceColumn).append("\"");
					}
					else
					{
						return "";
					}
				}
				else
				{
					sb.append("<attribute name=\"").append(sourceColumn).append("\"");
				}
				// In aggregate mode every expanded column becomes a group-by column aliased by its
				// internalcolumnname.
				if (isAggregate)
				{
					sb.append(" groupby=\"true\" alias=\"").append(internalColumnName).append("\"");
				}
				sb.append("/>");
			}
			else
			{
				// A multi-column mapping emits one attribute per mapped column, each ending in
				// CRLF. In aggregate mode each is aliased by its own column name. Example: "a;b"
				// yields attributes a and b.
				for (int i = 0; i < tmpSourceColumns.length; i++)
				{
					sb.append("<attribute name=\"").append(tmpSourceColumns[i]).append("\"");
					if (isAggregate)
					{
						sb.append(" groupby=\"true\" alias=\"").append(tmpSourceColumns[i]).append("\"");
					}
					sb.append("/>\r\n");
				}
			}
			if (!StringUtil.isNullOrEmpty(metadata.getAttributeProperty(logicalName, "ExtraCombineKey")))
			{
				String tmp = buildExtraCombineAttributes(query, col, root, logicalName, metadata);
				if (!StringUtil.isNullOrEmpty(tmp))
				{
					sb.append(tmp);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Builds the attribute XML for one selected column or aggregate call. The target column is
	 * resolved in three steps: unwrap a registered aggregate function to its single argument,
	 * follow a select-list alias to its underlying column, then map that column through the
	 * metadata of its entity. Returns "" when the table or attribute is unknown, or when a
	 * lookup-type source column was already emitted for this entity.
	 */
	private String buildAggregateAttribute(AliasedQuery query, ColumnMapping col, NameEntry root, AggregateRegistry aggregateRegistry,
			Hashtable<String, EntityMetadata> metadatas, boolean isAggregate, Hashtable<String, String> aggregateCols) throws CrmException
	{
		NameEntry baseEntity = query.getRootEntity();
		ColumnMapping colMapping = col;
		String aggregateFunc = null;

		// Only functions the registry reports as aggregates are unwrapped. Any other function node
		// keeps col unchanged and falls through to the lookups below.
		if (col instanceof AggregateFunction)
		{
			AggregateFunction funcNode = (AggregateFunction) col;
			if (aggregateRegistry.isAggregate(funcNode.getFunctionKey(), funcNode))
			{
				if (funcNode.getParameters() != null && funcNode.getParameters().size() == 1)
				{
					TreeContext parameter = (TreeContext) funcNode.getParameters().get(0);
					aggregateFunc = funcNode.getName();
					// COUNT_DISTINCT(*) is rejected before * would be rewritten to a key column.
					if (StringUtil.equalsIgnoreCase("count_distinct", aggregateFunc) && parameter instanceof AllColumns)
					{
						throw new CrmException("", "* is invalid for the COUNT_DISTINCT function.");
					}
					if (parameter instanceof AllColumns)
					{
						// "*" is aggregated over the entity's primary key column
						EntityMetadata tmpTable = findTable(metadatas, baseEntity);
						for (int idx = 0; idx < tmpTable.getAttributeCount(); ++idx)
						{
							if (tmpTable.isPrimaryKey(idx))
							{
								colMapping = new ColumnReference(tmpTable.getAttribute(idx).getName());
								break;
							}
						}
					}
					else if (parameter instanceof ColumnReference)
					{
						colMapping = (ColumnReference) parameter;
					}
					else
					{
						throw CrmErrorMessages.newException("", "The parameters of aggregate function is invalid.", new Object[0]);
					}
				}
				else
				{
					throw new CrmException("", "The count of the parameters must be 1.");
				}
			}
		}

		NameEntry entity = colMapping.getEntity();
		// If the reference names a select-list alias whose column differs in entity alias or name,
		// the underlying column replaces it. Example: with "revenue AS amt" selected, a reference
		// to amt resolves to the revenue column.
		ColumnMapping expr = query.findColumn((entity == null) ? null : entity.getAlias(), colMapping.getAlias());
		if (expr != null
				&& (!StringUtil.equalsIgnoreCase(colMapping.getEntityAlias(), expr.getEntityAlias()) || !StringUtil.equalsIgnoreCase(
						colMapping.getName(), expr.getName())))
		{
			colMapping = expr;
		}

		StringBuilder sb = new StringBuilder();

		if (colMapping instanceof ColumnMapping)
		{
			ColumnMapping tmpColumn = colMapping;
			NameEntry tmpEntity = tmpColumn.getEntity();
			// Unqualified columns belong to the query root. Qualified ones are resolved by alias
			// through the query.
			NameEntry baseEntity2 = (tmpEntity == null) ? baseEntity : query.findEntity(tmpEntity.getAlias());
			EntityMetadata table = findTable(metadatas, baseEntity2);
			String fieldName = tmpColumn.getName();
			if (table != null && table.hasAttribute(fieldName))
			{
				String sourceColumn = table.getAttributeProperty(fieldName, "sourcecolumnname");
				String mappingAttribute = table.getAttributeProperty(fieldName, "MappingAttribute");
				String sourceColumnName = table.getAttributeProperty(fieldName, "internalcolumnname");
				String type = table.getAttributeProperty(fieldName, "DataSourceDataType");
				// Lookup, customer and owner fields are emitted once per entity level. Their
				// group-by alias falls back to the source column instead of the internal column
				// name.
				if (StringUtil.equalsIgnoreCase(type, "lookup") || StringUtil.equalsIgnoreCase(type, "customer")
						|| StringUtil.equalsIgnoreCase(type, "owner"))
				{
					if (aggregateCols.containsKey(sourceColumn))
					{
						return "";
					}
					aggregateCols.put(sourceColumn, sourceColumn);
					sourceColumnName = sourceColumn;
				}
				String[] tmpSourceColumns = null;
				if (!StringUtil.isNullOrEmpty(mappingAttribute))
				{
					tmpSourceColumns = StringUtil.splitList(mappingAttribute, true, ";");
				}

				// Multi-column mapping: each mapped column gets its own attribute.
				if (!StringUtil.isNullOrEmpty(mappingAttribute) && tmpSourceColumns.length != 1)
				{
					for (int i = 0; i < tmpSourceColumns.length; i++)
					{
						String dsc = tmpSourceColumns[i];
						sb.append("<attribute name=\"").append(dsc).append("\"");
						String alias = null;
						if (query.usesAliases())
						{
							// With query aliases the alias is "entityalias.column", lowercased,
							// for example "a.col1".
							alias = StringUtil.format("{0}.{1}", new String[] { baseEntity2.getAlias().toLowerCase(), dsc });
							sb.append(" alias=\"").append(alias.toLowerCase()).append("\"");
						}
						// For an aggregate call each mapped column carries the function.
						// COUNT_DISTINCT becomes countcolumn with distinct="true", and any other
						// function is written under its own name. These entries get no trailing
						// CRLF, unlike the group-by entries below.
						if (aggregateFunc != null)
						{
							if (alias == null)
								sb.append(" alias=\"").append(dsc).append("\"");
							if (StringUtil.equalsIgnoreCase("count_distinct", aggregateFunc))
							{
								sb.append(" aggregate=\"countcolumn\" distinct=\"true\"");
							}
							else
							{
								sb.append(" aggregate=\"").append(aggregateFunc).append("\"");
							}
							sb.append("/>");
						}
						else
						{
							if (isAggregate)
							{
								sb.append(" groupby=\"true\"");
								// Datetime group-by columns are grouped by fiscal period.
								if (StringUtil.equalsIgnoreCase(type, "datetime"))
								{
									sb.append(" dategrouping=\"fiscal-period\"");
								}
								if (StringUtil.isNullOrEmpty(alias))
								{
									sb.append(" alias=\"").append(dsc.toLowerCase()).append("\"");
								}
							}
							sb.append("/>\r\n");
						}
					}
				}
				else if (sourceColumn != null && type != null)
				{
					sb.append("<attribute name=\"").append(sourceColumn).append("\"");
					if (aggregateFunc != null)
					{
						// The alias of an aggregate comes from the original col, meaning the
						// function expression's alias, not from the argument column it was
						// unwrapped to.
						String alias2 = col.getAlias();
						sb.append(" alias=\"").append(alias2.toLowerCase()).append("\"");
						if (StringUtil.equalsIgnoreCase("count_distinct", aggregateFunc))
						{
							sb.append(" aggregate=\"countcolumn\" distinct=\"true\"");
						}
						else
						{
							sb.append(" aggregate=\"").append(aggregateFunc).append("\"");
						}
						sb.append("/>");
					}
					else
					{
						// Alias precedence: an explicit alias first, then the field name when
						// MappingAttribute is set, then "entityalias.field" when the query uses
						// aliases. Otherwise there is no alias at this point.
						String alias2 = colMapping.hasExplicitAlias() ? colMapping.getAlias() : null;
						if (!StringUtil.isNullOrEmpty(alias2))
						{
							sb.append(" alias=\"").append(alias2.toLowerCase()).append("\"");
						}
						else
						{
							if (!StringUtil.isNullOrEmpty(mappingAttribute))
							{
								sb.append(" alias=\"").append(fieldName.toLowerCase()).append("\"");
							}
							else if (query.usesAliases())
							{
								alias2 = StringUtil.format("{0}.{1}", new String[] { baseEntity2.getAlias().toLowerCase(), fieldName });
								sb.append(" alias=\"").append(alias2.toLowerCase()).append("\"");
							}
						}
						if (isAggregate)
						{
							sb.append(" groupby=\"true\"");
							if (StringUtil.equalsIgnoreCase(type, "datetime"))
							{
								sb.append(" dategrouping=\"fiscal-period\"");
							}
							// When no alias was chosen above, the group-by alias is the lowercased
							// internalcolumnname, or the source column for lookup types.
							if (StringUtil.isNullOrEmpty(alias2))
							{
								sb.append(" alias=\"").append(sourceColumnName.toLowerCase()).append("\"");
							}
						}
						sb.append("/>");
					}
					if (!StringUtil.isNullOrEmpty(table.getAttributeProperty(fieldName, "ExtraCombineKey")))
					{
						// The cast requires query to be a SavedQueryCommand at run time.
						// buildAttributes always passes one.
						String tmp = buildExtraCombineAttributes((SavedQueryCommand) query, col, root, fieldName, table);
						if (!StringUtil.isNullOrEmpty(tmp))
						{
							sb.append(tmp);
						}
					}
				}

			}

		}
		return sb.toString();
	}

	/**
	 * Emits one order element for each ORDER BY term that is a plain column belonging to this
	 * entity level. Expression terms are ignored. Unqualified columns count as the root entity's.
	 */
	private String buildOrders(SavedQueryCommand command, NameEntry root, Hashtable<String, EntityMetadata> metadatas) throws CrmException
	{
		StringBuilder sb = new StringBuilder();

		if (command.getOrders().size() > 0)
		{
			for (int i = 0; i < command.getOrders().size(); i++)
			{
				OrderTerm order = (OrderTerm) command.getOrders().get(i);
				TreeContext expr = order.getExpression();
				if (expr instanceof ColumnReference)
				{
					ColumnReference column = (ColumnReference) expr;
					NameEntry entity = column.getEntity();
					if (entity == null)
					{
						entity = command.getRootEntity();
					}
					// The metadata is always this level's table. The logical-name check below
					// keeps only terms whose entity is this level.
					EntityMetadata table = findTable(metadatas, root);
					if (table != null)
					{
						if ((entity == null && StringUtil.equalsIgnoreCase(root.getLogicalName(), command.getRootEntity().getLogicalName()))
								|| StringUtil.equalsIgnoreCase(entity.getLogicalName(), root.getLogicalName()))
						{
							// In a grouped query a term is emitted, addressed by alias, only when
							// it names a group-by column. Other terms are dropped.
							if (command.getGroupBys().size() > 0)
							{
								if (containsColumn(command.getGroupBys(), order))
								{
									// SortDirection.Asc gives descending="false". Any other
									// direction gives "true".
									sb.append("<order alias=\"")
											.append(column.getName())
											.append("\" descending=\"")
											.append((order.getDirection() == SortDirection.Asc) ? "false\"" : "true\"")
											.append("/>")
											.append("\r\n");
								}
							}
							else
							{
								// The term's name is first resolved through select-list aliases by
								// getSourceColumn, then mapped to its SourceColumnName.
								String sourceColumn = table.getAttributeProperty(getSourceColumn(command, column, table), "SourceColumnName");
								sb.append("<order attribute=\"")
										.append(sourceColumn)
										.append("\" descending=\"")
										.append((order.getDirection() == SortDirection.Asc) ? "false\"" : "true\"")
										.append("/>")
										.append("\r\n");

							}
						}
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Wraps this level's conditions in an outer filter element. The filter is omitted when none of
	 * the conditions belong to this entity.
	 */
	private String buildFilters(NameEntry baseEntity, SavedQueryCommand command, Hashtable<String, EntityMetadata> metadatas,
			boolean useNameForPicklistValue) throws CrmException
	{
		StringBuilder sb = new StringBuilder();
		if (command.getFilter() != null)
		{
			String tempFilters = buildFilter(command.getFilter(), metadatas, baseEntity, useNameForPicklistValue);
			if (!StringUtil.isNullOrEmpty(tempFilters))
			{
				sb.append("<filter>").append("\r\n");
				sb.append(tempFilters);
				sb.append("</filter>");
			}
		}
		return sb.toString();
	}

	/**
	 * Recursively turns the WHERE tree into filter XML for a single entity level. Compound nodes
	 * become nested and/or filters. Comparison nodes, negated or not, are mapped to fetch operator
	 * names and passed to appendCondition, which drops conditions on other entities.
	 */
	private String buildFilter(TreeContext node, Hashtable<String, EntityMetadata> metadata, NameEntry baseEntity, boolean useNameForPicklistValue)
			throws CrmException
	{
		StringBuilder sb = new StringBuilder();
		if (node instanceof CompoundCondition)
		{
			CompoundCondition bop = (CompoundCondition) node;
			String opCode = "";
			switch (bop.getLogicalOperator())
			{
				case And:
					opCode = "and";
					break;

				case Or:
					opCode = "or";
					break;
			}
			boolean hasMainNode = true;
			// hasMainNode is always true, so every compound node writes its wrapper even when
			// neither child emits a condition at this level.
			if (hasMainNode)
			{
				sb.append("<filter type=\"" + opCode + "\">\r\n");
			}
			if (bop.getLeftCondition() != null)
			{
				String tmp = buildFilter(bop.getLeftCondition(), metadata, baseEntity, useNameForPicklistValue);
				if (!StringUtil.isNullOrEmpty(tmp))
				{
					sb.append(tmp);
				}
			}
			if (bop.getRightCondition() != null)
			{
				String ro = buildFilter(bop.getRightCondition(), metadata, baseEntity, useNameForPicklistValue);
				if (!StringUtil.isNullOrEmpty(ro))
				{
					sb.append(ro);
				}
			}
			if (hasMainNode)
			{
				sb.append("</filter>\r\n");
			}
		}
		else if (node instanceof TreeNodeBase)
		{
			TreeNodeBase bop = (TreeNodeBase) node;
			// The operator is uppercased before matching, so "like" and "LIKE" are treated alike.
			// An unrecognized operator leaves opCode as "" and is passed on that way.
			String usString = bop.getOperator().toUpperCase();

			String opCode = "";
			if (usString.equals("="))
			{
				opCode = "eq";
			}
			else if (usString.equals(">="))
			{
				opCode = "ge";
			}
			else if (usString.equals("<>") || usString.equals("!="))
			{
				opCode = "ne";
			}
			else if (usString.equals("<="))
			{
				opCode = "le";
			}
			else if (usString.equals("<"))
			{
				opCode = "lt";
			}
			else if (usString.equals(">"))
			{
				opCode = "gt";
			}
			else if (usString.equals("LIKE"))
			{
				opCode = "like";
			}
			else if (usString.equals("NOT LIKE"))
			{
				opCode = "not-like";
			}
			else if (usString.equals("IN"))
			{
				opCode = "in";
			}
			else if (usString.equals("NOT IN"))
			{
				opCode = "not-in";
			}
			else if (usString.equals("BETWEEN"))
			{
				opCode = "between";
			}
			else if (usString.equals("NOT BETWEEN"))
			{
				opCode = "not-between";
			}
			else if (usString.equals("BEGINSWITH"))
			{
				opCode = "begins-with";
			}
			else if (usString.equals("NOT BEGINSWITH"))
			{
				opCode = "not-begin-with";
			}
			else if (usString.equals("ENDSWITH"))
			{
				opCode = "ends-with";
			}
			else if (usString.equals("NOT ENDSWITH"))
			{
				opCode = "not-end-with";
			}
			else if (usString.equals("IS"))
			{
				opCode = "null";
			}
			else if (usString.equals("IS NOT"))
			{
				opCode = "not-null";
			}
			EntityMetadata table = findTable(metadata, baseEntity);
			appendCondition(sb, bop, baseEntity, opCode, table, useNameForPicklistValue);
		}
		else if (node instanceof NegatedCondition)
		{
			NegatedCondition not = (NegatedCondition) node;
			// The negated expression must be a single comparison. Any other node type makes this
			// cast throw ClassCastException.
			TreeNodeBase bop = (TreeNodeBase) not.getNegatedExpression();
			String usString = bop.getOperator().toUpperCase();

			// operators are inverted for a negated condition
			String opCode = "";
			// Example: NOT (x >= 5) emits lt, and NOT (x IS NULL) emits not-null.
			if (usString.equals("="))
			{
				opCode = "ne";
			}
			else if (usString.equals(">="))
			{
				opCode = "lt";
			}
			else if (usString.equals("<>") || usString.equals("!="))
			{
				opCode = "eq";
			}
			else if (usString.equals("<="))
			{
				opCode = "gt";
			}
			else if (usString.equals("<"))
			{
				opCode = "ge";
			}
			else if (usString.equals(">"))
			{
				opCode = "le";
			}
			else if (usString.equals("LIKE"))
			{
				opCode = "not-like";
			}
			else if (usString.equals("NOT LIKE"))
			{
				opCode = "like";
			}
			else if (usString.equals("IN"))
			{
				opCode = "not-in";
			}
			else if (usString.equals("NOT IN"))
			{
				opCode = "in";
			}
			else if (usString.equals("BETWEEN"))
			{
				opCode = "not-between";
			}
			else if (usString.equals("NOT BETWEEN"))
			{
				opCode = "between";
			}
			else if (usString.equals("BEGINSWITH"))
			{
				opCode = "not-begin-with";
			}
			else if (usString.equals("NOT BEGINSWITH"))
			{
				opCode = "begins-with";
			}
			else if (usString.equals("ENDSWITH"))
			{
				opCode = "not-end-with";
			}
			else if (usString.equals("NOT ENDSWITH"))
			{
				opCode = "ends-with";
			}
			else if (usString.equals("IS"))
			{
				opCode = "not-null";
			}
			else if (usString.equals("IS NOT"))
			{
				opCode = "null";
			}
			EntityMetadata table = findTable(metadata, baseEntity);
			appendCondition(sb, bop, baseEntity, opCode, table, useNameForPicklistValue);
		}
		return sb.toString();
	}

	/**
	 * Appends the condition XML for one comparison whose left side is a column of this entity.
	 * Conditions on another alias, on columns missing from the metadata, or on non-column left
	 * sides add nothing. Each appended condition or combined filter ends with CRLF.
	 */
	private void appendCondition(StringBuilder sb, TreeNodeBase bop, NameEntry baseEntity, String opCode, EntityMetadata table,
			boolean useNameForPicklistValue) throws CrmException
	{
		String usString = bop.getOperator().toUpperCase();
		if (bop.getLeft() instanceof ColumnReference)
		{
			ColumnReference left = (ColumnReference) bop.getLeft();
			if (left.getEntity() != null && !StringUtil.equalsIgnoreCase(left.getEntity().getAlias(), baseEntity.getAlias()))
			{
				return;
			}

			String valueType = "text";
			String value = "";
			String field = "";
			String dataType = "";
			String columnName = left.getName();
			// Only columns known to this entity's metadata produce output.
			if (table.hasAttribute(columnName))
			{
				String sourceColumnName = table.getAttributeProperty(columnName, "sourcecolumnname");
				String referenceName = table.getAttributeProperty(columnName, "ReferenceName");
				dataType = table.getAttributeProperty(columnName, "DataSourceDataType");

				// Reference columns other than "id" cannot be filtered directly. When
				// supportenhancedsql is true the condition is dropped without error; otherwise an
				// error asks for the "_id" form of the column.
				if (!StringUtil.isNullOrEmpty(referenceName) && !StringUtil.equalsIgnoreCase(referenceName, "id"))
				{
					String settings = connection.getSetting("supportenhancedsql");
					if (StringUtil.toBoolean(settings, false))
					{
						return;
					}
					throw CrmErrorMessages.newException("CoreException",
							"The EntityReference column '{0}' must specified as '{0}_id' column. ", new Object[] { sourceColumnName });
				}
				String extraCombineKey = table.getAttributeProperty(columnName, "ExtraCombineKey");
				if (!StringUtil.isNullOrEmpty(extraCombineKey))
				{
					// Combined-key columns support only equality and null tests, so any other
					// operator is coerced to eq.
					if (!opCode.equals("not-null") && !opCode.equals("null") && !opCode.equals("ne") && !opCode.equals("eq"))
					{
						opCode = "eq";
					}
				}

				String options = table.getAttributeProperty(columnName, "values");
				if (dataType != null && dataType.length() > 0)
				{
					valueType = dataType.toLowerCase();
				}

				try
				{
					// The right operand is read as a string with a null default. Any failure while
					// reading it is rethrown as CrmException.
					value = bop.getRight().getMetadata().getString((String) null);
				}
				catch (Exception e)
				{
					throw new CrmException("", ExceptionMessages.messageOf(e), e);
				}

				if (value != null)
				{
					// The value is escaped for use inside a double-quoted XML attribute. & is
					// replaced first so the entities added afterwards are not escaped again.
					// Example: a<b becomes a&lt;b.
					value = value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
				}
				// Comparing with SQL NULL becomes a null test. Example: x = NULL becomes operator
				// null, and x <> NULL becomes not-null.
				if ((value == null) || StringUtil.equalsIgnoreCase("NULL", value))
				{
					if ("eq".equals(opCode))
					{
						opCode = "null";
					}
					else if ("ne".equals(opCode))
					{
						opCode = "not-null";
					}
				}

				if (!StringUtil.isNullOrEmpty(extraCombineKey))
				{
					// An empty value on a combined-key column produces no condition.
					if (StringUtil.isNullOrEmpty(value))
					{
						return;
					}
					String extraCombineKeys = table.getAttributeProperty(columnName, "extraCombineKey");
					String extraCombineTypes = table.getAttributeProperty(columnName, "extraCombineType");
					String[] combineKeys = StringUtil.splitList(extraCombineKeys, true, ",");
					String[] combineTypes = StringUtil.splitList(extraCombineTypes, true, ",");

					// The value must hold exactly two parts, matching the two keys and two types.
					// Example: keys "k1,k2", types "string,int" and a value of two pipe-separated
					// parts yield an and-filter with conditions k1 = first part and k2 = second
					// part. Any other count skips the condition.
					String[] values = StringUtil.split(value, FetchXmlQueryBase.pipeSeparator);
					if (values.length != 2 || combineKeys.length != 2 || combineTypes.length != 2)
					{
						return;
					}
					sb.append("<filter type=\"and\" >").append("\r\n");

					String v = values[0];
					sb.append(buildCondition(combineKeys[0], combineTypes[0], bop, opCode, usString, useNameForPicklistValue, options, v)).append(
							"\r\n");

					v = values[1];
					sb.append(buildCondition(combineKeys[1], combineTypes[1], bop, opCode, usString, useNameForPicklistValue, options, v)).append(
							"\r\n");

					sb.append("</filter>\r\n");
				}
				else
				{
					sb.append(buildCondition(sourceColumnName, valueType, bop, opCode, usString, useNameForPicklistValue, options, value)).append(
							"\r\n");
				}
			}
		}
	}

	/**
	 * Builds one condition element. null and not-null take no value. The list operators in,
	 * not-in, between and not-between take one value child per array element. Every other operator
	 * takes a single value attribute, after converting datetimes, picklist names, LIKE patterns
	 * and booleans.
	 */
	private String buildCondition(String field, String valueType, TreeNodeBase bop, String opCode, String usString, boolean useNameForPicklistValue,
			String options, String value) throws CrmException
	{
		StringBuilder sb = new StringBuilder();
		if (opCode.equals("null") || opCode.equals("not-null"))
		{
			sb.append(StringUtil.format("<condition attribute=\"{0}\" operator=\"{1}\"/>", new String[] { field, opCode }));
		}
		else if (opCode.equals("in") || opCode.equals("not-in") || opCode.equals("between") || opCode.equals("not-between"))
		{
			TreeContext right = bop.getRight();
			// List operators are written only when the right side is a NodeArray. Otherwise this
			// method returns "".
			if (right instanceof NodeArray)
			{
				sb.append(StringUtil.format("<condition attribute=\"{0}\" operator=\"{1}\">\r\n", new String[] { field, opCode }));
				for (TreeContext tc : ((NodeArray) right).getChildren())
				{
					try
					{
						// Each list element is read separately with a default of "". This replaces
						// the value passed in.
						value = tc.getMetadata().getString("");
					}
					catch (Exception e)
					{
						throw new CrmException("", ExceptionMessages.messageOf(e), e);
					}
					if ((StringUtil.equalsIgnoreCase("picklist", valueType) || StringUtil.equalsIgnoreCase("status", valueType) || StringUtil
							.equalsIgnoreCase("state", valueType))
							&& useNameForPicklistValue)
					{
						// With useNameForPicklistValue, option names in picklist, status and state
						// lists are turned into option values using the column's "values"
						// property.
						value = FetchXmlQueryBase.mapOptionValue(field, valueType, value, options, null);
					}
					if (value != null)
					{
						// List values are element text, so only & and < are escaped here.
						value = value.replace("&", "&amp;").replace("<", "&lt;");
					}
					sb.append(StringUtil.format("<value>{0}</value>", new String[] { value })).append("\r\n");
				}
				sb.append("</condition>");
			}

		}
		else
		{
			if (StringUtil.equalsIgnoreCase("datetime", valueType))
			{
				String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
				// Datetime values are parsed, converted to UTC and written to the second with a
				// trailing Z.
				ValueParser dateValue = ValueParser.parse(value, false, true).toUniversalTime();
				value = dateValue.format(dateFormat) + "Z";
			}
			else if (StringUtil.equalsIgnoreCase("picklist", valueType) || StringUtil.equalsIgnoreCase("status", valueType)
					|| StringUtil.equalsIgnoreCase("state", valueType))
			{
				if (useNameForPicklistValue)
				{
					value = FetchXmlQueryBase.mapOptionValue(field, valueType, value, options, null);
				}
			}
			// A LIKE pattern with a single % at the start becomes ends-with, one with a single %
			// at the end becomes begins-with, and the % is removed. Any other pattern stays like.
			// Example: "%abc" gives ends-with "abc", "abc%" gives begins-with "abc", and "a%c%"
			// stays like.
			if (usString.equals("LIKE"))
			{
				if (StringUtil.equalsIgnoreCase("not-like", opCode))
				{
					// For a negated LIKE the same pattern rules choose not-end-with,
					// not-begin-with or not-like.
					if (value.startsWith("%") && value.lastIndexOf("%") == 0)
					{
						opCode = "not-end-with";
						value = value.replace("%", "");
					}
					else if (value.endsWith("%") && value.indexOf("%") == value.length() - 1)
					{
						opCode = "not-begin-with";
						value = value.replace("%", "");
					}
					else
					{
						opCode = "not-like";
					}
				}
				else
				{
					if (value.startsWith("%") && value.lastIndexOf("%") == 0)
					{
						opCode = "ends-with";
						value = value.replace("%", "");
					}
					else if (value.endsWith("%") && value.indexOf("%") == value.length() - 1)
					{
						opCode = "begins-with";
						value = value.replace("%", "");
					}
					else
					{
						opCode = "like";
					}
				}
			}
			else if (usString.equals("NOT LIKE"))
			{
				// NOT LIKE applies the same pattern rules and yields the negative operators.
				if (value.startsWith("%") && value.lastIndexOf("%") == 0)
				{
					opCode = "not-end-with";
					value = value.replace("%", "");
				}
				else if (value.endsWith("%") && value.indexOf("%") == value.length() - 1)
				{
					opCode = "not-begin-with";
					value = value.replace("%", "");
				}
				else
				{
					opCode = "not-like";
				}
			}
			// Booleans are written as 1 or 0. A value that does not parse counts as false, giving
			// "0".
			if (valueType.equals("boolean"))
			{
				boolean val = StringUtil.toBoolean(value, false);
				value = val ? "1" : "0";
			}
			sb.append(
					StringUtil.format("<condition attribute=\"{0}\" operator=\"{1}\" value=\"{2}\"/>", new String[] { field, opCode, value }));
		}
		return sb.toString();
	}

	/**
	 * A query is aggregate when it has any GROUP BY term or any select column that contains a
	 * registered aggregate function.
	 */
	private static boolean hasAggregate(SavedQueryCommand command, AggregateRegistry aggregateRegistry)
	{
		if (command != null)
		{
			if (command.getGroupBys().size() > 0)
			{
				return true;
			}
			for (ColumnMapping col : command.getColumns())
			{
				if (hasAggregateExpression(col, aggregateRegistry))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The search descends only through function-node parameters. An outer function the registry
	 * does not list still counts when one of its arguments is a registered aggregate, such as a
	 * function wrapping SUM(x).
	 */
	private static boolean hasAggregateExpression(TreeContext ns, AggregateRegistry aggregateRegistry)
	{
		if (ns instanceof AggregateFunction)
		{
			AggregateFunction aggi = (AggregateFunction) ns;
			if (aggregateRegistry.isAggregate(aggi.getFunctionKey(), aggi))
			{
				return true;
			}
			for (TreeContext n : aggi.getParameters())
			{
				if (hasAggregateExpression(n, aggregateRegistry))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns null for a null entity or for a logical name with no metadata entry. Keys are
	 * lowercase logical names.
	 */
	private static EntityMetadata findTable(Hashtable<String, EntityMetadata> metadatas, NameEntry baseEntity)
	{
		if (baseEntity != null)
		{
			String key = baseEntity.getLogicalName().toLowerCase();
			if (metadatas.containsKey(key))
			{
				return metadatas.get(key);
			}
		}
		return null;
	}

	/**
	 * Resolves an ORDER BY name to a column name. A name that is an attribute of the table is
	 * returned as is. Otherwise the first select column whose alias matches, ignoring case,
	 * supplies its underlying name. Returns "" when nothing matches. Example: with "revenue AS
	 * total" selected, "total" resolves to "revenue".
	 */
	private String getSourceColumn(AliasedQuery query, ColumnMapping col, EntityMetadata table)
	{
		String sourceColumn = "";
		String resultName = col.getAlias();
		if (!table.hasAttribute(resultName))
		{
			CloneableList<ColumnMapping> columns = query.getColumns();
			for (int i = 0; i < columns.size(); ++i)
			{
				ColumnMapping item = columns.get(i);
				if (StringUtil.equalsIgnoreCase(item.getAlias(), resultName))
				{
					sourceColumn = item.getName();
					break;
				}
			}
		}
		else
		{
			sourceColumn = resultName;
		}
		return sourceColumn;
	}

	/**
	 * Matches case-insensitively against the names of group-by column references. Group-by
	 * expressions that are not plain columns are never matched.
	 */
	private static boolean containsColumn(CloneableList<TreeContext> groupbys, OrderTerm order)
	{
		boolean found = false;
		String tempOrder = order.getAttribute();
		for (TreeContext tc : groupbys)
		{
			if (tc instanceof ColumnReference)
			{
				ColumnReference column = (ColumnReference) tc;
				if (StringUtil.equalsIgnoreCase(tempOrder, column.getName()))
				{
					found = true;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Emits a link-entity for each join registered under this entity's table key, in join order.
	 * Returns "" when no join hangs off it.
	 */
	private String buildLinks(NameEntry baseEntity, LinkGraph graph, SavedQueryCommand command, Hashtable<String, EntityMetadata> metadatas,
			AggregateRegistry aggregateRegistry, boolean useNameForPicklistValue) throws CrmException
	{
		StringBuilder sb = new StringBuilder();

		String key = baseEntity.getTableKey();
		CloneableList<JoinNode> links = graph.findLinks(key);
		if (links == null)
		{
			return "";
		}
		for (JoinNode joinNode : links)
		{
			String sql = buildLink(graph, joinNode, metadatas, command, aggregateRegistry, useNameForPicklistValue);
			sb.append(sql);
		}

		return sb.toString();
	}

	/**
	 * Writes one link-entity element and recurses into buildEntityBody for the joined entity. A
	 * join nested under another join therefore becomes a link-entity inside its parent's
	 * link-entity.
	 */
	private String buildLink(LinkGraph graph, JoinNode joinNode, Hashtable<String, EntityMetadata> metadatas, SavedQueryCommand command,
			AggregateRegistry aggregateRegistry, boolean useNameForPicklistValue) throws CrmException
	{
		StringBuilder sb = new StringBuilder();
		JoinType joinType = joinNode.getJoinType();

		// The parent-side alias; resolveLinkColumn uses it to pick the "to" column.
		String col1_relEntity = graph.getJoinAlias(joinNode);
		String col1_relColumn = graph.resolveLinkColumn(col1_relEntity, joinNode, metadatas);

		// The array holds, in order: the mapped name of the joined entity, its alias, and the join
		// column on its side, which becomes "from".
		String[] joinColumns = graph.resolveJoinColumns(col1_relEntity, joinNode, metadatas);
		String col1_relEntityShowName = joinColumns[0];
		String col2_relEntity = joinColumns[1];
		String col2_relColumn = joinColumns[2];

		sb.append("<link-entity from='").append(col2_relColumn).append("' intersect='true' name='").append(col1_relEntityShowName)
				.append("' to='").append(col1_relColumn).append("' visible='true'").append(" alias='").append(col2_relEntity).append("'");

		// INNER and NATURAL joins are written as plain links, and LEFT joins as outer links. Any
		// other join type throws.
		if (joinType == JoinType.INNER || joinType == JoinType.NATURAL)
		{
			sb.append(">").append("\r\n");
		}
		else if (joinType == JoinType.LEFT)
		{
			sb.append(" link-type='outer'>").append("\r\n");
		}
		else
		{
			throw CrmErrorMessages.newException("", "{0} JOIN is not supported in the current version.", new Object[] { joinNode.getJoinName() });
		}
		sb.append(buildEntityBody(joinNode.getEntity(), graph, command, metadatas, aggregateRegistry, useNameForPicklistValue));
		sb.append("</link-entity>\r\n");

		return sb.toString();
	}

	/**
	 * Returns the name unchanged when no mapper is given. Otherwise the mapper decides the result.
	 */
	public static String mapName(NameMapper nameMapper, String name) throws CrmException
	{
		if (nameMapper != null)
		{
			return nameMapper.mapName(name);
		}
		return name;
	}

	/**
	 * Indexes the query's joins by the alias of the entity each join attaches to. Its resolve
	 * methods read the join condition to find which side belongs to the parent and which to the
	 * joined entity.
	 */
	class LinkGraph
	{

		public NameEntry root = null;
		/**
		 * Kept apart from the outer builder's mapper. It must be set before resolveJoinColumns
		 * runs, which buildEntity does right after construction.
		 */
		private NameMapper nameMapper = null;
		/**
		 * Maps a lowercase parent alias to the joins hanging off it, in their order in the query.
		 */
		public Hashtable<String, CloneableList<JoinNode>> links = new Hashtable<String, CloneableList<JoinNode>>();

		public LinkGraph(NameEntry aRoot, CloneableList<JoinNode> joins) throws CrmException
		{
			root = aRoot;
			for (JoinNode joinNode : joins)
			{
				// Each join condition must name another alias on one side. A null key would make
				// the Hashtable throw NullPointerException.
				String key = getJoinAlias(joinNode);
				if (links.containsKey(key))
				{
					CloneableList<JoinNode> tmp = links.get(key);
					tmp.add(joinNode);
				}
				else
				{
					CloneableList<JoinNode> tmp = new CloneableList<JoinNode>();
					tmp.add(joinNode);
					links.put(key, tmp);
				}
			}
		}

		public void setNameMapper(NameMapper nameMapper)
		{
			this.nameMapper = nameMapper;
		}

		public NameEntry getRoot()
		{
			return root;
		}

		/**
		 * Looks up the joins under an alias the same way findLinks does, ignoring case. Returns
		 * null when there are none.
		 */
		public CloneableList<JoinNode> getLinks(String tableAlias) throws CrmException
		{
			if (links.containsKey(tableAlias.toLowerCase()))
			{
				return links.get(tableAlias.toLowerCase());
			}
			return null;
		}

		public String getRootName()
		{
			return root.getLogicalName().toLowerCase();
		}

		/**
		 * Finds the joined side of the condition: the first column reference, left side then
		 * right, whose entity alias differs from relTable. From it, returns the mapped entity
		 * name, the alias and that column's lowercase source column.
		 */
		public String[] resolveJoinColumns(String relTable, JoinNode joinNode, Hashtable<String, EntityMetadata> metadatas) throws CrmException
		{
			String column = null;
			String rel_entity = null;
			String rel_entity_alias = null;
			boolean is_reference = false;

			if (joinNode.getCondition() instanceof TreeNodeBase)
			{
				TreeNodeBase t_exp = (TreeNodeBase) joinNode.getCondition();
				ColumnReference col;
				if (t_exp.getLeft() instanceof ColumnReference)
				{
					col = (ColumnReference) t_exp.getLeft();
					if (!StringUtil.equalsIgnoreCase(col.getEntityAlias(), relTable))
					{
						column = col.getName();
						rel_entity = col.getEntityName().toLowerCase();
						NameEntry entity = col.getEntity();
						if (entity.hasAlias())
						{
							is_reference = true;
						}
						rel_entity_alias = entity.getAlias().toLowerCase();
					}
				}
				if ((StringUtil.isNullOrEmpty(column)) && (t_exp.getRight() instanceof ColumnReference))
				{
					col = (ColumnReference) t_exp.getRight();
					if (!StringUtil.equalsIgnoreCase(col.getEntityAlias(), relTable))
					{
						column = col.getName();
						rel_entity = col.getEntityName().toLowerCase();
						NameEntry entity = col.getEntity();
						if (entity.hasAlias())
						{
							is_reference = true;
						}
						rel_entity_alias = entity.getAlias().toLowerCase();
					}
				}

			}
			// An entity with an explicit alias keeps it as written. Otherwise the alias goes
			// through the name mapper like the entity name.
			if (!is_reference)
			{
				rel_entity_alias = FetchXmlBuilder.mapName(nameMapper, rel_entity_alias);
			}
			// The metadata is looked up by the lowercase, unmapped entity name.
			return new String[] { FetchXmlBuilder.mapName(nameMapper, rel_entity), rel_entity_alias,
					getSourceColumn(column, metadatas.get(rel_entity)) };
		}

		/**
		 * Finds the parent side of the condition: the first column reference whose entity alias
		 * equals relTable. Returns its lowercase source column, or null when no side matches,
		 * because column then stays null.
		 */
		public String resolveLinkColumn(String relTable, JoinNode joinNode, Hashtable<String, EntityMetadata> metadatas) throws CrmException
		{
			String column = null;
			String relEntity = relTable;

			if (joinNode.getCondition() instanceof TreeNodeBase)
			{
				TreeNodeBase t_exp = (TreeNodeBase) joinNode.getCondition();
				ColumnReference col;
				if (t_exp.getLeft() instanceof ColumnReference)
				{
					col = (ColumnReference) t_exp.getLeft();
					if (StringUtil.equalsIgnoreCase(col.getEntityAlias(), relTable))
					{
						column = col.getName();
						relEntity = col.getEntityName();
					}
				}
				if ((StringUtil.isNullOrEmpty(column)) && (t_exp.getRight() instanceof ColumnReference))
				{
					col = (ColumnReference) t_exp.getRight();
					if (StringUtil.equalsIgnoreCase(col.getEntityAlias(), relTable))
					{
						column = col.getName();
						relEntity = col.getEntityName();
					}
				}

			}

			EntityMetadata table = metadatas.get(relEntity.toLowerCase());

			return getSourceColumn(column, table);
		}

		public CloneableList<JoinNode> findLinks(String tableAlias) throws CrmException
		{
			if (links.containsKey(tableAlias.toLowerCase()))
			{
				return links.get(tableAlias.toLowerCase());
			}
			return null;
		}

		/**
		 * Returns the lowercased alias of the first condition column, left side then right, whose
		 * alias differs from the join's own table alias. Returns null when the condition is not a
		 * comparison or both sides use the join's alias.
		 */
		public String getJoinAlias(JoinNode joinNode) throws CrmException
		{
			String relTable = null;
			String joinAlias = joinNode.getTableAlias();

			if (joinNode.getCondition() instanceof TreeNodeBase)
			{
				TreeNodeBase t_exp = (TreeNodeBase) joinNode.getCondition();
				ColumnReference col;
				if (t_exp.getLeft() instanceof ColumnReference)
				{
					col = (ColumnReference) t_exp.getLeft();
					if (!StringUtil.equalsIgnoreCase(col.getEntityAlias(), joinAlias))
					{
						relTable = col.getEntityAlias().toLowerCase();
					}
				}
				if (StringUtil.isNullOrEmpty(relTable) && (t_exp.getRight() instanceof ColumnReference))
				{
					col = (ColumnReference) t_exp.getRight();
					if (!StringUtil.equalsIgnoreCase(col.getEntityAlias(), joinAlias))
					{
						relTable = col.getEntityAlias().toLowerCase();
					}
				}

			}

			return relTable;
		}

		/**
		 * Returns null when either the column or the table is missing. Otherwise returns the
		 * column's SourceColumnName, lowercased.
		 */
		private String getSourceColumn(String column, EntityMetadata table) throws CrmException
		{
			if ((column != null) && (table != null))
			{
				return table.getAttributeProperty(column, "SourceColumnName").toLowerCase();
			}
			return null;
		}

	}
}

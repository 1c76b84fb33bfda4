package LorlaTec;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs an UPDATE along one of four paths: a state/status change, an owner assignment, a single
 * record by Id, or an UPDATE-SELECT batch from a temp table. It also acts as its own result sink
 * through addResult.
 */
public class UpdateExecutor extends FetchXmlQueryBase implements SchemaHandler, NamedAction {

	/**
	 * Filled by addResult while an action runs. Each path clears it before its request, so it
	 * holds only the rows of that request.
	 */
	Vector results = new Vector();

	@Override
	public java.lang.String getLabel() {
		return "";
	}

	@Override
	public void execute(ExecutionContext context) throws CrmException {
		//copy the configurations
		initialize(context);

		try {
			executeUpdate(context, sdkInfo);
		} catch (CrmException e) {
			// An expired security context keeps the original exception as its cause. Other
			// failures are rewrapped with their message.
			if (StringUtil.equalsIgnoreCase(e.getErrorMessage(), CrmErrorMessages.SecurityContextExpired)) // $NON-NLS-2$
				throw new CoreException("CoreException", e);
			throw CrmErrorMessages.newException("CoreException", ExceptionMessages.messageOf(e), e, new Object[0]);
		}
	}

	public void executeUpdate(ExecutionContext context, SdkInfo options) throws CrmException {

		try {

			//get the table name
			SqlStatement statement = query.getStatement();
			NameEntry nameEntry = statement.getEntityName();
			//Validate the table here. We don't/can't support listmember or campaingnitem updates
			if(StringUtil.equalsIgnoreCase(nameEntry.getLogicalName(), "listmember")) // $NON-NLS-2$
					throw CrmErrorMessages.newException("CoreException", "The ListMember table does not support the update operation", new Object[0]); // $NON-NLS-2$

			if(StringUtil.equalsIgnoreCase(nameEntry.getLogicalName(), "campaignitem")) // $NON-NLS-2$
				throw CrmErrorMessages.newException("CoreException", "The CampaignItem table does not support the update operation.", new Object[0]); // $NON-NLS-2$

			// Any statement other than an UPDATE returns here without doing anything, but only
			// after the table checks above.
			if (!(statement instanceof UpdateRequest)) {
				return;
			}

			UpdateRequest updateRequest = (UpdateRequest) statement;

			//Get all the columns to be updated
			Hashtable ht = new Hashtable();

			//get inorder to build the optionset
			String schemaName = nameEntry.getSchema();
			String tableAlias = nameEntry.getAlias();

			NamedAction updateHandler = null;


			//get the metadata
			EntityMetadata em = connection.getEntityMetadata(null, schemaName, nameEntry.getLogicalName());

			//does it contain a statecode or statuscode?
			//does it contain an owner
			updateHandler = chooseUpdateHandler(options, em, updateRequest, ht);

			//do we need to use a lookup?
			applyPrimaryKeyValue(ht);

			// The handler is null when only plain columns are set, and that case falls through to
			// the last branch.
			if(updateHandler instanceof StateUpdate) {
				//this is the status update. made the request and return
				updateStatus(updateHandler, updateRequest, em, ht);
			} else if (updateHandler instanceof AssignUpdate) {
				// Assignment always takes the single-record path keyed by the WHERE Id, even when
				// the statement carries a SELECT command.
				updateWithOwner(updateHandler, updateRequest, em, ht);
			}
			//are the records part of a temp tables
			else if(updateHandler instanceof EntityCountHandler) {
				//for now throw an error for CRM 2011 or earlier for batch UPDATE queries
				requireServerVersion();
				// A stored server version below 6 stops here, before any temp record is read.
				String persistServerVersion = requestParams.getParameter("_persist_serverversion");
				if (isVersionBelow(persistServerVersion, 6))  // $NON-NLS-2$
					throw new CrmException("CoreException", "Batch UPDATE queries (UPDATE-SELECT) are not supported in CRM 4.0 and 2011."); // $NON-NLS-2$

				updateBulk(updateHandler, updateRequest, updateRequest.getCommand(), em, ht);
			} else {
				// No command means a single record keyed by an Id condition. A command means
				// UPDATE-SELECT over a temp table.
				if (updateRequest.getCommand() == null) {
					updateRecord(options.getUpdateAction(), updateRequest, em, ht);
				} else {
					//for now throw an error for CRM 2011 or earlier for batch UPDATE queries
					String persistServerVersion = requestParams.getParameter("_persist_serverversion");
					if (isVersionBelow(persistServerVersion, 6))  // $NON-NLS-2$
						throw new CrmException("CoreException", "Batch UPDATE queries (UPDATE-SELECT) are not supported in CRM 4.0 and 2011."); // $NON-NLS-2$

					updateBulk(options.getBatchUpdateAction(), updateRequest, updateRequest.getCommand(), em, ht);
				}
			}

		} catch (CrmException e) {
			// A CrmException passes through unchanged. Any other exception is wrapped and kept as
			// the cause.
			throw e;
		} catch (Exception e) {
			throw new CrmException("CoreException", ExceptionMessages.messageOf(e), e);
		}
	}

	/**
	 * Update a single record
	 *
	 * @param delegate the action that runs the request
	 * @param updateRequest the UpdateRequest
	 * @param em Entity metadata
	 * @param columns The list of columns to update
	 * @throws CrmException
	 */
	private void updateRecord(NamedAction delegate, UpdateRequest updateRequest, EntityMetadata em, Hashtable columns) throws CrmException {

		String realTableName = updateRequest.getTableName();
		if(StringUtil.equalsIgnoreCase(realTableName, "listmember")) // $NON-NLS-2$
				throw CrmErrorMessages.newException("CoreException", "The ListMember table does not support the update operation", new Object[0]); // $NON-NLS-2$

		if(StringUtil.equalsIgnoreCase(realTableName, "campaignitem")) // $NON-NLS-2$
			throw CrmErrorMessages.newException("CoreExceptin", "The CampaignItem table does not support the update operation.", new Object[0]); // $NON-NLS-2$

		Condition condition = updateRequest.getWhereClause();
		//look for Id = 'XXXXXX'
		if (!(condition instanceof TreeNodeBase))
			throw CrmErrorMessages.newException("CoreException","The Id must be specified in an update.", new Object[0]); // $NON-NLS-2$

		try {

			TreeNodeBase opr = (TreeNodeBase) condition;
			// idName stays empty unless the left side is a column. idValue stays empty unless the
			// right side is a constant.
			String idName = "";
			String idValue = "";
			if (opr.getLeft() instanceof ColumnReference)
				idName = ((ColumnReference) opr.getLeft()).getName();
			if (opr.getRight() instanceof ConstantTreeContext)
				idValue = ((ConstantTreeContext) opr.getRight()).getMetadata().getString((String) null);
			// The WHERE clause must compare a key attribute of the entity using '='. Anything else
			// is refused.
			if (!em.hasAttribute(idName) || !em.getAttribute(idName).isKey() || !opr.getOperator().equals("=")) {
				throw CrmErrorMessages.newException("CoreException","The Id must be specified in an update.", new Object[0]); // $NON-NLS-2$
			}

			//we have the Id and valid columns
			//make the request
			String entitySetName = metadataCache.getEntitySetName(realTableName);
			requestParams.setParameter(CrmConstants.entitySet,  entitySetName);
			requestParams.setParameter(CrmConstants.idName, idValue);

			// Picklist values are written by name unless useNameForPicklistValue is turned off.
			// That setting defaults to true.
			String updateXml = RequestXmlBuilder.buildAttributes(null, entitySetName, em, columns, connection.getSetting(CrmConstants.useNameForPicklistValue, true));
			requestParams.setParameter(CrmConstants.requestAttributes,  updateXml);

			//clean the previous response
			results.clear();

			// Response rows arrive in results through addResult.
			context.runAction(delegate, requestParams, this);

			int affectedRows = 0;
			//lastly get the responses
			for (int i = 0; i < results.size(); i++) {
				ResultRow r = (ResultRow) results.get(i);
				// A row with a missing or false success flag aborts the update with that row's
				// error message.
				if (!StringUtil.toBoolean(r.getParameter("success"), false))
					throw new CrmException("CoreException", r.getParameter("errormessage")); // $NON-NLS-2$
				affectedRows += 1;
			}

		 	// The count is the number of successful response rows. For example, one row gives "1".
		 	context.setValue("@affectedrows", affectedRows + ""); // $NON-NLS-2$

			// The count row is committed first. After it comes one committed row with the Id for
			// each response row.
			context.commitRow();

			//we have to set the Id back
			for (int i = 0; i < results.size(); i++) {
			 	context.setValue("Id", requestParams.getParameter("Id"));
				context.commitRow();
			}

		} catch (CrmException e) {
			throw e;
		} catch (Exception e1) {
			throw new CrmException("CoreException", ExceptionMessages.messageOf(e1), e1);
		}
	}

	/**
	 * Sends an owner change to the given action. Among the owner columns, the one whose
	 * referencename is id supplies the assignee Id, and the one whose referencename is logicalname
	 * supplies its type.
	 */
	private void updateWithOwner(NamedAction delegate, UpdateRequest updateRequest, EntityMetadata em, Hashtable columns) throws CrmException {
		String assigneeType = null;
		String assigneeId = null;

		Condition condition = updateRequest.getWhereClause();
		//look for Id = 'XXXXXX'
		if (!(condition instanceof TreeNodeBase))
			throw CrmErrorMessages.newException("CoreException", "The Id must be specified in an update.", new Object[0]); // $NON-NLS-2$

		try {

			TreeNodeBase opr = (TreeNodeBase) condition;
			String idName = "";
			String idValue = "";
			if (opr.getLeft() instanceof ColumnReference)
				idName = ((ColumnReference) opr.getLeft()).getName();
			if (opr.getRight() instanceof ConstantTreeContext)
				idValue = ((ConstantTreeContext) opr.getRight()).getMetadata().getString((String) null);
			if (!em.hasAttribute(idName) || !em.getAttribute(idName).isKey() || !opr.getOperator().equals("=")) {
				throw CrmErrorMessages.newException("CoreException", "The Id must be specified in an update.", new Object[0]); // $NON-NLS-2$
			}

			//set the table name
			requestParams.setParameter("table", updateRequest.getTableName()); // $NON-NLS-2$
			requestParams.setParameter(CrmConstants.idName, idValue);

			// Only columns whose datasourcedatatype is owner are read here. All others are
			// ignored.
			for (Enumeration e = columns.keys() ; e.hasMoreElements() ;) {
				String key = (String)e.nextElement();
				//if this column is the owner
				// Find the DataSourceDataType for the attribute
				String datasourcetype = em.getAttributeProperty(key, "datasourcedatatype"); // $NON-NLS-2$
				String name = em.getAttributeProperty(key, "internalcolumnname"); // $NON-NLS-2$

				if (StringUtil.equalsIgnoreCase(datasourcetype, "owner")) { // $NON-NLS-2$
					String assigneeTypeOrId = em.getAttributeProperty(key, "referencename"); // $NON-NLS-2$

					if(StringUtil.equalsIgnoreCase(assigneeTypeOrId, "id")) { // $NON-NLS-2$
						ColumnMapping columnMapping = (ColumnMapping) columns.get(key);
						// A literal is read directly. Otherwise the value comes from the
						// expression's metadata, and if there is neither, the value stays unset.
						if (columnMapping.isLiteral())
							assigneeId = columnMapping.getLiteral().getString((String) null);
						else if (columnMapping.getTreeContext() != null)
							assigneeId = columnMapping.getTreeContext().getMetadata().getString(""); // $NON-NLS-2$
                    } else if(StringUtil.equalsIgnoreCase(assigneeTypeOrId, "logicalname")) { // $NON-NLS-2$
						ColumnMapping columnMapping = (ColumnMapping) columns.get(key);
						if (columnMapping.isLiteral())
							assigneeType = columnMapping.getLiteral().getString((String) null);
						else if (columnMapping.getTreeContext() != null)
							assigneeType = columnMapping.getTreeContext().getMetadata().getString(""); // $NON-NLS-2$
                    }
				}
			}

			//now set the assigneeId and entity type
			if(!StringUtil.isNullOrEmpty(assigneeId) && !StringUtil.isNullOrEmpty(assigneeType)) {
				// These are set only when both Id and type are non-empty. Otherwise the action
				// runs without an assignee.
				requestParams.setParameter(CrmConstants.assigneeId, assigneeId);
				requestParams.setParameter(CrmConstants.assigneeType, assigneeType);
			}

			//we have the Id and valid columns
			//make the request

			//clean the previous response
			results.clear();

			context.runAction(delegate, requestParams, this);

			int affectedRows = 0;
			//lastly get the responses
			for (int i = 0; i < results.size(); i++) {
				ResultRow r = (ResultRow) results.get(i);

			    if (!StringUtil.toBoolean(r.getParameter("success"), false))
			    	throw new CrmException("CoreException", r.getParameter("errormessage"));
				affectedRows += 1;
			}

		 	context.setValue("@affectedrows",affectedRows + ""); // $NON-NLS-2$

			context.commitRow();

			//we have to set the Id back
			for (int i = 0; i < results.size(); i++) {
			 	context.setValue("Id", requestParams.getParameter("Id"));
				context.commitRow();
			}

		} catch (CrmException e) {
			throw e;
		} catch (Exception e1) {
			throw new CrmException("CoreException", ExceptionMessages.messageOf(e1), e1);
		}
	}


	/**
	 * Sends only statecode and statuscode to the given action. For a single-record update,
	 * chooseUpdateHandler has already refused any other column next to them.
	 */
	private void updateStatus(NamedAction delegate, UpdateRequest updateRequest, EntityMetadata em, Hashtable columns) throws CrmException {

		//get the Id
		NameEntry en = updateRequest.getEntityName();
		//find the Id
		Condition condition = updateRequest.getWhereClause();
		//look for Id = 'XXXXXXX'
		if (!(condition instanceof TreeNodeBase))
			throw CrmErrorMessages.newException("CoreException", "The Id must be specified in an update.", new Object[0]); // $NON-NLS-2$

		try {

			TreeNodeBase opr = (TreeNodeBase) condition;
			String idName = "";
			String idValue = "";
			if (opr.getLeft() instanceof ColumnReference)
				idName = ((ColumnReference) opr.getLeft()).getName();
			if (opr.getRight() instanceof ConstantTreeContext)
				idValue = ((ConstantTreeContext) opr.getRight()).getMetadata().getString((String) null);
			if (!em.hasAttribute(idName) || !em.getAttribute(idName).isKey() || !opr.getOperator().equals("=")) {
				throw CrmErrorMessages.newException("CoreException", "The Id must be specified in an update.", new Object[0]); // $NON-NLS-2$
			}
			//set the Id
			requestParams.setParameter(CrmConstants.idName, idValue);

			// Unlike updateWithOwner, the table parameter here gets the entity set name rather
			// than the table name.
			String tableName = metadataCache.getEntitySetName(en.getLogicalName());
			//set the table name
			requestParams.setParameter("table", tableName); // $NON-NLS-2$

			for (Enumeration e = columns.keys() ; e.hasMoreElements() ;) {
				String key = (String)e.nextElement();
				//only statecode and statuscode are sent
				String name = em.getAttributeProperty(key, "internalcolumnname"); // $NON-NLS-2$

				if (StringUtil.equalsIgnoreCase(name, "statecode") || StringUtil.equalsIgnoreCase(name, "statuscode")) { // $NON-NLS-2$
					String value="";

					ColumnMapping columnMapping = (ColumnMapping) columns.get(key);
					if (columnMapping.isLiteral())
						value = columnMapping.getLiteral().getString((String) null);
					else if (columnMapping.getTreeContext() != null)
						value = columnMapping.getTreeContext().getMetadata().getString(""); // $NON-NLS-2$

					// With picklist names enabled, an option label is turned into its value
					// through the attribute's Values list.
					if (connection.getSetting(CrmConstants.useNameForPicklistValue, true))
						value = mapOptionValue(name, em.getAttributeProperty(key, "datasourcedatatype"), value, em.getAttributeProperty(key, "Values"), null);
					// Empty values are left out, so a statement may send only one of the two
					// codes.
					if(!StringUtil.isNullOrEmpty(value))
						requestParams.setParameter(name, value);
				}
			}

			//clean the previous response
			results.clear();

			context.runAction(delegate, requestParams, this);

			int affectedRows = 0;
			//lastly get the responses
			for (int i = 0; i < results.size(); i++) {
				ResultRow r = (ResultRow) results.get(i);

			    if (!StringUtil.toBoolean(r.getParameter("success"), false))
			    	throw new CrmException("CoreException", r.getParameter("errormessage"));
				affectedRows += 1;
			}

		 	context.setValue("@affectedrows",affectedRows + ""); // $NON-NLS-2$

			context.commitRow();

			//we have to set the Id back
			for (int i = 0; i < results.size(); i++) {
			 	// This Id comes from CrmConstants.idName, which holds the WHERE value set above.
			 	context.setValue("Id", requestParams.getParameter(CrmConstants.idName));
				context.commitRow();
			}
		} catch (CrmException e) {
			throw e;
		} catch (Exception e1) {
			throw new CrmException("CoreException", ExceptionMessages.messageOf(e1), e1);
		}
	}

	/**
	 * Update batches of records
	 *
	 * @param delegate the action that runs each batch
	 * @param updateRequest the UpdateRequest
	 * @param cmd the "temp table" to load the values from
	 * @param em Entity metadata
	 * @param columns The list of columns to update
	 * @throws CrmException
	 */
	private void updateBulk(NamedAction delegate, UpdateRequest updateRequest, Command cmd, EntityMetadata em, Hashtable columns) throws CrmException {

		//we do NOT support listmember or campaignitem
		String realTableName = updateRequest.getTableName();
		if(StringUtil.equalsIgnoreCase(realTableName, "listmember") || // $NON-NLS-2$
				StringUtil.equalsIgnoreCase(realTableName, "campaignitem") ) { // $NON-NLS-2$
					throw CrmErrorMessages.newException("ExecutePostExceptions", "The table '{0}' does not support BULK operations.", new Object[] {realTableName});
		}

		// Number of records per request. It must be positive, because the batch count below
		// divides by it.
		int maxRequests = this.getBatchSize();

		String tempTable = tempTableName(cmd.getTableRef().getLogicalName());
		if (tempTable == null)
			throw CrmErrorMessages.newException("ExecutePostExceptions", CrmErrorMessages.TempTableNameUnknown, new Object[0]);
		//retrieve the "temp records to update"
		ExecuteRequest [] updateRequests = retrieveRecords(tempTable);

		// Ceiling of size / maxRequests. For example, 25 records with a batch size of 10 give 3
		// batches, and 0 records give 0 batches and send no request.
		int size = updateRequests.length;
		//get how many batches do we have
		int batches = size % maxRequests != 0 ? (size/maxRequests) + 1 : size/maxRequests;

		//get the first column that is an enabled attribute of the entity
		String idMapWith = "";
		// Takes the first key attribute among the columns. Hashtable order is unspecified, so when
		// several keys are present, which one wins is not fixed.
		for (Enumeration e = columns.keys() ; e.hasMoreElements() ;) {
			String key = (String)e.nextElement();
			//skip columns that are not enabled attributes of the entity
			if (!em.hasAttribute(key) || !em.getAttribute(key).isKey())
				continue;
			else {
				idMapWith = key;
				break;
			}
		}
		// An UPDATE-SELECT needs a key column to match each temp record to its entity.
		if (StringUtil.isNullOrEmpty(idMapWith))
			throw CrmErrorMessages.newException("CoreException", "The Id must be specified in an update.", new Object[0]); // $NON-NLS-2$

		//the columns of an UPDATE-SELECT other than the Id and the state go through Update before the state request
		Hashtable others = new Hashtable(columns);
		// others keeps only the plain columns, while columns keeps everything for the state batch.
		others.remove(idMapWith);
		others.remove(CrmConstants.stateCode);
		others.remove(CrmConstants.statusCode);

		//clean the previous response
		results.clear();

		// Batch i covers records i*maxRequests through (i+1)*maxRequests-1. For example, with 25
		// records and size 10, batch 2 covers 20 to 29 and is cut off at 24.
		for (int i=0; i<batches; i++) {

			//are we supporting batch update statement?
				if (delegate instanceof EntityCountHandler) {

					//populate the batch
					int end = (i+1)*maxRequests-1;
					// With a state action, the plain columns of the same records go first through
					// the batch update action. The state batch then overwrites requestAttributes
					// in the same requestParams.
					if (!others.isEmpty()) {
						populateBatch(updateRequests, i*maxRequests, end, idMapWith, updateRequest, em, others);
						processResponses(new Vector(Arrays.asList(context.retrieveAll(sdkInfo.getBatchUpdateAction(), requestParams))));
					}
					populateStatusBatch(updateRequests, i*maxRequests, end, idMapWith, updateRequest, em, columns);
				} else {
					//populate the batch
					int end = (i+1)*maxRequests-1;
					populateBatch(updateRequests, i*maxRequests, end, idMapWith, updateRequest, em, columns);
				}

				//with the update of the "temp table" run the update
				context.runAction(delegate, requestParams, this);
		}

		// Responses from all batches go to processResponses only after every batch has been sent.
		processResponses(results);
		// The count is the number of response rows across all batches, not the number of temp
		// records.
		context.setValue("@affectedrows", results.size() + ""); // $NON-NLS-2$
		context.commitRow();
	}

	/**
	 * populate request for the batch
	 *
	 * @param requests the array of records
	 * @param start start index
	 * @param end the end index
	 * @param idMapWith keys relationship for validation
	 * @param updateRequest update request details
	 * @param em entity metadata
	 * @param columns list of columns to update
	 * @throws CrmException
	 */
	private void populateBatch(ExecuteRequest [] requests, int start, int end, String idMapWith, UpdateRequest updateRequest, EntityMetadata em, Hashtable columns) throws CrmException {
		//nothing to do when the start is past the records
		if (requests.length < start )
			return;

		try {
			// pos restarts at 0 for every batch, so indexed parameters are overwritten batch by
			// batch, and entitycount marks how many of them belong to this batch.
			int pos = 0;
			//loop start..end or requests.length whicever is less
			for (int i=start; i<=end && i<requests.length; i++) {
				//get the request
				ExecuteRequest request = requests[i];

				// add the update request
				String columnToUpdateWith = request.getParameter(idMapWith);
				// add column to update for

				String realTableName = updateRequest.getTableName();
				String technicalName = metadataCache.getEntitySetName(realTableName);

				boolean useNameForPicklist = connection.getSetting(CrmConstants.useNameForPicklistValue, true);
				String params = RequestXmlBuilder.buildAttributes(request, technicalName, em, columns, useNameForPicklist);

				requestParams.setIndexedParameter(CrmConstants.idName, columnToUpdateWith, pos);
				//ADD THE request parameters
				requestParams.setIndexedParameter(CrmConstants.requestAttributes, params, pos);
				requestParams.setIndexedParameter(CrmConstants.entitySet, technicalName, pos);
				pos += 1;
			}

			//we need to set the number of entities to add
			requestParams.setParameter("entitycount", pos + ""); // $NON-NLS-2$

		} catch (Exception e) {
			throw new CrmException("CoreException", ExceptionMessages.messageOf(e), e);
		}
	}

	/**
	 * Builds one state request per temp record in the range. A record missing statecode or
	 * statuscode is skipped and does not advance pos, so entitycount can be smaller than the
	 * range.
	 */
	private void populateStatusBatch(ExecuteRequest [] requests, int start, int end, String idMapWith, UpdateRequest updateRequest, EntityMetadata em, Hashtable columns) throws CrmException {
		//nothing to do when the start is past the records
		if (requests.length < start )
			return;

		int pos = 0;
		//loop start..end or requests.length whicever is less
		boolean useName = connection.getSetting(CrmConstants.useNameForPicklistValue, true);

		for (int i=start; i<=end && i<requests.length; i++) {
			//get the request
			ExecuteRequest request = requests[i];

			// add the update request
			String columnToUpdateWith = request.getParameter(idMapWith);
			// add column to update for

			String realTableName = updateRequest.getTableName();
			String technicalName = metadataCache.getEntitySetName(realTableName);

			String state = request.getParameter(CrmConstants.stateCode);
			String subject = request.getParameter(CrmConstants.subject);
			String statuscode = request.getParameter(CrmConstants.statusCode);

			if(StringUtil.isNullOrEmpty(state) || StringUtil.isNullOrEmpty(statuscode))
				continue;	//skip it?

			// Labels are mapped with the fixed types State and Status, using the Values list of
			// the entity's own statecode and statuscode.
			if (useName) {
	 			// convert optionset text label to value
	 			state = mapOptionValue(CrmConstants.stateCode, "State",
						state, em.getAttributeProperty(CrmConstants.stateCode, "Values"), null);
	 			// statuscode
	 			statuscode = mapOptionValue(CrmConstants.statusCode,
						"Status", statuscode, em
								.getAttributeProperty(CrmConstants.statusCode,
										"Values"), null);
			}

			String params = RequestXmlBuilder.buildRequest(technicalName, columnToUpdateWith, state, statuscode, subject);
			//ADD THE request parameters
			requestParams.setIndexedParameter(CrmConstants.requestAttributes, params, pos);
			pos += 1;
		}

		//we need to set the number of entities to add
		requestParams.setParameter("entitycount", pos + ""); // $NON-NLS-2$
		// This is the absolute index of the first record in the range. Once a record has been
		// skipped, it no longer lines up with pos.
		requestParams.setParameter("entitystartindex", start + ""); // $NON-NLS-2$
}
	@Override
	public void addResult(ExecuteRequest request) throws CrmException {
		// Every result handed to this sink must be an ExecuteResponse, or the cast throws
		// ClassCastException.
		ExecuteResponse resp = (ExecuteResponse)request;
		ResultRow row = resp.getRow();
		results.add(row);
	}

	/**
	 * Sorts each SET column into state/status, owner or plain, and fills columns keyed by
	 * lower-case name. A read-only column is refused outright.
	 */
	private NamedAction chooseUpdateHandler(SdkInfo options, EntityMetadata em, UpdateRequest update, Hashtable columns) throws CrmException {

		boolean hasStateOrStatus = false;
		boolean hasAssignSystemUser = false;
		boolean hasOtherColumns = false;

		CloneableList updateColumns = update.getColumns();

		for (int i = 0; i < updateColumns.size(); i++) {
			ColumnMapping oc = (ColumnMapping)updateColumns.get(i);

			if (em.isReadOnly(oc.getName())) {
				throw new CrmException("CoreException", StringUtil.format("Could not update the read-only column {0}.", new String[] {oc.getName()})); //$NON-NLS-1$
			}

			String datasourcetype = em.getAttributeProperty(oc.getName(), "datasourcedatatype"); // $NON-NLS-2$
			String name = em.getAttributeProperty(oc.getName(), "internalcolumnname"); // $NON-NLS-2$
			if (StringUtil.equalsIgnoreCase(name, "statecode")
					|| StringUtil.equalsIgnoreCase(name, "statuscode")) {
				hasStateOrStatus = true;
			} else if(StringUtil.equalsIgnoreCase(datasourcetype, "owner")) { // $NON-NLS-2$
				hasAssignSystemUser = true;
			} else {
				//if there is command then it is UPDATE-SELECT and we support UPDATE for the column
				if (update.getCommand() != null && em.isUpdateAllowed(oc.getName())) {
					columns.put(oc.getName().toLowerCase(), oc);
					continue;
				}
				hasOtherColumns = true;
			}

			// Save the columns in a hash table for further processing.
			columns.put(oc.getName().toLowerCase(), oc);
		}

		// Refuses state/status or owner combined with other counted columns. A single-record
		// update also refuses state/status together with owner, so SET statecode plus name without
		// a SELECT fails.
		if ((hasStateOrStatus || hasAssignSystemUser) && hasOtherColumns || hasStateOrStatus && hasAssignSystemUser && update.getCommand() == null) {
			throw CrmErrorMessages.newException("CoreException","You cannot include any other fields when updating StateCode and StatusCode.", new Object[0]); // $NON-NLS-2$
		}

		// Stays null when no state, status or owner column is present, and the caller then runs a
		// plain update.
		NamedAction updateHandler = null;
		//choose the state & status handler
		if (hasStateOrStatus)
			if (update.getCommand() != null)
				updateHandler = options.getSetStateAction(); //we MAY need AssignSystemUserState
			else
				updateHandler = new StateUpdate();
		else if (hasAssignSystemUser) {
			// Owner is chosen only when no state or status column is present.
			updateHandler = new AssignUpdate();
		}

		return updateHandler;
	}

}

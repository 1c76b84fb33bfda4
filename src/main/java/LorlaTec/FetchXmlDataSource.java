/*
 * Runs a CRM record query and hands each returned row to the execution context as a record, laid
 * out by one shared column-name-to-index map. prepareQuery chooses the request: pass-through
 * FetchXML, a saved view's FetchXML, FetchXML built from the parsed command, or QueryExpression
 * fragments, and sets the paging parameters. For built queries, mapColumns fills columnIndexMap
 * and the rename, reference, combined-key and mapping tables before the request runs, and
 * addResult uses them to place values. For pass-through and view queries the columns are learned
 * from the rows, so rows are buffered and emitted after the action returns.
 */
package LorlaTec;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

/**
 * One instance keeps per-query state in its fields, so prepareQuery must run before
 * fetchAndCollect; execute calls them in that order.
 */
public class FetchXmlDataSource extends FetchXmlQueryBase implements SchemaHandler, NamedAction {
    /**
     * Static, so once one instance fills it the formatted maximum date is reused by every
     * instance.
     */
    private static String cachedMaxDateString = null;
    /**
     * Keyed by lowercased logical entity name. prepareQuery replaces it on each call, and
     * mapPicklistLabels returns early while it is still null.
     */
    private Hashtable<String,EntityMetadata> entityMetadataCache;
    /**
     * Output column name to slot index. Every committed record gets this same map as its column
     * indexes, so a slot, once given, must not move. Several names can share one index, so size()
     * can exceed the highest index, and a vector sized from it still covers every slot.
     */
    private HashMap columnIndexMap = new HashMap();
    /**
     * Response column name mapped to the output column that gets a copy of the same value; filled
     * by mapAttribute.
     */
    private HashMap referenceColumnMap = new HashMap();
    /**
     * Key column mapped to the extra columns whose values addResult appends after it, each joined
     * with "|".
     */
    private HashMap<String,ArrayList<String>> combinedKeyMap= new HashMap<String,ArrayList<String>>();
    /**
     * Filled only under QueryExpression: response source column name to the alias the output uses
     * for it.
     */
    private Hashtable<String,String> sourceColumnNameMap=new Hashtable<String,String>();
    /**
     * Output column mapped to the operand columns whose row values are joined with "|" to make its
     * value.
     */
    private Hashtable<String,ArrayList<String>> mappingAttributeMap=new Hashtable<String,ArrayList<String>>();
    private boolean usesQueryExpression=false;
    private boolean isPassThrough=false;
    private boolean isViewQuery=false;
    /**
     * Rows collected by addResult; fetchAndCollect replays them only for pass-through and view
     * queries.
     */
    private Vector resultRows=new Vector();
    /**
     * Counts rows across pages: it starts from the "resultsreturned" value carried in the
     * rows@next token, so the offset and top checks in addResult use absolute positions.
     */
    private int rowsSeen=0;

    /**
     * An expired security context is rethrown as a CoreException that wraps it directly. Any other
     * CrmException is rebuilt with the message taken from the original, and the original is kept
     * as its cause.
     */
    @Override
    public void execute(ExecutionContext ctx) throws CrmException {
    	this.initialize(ctx);
    	NamedAction request = this.prepareQuery();
    	
        try {
            this.fetchAndCollect(request);
        }catch(CrmException ex){
        	if(StringUtil.equalsIgnoreCase(ex.getErrorMessage(), CrmErrorMessages.SecurityContextExpired)){
        		throw new CoreException("CoreException", ex);
        	}else{
        		throw CrmErrorMessages.newException("CoreException",ExceptionMessages.messageOf(ex) , ex,new Object[0]);
        	}
        	
        }
    }

    /**
     * Returns the FetchXML to send. A "FetchXml" context parameter wins and marks the query as
     * pass-through. Otherwise the command's name is looked up as a view, which gives its stored
     * FetchXML or FetchXML built from its columnset and return type code. Only when no view is
     * found does control reach the metadata load and column mapping, so view and pass-through
     * queries leave columnIndexMap for addResult to fill. Every exception, including the one for a
     * view that yields no FetchXML, is rewrapped with a formatted message.
     */
    private String buildFetchXml() throws CrmException {
        try {
        	String serializedQuery = context.getParameter("FetchXml");
            SavedQueryCommand sqlq=(SavedQueryCommand)query.getCommand();
            String viewName="";
            if(!StringUtil.isNullOrEmpty(serializedQuery)) {
            	isPassThrough=true;
            	return serializedQuery;
            }else {
	            viewName=sqlq.getName();
	            
	             TableMetadata tableMetadata=connection.loadView(viewName);
	             if(tableMetadata!=null && StringUtil.equalsIgnoreCase(tableMetadata.getEntityType(), "VIEW")) {
	            	String fetchXML=tableMetadata.getAttribute("FetchXML");
	            	if(!StringUtil.isNullOrEmpty(fetchXML)) {
	            		isViewQuery=true;
	            		return fetchXML;
	            	}else {
	            		String entityScheme=tableMetadata.getAttribute("columnset");
	            		String entityType=tableMetadata.getAttribute("returntypecode");
	            		fetchXML=this.buildFetchXmlFor(entityScheme, entityType);
	            		if(!StringUtil.isNullOrEmpty(fetchXML)) {
	            			isViewQuery=true; 
	            			return fetchXML;
	            		}else {
	            			throw new CrmException("CoreException",StringUtil.format("Couldn't retrieved the view '{0}'.",new String[]{viewName}));
	            		}
	            	}	            
	            }
            }
            // Metadata must be cached before mapColumns, which reads it for every selected column.
            this.loadEntityMetadata(sqlq);
            this.mapColumns(sqlq,this.entityMetadataCache);   
            
            // serializedQuery is always empty on this path, so the builder's output is what gets
            // returned.
            return StringUtil.isNullOrEmpty(serializedQuery)!=true?serializedQuery:fetchXmlBuilder.toFetchXml(sqlq, this.entityMetadataCache,connection.resolveMapping(null),this.useNameForPicklistValue);
            
            
            
        }catch(Exception ex){
        	throw new CrmException("",ExceptionMessages.formatException(ex),ex);
        }
    }
    
    
    /**
     * Uses the configured name in lower case as the entity set, or null when no name is set.
     */
    private String getEntitySetName() {
        ClientConfig configuration = query.getConfig();
      
        String entityName = configuration.getName();
        if (entityName != null)   return entityName.toLowerCase();
        
        return null;
    }

    
    /**
     * Builds requestParams and returns the retrieve-multiple action for execute to run. The
     * QueryMethod setting defaults to FetchXML; only a case-insensitive "QueryExpression" switches
     * to the fragment path.
     */
    private NamedAction prepareQuery() throws CrmException {
    	
        ContextInitializer initializer = new ContextInitializer();
        try{
        	  initializer.initialize(query);
        }catch(Exception ex){
        	throw new CrmException("",ExceptionMessages.formatException(ex),ex);
        }
      
        String queryMethod = connection.getSetting("QueryMethod");
        String defaultOption = StringUtil.valueOrDefault(queryMethod, "FetchXML");
        String compareOption="QueryExpression";
        if (StringUtil.equalsIgnoreCase(compareOption, defaultOption)) usesQueryExpression = true;

        entityMetadataCache=new Hashtable<String,EntityMetadata>();
        
        ClientConfig cfg = query.getConfig();
        // A pass-through config sends its own FetchXML unchanged and skips column mapping and
        // paging calculation; only the rows@next paging info is read.
        if (cfg instanceof PassThroughConfig) {
            isPassThrough = true;
            PassThroughConfig ptconfig = (PassThroughConfig)cfg;
            requestParams.setParameter("fetchxml",ptconfig.getFetchXml());
            requestParams.setParameter("querypassthrough", "true");

            this.readPagingInfo(context.getParameter("rows@next"));
            NamedAction request = sdkInfo.getRetrieveMultipleAction();
         
            return request;
        }
        String entitySetName= this.getEntitySetName();
        requestParams.setParameter("entityset", entitySetName);
        // The continuation token is read before applyPaging, so values it stores are already in
        // requestParams when paging is worked out.
        this.readPagingInfo(context.getParameter("rows@next"));
        if(this.usesQueryExpression){
        	this.applyResultMetadata();
        	NamedAction request = sdkInfo.getRetrieveMultipleAction();
         	return request;
        }
        this.applyPaging();
        String serializedQuery =this.buildFetchXml();
       
        requestParams.setParameter("fetchxml", serializedQuery);
        NamedAction request = sdkInfo.getRetrieveMultipleAction();
        
        return request;
        
    }
    @Override
    public String getLabel() {
        return null;
    }
    /**
     * Clears the buffer and starts rowsSeen from the token's count before the action runs. Rows
     * are expected to arrive through addResult during runAction, since only that method fills
     * resultRows and, for pass-through and view queries, columnIndexMap.
     */
    private void fetchAndCollect(NamedAction request) throws CrmException {

    	resultRows.clear();
        boolean nextTimeOp=!StringUtil.isNullOrEmpty(context.getParameter("rows@next"));
      
        this.rowsSeen=StringUtil.toInt(requestParams.getParameter("resultsreturned"), 0);
        context.runAction(request, requestParams, this);
       
        // Only here is the full column set known, so buffered rows are emitted now. Schema rows,
        // one per column with @isschema "true" and its name, go out only on the first page (no
        // rows@next). They follow the HashMap's key order, which need not match the slot indexes.
        if(this.isPassThrough || this.isViewQuery){
        	if(!nextTimeOp) {
	        	Iterator dsIt=this.columnIndexMap.keySet().iterator();
	        	HashMap schemaColumnIndexes = new HashMap();           
	            schemaColumnIndexes.put("@isschema", 0);           
	            schemaColumnIndexes.put( "ColumnName", 1);
	            while(dsIt.hasNext())
	        	{
	        		Vector schemaRowValues=new Vector();
	                schemaRowValues.setSize(2);
	                String columnName=(String) dsIt.next();	                
	                schemaRowValues.set(0,"true");
	                schemaRowValues.set(1, columnName);  	                
	                ExecuteRequest addSchemaRequest=context.newRecord();
	                addSchemaRequest.setColumnIndexes(schemaColumnIndexes);
	                addSchemaRequest.setRowValues(schemaRowValues);                
	                this.context.commitRow();
	        	}
        	}
        	// Each buffered row is re-laid against the final map. For example, row 1 {a:0,b:1} and
        	// row 2 {a:0,c:1} give a=0,b=1,c=2, so they go out as [a,b,null] and [a,null,c]. An
        	// index past the row's own values is skipped, leaving that slot null.
        	for(int i=0;i<resultRows.size();i++) {
        		        		
        		ResultRow tempRow=(ResultRow)resultRows.get(i);
        		Vector filteredValues=new Vector();
        		filteredValues.setSize(this.columnIndexMap.size());
        		Vector tempRowValues=tempRow.getValues();
        		HashMap tempColumnIndexes=tempRow.getColumnIndexes();
        		for(String columnName:(Set<String>)tempColumnIndexes.keySet() ) {
        			if(!this.columnIndexMap.containsKey(columnName)) continue;
        			Integer oldIndex=(Integer)tempColumnIndexes.get(columnName);               			
        			Integer newIndex=(Integer)this.columnIndexMap.get(columnName);
        			if(oldIndex.intValue()<tempRowValues.size()) {
        				filteredValues.set(newIndex, tempRowValues.get(oldIndex));
        			}
        			
        		}
        		ExecuteRequest tempRequest=context.newRecord();
        		tempRequest.setColumnIndexes(this.columnIndexMap);
                tempRequest.setRowValues(filteredValues);
                
                this.context.commitRow();                
        	}
        }
    }

        
	/**
	 * Receives one response row at a time. A top of -1 means no limit and offset defaults to 0.
	 * rowsSeen is raised before the comparison: with offset 5 and top 15, rows 1 to 5 are dropped,
	 * 6 to 15 kept, and 16 onward dropped.
	 */
	@Override
	public void addResult(ExecuteRequest request) throws CrmException {
    	ResultRow reponseRow =((ExecuteResponse)request).getRow();	
    	int top=StringUtil.toInt(requestParams.getParameter(CrmConstants.top), -1);
    	if(++this.rowsSeen<=StringUtil.toInt(requestParams.getParameter(CrmConstants.offset), 0) || (top>=0 && this.rowsSeen>top)) return;
    	// Labels replace picklist, state and status values before any value is read from the row
    	// below.
    	this.mapPicklistLabels(reponseRow);
    	Vector reponseRowValues=reponseRow.getValues();	 	  
    	HashMap  reponseRowcolumnIndexes = reponseRow.getColumnIndexes();
    	
    	
    	// Only when the default time zone's raw offset is above zero, a value that starts with the
    	// maximum date is replaced by the cached, zone-formatted maximum date. Other values and
    	// time zones pass through unchanged.
    	if(reponseRowcolumnIndexes.get("postponeuntil")!=null) {
    		boolean hasTimeZone =TimeZone.getDefault().getRawOffset()>0;
    		if(hasTimeZone) {
    			int postponeduntilIndex=StringUtil.toInt(reponseRowcolumnIndexes.get("postponeuntil").toString(), -1);
    			if(postponeduntilIndex>-1) {
    				Object postponeduntilValue= reponseRowValues.elementAt(postponeduntilIndex);
    				if(postponeduntilValue!=null) {
        				String dateStr=postponeduntilValue.toString().trim();
        				if(dateStr.startsWith("9999-12-31T23:59:59")) {
        					String formattedDate=this.formatPostponedDate(dateStr);
        					reponseRowValues.set(postponeduntilIndex, formattedDate);
        				}
        			}
    			}
    		}    		
    	}  
    	
    	// Pass-through and view rows are not committed here. Each new column name gets the next
    	// free slot, and a schema-marked copy of the row is buffered for fetchAndCollect to emit.
    	if(isPassThrough || isViewQuery) {
    		
    		for(String column:(Set<String>)reponseRowcolumnIndexes.keySet()) {
    			if(!columnIndexMap.containsKey(column)) {
    				this.columnIndexMap.put(column, columnIndexMap.size());
    			}
    		}
    		ResultRow row=new ResultRow();
    		row.setSchema(true);
    		row.copyFrom(((ExecuteResponse)request).getRow(), true);
    		this.resultRows.add(row);
    		
    	}else {
    		// The record is sized to the current map, so any output column the response lacks
    		// stays null.
    		Vector filteredValues=new Vector();
    		filteredValues.setSize(this.columnIndexMap.size());    	
    		for(String column:(Set<String>)reponseRowcolumnIndexes.keySet()) {
    			Integer index=(Integer)reponseRowcolumnIndexes.get(column);
    			String mapedColName=column;
    			
    			// Under QueryExpression a virtual column comes back under its source name and is
    			// renamed to its alias here, so it finds its slot.
    			if(this.usesQueryExpression && sourceColumnNameMap.containsKey(column)) {
    				mapedColName=sourceColumnNameMap.get(column);
    			}
    			//Add the column with its original value
    			if(columnIndexMap.containsKey(mapedColName)){
    				Integer destIndex=(Integer)columnIndexMap.get(mapedColName);
    				
    				// combinedKeyMap is filled only when usesQueryExpression is false, so here
    				// mapedColName equals column and looking it up again finds the same index. Key
    				// value "A" with extra columns holding "B" and "C" gives "A|B|C". Each extra
    				// column must be present in the row, since its index is unboxed.
    				if(combinedKeyMap.containsKey(mapedColName)) {
	   	        		int extraCombinekeyIndex1=-1;
	   	        		int extraCombinekeyIndex2=-1;
	   	        		
	   	        		extraCombinekeyIndex1=(Integer)reponseRowcolumnIndexes.get(mapedColName);
	   	        		StringBuilder combined_id=new StringBuilder();
	   	        		combined_id.append(reponseRowValues.get(extraCombinekeyIndex1));
	   	        		
	   	        		ArrayList otherColumns=combinedKeyMap.get(mapedColName);
	   	        		for(int k=0;k<otherColumns.size();k++) {
	   	        			int colIndex2=(Integer)reponseRowcolumnIndexes.get(otherColumns.get(k));
	   	        			combined_id.append("|").append(reponseRowValues.get(colIndex2));
	   	        		}
	   	        		filteredValues.set(destIndex, combined_id.toString());
    				}else {
    					filteredValues.set(destIndex, reponseRowValues.get(index));
    				}
    					
    			}
    			//check if is a referenced column and if yes then adds its value to its mapped unique column name in columnIndexMap 
    			
    			if(referenceColumnMap.containsKey(mapedColName)) {
    				// The same response value is also written into the referenced output column's
    				// slot; that column must already be in columnIndexMap.
    				String referencedColName=(String)referenceColumnMap.get(mapedColName);    				
    				filteredValues.set(((Integer)this.columnIndexMap.get(referencedColName)).intValue(), reponseRowValues.get(index));
    			}
    			// Each mapping column gets its operand values joined by "|", for example operands
    			// with values "1" and "2" give "1|2". An operand missing from the row adds no
    			// value. The value depends only on the row, so the same result is written for
    			// every response column.
    			if(mappingAttributeMap.size()>0) {
    				
    				Enumeration<String> keyList = mappingAttributeMap.keys();
    				while(keyList.hasMoreElements()) {  
    					
    			        String mappingColumn = keyList.nextElement();  
    			        ArrayList<String> mappedColumnsToColon= mappingAttributeMap.get(mappingColumn);
    			        StringBuilder nameWithColonValue=new StringBuilder();
    			        for(int i=0;i<mappedColumnsToColon.size();i++) {
    			        	String targetColumn=mappedColumnsToColon.get(i);
    			        	if(reponseRowcolumnIndexes.containsKey(targetColumn)) {
    			        		
	    			        	nameWithColonValue.append(reponseRowValues.get(((Integer)reponseRowcolumnIndexes.get(targetColumn)).intValue()));
	    			        	if((i+1)<mappedColumnsToColon.size()) {
	    			        		nameWithColonValue.append("|");
	    			        	}
    			        	}
    			        }
    			        filteredValues.set(((Integer)this.columnIndexMap.get(mappingColumn)).intValue(), nameWithColonValue.toString());
    			    }
    				
    			}
   
    		}
    		// A rows@next column not yet mapped is given the next slot. filteredValues.add appends
    		// one element, so its position matches that new index; later rows find it in the map
    		// and fill it in the loop above.
    		if(reponseRowcolumnIndexes.containsKey("rows@next") && !columnIndexMap.containsKey("rows@next")){
    			int rowsNextIndex=(Integer)reponseRowcolumnIndexes.get("rows@next");
    			this.columnIndexMap.put("rows@next", this.columnIndexMap.size());    			
    			filteredValues.add(reponseRowValues.get(rowsNextIndex));
    			
    		}
    		ExecuteRequest requestForRecords=context.newRecord();
    		requestForRecords.setRowValues(filteredValues);
    		
    		requestForRecords.setColumnIndexes(this.columnIndexMap);
    		// The unfiltered response row is buffered too, but fetchAndCollect replays the buffer
    		// only for pass-through and view queries.
    		this.resultRows.add(reponseRow);
    		this.context.commitRow();    		

    	}
    		
    	
    }
    /**
     * Registers every attribute of an entity for an all-columns selection. alias prefixes names
     * only for a joined entity other than the root, while combineAlias prefixes extra combine key
     * names for any joined entity, root included. Every name added for one attribute shares
     * newColIndex, the map size before that attribute. Existing keys are never overwritten here.
     */
    private void mapEntityColumns(NameEntry entity,SavedQueryCommand sqlq,EntityMetadata table,boolean isJoin) throws CrmException {

        String alias="";       
        String combineAlias="";  
        if(isJoin) {
	        if(entity!=sqlq.getRootEntity())
	        	alias=entity.hasAlias()?entity.getAlias().toLowerCase():entity.getLogicalName().toLowerCase();
        	
	        combineAlias=entity.hasAlias()?entity.getAlias().toLowerCase():entity.getLogicalName().toLowerCase();
        }
        
        for(int j=0;j<table.getAttributeCount();j++) {
            int newColIndex=columnIndexMap.size();
            
            AttributeMetadata attribute=table.getAttribute(j);
           	
            // The internal column name is used when present, otherwise the attribute name.
            String columnName= attribute.getProperty("internalcolumnname");
            if(StringUtil.isNullOrEmpty(columnName))
            	columnName= attribute.getName();
            boolean isRefered=attribute.isReferenced();
           
            String uniqueColumnName=(StringUtil.isNullOrEmpty(alias)?columnName:alias+"."+columnName).toLowerCase();
            
            if(!columnIndexMap.containsKey(uniqueColumnName)) columnIndexMap.put(uniqueColumnName, newColIndex);
            
            if(isRefered) {
            	String datasourceDataType=table.getAttribute(j).getProperty("datasourcedatatype");
            	String sourceColumnName=table.getAttribute(j).getProperty("sourcecolumnname");
            	
            	uniqueColumnName=(StringUtil.isNullOrEmpty(alias)?sourceColumnName:alias+"."+sourceColumnName).toLowerCase();
    				
            	// Owner, lookup and customer attributes also register their source name with "_id"
            	// added, for example source "x" under alias "a" becomes "a.x_id", in the same slot
            	// as the column.
            	if(StringUtil.equalsIgnoreCase(datasourceDataType,"owner")||StringUtil.equalsIgnoreCase(datasourceDataType,"lookup") || StringUtil.equalsIgnoreCase(datasourceDataType,"customer")){
    					if(!columnIndexMap.containsKey(uniqueColumnName+"_id"))
    					columnIndexMap.put(uniqueColumnName+"_id", newColIndex);
    			}else{
    				if(!columnIndexMap.containsKey(uniqueColumnName))
    				columnIndexMap.put(uniqueColumnName, newColIndex);
    			}
            }
            String extraCombinekey="";
            extraCombinekey=table.getAttribute(j).getProperty("extracombinekey");
            String extraCombineType=table.getAttribute(j).getProperty("extracombinetype");
            if(!StringUtil.isNullOrEmpty(extraCombinekey) && !this.usesQueryExpression) {
            	
            	// combineTypes needs at least as many entries as combineKeys. Keys "k1,k2" with
            	// types "lookup,text" under combineAlias "c" give "c.extracombinekey_k1_id" and
            	// "c.extracombinekey_k2".
            	String[] combineKeys=StringUtil.split(extraCombinekey, ",");
            	String[] combineTypes=StringUtil.split(extraCombineType, ",");
            	
            	
            	ArrayList<String> otherColumns=new ArrayList<String>();
            	for(int k=0;k<combineKeys.length;k++) {
            		String addedColName="ExtraCombineKey_"+combineKeys[k];
            		if(StringUtil.equalsIgnoreCase(combineTypes[k], "lookup")) addedColName=addedColName+"_id";
            		if(!StringUtil.isNullOrEmpty(combineAlias)) addedColName=combineAlias+"."+addedColName;
            		addedColName=addedColName.toLowerCase();
            		otherColumns.add(addedColName);
            	}
            	
            	// The combined-key entry is keyed by the source column name, with "_id" for a
            	// lookup and the alias prefix when one is set, and is stored without lower-casing.
            	String extramapedColumn=StringUtil.equalsIgnoreCase(table.getAttribute(j).getProperty("datasourcedatatype"),"lookup")?table.getAttribute(j).getProperty("sourcecolumnname")+"_id":table.getAttribute(j).getProperty("sourcecolumnname");
	        	
	        	String uniqueMapedColName="";
	        	if(StringUtil.isNullOrEmpty(alias)) {
	        		uniqueMapedColName=extramapedColumn;
	    		}else{
	    			uniqueMapedColName=StringUtil.format("{0}.{1}", new String[]{alias,extramapedColumn});
	    		}
	        	
	        	combinedKeyMap.put(uniqueMapedColName, otherColumns);
            }
            String[] result = null;
            // Here any non-empty MappingAttribute is used, even a single part. Its parts become
            // operand names without an alias prefix, keyed by the lowercased, alias-prefixed
            // attribute name.
            String mappingAttribute=attribute.getProperty("MappingAttribute");
            if(!StringUtil.isNullOrEmpty(mappingAttribute)) {                           	
            	result = StringUtil.splitList(mappingAttribute, true, ";");  
            }
            if(result!=null) {
            	String columnValue=attribute.getName();
            	String colName="";
                if(StringUtil.isNullOrEmpty(alias)) {
            		colName=StringUtil.format("{0}", new String[]{columnValue});
        		}else{
        			colName=StringUtil.format("{0}.{1}", new String[]{alias,columnValue});
        		}               
                ArrayList<String> operandColumns=new ArrayList<String>();
                for(int k=0;k<result.length;k++) {
                	operandColumns.add(result[k]);
                }
                
               
                this.mappingAttributeMap.put(colName.toLowerCase(), operandColumns);

            }
            
        } 
    }
    
    /**
     * Returns the first selected column reference whose entity (the root when none is set) has an
     * attribute with the same sourcecolumnname as idColumn and is the entity idColumn belongs to,
     * or null. Each such entity's metadata must already be cached, as loadEntityMetadata ensures.
     */
    private ColumnMapping findMatchingLink(AttributeMetadata idColumn,SavedQueryCommand sqlq) throws CrmException {
        ColumnMapping matchedLinkColumn=null;         
        CloneableList fetchColumns=sqlq.getColumns();
        String referencedTable=idColumn.getProperty("sourcecolumnname");
        for(int k=0;k<fetchColumns.size();k++) {
        	ColumnMapping tempColumn=(ColumnMapping)fetchColumns.get(k);
        	if((tempColumn instanceof ColumnReference)){
        		
        		NameEntry tableDet=tempColumn.getEntity();
				if(tableDet==null)
				{
					tableDet=sqlq.getRootEntity();
				}
	        		
	        		EntityMetadata tableMetadata= entityMetadataCache.get(tableDet.getLogicalName().toLowerCase());
	        		
	        		String tableSourceColumn=tableMetadata.getAttributeProperty(tempColumn.getName(), "sourcecolumnname");
	                if(StringUtil.equalsIgnoreCase(referencedTable, tableSourceColumn)) {
	                	if(StringUtil.equalsIgnoreCase(idColumn.getEntityName(),tableDet.getLogicalName())) {
		        			matchedLinkColumn=tempColumn;		        		
		        			break;
	        			}
	        		}
        	}
        }
        return matchedLinkColumn;
    }
    
    /**
     * Registers one selected column, or one aggregate parameter, in the same tables that
     * mapEntityColumns fills. Virtual and aggregate columns are named by their lowercased alias;
     * other columns use the internalcolumnname property, which they must have. When isJoin is true
     * the alias prefix is added even for the root entity, for example root "account" with column
     * "name" becomes "account.name".
     */
    private void mapAttribute(NameEntry entity,SavedQueryCommand sqlq,ColumnMapping fetchXmlColumn,AttributeMetadata attribute,boolean isJoin) throws CrmException{
        String alias="";  
        String combineAlias="";  
        String addedColName="";     
        int newColIndex=columnIndexMap.size();
        
        String columnName= attribute.getProperty("internalcolumnname");
        boolean isRefered=attribute.isReferenced();
        if(fetchXmlColumn.isVirtual()) {
         	if(fetchXmlColumn instanceof AggregateFunction) {
				columnName=fetchXmlColumn.getAlias().toLowerCase();
			}else {
				columnName=fetchXmlColumn.getAlias().toLowerCase();
			}
         if(usesQueryExpression) {
             	// Lets addResult rename a QueryExpression response column from its source name to
             	// this alias.
             	sourceColumnNameMap.put(attribute.getProperty("sourcecolumnname"), fetchXmlColumn.getAlias().toLowerCase());
             }
         }else {
          	if(fetchXmlColumn instanceof AggregateFunction) {
				columnName=fetchXmlColumn.getAlias().toLowerCase();
			}else {
				columnName=columnName.toLowerCase();
			}
          }
          if(isJoin) { 
              alias=entity.hasAlias()?entity.getAlias().toLowerCase():entity.getLogicalName().toLowerCase();
          	  combineAlias=entity.hasAlias()?entity.getAlias().toLowerCase():entity.getLogicalName().toLowerCase();
          }
        
        if(!StringUtil.isNullOrEmpty(alias) && !fetchXmlColumn.isVirtual()) columnName=alias+"."+columnName;
        
        
        String referenceTableName=attribute.getProperty("referencename");
		// For a reference attribute without an extra combine key, a matching link column (alias
		// "x", referencename "r") maps "x_r" to this column, alias-prefixed when joined and the
		// link is not virtual. With no match, the column takes its own alias "y" and "y_r" maps to
		// it.
		if(!StringUtil.isNullOrEmpty(referenceTableName) && StringUtil.isNullOrEmpty(attribute.getProperty("extracombinekey"))) {
			
			ColumnMapping matchedLinkColumn=findMatchingLink(attribute,sqlq);
			if(matchedLinkColumn!=null) {
				if(!isJoin || matchedLinkColumn.isVirtual())
					referenceColumnMap.put(matchedLinkColumn.getAlias().toLowerCase()+"_"+referenceTableName,columnName);
				else
					referenceColumnMap.put(alias+"."+matchedLinkColumn.getAlias().toLowerCase()+"_"+referenceTableName,columnName);
			}else {
				columnName=fetchXmlColumn.getAlias().toLowerCase();
				referenceColumnMap.put(columnName+"_"+referenceTableName,columnName);
			}
		}
       
        // The primary name is added only if absent, but the source names below overwrite any
        // existing entry and take this attribute's slot.
        if(!columnIndexMap.containsKey(columnName)) columnIndexMap.put(columnName, newColIndex);
        if(isRefered && !(fetchXmlColumn instanceof AggregateFunction)) {
        	String datasourceDataType=attribute.getProperty("datasourcedatatype");
        	// The source name is the alias for a virtual column and the sourcecolumnname property
        	// otherwise, but QueryExpression always uses sourcecolumnname, since that is the name
        	// its responses carry.
        	String sourceColumnName=fetchXmlColumn.isVirtual()?fetchXmlColumn.getAlias().toLowerCase():attribute.getProperty("sourcecolumnname");
        	if(usesQueryExpression) {
        		sourceColumnName=attribute.getProperty("sourcecolumnname");
        	}
        	if(!StringUtil.isNullOrEmpty(alias) && !fetchXmlColumn.isVirtual()) {
        		
        		sourceColumnName=alias+"."+sourceColumnName;
    		}
        	if(StringUtil.equalsIgnoreCase(datasourceDataType,"owner")||StringUtil.equalsIgnoreCase(datasourceDataType,"lookup") || StringUtil.equalsIgnoreCase(datasourceDataType,"customer")){
				columnIndexMap.put(sourceColumnName+"_id", newColIndex);
			}else{
				columnIndexMap.put(sourceColumnName, newColIndex);
			}
        	
        }
        String extraCombinekey="";
    	extraCombinekey=attribute.getProperty("extracombinekey");
    	String extraCombineType=attribute.getProperty("extracombinetype");
    	
    	if(!StringUtil.isNullOrEmpty(extraCombinekey) && !this.usesQueryExpression) {
        	
        	String[] combineKeys=StringUtil.split(extraCombinekey, ",");
        	String[] combineTypes=StringUtil.split(extraCombineType, ",");
        	
        	
        	ArrayList<String> otherColumns=new ArrayList<String>();
        	for(int k=0;k<combineKeys.length;k++) {
        		String tempColName="ExtraCombineKey_"+combineKeys[k];
        		if(StringUtil.equalsIgnoreCase(combineTypes[k], "lookup")) tempColName=tempColName+"_id";
        		if(!StringUtil.isNullOrEmpty(combineAlias)) tempColName=combineAlias+"."+tempColName;
        		tempColName=tempColName.toLowerCase();
        		otherColumns.add(tempColName);
        	}
        	
        	// The key column is "<alias>_id" for a virtual column, "<source>_id" for a lookup, and
        	// the plain source name otherwise, with the entity alias in front only for non-virtual
        	// columns.
        	String extramapedColumn=fetchXmlColumn.isVirtual()?fetchXmlColumn.getAlias().toLowerCase():attribute.getProperty("sourcecolumnname");
        	
        	String uniqueMapedColName="";
        	if(fetchXmlColumn.isVirtual()) {
        		uniqueMapedColName=extramapedColumn+"_id";
    		}else {
    			if(StringUtil.equalsIgnoreCase(attribute.getProperty("datasourcedatatype"), "lookup")) {
		    		if(StringUtil.isNullOrEmpty(alias)) {
			    		uniqueMapedColName=StringUtil.format("{0}_{1}", new String[]{extramapedColumn,"id"});
		    		}else{
		    			
		    			uniqueMapedColName=StringUtil.format("{0}.{1}_id", new String[]{alias,extramapedColumn});
		    		}
	    		}else {
	    			if(StringUtil.isNullOrEmpty(alias)) {
		    			uniqueMapedColName=StringUtil.format("{0}", new String[]{extramapedColumn});
		    		}else{
		    			uniqueMapedColName=StringUtil.format("{0}.{1}", new String[]{alias,extramapedColumn});
		    		}
	    		}
		    	
    		}
        	combinedKeyMap.put(uniqueMapedColName, otherColumns);
        }
    	String[] twoValues = null;
        String mappingAttribute=attribute.getProperty("MappingAttribute");
        if(!StringUtil.isNullOrEmpty(mappingAttribute)) {
        	
        	twoValues = StringUtil.splitList(mappingAttribute, true, ";");            	
        }
        // Unlike mapEntityColumns, a mapping needs at least two parts here, and each operand gets
        // the entity alias prefix.
        if(twoValues!=null && twoValues.length>1) {
        	String colName="";
        	if(fetchXmlColumn.isVirtual()) {
        		colName=fetchXmlColumn.getAlias().toLowerCase();
    		}else {
        		
        		// This branch is reached only for non-virtual columns, so the attribute name is
        		// used.
        		String tempColumnName=(fetchXmlColumn.isVirtual())?fetchXmlColumn.getAlias().toLowerCase():attribute.getName();
	        	if(StringUtil.isNullOrEmpty(alias)) {
	        		colName=StringUtil.format("{0}", new String[]{tempColumnName});
	    		}else{
	    			colName=StringUtil.format("{0}.{1}", new String[]{alias,tempColumnName});
	    		}
        	}
        	
        	ArrayList<String> operandColumns=new ArrayList<String>();
        	
        	for(int k=0;k<twoValues.length;k++) {
        		
        		String tempValue=twoValues[k];
            	String colTemp="";
            	if(StringUtil.isNullOrEmpty(alias)) {
            		
            		colTemp=StringUtil.format("{0}", new String[]{tempValue});
        		}else{
        			
        			colTemp=StringUtil.format("{0}.{1}", new String[]{alias,tempValue});
        		}
            	operandColumns.add(colTemp);
        	}
            
            this.mappingAttributeMap.put(colName.toLowerCase(), operandColumns);

        }
        
        
    }
    /**
     * Rebuilds the column map from the command's selection. Only columnIndexMap and combinedKeyMap
     * are cleared; the reference, mapping and rename tables keep entries from earlier calls on
     * this instance. Without all-columns and aliases, every column is resolved against the root
     * entity, and a root with no cached metadata leaves the map empty.
     */
    private void mapColumns(SavedQueryCommand sqlq,Hashtable<String,EntityMetadata> entityMetadataCache) throws CrmException {
        columnIndexMap.clear();
        combinedKeyMap.clear();
        CloneableList fetchColumns=sqlq.getColumns();
        if(!sqlq.isAllColumns() && !sqlq.usesAliases()) {
        	
        	NameEntry rootEntity=sqlq.getRootEntity();
        	if(!entityMetadataCache.containsKey(rootEntity.getLogicalName().toLowerCase())) return;

        	for(int k=0;k<fetchColumns.size();k++) {
        		ColumnMapping tempColumn=(ColumnMapping)fetchColumns.get(k);
        		// An aggregate contributes one mapping per parameter: every included attribute for
        		// an all-columns parameter, or the single referenced attribute. Every mapping uses
        		// the aggregate's alias as the column name.
        		if(tempColumn instanceof AggregateFunction) {
					AggregateFunction compColumn=(AggregateFunction)tempColumn;
					for(int jj=0;jj<compColumn.getParameters().size();jj++){
						TreeContext contextObject = (TreeContext)compColumn.getParameters().get(jj);
						if(contextObject instanceof AllColumns){
							EntityMetadata tableMetadata=entityMetadataCache.get(rootEntity.getLogicalName().toLowerCase());
							for(int j=0;j<tableMetadata.getAttributeCount();j++) {
								if(!tableMetadata.isIncluded(j))continue;
								this.mapAttribute(rootEntity, sqlq, tempColumn,tableMetadata.getAttribute(j), false);
							}
						}else if(contextObject instanceof ColumnReference) {
							ColumnReference dfcolumn=(ColumnReference)contextObject;
							String colName=dfcolumn.getName();
							EntityMetadata tableMetadata=entityMetadataCache.get(rootEntity.getLogicalName().toLowerCase());
							AttributeMetadata tableLinkColumn=tableMetadata.getAttribute(colName);
							this.mapAttribute(rootEntity, sqlq, tempColumn,tableLinkColumn, false);
						}
					}
				}else if(tempColumn instanceof AllColumns) {
					EntityMetadata tableMetadata=entityMetadataCache.get(rootEntity.getLogicalName().toLowerCase());
					mapEntityColumns(rootEntity,sqlq,  tableMetadata, false);
					
				}else {
        			
					EntityMetadata tableMetadata=entityMetadataCache.get(rootEntity.getLogicalName().toLowerCase());
					AttributeMetadata tableLinkColumn=tableMetadata.getAttribute(tempColumn.getName());
					mapAttribute(rootEntity,sqlq, tempColumn, tableLinkColumn, false);
	        					
        		}
            }
        	
        }else {
        	// Columns are resolved to the root or a joined entity, and unresolved columns are
        	// skipped. Plain columns are mapped with isJoin true, so their names carry the entity
        	// alias; aggregates are mapped with isJoin false.
        	for(int k=0;k<fetchColumns.size();k++) {
        		ColumnMapping tempColumn=(ColumnMapping)fetchColumns.get(k);
        		NameEntry tableDet=this.resolveEntity(tempColumn, sqlq);
        		if(tableDet==null)
        			continue; 
        		
        		if(tempColumn instanceof AllColumns) {
        			
        			EntityMetadata tableMetadata=entityMetadataCache.get(tableDet.getLogicalName().toLowerCase());
                	
        			this.mapEntityColumns(tableDet, sqlq, tableMetadata, true);
        			
        		}else if((tempColumn instanceof AggregateFunction)) {
        			AggregateFunction compColumn=(AggregateFunction)tempColumn;
					for(int jj=0;jj<compColumn.getParameters().size();jj++){
						TreeContext contextObject = (TreeContext)compColumn.getParameters().get(jj);
						if(contextObject instanceof AllColumns){
							EntityMetadata tableMetadata=entityMetadataCache.get(tableDet.getLogicalName().toLowerCase());
							for(int j=0;j<tableMetadata.getAttributeCount();j++) {
								if(!tableMetadata.isIncluded(j))continue;
								this.mapAttribute(tableDet, sqlq, tempColumn,tableMetadata.getAttribute(j), false);
							}
						}else if(contextObject instanceof ColumnReference) {
							ColumnReference dfcolumn=(ColumnReference)contextObject;
							String colName=dfcolumn.getName();
							EntityMetadata tableMetadata=entityMetadataCache.get(tableDet.getLogicalName().toLowerCase());
							AttributeMetadata tableLinkColumn=tableMetadata.getAttribute(colName);
							this.mapAttribute(tableDet, sqlq, tempColumn,tableLinkColumn, false);
						}
					}
				}else {
        			
					EntityMetadata tableMetadata=entityMetadataCache.get(tableDet.getLogicalName().toLowerCase());
					AttributeMetadata tableLinkColumn=tableMetadata.getAttribute(tempColumn.getName());
					mapAttribute(tableDet,sqlq, tempColumn, tableLinkColumn, true);
	        					
        		}
            }
        	
        }  
              
    }
    
    /**
     * Returns the root when the column's entity, or the root if it has none, matches the root by
     * logical name or alias. Otherwise returns the first join whose entity matches by logical name
     * or alias, or null.
     */
    private static NameEntry resolveEntity(ColumnMapping columnObject,SavedQueryCommand sqlq) throws CrmException {     	        
        NameEntry entityRef = columnObject.getEntity()==null?sqlq.getRootEntity():columnObject.getEntity();
        
        if(!StringUtil.equalsIgnoreCase(entityRef.getLogicalName(),sqlq.getRootEntity().getLogicalName()) && !StringUtil.equalsIgnoreCase(entityRef.getAlias(),sqlq.getRootEntity().getAlias())) {
        	for(int i=0;i<sqlq.getJoins().size();i++) {
        		JoinNode rootLink=(JoinNode)sqlq.getJoins().get(i);
        		NameEntry tableName=rootLink.getEntity();
        					
	        	if(StringUtil.equalsIgnoreCase(entityRef.getLogicalName(),tableName.getLogicalName()) || StringUtil.equalsIgnoreCase(entityRef.getAlias(),tableName.getAlias()))	{        
	        		return tableName;
	        	}
        	}
        }else {
        	return sqlq.getRootEntity();
        }        

        return null;
    }
    
    /**
     * Without a paging cookie only a maxrows cap applies, and only when there is no group-by and
     * no aggregate. With a cookie, the requested offset is turned into a server page plus a skip
     * count within it. For example, page size 50, offset 120 and row count 10 give page 3, offset
     * 20 and top 30, so rows 121 to 130 are kept; offset 100 gives page 3, offset 0 and top 10.
     */
    private void applyPaging() throws CrmException {
    	
    	int currentPage=0;
   	 	int pageCountInt=0;
   	 	int finalTop=0;
        int maxPageSizeInt=connection.getIntSetting(CrmConstants.pageSize, 50);
        SavedQueryCommand sqlq=(SavedQueryCommand)query.getCommand();
        int maxRows=connection.getIntSetting("maxrows", -1);
        if(sqlq.getPagingCookie()==null && maxRows>0 && sqlq.getGroupBys().size()==0 && !this.hasAggregate(sqlq))
        	requestParams.setParameter(CrmConstants.top, maxRows+"");
        if(sqlq.getPagingCookie()==null) return;
        
        int requestedPageSize=sqlq.getRowCount();
        int requestedStartOffset=sqlq.getOffset();
        if(requestedStartOffset<0) requestedStartOffset=0;
        
        if(requestedPageSize>0) {
   		 	if(requestedStartOffset>=maxPageSizeInt){
   		 		int computedTop=0;
   		 		int computedOffset=0;
   		 		if(requestedStartOffset%maxPageSizeInt==0) {
   		 			computedOffset=0;
   		 			computedTop=requestedStartOffset/maxPageSizeInt;
   		 			computedTop+=1;
   		 			finalTop=requestedPageSize;
   		 		}else {
   		 			computedOffset=requestedStartOffset%maxPageSizeInt;
   		 			computedTop=requestedStartOffset/maxPageSizeInt;
   		 			computedTop+=1;
   		 			finalTop=computedOffset+requestedPageSize;
   		 			
   		 		}
   		 		requestParams.setParameter(CrmConstants.top, finalTop+"");
   			 	requestParams.setParameter(CrmConstants.offset, computedOffset+"");
   			 	// A page count already stored in requestParams is kept.
   			 	if(StringUtil.isNullOrEmpty(requestParams.getParameter(CrmConstants.pageCount)) && computedTop>0)
   		 			requestParams.setParameter(CrmConstants.pageCount, computedTop+"");
   		 	}else {
   		 		// An offset below one page stays on the first page: offset 10 with 5 rows gives
   		 		// top 15 and offset 10, so rows 11 to 15 are kept.
   		 		finalTop=requestedStartOffset==0?requestedPageSize:requestedStartOffset+requestedPageSize;
   		 		requestParams.setParameter(CrmConstants.top, finalTop+"");
   		 		requestParams.setParameter(CrmConstants.offset, requestedStartOffset+"");
   		 	}
        }
    }
    /**
     * The token has up to three lines separated by CRLF: the count of rows already returned, the
     * page count, and the paging cookie. Extra lines are ignored, and a line that is not a number
     * stores 0. For example "40\r\n2\r\nc" gives resultsreturned 40, pagecount 2 and cookiestring
     * "c".
     */
    private void readPagingInfo(String info) throws CrmException {
    	
    	if (!StringUtil.isNullOrEmpty(info))
		{
    		String[] rowsInfo=StringUtil.split(info, "\r\n");
    		for(int i=0;i<rowsInfo.length;i++) {
    			if(i==0) {
	    			int completeCount=StringUtil.toInt(rowsInfo[0], 0);
	    			requestParams.setParameter("resultsreturned", completeCount+"");
	    		}else if(i==1) {
	    			int pageCount=StringUtil.toInt(rowsInfo[1], 0);
	    			requestParams.setParameter("pagecount", pageCount+"");
	    		}else if(i==2) {
	    			String cookieInfo=rowsInfo[2];
	    			requestParams.setParameter("cookiestring", cookieInfo);
	    		}
    		}
    		
		}
    }
    
    /**
     * QueryExpression path: metadata is loaded before mapColumns reads it. The query, select and
     * order-by fragments are then built from the same cache, and any failure is rewrapped with a
     * formatted message.
     */
    private void applyResultMetadata() throws CrmException {
        SavedQueryCommand sqlq=(SavedQueryCommand)query.getCommand();
        
        
        try {
        	this.loadEntityMetadata(sqlq);
			this.mapColumns(sqlq, entityMetadataCache);
			this.applyPaging();
			requestParams.setParameter(CrmConstants.query,XmlFragmentBuilder.buildQuery(sqlq,entityMetadataCache));
			requestParams.setParameter(CrmConstants.select,XmlFragmentBuilder.buildSelect(sqlq,entityMetadataCache));		
			requestParams.setParameter(CrmConstants.orderBy,XmlFragmentBuilder.buildOrderBy(sqlq,entityMetadataCache));
		} catch (Exception ex) {
			throw new CrmException("",ExceptionMessages.formatException(ex),ex);
		}    
        
    }
    /**
     * parseColumnSet fills the column and sort vectors and returns the filter part. The body is
     * the attributes, then the order (if any), then the filter (if any), placed with the entity
     * name into fetchTemplate.
     */
    private String buildFetchXmlFor(String columnSetXml, String primaryEntityName) {
        Vector columns = new Vector();
        Vector ascends = new Vector();
        Vector descends = new Vector();
        String filterXml = parseColumnSet(columnSetXml, columns, ascends, descends);

        StringBuilder entityBody = new StringBuilder();
        String attributesXml = buildAttributeXml(columns);
        String orderXml = buildOrderXml(ascends, descends);
        String filterXml2 = buildFilterXml(filterXml);
        entityBody.append(attributesXml);

        if (!StringUtil.isNullOrEmpty(orderXml)) {
            entityBody.append(orderXml);
        }
        if (!StringUtil.isNullOrEmpty(filterXml2)) {
            entityBody.append(filterXml2);
        }

        String queryText = StringUtil.format(
            fetchTemplate,
            new String[] { primaryEntityName, entityBody.toString() }
        );

        return queryText;
    }

    /**
     * True as soon as any selected column is an aggregate function; used to keep the maxrows cap
     * off aggregate queries.
     */
    private boolean hasAggregate(SavedQueryCommand sqlq) {
    	for(int i=0;i<sqlq.getColumns().size();i++)
    		if(sqlq.getColumns().get(i) instanceof AggregateFunction) return true;
    	return false;
    }

    /** With UseNameForPicklistValue, the values of picklist, state and status attributes (x or alias.x) become their labels. */
    private void mapPicklistLabels(ResultRow row) throws CrmException {
    	// Does nothing when the option is off or before prepareQuery has created the cache.
    	if(!this.useNameForPicklistValue || this.entityMetadataCache==null) return;
    	for(EntityMetadata table:this.entityMetadataCache.values()) {
    		for(int i=0;i<table.getAttributeCount();i++) {
    			AttributeMetadata attribute=table.getAttribute(i);
    			String type=attribute.getProperty("datasourcedatatype");
    			String source=attribute.getProperty("sourcecolumnname");
    			if(source==null || !(StringUtil.equalsIgnoreCase(type, "picklist") || StringUtil.equalsIgnoreCase(type, "state") || StringUtil.equalsIgnoreCase(type, "status"))) continue;
    			// Every cached entity's attribute is checked against every row name,
    			// case-insensitively, so a source name shared by several entities can label the
    			// same column more than once. A null value is passed on as "".
    			for(String name:row.getNames())
    				if(name.equalsIgnoreCase(source) || name.toLowerCase().endsWith("."+source.toLowerCase()))
    					row.setParameter(name, reverseOptionValue(type, StringUtil.valueOrDefault(row.getParameter(name), ""), attribute.getProperty("values")));
    		}
    	}
    }

    // The formatted maximum date is computed once and cached; the argument is not used
    private static String formatPostponedDate(String value) throws CrmException {
        if (cachedMaxDateString == null) {
            cachedMaxDateString =ValueParser.parse("9999-12-31T23:59:59", false).format("yyyy-MM-dd'T'HH:mm:sszzz");
        }
        return cachedMaxDateString;
    }
    /**
     * Caches metadata once per distinct logical name, lowercased, for the listed entities and then
     * the joined entities; names already cached are not fetched again.
     */
    private void loadEntityMetadata(SavedQueryCommand sqlq) throws CrmException {
        CloneableList tablesSet=sqlq.getEntities();
        
        for(int i=0;i<tablesSet.size();i++) {
        	NameEntry tableDet=(NameEntry)tablesSet.get(i);
        	String tableName=tableDet.getLogicalName();
        	if(entityMetadataCache.containsKey(tableName.toLowerCase())) continue;
        	EntityMetadata tempTable=connection.getEntityMetadata(null, null, tableName);
        	entityMetadataCache.put(tableName.toLowerCase(), tempTable);
        }
        CloneableList linkTables=sqlq.getJoins();
        
        for(int i=0;i<linkTables.size();i++) {
        	JoinNode tableDet=(JoinNode)linkTables.get(i);
        	String tableName=tableDet.getEntity().getLogicalName();
        	if(entityMetadataCache.containsKey(tableName.toLowerCase())) continue;
        	EntityMetadata tempTable=connection.getEntityMetadata(null, null, tableName);
        	entityMetadataCache.put(tableName.toLowerCase(), tempTable);
        }  
    }
}

/*
 * Serves a two-column system table, Name and Type, listing the table types and view types of the
 * connection. By default there is one row each, TABLE typed TABLE and VIEW typed VIEW; a
 * customized table-type extension, when present, replaces both name lists.
 */
package LorlaTec;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class SystemTableTypes extends SysTableBase {
   
    public static final int TABLE_TYPE_NAME = 0;
    public static final int VIEW_TYPE_NAME = 1;

    
    public SystemTableTypes() throws Exception {
        super("sys_tableTypes");
        this.columnCount = 2;
        super.childTables = new ChildTable[0];
        super.columns = new AttributeMetadata[columnCount + childTables.length];
        // Both columns are VARCHAR of length 50, in column order 0 and 1.
        super.columns[0] = new ColumnDefinition(0, "CData", "DynamicsCRM", defaultValue, defaultValue, "Name", "Name", Types.VARCHAR, 0, 50, 0, 0, false, false, false, false, false, false, false, null, null, null);
        super.columns[1] = new ColumnDefinition(1, "CData", "DynamicsCRM", defaultValue, defaultValue, "Type", "Type", Types.VARCHAR, 0, 50, 0, 0, false, false, false, false, false, false, false, null, null, null);
        finishSetup();

    }

    @Override
 	public List<ExecuteRequest> getRows(SourceContext context, Command command, ParameterList parameters) throws Exception {
    	String[] tableTypes = new String[]{"TABLE"};
		String[] viewTypes = new String[]{"VIEW"};
		
		// The context must be a ConnectionWrapper whose extensions object is an ExtensionHost;
		// without the extension the defaults stay.
		TableTypes customTypes = (TableTypes) ((ExtensionHost) ((ConnectionWrapper)context).getExtensions()).getExtension(ConnectionProperty.CustomizedTableTypeExtension);
		if(customTypes!= null)
		{
			tableTypes = customTypes.getTypeNames();
			viewTypes = customTypes.getViewNames();
		}		
    		
			List responses = new ArrayList();

			for (int i = 0; i < tableTypes.length; ++i) {
			    Vector row = new Vector(columns.length);
			    row.add(tableTypes[i]);
			    // Every table-type name is tagged TABLE, and every view name below is tagged VIEW,
			    // whatever the name itself is.
			    row.add("TABLE");
			    responses.add(new ExecuteResponse(new ResultRow("", new RowData(false, metadata, row, null)), true));
			}
			 for (int i = 0; i < viewTypes.length; ++i) {
		            Vector row = new Vector(columns.length);
		            row.add(viewTypes[i]);
		            row.add("VIEW");
		            responses.add(new ExecuteResponse(new ResultRow("", new RowData(false, metadata, row, null)), true));
		        }
			
			return responses;
		}
	}

package LorlaTec;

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
        super.columns[0] = new ColumnDefinition(0, "CData", "DynamicsCRM", defaultValue, defaultValue, "Name", "Name", 12, 0, 50, 0, 0, false, false, false, false, false, false, false, null, null, null);
        super.columns[1] = new ColumnDefinition(1, "CData", "DynamicsCRM", defaultValue, defaultValue, "Type", "Type", 12, 0, 50, 0, 0, false, false, false, false, false, false, false, null, null, null);
        finishSetup();

    }

    @Override
 	public List<ExecuteRequest> getRows(SourceContext ds, Command cmd, ParameterList InputParmLst) throws Exception {
    	String[] type = new String[]{"TABLE"};
		String[] vType = new String[]{"VIEW"};
		
		TableTypes tt = (TableTypes) ((ExtensionHost) ((ConnectionWrapper)ds).getExtensions()).getExtension(ConnectionProperty.CustomizedTableTypeExtension);
		if(tt!= null)
		{
			type = tt.getTypeNames();
			vType = tt.getViewNames();
		}		
    		
			List responses = new ArrayList();

			for (int i = 0; i < type.length; ++i) {
			    Vector row = new Vector(columns.length);
			    row.add(type[i]);
			    row.add("TABLE");
			    responses.add(new ExecuteResponse(new ResultRow("", new RowData(false, metadata, row, null)), true));
			}
			 for (int i = 0; i < vType.length; ++i) {
		            Vector row = new Vector(columns.length);
		            row.add(vType[i]);
		            row.add("VIEW");
		            responses.add(new ExecuteResponse(new ResultRow("", new RowData(false, metadata, row, null)), true));
		        }
			
			return responses;
		}
	}

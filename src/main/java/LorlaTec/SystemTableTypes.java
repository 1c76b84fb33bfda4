package LorlaTec;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class SystemTableTypes extends TableDefinition {
   
    public static final int TABLE_TYPE_NAME = 0;
    public static final int VIEW_TYPE_NAME = 1;

    
    public SystemTableTypes() throws Exception {
        super("sys_tableTypes");
        this.columnCount = 2;
        super.relations = new RelationDefinition[0];
        super.attributes = new AttributeMetadata[columnCount + relations.length];
        super.attributes[0] = new ColumnDefinition(0, "CData", "DynamicsCRM", defaultValue, defaultValue, "Name", "Name", 12, 0, 50, 0, 0, false, false, false, false, false, false, false, null, null, null);
        super.attributes[1] = new ColumnDefinition(1, "CData", "DynamicsCRM", defaultValue, defaultValue, "Type", "Type", 12, 0, 50, 0, 0, false, false, false, false, false, false, false, null, null, null);
        finishDefinition();

    }

    @Override
 	public List<ExecuteRequest> fetchRows(SourceContext ds, Command cmd, ParameterList InputParmLst) throws Exception {
    	String[] type = new String[]{"TABLE"};
		String[] vType = new String[]{"VIEW"};
		
		TableTypes tt = (TableTypes) ((ExtensionHost) ((ContextWrapper)ds).getExtensions()).getExtension(ConnectionProperty.CustomizedTableTypeExtension);
		if(tt!= null)
		{
			type = tt.getTypeNames();
			vType = tt.getViewNames();
		}		
    		
			List responses = new ArrayList();

			for (int i = 0; i < type.length; ++i) {
			    Vector row = new Vector(attributes.length);
			    row.add(type[i]);
			    row.add("TABLE");
			    responses.add(new ExecuteResponse(new ResultRow("", new ResultSetDescriptor(false, tableSchema, row, null)), true));
			}
			 for (int i = 0; i < vType.length; ++i) {
		            Vector row = new Vector(attributes.length);
		            row.add(vType[i]);
		            row.add("VIEW");
		            responses.add(new ExecuteResponse(new ResultRow("", new ResultSetDescriptor(false, tableSchema, row, null)), true));
		        }
			
			return responses;
		}
	}

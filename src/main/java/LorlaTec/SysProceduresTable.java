package LorlaTec;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * sys_procedures: a row for each stored procedure (the built-in .rsb scripts, those of the Location folder and those a
 * caller supplied): CatalogName, SchemaName, ProcedureName, Description. The hidden ones (other:ishidden) only with
 * IncludeHidden=true or when asked for by ProcedureName.
 */
class SysProceduresTable extends SysTableBase {

    SysProceduresTable() throws Exception {
        this("sys_procedures", "CatalogName", "SchemaName", "ProcedureName", "Description");
    }

    protected SysProceduresTable(String name, String... columnNames) throws Exception {
        super(name);
        this.columnCount = columnNames.length;
        this.childTables = new ChildTable[0];
        this.columns = new AttributeMetadata[this.columnCount];
        for (int i = 0; i < columnNames.length; i++)
            this.columns[i] = columnNames[i].startsWith("Is") ? createBooleanColumn(i, columnNames[i]) : createColumn(i, columnNames[i], 2000);
        finishSetup();
    }

    @Override
    public List<ExecuteRequest> getRows(SourceContext context, Command command, ParameterList parameters) throws Exception {
        SqlEngine engine = (SqlEngine) context;
        String only = getParameter(command, "ProcedureName", parameters);
        boolean hidden = only != null || StringUtil.toBoolean(getParameter(command, "IncludeHidden", parameters), false);
        List<ExecuteRequest> rows = new ArrayList<ExecuteRequest>();
        for (String file : engine.procedureNames()) {
            if (only != null && !StringUtil.equalsIgnoreCase(only, file))
                continue;
            List<ResultRow> info = engine.describe(file, true);
            String procedure = StringUtil.valueOrDefault(info.get(0).getParameter("title"), file);
            if (!hidden && StringUtil.toBoolean(info.get(0).getParameter("other:ishidden"), false))
                continue;
            for (ResultRow row : info)
                addRows(rows, procedure, row);
        }
        return rows;
    }

    /** Adds the row of the procedure for a row of its info. */
    protected void addRows(List<ExecuteRequest> rows, String procedure, ResultRow info) {
        if ("info".equals(info.getParameter("kind")))
            rows.add(row(ListTablesAction.CATALOG, ListTablesAction.SCHEMA, procedure, info.getParameter("description")));
    }

    protected ExecuteRequest row(Object... values) {
        Vector<Object> row = new Vector<Object>(values.length);
        for (Object value : values)
            row.add(value);
        return new ExecuteResponse(new ResultRow("", new RowData(false, this.metadata, row, null)), true);
    }
}

package LorlaTec;

import java.util.List;

/**
 * sys_procedureparameters: a row for each input and output of the procedures of sys_procedures: CatalogName,
 * SchemaName, ProcedureName, ColumnName, Direction (IN or OUT), SystemDataType, ColumnSize, IsRequired, Description.
 */
class SysProcedureParametersTable extends SysProceduresTable {

    SysProcedureParametersTable() throws Exception {
        super("sys_procedureparameters", "CatalogName", "SchemaName", "ProcedureName", "ColumnName", "Direction", "SystemDataType", "ColumnSize",
            "IsRequired", "Description");
    }

    @Override
    protected void addRows(List<ExecuteRequest> rows, String procedure, ResultRow info) {
        String kind = info.getParameter("kind");
        if ("input".equals(kind) || "output".equals(kind))
            rows.add(row(ListTablesAction.CATALOG, ListTablesAction.SCHEMA, procedure, info.getParameter("name").replace("#", ""),
                "input".equals(kind) ? "IN" : "OUT", StringUtil.valueOrDefault(info.getParameter("type"), "string"), info.getParameter("columnsize"),
                String.valueOf(StringUtil.toBoolean(info.getParameter("required"), false)), info.getParameter("description")));
    }
}

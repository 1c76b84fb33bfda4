package LorlaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The script engine through the lookup the SQL path uses. */
class ScriptEngineTest
{
  /** An op that records what it was called with and commits one row. */
  public static class RecordingOp implements NamedAction
  {
    static final List<String> calls = new ArrayList<String>();

    public void execute(ExecutionContext context) throws CrmException
    {
      calls.add(context.getParameter("table") + "/" + context.getParameter("Name"));
      context.setValue("Id", "42");
      context.commitRow();
    }

    public String getLabel()
    {
      return "";
    }
  }

  private static List<ResultRow> info(String location, String name, boolean procedure) throws CrmException
  {
    return new ExecutionContext().describeScript(ScriptRegistry.findScript(null, location, name, procedure, new ResultRow()));
  }

  private static List<String> names(List<ResultRow> rows, String kind)
  {
    List<String> names = new ArrayList<String>();
    for (ResultRow row : rows)
      if (kind.equals(row.getParameter("kind")))
        names.add(row.getParameter("name"));
    return names;
  }

  private static List<ResultRow> run(String script, String method, ResultRow input) throws CrmException
  {
    ScriptParser parser = new ScriptParser(null, null);
    parser.parse(null, "TEST.RSD", script, null, null);
    return new ExecutionContext().runScript(parser, method, input);
  }

  @Test
  void infoModeGivesColumnsInputsOutputsAndHidden() throws Exception
  {
    List<ResultRow> tables = info(null, "sys_tables", false);
    assertEquals("sys_tables", tables.get(0).getParameter("title"));
    assertEquals(List.of("Id", "SchemaName", "CatalogName", "TableType#", "TableName"), names(tables, "attr"));

    List<ResultRow> columns = info(null, "SYS_TABLECOLUMNS", false);
    assertTrue(names(columns, "attr").containsAll(List.of("ColumnName", "IsKey", "Description")));
    assertEquals(List.of("TableName"), names(columns, "input"));
    assertEquals("boolean", columns.get(3).getParameter("type"));

    List<ResultRow> setState = info(null, "SetState", true);
    assertEquals(List.of("Table", "Id", "StateCode", "StatusCode"), names(setState, "input"));
    assertEquals(List.of("Success"), names(setState, "output"));

    assertEquals("true", info(null, "SYS_CLEARMETADATACACHE", true).get(0).getParameter("other:ishidden"));
    assertNull(setState.get(0).getParameter("other:ishidden"));
  }

  @Test
  void locationFolderComesBeforeBuiltInScripts(@TempDir Path dir) throws Exception
  {
    Files.write(dir.resolve("Sys_Tables.rsd"), ("<?xml version=\"1.0\"?>\n<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n"
        + "  <rsb:info title=\"mine\"><attr name=\"Only\"/></rsb:info>\n</rsb:script>\n").getBytes(StandardCharsets.UTF_8));
    List<ResultRow> rows = info(dir.toString(), "SYS_TABLES", false);
    assertEquals("mine", rows.get(0).getParameter("title"));
    assertEquals(List.of("Only"), names(rows, "attr"));
    assertEquals("Sys_Indexes", info(dir.toString(), "sys_indexes", false).get(0).getParameter("title"));
    ResultRow input = new ResultRow();
    ScriptParser data = ScriptRegistry.findScript(null, dir.toString(), "account", false, input);
    assertEquals("account", input.getParameter("Table"));
    assertEquals("sys_data", new ExecutionContext().describeScript(data).get(0).getParameter("title"));
  }

  @Test
  void keywordsAndFormattersMakeRows() throws Exception
  {
    ResultRow input = new ResultRow();
    input.setParameter("Name", "Alpha");
    input.setParameter("v#1", "1");
    input.setParameter("v#2", "9");
    input.setParameter("v#3", "4");
    List<ResultRow> rows = run("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
        + "<rsb:info><input name=\"Name\"/><input name=\"v#\"/><input name=\"kind\" default=\"b\"/></rsb:info>"
        + "<rsb:set attr=\"out.lower\" value=\"[_input.Name | tolower()]\"/>"
        + "<rsb:set attr=\"out.median\" value=\"[_input.v | arraymedian()]\"/>"
        + "<rsb:set attr=\"out.nomedian\" value=\"[_input.none | arraymedian()]\"/>"
        + "<rsb:check attr=\"_input.Name\"><rsb:set attr=\"out.checked\" value=\"yes\"/></rsb:check>"
        + "<rsb:check attr=\"_input.missing\"><rsb:set attr=\"out.checked\" value=\"no\"/></rsb:check>"
        + "<rsb:select value=\"[_input.kind]\"><rsb:case value=\"a\"><rsb:set attr=\"out.case\" value=\"A\"/></rsb:case>"
        + "<rsb:case value=\"[_input.kind]\" match=\"glob\"><rsb:set attr=\"out.case\" value=\"B\"/></rsb:case></rsb:select>"
        + "<rsb:push item=out /><rsb:set attr=\"out.lower\" value=\"second\"/><rsb:push item='out'/>"
        + "</rsb:script>", null, input);
    assertEquals(2, rows.size());
    ResultRow row = rows.get(0);
    assertEquals("alpha", row.getParameter("lower"));
    assertEquals("4.0", row.getParameter("median"));
    assertEquals("0.0", row.getParameter("nomedian"));
    assertEquals("yes", row.getParameter("checked"));
    assertEquals("B", row.getParameter("case"));
    assertEquals("second", rows.get(1).getParameter("lower"));
  }

  @Test
  void sysDataPicksTheSubScriptOfTheMethodAndCallsItsOp() throws Exception
  {
    String select = ScriptRegistry.ops.get("dynamicscrmadoexecuteselect");
    String merge = ScriptRegistry.ops.get("dynamicscrmadoexecutemerge");
    ScriptRegistry.ops.put("dynamicscrmadoexecuteselect", RecordingOp.class.getName());
    ScriptRegistry.ops.put("dynamicscrmadoexecutemerge", RecordingOp.class.getName() + "X");
    try {
      RecordingOp.calls.clear();
      ResultRow input = new ResultRow();
      input.setParameter("Name", "n1");
      ScriptParser script = ScriptRegistry.findScript(null, null, "account", false, input);
      List<ResultRow> rows = new ExecutionContext().runScript(script, "GET", input);
      assertEquals(List.of("account/n1"), RecordingOp.calls);
      assertEquals("42", rows.get(0).getParameter("Id"));

      ResultRow mergeInput = new ResultRow();
      ScriptParser mergeScript = ScriptRegistry.findScript(null, null, "account", false, mergeInput);
      CrmException e = assertThrows(CrmException.class, () -> new ExecutionContext().runScript(mergeScript, "merge", mergeInput));
      assertTrue(e.getMessage().contains("dynamicscrmadoExecuteMerge"), e.getMessage());
      assertEquals(1, RecordingOp.calls.size());
    } finally {
      ScriptRegistry.ops.put("dynamicscrmadoexecuteselect", select);
      ScriptRegistry.ops.put("dynamicscrmadoexecutemerge", merge);
    }
  }

  @Test
  void unknownKeywordAndUnknownOpAreNamed() throws Exception
  {
    CrmException e = assertThrows(CrmException.class, () -> run("<rsb:script xmlns:rsb=\"x\">\n<rsb:set attr=\"a\" value=\"1\"/>\n"
        + "<rsb:frobnicate/>\n</rsb:script>", null, new ResultRow()));
    assertTrue(e.getMessage().contains("rsb:frobnicate") && e.getMessage().contains("line 3"), e.getMessage());

    e = assertThrows(CrmException.class, () -> run("<rsb:script xmlns:rsb=\"x\"><rsb:call op=\"noSuchOp\"/></rsb:script>", null,
        new ResultRow()));
    assertTrue(e.getMessage().contains("noSuchOp"), e.getMessage());
  }
}

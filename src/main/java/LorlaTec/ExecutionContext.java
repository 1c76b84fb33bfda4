package LorlaTec;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The runtime of a script run and of the ops it calls. A script context holds the items (`_input`, `_connection`, `global`,
 * the locals with `data:httpmethod`, and those that rsb:set / rsb:call make); an op runs in a child context
 * whose input is the item it was called with and whose committed rows go to a {@link SchemaHandler}.
 */
public class ExecutionContext
{
  /** State of the current run: registered infos, info mode, the file and the scripts being executed. */
  public static class Item
  {
    public Hashtable infos = new Hashtable();
    public String mode = null;
    public String format = null;
    public String fileName = null;
    public Vector executingScript = new Vector();
  }

  /** Run settings: resetInput empties `_input` before a script sets its inputs. */
  public static class Config
  {
    public boolean resetInput = false;
  }

  public StringStack baseUris = new StringStack();
  public Item item = new Item();

  private final ExecutionContext parent;
  private final Hashtable<String, ResultRow> rows = new Hashtable<String, ResultRow>();
  private final Hashtable<String, Object> objects = new Hashtable<String, Object>();
  private final Config config = new Config();
  private final List<ResultRow> results = new ArrayList<ResultRow>();
  private ResultRow input;
  private SchemaHandler output;
  private ResultRow record = null;
  private ResultRow currentItem = null;
  private final StringBuilder printed = new StringBuilder();

  public ExecutionContext()
  {
    this(null, new ResultRow(), null);
  }

  /** A context whose input is the given item and whose committed rows go to the handler (kept when it is null). */
  public ExecutionContext(ExecutionContext parent, ResultRow input, SchemaHandler output)
  {
    this.parent = parent;
    this.input = input == null ? new ResultRow() : input;
    this.output = output;
    if (parent != null) {
      this.baseUris = parent.baseUris;
      this.item = parent.item;
    }
  }

  // ---------------------------------------------------------------- the ops' side

  public Object getObject(String name)
  {
    Object value = objects.get(name);
    return value == null && parent != null ? parent.getObject(name) : value;
  }

  public void setObject(String name, Object value)
  {
    if (value == null)
      objects.remove(name);
    else
      objects.put(name, value);
  }

  /** A new empty item. */
  public ExecuteRequest createRequest()
  {
    return new ResultRow();
  }

  /** An input value of the op (the item it was called with). */
  public String getParameter(String name)
  {
    return input.getParameter(name);
  }

  /** The output row being written; it is the same row until {@link #commitRow()}. */
  public ExecuteRequest newRecord()
  {
    if (record == null)
      record = new ResultRow();
    return record;
  }

  public void setValue(String name, String value)
  {
    newRecord().setParameter(name, value);
  }

  /** Hands the output row to the handler (or keeps it) and starts a new one. */
  public void commitRow() throws CrmException
  {
    ResultRow row = (ResultRow)newRecord();
    record = null;
    pushRow(row);
  }

  /** Runs the action with the request as its input; each row it commits goes to the handler. */
  public void runAction(NamedAction action, ExecuteRequest request, SchemaHandler handler) throws CrmException
  {
    ResultRow in = new ResultRow();
    in.merge(request);
    action.execute(new ExecutionContext(this, in, handler));
  }

  /** Runs the action and returns the rows it commits. */
  public ExecuteRequest[] retrieveAll(NamedAction action, ExecuteRequest request) throws CrmException
  {
    ExecutionContext child = new ExecutionContext(this, null, null);
    child.input.merge(request);
    action.execute(child);
    return child.results.toArray(new ExecuteRequest[child.results.size()]);
  }

  /** Emits a row: to the handler of this context, else into the rows kept here ({@link #getResults()}). */
  public void pushRow(ResultRow row) throws CrmException
  {
    if (output != null)
      output.addResult(new ExecuteResponse(row, true));
    else
      results.add(row);
  }

  /** The rows emitted by this context when it has no handler. */
  public List<ResultRow> getResults()
  {
    return results;
  }

  // ---------------------------------------------------------------- the interpreter's side

  /** The raw input of the run (the item the caller gave). */
  public ResultRow getInput()
  {
    return input;
  }

  public ResultRow getLocals()
  {
    return findRow("");
  }

  /** The named item (`_input`, `_connection`, `global`, ...), made on first use; "" is the locals. */
  public ResultRow findRow(String name)
  {
    String key = name.toLowerCase();
    ResultRow row = rows.get(key);
    if (row == null) {
      row = new ResultRow();
      rows.put(key, row);
    }
    return row;
  }

  /** Binds a name to an item (rsb:call out=, rsb:push item=). */
  public void setRow(String name, ResultRow row)
  {
    if (row == null)
      rows.remove(name.toLowerCase());
    else
      rows.put(name.toLowerCase(), row);
  }

  /** The item that rsb:set / rsb:push use without an item name (in an rsb:call body, the op's row). */
  public ResultRow getCurrentItem()
  {
    if (currentItem == null)
      currentItem = new ResultRow();
    return currentItem;
  }

  /** Makes the row the current item and returns the one it replaces. */
  public ResultRow setCurrentItem(ResultRow row)
  {
    ResultRow previous = currentItem;
    currentItem = row;
    return previous;
  }

  /** Text written by rsb:print. */
  public void print(String text)
  {
    printed.append(text);
  }

  public Config getConfig()
  {
    return config;
  }

  /** The keywords give the line they run and report their errors; the context keeps neither (the error itself is thrown on). */
  public void setLine(int line)
  {
  }

  public void enterScript(ExecutableNode node)
  {
    item.executingScript.addElement(node);
  }

  public void exitScript(ExecutableNode node)
  {
    item.executingScript.removeElement(node);
  }

  public void reportError(ExecutableNode node, CrmException ex)
  {
  }

  // ---------------------------------------------------------------- entry points

  /**
   * Runs the script for the method (get, post, merge, delete; null runs every part, as for a procedure) with the
   * input (merged into `_input`) and returns the rows it emits.
   */
  public List<ResultRow> runScript(ScriptParser script, String method, ResultRow input) throws CrmException
  {
    this.input = input == null ? new ResultRow() : input;
    if (method == null)
      getLocals().removeParameter("data:httpmethod");
    else
      getLocals().setParameter("data:httpmethod", method.toLowerCase());
    item.mode = null;
    results.clear();
    script.execute(this);
    return new ArrayList<ResultRow>(results);
  }

  /**
   * Runs the script in info mode: the rows are its info (kind "info" with title, description and the other info
   * attributes such as other:ishidden; then kind "attr", "input", "output" with name, type, columnsize, key,
   * readonly, required, description and the attributes as written).
   */
  public List<ResultRow> describeScript(ScriptParser script) throws CrmException
  {
    results.clear();
    item.mode = "info";
    try {
      script.execute(this);
    } finally {
      item.mode = null;
    }
    return new ArrayList<ResultRow>(results);
  }

  /**
   * Runs the op named `op` (see {@link ScriptRegistry#createOp}) with the input `in` plus `params`. Each row it
   * commits is merged into `out` (when given) and handed to the handler, or emitted by this context.
   */
  public void invoke(String op, ResultRow in, SchemaHandler handler, final ResultRow out, ResultRow params) throws CrmException
  {
    NamedAction action = ScriptRegistry.createOp(op);
    ResultRow request = new ResultRow();
    request.merge(in);
    request.merge(params);
    final SchemaHandler target = handler;
    runAction(action, request, new SchemaHandler() {
      public void addResult(ExecuteRequest result) throws CrmException {
        ResultRow row = ((ExecuteResponse)result).getRow();
        if (out != null)
          out.merge(row);
        if (target != null)
          target.addResult(result);
        else
          pushRow(row);
      }
    });
  }
}

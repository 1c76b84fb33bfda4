package LorlaTec;

import java.util.Hashtable;
import java.util.List;

/**
 * rsb:cache duration=: keeps the rows a script emits (or its error) for the duration in seconds, per script and
 * input; a later run with the same input gets them without running the script.
 */
public class ResponseCache
{
  private static final Hashtable<String, Object[]> ENTRIES = new Hashtable<String, Object[]>();
  private final int duration;
  private String location;
  private boolean hit = false;
  private String key = null;
  private int start = 0;

  ResponseCache(ElementNode element)
  {
    this.duration = StringUtil.toInt(element.getAttribute("duration"), 60);
    this.location = element.source.fileName;
  }

  public void lookup(ExecutionContext context) throws CrmException
  {
    key = location + "|" + context.getLocals().getParameter("data:httpmethod") + "|" + context.getInput();
    start = context.getResults().size();
    Object[] entry = ENTRIES.get(key);
    hit = entry != null && ((Long)entry[0]).longValue() > System.currentTimeMillis();
    if (!hit)
      return;
    if (entry[1] instanceof CrmException)
      throw (CrmException)entry[1];
    List rows = (List)entry[1];
    for (int i = 0; i < rows.size(); i++)
      context.pushRow((ResultRow)rows.get(i));
  }

  public boolean isHit()
  {
    return hit;
  }

  public void store(ExecutionContext context, Exception error)
  {
    if (key == null)
      return;
    Object value = error instanceof CrmException ? error
        : new java.util.ArrayList(context.getResults().subList(Math.min(start, context.getResults().size()), context.getResults().size()));
    if (error == null || error instanceof CrmException)
      ENTRIES.put(key, new Object[] { Long.valueOf(System.currentTimeMillis() + duration * 1000L), value });
  }

  public void setLocation(String location)
  {
    this.location = location;
  }

  /** The expression that makes this cache in generated code. */
  public String compile(CodeGenerator writer)
  {
    return "new RSBCache(" + duration + ")";
  }
}

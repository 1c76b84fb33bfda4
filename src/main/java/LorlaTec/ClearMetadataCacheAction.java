package LorlaTec;

/**
 * Op coreClearMetadataCache (SYS_CLEARMETADATACACHE): forgets the metadata the connection loaded, so it is read again
 * from the server. CacheType Tables, Views or TableColumns with a Name forgets that table's columns; else all.
 */
public class ClearMetadataCacheAction implements NamedAction
{
  @Override
  public String getLabel()
  {
    return null;
  }

  @Override
  public void execute(ExecutionContext context) throws CrmException
  {
    CrmConnection connection = (CrmConnection)context.getObject("connection");
    String type = StringUtil.valueOrDefault(context.getParameter("CacheType"), "All");
    connection.clearMetadata(StringUtil.equalsIgnoreCase(type, "All") ? null : context.getParameter("Name"));
  }
}

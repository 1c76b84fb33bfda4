package LorlaTec;

/** Op dynamicscrmadoExecuteConnect (sys_connect, ConnectOnOpen): asks the server its version; a row with it when it answers. */
public class ConnectAction implements NamedAction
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
    for (ExecuteRequest row : connection.execute(new RetrieveVersionRequest(), new ExecuteRequest()))
    {
      context.setValue("ServerVersion", row.getParameter("serverversion"));
      context.commitRow();
    }
  }
}

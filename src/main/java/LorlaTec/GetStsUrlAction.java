package LorlaTec;

/** Op dynamicscrmadoGetSTSUrl (GetSTSUrl): the security token service the organization service names; a row with it (stsurl). */
public class GetStsUrlAction implements NamedAction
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
    ExecuteRequest transport = RequestSetup.transport(connection::getSetting);
    context.setValue("stsurl", CrmSignIn.getStsUrl(transport, connection.getSetting("URL")));
    context.commitRow();
  }
}

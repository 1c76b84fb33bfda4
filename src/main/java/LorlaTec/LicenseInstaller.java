package LorlaTec;

/**
 * Op coreInstallLicense (SYS_ACTIVATELICENSE with ProductKey, SYS_INSTALLTRIALLICENSE with Name and Email): asks the
 * maker's licence service (its address in the system property dynamicscrm.licenseserver) for a licence and writes it
 * to FileLocation only when the service grants one. A refusal is the procedure's error; nothing is installed.
 */
public class LicenseInstaller implements NamedAction
{
  @Override
  public String getLabel()
  {
    return null;
  }

  @Override
  public void execute(ExecutionContext context) throws CrmException
  {
    String server = System.getProperty("dynamicscrm.licenseserver");
    if (StringUtil.isNullOrEmpty(server))
      throw new CrmException("InstallLicense", "The licence service can not be reached: no address is set (dynamicscrm.licenseserver).");
    String key = context.getParameter("ProductKey");
    StringBuilder form = new StringBuilder("product=" + DynamicsCrmDriverInfo.productCode + "&node=" + NodeIdProvider.getNodeId());
    String[] names = key != null ? new String[] { "ProductKey" } : new String[] { "Name", "Email" };
    for (String name : names)
      form.append('&').append(name.toLowerCase()).append('=').append(java.net.URLEncoder.encode(StringUtil.valueOrDefault(context.getParameter(name), ""),
          java.nio.charset.StandardCharsets.UTF_8));
    CrmConnection connection = (CrmConnection)context.getObject("connection");
    String license = OAuthOperation.post(RequestSetup.transport(connection::getSetting), server + (key != null ? "/activate" : "/trial"), form.toString());
    try
    {
      java.nio.file.Files.write(java.nio.file.Paths.get(context.getParameter("FileLocation")), license.getBytes("UTF-8"));
    }
    catch (java.io.IOException ex)
    {
      throw new CrmException("InstallLicense", ExceptionMessages.messageOf(ex), ex);
    }
    context.setValue("Success", "true");
    context.commitRow();
  }
}

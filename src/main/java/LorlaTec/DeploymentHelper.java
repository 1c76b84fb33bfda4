package LorlaTec;

/** Reads the deployment of the CRM server from the connection's settings (CRMVersion, URL). */
public final class DeploymentHelper
{
  private DeploymentHelper()
  {
  }

  public static SdkInfo createSdkInfo(CrmConnection connection)
  {
    return new SdkInfo(connection.getSetting("crmversion"));
  }

  /** Online when CRMVersion is CRMOnline or the URL is a host of dynamics.com. */
  public static DeploymentType getDeploymentType(CrmConnection connection)
  {
    String url = StringUtil.valueOrDefault(connection.getSetting("url"), "").toLowerCase();
    if (StringUtil.equalsIgnoreCase(connection.getSetting("crmversion"), "CRMOnline") || url.matches("https?://[^/]*\\.dynamics\\.com(/.*)?"))
      return DeploymentType.VERSION_ONLINE;
    return DeploymentType.VERSION_ONPREMISE;
  }

  /** An online server is reached over the internet. */
  public static boolean isInternetFacing(CrmConnection connection)
  {
    return getDeploymentType(connection) == DeploymentType.VERSION_ONLINE;
  }
}

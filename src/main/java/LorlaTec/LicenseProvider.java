package LorlaTec;

/**
 * The driver's licence. A licence is installed only when the maker's licence service accepts a
 * product key or a trial; without one, check() refuses. A runtime key (RTK) is handed in with
 * setRuntimeKey, and it too is only good once that service has verified it.
 */
public final class LicenseProvider
{
  private static volatile String runtimeKey;
  private static volatile String license;

  private LicenseProvider()
  {
  }

  public static void setRuntimeKey(String key)
  {
    runtimeKey = key;
  }

  public static void check()
  {
    if (license != null)
      return;
    if (runtimeKey != null)
      throw new RuntimeException("The runtime key (RTK) could not be verified by the licence service.");
    throw new RuntimeException("Could not find a valid license for the " + DynamicsCrmDriverInfo.productName
        + " driver (" + DynamicsCrmDriverInfo.productCode + "). Install a license with SYS_ACTIVATELICENSE or SYS_INSTALLTRIALLICENSE.");
  }

  /** The installed licence, or a text saying there is none. */
  public static String getLicense()
  {
    return license != null ? license : "No license installed.";
  }
}

package LorlaTec;

/** Finds the connection-property table of a platform: the JDBC driver's (also the Asteria adapter's). */
final class SettingLookup
{
  private static final String[] JDBC = new DynamicsCrmConnectionProperties2().getPropertyDescriptors();

  private SettingLookup()
  {
  }

  static ConnectionSetting lookup(String platform)
  {
    if (platform == null || "jdbc".equalsIgnoreCase(platform) || "apiserver".equalsIgnoreCase(platform))
      return new ConnectionSetting(JDBC);
    return null;
  }
}

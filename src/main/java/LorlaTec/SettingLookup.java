package LorlaTec;

/** Finds the connection-property table of a platform: the JDBC driver's (also the Asteria adapter's), API Server's. */
final class SettingLookup
{
  private static final String[] JDBC = new JdbcConnectionProperties().getPropertyDescriptors();
  private static final String[] API_SERVER = new ApiServerConnectionProperties().getPropertyDescriptors();

  private SettingLookup()
  {
  }

  static ConnectionSetting lookup(String platform)
  {
    if (platform == null || "jdbc".equalsIgnoreCase(platform))
      return new ConnectionSetting(JDBC);
    if ("apiserver".equalsIgnoreCase(platform))
      return new ConnectionSetting(API_SERVER);
    return null;
  }
}

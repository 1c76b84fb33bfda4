package cdata.asteria.jdbc.dynamicscrm;

import LorlaTec.ConnectionContext;
import LorlaTec.ConnectionManager;
import LorlaTec.ConnectionPropertyList;
import LorlaTec.CrmSignIn;
import LorlaTec.DynamicsCrmDriverInfo;
import LorlaTec.LicenseProvider;
import LorlaTec.StringUtil;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver: jdbc:dynamicscrm:Key=Value;Key=Value;... where each key is a connection
 * property name or label, compared ignoring case and spaces (URL=http://server/org;Auth Scheme=NTLM;).
 */
public class DynamicsCRMDriver implements Driver
{
  static
  {
    try
    {
      DriverManager.registerDriver(new DynamicsCRMDriver());
    }
    catch (SQLException ex)
    {
      throw new ExceptionInInitializerError(ex);
    }
  }

  /** Hands in the runtime licence key (RTK) for every connection of this JVM. */
  public static void setRTK(String key)
  {
    LicenseProvider.setRuntimeKey(key);
  }

  public boolean acceptsURL(String url) throws SQLException
  {
    return url != null && url.startsWith(DynamicsCrmDriverInfo.urlPrefix);
  }

  /** The properties of a URL and of the Properties (user, password), the Properties' last. */
  static Map<String, String> parse(String url, Properties info)
  {
    Map<String, String> properties = new LinkedHashMap<String, String>();
    for (String pair : url.substring(DynamicsCrmDriverInfo.urlPrefix.length()).split(";"))
    {
      int eq = pair.indexOf('=');
      if (eq > 0)
        properties.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
    }
    if (info != null)
    {
      for (String name : info.stringPropertyNames())
        properties.put(name, info.getProperty(name));
    }
    return properties;
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url))
      return null;
    ConnectionContext settings = ConnectionManager.getInstance().acquire(parse(url, info));
    if (!StringUtil.isNullOrEmpty(settings.getProperty("RTK")))
      setRTK(settings.getProperty("RTK"));
    DynamicsCRMConnection connection = new DynamicsCRMConnection(settings);
    CrmSignIn.open(settings, connection);
    if (settings.getBooleanProperty("ConnectOnOpen", false))
      connection.createStatement().executeQuery("SELECT * FROM sys_connect").close();
    return connection;
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
  {
    ConnectionPropertyList list = DynamicsCrmDriverInfo.buildConnectionProperties();
    ConnectionContext given = new ConnectionContext(url != null && acceptsURL(url) ? parse(url, info) : new LinkedHashMap<String, String>());
    DriverPropertyInfo[] result = new DriverPropertyInfo[list.size()];
    for (int i = 0; i < result.length; i++)
    {
      String name = list.getField(i, 10);
      result[i] = new DriverPropertyInfo(name, given.getProperty(name));
      result[i].description = list.getField(i, 1);
      result[i].required = StringUtil.toBoolean(list.getField(i, 6), false);
      String choices = list.getField(i, 3);
      result[i].choices = choices.length() == 0 ? null : choices.split(",");
    }
    return result;
  }

  public int getMajorVersion()
  {
    return 20;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("getParentLogger");
  }
}

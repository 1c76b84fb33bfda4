package LorlaTec;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings of one connection: the properties of its URL and Properties under their names
 * (compared ignoring case and spaces, so "Auth Scheme" is AuthScheme), with the defaults of the
 * driver's property table, and what the connection keeps while it lives.
 */
public class ConnectionContext
{
  private final Map<String, String> properties = new LinkedHashMap<String, String>();
  private final TypeRegistry typeRegistry = new TypeRegistry();
  private SchemaConfig schema;

  public ConnectionContext(Map<String, String> properties)
  {
    for (Map.Entry<String, String> entry : properties.entrySet())
      setProperty(entry.getKey(), entry.getValue());
    if (!StringUtil.isNullOrEmpty(getProperty("Logfile")))
      Logger.getLogger(getProperty("Logfile")).configure(getProperty("MaxLogFileSize"), getIntProperty("MaxLogFileCount", -1), getProperty("LogModules"));
  }

  static String normalize(String name)
  {
    return name.replace(" ", "").toLowerCase();
  }

  /** The value set for the property, else its default from the property table, else null. */
  public String getProperty(String name)
  {
    String value = this.properties.get(normalize(name));
    if (value != null)
      return value;
    ConnectionSetting setting = SettingLookup.lookup("jdbc");
    return setting.find(name) && setting.getField(3).length() > 0 ? setting.getField(3) : null;
  }

  public void setProperty(String name, Object value)
  {
    if (value == null)
      this.properties.remove(normalize(name));
    else
      this.properties.put(normalize(name), String.valueOf(value));
  }

  public int getIntProperty(String name, int defaultValue)
  {
    return StringUtil.toInt(getProperty(name), defaultValue);
  }

  public boolean getBooleanProperty(String name, boolean defaultValue)
  {
    return StringUtil.toBoolean(getProperty(name), defaultValue);
  }

  /** The properties as they were set, under their normalized names. */
  public Map<String, String> getProperties()
  {
    return new LinkedHashMap<String, String>(this.properties);
  }

  public TypeRegistry getTypeRegistry()
  {
    return this.typeRegistry;
  }

  public SchemaConfig getSchema()
  {
    return this.schema;
  }

  /** The file names of the scripts the caller supplied (setSchemaDefinition) and of the Location folder. */
  public java.util.List<String> getScriptFiles()
  {
    java.util.List<String> files = new java.util.ArrayList<String>();
    if (this.schema != null)
      files.addAll(this.schema.getScriptNames());
    java.io.File[] local = getProperty("Location") == null ? null : new java.io.File(getProperty("Location")).listFiles();
    for (int i = 0; local != null && i < local.length; i++)
      files.add(local[i].getName());
    return files;
  }

  public void setSchema(SchemaConfig schema)
  {
    this.schema = schema;
  }

  /** Writes a line to the Logfile when the level is within Verbosity. */
  public void log(String message, int level)
  {
    String logfile = getProperty("Logfile");
    if (!StringUtil.isNullOrEmpty(logfile) && level <= getIntProperty("Verbosity", 1))
      Logger.getLogger(logfile).log(level, message);
  }

  /**
   * Checks that each required property of the Authentication category has a value where its
   * condition (field 12, such as AuthScheme=NTLM,BASIC) holds.
   */
  public void validate() throws Exception
  {
    ConnectionSetting setting = SettingLookup.lookup("jdbc");
    while (setting.next())
    {
      String name = setting.getField(0);
      if (setting.isRequired() && "Authentication".equals(setting.getField(7))
          && StringUtil.isNullOrEmpty(getProperty(name)) && appliesTo(setting.getField(12)))
        throw new CrmException("ConnectionProperty", StringUtil.format("The property {0} is required.", name));
    }
  }

  private boolean appliesTo(String condition)
  {
    int eq = condition.indexOf('=');
    if (eq < 0)
      return true;
    String value = getProperty(condition.substring(0, eq));
    String allowed = condition.substring(eq + 1);
    if ("NotEmpty".equals(allowed))
      return !StringUtil.isNullOrEmpty(value);
    return StringUtil.indexOf(allowed.split(","), value) >= 0;
  }

  /** The time zone dates of the connection are read in: the JVM's. */
  public ValueParser.TimeZone getTimeZone()
  {
    return new ValueParser.TimeZone(java.time.ZoneId.systemDefault());
  }

  private CacheSession sessionContext;

  /** The cache of the connection (CacheSession.of makes it). */
  public CacheSession getSessionContext()
  {
    return this.sessionContext;
  }

  public void setSessionContext(CacheSession session)
  {
    this.sessionContext = session;
  }

  /** The values of a provider option set as a property of the same name (comma-separated), else the defaults. */
  public String[] getValues(ConnectionProperty option, String[] defaults)
  {
    String value = getProperty(option.name());
    return StringUtil.isNullOrEmpty(value) ? defaults : StringUtil.splitList(value, true, ",");
  }

  /** A provider option set as a property of the same name, else the default. */
  public boolean getBoolean(ConnectionProperty option, boolean defaultValue)
  {
    return getBooleanProperty(option.name(), defaultValue);
  }

  /** The values of a provider option set as a property of the same name (String[]), else null. */
  public Object getValue(ConnectionProperty option)
  {
    return getValues(option, null);
  }

  /** A service of the given type the connection offers: this driver registers none (callers use their defaults). */
  public Object getService(Class<?> type)
  {
    return null;
  }

  /** The log of the connection (Logfile, within Verbosity). */
  public LogWriter getLogWriter()
  {
    return new ConnectionLog(this);
  }
}

// Stands in for Asteria Warp's connection definition (com.infoteria.asteria.connection.ConnectionEntry): a connection's
// type and name, the folder of its owner, its property values and parameter maps. Only what the adapter uses.
package com.infoteria.asteria.connection;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class ConnectionEntry implements Serializable
{
  private String type;
  private String name;
  private Owner owner;
  private final Map<String, String> values = new HashMap<>();
  private final Map<String, Map<String, String>> params = new HashMap<>();

  protected ConnectionEntry()
  {
  }

  protected ConnectionEntry(String type, String name)
  {
    this.type = type;
    this.name = name;
  }

  public String getConnectionType()
  {
    return type;
  }

  public String getName()
  {
    return name;
  }

  public Owner getOwner()
  {
    return owner;
  }

  public void setOwner(Owner owner)
  {
    this.owner = owner;
  }

  public String getValue(String key)
  {
    return values.get(key);
  }

  /** Sets a property the connection type supports (isSupportProperty filter 1). */
  public void setValue(String key, String value)
  {
    if (!isSupportProperty(key, 1))
      throw new IllegalArgumentException(type + " has no property " + key);
    values.put(key, value);
  }

  public Map getParam(String key)
  {
    return params.get(key);
  }

  /** Sets a parameter map the connection type supports (isSupportProperty filter 3). */
  public void setParam(String key, Map<String, String> value)
  {
    if (!isSupportProperty(key, 3))
      throw new IllegalArgumentException(type + " has no parameter " + key);
    params.put(key, value);
  }

  /** Prepares the entry for use once its values are set. */
  public final void init() throws ConnectionException
  {
    doInit();
  }

  protected void doInit() throws ConnectionException
  {
  }

  protected boolean isSupportProperty(String key, int filter)
  {
    return false;
  }

  protected boolean isEncrypt(String key)
  {
    return false;
  }

  /** The entry as the host shows it: encrypted values masked. */
  public String toString()
  {
    StringBuilder s = new StringBuilder(type + " " + name + ":");
    for (Map.Entry<String, String> value : values.entrySet())
      s.append(' ').append(value.getKey()).append('=').append(isEncrypt(value.getKey()) ? "****" : value.getValue());
    return s.toString();
  }

  /** The project that holds the entry, with its folder. */
  public static class Owner implements Serializable
  {
    private final File dir;

    public Owner(File dir)
    {
      this.dir = dir;
    }

    public File getDir()
    {
      return dir;
    }
  }
}

// Stands in for Asteria Warp's JDBC connection definition (com.infoteria.asteria.connection.RDBConnectionEntry): the
// driver class the host loads and the start of the URL it connects with, here those of the driver in this build.
package com.infoteria.asteria.connection;

public class RDBConnectionEntry extends ConnectionEntry
{
  public static final String DRIVER = "cdata.asteria.jdbc.dynamicscrm.DynamicsCRMDriver";
  public static final String URL_PREFIX = "jdbc:dynamicscrm:";

  public RDBConnectionEntry()
  {
  }

  public RDBConnectionEntry(String type, String name)
  {
    super(type, name);
  }

  public String getDriver()
  {
    return DRIVER;
  }

  public String getURL()
  {
    return URL_PREFIX;
  }
}

package LorlaTec;

/** The connection as the ops see it: its settings. */
public class CrmConnection
{
  private final ConnectionContext settings;

  public CrmConnection(ConnectionContext settings)
  {
    this.settings = settings;
  }

  /** The value of a connection property, or null. */
  public String getSetting(String name)
  {
    return this.settings.getProperty(name);
  }
}

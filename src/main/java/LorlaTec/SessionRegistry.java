package LorlaTec;

/** The web session of the running thread; the driver runs scripts outside any web server, so there is none. */
public final class SessionRegistry
{
  private SessionRegistry()
  {
  }

  public static RequestSession current()
  {
    return null;
  }
}

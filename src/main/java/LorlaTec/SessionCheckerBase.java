package LorlaTec;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Decides at connect whether the session persisted in a connection's settings (the values named in keyMap) can be
 * reused; when it can't, those values are dropped and the request handler signs in anew.
 */
public abstract class SessionCheckerBase
{
  protected final ConnectionContext connection;
  protected final SourceContext session;
  protected final RequestHandler requestHandler;
  protected final Map<String, String> keyMap = new LinkedHashMap<String, String>();

  protected SessionCheckerBase(ConnectionContext connection, SourceContext session, RequestHandler requestHandler)
  {
    this.connection = connection;
    this.session = session;
    this.requestHandler = requestHandler;
  }

  protected abstract State checkSessionState();

  /** Reuses the persisted session when valid, else signs in; gives the state found. */
  public State restore() throws CrmException
  {
    State state = checkSessionState();
    if (state != State.Valid)
    {
      for (String key : keyMap.values())
        connection.setProperty(key, null);
      requestHandler.signIn(connection);
    }
    return state;
  }
}

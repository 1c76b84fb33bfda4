package LorlaTec;

/** Signs a connection in anew when its session can't be reused: leaves the new session's values in its settings. */
public interface RequestHandler
{
  void signIn(ConnectionContext connection) throws CrmException;
}

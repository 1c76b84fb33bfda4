package LorlaTec;

/** The web request a script runs for (when hosted by a web server). */
public interface RequestSession
{
  interface Request
  {
    String getPath();
  }

  interface Response
  {
    void setStatus(int status, String description);

    int getStatus();

    void flush();
  }

  String getUser();

  boolean isInRole(String role);

  boolean isAuthenticated();

  Request getRequest();

  Response getResponse();
}

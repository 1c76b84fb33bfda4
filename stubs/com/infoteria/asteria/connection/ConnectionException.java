// Stands in for Asteria Warp's connection error (com.infoteria.asteria.connection.ConnectionException): a code and a text.
package com.infoteria.asteria.connection;

public class ConnectionException extends Exception
{
  private final int code;

  public ConnectionException(int code, String msg)
  {
    super(msg);
    this.code = code;
  }

  public int getCode()
  {
    return code;
  }
}

// Stands in for Asteria Warp's result of a connection test (com.infoteria.asteria.connection.TestResult).
package com.infoteria.asteria.connection;

public class TestResult
{
  private final boolean success;
  private final String message;

  public TestResult(boolean success, String message)
  {
    this.success = success;
    this.message = message;
  }

  public boolean isSuccess()
  {
    return success;
  }

  public String getMessage()
  {
    return message;
  }
}

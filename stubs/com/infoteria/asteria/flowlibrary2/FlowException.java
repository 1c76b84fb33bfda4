// Stands in for Asteria Warp's flow error (com.infoteria.asteria.flowlibrary2.FlowException).
package com.infoteria.asteria.flowlibrary2;

public class FlowException extends Exception
{
  public FlowException(String msg)
  {
    super(msg);
  }

  public FlowException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}

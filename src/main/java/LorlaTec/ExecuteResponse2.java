package LorlaTec;

import java.util.Hashtable;

/** The outcome of one request of an Execute or ExecuteMultiple call. */
public class ExecuteResponse2
{
  public String requestName = "";
  public boolean success = true;
  public String errorCode = "";
  public String errorMessage = "";
  /** The simple values of the response's Results, by key. */
  public Hashtable<String, String> results = new Hashtable<String, String>();
}

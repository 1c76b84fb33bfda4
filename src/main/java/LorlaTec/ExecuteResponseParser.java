package LorlaTec;

import java.util.ArrayList;

/**
 * Parses the response of an Execute call into one ExecuteResponse2; when the call was an ExecuteMultiple, into an
 * ArrayList of them, one a response item.
 */
class ExecuteResponseParser extends SoapResponseParser
{
  private boolean multiple;
  private ExecuteResponse2 response = new ExecuteResponse2();
  private ArrayList<ExecuteResponse2> responses = new ArrayList<ExecuteResponse2>();
  private ExecuteResponse2 item;
  private String key = "";

  ExecuteResponseParser(SoapOperation operation)
  {
    super(operation);
  }

  @Override
  protected int nextState(int state, String name)
  {
    switch (state)
    {
      case 0: return name.equals("Envelope") ? 1 : SKIP;
      case 1: return name.equals("Body") ? 2 : SKIP;
      case 2: return name.equals("ExecuteResponse") ? 3 : SKIP;
      case 3: return name.equals("ExecuteResult") ? 4 : SKIP;
      case 4: return name.equals("ResponseName") ? 5 : name.equals("Results") ? 6 : SKIP;
      case 6: return name.equals("KeyValuePairOfstringanyType") ? 7 : SKIP;
      case 7: return name.equals("key") ? 8 : name.equals("value") ? 9 : SKIP;
      case 9: return name.equals("ExecuteMultipleResponseItem") ? 10 : SKIP;
      case 10: return name.equals("Fault") ? 11 : name.equals("Response") ? 15 : SKIP;
      case 11: return name.equals("ErrorCode") ? 12 : name.equals("Message") ? 13 : SKIP;
      case 15: return name.equals("ResponseName") ? 16 : name.equals("Results") ? 17 : SKIP;
      case 17: return name.equals("KeyValuePairOfstringanyType") ? 18 : SKIP;
      case 18: return name.equals("key") ? 19 : name.equals("value") ? 20 : SKIP;
      default: return SKIP;
    }
  }

  @Override
  protected void onElementStart(int state, String name)
  {
    if (state == 4)
      multiple = StringUtil.equalsIgnoreCase(getElementType(), "ExecuteMultipleResponse");
    else if (state == 10)
      item = new ExecuteResponse2();
  }

  @Override
  protected void onElementEnd(int state, String name, String text)
  {
    String value = StringUtil.decodeText(text);
    switch (state)
    {
      case 4: emit(multiple ? responses : response); break;
      case 5: response.requestName = value; break;
      case 8: case 19: key = value; break;
      case 9: response.results.put(key, value); break;
      case 10: responses.add(item); break;
      case 12: item.success = false; item.errorCode = value; break;
      case 13: item.success = false; item.errorMessage = value; break;
      case 16: item.requestName = value; break;
      case 20: item.results.put(key, value); break;
      default: break;
    }
  }
}

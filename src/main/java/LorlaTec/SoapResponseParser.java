package LorlaTec;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The streaming parser of a SOAP response, handed to HttpConnection as its response handler. Subclasses read the
 * elements as a state machine: nextState gives the state of an element from its parent's state (0 above the root) and
 * its local name, 255 skipping the element and all inside it; onElementStart and onElementEnd see the elements that are
 * not skipped, the end with the element's raw (still XML-escaped) text. The results go to the operation.
 */
public abstract class SoapResponseParser implements SoapResponseHandler
{
  protected static final int SKIP = 255;
  protected SoapOperation operation;
  protected StringBuilder elementText = new StringBuilder();
  protected String errorMessage;
  private CrmException error;
  private String elementType = "";
  private ResponseBuffer buffer = new ResponseBuffer(null);

  protected SoapResponseParser(SoapOperation operation)
  {
    this.operation = operation;
  }

  /** The parser for the response to the operation's request. */
  public static SoapResponseParser forRequest(SoapOperation operation)
  {
    if (operation instanceof RetrieveMultipleRequest)
      return new RetrieveMultipleParser(operation);
    if (operation instanceof MetadataRequest)
      return new MetadataParser(operation, ((MetadataRequest)operation).getRecordName());
    return new ExecuteResponseParser(operation);
  }

  protected abstract int nextState(int state, String localName);

  protected void onElementStart(int state, String localName)
  {
  }

  protected abstract void onElementEnd(int state, String localName, String text);

  /** The i:type of the element just started, without its prefix. */
  protected String getElementType()
  {
    return elementType;
  }

  protected void emitEntity(EntityResult entity) throws Exception
  {
    operation.handleResponse(entity);
  }

  /** Gives a result to the operation, keeping the first failure for getError. */
  protected void emit(Object result)
  {
    try
    {
      operation.handleResponse(result);
    }
    catch (CrmException e)
    {
      if (error == null)
        error = e;
    }
  }

  @Override
  public void readResponse(int status, InputStream body, String charset) throws IOException
  {
    buffer.readResponse(status, body, charset);
    String content = buffer.getContent();
    if (status / 100 != 2)
    {
      // a fault: its reason, or the id a new sign-in looks for when the security token has expired
      String reason = SoapConnector.getFaultReason(content);
      if (StringUtil.equalsIgnoreCase(SoapConnector.getFaultSubcode(content), SoapConnector.BAD_CONTEXT_TOKEN_FAULT))
        reason = CrmErrorMessages.SecurityContextExpired;
      if (!StringUtil.isNullOrEmpty(reason))
        error = new CrmException("CoreException", reason);
      return;
    }
    try
    {
      parse(content);
    }
    catch (RuntimeException e)
    {
      errorMessage = StringUtil.format("The XML could not be parsed: {0}", ExceptionMessages.messageOf(e));
    }
  }

  @Override
  public String getContent()
  {
    return buffer.getContent();
  }

  @Override
  public CrmException getError()
  {
    if (error == null && errorMessage != null)
      error = new CrmException("CoreException", errorMessage);
    return error;
  }

  private void parse(String xml)
  {
    ArrayList<Integer> states = new ArrayList<Integer>();
    ArrayList<String> names = new ArrayList<String>();
    states.add(0);
    int i = 0;
    while (i < xml.length())
    {
      int lt = xml.indexOf('<', i);
      if (lt < 0)
        break;
      elementText.append(xml, i, lt);
      if (xml.startsWith("<?", lt) || xml.startsWith("<!--", lt) || xml.startsWith("<!DOCTYPE", lt))
      {
        i = xml.indexOf('>', lt) + 1;
        continue;
      }
      if (xml.startsWith("<![CDATA[", lt))
      {
        int end = xml.indexOf("]]>", lt);
        elementText.append(StringUtil.encodeText(xml.substring(lt + 9, end)));
        i = end + 3;
        continue;
      }
      int gt = lt + 1;
      for (char quote = 0; gt < xml.length() && (quote != 0 || xml.charAt(gt) != '>'); gt++)
      {
        char c = xml.charAt(gt);
        if (c == '"' || c == '\'')
          quote = quote == 0 ? c : quote == c ? 0 : quote;
      }
      String tag = xml.substring(lt + 1, gt);
      i = gt + 1;
      if (tag.startsWith("/"))
      {
        endElement(states, names);
        continue;
      }
      boolean empty = tag.endsWith("/");
      String name = tag.split("[\\s/]", 2)[0];
      name = name.substring(name.indexOf(':') + 1);
      int parent = states.get(states.size() - 1);
      int state = parent == SKIP ? SKIP : nextState(parent, name);
      states.add(state);
      names.add(name);
      elementText.setLength(0);
      elementType = typeOf(tag);
      if (state != SKIP)
        onElementStart(state, name);
      if (empty)
        endElement(states, names);
    }
  }

  private void endElement(ArrayList<Integer> states, ArrayList<String> names)
  {
    int state = states.remove(states.size() - 1);
    String name = names.remove(names.size() - 1);
    if (state != SKIP)
      onElementEnd(state, name, elementText.toString());
    elementText.setLength(0);
  }

  private static String typeOf(String tag)
  {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\s(?:\\w+:)?type\\s*=\\s*[\"']([^\"']*)[\"']").matcher(tag);
    if (!m.find())
      return "";
    String type = m.group(1);
    return type.substring(type.indexOf(':') + 1);
  }
}

package LorlaTec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;

/**
 * Sends a request to an HttpEndpoint with java.net.HttpURLConnection and hands the response body to the response
 * handler. A status other than 2xx throws a CrmException with the error code and message found in the body at the
 * endpoint's error paths (else the HTTP status); a SOAP handler's error is thrown too.
 */
public class HttpConnection
{
  private final HttpEndpoint endpoint;
  private final boolean keepAlive;
  private String requestBody;
  private ResponseHandler handler;
  private HttpURLConnection connection;

  public HttpConnection(HttpEndpoint endpoint)
  {
    this(endpoint, true);
  }

  /** @param keepAlive whether the connection may be kept open for the next request */
  public HttpConnection(HttpEndpoint endpoint, boolean keepAlive)
  {
    this.endpoint = endpoint;
    this.keepAlive = keepAlive;
  }

  public void setRequestBody(String body)
  {
    requestBody = body;
  }

  public void setResponseHandler(ResponseHandler handler)
  {
    this.handler = handler;
  }

  public void sendGet() throws CrmException
  {
    send("GET");
  }

  public void sendPost() throws CrmException
  {
    send("POST");
  }

  public void close()
  {
    if (connection != null)
      connection.disconnect();
    connection = null;
  }

  private void send(String method) throws CrmException
  {
    int status;
    try
    {
      connection = endpoint.open();
      connection.setRequestMethod(method);
      connection.setConnectTimeout(endpoint.timeout * 1000);
      connection.setReadTimeout(endpoint.timeout * 1000);
      if (!keepAlive)
        connection.setRequestProperty("Connection", "close");
      for (Map.Entry<String, String> header : endpoint.headers.entrySet())
        connection.setRequestProperty(header.getKey(), header.getValue());
      log(2, method + " " + endpoint.url);
      if (requestBody != null && method.equals("POST"))
      {
        log(3, "Request: " + endpoint.mask(requestBody));
        String contentType = StringUtil.valueOrDefault(endpoint.contentType, "text/xml");
        connection.setRequestProperty("Content-Type", contentType.contains("charset=") ? contentType : contentType + "; charset=" + endpoint.charset);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream())
        {
          out.write(requestBody.getBytes(endpoint.charset));
        }
      }
      status = connection.getResponseCode();
      InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
      try
      {
        if (handler != null)
          handler.readResponse(status, body, responseCharset());
      }
      finally
      {
        if (body != null)
          body.close();
      }
    }
    catch (IOException e)
    {
      throw new CrmException("CoreException", ExceptionMessages.messageOf(e), e);
    }
    log(3, "Response " + status + ": " + (handler == null ? "" : handler.getContent()));
    if (status / 100 != 2)
    {
      String content = handler == null ? null : handler.getContent();
      String code = find(content, endpoint.errorCodePaths);
      String message = find(content, endpoint.errorMessagePaths);
      throw new CrmException(StringUtil.valueOrDefault(code, "HTTP " + status),
          StringUtil.valueOrDefault(message, "HTTP " + status + " " + StringUtil.valueOrDefault(statusMessage(), "")));
    }
    CrmException error = handler instanceof SoapResponseHandler ? ((SoapResponseHandler)handler).getError() : null;
    if (error != null)
      throw error;
  }

  private String responseCharset()
  {
    String type = connection.getContentType();
    int at = type == null ? -1 : type.toLowerCase().indexOf("charset=");
    return at < 0 ? endpoint.charset : type.substring(at + 8).split(";")[0].replace("\"", "").trim();
  }

  private String statusMessage()
  {
    try
    {
      return connection.getResponseMessage();
    }
    catch (IOException e)
    {
      return null;
    }
  }

  /** The text at the first of the paths found in the XML content. */
  private static String find(String content, ArrayList<String> paths)
  {
    if (StringUtil.isNullOrEmpty(content) || paths.isEmpty())
      return null;
    XmlReader reader = new XmlReader();
    try
    {
      reader.setInput(content);
      for (String path : paths)
      {
        if (path != null && reader.hasXPath(path))
        {
          reader.setXPath(path);
          return reader.getText();
        }
      }
    }
    catch (RuntimeException e)
    {
      // not XML: the HTTP status tells the error
    }
    finally
    {
      reader.reset();
    }
    return null;
  }

  private void log(int level, String message)
  {
    if (!StringUtil.isNullOrEmpty(endpoint.logFile) && endpoint.verbosity >= level)
      Logger.getLogger(endpoint.logFile).log(level, message);
  }
}

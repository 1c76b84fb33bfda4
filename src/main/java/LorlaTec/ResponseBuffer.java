package LorlaTec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/** Keeps the body of a response; it is also copied to the given stream, if any. */
public class ResponseBuffer implements ResponseHandler
{
  private final OutputStream copy;
  private final ByteArrayOutputStream data = new ByteArrayOutputStream();
  private String charset = "utf-8";

  public ResponseBuffer(OutputStream copy)
  {
    this.copy = copy;
  }

  @Override
  public void readResponse(int status, InputStream body, String charset) throws IOException
  {
    this.charset = charset;
    byte[] buffer = new byte[8192];
    for (int n; body != null && (n = body.read(buffer)) > 0;)
    {
      data.write(buffer, 0, n);
      if (copy != null)
        copy.write(buffer, 0, n);
    }
  }

  public String getText(String charset)
  {
    return new String(data.toByteArray(), Charset.forName(charset));
  }

  @Override
  public String getContent()
  {
    return getText(charset);
  }
}

package LorlaTec;

import java.io.IOException;
import java.io.InputStream;

/** Receives the body of an HTTP response, of an error status too. */
public interface ResponseHandler
{
  void readResponse(int status, InputStream body, String charset) throws IOException;

  /** The body as text. */
  String getContent();
}

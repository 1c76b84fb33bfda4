package LorlaTec;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** A SHA-256 hash (hex) of the values appended, each ended by a separator. */
public class HashBuilder
{
  private final ByteArrayOutputStream data = new ByteArrayOutputStream();

  public HashBuilder append(String value)
  {
    data.writeBytes((value + "\n").getBytes(StandardCharsets.UTF_8));
    return this;
  }

  public String build()
  {
    try
    {
      return new String(HexCodec.encode(DigestUtil.digest("SHA-256", data.toByteArray()), false), StandardCharsets.US_ASCII);
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
  }
}

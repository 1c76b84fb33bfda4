package LorlaTec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A SHA-256 hash (hex) of the values appended, each ended by a separator. */
public class HashBuilder
{
  private final MessageDigest digest;

  public HashBuilder()
  {
    try
    {
      digest = MessageDigest.getInstance("SHA-256");
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public HashBuilder append(String value)
  {
    digest.update((value + "\n").getBytes(StandardCharsets.UTF_8));
    return this;
  }

  public String build()
  {
    StringBuilder hex = new StringBuilder();
    for (byte b : digest.digest())
      hex.append(String.format("%02x", b));
    return hex.toString();
  }
}

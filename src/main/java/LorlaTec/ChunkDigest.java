package LorlaTec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The SHA-256 digest of the bytes of one chunk. */
class ChunkDigest
{
  private final MessageDigest digest;

  ChunkDigest()
  {
    try
    {
      this.digest = MessageDigest.getInstance("SHA-256");
    }
    catch (NoSuchAlgorithmException ex)
    {
      throw new BaseException(ex);
    }
  }

  void update(int b) { this.digest.update((byte)b); }

  void update(byte[] data, int offset, int count) { this.digest.update(data, offset, count); }

  void reset() { this.digest.reset(); }

  byte[] digest() { return this.digest.digest(); }
}

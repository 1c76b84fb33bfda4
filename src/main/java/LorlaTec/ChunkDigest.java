package LorlaTec;

import java.io.ByteArrayOutputStream;

/** The SHA-256 digest of the bytes of one chunk. */
class ChunkDigest
{
  private final ByteArrayOutputStream data = new ByteArrayOutputStream();

  void update(int b) { this.data.write(b); }

  void update(byte[] bytes, int offset, int count) { this.data.write(bytes, offset, count); }

  void reset() { this.data.reset(); }

  byte[] digest()
  {
    try
    {
      return DigestUtil.digest("SHA-256", this.data.toByteArray());
    }
    catch (Exception ex)
    {
      throw new BaseException(ex);
    }
    finally
    {
      this.data.reset();
    }
  }
}

package LorlaTec;

import java.io.ByteArrayOutputStream;

/**
 * This class writes bits to a byte array, least significant bit first,
 * the counterpart of BitReader.
 */
class BitWriter
{
  private ByteArrayOutputStream data = new ByteArrayOutputStream();
  private int bitBuffer = 0;  /* bits not yet written to data */
  private int bitCount = 0;   /* number of bits in bitBuffer */

  /** Writes the low bits of a value.
    * @param bits The value to write.
    * @param count The number of bits, at most 16. */
  public void write(int bits, int count)
  {
    bitBuffer |= (bits & ((1 << count) - 1)) << bitCount;
    bitCount += count;
    while(bitCount >= 8)
    {
      data.write(bitBuffer);
      bitBuffer >>>= 8;
      bitCount -= 8;
    }
  }

  /** Returns the bytes written so far, the last one padded with zero bits. */
  public byte[] toByteArray()
  {
    byte[] bytes = data.toByteArray();
    if(bitCount == 0)
      return bytes;
    byte[] padded = new byte[bytes.length + 1];
    System.arraycopy(bytes, 0, padded, 0, bytes.length);
    padded[bytes.length] = (byte)bitBuffer;
    return padded;
  }
}

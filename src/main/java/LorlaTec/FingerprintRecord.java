/*
 * Holds an issuer fingerprint packet: a one-byte version followed by the raw fingerprint bytes,
 * serialized by writeBody and parsed back by readBody. Each accessor calls ensureParsed before it
 * touches the fields.
 */
package LorlaTec;

class FingerprintRecord extends PgpPacket
{
  private int version;
  private DataBuffer fingerprintBuffer = new DataBuffer();

  public FingerprintRecord()
  {
    defineWithFlag(33, 4, false);
    this.version = 4;
    this.lengthType = 3;
  }

  public void setVersion(int version) {
    ensureParsed();
    this.version = version;
  }

  public byte[] getFingerprint()
  {
    ensureParsed();
    return this.fingerprintBuffer.getBytes();
  }

  public int getFingerprintLength()
  {
    ensureParsed();
    return this.fingerprintBuffer.getLength();
  }

  public void setFingerprint(byte[] fingerprint, int length)
  {
    ensureParsed();
    this.fingerprintBuffer.setBytes(fingerprint, length);
  }

  @Override
  protected void writeBody(DataBuffer output)
    throws ExceptionMessages
  {
    // Only the low 8 bits of version are written; for example, 260 is written as 4.
    output.writeByte((char)(0xFF & this.version));
    output.appendBytes(this.fingerprintBuffer.getBytes(), this.fingerprintBuffer.getLength());
  }

  @Override
  protected void readBody()
    throws ExceptionMessages
  {
    // Reads the fields in the same order writeBody writes them, and clears the buffer first so
    // that earlier bytes are not kept.
    this.version = readInt(1);
    this.fingerprintBuffer.clear();
    readBytes(this.fingerprintBuffer, -1);
  }

  @Override
  public String toString()
  {
    ensureParsed();
    // The return value of super.toString() is dropped; the lines below append to this.text and
    // return its contents.
    super.toString();
    this.text.appendString("\r\n\t\t\tVersion: ");
    this.text.appendInt(this.version);
    this.text.appendString("\r\n\t\t\tIssuer Fingerprint: ");

    PgpUtil.appendHex(getFingerprint(), getFingerprintLength(), this.text);
    return this.text.getString();
  }
}

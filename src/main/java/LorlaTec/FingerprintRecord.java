package LorlaTec;

class FingerprintRecord extends Subpacket
{
  private int version;
  private PacketBuffer fingerprintBuffer = new PacketBuffer();

  public FingerprintRecord()
  {
    defineWithFlag(33, 4, false);
    this.version = 4;
    this.lengthType = 3;
  }

  public void setVersion(int paramInt) {
    this.version = paramInt;
  }

  public byte[] getFingerprint()
  {
    return this.fingerprintBuffer.getBytes();
  }

  public int getFingerprintLength()
  {
    return this.fingerprintBuffer.getLength();
  }

  public void setFingerprint(byte[] paramArrayOfByte, int paramInt)
  {
    this.fingerprintBuffer.set(paramArrayOfByte, paramInt);
  }

  @Override
  protected void writeContents(PacketBuffer paramPacketBuffer)
    throws PacketException
  {
    paramPacketBuffer.writeByte((char)(0xFF & this.version));
    paramPacketBuffer.write(this.fingerprintBuffer.getBytes(), this.fingerprintBuffer.getLength());
  }

  @Override
  protected void readContents()
    throws PacketException
  {
    this.version = readValue(1);
    this.fingerprintBuffer.reset();
    readInto(this.fingerprintBuffer, -1);
  }

  @Override
  public String toString()
  {
    super.toString();
    this.output.append("\r\n\t\t\tVersion: ");
    this.output.appendNumber(this.version);
    this.output.append("\r\n\t\t\tIssuer Fingerprint: ");

    HexUtil.appendHex(getFingerprint(), getFingerprintLength(), this.output);
    return this.output.getText();
  }
}

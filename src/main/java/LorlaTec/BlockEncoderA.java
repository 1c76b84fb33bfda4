package LorlaTec;

/**
 * A pair of header and body encoders.
 */
class BlockEncoderA extends EncoderBase {
  /**
   * Header encoder.
   */
  Asn1Element headerEncoder;

  /**
   * Body encoder.
   */
  Asn1Element bodyEncoder;

  /**
   * Creates a new encoder instance.
   */
  public BlockEncoderA() {
    headerEncoder = new Asn1Element();
    bodyEncoder = new Asn1Element();
    tag = 0x30;
  }

  
  /**
   * Encodes block instance to ASN.1 data.
   * @param writer the writer to receive encoded data.
   * @throws ExceptionMessages
   */
  @Override
  public void encode(Asn1Writer writer) throws ExceptionMessages {
    Asn1Writer bw = new Asn1Writer();
    headerEncoder.encode(bw);
    bodyEncoder.encode(bw);
    bw.setTag(tag);
    writer.write(bw.toByteArray());
  }
  
  /**
   * Decodes block data from ASN.1 data.
   * @param data a buffer holding encoded data.
   * @param bufferIndex the start position of encoded data.
   * @return the position after the decoded data.
   */
  @Override
  protected int decodeBlock(byte[] data, int bufferIndex) {
    
    int startPos = this.headerEncoder.decode(data, bufferIndex);
    
    if (!this.headerEncoder.decoded) {
      return startPos;
    }
    
    int pos = this.bodyEncoder.decode(data, startPos);

    if (!this.bodyEncoder.decoded) {
      return pos;
    }

    return this.decodeBody(data, pos);
  }
}

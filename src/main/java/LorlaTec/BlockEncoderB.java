package LorlaTec;

class BlockEncoderB extends EncoderBase {
    /**
     * Header encoder.
     */
    HeaderEncoderB headerEncoder;

    /**
     * Body encoder.
     */
    BodyEncoderB bodyEncoder;

    /**
     * Creates a new encoder instance.
     */
    public BlockEncoderB() {
      headerEncoder = new HeaderEncoderB();
      bodyEncoder = new BodyEncoderB();
      blockTag = 0x30;
    }

    
    /**
     * Encodes block instance to ASN.1 data.
     * @param writer the writer to receive encoded data.
     * @throws Asn1Exception
     */
    @Override
    public void encode(Asn1Writer writer) throws Asn1Exception {
      Asn1Writer bw = new Asn1Writer();
      headerEncoder.encode(bw);
      bodyEncoder.encode(bw);
      bw.setTag(blockTag);
      writer.write(bw.toBytes());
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
      
      if (!this.headerEncoder.complete) {
        return startPos;
      }
      
      int pos = this.bodyEncoder.decode(data, startPos);

      if (!this.bodyEncoder.complete) {
        return pos;
      }

      return this.decodeBody(data, pos);
    }
}

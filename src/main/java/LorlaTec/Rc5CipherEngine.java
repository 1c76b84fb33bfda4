package LorlaTec;

class Rc5CipherEngine extends BlockCipherBase {

  private short[] expandedKey;

  Rc5CipherEngine(byte[] key, byte[] initVec, int mode, int bufferSize) {

    super(initVec, 8, 8, mode, bufferSize);

    expandedKey = new short[52];

    // variants 4 and 3 use the other key schedule
    if (this.variant == 4 || this.variant == 3) {
      IdeaKeySchedule.expandEncrypt(key, expandedKey);
    } else {
      IdeaKeySchedule.expandDecrypt(key, expandedKey);
    }

    this.paddingEnabled = true;
    this.chained = true;
  }

  @Override
  protected void processBlocks() throws Exception {

    IdeaKeySchedule.crypt(workBuffer, expandedKey);

  }

}

/*
 * Runs IDEA blocks through the shared block-cipher base; the key is expanded once into 52 subkeys,
 * and the chain mode chooses which of the two schedules is built.
 */
package LorlaTec;

class IdeaCipher extends BlockCipherBase {

  private short[] expandedKey;

  IdeaCipher(byte[] key, byte[] iv, int chainMode, int paddingMode) {

    super(iv, 8, 8, chainMode, paddingMode);

    expandedKey = new short[52];

    // variants 4 and 3 use the other key schedule
    if (this.chainMode == 4 || this.chainMode == 3) {
      IdeaKeySchedule.expandEncrypt(key, expandedKey);
    } else {
      IdeaKeySchedule.expandDecrypt(key, expandedKey);
    }

    this.keyLoaded = true;
    this.ready = true;
  }

  @Override
  protected void processBlock() throws Exception {

    // Applies the schedule fixed in the constructor to the current block.
    IdeaKeySchedule.crypt(block, expandedKey);

  }

}

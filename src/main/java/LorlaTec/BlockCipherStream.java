/*
 * Runs each block that BlockCipherBase buffers through BlockCipherKeys, forward or inverse
 * depending on chainMode. The round-key schedule is built once from the key, and the constructor
 * then marks the cipher ready.
 */
package LorlaTec;

class BlockCipherStream extends BlockCipherBase{
    private int[] roundKeys = new int[32];

    BlockCipherStream(byte[] key, byte[] iv, int cipherMode, int paddingMode, int blockLength) {
        super(iv, 8, 8, cipherMode, paddingMode, blockLength);
        // The key is expanded from offset 0 into all 32 schedule entries before keyLoaded and
        // ready are set.
        BlockCipherKeys.expandKey(key, 0, roundKeys);
        keyLoaded = true;
        ready = true;
    }

    // Modes 3 and 4 always use the forward transform.
    @Override
    protected void processBlock() throws Exception {
        if (chainMode != 4 && chainMode != 3) {
            BlockCipherKeys.decryptBlock(block, roundKeys);
        } else {
            BlockCipherKeys.encryptBlock(block, roundKeys);
        }
    }

}

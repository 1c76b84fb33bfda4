/*
 * Runs each block that BlockCipherBase buffers through BlockCipherKeys, forward or inverse
 * depending on chainMode. It uses a 32-entry round-key schedule expanded once in the constructor,
 * which then marks the cipher keyed and ready.
 */
package LorlaTec;

class SimpleBlockCipher extends BlockCipherBase {
    private int[] roundKeys = new int[32];

    SimpleBlockCipher(
        byte[] key,
        byte[] iv,
        int chainMode,
        int paddingMode) {
        super(iv, 8, 8, chainMode, paddingMode);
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

package LorlaTec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** A BlockCipherBase whose block transform is the JDK cipher of the given name. */
class JceCipher extends BlockCipherBase {
    private final Cipher engine;

    JceCipher(String algorithm, int blockSize, byte[] key, byte[] iv, int chainMode, int paddingMode) {
        super(iv, blockSize, blockSize, chainMode, paddingMode);
        try {
            engine = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            engine.init(chainMode == 3 || chainMode == 4 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithm));
        } catch (Exception e) {
            throw new CipherException("Cannot create the " + algorithm + " decryptor: " + ExceptionMessages.messageOf(e), e);
        }
        keyLoaded = true;
        ready = true;
    }

    @Override
    protected void processBlock() throws Exception {
        engine.update(block, 0, block.length, block, 0);
    }
}

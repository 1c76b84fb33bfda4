package LorlaTec;

import javax.crypto.Cipher;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** ChaCha20 (the JDK's, RFC 8439); the same transform encrypts and decrypts. The nonce is the first 12 bytes of the IV. */
class ChaChaCipher extends BlockCipherBase {
    private final Cipher engine;

    ChaChaCipher(byte[] key, byte[] iv, int chainMode, int paddingMode, int variant, int blockSize) throws CipherException {
        super(null, 1, 0, 2, 1);
        byte[] nonce = new byte[12];
        System.arraycopy(iv, 0, nonce, 0, Math.min(iv.length, nonce.length));
        try {
            engine = Cipher.getInstance("ChaCha20");
            engine.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "ChaCha20"), new ChaCha20ParameterSpec(nonce, 0));
        } catch (Exception e) {
            throw new CipherException("Cannot create the ChaCha20 cipher: " + ExceptionMessages.messageOf(e), e);
        }
        keyLoaded = true;
        ready = true;
    }

    @Override
    protected void processBlock() throws Exception {
        engine.update(block, 0, 1, block, 0);
    }
}

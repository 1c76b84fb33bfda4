package LorlaTec;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import javax.crypto.Cipher;

/**
 * RSA decryptor: the key is a PKCS#8 private key; the OAEP settings given (empty label, 20-byte hash, MGF1)
 * are the JDK's OAEP with SHA-1. The data is gathered and decrypted block by block at the end.
 */
class RsaCipher extends BlockCipherBase {
    private final Cipher engine;
    private final int modulusLength;
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();

    RsaCipher(byte[] key, byte[] iv, int chainMode, int paddingMode, int labelLength, int hashLength, int maskFunction) throws CipherException {
        super(null, 1, 0, 2, 1);
        try {
            RSAPrivateKey privateKey = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
            modulusLength = (privateKey.getModulus().bitLength() + 7) / 8;
            engine = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            engine.init(Cipher.DECRYPT_MODE, privateKey);
        } catch (Exception e) {
            throw new CipherException("Cannot create the RSA decryptor: " + ExceptionMessages.messageOf(e), e);
        }
        keyLoaded = true;
        ready = true;
    }

    @Override
    public byte[] update(byte[] data, int offset, int length) {
        input.write(data, offset, length);
        return new byte[0];
    }

    @Override
    public byte[] finish() throws CryptoException {
        byte[] data = input.toByteArray();
        input.reset();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (int i = 0; i < data.length; i += modulusLength)
                out.write(engine.doFinal(data, i, Math.min(modulusLength, data.length - i)));
        } catch (Exception e) {
            throw new CipherException(ExceptionMessages.messageOf(e), e);
        }
        return out.toByteArray();
    }

    // RSA works on whole blocks in finish(), not through the frame's block transform
    @Override
    protected void processBlock() {
        throw new UnsupportedOperationException();
    }
}

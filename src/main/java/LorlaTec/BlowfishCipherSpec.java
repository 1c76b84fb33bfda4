/*
 * Describes Blowfish for CipherSpec: a 64-bit block and feedback size and a 128-bit default key.
 * The encryptor and decryptor are built from the caller's key and IV plus the mode, padding and
 * feedback size current at the time of the call.
 */
package LorlaTec;

public class BlowfishCipherSpec extends CipherSpec {

    public BlowfishCipherSpec() {
        algorithm = "Blowfish";
        legalKeySizes = (new KeySizes[]{new KeySizes(1, 448, 1)});
        legalBlockSizes = (new KeySizes[]{new KeySizes(64, 64, 0)});
        blockSize = 64;
        feedbackSize = 64;
        keySize = 128;
        mode = 1;
        padding = 1;
    }

    @Override
    public CryptoTransform createEncryptor(byte key[], byte[] iv) throws CryptoException {
        return new EncryptTransform(key, iv, mode, padding, feedbackSize);
    }

    @Override
    public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
        return new DecryptTransform(key, iv, mode, padding, feedbackSize);
    }

    @Override
    public void generateKey() throws CryptoException {
        // keySize is in bits, so the default 128 gives a 16-byte random key.
        byte key[] = DigestUtil.randomBytes(keySize / 8);
        setKey(key);
    }

    @Override
    public void generateIV() throws CryptoException {
        // The IV is one block long: 64 / 8 = 8 random bytes.
        byte iv[] = DigestUtil.randomBytes(blockSize / 8);
        setIV(iv);
    }

    @Override
    public void setKey(byte[] key) throws CryptoException {
        super.setKey(key);
    }
}

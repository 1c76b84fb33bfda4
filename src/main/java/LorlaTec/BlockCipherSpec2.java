package LorlaTec;

public class BlockCipherSpec2 extends CipherSpec {

    public BlockCipherSpec2() {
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
    public CryptoTransform createEncryptor(byte key[], byte[] arg1) throws CryptoException {
        return new EncryptTransform(key, arg1, mode, padding, feedbackSize);
    }

    @Override
    public CryptoTransform createDecryptor(byte[] key, byte[] arg1) throws CryptoException {
        return new DecryptTransform(key, arg1, mode, padding, feedbackSize);
    }

    @Override
    public void generateKey() throws CryptoException {
        byte bts[] = DigestUtil.randomBytes(keySize / 8);
        setKey(bts);
    }

    @Override
    public void generateIV() throws CryptoException {
        byte bts[] = DigestUtil.randomBytes(blockSize / 8);
        setIV(bts);
    }

    @Override
    public void setKey(byte[] arg) throws CryptoException {
        super.setKey(arg);
    }
}

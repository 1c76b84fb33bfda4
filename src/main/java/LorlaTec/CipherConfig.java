package LorlaTec;

public class CipherConfig extends SymmetricCipher {
    public CipherConfig() {
        KeySizeRange[] miv = new KeySizeRange[1];
        KeySizeRange ss = new KeySizeRange(40, 128, 8);
        miv[0] = ss;
        legalKeySizes = miv;
        miv = new KeySizeRange[1];
        ss = new KeySizeRange(64, 64, 0);
        miv[0] = ss;
        legalBlockSizes = miv;
        blockSize = 64;
        feedbackSize = 64;
        keySize = 128;
        mode = 1;
        padding = 1;
    }

    @Override
    public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
        return new DecryptTransform(key, iv, mode, padding, feedbackSize);
    }

    @Override
    public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
        return new EncryptTransform(key, iv, mode, padding, feedbackSize);
    }

    @Override
    public void generateKey() throws CryptoException {
        setKey(RandomBytes.generate(keySize / 8));
    }

    @Override
    public void generateIv() throws CryptoException {
        setIv(RandomBytes.generate(blockSize / 8));
    }

    @Override
    public void setKey(byte[] agreement) throws CryptoException {
        super.setKey(agreement);
    }
}

/*
 * Describes the CAST5 block cipher: its legal key and block sizes, its defaults, and factories
 * that pass the current mode, padding and feedback size to the encrypt and decrypt transforms.
 */
package LorlaTec;

public class Cast5CipherSpec extends CipherSpec {
    public Cast5CipherSpec() {
        algorithm = "CAST5";
        KeySizes[] miv = new KeySizes[1];
        // Keys may be 40 to 128 bits long in steps of 8, so 40, 48, and so on up to 128.
        KeySizes ss = new KeySizes(40, 128, 8);
        miv[0] = ss;
        legalKeySizes = miv;
        miv = new KeySizes[1];
        ss = new KeySizes(64, 64, 0);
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
        // keySize is in bits, so the default of 128 gives a 16-byte random key.
        setKey(DigestUtil.randomBytes(keySize / 8));
    }

    @Override
    public void generateIV() throws CryptoException {
        // One 64-bit block gives an 8-byte IV.
        setIV(DigestUtil.randomBytes(blockSize / 8));
    }

    @Override
    public void setKey(byte[] key) throws CryptoException {
        super.setKey(key);
    }
}

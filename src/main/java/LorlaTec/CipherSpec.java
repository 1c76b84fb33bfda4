package LorlaTec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A symmetric algorithm with its key, IV, sizes (bits), mode (1 CBC, 2 ECB, 3 OFB, 4 CFB) and padding
 * (1 none, 2 PKCS7), in the shape of .NET's SymmetricAlgorithm. The JDK cipher named by algorithm does the work.
 */
public abstract class CipherSpec {
    protected String algorithm;
    protected KeySizes[] legalKeySizes;
    protected KeySizes[] legalBlockSizes;
    protected int blockSize;
    protected int feedbackSize;
    protected int keySize;
    protected int macBits;
    protected int mode;
    protected int padding;
    protected byte[] key;
    protected byte[] iv;
    protected byte[] macKey;

    public int getBlockSize() { return blockSize; }

    public void setMode(int mode) { this.mode = mode; }

    public void setPadding(int padding) { this.padding = padding; }

    public void setKey(byte[] key) throws CryptoException {
        this.key = key.clone();
        keySize = key.length * 8;
    }

    public void setIV(byte[] iv) throws CryptoException {
        this.iv = iv.clone();
    }

    public void setMacKey(byte[] macKey) {
        this.macKey = macKey.clone();
    }

    public void generateKey() throws CryptoException {
        setKey(DigestUtil.randomBytes(keySize / 8));
    }

    public void generateIV() throws CryptoException {
        setIV(DigestUtil.randomBytes(blockSize / 8));
    }

    public void generateMacKey() throws CryptoException {
        setMacKey(DigestUtil.randomBytes(macBits / 8));
    }

    public CryptoTransform createEncryptor() throws CryptoException {
        return createEncryptor(key, iv);
    }

    public CryptoTransform createDecryptor() throws CryptoException {
        return createDecryptor(key, iv);
    }

    public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
        return new EncryptTransform(key, iv, mode, padding, feedbackSize);
    }

    public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
        return new DecryptTransform(key, iv, mode, padding, feedbackSize);
    }

    /** The JDK cipher of this algorithm, set up for the given direction. */
    public class EncryptTransform implements CryptoTransform {
        private final Cipher cipher;

        public EncryptTransform(byte[] key, byte[] iv, int mode, int padding, int feedbackSize) throws CryptoException {
            this(Cipher.ENCRYPT_MODE, key, iv, mode, padding, feedbackSize);
        }

        EncryptTransform(int direction, byte[] key, byte[] iv, int mode, int padding, int feedbackSize) throws CryptoException {
            String chaining = mode == 1 ? "CBC" : mode == 2 ? "ECB" : (mode == 3 ? "OFB" : "CFB") + feedbackSize;
            try {
                cipher = Cipher.getInstance(algorithm + "/" + chaining + "/" + (padding == 2 ? "PKCS5Padding" : "NoPadding"));
                SecretKeySpec secret = new SecretKeySpec(key, algorithm);
                if (mode == 2)
                    cipher.init(direction, secret);
                else
                    cipher.init(direction, secret, new IvParameterSpec(iv, 0, blockSize / 8));
            } catch (Exception e) {
                throw new CryptoException(ExceptionMessages.messageOf(e), e);
            }
        }

        public byte[] transform(byte[] input, int offset, int length) throws CryptoException {
            try {
                return cipher.doFinal(input, offset, length);
            } catch (Exception e) {
                throw new CryptoException(ExceptionMessages.messageOf(e), e);
            }
        }

        public int processBlock(byte[] input, int offset, int length, byte[] output, int outputOffset) throws CryptoException {
            try {
                return cipher.update(input, offset, length, output, outputOffset);
            } catch (Exception e) {
                throw new CryptoException(ExceptionMessages.messageOf(e), e);
            }
        }
    }

    public class DecryptTransform extends EncryptTransform {
        public DecryptTransform(byte[] key, byte[] iv, int mode, int padding, int feedbackSize) throws CryptoException {
            super(Cipher.DECRYPT_MODE, key, iv, mode, padding, feedbackSize);
        }
    }
}

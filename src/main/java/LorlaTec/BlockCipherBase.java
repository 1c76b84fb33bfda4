package LorlaTec;

import java.io.ByteArrayOutputStream;

/**
 * Frame of the decryptors: chaining (1 CBC, 2 ECB, 3 OFB, 4 CFB, with a whole block of feedback) and padding
 * (1 none, 2 PKCS7) around processBlock(), which transforms block in place: the inverse cipher, or the forward
 * one in modes 3 and 4. Stream ciphers use a one-byte block in mode 2 without padding.
 */
public abstract class BlockCipherBase implements CryptoTransform {
    // the key schedule is set up
    protected boolean keyLoaded;
    // the cipher may process data
    protected boolean ready;
    protected int chainMode;
    protected int paddingMode;
    protected byte[] block;
    // the previous cipher block (CBC, CFB) or key stream block (OFB)
    private byte[] register;
    // input not yet decrypted; with padding the last full block waits until more data or the end
    private byte[] pending;
    private int pendingLength;

    protected BlockCipherBase(byte[] iv, int blockSize, int ivSize, int chainMode, int paddingMode) {
        this.chainMode = chainMode;
        this.paddingMode = paddingMode;
        block = new byte[blockSize];
        register = new byte[blockSize];
        pending = new byte[blockSize];
        if (iv != null)
            System.arraycopy(iv, 0, register, 0, Math.min(iv.length, Math.min(ivSize, blockSize)));
    }

    protected BlockCipherBase(byte[] iv, int blockSize, int ivSize, int chainMode, int paddingMode, int feedbackSize) {
        this(iv, blockSize, ivSize, chainMode, paddingMode);
    }

    protected abstract void processBlock() throws Exception;

    /** Decrypts the next part of the data; returns what is decrypted so far. */
    public byte[] update(byte[] input, int offset, int length) throws CryptoException {
        if (!keyLoaded || !ready)
            throw new CipherException("The cipher has no key.");
        ByteArrayOutputStream out = new ByteArrayOutputStream(length + block.length);
        for (int i = 0; i < length; i++) {
            if (pendingLength == block.length)
                decryptPending(out);
            pending[pendingLength++] = input[offset + i];
        }
        if (pendingLength == block.length && paddingMode != 2)
            decryptPending(out);
        return out.toByteArray();
    }

    /** Decrypts what is left and removes the padding. */
    public byte[] finish() throws CryptoException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(block.length);
        if (pendingLength > 0) {
            if (pendingLength < block.length && chainMode != 3 && chainMode != 4)
                throw new CipherException("Length of the data to decrypt is invalid.");
            decryptPending(out);
        }
        byte[] result = out.toByteArray();
        if (paddingMode != 2 || result.length == 0)
            return result;
        int pad = result[result.length - 1] & 0xff;
        if (pad < 1 || pad > block.length)
            throw new CipherException("Padding is invalid and cannot be removed.");
        byte[] unpadded = new byte[result.length - pad];
        System.arraycopy(result, 0, unpadded, 0, unpadded.length);
        return unpadded;
    }

    public byte[] transform(byte[] input, int offset, int length) throws CryptoException {
        byte[] head = update(input, offset, length);
        byte[] tail = finish();
        byte[] all = new byte[head.length + tail.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    public int processBlock(byte[] input, int offset, int length, byte[] output, int outputOffset) throws CryptoException {
        byte[] result = update(input, offset, length);
        System.arraycopy(result, 0, output, outputOffset, result.length);
        return result.length;
    }

    private void decryptPending(ByteArrayOutputStream out) throws CryptoException {
        int n = pendingLength;
        pendingLength = 0;
        System.arraycopy(chainMode == 3 || chainMode == 4 ? register : pending, 0, block, 0, block.length);
        try {
            processBlock();
        } catch (CryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new CipherException(ExceptionMessages.messageOf(e), e);
        }
        if (chainMode == 2) {
            out.write(block, 0, n);
            return;
        }
        for (int i = 0; i < n; i++) {
            byte plain = (byte) (block[i] ^ (chainMode == 1 ? register[i] : pending[i]));
            register[i] = chainMode == 3 ? block[i] : pending[i];
            out.write(plain);
        }
    }
}

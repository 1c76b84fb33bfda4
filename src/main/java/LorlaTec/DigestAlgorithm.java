package LorlaTec;

/**
 * Base of the digests, in the shape of .NET's HashAlgorithm: subclasses feed data in hashCore,
 * produce the digest in hashFinal and restart in initialize.
 */
public abstract class DigestAlgorithm {
    // digest length in bits
    protected int hashSize;
    // the last digest computed
    protected byte[] hashValue;

    /** Creates the digest of the given name ("MD5", "SHA1", "SHA256", "MD5SHA1"). */
    public static DigestAlgorithm create(String name) throws CryptoException {
        String n = name.replace("-", "").toUpperCase();
        if (n.equals("MD5"))
            return new Md5Digest();
        if (n.equals("SHA1"))
            return new Sha1Digest();
        if (n.equals("SHA256"))
            return new Sha256Digest();
        if (n.equals("MD5SHA1"))
            return new CombinedDigest();
        throw new DigestException("Unsupported hash algorithm: " + name, null);
    }

    public abstract void initialize() throws CryptoException;

    protected abstract void hashCore(byte[] input, int inputOffset, int inputLength) throws CryptoException;

    protected abstract byte[] hashFinal() throws CryptoException;

    /** Hashes the input and copies it to the output (when one is given); returns the input length. */
    public int transformBlock(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws CryptoException {
        hashCore(input, inputOffset, inputLength);
        if (output != null && (output != input || outputOffset != inputOffset))
            System.arraycopy(input, inputOffset, output, outputOffset, inputLength);
        return inputLength;
    }

    /** Hashes the last input, completes the digest (read with DigestHelper.getHash) and restarts; returns a copy of the input. */
    public byte[] transformFinalBlock(byte[] input, int inputOffset, int inputLength) throws CryptoException {
        hashCore(input, inputOffset, inputLength);
        hashValue = hashFinal();
        initialize();
        byte[] copy = new byte[inputLength];
        System.arraycopy(input, inputOffset, copy, 0, inputLength);
        return copy;
    }
}

/*
 * Configures HmacBase with the MD5 algorithm name and an optional key; the no-argument constructor
 * passes a null key.
 */
package LorlaTec;

/**
 * Md5 digest algorithm.
 */
public class Md5Digest extends HmacBase {

    public Md5Digest() throws DigestException {
        this(null);
    }

    public Md5Digest(byte[] key) throws DigestException {
        super("MD5", key);
    }
}

package LorlaTec;

/** A stream cipher that transforms a buffer in place; this base is the null cipher, which leaves it as it is. */
public class StreamCipherBase {
    public void crypt(byte[] buffer) {
    }
}

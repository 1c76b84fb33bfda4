package LorlaTec;

/** Base of the request signers: the configuration they are created with and the text helpers they share. */
public abstract class BaseSigner {
    protected static final byte[] emptyKey = new byte[0];

    protected Object config;

    protected BaseSigner(Object config) {
        this.config = config;
    }

    /** The length of a string, 0 for null. */
    protected static int lengthOf(String text) {
        return text == null ? 0 : text.length();
    }

    /** Compares two names ignoring case; null is empty. */
    protected static int compareIgnoreCase(String a, String b) {
        return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
    }
}

package LorlaTec;

/** A range of legal key or block sizes in bits: from min to max in steps of skip. */
public class KeySizes {
    private final int minSize;
    private final int maxSize;
    private final int skipSize;

    public KeySizes(int minSize, int maxSize, int skipSize) {
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.skipSize = skipSize;
    }

}

package LorlaTec;

/** A JDK symmetric algorithm by name; AES unless told otherwise. */
public class CipherBuilder extends CipherSpec {
    public CipherBuilder() {
        this("AES", 256, 128);
    }

    public CipherBuilder(String algorithm, int keySize, int blockSize) {
        this.algorithm = algorithm;
        this.keySize = keySize;
        this.blockSize = blockSize;
        feedbackSize = blockSize;
        mode = 1;
        padding = 2;
    }
}

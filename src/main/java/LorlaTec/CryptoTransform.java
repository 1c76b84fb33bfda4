package LorlaTec;

/** A cipher set up to encrypt or decrypt (.NET ICryptoTransform). */
public interface CryptoTransform {
    /** Transforms the whole of the data, padding included; returns the result. */
    byte[] transform(byte[] input, int offset, int length) throws CryptoException;

    /** Transforms the data as part of a longer run; returns the number of bytes written to the output. */
    int processBlock(byte[] input, int offset, int length, byte[] output, int outputOffset) throws CryptoException;
}

package LorlaTec;

public class DigestHelper {
    /** The digest that the algorithm's last transformFinalBlock computed. */
    public static byte[] getHash(DigestAlgorithm digest) {
        return digest.hashValue == null ? null : digest.hashValue.clone();
    }
}

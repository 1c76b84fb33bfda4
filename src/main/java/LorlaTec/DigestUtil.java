package LorlaTec;

public class DigestUtil {
    private static SecureRandomSource random;

    /** The digest of the data with the project's digest of that name ("SHA-256", "MD5", "SHA1", ...). */
    public static byte[] digest(String algorithm, byte[] data) throws Exception {
        DigestAlgorithm digest = DigestAlgorithm.create(algorithm);
        digest.transformFinalBlock(data, 0, data.length);
        return DigestHelper.getHash(digest);
    }

    /** Random bytes from the shared SecureRandomSource. */
    public static synchronized byte[] randomBytes(int count) {
        if (random == null)
            random = new SecureRandomSource();
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }
}

package LorlaTec;

import java.security.MessageDigest;

public class DigestUtil {
    private static SecureRandomSource random;

    /** The digest of the data with the JDK algorithm of that name ("sha-256", "MD5", ...). */
    public static byte[] digest(String algorithm, byte[] data) throws Exception {
        return MessageDigest.getInstance(algorithm).digest(data);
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

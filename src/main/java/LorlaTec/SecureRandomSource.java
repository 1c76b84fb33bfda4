/*
 * Wraps a SecureRandom fixed to the SHA1PRNG algorithm and hands out random bytes.
 */
package LorlaTec;

import java.security.SecureRandom;

public class SecureRandomSource {
    SecureRandom random;

    public SecureRandomSource() {
        try {
            random = SecureRandom.getInstance("SHA1PRNG");
        } catch (Exception ee) {
            // If the algorithm cannot be obtained, construction fails with an unchecked exception.
            throw new RuntimeException("Failed to initialize random number generator.");
        }
    }

    public void nextBytes(byte[] bytes) {
        random.nextBytes(bytes);
    }
}

package LorlaTec;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Derives a key and an IV from a password with PBKDF2 (RFC 2898, HMAC-SHA1, no salt). */
public class KeyGenerator {
    private String password = "";

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    /**
     * Fills key and then iv with the first bytes PBKDF2 derives over the given number of iterations.
     * The flag is not used by this derivation.
     */
    public void deriveKeyAndIv(int iterations, byte[] key, byte[] iv, boolean flag) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        // an empty key is one zero byte: HMAC pads keys with zeros
        mac.init(new SecretKeySpec(password.length() == 0 ? new byte[1] : password.getBytes("UTF-8"), "HmacSHA1"));
        byte[] derived = new byte[key.length + iv.length];
        for (int block = 1, done = 0; done < derived.length; block++) {
            byte[] u = mac.doFinal(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
            byte[] t = u.clone();
            for (int i = 1; i < iterations; i++) {
                u = mac.doFinal(u);
                for (int j = 0; j < t.length; j++)
                    t[j] ^= u[j];
            }
            int n = Math.min(t.length, derived.length - done);
            System.arraycopy(t, 0, derived, done, n);
            done += n;
        }
        System.arraycopy(derived, 0, key, 0, key.length);
        System.arraycopy(derived, key.length, iv, 0, iv.length);
    }
}

package LorlaTec;

import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MacUtil {
    /** HMAC (RFC 2104) of the data with the algorithm of the given digest. */
    public static byte[] hmac(MessageDigest digest, byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("Hmac" + digest.getAlgorithm().replace("-", ""));
        mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
        return mac.doFinal(data);
    }

    /** The key as HMAC uses it: digested when longer than the digest's 64-byte block, else unchanged. */
    public static byte[] hash(MessageDigest digest, byte[] key) {
        return key.length > 64 ? digest.digest(key) : key;
    }
}

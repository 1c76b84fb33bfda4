package LorlaTec;

import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** A JDK digest, or its HMAC when a key is given. */
public class HmacBase extends DigestAlgorithm {
    private MessageDigest digest;
    private Mac mac;

    public HmacBase(String algorithm, byte[] key) throws DigestException {
        try {
            if (key == null) {
                digest = MessageDigest.getInstance(algorithm);
                hashSize = digest.getDigestLength() * 8;
            } else {
                mac = Mac.getInstance("Hmac" + algorithm.replace("-", ""));
                mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
                hashSize = mac.getMacLength() * 8;
            }
        } catch (Exception e) {
            throw new DigestException("Cannot create " + algorithm + ": " + ExceptionMessages.messageOf(e), e);
        }
    }

    @Override
    public void initialize() {
        if (mac != null)
            mac.reset();
        else
            digest.reset();
    }

    @Override
    protected void hashCore(byte[] input, int inputOffset, int inputLength) {
        if (input == null)
            throw new NullArgumentException("data");
        if (mac != null)
            mac.update(input, inputOffset, inputLength);
        else
            digest.update(input, inputOffset, inputLength);
    }

    @Override
    protected byte[] hashFinal() {
        hashValue = mac != null ? mac.doFinal() : digest.digest();
        return hashValue;
    }
}

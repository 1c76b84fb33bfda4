package LorlaTec;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.ECPrivateKeySpec;

/**
 * The PKCS#8 PrivateKeyInfo of an EC key.
 */
class KeyInfo {
    KeyBody body;

    /**
     * @return the DER encoded PrivateKeyInfo.
     */
    byte[] encode() {
        try {
            ECPrivateKeySpec spec = new ECPrivateKeySpec(new BigInteger(1, body.s), body.getCurve());
            return KeyFactory.getInstance("EC").generatePrivate(spec).getEncoded();
        } catch (java.security.GeneralSecurityException e) {
            throw new ExceptionMessages(e, 280, "Error encoding key: " + ExceptionMessages.messageOf(e));
        }
    }
}

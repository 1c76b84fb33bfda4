package LorlaTec;

import java.security.AlgorithmParameters;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

/**
 * The numbers of an EC private key on a named curve, each as an unsigned
 * big-endian value of the curve's length.
 */
class KeyBody {
    byte[] s;
    byte[] cofactor;
    byte[] order;
    private String oid;

    void setOid(String oid) {
        this.oid = oid;
    }

    /**
     * @return the parameters of the named curve.
     */
    ECParameterSpec getCurve() {
        try {
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
            parameters.init(new ECGenParameterSpec(oid));
            return parameters.getParameterSpec(ECParameterSpec.class);
        } catch (Exception e) {
            throw new ExceptionMessages(e, 280, "Unknown elliptic curve " + oid + ".");
        }
    }

    /**
     * @return the length in bytes of the numbers of the curve.
     */
    int getParamsEncoding() {
        return (getCurve().getOrder().bitLength() + 7) / 8;
    }

    /**
     * Turns a big-endian value into an unsigned one of at least the given length.
     */
    static byte[] encodeUnsigned(byte[] value, int length) {
        int start = 0;
        while (start < value.length - 1 && value[start] == 0) {
            start++;
        }
        int count = value.length - start;
        byte[] result = new byte[Math.max(length, count)];
        System.arraycopy(value, start, result, result.length - count, count);
        return result;
    }
}

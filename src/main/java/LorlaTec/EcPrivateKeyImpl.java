/*
 * Holds an elliptic-curve private value together with its cofactor, order, curve parameters and
 * OID. getEncoded serializes these into a KeyInfo structure.
 */
package LorlaTec;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;

/**
 * Ecc private key implementation.
 */
class EcPrivateKeyImpl implements ECPrivateKey {
    /**
     * The three big integers are encoded by getEncoded; a null value there makes getEncoded throw.
     */
    protected BigInteger s = null;
    protected BigInteger cofactor = null;
    protected BigInteger order = null;
    private ECParameterSpec params;
    private String oid;

    public EcPrivateKeyImpl(BigInteger s, BigInteger cofactor, BigInteger order, ECParameterSpec params, String oid) {
        this.s = s;
        this.cofactor = cofactor;
        this.order = order;
        this.params = params;
        this.oid = oid;
    }

    public BigInteger getS() {
        return this.s;
    }

    public String getAlgorithm() {
        return "ECC";
    }

    public String getFormat() {
        // Reports an empty format name instead of a standard one.
        return "";
    }

    public byte[] getEncoded() {
        KeyInfo keyInfo = new KeyInfo();
        keyInfo.body = new KeyBody();
        // The OID is set before getParamsEncoding is read for each of the values below.
        keyInfo.body.setOid(this.oid);
        // BigInteger.toByteArray gives big-endian two's-complement bytes, which may carry a
        // leading zero sign byte. encodeUnsigned receives these bytes along with the body's
        // parameter encoding.
        keyInfo.body.s = KeyBody.encodeUnsigned(this.s.toByteArray(), keyInfo.body.getParamsEncoding());
        keyInfo.body.cofactor = KeyBody.encodeUnsigned(this.cofactor.toByteArray(), keyInfo.body.getParamsEncoding());
        keyInfo.body.order = KeyBody.encodeUnsigned(this.order.toByteArray(), keyInfo.body.getParamsEncoding());
        return keyInfo.encode();
    }

    public ECParameterSpec getParams() {
        return this.params;
    }
}

package LorlaTec;

import java.math.BigInteger;

/**
 * Base of the private keys read from DER data: the numbers of the key and the
 * password it was read with.
 */
abstract class AbstractKey {
    protected BigInteger prime;
    protected BigInteger subprime;
    protected BigInteger generator;
    protected BigInteger privateKey;
    protected BigInteger publicKey;
    protected String password;

    void setPassword(String password) {
        this.password = password;
    }
}

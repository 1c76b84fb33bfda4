package LorlaTec;

import java.security.PublicKey;
import java.util.Hashtable;

/**
 * A private key kept outside the process, such as on a PKCS#11 token: its public key
 * and the parameters to reach it.
 */
class PrivateKeyHolder
{
	public PublicKey publicKey;
	public Hashtable parameters = new Hashtable();
}

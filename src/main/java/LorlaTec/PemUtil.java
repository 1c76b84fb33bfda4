package LorlaTec;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * PEM helpers of the component library.
 */
class PemUtil
{
	/**
	 * Decodes the PEM block with the given label.
	 */
	public static byte[] decodePem(String text, String label) throws ExceptionMessages
	{
		int begin = text.indexOf("-----BEGIN " + label + "-----");
		if (begin < 0) { throw new ExceptionMessages(202, "No " + label + " PEM block found."); }
		return Base64.getMimeDecoder().decode(ByteCodec.extractBody(text.substring(begin)));
	}

	/**
	 * Sets the public key of a key holder from a PEM PUBLIC KEY block (RSA, EC or DSA).
	 */
	public static void fillPrivateKey(PrivateKeyHolder holder, String pem) throws ExceptionMessages
	{
		X509EncodedKeySpec spec = new X509EncodedKeySpec(decodePem(pem, "PUBLIC KEY"));
		for (String algorithm : new String[] { "RSA", "EC", "DSA" }) {
			try {
				holder.publicKey = KeyFactory.getInstance(algorithm).generatePublic(spec);
				return;
			} catch (java.security.GeneralSecurityException e) {
				// not a key of this algorithm
			}
		}
		throw new ExceptionMessages(202, "Unsupported public key.");
	}
}

package LorlaTec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TripleDesCipher2 {
	/**
	 * Encrypt a byte array using 3DES/CBC/PKCS5Padding.
	 *
	 * @param clearDataArray
	 *            The byte array to be encrypted.
	 * @param key
	 *            Keys to encrypt.
	 * @param iv
	 *            An initialization vector.
	 *
	 * @return An encrypted byte array.
	 *
	 */
	public static byte[] encrypt(byte[] clearDataArray, byte[] key, byte[] iv)
			throws Exception {

		SecretKeySpec myKey = new SecretKeySpec(key, "DESede");

		Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, myKey, new IvParameterSpec(iv));
		byte[] encryptedDataArray = c.doFinal(clearDataArray);
		return encryptedDataArray;
	}
}

package LorlaTec;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * An X.509 certificate and the holder of its private key.
 */
class CertificateWrapper
{
	public X509Certificate certificate;
	public PrivateKeyHolder privateKey = new PrivateKeyHolder();

	/**
	 * @param pem the certificate in PEM form.
	 */
	public CertificateWrapper(String pem) throws ExceptionMessages
	{
		try {
			byte[] der = PemUtil.decodePem(pem, "CERTIFICATE");
			certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		} catch (java.security.cert.CertificateException e) {
			throw new ExceptionMessages(e, 202, "Invalid certificate: " + ExceptionMessages.messageOf(e));
		}
		privateKey.publicKey = certificate.getPublicKey();
	}
}

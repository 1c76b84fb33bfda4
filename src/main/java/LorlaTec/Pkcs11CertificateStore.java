package LorlaTec;

import java.util.Hashtable;

class Pkcs11CertificateStore{

	public CertificateWrapper certificate;
	public PrivateKeyHolder privateKey;
	public Hashtable parameters;
	
	public Pkcs11CertificateStore(){
		this.certificate = null;
		this.privateKey = null;
		this.parameters = new Hashtable();
	}

	// Parses a PKCS#11 certificate store: the first line is the Cryptoki library path,
	// the rest is a "SECURITY KEY" PEM block holding the token and key information.
	public void parseStore(String storeText, String httpUser) throws ExceptionMessages {
		
		try{

			storeText = 
				storeText.replace("\r\n", "\n").replace("\r", "\n");

			int pos1 = storeText.indexOf("\n");
			
			// check if there's an valid index
			if (pos1 < 0){
				throw new ExceptionMessages(
						202, 
						"Invalid PKCS#11 certificate store: PKCS#11 Cryptoki library missed."
						);
			}

			// read the Cryptoki DLL path
			String dllPath = storeText.substring(0, pos1);
			String keyBody = ByteCodec.substring(storeText, 
				pos1 + 1, storeText.length());

			byte[] keyBytes = PemUtil.decodePem(keyBody, 
					"SECURITY KEY");

			Asn1Reader reader = new Asn1Reader(keyBytes);
			reader.enter();
			if (reader.getTag() != 14){
				throw new ExceptionMessages(
						202, 
						"Invalid PKCS#11 certificate store");
			}

			MapUtil.put(parameters,
				"PKCS11_DLL_PATH",  dllPath);
			
			// read the slot info
			MapUtil.put(parameters,
				"PKCS11_SLOT_ID", Integer.valueOf(reader.getChild(0).getIntValue()));
			MapUtil.put(parameters,
				"PKCS11_SLOT_DESC", reader.getChild(1).getStringValue());
			MapUtil.put(parameters,
				"PKCS11_MANUFACTURER_ID", reader.getChild(2).getStringValue());
			MapUtil.put(parameters,
				"PKCS11_HARDWARE_VERSION", reader.getChild(3).getStringValue());
			MapUtil.put(parameters,
				"PKCS11_FIRMWARE_VERSION", reader.getChild(4).getStringValue());
				
			// read the token info
			MapUtil.put(parameters,
				"PKCS11_TOKEN_LABEL", reader.getChild(5).getStringValue());
			MapUtil.put(parameters,
				"PKCS11_TOKEN_MANUFACTURER_ID", reader.getChild(6).getStringValue());
			MapUtil.put(parameters,
				"PKCS11_TOKEN_MODEL", reader.getChild(7).getStringValue());
			MapUtil.put(parameters,
				"PKCS11_SERIAL_NUMBER", reader.getChild(8).getStringValue());
				
			// certificate or public key in PEM form
			String certData = reader.getChild(9).getStringValue();
			certData = ByteCodec.normalizePem(certData);
			MapUtil.put(parameters,
				"PKCS11_PUBLIC_KEY_PEM", certData);

			// key identifier
			MapUtil.put(parameters,
				"PKCS11_KEY_ID", reader.getChild(10).getStringValue());

			// certificate name
			MapUtil.put(parameters,
				"PKCS11_CERT_NAME", 
					ByteCodec.toCertName(reader.getChild(11).getStringValue()));

			// private key handle
			MapUtil.put(parameters,
				"PKCS11_PRIVATE_KEY_HANDLE", 
					Long.valueOf(ByteCodec.parseHandle(
						ByteCodec.normalizePem(
							reader.getChild(12).getStringValue()
						)
					))
				);

			// public key handle
			MapUtil.put(parameters,
				"PKCS11_PUBLIC_KEY_HANDLE", 
					Long.valueOf(ByteCodec.parseHandle(
						ByteCodec.normalizePem(
							reader.getChild(13).getStringValue()
						)
					))
				);

			// check the certificate text
			if (certData.startsWith("-----BEGIN CERTIFICATE-----")){

				certData = ByteCodec.extractBody(certData);
				certData = ByteCodec.encodePem(certData, "CERTIFICATE");

				// create the certificate object
				this.certificate = new CertificateWrapper(certData);

				// get private key from the certificate
				this.privateKey = this.certificate.privateKey;

			}else{
				// create the private key holder from the public key data
				this.privateKey = new PrivateKeyHolder();

				PemUtil.fillPrivateKey(this.privateKey, certData);
			}
			
			// save the pkcs 11 parameters onto the private key holder
			this.privateKey.parameters = this.parameters;
			
		
		} catch(Exception e) {
			throw new ExceptionMessages(202, 
					"Failed to parse PKCS11 certificate: " + ExceptionMessages.messageOf(e));
		}	
    }
}

package LorlaTec;

/**
 * This class is a smart implementation of the PGP packet symmetric key
 * encrypted session key.
 * 
 */
public class SymKeyEncSessionKeyPacket extends PgpPacket {

	/**
	 * Every getter and the setter call ensureParsed before touching these fields.
	 */
	private int version;
	private byte symmetricAlgorithm;
	private StringToKey s2k = new StringToKey();
	private DataBuffer encryptedSessionKey = new DataBuffer();

	/**
	 * Creates an empty PGP packet.
	 */
	public SymKeyEncSessionKeyPacket() {
		super();

		// The default version 4 is the only version readBody accepts.
		setPacketTag(3);
		version = 4;
		symmetricAlgorithm = 3;
	}

	/**
	 * Returns the version of this packet.
	 * 
	 * @return the version
	 */
	public int getVersion() {
		ensureParsed();
		return version;
	}

	/**
	 * Returns the symmetric algorithm of this packet.
	 * 
	 * @return the symmetricAlgorithm
	 */
	public byte getSymmetricAlgorithm() {
		ensureParsed();
		return symmetricAlgorithm;
	}

	/**
	 * Sets the symmetric algorithm for this packet.
	 * 
	 * @param symmetricAlgorithm the symmetricAlgorithm to set
	 */
	public void setSymmetricAlgorithm(byte symmetricAlgorithm) {
		ensureParsed();
		// The packet is marked modified only when the value actually changes.
		if (this.symmetricAlgorithm != symmetricAlgorithm) {
			this.symmetricAlgorithm = symmetricAlgorithm;
			markModified();
		}
	}

	/**
	 * Returns the string to key of this packet.
	 * 
	 * @return the s2k
	 */
	public StringToKey getS2k() {
		ensureParsed();
		return s2k;
	}

	/**
	 * Returns the encrypted session key of this packet.
	 * 
	 * @return the encryptedSessionKey
	 */
	public byte[] getEncryptedSessionKey() {
		ensureParsed();
		return encryptedSessionKey.getBytes();
	}

	/**
	 * Returns the encrypted session key length of this packet.
	 * 
	 * @return the encryptedSessionKeyLength
	 */
	public int getEncryptedSessionKeyLength() {
		ensureParsed();
		return encryptedSessionKey.getLength();
	}

	/**
	 * Encrypts the session key with passphrase and returns the encrypted
	 * session key.
	 * 
	 * @param passphrase the passphrase used
	 * @param output the encrypted session key
	 * 
	 * @exception PgpException
	 */
	public void encryptSessionKey(String passphrase, DataBuffer output)
			throws ExceptionMessages {
		try {

			// Generates the string to key
			getS2k().generateKey(output, passphrase, PgpUtil.getKeyLength(symmetricAlgorithm));

			if (getEncryptedSessionKey() != null && getEncryptedSessionKeyLength() > 0) {
				CipherSpec cipherOfSessionKey = PgpUtil.createCipher(symmetricAlgorithm);
								
				PgpUtil.setMode(cipherOfSessionKey, 4);
				PgpUtil.setPadding(cipherOfSessionKey, 1);                                                        
				// The IV is all zeros and one block long: the block size in bits divided by 8,
				// e.g. 128 bits gives 16 bytes. The result replaces the derived key in output.
				output.setBytes(cipherOfSessionKey.createEncryptor(output.getBytes(), 
                                    new byte[PgpUtil.getBlockSize(cipherOfSessionKey) / 8])
						.transform(getEncryptedSessionKey(), 0, getEncryptedSessionKeyLength()));
			}
		} catch (Exception e) {
			throw new ExceptionMessages(e, 130, PgpUtil.getErrorMessage(130));
		}
	}

    @Override
    protected void writeBody(DataBuffer output) throws ExceptionMessages {
		writeInt(output, version, 1);
		// The mask writes the signed byte as 0..255, e.g. (byte)0xFE is written as 254, not -2.
		writeInt(output, symmetricAlgorithm & 0xFF, 1);
		writeS2k(output, s2k);
		if (encryptedSessionKey.getLength() >= 0) {
			output.appendBytes(encryptedSessionKey.getBytes(), encryptedSessionKey.getLength());
		}
	}

	@Override
	protected void readBody() throws ExceptionMessages {
		version = readInt(1);
		symmetricAlgorithm = (byte) readInt(1);

		readS2k(s2k);

		encryptedSessionKey.clear();
		readBytes(encryptedSessionKey, -1);
		// The version is checked only after the whole body is read, so the fields are filled in
		// even when the packet is rejected.
		if (version != 4) {
			String errorMessage = "Do not support version ";
			DataBuffer error = new DataBuffer();
			error.setString(errorMessage);
			error.appendInt(version);
			error.appendString(" symmetric key encrypted session key packet.");

			throw new ExceptionMessages(108, error.getString());
		}
	}

	/**
	 * Prints out all the fields of this packet.
	 * 
	 * @return A string value describing this packet.
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Called for its effect on text, which the lines below extend; its return value is not
		// used.
		super.toString();
		
		text.appendString("\r\n\tVersion: ");
		text.appendInt(getVersion());
		text.appendString("\r\n\tSymmetric Algorithm: ");
		text.appendString(PgpUtil.getAlgorithmName(getSymmetricAlgorithm()));
		text.appendString("\r\n\tS2K: ");
		text.appendString(s2k.toString());
		text.appendString("\r\n\tEncrypted Session Key: ");
		PgpUtil.appendHex(getEncryptedSessionKey(), 
				getEncryptedSessionKeyLength(), text);

		return text.getString();
	}

}

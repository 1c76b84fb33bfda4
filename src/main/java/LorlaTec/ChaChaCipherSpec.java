/*
 * Describes ChaCha cipher settings: key and block sizes from 128 to 256 bits in 64-bit steps, both
 * defaulting to 128, plus a 256-bit MAC key; it makes random keys and builds the cipher transforms
 * from them.
 */
package LorlaTec;

public class ChaChaCipherSpec extends CipherSpec {
  public ChaChaCipherSpec() {
    legalBlockSizes = new KeySizes[] { new KeySizes(128, 256, 64) };
    legalKeySizes = new KeySizes[] { new KeySizes(128, 256, 64) };
    keySize = 128;
    blockSize = 128;
    macBits = 256;

    mode = 1;
    padding = 1;
  }

  @Override
  public void generateMacKey() throws CipherException {

    // With macBits at 256 this asks for 32 random bytes.
    setMacKey(DigestUtil.randomBytes(macBits / 8));
  }

  @Override
  public void generateKey() throws CipherException {

    setKey(DigestUtil.randomBytes(this.keySize / 8));
  }

  @Override
  public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CipherException {

    // The encryptor and decryptor are built from the same arguments, and keySize is passed in
    // bytes, 16 by default.
    return new ChaChaCipher(key, iv, mode, padding, keySize / 8, blockSize);
  }

  @Override
  public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CipherException {

    return new ChaChaCipher(key, iv, mode, padding, keySize / 8, blockSize);

  }
}

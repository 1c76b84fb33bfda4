package LorlaTec;

public class AesCipherSuite extends CipherSpecBase {
  public AesCipherSuite() {
    blockParams = new CipherParams[] { new CipherParams(128, 256, 64) };
    keyParams = new CipherParams[] { new CipherParams(128, 256, 64) };
    keyBits = 128;
    blockBits = 128;
    macBits = 256;

    firstMode = 1;
    secondMode = 1;
  }

  @Override
  public void generateMacKey() throws CipherException {

    setMacKey(DigestUtil.randomBytes(macBits / 8));
  }

  @Override
  public void generateKey() throws CipherException {

    setKey(DigestUtil.randomBytes(this.keyBits / 8));
  }

  @Override
  public CipherTransform createEncryptor(byte[] dbb, byte[] key) throws CipherException {

    return new ChaChaCipher(dbb, key, firstMode, secondMode, keyBits / 8, blockBits);
  }

  @Override
  public CipherTransform createDecryptor(byte[] dbb, byte[] key) throws CipherException {

    return new ChaChaDecryptor(dbb, key, firstMode, secondMode, keyBits / 8, blockBits);

  }
}

/*
 * Feeds each input block to two inner digests and, on finalization, joins their results into one
 * 36-byte value: the first digest's bytes, then the second's.
 */
package LorlaTec;

// Digest whose output is the two inner digests concatenated (288 bits).
public class CombinedDigest extends DigestAlgorithm
{
	private DigestAlgorithm firstDigest;
	private DigestAlgorithm secondDigest;
	
	public CombinedDigest() {
		this.hashSize = 288;
		// Exceptions from initialize are discarded here, so a failed setup leaves the inner
		// digests null until initialize succeeds.
		try {
			this.initialize();
		}
		catch (Exception ex) {}
	}
	
	@Override
	protected void hashCore(final byte[] input, final int inputOffset, final int inputLength) throws CryptoException {
		if (input == null) {
			throw new NullArgumentException("data");
		}
		// Both inner digests receive the same range, first then second.
		this.firstDigest.transformBlock(input, inputOffset, inputLength, input, inputOffset);
		this.secondDigest.transformBlock(input, inputOffset, inputLength, input, inputOffset);
	}
	
	@Override
	protected byte[] hashFinal() throws CryptoException {
		// An empty final block only closes each inner digest, since all data has already arrived
		// through hashCore.
		final byte[] dummy = new byte[0];
		this.firstDigest.transformFinalBlock(dummy, 0, dummy.length);
		this.secondDigest.transformFinalBlock(dummy, 0, dummy.length);
		final byte[] hash1 = DigestHelper.getHash(this.firstDigest);
		final byte[] hash2 = DigestHelper.getHash(this.secondDigest);
		// 288 / 8 gives 36 bytes, and both copies must fit in that, the second starting right
		// after the first.
		this.hashValue = new byte[this.hashSize / 8];
		System.arraycopy(hash1, 0, this.hashValue, 0, hash1.length);
		System.arraycopy(hash2, 0, this.hashValue, hash1.length, hash2.length);
		return this.hashValue;
	}
	
	@Override
	public void initialize() throws CryptoException {
		// Fresh inner instances discard any state left from a previous hash.
		this.firstDigest = new Md5Digest();
		this.secondDigest = DigestAlgorithm.create("SHA1");
	}
}

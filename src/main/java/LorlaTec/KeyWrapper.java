/*
 * Wraps and unwraps key material with a block cipher keyed by cek, over six passes of 8-byte
 * blocks that carry an 8-byte check value starting as the IV. unwrap runs the steps backwards and
 * throws unless the recovered value equals the IV, so both sides need the same IV and cek.
 */
package LorlaTec;

public class KeyWrapper {

	static private final byte[] defaultIv = { (byte)0xa6, (byte)0xa6,
		(byte)0xa6, (byte)0xa6, (byte)0xa6, (byte)0xa6, (byte)0xa6,
		(byte)0xa6 };

	/**
	 * Stores i big-endian in v[offset..offset+7]; e.g. i = 1 gives seven zero bytes, then 0x01.
	 */
	static private void writeLong(long i, byte[] v, int offset) {
		for (int j = 7; j >= 0; --j) {
			v[offset + j] = (byte)(0xff & i);
			i >>>= 8;
		}
	}

	public KeyWrapper() {
	}

	public byte[] wrap(byte[] cek, byte[] key, int keyOffset, int keyLength) throws Exception {
		return wrap(cek, null, key, keyOffset, keyLength);
	}

	public byte[] wrap(byte[] cek, byte[] iv, byte[] key, int keyOffset, int keyLength) throws Exception {
		if (iv == null || iv.length == 0)
			iv = defaultIv;

		// Needs at least two 8-byte blocks, and a length that is a whole number of blocks.
		if (keyLength < 16 || keyLength % 8 != 0 || iv.length != 8) {
			throw new CryptoException("Invalid length.");
		}

		CipherBuilder cb = new CipherBuilder();
		cb.setMode(2);
		cb.setPadding(1);
		cb.setKey(cek);
		CryptoTransform cipher = cb.createEncryptor();

		int n = keyLength / 8;
		byte[] res = new byte[keyLength + 8];
		byte[] buf = new byte[16];

		System.arraycopy(iv, 0, res, 0, 8);
		System.arraycopy(key, keyOffset, res, 8, keyLength);
		// t numbers the steps 1..6n; for 16 key bytes n = 2, giving 12 steps and a 24-byte result.
		int t = 1;
		for (int j = 0; j <= 5; ++j) {
			for (int i = 1; i <= n; ++i, ++t) {
				System.arraycopy(res, 0, buf, 0, 8);
				System.arraycopy(res, i << 3, buf, 8, 8);
				cipher.processBlock(buf, 0, buf.length, buf, 0);
				// The check value becomes the high half of the encrypted block XORed with
				// big-endian t.
				writeLong(t, res, 0);
				for (int x = 0; x < 8; ++x)
					res[x] ^= buf[x];
				System.arraycopy(buf, 8, res, i << 3, 8);
			}
		}

		return res;
	}


	public byte[] unwrap(byte[] cek, byte[] key, int keyOffset, int keyLength) throws Exception {
		return unwrap(cek, null, key, keyOffset, keyLength);
	}

	public byte[] unwrap(byte[] cek, byte[] iv, byte[] key, int keyOffset, int keyLength) throws Exception {
		if (iv == null || iv.length == 0)
			iv = defaultIv;

		if (keyLength < 16 || keyLength % 8 != 0 || iv.length != 8)
			throw new CryptoException("Invalid length.");

		CipherBuilder cb = new CipherBuilder();
		cb.setMode(2);
		cb.setPadding(1);
		cb.setKey(cek);
		CryptoTransform cipher = cb.createDecryptor();

		int n = keyLength / 8;
		byte[] res = new byte[keyLength - 8];
		byte[] a = new byte[8];
		byte[] buf = new byte[16];

		System.arraycopy(key, keyOffset, a, 0, 8);
		System.arraycopy(key, keyOffset + 8, res, 0, res.length);

		// Starts at wrap's last step number; keyLength includes the 8-byte check value, so 24
		// input bytes give n = 3, t = 12 and 16 output bytes.
		int t = 6 * (n - 1);
		for (int j = 5; j >= 0; --j) {
			for (int i = n - 1; i > 0; --i, --t) {
				writeLong(t, buf, 0);
				for (int x = 0; x < 8; ++x)
					buf[x] ^= a[x];
				System.arraycopy(res, (i - 1) * 8, buf, 8, 8);
				cipher.processBlock(buf, 0, buf.length, buf, 0);
				System.arraycopy(buf, 0, a, 0, 8);
				System.arraycopy(buf, 8, res, (i - 1) * 8, 8);
			}
		}

		for (int x = 0; x < 8; ++x) {
			if (iv[x] != a[x])
				throw new CryptoException("Integrity check failed.");
		}

		return res;
	}
}

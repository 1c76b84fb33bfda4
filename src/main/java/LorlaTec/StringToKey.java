package LorlaTec;

import java.security.MessageDigest;

/** OpenPGP string-to-key specifier (RFC 4880 3.7): by default iterated and salted SHA-1 over 65536 bytes. */
public class StringToKey {
    // 0 simple, 1 salted, 3 iterated and salted
    int type = 3;
    int hashAlgorithm = 2;
    byte[] salt = DigestUtil.randomBytes(8);
    // coded count of bytes hashed
    int count = 96;

    /** Sets output to the key of keyLength bytes made from the passphrase. */
    public void generateKey(DataBuffer output, String passphrase, int keyLength) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(PgpUtil.getHashName(hashAlgorithm));
        byte[] pass = passphrase.getBytes("UTF-8");
        byte[] input = new byte[(type == 0 ? 0 : 8) + pass.length];
        if (type != 0)
            System.arraycopy(salt, 0, input, 0, 8);
        System.arraycopy(pass, 0, input, input.length - pass.length, pass.length);
        long total = type == 3 ? Math.max((16L + (count & 15)) << ((count >> 4) + 6), input.length) : input.length;
        output.clear();
        // each further hash context is preloaded with one more zero byte
        for (int preload = 0; output.getLength() < keyLength; preload++) {
            digest.reset();
            digest.update(new byte[preload]);
            for (long done = 0; done < total; done += input.length)
                digest.update(input, 0, (int) Math.min(input.length, total - done));
            output.appendBytes(digest.digest(), Math.min(digest.getDigestLength(), keyLength - output.getLength()));
        }
    }

    @Override
    public String toString() {
        DataBuffer text = new DataBuffer();
        text.setString("Type ");
        text.appendInt(type);
        text.appendString(", Hash ");
        text.appendString(PgpUtil.getHashName(hashAlgorithm));
        if (type != 0) {
            text.appendString(", Salt ");
            PgpUtil.appendHex(salt, salt.length, text);
        }
        if (type == 3) {
            text.appendString(", Count ");
            text.appendInt(count);
        }
        return text.getString();
    }
}

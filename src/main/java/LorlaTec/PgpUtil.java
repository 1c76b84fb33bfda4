package LorlaTec;

/** OpenPGP algorithm tables (RFC 4880 9.2, 9.4) and helpers. */
public class PgpUtil {
    // symmetric algorithm id, name, JDK name, key bytes, block bits
    private static final Object[][] CIPHERS = {
        { 1, "IDEA", "IDEA", 16, 64 },
        { 2, "TripleDES", "DESede", 24, 64 },
        { 3, "CAST5", "CAST5", 16, 64 },
        { 4, "Blowfish", "Blowfish", 16, 64 },
        { 7, "AES128", "AES", 16, 128 },
        { 8, "AES192", "AES", 24, 128 },
        { 9, "AES256", "AES", 32, 128 },
        { 10, "Twofish", "Twofish", 32, 128 },
    };

    private static Object[] cipher(int algorithm) {
        for (Object[] c : CIPHERS)
            if ((Integer) c[0] == algorithm)
                return c;
        throw new ExceptionMessages(108, "Unsupported symmetric algorithm " + algorithm + ".");
    }

    public static String getAlgorithmName(int algorithm) {
        return (String) cipher(algorithm)[1];
    }

    /** Key length in bytes. */
    public static int getKeyLength(int algorithm) {
        return (Integer) cipher(algorithm)[3];
    }

    public static CipherSpec createCipher(int algorithm) {
        Object[] c = cipher(algorithm);
        return new CipherBuilder((String) c[2], (Integer) c[3] * 8, (Integer) c[4]);
    }

    public static void setMode(CipherSpec cipher, int mode) {
        cipher.setMode(mode);
    }

    public static void setPadding(CipherSpec cipher, int padding) {
        cipher.setPadding(padding);
    }

    /** Block size in bits. */
    public static int getBlockSize(CipherSpec cipher) {
        return cipher.getBlockSize();
    }

    /** JDK name of an OpenPGP hash algorithm. */
    public static String getHashName(int algorithm) {
        switch (algorithm) {
            case 1: return "MD5";
            case 2: return "SHA-1";
            case 8: return "SHA-256";
            case 9: return "SHA-384";
            case 10: return "SHA-512";
            case 11: return "SHA-224";
            default: throw new ExceptionMessages(108, "Unsupported hash algorithm " + algorithm + ".");
        }
    }

    public static String getErrorMessage(int code) {
        return code == 130 ? "Error when encrypting the session key." : "OpenPGP error " + code + ".";
    }

    /** Appends the first length bytes as upper-case hex. */
    public static void appendHex(byte[] bytes, int length, DataBuffer text) {
        for (int i = 0; i < length; i++)
            text.appendString(String.format("%02X", bytes[i] & 0xff));
    }
}

package LorlaTec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES over one 8-byte block in place. The schedule array keeps the 64-bit key in its first two
 * entries; the JDK's DES does the rounds.
 */
class BlockCipherKeys {
    static void expandKey(byte[] key, int offset, int[] schedule) {
        for (int i = 0; i < 8; i++)
            schedule[i >> 2] = schedule[i >> 2] << 8 | key[offset + i] & 0xff;
    }

    static void encryptBlock(byte[] block, int[] schedule) throws Exception {
        des(Cipher.ENCRYPT_MODE, block, schedule);
    }

    static void decryptBlock(byte[] block, int[] schedule) throws Exception {
        des(Cipher.DECRYPT_MODE, block, schedule);
    }

    private static void des(int direction, byte[] block, int[] schedule) throws Exception {
        byte[] key = new byte[8];
        for (int i = 0; i < 8; i++)
            key[i] = (byte) (schedule[i >> 2] >>> (24 - 8 * (i & 3)));
        Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
        des.init(direction, new SecretKeySpec(key, "DES"));
        des.doFinal(block, 0, 8, block, 0);
    }
}

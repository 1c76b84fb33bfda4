package LorlaTec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts or decrypts a file, stream or byte array to a file or byte array with the JDK cipher of the
 * algorithm (CBC with PKCS7 padding for block ciphers); the key and IV are given or derived from a password.
 */
public class Encryptor {
    // JDK name, key bits, block bits (0 for stream ciphers), by algorithm number (HttpTransferBase.EncryptionAlgorithm)
    private static final Object[][] ALGORITHMS = {
        { "AES", 256, 128 }, { "Blowfish", 128, 64 }, { "Twofish", 256, 128 }, { "DES", 64, 64 },
        { "DESede", 192, 64 }, { "ARCFOUR", 128, 0 }, { "RC2", 128, 64 }, { "IDEA", 128, 64 },
        { "CAST5", 128, 64 }, { "Threefish-256", 256, 256 }, { "ChaCha20", 256, 0 }, { "XOR", 128, 0 },
        { "RSA", 2048, 0 },
    };

    private int algorithm;
    private boolean overwrite;
    private boolean closeInput = true;
    private String inputFile = "";
    private String outputFile = "";
    private InputStream inputStream;
    private byte[] inputData;
    private byte[] outputData = new byte[0];
    private String password = "";
    private byte[] key = new byte[0];
    private byte[] iv = new byte[0];

    public Encryptor(Object owner, Object context) {
    }

    public void setAlgorithm(int algorithm) { this.algorithm = algorithm; }
    public void setOverwrite(boolean overwrite) { this.overwrite = overwrite; }
    public void setCloseInput(boolean closeInput) { this.closeInput = closeInput; }
    public void setInputFile(String file) { inputFile = file; }
    public void setOutputFile(String file) { outputFile = file; }
    public void setInputStream(InputStream stream) { inputStream = stream; }
    public void setInputData(byte[] data) { inputData = data; }
    public byte[] getOutputData() { return outputData; }
    public void setPassword(String password) { this.password = password; }
    public void setKey(byte[] key) { this.key = key; }
    public void setIv(byte[] iv) { this.iv = iv; }

    public int getKeySize() { return (Integer) ALGORITHMS[algorithm][1]; }
    public int getBlockSize() { return (Integer) ALGORITHMS[algorithm][2]; }

    /** The IV length in bytes for a block size in bits. */
    public int ivLength(int blockSize) { return blockSize / 8; }

    public void encrypt() { run(Cipher.ENCRYPT_MODE); }
    public void decrypt() { run(Cipher.DECRYPT_MODE); }

    private void run(int direction) {
        String name = (String) ALGORITHMS[algorithm][0];
        if (outputFile.length() > 0 && !overwrite && new File(outputFile).exists())
            throw new ExceptionMessages(608, "The output file exists and Overwrite is set to False.");
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] k = key;
            byte[] v = iv;
            if (password != null && password.length() > 0) {
                k = new byte[getKeySize() / 8];
                v = new byte[ivLength(getBlockSize())];
                KeyGenerator generator = new KeyGenerator();
                generator.setPassword(password);
                generator.deriveKeyAndIv(10, k, v, false);
            }
            Cipher cipher = Cipher.getInstance(getBlockSize() == 0 ? name : name + "/CBC/PKCS5Padding");
            if (getBlockSize() == 0)
                cipher.init(direction, new SecretKeySpec(k, name));
            else
                cipher.init(direction, new SecretKeySpec(k, name), new IvParameterSpec(v));
            in = inputStream != null ? inputStream : inputData != null ? new ByteArrayInputStream(inputData) : new FileInputStream(inputFile);
            out = outputFile.length() > 0 ? new FileOutputStream(outputFile) : new ByteArrayOutputStream();
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; ) {
                byte[] part = cipher.update(buffer, 0, n);
                if (part != null)
                    out.write(part);
            }
            out.write(cipher.doFinal());
            out.close();
            outputData = out instanceof ByteArrayOutputStream ? ((ByteArrayOutputStream) out).toByteArray() : new byte[0];
        } catch (ExceptionMessages e) {
            throw e;
        } catch (Exception e) {
            throw new ExceptionMessages(e, 2801, (direction == Cipher.ENCRYPT_MODE ? "Error during encryption: " : "Error during decryption: ") + ExceptionMessages.messageOf(e));
        } finally {
            try {
                if (in != null && (inputStream == null || closeInput))
                    in.close();
                if (out != null)
                    out.close();
            } catch (Exception e) {
            }
        }
    }
}

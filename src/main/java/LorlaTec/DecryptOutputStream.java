package LorlaTec;

import java.io.IOException;
import java.io.OutputStream;

/** Decrypts what is written to it with the cipher and passes it on; flush or close ends the decryption. */
public class DecryptOutputStream extends OutputStream {
    private final OutputStream out;
    private final BlockCipherBase cipher;
    private boolean finished;

    public DecryptOutputStream(OutputStream out, BlockCipherBase cipher) {
        this.out = out;
        this.cipher = cipher;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        try {
            out.write(cipher.update(data, offset, length));
        } catch (CryptoException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public void flush() throws IOException {
        if (!finished) {
            finished = true;
            try {
                out.write(cipher.finish());
            } catch (CryptoException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
        out.flush();
    }

    @Override
    public void close() throws IOException {
        flush();
        out.close();
    }
}

/*
 * Decodes a DSA private key from ASN.1-style bytes through ByteBuffer reads. It fills the domain
 * parameters prime, subprime and generator, then the key integers. The parameters may sit directly
 * in the outer sequence or in a nested wrapped sequence, and the key may sit directly or inside an
 * octet string. Both layouts end in the same reads. Any exception while parsing becomes error 280,
 * and the password is stored only after parsing completes.
 */
package LorlaTec;

import java.math.BigInteger;

class DsaPrivateKey extends AbstractKey {
    DsaPrivateKey(final byte[] keybytes, final String password) {
        try {
            ByteBuffer reader = new ByteBuffer(keybytes);
            // paramReader starts as the outer reader, so in the unwrapped layout the parameters
            // are read straight from the outer sequence.
            ByteBuffer paramReader = reader;

            try {
                reader.readSequence();
                reader.readVersion();
            } catch (Exception ignored) {
                throw new ExceptionMessages(280, "Error decoding key: password was incorrect.");
            }

            byte[] result = reader.readBytes();

            // When bit 0x10 of the tag is set, the parameters are taken from the nested content
            // instead of the outer sequence.
            if ((reader.readTag() & 0x10) == 0x10) {
                // parameters are wrapped: skip the outer header and read the nested sequence
                ByteBuffer wrapper = new ByteBuffer(result);
                wrapper.skipHeader();

                paramReader = new ByteBuffer(wrapper.readBytes());
                result = paramReader.readBytes();
            }

            if ((paramReader.readTag() & 0x2) != 0x2) {
                throw new ExceptionMessages(0x118, "Unknown ASN.1 format for DSA key.");
            }

            // Signum 1 keeps a leading high bit from making the value negative.
            prime = new BigInteger(0x1, result);
            subprime = new BigInteger(0x1, paramReader.readBytes());
            generator = new BigInteger(0x1, paramReader.readBytes());

            byte[] resultoctet = reader.readBytes();

            if ((reader.readTag() & 0x4) == 0x4) { // key held in an octet string
                ByteBuffer keyreader = new ByteBuffer(resultoctet);
                reader = keyreader;
                resultoctet = keyreader.readBytes();
            }

            // check the integer type tag
            if ((reader.readTag() & 0x2) == 0x2) {
                // If a second integer follows, the first is the private key and the second the
                // public key. If there is only one, it becomes publicKey and privateKey is not set
                // here.
                if (reader.hasRemaining()) {
                    // another integer follows, so the one just read is the private key
                    privateKey = new BigInteger(0x1, resultoctet);
                    resultoctet = reader.readBytes();

                    if ((reader.readTag() & 0x2) != 0x2) {
                        throw new ExceptionMessages(280, "Unknown ASN.1 format for DSA key.");
                    }
                }

                publicKey = new BigInteger(0x1, resultoctet);
            } else {
                throw new ExceptionMessages(280, "Unknown ASN.1 format for DSA key.");
            }
        } catch (Exception ignored) {
            throw new ExceptionMessages(280, "Error decoding key: password was incorrect.");
        }

        // we set the password
        setPassword(password);
    }
}

package LorlaTec;

import java.nio.charset.StandardCharsets;

/** Raw HTTP data as text for the RawRequest/RawResponse logs. */
public class RawText {
    /** The bytes as Latin-1 text. */
    public static String format(byte[] data) {
        return data == null ? "" : new String(data, StandardCharsets.ISO_8859_1);
    }
}

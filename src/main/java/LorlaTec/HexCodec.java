package LorlaTec;

/** Encodes bytes to hex text or decodes hex text to bytes (format 8, the hex format of the codec component). */
public class HexCodec {
    public static final int FORMAT_HEX = 8;

    private boolean encode = true;
    private int format = FORMAT_HEX;
    private byte[] input = new byte[0];
    private byte[] output = new byte[0];

    public HexCodec(Object owner, Object context) {
    }

    public void setEncode(boolean encode) {
        this.encode = encode;
    }

    public void setInput(byte[] input) {
        this.input = input;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public byte[] getOutput() {
        return output;
    }

    public void convert() {
        output = new byte[0];
        if (format != FORMAT_HEX)
            throw new ExceptionMessages(202, "Unsupported encoding format " + format + ".");
        output = encode ? encode(input, true) : decode(input);
    }

    /** The hex digits of the data, upper or lower case. */
    public static byte[] encode(byte[] data, boolean upperCase) {
        byte[] digits = (upperCase ? "0123456789ABCDEF" : "0123456789abcdef").getBytes();
        byte[] hex = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            hex[2 * i] = digits[(data[i] >> 4) & 15];
            hex[2 * i + 1] = digits[data[i] & 15];
        }
        return hex;
    }

    private static byte[] decode(byte[] hex) {
        if (hex.length % 2 != 0)
            throw new ExceptionMessages(202, "Invalid hex data: odd number of digits.");
        byte[] data = new byte[hex.length / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(hex[2 * i], 16);
            int low = Character.digit(hex[2 * i + 1], 16);
            if (high < 0 || low < 0)
                throw new ExceptionMessages(202, "Invalid hex data.");
            data[i] = (byte) (high << 4 | low);
        }
        return data;
    }
}

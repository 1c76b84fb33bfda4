package LorlaTec;

import java.nio.charset.StandardCharsets;

/** A growable piece of text; bytes go in and out as Latin-1, one character a byte. */
public class TextBuffer {
    private final StringBuilder text = new StringBuilder();

    @Override
    public String toString() {
        return text.toString();
    }

    public int length() {
        return text.length();
    }

    public void clear() {
        text.setLength(0);
    }

    public void set(String value) {
        clear();
        append(value);
    }

    /** Sets the first count characters of value. */
    public void set(String value, int count) {
        clear();
        append(value, count);
    }

    public void setFormat(String format, Object... args) {
        set(String.format(format, args));
    }

    public byte[] getBytes() {
        return toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    public void setBytes(byte[] bytes) {
        setBytes(bytes, bytes == null ? 0 : bytes.length);
    }

    public void setBytes(byte[] bytes, int count) {
        clear();
        appendBytes(bytes, count);
    }

    public void appendBytes(byte[] bytes, int count) {
        if (count > 0)
            text.append(new String(bytes, 0, count, StandardCharsets.ISO_8859_1));
    }

    public void append(String value) {
        if (value != null)
            text.append(value);
    }

    /** Appends the first count characters of value. */
    public void append(String value, int count) {
        text.append(value, 0, Math.min(count, value.length()));
    }

    public void append(char c) {
        text.append(c);
    }

    public void append(long value) {
        text.append(value);
    }

    public void appendBuffer(TextBuffer other) {
        text.append(other.text);
    }

    /**
     * Appends value with each character that is not marked true in allowed (indexed from ' ') nor listed in
     * keep replaced by %XX escapes of its UTF-8 bytes.
     */
    public void replaceChars(String value, boolean[] allowed, String keep) {
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c >= ' ' && c - ' ' < allowed.length && allowed[c - ' '] || keep.indexOf(c) >= 0)
                text.append((char) c);
            else
                text.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16))).append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
        }
    }

    public void replace(String target, String replacement) {
        set(toString().replace(target, replacement));
    }

    public void trim() {
        set(toString().trim());
    }

    public void toLowerCase() {
        set(toString().toLowerCase());
    }

    /** Keeps the characters from start up to end. */
    public void keepRange(int start, int end) {
        set(text.substring(start, end));
    }

    /** Removes the characters before index. */
    public void deleteBefore(int index) {
        text.delete(0, index);
    }

    public String substringFrom(int index) {
        return text.substring(index);
    }

    public int indexOf(char c) {
        return text.indexOf(String.valueOf(c));
    }

    public int indexOf(String value) {
        return text.indexOf(value);
    }

    public boolean startsWith(String value) {
        return toString().startsWith(value);
    }

    public boolean endsWith(String value) {
        return toString().endsWith(value);
    }

    public boolean contains(String value) {
        return text.indexOf(value) >= 0;
    }

    public boolean isText(String value) {
        return toString().equals(value);
    }

    public long toLong() {
        return Long.parseLong(toString().trim());
    }
}

package LorlaTec;

/** The local file a transfer reads or writes. */
public class LocalFileName extends TextBuffer {
    public String get() {
        return toString();
    }
}

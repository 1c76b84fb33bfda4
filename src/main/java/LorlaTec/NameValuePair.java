package LorlaTec;

/** A header, query parameter or cookie: a name and its value. */
public class NameValuePair {
    private String name = "";
    private String value = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setIntValue(int value) {
        this.value = Integer.toString(value);
    }

    /** Orders by name (ignoring case) when byName, else by name and then value as they are. */
    public int compareTo(NameValuePair other, boolean byName) {
        int c = byName ? name.compareToIgnoreCase(other.name) : name.compareTo(other.name);
        return c != 0 || byName ? c : value.compareTo(other.value);
    }
}

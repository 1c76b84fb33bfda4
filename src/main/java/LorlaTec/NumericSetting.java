package LorlaTec;

/** A setting with a whole-number value. */
class NumericSetting {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}

/*
 * Numeric setting whose value starts at 10 on construction.
 */
package LorlaTec;

class TimeoutSettings extends NumericSetting {
    public TimeoutSettings() {
        setValue(10);
    }
}

/*
 * Holds one string on top of BaseValue, which is empty unless passed in; clone relies on
 * BaseValue's clone.
 */
package LorlaTec;

public class NamedValue extends BaseValue {
  private String value;

    public NamedValue(String value)
    {
        super();

        this.value = value;
    }

    public NamedValue() {
        super();

        value = "";
    }
public String getValue() {
	return value;
}
@Override
public Object clone() throws CloneNotSupportedException {
    return super.clone();
}
}

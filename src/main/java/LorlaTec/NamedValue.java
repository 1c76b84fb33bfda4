package LorlaTec;

public class NamedValue extends BaseValue {
  private String value;

    public NamedValue(String nm)
    {
        super();

        value = nm;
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

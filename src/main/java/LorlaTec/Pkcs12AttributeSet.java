package LorlaTec;

/**
 * Set of PKCS#12 attributes.
 */
class Pkcs12AttributeSet extends AttributeSetBase {

    public Pkcs12AttributeSet() {
        this.tag = 49;
    }

    @Override
    public void encode(DerOutput output) throws ValidationException {
        DerOutput temp = new DerOutput();
        for (int i = 0; i < this.elements.size(); i++) {
            if (elements.get(i) instanceof Pkcs12Attribute) {
                Pkcs12Attribute element = (Pkcs12Attribute) this.elements.get(i);
                element.encodeTo(temp);
            } else {
                throw new ValidationException(222, "Type validation error in PKCS12AttrSet.");
            }
        }
        temp.startSequence(this.tag);
        output.write(temp.toByteArray());
    }

    @Override
    protected AttributeElement newElement() {
        return new Pkcs12Attribute();
    }
}

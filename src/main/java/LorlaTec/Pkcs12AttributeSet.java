/*
 * Encodes a list of PKCS#12 attributes as one tagged ASN.1 collection. Each item is written into a
 * scratch Asn1Writer, which is then tagged and copied to the output, so nothing reaches the output
 * if any item is rejected.
 */
package LorlaTec;

/**
 * Set of PKCS#12 attributes.
 */
class Pkcs12AttributeSet extends SetEncoderBase {

    public Pkcs12AttributeSet() {
        // The tag is applied to the wrapper in encode, not to the individual items.
        this.tag = 49;
    }

    @Override
    public void encode(Asn1Writer output) throws ExceptionMessages {
        Asn1Writer temp = new Asn1Writer();
        // Items are encoded in list order. An empty list still produces a tagged wrapper with no
        // content.
        for (int i = 0; i < this.items.size(); i++) {
            if (items.get(i) instanceof Pkcs12Attribute) {
                Pkcs12Attribute element = (Pkcs12Attribute) this.items.get(i);
                element.encode(temp);
            } else {
                // Any item that is not a Pkcs12Attribute aborts with code 222 before output is
                // touched.
                throw new ExceptionMessages(222, "Type validation error in PKCS12AttrSet.");
            }
        }
        temp.setTag(this.tag);
        output.write(temp.toByteArray());
    }

    @Override
    protected Pkcs12Attribute newItem() {
        return new Pkcs12Attribute();
    }
}

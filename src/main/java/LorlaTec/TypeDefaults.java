package LorlaTec;

/** The defaults of type descriptors: a value with no declared type is a string (as in XsdTypes). */
class TypeDefaults {

	public static final TypeDefaults INSTANCE = new TypeDefaults();

	public String getDefaultType() {
		return "string";
	}
}

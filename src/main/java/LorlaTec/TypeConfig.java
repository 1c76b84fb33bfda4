package LorlaTec;

/** What a type descriptor (TypeBase) is made from: the name of its type; null for the default (TypeDefaults). */
class TypeConfig {

	private final String type;

	public TypeConfig(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}

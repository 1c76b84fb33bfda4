package LorlaTec;

/** A type descriptor: the name of the type it stands for and the configuration it was made from. */
class TypeBase implements Cloneable {

	private final TypeConfig config;
	private String type;

	public TypeBase() {
		this(null);
	}

	public TypeBase(TypeConfig config) {
		this.config = config;
	}

	public TypeConfig getConfig() {
		return config;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** A descriptor of the same type and configuration. */
	public TypeBase copy() {
		try {
			return (TypeBase) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}

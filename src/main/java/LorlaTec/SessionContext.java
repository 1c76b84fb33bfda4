/*
 * Takes its type from the config when one is set, otherwise from the shared default; copy and
 * clone rebuild from the same config.
 */
package LorlaTec;

class SessionContext extends TypeBase {

	public SessionContext(TypeConfig config) {
		super(config);

		if (config != null && config.getType() != null)
			setType(config.getType());
		else
			setType(TypeDefaults.INSTANCE.getDefaultType());
	}

	@Override
	public TypeBase copy() {
		return new SessionContext(getConfig());
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
}

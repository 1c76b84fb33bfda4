/*
 * Tree node that holds a fixed array of child contexts and reports no value type. It returns the
 * default TypedValue as its metadata.
 */
package LorlaTec;

public final class NodeArray extends TreeContext  {

	private final TreeContext[] children;

	public NodeArray(final TreeContext[] children){
		this.children =children;
	}

	public TreeContext[] getChildren() {
		return children;
	}

	@Override
	public boolean hasValueType() {
		return false;
	}

	@Override
	public TypedValue getMetadata() {
		return TypedValue.getDefault();
	}

	@Override
	public Object clone() {
		// The clone receives the same children array reference that the constructor stored, not a
		// copy of it.
		final NodeArray result = new NodeArray(children);
		// copyFrom has an empty body here, so this call adds nothing beyond the shared children.
		result.copyFrom(this);
		return result;
	}

	@Override
	protected void copyFrom(final TreeContext dc) {
	}

}

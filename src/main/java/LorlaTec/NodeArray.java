package LorlaTec;

public final class NodeArray extends QueryNode  {

	private final QueryNode[] children;

	public NodeArray(final QueryNode[] children){
		this.children =children;
	}

	public QueryNode[] getChildren() {
		return children;
	}

	@Override
	public boolean hasValueType() {
		return false;
	}

	@Override
	public ValueType getValueType() {
		return ValueType.none();
	}

	@Override
	public Object clone() {
		final NodeArray result = new NodeArray(children);
		result.copyFrom(this);
		return result;
	}

	@Override
	protected void copyFrom(final QueryNode dc) {
	}

}

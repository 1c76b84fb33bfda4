package LorlaTec;

public final class WrappedNode extends NamedNode implements NodeContainer {

    private final ValueNode node;

    public WrappedNode(final ValueNode node) {
        super(null, null);
        this.node = node;
    }

    public WrappedNode(final String nodeId, final ValueNode child) {
        super(nodeId, nodeId);
        this.node = child;
    }

    @Override
    public QueryNode getNode() {
        return node;
    }

    @Override
    public boolean accepts(final String nodeId) {
        return false;
    }

    @Override
    public boolean hasValueType() {
        return node != null && node.hasValueType();
    }

    @Override
    public ValueType getValueType() {

        if (hasValueType()) {
            return node.getValueType();
        }

        return ValueType.none();

    }

    @Override
    public Object clone() {
        final WrappedNode node = new WrappedNode(getName(), this.node);
        node.copyFrom(this);
        return node;
    }

    @Override
    public boolean hasReference() {
        if (getReference() != null) {
            return true;
        }
        return false;
    }
}

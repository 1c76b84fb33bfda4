/*
 * Wraps a tree context as a named node that accepts no node ids. Value type and metadata are taken
 * from the wrapped context, and the default metadata is used when that context is null or untyped.
 * The node counts as having a reference only when an entity is set.
 */
package LorlaTec;

public final class WrappedNode extends NamedNode implements NodeContainer {

    private final TreeContext node;

    public WrappedNode(final TreeContext node) {
        super(null, null);
        this.node = node;
    }

    public WrappedNode(final String nodeId, final TreeContext child) {
        super(nodeId, nodeId);
        this.node = child;
    }

    @Override
    public TreeContext getNode() {
        return node;
    }

    @Override
    public TreeContext getTreeContext() {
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
    public TypedValue getMetadata() {

        if (hasValueType()) {
            return node.getMetadata();
        }

        return TypedValue.getDefault();

    }

    @Override
    public Object clone() {
        // The copy shares the same wrapped context object rather than a clone of it, and copyFrom
        // then runs on the copy with this node as its source.
        final WrappedNode copy = new WrappedNode(getName(), this.node);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public boolean hasReference() {
        if (getEntity() != null) {
            return true;
        }
        return false;
    }
}

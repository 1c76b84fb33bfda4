/*
 * Wraps one Command as a leaf TreeContext that reports itself as not composite and returns default
 * metadata; cloning clones the wrapped command.
 */
package LorlaTec;

public final class DelegateWrapper extends TreeContext {

    private final Command delegate;

    public DelegateWrapper(Command command)
    {
        delegate = command;
    }

    public Command getDelegate()
    {
        return delegate;
    }

    @Override
    public boolean isComposite()
    {
        return false;
    }

    @Override
    public TypedValue getMetadata()
    {
        return TypedValue.getDefault();
    }

    @Override
    public Object clone()
    {
        return new DelegateWrapper((Command)delegate.clone());
    }

    /**
     * Nothing is copied, because the only field declared here is final and set by the constructor.
     */
    @Override
    protected void copyFrom(TreeContext other)
    {
    }
}

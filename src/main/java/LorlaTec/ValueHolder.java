package LorlaTec;

/**
 * This interface defines the property of being holding certain value item.
 */
public interface ValueHolder {
    /**
     * Set the value item held.
     */
    public void setValue(ConnectionContext value);

    /**
     * Get the value item held.
     */
    public ConnectionContext getValue();
}

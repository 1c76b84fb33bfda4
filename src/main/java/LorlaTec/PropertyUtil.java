package LorlaTec;

/** Helpers for the items a PropertyStore keeps. */
final class PropertyUtil {
    private PropertyUtil() {
    }

    /** A copy of the item with values of its own, so that changing it leaves the stored one as it was. */
    static ExecuteRequest copy(ExecuteRequest item) {
        ExecuteRequest copy = new ExecuteRequest();
        copy.merge(item);
        return copy;
    }
}

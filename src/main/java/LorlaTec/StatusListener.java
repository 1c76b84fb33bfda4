package LorlaTec;

/**
 * <p>
 * Event receiver indicates status changes.
 * </p>
 */
public interface StatusListener {

    /**
     * <p>
     * Receive a status value.
     * </p>
     *
     * @param status a status value
     */
    void accept(int status);

}

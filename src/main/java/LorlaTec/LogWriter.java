package LorlaTec;

/**
 * <p> Delegate to pass relevant debugging information. </p>
 */
public interface LogWriter {
    /**
     * <p> Log message. </p>
     *
     * @param level the debugging level
     * @param tag   the category indicator
     * @param id    the message id
     */
    public void log(final int level, final String tag, final String id);

    /**
     * <p> Log message. </p>
     *
     * @param level   the debugging level
     * @param tag     the category indicator
     * @param id      the message id
     * @param action  the chain id
     * @param message the log message
     */
    public void log(final int level, final String tag, final String id, final String action, final String message);

    /**
     * <p> Log message. </p>
     *
     * @param level the debugging level
     * @param tag   the category indicator
     * @param id    the message id
     */
    public void log(final int level, final String tag, final byte[] id);

    /**
     * <p> Log message. </p>
     *
     * @param level   the debugging level
     * @param tag     the category indicator
     * @param id      the message id
     * @param action  the chain id
     * @param message the log message
     */
    public void log(final int level, final String tag, final byte[] id, final String action, final String message);

    /**
     * <p> Log message. </p>
     *
     * @param level the debugging level
     * @param tag   the category indicator
     * @param id    the message id
     * @param offset the start position
     * @param length the insert length
     */
    public void log(final int level, final String tag, final byte[] id, final int offset, final int length);

    /**
     * <p> Log message. </p>
     *
     * @param level   the debugging level
     * @param tag     the category indicator
     * @param id      the message id
     * @param offset  the start position
     * @param length  the insert length
     * @param action  the chain id
     * @param message the log message
     */
    public void log(final int level, final String tag, final byte[] id, final int offset, final int length, final String action, final String message);

    /**
     * <p> Log message. </p>
     *
     * @param level the debugging level
     * @param tag   the category indicator
     * @param msg   the log message
     * @param params the insert parameters
     */
    public void log(final int level, final String tag, final String msg, final String[] params);

    /**
     * <p> Log message. </p>
     *
     * @param level  the debugging level
     * @param tag    the category indicator
     * @param msg    the log message
     * @param params the insert parameters
     * @param action the chain id
     * @param obj    the object
     */
    public void log(final int level, final String tag, final String msg, final String[] params, final String action, final String obj);

    /**
     * <p> Log exception. </p>
     *
     * @param level the debugging level
     * @param tag   the category indicator
     * @param error the exception
     */
    public void log(final int level, final String tag, final Throwable error);
}

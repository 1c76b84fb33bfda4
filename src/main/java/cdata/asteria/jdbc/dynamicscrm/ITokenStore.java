/*
 * Contract for keyed token storage, with a lock per key around reads and writes.
 */
package cdata.asteria.jdbc.dynamicscrm;

public interface ITokenStore {

    String readToken(String key) throws Exception;
    void writeToken(String key, String token) throws Exception;

    /**
     * Acquiring is bounded by the given total time.
     */
    void acquireLock(String key, int totalTimeMS) throws Exception;
    void releaseLock(String key) throws Exception;

}

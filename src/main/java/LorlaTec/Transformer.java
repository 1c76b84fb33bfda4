/*
 * Single-method hook that takes a JDBC Connection, returns a Connection, and may throw any
 * exception.
 */
package LorlaTec;

import java.sql.Connection;

public interface Transformer {
	Connection transform(Connection connection) throws Exception;
}

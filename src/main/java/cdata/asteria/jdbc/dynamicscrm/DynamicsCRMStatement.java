/*
 * Statement class for the dynamicscrm driver that adds no behaviour of its own; all JDBC statement
 * work happens in the base implementation.
 */
package cdata.asteria.jdbc.dynamicscrm;

import LorlaTec.BaseConnection;
import LorlaTec.StatementImpl;

import java.sql.SQLException;
import java.sql.Statement;

public class DynamicsCRMStatement extends StatementImpl implements Statement {

    public DynamicsCRMStatement(BaseConnection conn, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        // Type, concurrency and holdability pass through unchanged, and the fixed second argument
        // is the same for every statement.
        super(conn, 2, resultSetType, resultSetConcurrency, resultSetHoldability);
    }
}

package cdata.asteria.jdbc.dynamicscrm;

import LorlaTec.aod;
import LorlaTec.jod;

import java.sql.SQLException;
import java.sql.Statement;

public class DynamicsCRMStatement extends jod implements Statement {

    public DynamicsCRMStatement(aod conn, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        super(conn, 2, resultSetType, resultSetConcurrency, resultSetHoldability);
    }
}

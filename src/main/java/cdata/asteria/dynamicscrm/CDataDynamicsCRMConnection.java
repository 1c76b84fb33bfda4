/*
 * Wraps a connection entry in an RDBConnection subclass whose liveness check, open, close and test
 * each delegate unchanged to the parent class, so all connection behaviour is inherited.
 */
package cdata.asteria.dynamicscrm;

import com.infoteria.asteria.connection.ConnectionEntry;
import com.infoteria.asteria.connection.ConnectionException;
import com.infoteria.asteria.connection.RDBConnection;
import com.infoteria.asteria.connection.TestResult;

public class CDataDynamicsCRMConnection extends RDBConnection
{
    public CDataDynamicsCRMConnection(ConnectionEntry connectionEntry)
    {
        super(connectionEntry);
    }

    /**
     * Each override only calls super, so added logic here must keep that call to retain the
     * parent's behaviour.
     */
    @Override
    public boolean isAlive()
    {
        return super.isAlive();
    }

    @Override
    public void open() throws ConnectionException
    {
        super.open();
    }

    @Override
    public void close() throws ConnectionException
    {
        super.close();
    }

    @Override
    public TestResult test()
    {
        return super.test();
    }
}

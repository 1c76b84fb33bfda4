/*
 * Put component built on CDataPutComponent that adds only its own component name and the
 * connection type it requires, inheriting everything else.
 */
package cdata.asteria.dynamicscrm;

import com.infoteria.asteria.flowengine2.execute.ExecuteContext;
import com.infoteria.asteria.flowlibrary2.FlowException;
import com.infoteria.asteria.flowlibrary2.component.storage.cdata.CDataPutComponent;

public class CDataDynamicsCRMPutComponent extends CDataPutComponent
{
    /**
     * Fixed identifier returned by getComponentName.
     */
    public static final String COMPONENT_NAME = "CDataDynamicsCRMPut";
    public String getComponentName()
    {
        return COMPONENT_NAME;
    }

    /**
     * Selects the connection type by the TYPE constant of CDataDynamicsCRMConnectionEntry.
     */
    protected String getConnectionType()
    {
        return CDataDynamicsCRMConnectionEntry.TYPE;
    }

    /**
     * Initialisation is left entirely to the parent class.
     */
    @Override
    public void init(ExecuteContext executeContext) throws FlowException
    {
        super.init(executeContext);
    }
}

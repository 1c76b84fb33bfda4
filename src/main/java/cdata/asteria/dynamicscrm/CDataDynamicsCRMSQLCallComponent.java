/*
 * Defines the Dynamics CRM SQL call flow component, which reuses the shared CDATA SQL call
 * behaviour and supplies only its component name and connection type.
 */
package cdata.asteria.dynamicscrm;

import com.infoteria.asteria.flowengine2.execute.ExecuteContext;
import com.infoteria.asteria.flowlibrary2.FlowException;
import com.infoteria.asteria.flowlibrary2.component.storage.cdata.CDataSQLCallComponent;

public class CDataDynamicsCRMSQLCallComponent extends CDataSQLCallComponent {

  public static final String COMPONENT_NAME = "CDataDynamicsCRMSQLCall";

  public String getComponentName() {
    return COMPONENT_NAME;
  }

  protected String getConnectionType() {
  	return CDataDynamicsCRMConnectionEntry.TYPE;
  }

  /**
   * Only defers to the base initialisation; no extra setup is done here.
   */
  public void init(ExecuteContext ctx) throws FlowException {
    super.init(ctx);

  }

}

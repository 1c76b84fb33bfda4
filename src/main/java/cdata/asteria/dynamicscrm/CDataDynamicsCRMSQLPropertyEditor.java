/*
 * Points the shared SQL property editor at the Dynamics CRM connection type.
 */
package cdata.asteria.dynamicscrm;

import com.infoteria.asteria.flowbuilder2.sqlbuilder.SQLPropertyEditor;

public class CDataDynamicsCRMSQLPropertyEditor extends SQLPropertyEditor {

	protected String getConnectionType() {
		return CDataDynamicsCRMConnectionEntry.TYPE;
	}
}

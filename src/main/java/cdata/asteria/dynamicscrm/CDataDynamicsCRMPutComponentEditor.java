/*
 * Specialises the shared CDATA put component editor for Dynamics CRM by reporting its connection
 * type constant.
 */
package cdata.asteria.dynamicscrm;

import com.infoteria.asteria.flowlibrary2.component.storage.cdata.CDataPutComponentEditor;

public class CDataDynamicsCRMPutComponentEditor extends CDataPutComponentEditor {

	protected String getConnectionType() {
		return CDataDynamicsCRMConnectionEntry.TYPE;
	}
}

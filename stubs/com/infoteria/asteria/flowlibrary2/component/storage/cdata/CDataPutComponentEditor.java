// Stands in for Asteria Warp's design-time editor of the CData Put component: the tables and columns to choose from,
// as the SQL builder lists them.
package com.infoteria.asteria.flowlibrary2.component.storage.cdata;

import com.infoteria.asteria.flowbuilder2.sqlbuilder.SQLPropertyEditor;

public abstract class CDataPutComponentEditor extends SQLPropertyEditor
{
}

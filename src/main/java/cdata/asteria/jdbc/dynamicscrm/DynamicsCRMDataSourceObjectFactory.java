/*
 * Rebuilds a data source from a JNDI Reference: it reads the class-name and URL entries, checks
 * both, and creates a plain or a pooled data source from the URL depending on which class name
 * matched. A missing or unknown entry ends in an SQLException rather than a null return.
 */
package cdata.asteria.jdbc.dynamicscrm;

import LorlaTec.SQLExceptions;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class DynamicsCRMDataSourceObjectFactory implements ObjectFactory {

	/**
	 * Fully qualified class names compared against the Reference's class entry; renaming either
	 * class changes the value a stored Reference must carry.
	 */
	public final static String DATA_SOURCE 			= DynamicsCRMDataSource.class.getName();
	public final static String POOLED_DATA_SOURCE 	= DynamicsCRMConnectionPoolDataSource.class.getName();

	@SuppressWarnings("unchecked")
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {
		// An obj that is not a Reference fails this cast with a ClassCastException.
		Reference ref = (Reference) obj;
		DynamicsCRMDataSource ds;

		RefAddr classAddr = ref.get(DynamicsCRMDataSource.REF_NAME_CLASS);
		if (null == classAddr || null == classAddr.getContent()) {
			throw SQLExceptions.fromMessage("Invalid class name of the DataSource Reference.");
		}

		RefAddr urlAddr = ref.get(DynamicsCRMDataSource.REF_NAME_URL);
		// The URL must be a non-empty string, so an empty URL is rejected here instead of at
		// connect time.
		if(null == urlAddr || null == urlAddr.getContent() || ((String)urlAddr.getContent()).length() == 0) {
			throw SQLExceptions.fromMessage("Invalid url connection string of DataSource Reference.");
		}

		String className = (String)classAddr.getContent();
		if (DATA_SOURCE.equals(className)) {
			ds = new DynamicsCRMDataSource((String)urlAddr.getContent());
		} else if (POOLED_DATA_SOURCE.equals(className)) {
			ds = new DynamicsCRMConnectionPoolDataSource((String)urlAddr.getContent());
		} else {
			throw SQLExceptions.fromMessage("Invalid DynamicsCRMDataSource Reference.");
		}
		
		return ds;
	}
}

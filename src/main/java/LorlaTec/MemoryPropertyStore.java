/*
 * Keeps one ExecuteRequest per entity logical name in a single static Hashtable, so all instances
 * share the same entries; open and close do nothing.
 */
package LorlaTec;

import java.util.Hashtable;

class MemoryPropertyStore implements PropertyStore {
    private static Hashtable<String, ExecuteRequest> cache = new Hashtable<>();	

    @Override
    public void open() throws CrmException {

    }

    @Override
    public void close() throws CrmException {

    }

    @Override
    public ExecuteRequest get(String strEntityLogicalName) throws CrmException {
		// Every read and write locks the shared table, so the check and the fetch happen as one
		// step; an unknown name returns null.
		synchronized(cache) {	
			if (cache.containsKey(strEntityLogicalName))
				return PropertyUtil.copy(cache.get(strEntityLogicalName));
			else
				return null;
		}
    }

    @Override
    public void put(String strEntityLogicalName, ExecuteRequest properties) throws CrmException {
		synchronized(cache) {	
			// Passing null removes the entry for that name; otherwise the given object itself is
			// stored, replacing any earlier entry.
			if (properties == null) {
				if (cache.containsKey(strEntityLogicalName))
					cache.remove(strEntityLogicalName);		
			}
			else
				cache.put(strEntityLogicalName, properties);
		}
    }
}

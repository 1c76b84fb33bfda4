package LorlaTec;

import java.util.Map;

/**
 * Map helpers of the component library.
 */
class MapUtil
{
	/** Puts a value, or removes the key when the value is null (a Hashtable holds no nulls). */
	public static void put(Map map, Object key, Object value)
	{
		if (value == null) { map.remove(key); }
		else { map.put(key, value); }
	}
}

package LorlaTec;

import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * A record of a RetrieveMultiple response: its attributes by name (lookups as x_id, x_name, x_logicalname; option sets
 * and money as their values; aliased values under their alias) and the formatted values (labels). The result that
 * ends a response carries moreRecords ("true"/"false") and the paging cookie instead.
 */
public class EntityResult
{
  public String moreRecords;
  public String pagingCookie;
  public String logicalName;
  public final LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
  public final Hashtable<String, String> formattedValues = new Hashtable<String, String>();

  /** Values are kept as text; the type tells the parser how to read them. */
  public void addAttribute(String name, String value, String type)
  {
    attributes.put(name, value == null ? "" : value);
  }

  public void addAliasedAttribute(String name, String value, String type, String entityLogicalName, String attributeLogicalName)
  {
    addAttribute(name, value, type);
  }

  public void addFormattedValue(String key, String value)
  {
    formattedValues.put(key, value);
  }
}

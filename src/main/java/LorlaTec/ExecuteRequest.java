package LorlaTec;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The item: a bag of named values kept as a row (column name -> index into the values). It is the input and
 * output of the ops and SOAP actions, a row of a system table and the item of the script engine
 * (`_input`, `global`, `_connection`, locals). Names are matched without regard to case; an indexed value
 * `name` at index i is kept as `name#(i+1)`.
 */
public class ExecuteRequest
{
  protected HashMap columnIndexes = new LinkedHashMap();
  protected Vector values = new Vector();
  private boolean schema = false;
  private boolean includeResults = false;
  private Object source = null;

  public ExecuteRequest()
  {
  }

  private Integer indexOf(String name)
  {
    if (name == null)
      return null;
    Integer index = (Integer)columnIndexes.get(name);
    if (index != null)
      return index;
    for (Iterator it = columnIndexes.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry entry = (Map.Entry)it.next();
      if (name.equalsIgnoreCase((String)entry.getKey()))
        return (Integer)entry.getValue();
    }
    return null;
  }

  /** The value of the named attribute (for an indexed attribute its first value), or null. */
  public String getParameter(String name)
  {
    Integer index = indexOf(name);
    if (index == null && name != null && !name.endsWith("#"))
      index = indexOf(name + "#1");
    if (index == null || index.intValue() >= values.size())
      return null;
    Object value = values.get(index.intValue());
    return value == null ? null : value.toString();
  }

  public void setParameter(String name, String value)
  {
    Integer index = indexOf(name);
    if (index == null) {
      int next = Math.max(values.size(), columnIndexes.size());
      index = Integer.valueOf(next);
      columnIndexes.put(name, index);
    }
    if (values.size() <= index.intValue())
      values.setSize(index.intValue() + 1);
    values.set(index.intValue(), value);
  }

  public boolean hasParameter(String name)
  {
    return getParameter(name) != null;
  }

  public void removeParameter(String name)
  {
    Integer index = indexOf(name);
    if (index == null)
      return;
    for (Iterator it = columnIndexes.keySet().iterator(); it.hasNext(); )
      if (name.equalsIgnoreCase((String)it.next()))
        it.remove();
    if (index.intValue() < values.size())
      values.set(index.intValue(), null);
  }

  /** Sets the value of `name` at the 0-based index. */
  public void setIndexedParameter(String name, String value, int index)
  {
    setParameter(name + "#" + (index + 1), value);
  }

  /** The value of `name` at the 0-based index; index 0 of a plain attribute is its value. */
  public String getParameterAt(String name, int index)
  {
    String value = getParameter(name + "#" + (index + 1));
    if (value == null && index == 0)
      value = getParameter(name);
    return value;
  }

  /** The number of values of `name` (`name#1`, `name#2`, ...; 1 for a plain attribute). */
  public int getCount(String name)
  {
    int count = 0;
    while (indexOf(name + "#" + (count + 1)) != null)
      count++;
    if (count == 0 && indexOf(name) != null)
      count = 1;
    return count;
  }

  /** The attribute names in column order. */
  public String[] getNames()
  {
    String[] names = new String[columnIndexes.size()];
    int n = 0;
    for (Iterator it = columnIndexes.keySet().iterator(); it.hasNext(); )
      names[n++] = (String)it.next();
    final HashMap indexes = columnIndexes;
    java.util.Arrays.sort(names, (a, b) -> ((Integer)indexes.get(a)).compareTo((Integer)indexes.get(b)));
    return names;
  }

  /** Sets the value only when the attribute has none. */
  public void setDefault(String name, String value)
  {
    if (getParameter(name) == null)
      setParameter(name, value);
  }

  /** Copies every attribute of the other item into this one, replacing values of the same name. */
  public void merge(ExecuteRequest other)
  {
    copyFrom(other, true);
  }

  /** Copies every attribute of the other item; values already here are replaced only when overwrite is set. */
  public void copyFrom(ExecuteRequest other, boolean overwrite)
  {
    if (other == null)
      return;
    String[] names = other.getNames();
    for (int i = 0; i < names.length; i++) {
      Integer index = (Integer)other.columnIndexes.get(names[i]);
      Object value = index.intValue() < other.values.size() ? other.values.get(index.intValue()) : null;
      if (overwrite || getParameter(names[i]) == null)
        setParameter(names[i], value == null ? null : value.toString());
    }
  }

  public void clear()
  {
    columnIndexes.clear();
    values.clear();
  }

  public HashMap getColumnIndexes()
  {
    return columnIndexes;
  }

  public void setColumnIndexes(HashMap columnIndexes)
  {
    this.columnIndexes = columnIndexes;
  }

  public Vector getValues()
  {
    return values;
  }

  public void setRowValues(Vector values)
  {
    this.values = values;
  }

  public boolean isSchema()
  {
    return schema;
  }

  public void setSchema(boolean schema)
  {
    this.schema = schema;
  }

  public void setIncludeResults(boolean includeResults)
  {
    this.includeResults = includeResults;
  }

  public Object getSource()
  {
    return source;
  }

  public void setSource(Object source)
  {
    this.source = source;
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder("{");
    String[] names = getNames();
    for (int i = 0; i < names.length; i++)
      sb.append(i > 0 ? ", " : "").append(names[i]).append('=').append(getParameter(names[i]));
    return sb.append('}').toString();
  }

  /** getParameter for the callers that handle a CrmException around the read (SoapConnector). */
  public String getProperty(String name) throws CrmException
  {
    return getParameter(name);
  }
}

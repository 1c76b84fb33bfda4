package LorlaTec;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Parses a metadata response (EntityMetadata, AttributeMetadata, OptionSetMetadata…) into one row a record element: its
 * simple children by name, labels (DisplayName, Description) as the user's label, {Value} children (AttributeTypeName,
 * RequiredLevel…) as the value, string arrays (Targets) joined with ';', and the options as "values" lines
 * "label\tvalue[\tstate]".
 */
class MetadataParser extends SoapResponseParser
{
  private final String recordName;
  private final ArrayList<String> path = new ArrayList<String>();
  private int recordDepth = -1;
  private int optionDepth = -1;
  private LinkedHashMap<String, String> row;
  private String[] option;
  private boolean nested;

  MetadataParser(SoapOperation operation, String recordName)
  {
    super(operation);
    this.recordName = recordName;
  }

  @Override
  protected int nextState(int state, String name)
  {
    // every element is read; the path tells where it is
    return 1;
  }

  @Override
  protected void onElementStart(int state, String name)
  {
    path.add(name);
    nested |= recordDepth > 0 && path.size() == recordDepth + 2;
    if (recordDepth < 0 && name.equals(recordName))
    {
      recordDepth = path.size();
      row = new LinkedHashMap<String, String>();
    }
    else if (recordDepth > 0 && name.equals("OptionMetadata"))
    {
      optionDepth = path.size();
      option = new String[] { "", "", "" };
    }
  }

  @Override
  protected void onElementEnd(int state, String name, String text)
  {
    int depth = path.size();
    String value = StringUtil.decodeText(text);
    if (depth == recordDepth)
    {
      emit(row);
      recordDepth = -1;
    }
    else if (depth == optionDepth)
    {
      String values = row.containsKey("values") ? row.get("values") + "\n" : "";
      row.put("values", values + option[0] + "\t" + option[1] + (option[2].length() > 0 ? "\t" + option[2] : ""));
      optionDepth = -1;
    }
    else if (optionDepth > 0 && depth > optionDepth)
    {
      if (depth == optionDepth + 1 && name.equals("Value"))
        option[1] = value;
      else if (depth == optionDepth + 1 && name.equals("State"))
        option[2] = value;
      else if (name.equals("Label") && labelOwner(depth) == optionDepth + 1 && (isUserLabel(depth) || option[0].length() == 0))
        option[0] = value;
    }
    else if (recordDepth > 0 && depth > recordDepth)
    {
      String field = path.get(recordDepth);
      if (depth == recordDepth + 1 && !nested && !row.containsKey(field))
        row.put(field, value);
      else if (name.equals("Label") && labelOwner(depth) == recordDepth + 1 && (isUserLabel(depth) || !row.containsKey(field)))
        row.put(field, value);
      else if (depth == recordDepth + 2 && name.equals("Value"))
        row.put(field, value);
      else if (depth == recordDepth + 2 && name.equals("string"))
        row.put(field, row.containsKey(field) ? row.get(field) + ";" + value : value);
    }
    if (depth == recordDepth + 1)
      nested = false;
    path.remove(depth - 1);
  }

  /** The depth of the element a Label at the given depth labels. */
  private int labelOwner(int depth)
  {
    int d = depth - 1;
    while (d > 0 && path.get(d - 1).matches("LocalizedLabels|LocalizedLabel|UserLocalizedLabel"))
      d--;
    return d;
  }

  private boolean isUserLabel(int depth)
  {
    return path.get(depth - 2).equals("UserLocalizedLabel");
  }
}

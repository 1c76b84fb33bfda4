package LorlaTec;

import java.sql.ParameterMetaData;
import java.util.ArrayList;
import java.util.List;

/** The parameters of a stored procedure call: each input or output with its name and SQL type, in call order. */
public class CallableParameters
{
  private final List<AttributeMetadata> columns = new ArrayList<AttributeMetadata>();
  private final List<Integer> modes = new ArrayList<Integer>();

  /** Adds a parameter; mode is one of ParameterMetaData.parameterModeIn / Out / InOut. */
  public void add(AttributeMetadata column, int mode)
  {
    this.columns.add(column);
    this.modes.add(mode);
  }

  public int size() { return this.columns.size(); }
  public AttributeMetadata getColumn(int index) { return this.columns.get(index); }
  public int getMode(int index) { return this.modes.get(index); }

  /** The 0-based index of a parameter by name (a leading @ ignored), -1 when absent. */
  public int indexOf(String name)
  {
    String bare = name != null && name.startsWith("@") ? name.substring(1) : name;
    for (int i = 0; i < this.columns.size(); i++)
    {
      if (StringUtil.equalsIgnoreCase(this.columns.get(i).getName(), bare))
        return i;
    }
    return -1;
  }

  public boolean isOutput(int index)
  {
    return this.modes.get(index) != ParameterMetaData.parameterModeIn;
  }
}

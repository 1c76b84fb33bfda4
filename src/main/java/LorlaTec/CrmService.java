package LorlaTec;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** The connection's temporary tables (LastResultInfo, the source rows of UPDATE … SELECT): rows by table name. */
public class CrmService
{
  private final Hashtable<String, List<ExecuteRequest>> tables = new Hashtable<String, List<ExecuteRequest>>();
  private final List<AttributeMetadata> attributes = new ArrayList<AttributeMetadata>();

  /** Adds a row to the table. */
  public synchronized void put(String table, ExecuteRequest row)
  {
    List<ExecuteRequest> rows = this.tables.get(table.toLowerCase());
    if (rows == null)
      this.tables.put(table.toLowerCase(), rows = new ArrayList<ExecuteRequest>());
    rows.add(row);
  }

  public synchronized ExecuteRequest[] retrieve(String table)
  {
    List<ExecuteRequest> rows = this.tables.get(table.toLowerCase());
    return rows == null ? new ExecuteRequest[0] : rows.toArray(new ExecuteRequest[rows.size()]);
  }

  public synchronized void delete(String table)
  {
    this.tables.remove(table.toLowerCase());
  }

  /** Columns the temporary tables carry besides their own. */
  public synchronized void addAttributes(AttributeMetadata[] columns)
  {
    for (AttributeMetadata column : columns)
      this.attributes.add(column);
  }

  public synchronized AttributeMetadata[] getAttributes()
  {
    return this.attributes.toArray(new AttributeMetadata[this.attributes.size()]);
  }
}

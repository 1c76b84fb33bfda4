package LorlaTec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The CRM entity names of the tables a connection has seen (table name → entity logical name). */
public class MetadataCache implements NameMapper
{
  private final CrmConnection connection;
  private final Map<String, String> entityNames = new ConcurrentHashMap<String, String>();

  public MetadataCache(CrmConnection connection)
  {
    this.connection = connection;
  }

  public CrmConnection getConnection()
  {
    return this.connection;
  }

  /** Records the logical name of a table's entity. */
  public void put(String tableName, String entityName)
  {
    this.entityNames.put(tableName.toLowerCase(), entityName);
  }

  /** The entity's logical name; a table named by its logical name maps to itself. */
  public String mapName(String name) throws CrmException
  {
    if (name == null)
      return null;
    String mapped = this.entityNames.get(name.toLowerCase());
    return mapped != null ? mapped : this.connection.resolveEntityName(name);
  }

  /** The entity's logical name of a table (AssignUpdate, OptionSetBulkInsert). */
  public String getEntitySetName(String tableName) throws CrmException
  {
    return mapName(tableName);
  }
}

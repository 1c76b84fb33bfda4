package LorlaTec;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * A version of the CDATA_SYNC_STATUS table (the layout REPLICATE keeps one row per replicated table in), known by its
 * columns. The versions in STATUS_VERSIONS are layouts; open() gives one bound to a table of the cache database.
 */
abstract class StatusTable implements Cloneable
{
  private final int version;
  private final String[] definitions;
  private SyncConnection connection;
  private NameEntry table;

  /** definitions: "NAME TYPE" of each column; TABLE_NAME first, then EVENT_ID when the version has it. */
  protected StatusTable(int version, String... definitions)
  {
    this.version = version;
    this.definitions = definitions;
  }

  private String column(int i)
  {
    return this.definitions[i].substring(0, this.definitions[i].indexOf(' '));
  }

  private boolean hasEvent()
  {
    return this.definitions.length > 1 && column(1).equals("EVENT_ID");
  }

  /** Whether a table with these columns is of this version. */
  boolean matches(AttributeMetadata[] columns)
  {
    if (columns == null || columns.length != this.definitions.length)
      return false;
    for (int i = 0; i < this.definitions.length; i++)
    {
      boolean found = false;
      for (AttributeMetadata c : columns)
        found |= column(i).equalsIgnoreCase(c.getName());
      if (!found)
        return false;
    }
    return true;
  }

  StatusTable open(SyncConnection connection, SourceContext source, NameEntry table, SyncContext context)
  {
    try
    {
      StatusTable open = (StatusTable)clone();
      open.connection = connection;
      open.table = table;
      return open;
    }
    catch (CloneNotSupportedException ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  boolean isLatestVersion()
  {
    return this.version == CdataSyncStatusManager.latestVersion().version;
  }

  private String name()
  {
    return CacheTableManager.qualify(this.connection, this.table);
  }

  private String where()
  {
    return " WHERE " + this.connection.quote("TABLE_NAME") + " = ?" + (hasEvent() ? " AND " + this.connection.quote("EVENT_ID") + " = ?" : "");
  }

  /** The row of the replicated table (and event, when the version keeps it); null when there is none. */
  StatusRow find(SyncWriter writer, String statusId, String eventId) throws Exception
  {
    try (PreparedStatement select = this.connection.getJdbcConnection().prepareStatement("SELECT * FROM " + name() + where()))
    {
      select.setString(1, statusId);
      if (hasEvent())
        select.setString(2, eventId);
      try (ResultSet rs = select.executeQuery())
      {
        if (!rs.next())
          return null;
        StatusRow row = new StatusRow();
        for (int i = 0; i < this.definitions.length; i++)
          row.set(column(i), rs.getObject(column(i)));
        return row;
      }
    }
  }

  void insert(StatusRow row) throws Exception
  {
    StringBuilder names = new StringBuilder(), marks = new StringBuilder();
    for (int i = 0; i < this.definitions.length; i++)
    {
      names.append(i > 0 ? ", " : "").append(this.connection.quote(column(i)));
      marks.append(i > 0 ? ", ?" : "?");
    }
    try (PreparedStatement insert = this.connection.getJdbcConnection().prepareStatement("INSERT INTO " + name() + " (" + names + ") VALUES (" + marks + ")"))
    {
      for (int i = 0; i < this.definitions.length; i++)
        insert.setObject(i + 1, row.get(column(i)));
      insert.executeUpdate();
    }
  }

  void update(StatusRow row) throws Exception
  {
    StringBuilder set = new StringBuilder();
    for (int i = 1; i < this.definitions.length; i++)
      set.append(i > 1 ? ", " : "").append(this.connection.quote(column(i))).append(" = ?");
    try (PreparedStatement update = this.connection.getJdbcConnection().prepareStatement("UPDATE " + name() + " SET " + set + where()))
    {
      int n = this.definitions.length;
      for (int i = 1; i < n; i++)
        update.setObject(i, row.get(column(i)));
      update.setObject(n, row.get("TABLE_NAME"));
      if (hasEvent())
        update.setObject(n + 1, row.get("EVENT_ID"));
      update.executeUpdate();
    }
  }

  void create() throws Exception
  {
    StringBuilder columns = new StringBuilder();
    for (int i = 0; i < this.definitions.length; i++)
      columns.append(i > 0 ? ", " : "").append(this.connection.quote(column(i))).append(this.definitions[i].substring(this.definitions[i].indexOf(' ')));
    execute("CREATE TABLE " + name() + " (" + columns + ")");
  }

  void drop() throws Exception
  {
    execute("DROP TABLE " + name());
  }

  private void execute(String sql) throws Exception
  {
    try (Statement statement = this.connection.getJdbcConnection().createStatement())
    {
      statement.executeUpdate(sql);
    }
  }
}

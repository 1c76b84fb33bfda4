package LorlaTec;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;

/** Writes the rows of a query into a table of the cache database, making the table from the columns when it is missing. */
class SyncWriter
{
  private final SyncConnection connection;
  private final SourceContext cache;
  private final String table;

  SyncWriter(SyncConnection connection, SourceContext cache, String table)
  {
    this.connection = connection;
    this.cache = cache;
    this.table = table;
  }

  /**
   * The rows replace those of the same key (all the rows when replace is set or the columns have no key);
   * gives the count written.
   */
  int write(QueryResult result, boolean replace) throws Exception
  {
    Connection c = this.connection.getJdbcConnection();
    NameEntry name = new NameEntry(this.table);
    String target = CacheTableManager.qualify(this.connection, name);
    AttributeMetadata[] columns = result.getColumns();
    int key = -1;
    StringBuilder names = new StringBuilder(), marks = new StringBuilder(), definitions = new StringBuilder();
    for (int i = 0; i < columns.length; i++)
    {
      String column = this.connection.quote(columns[i].getName());
      names.append(i > 0 ? ", " : "").append(column);
      marks.append(i > 0 ? ", ?" : "?");
      definitions.append(i > 0 ? ", " : "").append(column).append(' ').append(typeOf(columns[i]));
      if (key < 0 && columns[i].isKey())
        key = i;
    }
    try (Statement statement = c.createStatement())
    {
      if (!CacheTableManager.exists(this.cache, name))
        statement.executeUpdate("CREATE TABLE " + target + " (" + definitions
            + (key >= 0 ? ", PRIMARY KEY (" + this.connection.quote(columns[key].getName()) + ")" : "") + ")");
      else if (replace || key < 0)
        statement.executeUpdate("DELETE FROM " + target);
    }
    try (PreparedStatement insert = c.prepareStatement("INSERT INTO " + target + " (" + names + ") VALUES (" + marks + ")");
        PreparedStatement delete = c.prepareStatement("DELETE FROM " + target + (key >= 0 ? " WHERE " + this.connection.quote(columns[key].getName()) + " = ?" : "")))
    {
      for (Object[] row : result.getRows())
      {
        if (key >= 0 && !replace)
        {
          delete.setObject(1, row[key]);
          delete.executeUpdate();
        }
        for (int i = 0; i < row.length; i++)
          insert.setObject(i + 1, row[i]);
        insert.executeUpdate();
      }
    }
    return result.rowCount();
  }

  private static String typeOf(AttributeMetadata column)
  {
    switch (column.getDataType())
    {
      case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR: case Types.CLOB:
        return "VARCHAR(" + (column.getLength() > 0 ? column.getLength() : 4000) + ")";
      case Types.DECIMAL: case Types.NUMERIC:
        return "DECIMAL(38," + (column.getScale() > 0 ? column.getScale() : 10) + ")";
      default:
        return JDBCType.valueOf(column.getDataType()).getName();
    }
  }
}

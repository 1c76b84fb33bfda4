package LorlaTec;

import java.sql.Timestamp;

/** One run of REPLICATE: the table written, the table read (its event), the query, the rows and when. */
class SyncContext
{
  private final String table;
  private final String eventId;
  private final String query;
  private final int rowCount;
  private final Timestamp time = new Timestamp(System.currentTimeMillis());

  SyncContext(String table, String eventId, String query, int rowCount)
  {
    this.table = table;
    this.eventId = eventId;
    this.query = query;
    this.rowCount = rowCount;
  }

  String getEventId() { return this.eventId; }

  /** The row of CDATA_SYNC_STATUS for this run. */
  StatusRow getStatus()
  {
    StatusRow row = new StatusRow();
    row.set("TABLE_NAME", this.table);
    row.set("EVENT_ID", this.eventId);
    row.set("LAST_SYNC_TIME", this.time);
    row.set("ROWS_AFFECTED", this.rowCount);
    row.set("QUERY", this.query);
    return row;
  }
}

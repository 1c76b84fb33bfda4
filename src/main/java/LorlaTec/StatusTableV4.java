package LorlaTec;

/** CDATA_SYNC_STATUS version 4 (the latest): with the query the table was replicated by. */
class StatusTableV4 extends StatusTable
{
  StatusTableV4()
  {
    super(4, "TABLE_NAME VARCHAR(255)", "EVENT_ID VARCHAR(255)", "LAST_SYNC_TIME TIMESTAMP", "ROWS_AFFECTED INTEGER", "QUERY VARCHAR(4000)");
  }
}

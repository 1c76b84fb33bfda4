package LorlaTec;

/** CDATA_SYNC_STATUS version 2: one row per table and event (the table read). */
class StatusTableV2 extends StatusTable
{
  StatusTableV2()
  {
    super(2, "TABLE_NAME VARCHAR(255)", "EVENT_ID VARCHAR(255)", "LAST_SYNC_TIME TIMESTAMP");
  }
}

package LorlaTec;

/** CDATA_SYNC_STATUS version 3: with the count of rows the last run wrote. */
class StatusTableV3 extends StatusTable
{
  StatusTableV3()
  {
    super(3, "TABLE_NAME VARCHAR(255)", "EVENT_ID VARCHAR(255)", "LAST_SYNC_TIME TIMESTAMP", "ROWS_AFFECTED INTEGER");
  }
}

package LorlaTec;

/** CDATA_SYNC_STATUS version 1: the time each table was last replicated. */
class StatusTableV1 extends StatusTable
{
  StatusTableV1()
  {
    super(1, "TABLE_NAME VARCHAR(255)", "LAST_SYNC_TIME TIMESTAMP");
  }
}

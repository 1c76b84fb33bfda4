/*
 * Moves the sync status table to the newest layout and carries one status row across. A table's
 * layout is recognised by matching its columns against the known versions, newest first. When the
 * current table is outdated, it is copied to a backup table and dropped. The row for the given
 * status and event ids is then read from the backup and written into a newly created
 * latest-version table. The backup table is not dropped afterwards, so later calls can still read
 * rows from it.
 */
package LorlaTec;

public class CdataSyncStatusManager {

	private static String STATUS_TABLE_NAME = "CDATA_SYNC_STATUS";
	private static String STATUS_BACKUP_TABLE_NAME = "CDATA_SYNC_STATUS_BACKUP";
	/**
	 * Ordered newest first: index 0 is the latest version, and findStatusTable takes the first
	 * match, so a new version must go at the front.
	 */
	private static StatusTable[] STATUS_VERSIONS = new StatusTable[] {
			new StatusTableV4(), new StatusTableV3(), new StatusTableV2(),
			new StatusTableV1()
	};

	private SyncConnection connection;
	private SourceContext tableQuery;
	private NameEntry currentStatusTable;
	private NameEntry backupStatusTable;
	private SyncContext context;

	public CdataSyncStatusManager(SyncConnection conn, SourceContext metaQuery, SyncContext context) {
		this.connection = conn;
		this.context = context;
		this.tableQuery = metaQuery;
		String pkgName = this.connection.getCatalog();
		String schema = this.connection.getSchema();
		this.currentStatusTable = new NameEntry(schema, STATUS_TABLE_NAME, null);
		this.backupStatusTable = new NameEntry(schema, STATUS_BACKUP_TABLE_NAME, null);
	}

	/**
	 * Returns 1 when a row from the backup table was written to the current table, and 0
	 * otherwise. If there is no current table, one is created from the backup row. If the current
	 * table is the latest version, the backup row updates it or is added to it. If it is an older
	 * version, any old backup is dropped, the current table moves to the backup, and the row is
	 * rewritten into a new latest table.
	 */
	public int syncStatus(SyncWriter writer, String statusId, String eventId) throws Exception {
		int result = 0;
		StatusTable statusTable = findStatusTable(currentStatusTable);
		if (statusTable == null) {
			StatusTable backupStatusTable = findStatusTable(this.backupStatusTable);
			if (backupStatusTable != null) {
				StatusRow oldStatus;
				try {
					oldStatus = backupStatusTable.find(writer, statusId, eventId);
				} catch (Exception pe) {
					throw new Exception("Unable to query the status table.", pe);
				}
				if (oldStatus != null) {
					try {
						result = writeStatus(statusTable, oldStatus, writer, statusId, eventId);
					} catch (Exception pe) {
						throw new Exception("Unable to update the 'CDATA_SYNC_STATUS' table.", pe);
					}
				}
			}
		} else if (statusTable.isLatestVersion()) {
			StatusTable backupStatusTable = findStatusTable(this.backupStatusTable);
			if (backupStatusTable != null) {
				StatusRow oldStatus;
				try {
					oldStatus = backupStatusTable.find(writer, statusId, eventId);
				} catch (Exception pe) {
					throw new Exception("Unable to query the status table.", pe);
				}
				if (oldStatus != null) {
					try {
						result = writeStatus(statusTable, oldStatus, writer, statusId, eventId);
					} catch (Exception pe) {
						throw new Exception("Unable to update the 'CDATA_SYNC_STATUS' table.", pe);
					}
				}
			}
		} else {
			StatusTable backupStatusTable = findStatusTable(this.backupStatusTable);
			if (backupStatusTable != null) {
				backupStatusTable.drop();
				backupStatusTable = null;
			}
			try {
				backupStatusTable = backupStatusRow(statusTable);
				// A null table tells writeStatus to create the latest-version table, since the old
				// one has just been dropped.
				statusTable = null;
			} catch (Exception pe) {
				throw new Exception("Failed to backup the old status row.", pe);
			}
			StatusRow oldStatus;
			try {
				oldStatus = backupStatusTable.find(writer, statusId, eventId);
			} catch (Exception pe) {
				throw new Exception("Unable to query the status table.", pe);
			}
			if (oldStatus != null) {
				try {
					result = writeStatus(statusTable, oldStatus, writer, statusId, eventId);
				} catch (Exception pe) {
					throw new Exception("Unable to update the 'CDATA_SYNC_STATUS' table.", pe);
				}
			}
		}
		return result;
		}

	public boolean isOutdated() {
		StatusTable statusTable = findStatusTable(this.currentStatusTable);
		return statusTable != null && !statusTable.isLatestVersion();
	}

	static StatusTable latestVersion() {
		return STATUS_VERSIONS[0];
	}

	/**
	 * Returns null both when the column query fails and when no known version matches the columns,
	 * so callers see a missing table and an unknown layout the same way.
	 */
	private StatusTable findStatusTable(NameEntry qn) {
		AttributeMetadata[] cols;
		try {
			cols = this.tableQuery.getColumns(connection.getCatalog(), qn.getSchema(), qn.getLogicalName());
		} catch (Exception e) {
			return null;
		}
		for (final StatusTable statusTableType : STATUS_VERSIONS) {
			if (statusTableType.matches(cols)) {
				return statusTableType.open(connection, tableQuery, qn, context);
			}
		}
		return null;
	}

	/**
	 * Returns 1 unless it throws. A null table means none exists, so the latest version is created
	 * and the row is inserted. Otherwise an existing row for the ids is updated, or a new row is
	 * inserted.
	 */
	private int writeStatus(StatusTable statusTable, StatusRow status, SyncWriter writer, String statusId,
							String eventId) throws Exception {
		if (statusTable == null) {
			statusTable = latestVersion().open(connection, tableQuery, currentStatusTable, context);
			statusTable.create();
			statusTable.insert(status);
		} else if (!statusTable.isLatestVersion()) {
			throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table is not the latest version.");
		} else if (statusTable.find(writer, statusId, eventId) != null) {
			statusTable.update(status);
		} else {
			statusTable.insert(status);
		}
		return 1;
	}

	private StatusTable backupStatusRow(StatusTable statusTable) throws Exception {
		if (statusTable == null) {
			throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table does not exist.");
		} else if (statusTable.isLatestVersion()) {
			throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table is already the latest version.");
		} else {
			// The copy must come before the drop, or the old rows would be lost; the backup is
			// then opened with the old version's layout.
			TableUtil.copyTable(tableQuery, currentStatusTable, backupStatusTable);
			statusTable.drop();
			return statusTable.open(connection, this.tableQuery, this.backupStatusTable, context);
		}
	}
}

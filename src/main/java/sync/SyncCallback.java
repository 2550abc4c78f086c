package sync;

/**
 * Receives the audit module's sync state from AuditManager; refreshData reports true when a
 * refresh of the audit lookups starts.
 */
public interface SyncCallback {

    void onSyncStateChanged(boolean syncing);
}

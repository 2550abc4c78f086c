package app.sync;

/**
 * Screen-side handler of the audit protocol downloads, held by AuditManager: told when a download
 * has finished and its lookups were updated.
 */
public interface SyncHandler {

    void setBusy(boolean busy);

    void notifyUpdated();
}

package sync;

/**
 * Hands a SyncCallback to the manager that reports its sync state to it (AuditManager.bindHandler
 * stores the callback it is given).
 */
public interface SyncListener {

    void onCallback(SyncCallback callback);

    static SyncListener create(SyncListener listener) {
        return listener;
    }
}

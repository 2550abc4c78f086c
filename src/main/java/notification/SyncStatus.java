package notification;

import app.res2.DrawableRes;

/**
 * States a module sync notification can show; each is the small icon BbsSyncHelper.showSyncNotification
 * puts on the notification.
 */
public final class SyncStatus {
    public static final int SYNCING = DrawableRes.ic_sync;

    private SyncStatus() {
    }
}

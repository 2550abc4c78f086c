package com.quarivo.mobilepro.modules.bbs;

/**
 * One observation list request of a BBS sync: the query string appended after "?" (it starts
 * with "&") and whether it is a full sync, after which the last sync date is stored.
 */
public class SyncQuery {
    private final String query;
    private final boolean fullSync;

    public SyncQuery(String query, boolean fullSync) {
        this.query = query;
        this.fullSync = fullSync;
    }

    public String getQuery() {
        return query;
    }

    public boolean isFullSync() {
        return fullSync;
    }
}

package app.reports;

/**
 * Local data of the reports module (Insight, module 4), cleared when the user or the location is
 * reset. Reports open online in the report portal (app.insight.LoginManager), whose session lives
 * only in memory for one portal visit, so the device keeps no report data and clearing finds
 * nothing to remove.
 */
public final class ReportSyncManager {

    private static final ReportSyncManager INSTANCE = new ReportSyncManager();

    private ReportSyncManager() {
    }

    public static ReportSyncManager getInstance() {
        return INSTANCE;
    }

    public void clearData() {
    }
}

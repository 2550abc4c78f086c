/*
 * Shows incident reports as a card list and routes the user from it to the report, summary, filter
 * and action item screens. The adapter gets the row count, each bound row and the clicked report
 * from IncidentDataManager. It picks one of four queries by the flags recentOnly,
 * isSingleRecordFilter and isDepartmentFilter, checked in that order, and passes searchFilter to
 * each. Local broadcast receivers are registered in onResume and removed in onPause; they rebind
 * rows, rebuild the menu or drop the filter when sync, outbox and module events arrive. A pending
 * push (incident id, location id and uid) is resolved by handlePushNavigation. It opens the stored
 * report, fetches it when online, or shows an offline dialog, and delayedClearPush later wipes the
 * push fields.
 */
package incident.ui;

import incident.IncidentReportFragment;
import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.MenuIds;
import app.res2.ResourceIds;

import app.core.AppContextHolder;
import app.core.AttachmentProvider;
import app.core.BinaryOutboxManager;
import app.core.DatabaseManager;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.LanguageManager;
import app.core.LocationManager;
import app.core.LocationResetManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.OutboxManager;
import app.core.SecureSettings;
import app.core.SecurityProvider;

import app.incident2.IncidentDataManager;
import app.incident2.IncidentSearchFilter;

import app.calendar.actionitem.ActionItemForm;
import app.calendar.actionitem.ActionItemsFragment;

import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.StyledTypefaceSpan;

import logging.Logger;
import app.graphics.RatingStyle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.LanguageEntity;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.common.ModuleEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentNearMissEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentVehicleEntity;
import com.quarivo.mobilepro.ui.components.riskassessment.ActionItemControl;
import com.quarivo.mobilepro.ui.main.BaseFragment;
import com.quarivo.mobilepro.ui.main.BaseListFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;
import com.quarivo.mobilepro.ui.main.MainFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Registers itself as the filter screen's OnFilterApplyListener, so the chosen
 * IncidentSearchFilter comes back through onFilterApplied. It uses adapter, recyclerView,
 * progressDialog, title, syncMode, viewType, emptyText, regularType and boldType without declaring
 * them, so they are inherited fields.
 */
public class IncidentListFragment extends BaseListFragment implements IncidentReportFilterFragment.OnFilterApplyListener {
    /**
     * Static copies of the inherited regular and bold typefaces, needed because the static
     * IncidentViewHolder has no fragment reference. onCreateView assigns them before it creates
     * the adapter, so every holder built afterwards sees non-null values.
     */
    private static Typeface rowRegularType;
    private static Typeface rowBoldType;
    /**
     * Three-state request read by syncIfRequested. Null means nothing to do; TRUE means show the
     * centre progress dialog and run syncIncidents on the next online resume; FALSE means show the
     * dialog only. It is set back to null once used, and push handling in onCreateView nulls it so
     * no full sync competes with the push.
     */
    public Boolean syncOnResume;
    private LayoutInflater inflater;
    /**
     * Filter passed unchanged to every IncidentDataManager list query, including null. It is set
     * by onFilterApplied and nulled by the reset menu item and by the module settings broadcast.
     * onPrepareOptionsMenu shows the reset item only while it is non-null and not the all-period
     * filter.
     */
    private IncidentSearchFilter searchFilter;
    /**
     * Scratch list of drawable ids for the type icons of the row being bound. bindItem clears it
     * at the start of every bind and then fills it, so it only ever holds the icons of the most
     * recently bound row.
     */
    private ArrayList typeIcons;
    /**
     * Set by initDataSource to the IncidentDataManager singleton. The adapter uses it for injury
     * and vehicle lookups, while most other code calls getInstance directly; both reach the same
     * object.
     */
    private IncidentDataManager dataManager;
    /**
     * Public push target set from outside this class. handlePushNavigation acts only when both
     * pushIncidentId and pushLocationId are non-null. pushIncidentUid is the key passed to
     * getIncidentReport and syncIncidentByUid, and clearPushData nulls all three.
     */
    public String pushIncidentId;
    public String pushLocationId;
    public String pushIncidentUid;
    /**
     * True while a remote fetch of the pushed incident is running. handlePushNavigation skips its
     * report branch while it is set, so a second fetch is not started. calendarActionItemReceiver
     * resets it to false.
     */
    public boolean isFetchingPushIncident;
    /**
     * List modes. When more than one flag is true, recentOnly wins, then isSingleRecordFilter,
     * then isDepartmentFilter, and with none set the default query is used. getItemCount, reportAt
     * and onListItemClick all test them in this same order, so a row's count, content and click
     * target come from one mode.
     */
    public boolean recentOnly;
    public boolean isSingleRecordFilter;
    public boolean isDepartmentFilter;
    /**
     * Reset to null whenever a report is opened or clicked, and by clearPendingIfNoPush when no
     * push is pending.
     */
    private Integer selectedIndex;
    /**
     * Assigned inside handlePushNavigation and before the offline clear in onCreateView.
     * delayedClearPush posts through it, so one of these must have run before it is called.
     */
    private Handler handler;

    /**
     * When the module list changes, returnToMainIfMissing(15) replaces this screen with
     * MainFragment if module 15 is no longer known to ModuleSyncManager.
     */
    BroadcastReceiver moduleListReceiver = new BroadcastReceiver() {

        @Override

        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.quarivo.moduleprovider.notification.list.updated")) {

                returnToMainIfMissing(15);
            }
        }
    };
    /**
     * The pending outbox count decides whether onPrepareOptionsMenu enables the reload item. On
     * each outbox change the menu is therefore rebuilt, and every visible row is rebound.
     */
    private final BroadcastReceiver outboxChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equalsIgnoreCase("com.quarivo.outbox.manager.notification.change")) {

               invalidateOptionsMenu();
               adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * When a binary outbox sync starts, scheduleOptionsRefresh rebuilds the menu and rebinds the
     * rows after a 2000 ms delay rather than at once.
     */
    private final BroadcastReceiver binarySyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.quarivo.binaryoutboxmanager.startsync")) {

                scheduleOptionsRefresh();

            }
        }
    };
    /**
     * Rebinds all visible rows when an incident id is assigned, so rows re-read their reports from
     * the data manager.
     */
    private final BroadcastReceiver incidentAssignedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.quarivo.wellnesscheck.notification.incidentidassigned")) {

                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Only drops the filter. The list is not refreshed here, so rows show unfiltered data from the
     * next rebind on, and the reset menu item disappears at the next menu rebuild.
     */
    private final BroadcastReceiver moduleSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.quarivo.module.manager.notification.settings.updated")) {
                searchFilter = null;
            }
        }
    };
    /**
     * onResume registers this receiver under two filters, list updated and lookups updated, and
     * one handler serves both. It rebinds rows and calls refreshList with the manager's current
     * hasActive value. If hasActive is then false and a push incident id is still pending, it runs
     * handlePushNavigation again, because the report may now be stored locally.
     */
    private final BroadcastReceiver settingsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.quarivo.incident.notification.listupdated") || action.equalsIgnoreCase("com.quarivo.module.iims.manager.notification.lookups.updated")) {
                adapter.notifyDataSetChanged();
                refreshList(IncidentDataManager.getInstance().hasActive());
                if (!IncidentDataManager.getInstance().hasActive() && IncidentListFragment.this.pushIncidentId != null) {
                    handlePushNavigation();
                }
            }
        }
    };
    /**
     * On each counter broadcast, runs showDialogForLogOut again; onCreateView makes the same call
     * once when the view is built.
     */
    BroadcastReceiver counterReceiver = new BroadcastReceiver() {

        @Override

        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equalsIgnoreCase("com.quarivo.mobilepro.counter")) {



                showDialogForLogOut();
            }
        }
    };
    /**
     * Finishes the fetch that handlePushNavigation starts with syncIncidentByUid. It clears the
     * in-flight flag and opens the pushed report if it is now stored. Otherwise it schedules
     * clearing the push and closes the progress dialog. The push fields are cleared only when that
     * dialog is showing; otherwise they stay set for a later retry.
     */
    private final BroadcastReceiver calendarActionItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.quarivo.calendarentity.notification.calendarimssourceactionitem")) {
                // Reset before anything else, so a later handlePushNavigation call can try again
                // even if nothing below opens the report.
                IncidentListFragment.this.isFetchingPushIncident = false;
                if (IncidentListFragment.this.pushIncidentUid != null) {
                    IncidentReportEntity incidentReport =
                            IncidentDataManager.getInstance().getIncidentReport(IncidentListFragment.this.pushIncidentUid);
                    if (incidentReport != null) {
                        openIncidentEntity(incidentReport);
                    } else if (IncidentListFragment.this.progressDialog != null && IncidentListFragment.this.progressDialog.isShowing()) {
                        delayedClearPush();
                        IncidentListFragment.this.progressDialog.dismiss();
                    }
                } else if (IncidentListFragment.this.progressDialog != null && IncidentListFragment.this.progressDialog.isShowing()) {
                    delayedClearPush();
                    IncidentListFragment.this.progressDialog.dismiss();
                }
            }
        }
    };



    /**
     * Forgets the push target both in memory and in SecureSettings, writing NO under
     * PushLocationId and PushFromLogin. Callers in this class reach it through delayedClearPush,
     * one second after the call.
     */
    private void clearPushData() {
        this.pushIncidentId = null;
        this.pushLocationId = null;
        this.pushIncidentUid = null;
        SecureSettings.getInstance().setKeyValue("PushLocationId", "NO");
        SecureSettings.getInstance().setKeyValue("PushFromLogin", "NO");
    }

    /**
     * Resolves the pending push in three cases. If the push is for the current location and the
     * report is stored, the report is opened. If it is for the current location but the report is
     * missing, the report is fetched when online, or the activity's offline dialog is shown. If it
     * is for another location, the user token for that location is refreshed when online. Any
     * exception, such as a null current location or a non-numeric pushLocationId in Long.valueOf,
     * is logged at debug level and swallowed.
     */
    private void handlePushNavigation() {

        // A new Handler is created on every call, on the calling thread's looper.
        // delayedClearPush, reached later through openIncidentEntity or the calendar receiver,
        // posts through it.
        handler = new Handler();

        if (this.pushIncidentId != null && this.pushLocationId != null) {
            try {
                LocationEntity currentLocation = LocationManager.getInstance().getCurrentLocation();

                // String.valueOf turns a numeric Id such as 42 into "42" before it is compared
                // with pushLocationId, so the two ids are matched as text.
                if (AppUtils.objectsEqual(String.valueOf(currentLocation.Id), this.pushLocationId)) {

                    String incidentUid = this.pushIncidentUid;

                    // A null uid, or a fetch already in flight, leaves the push untouched. The
                    // calendar broadcast that ends a fetch resets the flag and opens the report
                    // itself.
                    if (incidentUid != null && !this.isFetchingPushIncident) {

                        IncidentReportEntity report = IncidentDataManager.getInstance().getIncidentReport(incidentUid);
                        if (report != null) {

                            // The dialog is shown before opening; showSummaryFragment or the
                            // denied path in openIncidentEntity dismisses it again.
                            if (this.progressDialog != null) {
                                this.progressDialog.show();
                            }

                            openIncidentEntity(report);
                        } else if (HttpClient.getInstance().isOnline() && this.pushIncidentUid != null) {
                            if (this.progressDialog != null && !this.progressDialog.isShowing()) {
                                this.progressDialog.show();
                            }
                            this.isFetchingPushIncident = true;

                            IncidentDataManager.getInstance().saveAndRefresh(Boolean.TRUE);

                            IncidentDataManager.getInstance().reload();

                            IncidentDataManager.getInstance().syncIncidentByUid(this.pushIncidentUid);
                        } else {
                            // Offline with no local copy, nothing can be shown, so the progress
                            // dialog is closed and the activity's offline dialog appears; the push
                            // fields remain set.
                            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                                this.progressDialog.dismiss();
                            }
                            ((MainActivity) getActivity()).showOfflineDialog();
                        }
                    }
                } else {
                    // The push belongs to another location
                    LocationEntity targetLocation = LocationManager.getInstance().findById(Long.valueOf(this.pushLocationId));

                    // Only a location that LocationManager can find with a non-null Id is acted
                    // on. An unknown id falls through with no dialog and the push kept.
                    if (targetLocation != null && targetLocation.Id != null) {
                        if (HttpClient.getInstance().isOnline()) {
                            // Hands the target location to LocationResetManager for a user token
                            // refresh. This branch does not open the report itself.
                            LocationResetManager.SyncStatusHolder.getInstance().refreshUserToken(targetLocation, null);
                        } else {

                            // Uses this class's own offline dialog, whose message is the
                            // location-change label, rather than the activity's generic one.
                            showOfflineDialog();
                        }
                    }

                }
            } catch (Exception e) {
                Logger.debug(e.toString());
            }
        } else {
            // Either id missing: nothing is done beyond the debug log.
            Logger.debug("one of it is null: pushIncidentId or pushLocationId");
        }
    }

    /**
     * Clearing waits 1000 ms, so code that runs right after the call still sees the push fields.
     * For example, openIncidentEntity calls this and then showSummaryFragment, which runs with the
     * fields intact.
     */
    private void delayedClearPush() {


        this.handler.postDelayed(this::clearPushData, 1000L);
    }

    /**
     * Target of the getlocal menu item, so selecting that item is consumed, with
     * onOptionsItemSelected returning true, and has no other effect.
     */
    private void doNothing() {


    }

    /**
     * Starts a new incident report. The summary fragment is pushed first and the report fragment
     * goes on top of it. Tablets use replaceFragmentWithToolbar and phones use replaceFragment for both.
     */
    private void showIncidentReport() {

        // Unlike showSummaryFragment, the detail fragment gets no displayed report, so the summary
        // screen under the new report starts empty.
        IncidentDetailFragment detailFragment = new IncidentDetailFragment();
        if (checkifDeviceIsTablet()) {

            replaceFragmentWithToolbar(detailFragment,"incident.module.summary.fragment",true);

        } else {

            replaceFragment(detailFragment,"incident.module.summary.fragment",true);
        }

        IncidentReportFragment reportFragment = new IncidentReportFragment();

        reportFragment.enableBackArrow = true;
        reportFragment.openedFromList = true;

        // Removes five cached entries by key before the report fragment is shown.
        // incident_report_1 is also the key under which showSummaryFragment stores the report it
        // opens.
        ObjectCache.getInstance().remove("incident_report_1");
        ObjectCache.getInstance().remove("incident_injury_detail_screen");
        ObjectCache.getInstance().remove("incident_vehicle_detail_screen");
        ObjectCache.getInstance().remove("incident_report_5");
        ObjectCache.getInstance().remove("incident_injury_detail_screen_for_employee_activity");
        if (checkifDeviceIsTablet()) {

            replaceFragmentWithToolbar(reportFragment,"incident.module.report.fragment",true);

        } else {

            replaceFragment(reportFragment,"incident.module.report.fragment",true);
        }

    }

    /**
     * Shows one report read-only together with its near miss, which may be null. It caches the
     * report under incident_report_1 and removes three other report keys. It closes the progress
     * dialog before swapping fragments, so the dialog does not stay over the summary.
     */
    private void showSummaryFragment(IncidentReportEntity report, IncidentNearMissEntity nearMiss) {

        IncidentDetailFragment detailFragment = new IncidentDetailFragment();
        detailFragment.displayedReport = report;
        detailFragment.nearMissReadOnly = true;
        detailFragment.nearMissEntity = nearMiss;

        ObjectCache.getInstance().put("incident_report_1", report);
        ObjectCache.getInstance().remove("incident_report_5");
        ObjectCache.getInstance().remove("incident_report_7");
        ObjectCache.getInstance().remove("incident_report_8");

        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        if (checkifDeviceIsTablet()) {

            replaceFragmentWithToolbar(detailFragment,"incident.module.summary.fragment",true);
        } else {

            replaceFragment(detailFragment,"incident.module.summary.fragment",true);
        }
    }

    /**
     * Full refresh used by the reload menu item and by syncIfRequested. It runs the delete
     * statement that AttachmentEntity.deleteInfectedFilesAtModuleLevel builds for "406" and "15",
     * then puts the header into sync mode. It saves and refreshes, removes invisible reports,
     * requests the incident sync and the IMS permission sync, and rebinds the rows.
     */
    private void syncIncidents() {

        DatabaseManager.getInstance().execSql(AttachmentEntity.deleteInfectedFilesAtModuleLevel("406", String.valueOf(15)));

        this.syncMode = "sync";
        this.visibleTitle = true;

        // The header switches to sync mode before the data manager calls below start.
        refreshHeader(IncidentDataManager.getInstance().hasActive(),"sync");
        IncidentDataManager.getInstance().saveAndRefresh(Boolean.TRUE);

        IncidentDataManager.getInstance().removeInvisibleReports();

        IncidentDataManager.getInstance().requestIncidentSync(true);

        IncidentDataManager.getInstance().syncImsPermissions();
        ((MainActivity) getActivity()).setNavigationFlagO(true);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Opens a report in summary view. It shares its permission and confidentiality rules with
     * onListItemClick, but it also loads the report details first and clears the push data on
     * success.
     */
    private void openIncidentEntity(IncidentReportEntity incidentEntity) {

        IncidentNearMissEntity nearMiss = null;
        this.selectedIndex = null;
        this.viewType = "SUM";

        if (incidentEntity != null) {
            // Details are loaded before the near miss lookup and before CanView and the
            // confidential status are read below.
            IncidentDataManager.getInstance().loadReportDetails(incidentEntity);
        }

        if (incidentEntity != null && incidentEntity.IMSIncidentID != null) {
            nearMiss = IncidentDataManager.getInstance().getNearMissByReportId(incidentEntity.EntityId);
        }

        // A viewable report with status 2, the value bindItem draws with the confidential layout,
        // is not opened and gets no message; neither the push clear nor the dialog dismiss runs on
        // that path.
        long v = IncidentDataManager.getInstance().getConfidentialStatus(incidentEntity);
        if (incidentEntity != null && AppUtils.isTrue(incidentEntity.CanView)) {
            if (v != 2) {
                delayedClearPush();
                showSummaryFragment(incidentEntity, nearMiss);
            }
        } else {
            // A missing or non-viewable report: close the progress dialog. The permission dialog
            // appears only for a real entity, so a null report ends without any message.
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }


            if (incidentEntity != null) {
                showPermissionDeniedDialog();
            }
        }
    }

    /**
     * Tells other screens, through a local broadcast, to select the home icon. The extras are the
     * strings "true" and "false", not booleans, so receivers must read them with getStringExtra.
     * It is sent on every resume.
     */
    private void sendUpdateIconBroadcast() {

        Intent intent = new Intent("com.quarivo.update.icon");
        intent.putExtra("HOME_SELECTED", "true");
        intent.putExtra("CALENDAR_SELECTION", "false");
        intent.putExtra("HIDE_SCAN", "false");
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * The message and the OK button text come from LabelManager group 9. Pressing OK also closes
     * the progress dialog if it is still showing.
     */
    private void showPermissionDeniedDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setMessage(LabelManager.getInstance().getLabel("msgPermissionDenied", 9)).setTitle("Mobile Pro").setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (IncidentListFragment.this.progressDialog != null && IncidentListFragment.this.progressDialog.isShowing()) {
                    IncidentListFragment.this.progressDialog.dismiss();
                }
            }
        }).show();
    }

    /**
     * Opens the filter screen with the current filter, which may be null. The result comes back
     * through onFilterApplied because this fragment is set as the listener. The cached
     * bbs_detail_screen entry is removed before the screen opens.
     */
    private void showFilterFragment() {
        IncidentReportFilterFragment f = new IncidentReportFilterFragment();
        f.setOnFilterApplyListener(this);
        f.setFilter(this.searchFilter);



        ObjectCache.getInstance().remove("bbs_detail_screen");

        if (checkifDeviceIsTablet()) {
            // On tablets the back arrow is turned on for both this screen and the filter fragment
            // before it replaces this one.
            isEnableBackArrow = true;
            f.enableBackArrow = true;

            replaceFragmentWithToolbar(f, "incident.module.filter.fragment", true);
        } else {

            replaceFragment(f, "incident.module.filter.fragment", true);
        }
    }

    private void showOfflineDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // -1 is DialogInterface.BUTTON_POSITIVE, the only button this dialog sets.
                    case -1:
                        // Closes both the base class's progress and this fragment's progress
                        // dialog before closing the alert itself.
                        BaseFragment.cancleProgress();
                        IncidentListFragment.this.progressDialog.dismiss();
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(LabelManager.getInstance().getLabel("lblYouAreOffline", 9)).setMessage(LabelManager.getInstance().getLabel("lblLocationChangeNotSupported", 9)).setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), dialogClickListener).show();
    }

    /**
     * Decides on phones whether the add-incident item is visible. It asks
     * IncidentDataManager.hasAnySection and does not look at searchFilter.
     */
    private boolean hasActiveFilter() {

        return IncidentDataManager.getInstance().hasAnySection();
    }

    /**
     * When ModuleSyncManager no longer knows the module id, every fragment is popped and
     * MainFragment replaces this screen under the tag Main. A known module leaves everything
     * unchanged.
     */
    private void returnToMainIfMissing(int moduleId) {
        ModuleEntity module = ModuleSyncManager.getInstance().getModuleById((long) moduleId);
        if (module == null) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.popAllFragments();
            this.replaceFragment(new MainFragment(),"Main",true);
        }
    }

    private void syncIfRequested() {
        // Offline, nothing happens and syncOnResume keeps its value, so the request waits for a
        // later online resume.
        if (this.syncOnResume != null && HttpClient.getInstance().isOnline()) {
            showCenterProgressDialog();
            if (this.syncOnResume) {
                syncIncidents();
            }
            this.syncOnResume = null;
        }
    }

    /**
     * Sends the toolbar title as the module name plus the current row count; for example, 12 rows
     * give "Incident Management (12)". getItemCount runs the mode's count query again, which is
     * why select calls this after queuing a deletion.
     */
    private void updateTitleBar() {

        // On tablets the inherited back arrow flag is turned off before the title broadcast.
        if (checkifDeviceIsTablet()) {
            enableBackArrow = false;
        }

        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        intent.putExtra("key_title", title + " (" + adapter.getItemCount() + ")");
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * Keeps selectedIndex only while a push is pending; with neither push id set it is reset.
     */
    private void clearPendingIfNoPush() {
        if (this.pushIncidentId == null && this.pushLocationId == null) {
            this.selectedIndex = null;
        }
    }

    /**
     * Must run before the adapter binds rows, because bindItem reads dataManager for injury and
     * vehicle lookups.
     */
    private void initDataSource() {
        this.dataManager = IncidentDataManager.getInstance();
    }

    /**
     * Builds the list, the adapter and the progress dialog, then handles any push. A stored YES
     * under ISAvailableIMSListNavigation runs handlePushNavigation once. When offline with a push
     * pending, the method warns, opens the stored report or schedules clearing the push. It ends
     * by scheduling a menu and row refresh two seconds later.
     */
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;

        View rootView = inflater.inflate(LayoutIds.fragment_incident_list, container, false);

        this.typeIcons = new ArrayList();

        initDataSource();

        ModuleEntity module = ModuleSyncManager.getInstance().getModuleById(15L);
        // Without module 15 in ModuleSyncManager, the title falls back to a fixed name; otherwise
        // the module's abbreviated name is used.
        title = module == null ? "Incident Management" : module.AbbreviatedName;
        topProgressBar = rootView.findViewById(ResourceIds.topProgressBar);

        this.bottomProgressBar = rootView.findViewById(ResourceIds.bottomProgressBar);

        this.emptyText = rootView.findViewById(ResourceIds.incidentReportListCIsNoRows);

        this.emptyText.setTypeface(regularType);

        // Set before the adapter and its holders exist, because IncidentViewHolder reads these
        // static fields in its constructor.
        rowRegularType = regularType;
        rowBoldType = boldType;
        this.recyclerView = rootView.findViewById(ResourceIds.incidentReportRecyclerView);
        // The adapter reads its labels and the current language once, in its constructor, so those
        // values stay as they were when this view was built.
        this.adapter = new IncidentListAdapter();

        // Created before any push handling below, because handlePushNavigation and
        // openIncidentEntity show and dismiss it.
        this.progressDialog = new Dialog(getActivity());

        refreshHeader(IncidentDataManager.getInstance().hasActive(),"sync");

        this.recyclerView.setAdapter(adapter);
        clearPendingIfNoPush();
        setupLayoutManager();
        setupSwipeAndTouch(recyclerView);

        setHasOptionsMenu(true);
        // The retained instance keeps its fields, such as the push target, filter and mode flags,
        // across configuration changes such as rotation.
        setRetainInstance(true);

        updateTitleBar();

        if (checkifDeviceIsTablet()) {
            ((MainActivity) getActivity()).setMainVisible(false);
        }
        showDialogForLogOut();



        // The key is set to NO before the push is handled, so each stored YES triggers navigation
        // only once. syncOnResume is nulled so the following onResume does not also start a full
        // sync.
        if (SecureSettings.getInstance().getKeyValue("ISAvailableIMSListNavigation") != null && SecureSettings.getInstance().getKeyValue("ISAvailableIMSListNavigation").equals("YES")) {
            this.syncOnResume = null;
            SecureSettings.getInstance().setKeyValue("ISAvailableIMSListNavigation", "NO");

            handlePushNavigation();
        }


        // Offline with either push field set, there are three outcomes. A different location gets
        // this class's offline dialog. The same location with the report stored opens it.
        // Otherwise the push is cleared after a second and the activity's offline dialog is shown.
        if (!HttpClient.getInstance().isOnline() && (this.pushIncidentId != null || this.pushLocationId != null)) {

            LocationEntity currentLocation = LocationManager.getInstance().getCurrentLocation();

            if (!AppUtils.objectsEqual(String.valueOf(currentLocation.Id), this.pushLocationId)) {

                showOfflineDialog();

            } else if (this.pushIncidentUid != null && IncidentDataManager.getInstance().getIncidentReport(this.pushIncidentUid) != null) {

                this.syncOnResume = null;

                handlePushNavigation();

            } else {

                this.handler = new Handler();
                delayedClearPush();

                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();

                }

                ((MainActivity) getActivity()).showOfflineDialog();
            }
        }

        // Gives the first bind two seconds, then rebuilds the menu and rebinds all rows.
        scheduleOptionsRefresh();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Closed before the fragment is destroyed so the dialog window does not outlive it;
        // onPause and onStop close it too.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Every handled id returns true and unknown ids go to the superclass. The reset item nulls the
     * filter and refreshes the list at once, unlike the module settings receiver, which only nulls
     * it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ResourceIds.option_menu_add_incdnt_start) {
            showIncidentReport();
        } else if (id == ResourceIds.option_mnu_imsfilter_reload) {
            syncIncidents();
        } else if (id == ResourceIds.option_mnu_imsfilter_filter) {
            showFilterFragment();
        } else if (id == ResourceIds.option_mnu_imsfilter_getlocal) {
            doNothing();
        } else if (id == ResourceIds.option_mnu_imsfilter_clear) {
            this.searchFilter = null;
            refreshList(IncidentDataManager.getInstance().hasActive());
            invalidateOptionsMenu();
        } else if (id == ResourceIds.option_menu_manage_calendar_action_items) {
            // Opens the action item list for module 15 with adding allowed and a back arrow,
            // placed the same way as the other screens: with the toolbar on tablets, plainly on
            // phones.
            ActionItemsFragment fragment = new ActionItemsFragment();
            fragment.sourceModule = ActionItemForm.irisModule;
            fragment.hideAddButton = false;
            fragment.moduleId = 15L;
            fragment.enableBackArrow = true;
            if (checkifDeviceIsTablet()) {

                replaceFragmentWithToolbar(fragment,"capa.list.fragment",true);
            } else {

                replaceFragment(fragment,"capa.list.fragment",true);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        // Broadcasts that arrive while paused are not queued by LocalBroadcastManager, so anything
        // missed here is only seen through the refreshes that onResume starts.
        super.onPause();

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        // Removes each of the eight receivers that onResume registers. settingsChangedReceiver was
        // registered under two filters, and one unregister call removes both registrations.
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(getActivity());

        mgr.unregisterReceiver(this.settingsChangedReceiver);
        mgr.unregisterReceiver(this.incidentAssignedReceiver);
        mgr.unregisterReceiver(this.outboxChangeReceiver);
        mgr.unregisterReceiver(this.moduleSettingsReceiver);
        mgr.unregisterReceiver(this.moduleListReceiver);
        mgr.unregisterReceiver(this.binarySyncReceiver);
        mgr.unregisterReceiver(this.counterReceiver);
        mgr.unregisterReceiver(this.calendarActionItemReceiver);
    }

    /**
     * Runs on every invalidateOptionsMenu. It restyles item titles with label text and the regular
     * typeface, and sets visibility and enablement from the current state. menu.getItem(7) picks
     * the reset item by its position in incident_action_menu, so reordering that menu changes
     * which item gets the reset label.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem menuItem = menu.findItem(ResourceIds.option_menu_manage_calendar_action_items);
        SpannableString spannableString = new SpannableString(LabelManager.getInstance().getLabel("lblManageActionItems", 6));
        spannableString.setSpan(new StyledTypefaceSpan("", regularType), 0, spannableString.length(), 0);
        menuItem.setTitle(spannableString);
        menuItem.setVisible(true);

        MenuItem menuItem1 = menu.findItem(ResourceIds.option_menu_add_incdnt_start);
        MenuItem menuItem2 = menu.getItem(7);
        spannableString = new SpannableString(LabelManager.getInstance().getLabel("lblResetFilter", 9));
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#1B838B")), 0, spannableString.length(), 0);
        spannableString.setSpan(new StyledTypefaceSpan("", regularType), 0, spannableString.length(), 0);
        menuItem2.setTitle(spannableString);
        MenuItem menuItem4 = menu.findItem(ResourceIds.option_mnu_imsfilter_filter);
        spannableString = new SpannableString(LabelManager.getInstance().getLabel("lblFilterList", 9));
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#848E99")), 0, spannableString.length(), 0);
        spannableString.setSpan(new StyledTypefaceSpan("", regularType), 0, spannableString.length(), 0);
        menuItem4.setTitle(spannableString);
        MenuItem menuItem6 = menu.findItem(ResourceIds.option_menu_manage_incidents);
        spannableString = new SpannableString(LabelManager.getInstance().getLabel("lblManageIncidents", 15));
        spannableString.setSpan(new StyledTypefaceSpan("", regularType), 0, spannableString.length(), 0);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#1B838B")), 0, spannableString.length(), 0);
        menuItem6.setTitle(spannableString);
        // The add item is always hidden on tablets. On phones it shows only when hasActiveFilter
        // returns true.
        if (checkifDeviceIsTablet() ) {
            menuItem1.setVisible(false);
        } else {
            boolean hasAnyFilter = hasActiveFilter();

            menuItem1.setVisible(hasAnyFilter);
        }
        MenuItem menuItem10 = menu.findItem(ResourceIds.option_mnu_imsfilter_clear);
        if (menuItem10 != null) {
            // Shown only for a filter that is not the all-period one; a null filter hides it too.
            menuItem10.setVisible(this.searchFilter != null && !this.searchFilter.isAllPeriod());
        }

        MenuItem menuItem11 = menu.findItem(ResourceIds.option_mnu_imsfilter_reload);
        if (menuItem11 != null) {
            // Reload is enabled only when online with zero pending outbox items and zero binary
            // outbox items for module 15. For example, one pending attachment disables it, and the
            // icon alpha drops from 255 to 127.
            boolean isEnabled = HttpClient.getInstance().isOnline() && OutboxManager.getInstance().getPendingCountForModule(15) == 0 && BinaryOutboxManager.getInstance().countByModule(15) == 0;
            menuItem11.setEnabled(isEnabled);
            // mutate gives this item its own drawable state, so the alpha change does not reach
            // other users of the same icon drawable.
            menuItem11.getIcon().mutate().setAlpha(isEnabled ? 255 : 127);
        }



        // The icon item is always hidden; its title is still restyled below.
        MenuItem menuItem14= menu.findItem(ResourceIds.option_mnu_imsfilter_icon);
        if (menuItem14 != null) {
            menuItem14.setVisible(false);
        }

        spannableString = new SpannableString(menuItem14.getTitle());
        spannableString.setSpan(new StyledTypefaceSpan("", regularType), 0, spannableString.length(), 0);
        menuItem14.setTitle(spannableString);
        MenuItem menuItem15 = menu.findItem(ResourceIds.option_mnu_imsfilter_getlocal);
        spannableString = new SpannableString(menuItem15.getTitle());
        spannableString.setSpan(new StyledTypefaceSpan("", regularType), 0, spannableString.length(), 0);
        menuItem15.setTitle(spannableString);
    }

    /**
     * Receivers are registered here and removed in onPause, so only a resumed list reacts to
     * broadcasts. It resets viewType to LIST and MainFragment.resumed to false, refreshes the
     * header and the home icon, runs any requested sync, and rebuilds the menu.
     */
    @Override
    public void onResume() {
        super.onResume();

        MainFragment.resumed = false;

        this.viewType = "LIST";
        refreshHeader(IncidentDataManager.getInstance().hasActive(),"sync");

        sendUpdateIconBroadcast();

        // LocalBroadcastManager.getInstance keys on the application context, so registrations made
        // with the activity and broadcasts sent with AppContextHolder's context reach the same
        // manager.
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(getActivity());

        // Same receiver under two filters; its handler checks for either action.
        mgr.registerReceiver(this.settingsChangedReceiver, new IntentFilter("com.quarivo.incident.notification.listupdated"));

        mgr.registerReceiver(this.settingsChangedReceiver, new IntentFilter("com.quarivo.module.iims.manager.notification.lookups.updated"));

        mgr.registerReceiver(this.incidentAssignedReceiver, new IntentFilter("com.quarivo.wellnesscheck.notification.incidentidassigned"));

        mgr.registerReceiver(this.outboxChangeReceiver, new IntentFilter("com.quarivo.outbox.manager.notification.change"));

        mgr.registerReceiver(this.binarySyncReceiver, new IntentFilter("com.quarivo.binaryoutboxmanager.startsync"));

        mgr.registerReceiver(this.moduleSettingsReceiver, new IntentFilter("com.quarivo.module.manager.notification.settings.updated"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.moduleListReceiver, new IntentFilter("com.quarivo.moduleprovider.notification.list.updated"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.counterReceiver, new IntentFilter("com.quarivo.mobilepro.counter"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.calendarActionItemReceiver, new IntentFilter("com.quarivo.calendarentity.notification.calendarimssourceactionitem"));

        syncIfRequested();
        invalidateOptionsMenu();
    }

    @Override
    public void onStop() {
        // Closed again when stopped, in case it was reshown after onPause.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Scrolling up asks for older incidents and scrolling down asks for the latest. Both put the
     * header into download mode and set the activity's navigation flag first.
     */
    @Override
    protected void onScrollUp() {
        syncMode = "download";
        refreshHeader(IncidentDataManager.getInstance().hasActive(),"download");
        ((MainActivity) getActivity()).setNavigationFlagO(true);
        IncidentDataManager.getInstance().syncOlderIncidents();
    }

    @Override
    protected void onScrollDown() {
        syncMode = "download";
        refreshHeader(IncidentDataManager.getInstance().hasActive(),"download");
        ((MainActivity) getActivity()).setNavigationFlagO(true);
        IncidentDataManager.getInstance().requestLatestIncidents();
    }

    /**
     * Uses the load* counterparts of the get* calls in reportAt, with the same mode precedence and
     * filter. Unlike openIncidentEntity, it neither loads details nor clears the push. A null
     * report also gets the permission-denied dialog.
     */
    @Override
    protected void onListItemClick(int position) {
        IncidentNearMissEntity nearMiss = null;
        this.selectedIndex = null;
        this.viewType = "SUM";
        this.visibleTitle = false;

        IncidentDataManager dataManager = IncidentDataManager.getInstance();

        IncidentReportEntity selectedReport;
        if (this.recentOnly) {
            selectedReport = dataManager.loadNewIncidentReport((long) position, this.searchFilter);
        } else if (this.isSingleRecordFilter) {
            selectedReport = dataManager.loadIncidentReportDetail((long) position, this.searchFilter);
        } else if (this.isDepartmentFilter) {
            selectedReport = dataManager.loadNearMissReport((long) position, this.searchFilter);
        } else {
            selectedReport = dataManager.loadIncidentReport((long) position, this.searchFilter);
        }

        if (selectedReport != null && selectedReport.IMSIncidentID != null) {
            nearMiss = dataManager.getNearMissByReportId(selectedReport.EntityId);
        }

        long v = IncidentDataManager.getInstance().getConfidentialStatus(selectedReport);
        if (selectedReport != null && AppUtils.isTrue(selectedReport.CanView)) {
            // Status 2 blocks opening here too, silently, just as canSelect blocks swipe deletion
            // for it.
            if (v != 2) {
                showSummaryFragment(selectedReport, nearMiss);
            }
        } else {
            showPermissionDeniedDialog();
        }
    }

    /**
     * Stores the filter without refreshing the list; the list reflects it from the next rebind.
     * Only preset code 1100 also requests a sync of incidents between the filter's start and end
     * dates. A null filter is stored and skips the sync.
     */
    @Override
    public void onFilterApplied(IncidentSearchFilter filter) {
        this.searchFilter = filter;
        if (filter != null && filter.getPresetCode().equalsIgnoreCase("1100")) {
            IncidentDataManager.getInstance().syncIncidentsInRange(filter.getStartDate(), filter.getEndDate());
        }
    }

    /**
     * Inflates the action menu and translates it, then retitles the first item, by position, with
     * the lblAll label in the fixed colour and the regular typeface.
     */
    @Override
    public void onCreateOptionsMenu(Menu Menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(Menu, menuInflater);
        menuInflater.inflate(MenuIds.incident_action_menu, Menu);

        ControlTranslator.translateMenu(Menu);

        int menuIndex = 0;
        MenuItem item = Menu.getItem(menuIndex);

        SpannableString menuItemTitle = new SpannableString(LabelManager.getInstance().getLabel("lblAll", 6));
        menuItemTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#1B838B")), 0, menuItemTitle.length(), 0);
        menuItemTitle.setSpan(new StyledTypefaceSpan("", regularType), 0, menuItemTitle.length(), 0);
        item.setTitle(menuItemTitle);
    }

    /**
     * SelectableAdapter drives swipe selection: canSelect decides whether a row may be removed and
     * select removes it. The labels and language captured in the constructor keep their values
     * until onCreateView builds a new adapter.
     */
    private class IncidentListAdapter extends SelectableAdapter {
        private final Typeface materialIcons = Typeface.createFromAsset(IncidentListFragment.this.getActivity().getAssets(), "fonts/MaterialIcons-Regular.ttf");
        private final int hamburgerColor = IncidentListFragment.this.getResources().getColor(ColorIds.actionbar_hamburger_bgcolor);
        private final String todayLabel;
        private final String yesterdayLabel;
        private LanguageEntity language;
        private final String deleteLabel;

        IncidentListAdapter() {
            this.todayLabel = LabelManager.getInstance().getLabel("lblToday", 9);
            this.yesterdayLabel = LabelManager.getInstance().getLabel("lblYesterday", 9);
            this.language = LanguageManager.getInstance().getCurrentLanguage();
            this.deleteLabel = LabelManager.getInstance().getLabel("lblDelete", 9);
        }

        /**
         * Single-colour RatingStyle drawable used as the status badge icon; all five colour
         * arguments get the same value.
         */
        private Drawable createIcon(int color) {
            return new RatingStyle(color, color, color, color, color, 20.0F, 0);

        }

        /**
         * Shows the action item control with the label and a badge in the given colour only when
         * the label is non-empty. bindItem hides the control just before calling this, so an empty
         * or null label leaves it hidden.
         */
        private void bindStatusBadge(IncidentViewHolder holder, String label, int color, long status, IncidentReportEntity report, Boolean flag) {
            if (label != null && !label.equals("")) {
                IncidentViewHolder.getActionItemControl(holder).setVisibility(View.VISIBLE);
                IncidentViewHolder.getActionItemControl(holder).bindActionItem(IncidentViewHolder.getActionItemControl(holder), label, createIcon(color), ColorIds.actionbar_bg_color, report, flag);
            }
        }

        /** The report shown at position, from the list that this screen's mode shows. */
        private IncidentReportEntity reportAt(int position) {
            IncidentDataManager dataManager = IncidentDataManager.getInstance();
            IncidentReportEntity report;
            if (IncidentListFragment.this.recentOnly) {
                report = dataManager.getRecentIncidentReport((long) position, IncidentListFragment.this.searchFilter);
            } else if (IncidentListFragment.this.isSingleRecordFilter) {
                report = dataManager.getReportByDetailReportStatus((long) position, IncidentListFragment.this.searchFilter);
            } else if (IncidentListFragment.this.isDepartmentFilter) {
                report = dataManager.getReportByImsClaimStatus((long) position, IncidentListFragment.this.searchFilter);
            } else {
                report = dataManager.getReportByIndex((long) position, IncidentListFragment.this.searchFilter);
            }
            return report;
        }

        /**
         * Without report permission, a missing report, or one whose IncidentLockYN is null or 1,
         * cannot be swiped. Otherwise the report must exist, have CanDelete set and have a
         * confidential status other than 2. For example, with permission granted, CanDelete true
         * and status 1, the row is selectable.
         */
        @Override
        public boolean canSelect(int position) {
            IncidentDataManager dataManager = IncidentDataManager.getInstance();

            IncidentReportEntity report = reportAt(position);

            long status = dataManager.getConfidentialStatus(report);

            if (!IncidentDataManager.getInstance().isReportPermissionGranted()) {
                if (report == null || (report.IncidentLockYN == null || report.IncidentLockYN == 1)) {
                    return false;
                }
            }


            return report != null && report.CanDelete && status != 2;
        }

        /**
         * Requires a non-null report at the position, which canSelect ensures by returning false
         * for null. The rows after the removed one are notified first, then the removal. After
         * that the deletion is queued with the data manager and the title count is recomputed.
         */
        @Override
        public void select(int position) {
            IncidentDataManager dataManager = IncidentDataManager.getInstance();
            IncidentReportEntity report = reportAt(position);

            long status = dataManager.getConfidentialStatus(report);

            if (report.CanDelete && status != 2) {
                notifyItemRangeChanged(position + 1, getItemCount() - position - 1);
                notifyItemRemoved(position);
                dataManager.queueReportDeletion(report);
                IncidentListFragment.this.updateTitleBar();
            }
        }

        /**
         * Fills one recycled card, so every branch sets visibility and text explicitly.
         * Confidential status 2 swaps the content for the confidential layout, and 1 shows the
         * lock glyph. Then, for a non-null report, it fills the title, date and department, the
         * detail, investigation, injury, action item and claim indicators, the type icons, the
         * status badge and the attachment icon.
         */
        public void bindItem(IncidentViewHolder holder, int position) {
            IncidentDataManager dataManager = IncidentDataManager.getInstance();

            // A recycled holder still has the previous row's type icons, so both the shared list
            // and the layout are emptied before this row adds its own.
            IncidentListFragment.this.typeIcons.clear();
            IncidentViewHolder.getActionsLayout(holder).removeAllViews();

            LabelManager labelManager = LabelManager.getInstance();
            IncidentReportEntity report = reportAt(position);

            labelManager.getLabel("lblNumberofEmployeesIndividualInvolved", 15);
            long status = IncidentDataManager.getInstance().getConfidentialStatus(report);

            if (status == 2) {
                IncidentViewHolder.getContentLayout(holder).setVisibility(View.GONE);
                IncidentViewHolder.getConfidentialLayout(holder).setVisibility(View.VISIBLE);
                IncidentViewHolder.getConfidentialLabel(holder).setText(labelManager.getLabel("lblConfidential", 15));
                // The character is drawn with the icon font that onCreateViewHolder sets on this
                // view.
                IncidentViewHolder.getConfidentialText(holder).setText("\uf0c7");
                IncidentViewHolder.getConfidentialText(holder).setTextColor(IncidentViewHolder.getConfidentialText(holder).getResources().getColor(ColorIds.actionbar_bg_color));
            } else {

                // The hidden fields below are still filled for a status 2 report; only the layout
                // swap above hides them.
                IncidentViewHolder.getContentLayout(holder).setVisibility(View.VISIBLE);

                IncidentViewHolder.getConfidentialLayout(holder).setVisibility(View.GONE);
                if (status == 1) {
                    IncidentViewHolder.getLockedText(holder).setVisibility(View.VISIBLE);
                    IncidentViewHolder.getLockedText(holder).setText("\uf0c7");
                    IncidentViewHolder.getLockedText(holder).setTextColor(IncidentViewHolder.getConfidentialText(holder).getResources().getColor(ColorIds.actionbar_bg_color));
                } else {
                    IncidentViewHolder.getLockedText(holder).setVisibility(View.GONE);
                }
            }

            if (report != null) {
                holder.titleView.setText(report.IncidentTitle);
                holder.titleView.setContentDescription("IMS_TITLE");
                // The date is formatted relative to today using the captured language and the
                // today and yesterday labels.
                holder.dateView.setText(AppUtils.formatRelativeDate(report.IncidentDate, this.language, this.todayLabel, this.yesterdayLabel));

                // An empty department hierarchy shows "-- " whether or not the department-type
                // setting is enabled.
                String locationName = dataManager.getDepartmentHierarchy(report.DepartmentID);

                if (ModuleSyncManager.getInstance().isSettingEnabled("WRAIMS_INCIDENT_DEPARTMENT_TYPE_DEPT", Long.valueOf(15L), true)) {

                    boolean isEmptyDept = locationName.equals("");
                    if (isEmptyDept) {
                        locationName = "-- ";
                    }
                } else {

                    if (locationName.equals("")) {
                        locationName = "-- ";
                    }
                }
                holder.departmentView.setText(locationName);

                IncidentViewHolder.getInvestigationLabel(holder).setText(LabelManager.getInstance().getLabel("lblInvestigation", 15) + ": ");

                IncidentViewHolder.getClaimsLabel(holder).setText(LabelManager.getInstance().getLabel("lblClaims", 15) + ": ");

                IncidentViewHolder.getCaseLabel(holder).setText(LabelManager.getInstance().getLabel("lblCase", 15) + ": ");

                IncidentViewHolder.getActionItemsLabel(holder).setText(LabelManager.getInstance().getLabel("lblActionItems", 6) + ": ");

                IncidentViewHolder.getDetailReportLabel(holder).setText(LabelManager.getInstance().getLabel("lblDetailReport", 15) + ": ");

                //detail report status

                if (report.DetailReportStatus == 1000) {
                    // DetailReportStatus 1000 is the only value for which the investigation,
                    // action item and claim sections below are filled from data. For 1001, 1002
                    // and any other value, those fields are reset to "--" with their icons hidden,
                    // and the later sections leave them that way.
                    IncidentViewHolder.getStatusIcon(holder).setImageResource(DrawableRes.baseline_check_circle_white_24dp);
                    IncidentViewHolder.getStatusIcon(holder).setContentDescription("Complete");

                } else if (report.DetailReportStatus == 1001) {
                    IncidentViewHolder.getStatusIcon(holder).setImageResource(DrawableRes.baseline_highlight_off_white_24dp);
                    IncidentViewHolder.getDetailStatusValue(holder).setText("--");
                    IncidentViewHolder.getStatusIcon(holder).setContentDescription("incomplete");
                    IncidentViewHolder.getStatusIcon(holder).setContentDescription("");
                    IncidentViewHolder.getDetailStatusValue(holder).setVisibility(View.VISIBLE);
                    IncidentViewHolder.getActionItemIcon(holder).setVisibility(View.GONE);
                    IncidentViewHolder.getInvestigationStatusText(holder).setText("--");
                    IncidentViewHolder.getInvestigationStatusText(holder).setVisibility(View.VISIBLE);
                    IncidentViewHolder.getInvestigationIcon(holder).setVisibility(View.GONE);
                    IncidentViewHolder.getValueText(holder).setText("--");
                    IncidentViewHolder.getValueText(holder).setVisibility(View.VISIBLE);
                    IncidentViewHolder.getClaimIcon(holder).setVisibility(View.GONE);
                } else if (report.DetailReportStatus == 1002) {
                    IncidentViewHolder.getStatusIcon(holder).setImageResource(DrawableRes.baseline_mode_edit_white_24dp);
                    IncidentViewHolder.getStatusIcon(holder).setContentDescription("draft");
                    IncidentViewHolder.getDetailStatusValue(holder).setText("--");
                    IncidentViewHolder.getDetailStatusValue(holder).setVisibility(View.VISIBLE);
                    IncidentViewHolder.getActionItemIcon(holder).setVisibility(View.GONE);
                    IncidentViewHolder.getInvestigationStatusText(holder).setVisibility(View.VISIBLE);
                    IncidentViewHolder.getInvestigationStatusText(holder).setText("--");
                    IncidentViewHolder.getInvestigationIcon(holder).setVisibility(View.GONE);
                    IncidentViewHolder.getValueText(holder).setText("--");
                    IncidentViewHolder.getValueText(holder).setVisibility(View.VISIBLE);
                    IncidentViewHolder.getClaimIcon(holder).setVisibility(View.GONE);
                } else {
                    // Any unlisted status also shows the detail status text view, which 1000, 1001
                    // and 1002 do not touch.
                    IncidentViewHolder.getDetailStatusText(holder).setVisibility(View.VISIBLE);
                    IncidentViewHolder.getStatusIcon(holder).setVisibility(View.VISIBLE);
                    IncidentViewHolder.getDetailStatusText(holder).setText("--");
                    IncidentViewHolder.getDetailStatusValue(holder).setText("--");
                    IncidentViewHolder.getDetailStatusValue(holder).setVisibility(View.VISIBLE);
                    IncidentViewHolder.getActionItemIcon(holder).setVisibility(View.GONE);
                    IncidentViewHolder.getInvestigationStatusText(holder).setText("--");
                    IncidentViewHolder.getInvestigationStatusText(holder).setVisibility(View.VISIBLE);
                    IncidentViewHolder.getInvestigationIcon(holder).setVisibility(View.GONE);
                    IncidentViewHolder.getValueText(holder).setText("--");
                    IncidentViewHolder.getValueText(holder).setVisibility(View.VISIBLE);
                    IncidentViewHolder.getClaimIcon(holder).setVisibility(View.GONE);
                }

                //investigation status

                if (report.DetailReportStatus == 1000) {
                    // Reached only for a 1000 detail report. Investigation 1000 shows the check
                    // icon and 1002 shows "--" text; 1001 or any other value shows the
                    // highlight-off icon.
                    if (report.InvestigationReportStatus == 1000) {
                        IncidentViewHolder.getInvestigationIcon(holder).setVisibility(View.VISIBLE);
                        IncidentViewHolder.getInvestigationIcon(holder).setImageResource(DrawableRes.baseline_check_circle_white_24dp);
                        IncidentViewHolder.getInvestigationIcon(holder).setContentDescription("Investigation_Complete");
                        IncidentViewHolder.getInvestigationStatusText(holder).setVisibility(View.GONE);
                    } else if (report.InvestigationReportStatus == 1001) {
                        IncidentViewHolder.getInvestigationIcon(holder).setVisibility(View.VISIBLE);
                        IncidentViewHolder.getInvestigationIcon(holder).setImageResource(DrawableRes.baseline_highlight_off_white_24dp);
                        IncidentViewHolder.getInvestigationIcon(holder).setContentDescription("Investigation_Incomplete");
                        IncidentViewHolder.getInvestigationStatusText(holder).setVisibility(View.GONE);

                    } else if (report.InvestigationReportStatus == 1002) {
                        IncidentViewHolder.getInvestigationIcon(holder).setVisibility(View.GONE);
                        IncidentViewHolder.getInvestigationStatusText(holder).setVisibility(View.VISIBLE);
                        IncidentViewHolder.getInvestigationStatusText(holder).setText("--");

                    } else {
                        IncidentViewHolder.getInvestigationIcon(holder).setVisibility(View.VISIBLE);
                        IncidentViewHolder.getInvestigationIcon(holder).setImageResource(DrawableRes.baseline_highlight_off_white_24dp);
                        IncidentViewHolder.getInvestigationIcon(holder).setContentDescription("Investigation_Incomplete");
                        IncidentViewHolder.getInvestigationStatusText(holder).setVisibility(View.GONE);
                    }
                } else {
                    IncidentViewHolder.getInvestigationStatusText(holder).setVisibility(View.VISIBLE);
                    IncidentViewHolder.getInvestigationStatusText(holder).setText("--");
                    IncidentViewHolder.getInvestigationIcon(holder).setVisibility(View.GONE);
                }
                // With detail 1000, more than one involved employee shows lblMultiple. Exactly one
                // shows the type 19 lookup description for that employee's MostSevereCaseID, or
                // "-" from querySingleString when no lookup row exists. No employees, no injury
                // record, or a case id of null or 0 all show "--".
                if (!report.Injury) {
                    IncidentViewHolder.getInjuryLayout(holder).setVisibility(View.GONE);
                } else {

                    IncidentViewHolder.getInjuryLayout(holder).setVisibility(View.VISIBLE);
                    if (report.DetailReportStatus == 1000) {
                        ArrayList employees = IncidentDataManager.getInstance().getEmployeesInvolved2(report.EntityId);
                        if (employees.size()>1) {

                            IncidentViewHolder.getInjuryText(holder).setText(LabelManager.getInstance().getLabel("lblMultiple", 15));
                        } else if (employees.size() == 1) {
                            IncidentInjuryEntity injury = IncidentListFragment.this.dataManager.getInjuryByEmployeeEntityId(((IncidentEmployeeInvolvedEntity) employees.get(0)).EntityId);
                            if (injury == null || (!AppUtils.objectsEqual(injury.MostSevereCaseID, null) && !AppUtils.objectsEqual(injury.MostSevereCaseID, 0L))) {
                                if (injury != null) {
                                    IncidentViewHolder.getInjuryText(holder).setText(IncidentListFragment.this.querySingleString("select Description from imslookups where Type=19 and Id='" + injury.MostSevereCaseID + "'"));
                                } else {
                                    IncidentViewHolder.getInjuryText(holder).setText("--");
                                }
                            } else {
                                IncidentViewHolder.getInjuryText(holder).setText("--");
                            }
                        } else {
                            IncidentViewHolder.getInjuryText(holder).setText("--");
                        }
                    } else {
                        IncidentViewHolder.getInjuryText(holder).setText("--");
                    }
                }

                // For a 1000 report with action items, the icon is picked by precedence. Any 1003
                // item past its due date gives ic_circle_red. Otherwise any 1003 item gives
                // ic_circle_blue, and all items being 1002 gives yellow tinted #FFC133. Otherwise
                // any 1004 item completed after its due date gives yellow tinted #E87C1D, and
                // anything else gives yellow tinted #4CAF50. For example, items 1002 and 1004
                // completed late give #E87C1D.
                if (report.DetailReportStatus == 1000) {

                    //action item status


                    IncidentViewHolder.getActionItemIcon(holder).setVisibility(View.VISIBLE);
                    IncidentViewHolder.getDetailStatusValue(holder).setVisibility(View.GONE);
                    ArrayList calendarActionItems = IncidentListFragment.this.queryCalendarActionItems(report.EntityId);

                    if (calendarActionItems.size() > 0) {
                        boolean noOverdue = true;
                        boolean noActive;
                        boolean allPending;
                        boolean onTime;

                        Iterator iterator = calendarActionItems.iterator();

                        while (iterator.hasNext()) {
                            CalendarActionItemEntity actionItem = (CalendarActionItemEntity) iterator.next();
                            // after is strict, so an item due at exactly the converted current
                            // time is not yet overdue.
                            Date now = AppUtils.toLocalDate(new Date());

                            if (actionItem.ActionItemStatusId == 1003 && actionItem.ActionItemDueDate != null && now.after(actionItem.ActionItemDueDate)) {
                                noOverdue = false;
                                break;
                            }
                        }

                        // When an item is overdue, the three other flags below are set only to
                        // satisfy Java's definite assignment; the red branch is taken before they
                        // are read.
                        if (noOverdue) {
                            noActive = true;
                            for (Object o : calendarActionItems) {
                                CalendarActionItemEntity item = (CalendarActionItemEntity) o;

                                if (item.ActionItemStatusId == 1003) {
                                    noActive = false;
                                    break;
                                }
                            }

                            // allPending is only worked out when no item is 1003; otherwise it
                            // stays true, which does not matter because the blue branch is checked
                            // first.
                            allPending = true;
                            if (noActive) {
                                for (Object o : calendarActionItems) {
                                    CalendarActionItemEntity item = (CalendarActionItemEntity) o;

                                    if (item.ActionItemStatusId != 1002) {
                                        allPending = false;
                                        break;
                                    }
                                }
                            }

                            // onTime is only worked out when not every item is 1002; in that case
                            // the yellow #FFC133 branch is taken before it is read.
                            onTime = true;

                            if (!allPending) {
                                for (Object o : calendarActionItems) {
                                    CalendarActionItemEntity item = (CalendarActionItemEntity) o;

                                    if (item.ActionItemStatusId == 1004) {
                                        Date dueDate = AppUtils.toLocalDate(item.ActionItemDueDate);
                                        Date completedDate = AppUtils.toLocalDate(item.CompletedDate);

                                        // Both dates must be present, and compareTo greater than 0
                                        // is strict, so an item completed on its due date still
                                        // counts as on time.
                                        if (item.ActionItemDueDate != null && item.CompletedDate != null && completedDate.compareTo(dueDate) > 0) {
                                            onTime = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            noActive = true;
                            allPending = true;
                            onTime = true;
                        }

                        if (!noOverdue) {
                            IncidentViewHolder.getActionItemIcon(holder).setVisibility(View.VISIBLE);
                            IncidentViewHolder.getDetailStatusValue(holder).setVisibility(View.GONE);

                            IncidentViewHolder.getActionItemIcon(holder).setImageResource(DrawableRes.ic_circle_red);
                            IncidentViewHolder.getActionItemIcon(holder).setColorFilter(Color.parseColor("#D54646"));
                        } else if (!noActive) {
                            IncidentViewHolder.getActionItemIcon(holder).setVisibility(View.VISIBLE);
                            IncidentViewHolder.getDetailStatusValue(holder).setVisibility(View.GONE);
                            IncidentViewHolder.getActionItemIcon(holder).setImageResource(DrawableRes.ic_circle_blue);
                            IncidentViewHolder.getActionItemIcon(holder).setColorFilter(Color.parseColor("#0D53BF"));
                        } else if (allPending) {
                            IncidentViewHolder.getActionItemIcon(holder).setVisibility(View.VISIBLE);
                            IncidentViewHolder.getDetailStatusValue(holder).setVisibility(View.GONE);
                            IncidentViewHolder.getActionItemIcon(holder).setImageResource(DrawableRes.ic_circle_yellow);
                            IncidentViewHolder.getActionItemIcon(holder).setColorFilter(Color.parseColor("#FFC133"));
                        } else if (!onTime) {
                            IncidentViewHolder.getActionItemIcon(holder).setVisibility(View.VISIBLE);
                            IncidentViewHolder.getDetailStatusValue(holder).setVisibility(View.GONE);
                            IncidentViewHolder.getActionItemIcon(holder).setImageResource(DrawableRes.ic_circle_yellow);
                            IncidentViewHolder.getActionItemIcon(holder).setColorFilter(Color.parseColor("#E87C1D"));
                        } else {
                            IncidentViewHolder.getActionItemIcon(holder).setVisibility(View.VISIBLE);
                            IncidentViewHolder.getDetailStatusValue(holder).setVisibility(View.GONE);
                            IncidentViewHolder.getActionItemIcon(holder).setImageResource(DrawableRes.ic_circle_yellow);
                            IncidentViewHolder.getActionItemIcon(holder).setColorFilter(Color.parseColor("#4CAF50"));
                        }
                    } else {
                        // A 1000 report with no action items shows "--" text instead of an icon.
                        IncidentViewHolder.getActionItemIcon(holder).setVisibility(View.GONE);
                        IncidentViewHolder.getDetailStatusValue(holder).setVisibility(View.VISIBLE);
                        IncidentViewHolder.getDetailStatusValue(holder).setText("--");
                    }
                } else {
                    IncidentViewHolder.getActionItemIcon(holder).setVisibility(View.GONE);
                    IncidentViewHolder.getDetailStatusValue(holder).setVisibility(View.VISIBLE);
                    IncidentViewHolder.getDetailStatusValue(holder).setText("--");
                }

                //claims upload and count

                if (report.DetailReportStatus == 1000) {
                    // Both injury and vehicle: the count is injuries flagged SubmitWCCYN, counted
                    // only with permission (153, 15, 151031) and at least one employee, plus
                    // vehicles with VehicleClaimYN 1000, counted only with permission (154010, 15,
                    // 637). The done icon needs both submission flags to stay true. For example,
                    // two flagged injuries and one claimed vehicle show "(3)".
                    if (report.Injury && report.Vehicle) {
                        IncidentViewHolder.getClaimLayout(holder).setVisibility(View.VISIBLE);

                        boolean injuryClaimSubmitted = SecurityProvider.getInstance().hasPermission(153L, 15L, 151031L);
                        ArrayList employees = IncidentDataManager.getInstance().getEmployeesInvolved2(report.EntityId);

                        int totalActiveClaims = 0;
                        boolean allClaimsSubmitted = true;
                        int allInjuriesSubmitted = 0;
                        boolean allSubmitted = true;

                        if (injuryClaimSubmitted && employees.size() > 0) {
                            for (Object o : employees) {
                                IncidentEmployeeInvolvedEntity emp = (IncidentEmployeeInvolvedEntity) o;

                                IncidentInjuryEntity inc = IncidentListFragment.this.dataManager.getInjuryByEmployeeEntityId(emp.EntityId);
                                if (!(inc == null || !inc.SubmitWCCYN)) {
                                    ++allInjuriesSubmitted;
                                }
                            }

                            for (Object o : employees) {
                                IncidentEmployeeInvolvedEntity employee = (IncidentEmployeeInvolvedEntity) o;

                                IncidentInjuryEntity inc = IncidentListFragment.this.dataManager.getInjuryByEmployeeEntityId(employee.EntityId);
                                if (inc != null && inc.SubmitWCCYN) {
                                    // Only injuries flagged SubmitWCCYN are checked here; the
                                    // first one whose ClaimStatus is not "Submitted" ends the
                                    // loop.
                                    if (!(inc.ClaimStatus != null && inc.ClaimStatus != "" && inc.ClaimStatus.equals("Submitted"))) {
                                        allSubmitted = false;
                                        break;
                                    }
                                }
                            }
                        }


                        boolean claimVehicle = SecurityProvider.getInstance().hasPermission(154010L, 15L, 637L);

                        if (claimVehicle) {
                            ArrayList vehicles = IncidentListFragment.this.dataManager.getVehicles(report.EntityId);
                            for (Object o : vehicles) {
                                IncidentVehicleEntity vehicle = (IncidentVehicleEntity) o;

                                if (!(vehicle == null || vehicle.VehicleClaimYN == null) && vehicle.VehicleClaimYN == 1000) {
                                    ++totalActiveClaims;
                                }
                            }

                            for (Object o : vehicles) {
                                IncidentVehicleEntity vehicle = (IncidentVehicleEntity) o;

                                // Every vehicle in the list, claimed or not, must have ClaimStatus
                                // "Submitted" for allClaimsSubmitted to stay true.
                                if (!(vehicle.ClaimStatus != null && vehicle.ClaimStatus != "" && vehicle.ClaimStatus.equals("Submitted"))) {
                                    allClaimsSubmitted = false;
                                    break;
                                }
                            }
                        }

                        int claimCount = allInjuriesSubmitted + totalActiveClaims;
                        if (claimCount == 0) {
                            IncidentViewHolder.getClaimIcon(holder).setVisibility(View.GONE);
                            IncidentViewHolder.getCountText(holder).setVisibility(View.VISIBLE);
                            IncidentViewHolder.getCountText(holder).setText("--");
                        } else {
                            IncidentViewHolder.getClaimIcon(holder).setVisibility(View.VISIBLE);
                            IncidentViewHolder.getCountText(holder).setVisibility(View.VISIBLE);
                            if (allClaimsSubmitted && allSubmitted) {
                                IncidentViewHolder.getClaimIcon(holder).setImageResource(DrawableRes.ic_cloud_done_black_24dp);
                            } else {
                                IncidentViewHolder.getClaimIcon(holder).setImageResource(DrawableRes.baseline_cloud_upload_black_24dp);
                            }
                            IncidentViewHolder.getCountText(holder).setText("(" + claimCount + ")");
                        }
                    } else if (report.Injury) {
                        // Injury only: unlike the combined case, allSuccess needs every employee
                        // with any injury record, flagged or not, to have ClaimStatus "Submitted".
                        // Employees without a record are skipped.
                        IncidentViewHolder.getClaimLayout(holder).setVisibility(View.VISIBLE);

                        boolean injuryClaimSubmitted = SecurityProvider.getInstance().hasPermission(153L, 15L, 151031L);

                        ArrayList employeesInvolved = IncidentDataManager.getInstance().getEmployeesInvolved2(report.EntityId);

                        int claimCount = 0;
                        boolean allSuccess = true;
                        // Without the permission, or with no employees, the claim count shows "--"
                        // without an icon.
                        if (injuryClaimSubmitted && employeesInvolved.size() > 0) {
                            for (Object obj : employeesInvolved) {
                                IncidentEmployeeInvolvedEntity employee = (IncidentEmployeeInvolvedEntity) obj;

                                IncidentInjuryEntity injury = IncidentListFragment.this.dataManager.getInjuryByEmployeeEntityId(employee.EntityId);
                                if (!(injury == null || !injury.SubmitWCCYN)) {
                                    ++claimCount;
                                }
                            }

                            for (Object object : employeesInvolved) {
                                IncidentEmployeeInvolvedEntity employee = (IncidentEmployeeInvolvedEntity) object;
                                IncidentInjuryEntity injury = IncidentListFragment.this.dataManager.getInjuryByEmployeeEntityId(employee.EntityId);
                                if (injury != null) {
                                    if (injury.ClaimStatus == null || !injury.ClaimStatus.equals("Submitted")) {
                                        allSuccess = false;
                                        break;
                                    }
                                }
                            }

                            if (claimCount == 0) {
                                IncidentViewHolder.getClaimIcon(holder).setVisibility(View.GONE);
                                IncidentViewHolder.getCountText(holder).setVisibility(View.VISIBLE);
                                IncidentViewHolder.getCountText(holder).setText("--");
                            } else {
                                IncidentViewHolder.getClaimIcon(holder).setVisibility(View.VISIBLE);
                                IncidentViewHolder.getCountText(holder).setVisibility(View.VISIBLE);
                                if (allSuccess) {
                                    IncidentViewHolder.getClaimIcon(holder).setImageResource(DrawableRes.ic_cloud_done_black_24dp);
                                } else {
                                    IncidentViewHolder.getClaimIcon(holder).setImageResource(DrawableRes.baseline_cloud_upload_black_24dp);
                                }

                                IncidentViewHolder.getCountText(holder).setText("(" + claimCount + ")");
                            }
                        } else {
                            IncidentViewHolder.getClaimIcon(holder).setVisibility(View.GONE);
                            IncidentViewHolder.getCountText(holder).setVisibility(View.VISIBLE);
                            IncidentViewHolder.getCountText(holder).setText("--");
                        }
                    } else if (report.Vehicle) {
                        // Vehicle only: the count is vehicles with VehicleClaimYN 1000, and the
                        // done icon needs every vehicle's ClaimStatus to equal "Submitted", with
                        // null failing. For example, VehicleClaimYN values 1000, 1000 and null
                        // show "(2)".
                        IncidentViewHolder.getClaimLayout(holder).setVisibility(View.VISIBLE);

                        boolean claimVehicle = SecurityProvider.getInstance().hasPermission(154010L, 15L, 637L);

                        if (claimVehicle) {
                            ArrayList vehicles = IncidentListFragment.this.dataManager.getVehicles(report.EntityId);

                            int claimCount = 0;
                            boolean allSuccess = true;
                            for (int i = 0; i < vehicles.size(); i++) {
                                IncidentVehicleEntity vehicleEntity = (IncidentVehicleEntity) vehicles.get(i);
                                if (vehicleEntity != null && vehicleEntity.VehicleClaimYN != null && vehicleEntity.VehicleClaimYN == 1000) {
                                    claimCount++;
                                }
                            }

                            for (int i = 0; i < vehicles.size(); i++) {
                                IncidentVehicleEntity vehicleEntity = (IncidentVehicleEntity) vehicles.get(i);

                                if (vehicleEntity.ClaimStatus != null && (vehicleEntity.ClaimStatus == null || vehicleEntity.ClaimStatus.equals("Submitted"))) {

                                } else {
                                    allSuccess = false;
                                    break;
                                }
                            }

                            if (claimCount == 0) {
                                IncidentViewHolder.getClaimIcon(holder).setVisibility(View.GONE);
                                IncidentViewHolder.getCountText(holder).setVisibility(View.VISIBLE);
                                IncidentViewHolder.getCountText(holder).setText("--");
                            } else {
                                IncidentViewHolder.getClaimIcon(holder).setVisibility(View.VISIBLE);
                                IncidentViewHolder.getCountText(holder).setVisibility(View.VISIBLE);
                                if (allSuccess) {
                                    IncidentViewHolder.getClaimIcon(holder).setImageResource(DrawableRes.ic_cloud_done_black_24dp);
                                } else {
                                    IncidentViewHolder.getClaimIcon(holder).setImageResource(DrawableRes.baseline_cloud_upload_black_24dp);
                                }
                                IncidentViewHolder.getCountText(holder).setText("(" + claimCount + ")");
                            }
                        } else {
                            IncidentViewHolder.getClaimIcon(holder).setVisibility(View.GONE);
                            IncidentViewHolder.getCountText(holder).setVisibility(View.VISIBLE);
                            IncidentViewHolder.getCountText(holder).setText("--");
                        }
                    }
                } else {
                    // Any other detail status shows "--" with no claim icon; whether the claim
                    // layout is visible is decided just below.
                    IncidentViewHolder.getClaimIcon(holder).setVisibility(View.GONE);
                    IncidentViewHolder.getCountText(holder).setText("--");
                    IncidentViewHolder.getCountText(holder).setVisibility(View.VISIBLE);
                }

                // Final visibility of the claim layout, overriding the branches above: it is
                // hidden when the report is neither vehicle nor injury.
                if (!report.Vehicle && !report.Injury) {
                    IncidentViewHolder.getClaimLayout(holder).setVisibility(View.GONE);
                } else {
                    IncidentViewHolder.getClaimLayout(holder).setVisibility(View.VISIBLE);
                }

                // Reports without an Id get the conno item selector and the fafafa card colour;
                // reports with an Id get the plain selector and a white card.
                if (report.Id == null) {
                    holder.itemLayout.setBackgroundResource(DrawableRes.conno_item_selector);
                    holder.cardView.setCardBackgroundColor(ContextCompat.getColor(IncidentListFragment.this.getActivity(), ColorIds.fafafa_color));
                    holder.iconFrame.setBackgroundColor(ContextCompat.getColor(IncidentListFragment.this.getActivity(), ColorIds.white));
                } else {
                    holder.itemLayout.setBackgroundResource(DrawableRes.item_selector);
                    holder.cardView.setCardBackgroundColor(ContextCompat.getColor(IncidentListFragment.this.getActivity(), ColorIds.white));
                    holder.iconFrame.setBackgroundColor(ContextCompat.getColor(IncidentListFragment.this.getActivity(), ColorIds.white));
                }

                // Type icons are added in a fixed order: near miss, injury, vehicle, property,
                // general liability, environment.
                if (AppUtils.isTrue(report.NearMiss)) {
                    IncidentListFragment.this.typeIcons.add(DrawableRes.ic_report_problem);
                }
                if (AppUtils.isTrue(report.Injury)) {
                    IncidentListFragment.this.typeIcons.add(DrawableRes.ic_record_voice_over);
                }

                if (AppUtils.isTrue(report.Vehicle)) {
                    IncidentListFragment.this.typeIcons.add(DrawableRes.ic_ondemand_video);
                }
                if (AppUtils.isTrue(report.Property)) {
                    IncidentListFragment.this.typeIcons.add(DrawableRes.ic_business_center);
                }
                if (AppUtils.isTrue(report.GeneralLiability)) {
                    IncidentListFragment.this.typeIcons.add(DrawableRes.ic_assignment_late);
                }
                if (AppUtils.isTrue(report.Environment)) {
                    IncidentListFragment.this.typeIcons.add(DrawableRes.ic_opacity);
                }
                // Each icon view gets its index in the list as its id and 5 px of horizontal
                // padding.
                for (int j = 0; j < IncidentListFragment.this.typeIcons.size(); j++) {
                    ImageView imageView = new ImageView(IncidentListFragment.this.getActivity());
                    imageView.setId(j);
                    imageView.setImageResource(((Integer) IncidentListFragment.this.typeIcons.get(j)));
                    imageView.setPadding(5, 0, 5, 0);
                    IncidentViewHolder.getActionsLayout(holder).addView(imageView);
                }

                // Only IncidentStatus 1000, 1001 and 1002 get a badge, each in its own colour, and
                // only 1001 passes true as the flag. A null or other status leaves the control
                // hidden.
                String statusText = IncidentDataManager.getInstance().getIncidentStatusDescription(report.IncidentStatus);
                IncidentViewHolder.getActionItemControl(holder).setVisibility(View.GONE);
                if (report.IncidentStatus != null && report.IncidentStatus == 1000) {
                    bindStatusBadge(holder, statusText, ContextCompat.getColor(IncidentListFragment.this.getActivity(), ColorIds.ic_10), status, report, false);
                } else if (report.IncidentStatus != null && report.IncidentStatus == 1001) {
                    bindStatusBadge(holder, statusText, ContextCompat.getColor(IncidentListFragment.this.getActivity(), ColorIds.iconback), status, report, true);
                } else if (report.IncidentStatus != null && report.IncidentStatus == 1002) {
                    bindStatusBadge(holder, statusText, ContextCompat.getColor(IncidentListFragment.this.getActivity(), ColorIds.ic_incomplete), status, report, false);
                }

                // attachment indicator
                if (AttachmentProvider.getInstance().findAllByOwnersEntityId(report.EntityId).size() > 0) {
                    IncidentViewHolder.getAttachmentIcon(holder).setVisibility(View.VISIBLE);
                } else {
                    IncidentViewHolder.getAttachmentIcon(holder).setVisibility(View.GONE);
                }

                if (AttachmentProvider.getInstance().countByOwnerEntityIdAll(report.EntityId) > 0) {
                    IncidentViewHolder.getAttachmentIcon(holder).setImageResource(DrawableRes.baseline_attach_file_24);
                } else {
                    IncidentViewHolder.getAttachmentIcon(holder).setImageResource(DrawableRes.ic_attach_grey);
                }
            }
        }

        @Override
        public IncidentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is the layout resource id returned by getItemViewType, so it is inflated
            // directly.
            View itemView = IncidentListFragment.this.inflater.inflate(viewType, parent, false);
            IncidentViewHolder holder = new IncidentViewHolder(itemView);
            if (IncidentViewHolder.getDeleteView(holder) != null && this.deleteLabel != null) {
                IncidentViewHolder.getDeleteView(holder).setText(this.deleteLabel);
            }
            // The icon font is loaded from assets for every new holder, and only while the
            // fragment still has a context.
            if (IncidentListFragment.this.getContext() != null) {
                IncidentViewHolder.getConfidentialText(holder).setTextSize(25.0f);
                IncidentViewHolder.getConfidentialText(holder).setTypeface(Typeface.createFromAsset(IncidentListFragment.this.getContext().getAssets(), "fonts/Odyssey-Icons.ttf"));
            }
            if (IncidentListFragment.this.getContext() != null) {
                IncidentViewHolder.getLockedText(holder).setTextSize(20.0f);
                IncidentViewHolder.getLockedText(holder).setTypeface(Typeface.createFromAsset(IncidentListFragment.this.getContext().getAssets(), "fonts/Odyssey-Icons.ttf"));
            }
            return holder;
        }

        @Override
        public int getItemCount() {
            // Row count for the active mode, in the same precedence used by bindItem and
            // onListItemClick.
            if (IncidentListFragment.this.recentOnly) {
                // the recent list shows at most 20 rows
                if (IncidentDataManager.getInstance().getRecentIncidentCount(IncidentListFragment.this.searchFilter) > 20) {
                    return 20;
                }

                return IncidentDataManager.getInstance().getRecentIncidentCount(IncidentListFragment.this.searchFilter).intValue();
            } else if (IncidentListFragment.this.isSingleRecordFilter) {
                // The single-record mode count is a fixed query that does not use searchFilter.
                // SQLite's IS NOT 1000 also counts rows whose DetailReportStatus is NULL.
                return Integer.valueOf(IncidentListFragment.this.queryLong("select count(*) from incidentreport where DetailReportStatus IS NOT 1000 AND IsSingleRecord=0 AND CanView=1").toString());
            } else if (IncidentListFragment.this.isDepartmentFilter) {
                return IncidentDataManager.getInstance().countIncidentReports(IncidentListFragment.this.searchFilter).intValue();
            } else {
                return IncidentDataManager.getInstance().getIncidentCountByFilter(IncidentListFragment.this.searchFilter).intValue();
            }
        }


        @Override

        public int getItemViewType(int position) {
            // Every row uses the same layout, so there is only one view type.
            return LayoutIds.item_incident_list;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((IncidentViewHolder) holder, position);

        }
    }

    /**
     * Posts to a Handler on the calling thread's looper and, after 2000 ms, rebuilds the menu and
     * rebinds every row with the adapter held at that time.
     */
    private void scheduleOptionsRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                invalidateOptionsMenu();

                adapter.notifyDataSetChanged();
            }
        }, 2000);
    }

    /**
     * Looks up every card view once and applies the row typefaces from the static fields. The
     * static getters give the adapter access to the private view fields.
     */
    private static class IncidentViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView dateView;
        final TextView departmentView;
        final LinearLayout itemLayout;
        final CardView cardView;
        final FrameLayout iconFrame;
        private final TextView deleteView;
        private LinearLayout actionsLayout;
        private ActionItemControl actionItemControl;
        private ImageView statusIcon;
        private TextView detailReportLabel;
        private TextView detailStatusValue;
        private TextView investigationStatusText;
        private TextView lblInvestigation;
        private TextView valueText;
        private TextView claimsText;
        private TextView lblCase;
        private TextView actionItemsLabel;
        private TextView detailStatusText;
        private ImageView attachmentIcon;
        private ImageView investigationIcon;
        private ImageView actionItemIcon;
        private LinearLayout injuryLayout;
        private TextView injuryText;
        private TextView countText;
        private ImageView claimIcon;
        private LinearLayout claimLayout;
        private LinearLayout contentLayout;
        private LinearLayout confidentialLayout;
        private TextView confidentialLabel;
        private TextView confidentialText;
        private TextView lockedText;

        static ActionItemControl getActionItemControl(IncidentViewHolder holder) {
            return holder.actionItemControl;
        }

        static ImageView getActionItemIcon(IncidentViewHolder holder) {
            return holder.actionItemIcon;
        }

        static ImageView getAttachmentIcon(IncidentViewHolder holder) {
            return holder.attachmentIcon;
        }

        static LinearLayout getInjuryLayout(IncidentViewHolder holder) {
            return holder.injuryLayout;
        }

        static TextView getInjuryText(IncidentViewHolder holder) {
            return holder.injuryText;
        }

        static ImageView getClaimIcon(IncidentViewHolder holder) {
            return holder.claimIcon;
        }

        static LinearLayout getClaimLayout(IncidentViewHolder holder) {
            return holder.claimLayout;
        }

        static ImageView getStatusIcon(IncidentViewHolder holder) {
            return holder.statusIcon;
        }

        static TextView getDetailReportLabel(IncidentViewHolder holder) {
            return holder.detailReportLabel;
        }

        static TextView getDetailStatusText(IncidentViewHolder holder) {
            return holder.detailStatusText;
        }

        static TextView getInvestigationStatusText(IncidentViewHolder holder) {
            return holder.investigationStatusText;
        }

        static ImageView getInvestigationIcon(IncidentViewHolder holder) {
            return holder.investigationIcon;
        }

        static TextView getActionItemsLabel(IncidentViewHolder holder) {
            return holder.actionItemsLabel;
        }

        static TextView getDetailStatusValue(IncidentViewHolder holder) {
            return holder.detailStatusValue;
        }

        static TextView getCaseLabel(IncidentViewHolder holder) {
            return holder.lblCase;
        }

        static TextView getCountText(IncidentViewHolder holder) {
            return holder.countText;
        }

        static TextView getClaimsLabel(IncidentViewHolder holder) {
            return holder.claimsText;
        }

        static TextView getValueText(IncidentViewHolder holder) {
            return holder.valueText;
        }

        static TextView getLockedText(IncidentViewHolder holder) {
            return holder.lockedText;
        }

        static TextView getConfidentialText(IncidentViewHolder holder) {
            return holder.confidentialText;
        }

        static LinearLayout getConfidentialLayout(IncidentViewHolder holder) {
            return holder.confidentialLayout;
        }

        static TextView getConfidentialLabel(IncidentViewHolder holder) {
            return holder.confidentialLabel;
        }

        static TextView getDeleteView(IncidentViewHolder holder) {
            return holder.deleteView;
        }

        static LinearLayout getContentLayout(IncidentViewHolder holder) {
            return holder.contentLayout;
        }

        static LinearLayout getActionsLayout(IncidentViewHolder holder) {
            return holder.actionsLayout;
        }

        static TextView getInvestigationLabel(IncidentViewHolder holder) {
            return holder.lblInvestigation;
        }

        public IncidentViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(ResourceIds.incidentReportRowCITitle);
            this.titleView.setTypeface(rowBoldType);
            this.dateView = view.findViewById(ResourceIds.incidentReportRowCIDate);
            this.dateView.setTypeface(rowRegularType);
            this.departmentView = view.findViewById(ResourceIds.incidentReportRowCIDepartment);
            this.departmentView.setTypeface(rowRegularType);
            this.itemLayout = view.findViewById(ResourceIds.card_item_layout);
            this.cardView = view.findViewById(ResourceIds.cardview_id);
            this.iconFrame = view.findViewById(ResourceIds.framelayout);
            this.deleteView = view.findViewById(ResourceIds.delete_button);
            this.deleteView.setTypeface(rowRegularType);
            this.actionsLayout = view.findViewById(ResourceIds.imsicon_linearlayout);
            this.actionItemControl = view.findViewById(ResourceIds.actionItemControl);
            // Starts invisible; bindItem sets it to GONE and bindStatusBadge shows it when a
            // status label exists.
            this.actionItemControl.setVisibility(View.INVISIBLE);
            this.statusIcon = view.findViewById(ResourceIds.iv_detail_report_status);
            this.detailReportLabel = view.findViewById(ResourceIds.lbl_detail_report);
            this.detailReportLabel.setTypeface(rowRegularType);
            this.detailStatusValue = view.findViewById(ResourceIds.lbl_claim);
            this.detailStatusValue.setTypeface(rowRegularType);
            this.investigationStatusText = view.findViewById(ResourceIds.lbl_case);
            this.investigationStatusText.setTypeface(rowRegularType);
            this.lblInvestigation = view.findViewById(ResourceIds.inves_lbl);
            this.lblInvestigation.setTypeface(rowRegularType);
            this.valueText = view.findViewById(ResourceIds.tv_value_text);
            this.valueText.setTypeface(rowBoldType);
            this.claimsText = view.findViewById(ResourceIds.claims_label);
            this.claimsText.setTypeface(rowRegularType);
            this.lblCase = view.findViewById(ResourceIds.case_label);
            this.lblCase.setTypeface(rowRegularType);
            this.actionItemsLabel = view.findViewById(ResourceIds.lblActionItems);
            this.actionItemsLabel.setTypeface(rowRegularType);
            this.detailStatusText = view.findViewById(ResourceIds.tv_detailreport_status);
            this.detailStatusText.setTypeface(rowRegularType);
            this.attachmentIcon = view.findViewById(ResourceIds.attachment_icon);
            this.investigationIcon = view.findViewById(ResourceIds.iv_investigation_status);
            this.actionItemIcon = view.findViewById(ResourceIds.action_items_icon);
            this.injuryLayout = view.findViewById(ResourceIds.injury_layout);
            this.injuryText = view.findViewById(ResourceIds.tv_injury_text);
            this.injuryText.setTypeface(rowBoldType);
            this.countText = view.findViewById(ResourceIds.tv_value_text);
            this.countText.setTypeface(rowBoldType);
            this.claimIcon = view.findViewById(ResourceIds.claims_icon);
            this.claimLayout = view.findViewById(ResourceIds.claims_layout);
            this.contentLayout = view.findViewById(ResourceIds.vehicle_layout);
            this.confidentialLayout = view.findViewById(ResourceIds.incidentReportRowCIConfidentialRow2);
            this.confidentialLabel = view.findViewById(ResourceIds.tv_investigation_text);
            this.confidentialLabel.setTypeface(rowBoldType);
            this.confidentialText = view.findViewById(ResourceIds.detail_confidential_text);
            this.lockedText = view.findViewById(ResourceIds.confidental_label);
        }
    }


    /**
     * Reads every calendar action item whose SourceUID equals the parameter, in query order.
     * String.valueOf turns a null parameter into the text null, which is then searched for. The
     * cursor is closed in finally, even if building an entity throws.
     */
    public ArrayList queryCalendarActionItems(String parameter) {
        ArrayList items = new ArrayList();
        // quotes are doubled so the value stays inside the SQL string literal
        Cursor cursor = DatabaseManager.getInstance().rawQuery("select * from calendaractionitem where SourceUID='" + String.valueOf(parameter).replace("'", "''") + "'");
        try {
            while (cursor.moveToNext()) {
                items.add(new CalendarActionItemEntity(cursor));
            }
            return items;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the first column of the first row, or "-" when the query returns no row, so callers
     * show "-" for a missing lookup.
     */
    public String querySingleString(String sql) {
        Cursor cursor = DatabaseManager.getInstance().rawQuery(sql);
        try {
            String s = "-";
            if (cursor.moveToNext()) {
                s = cursor.getString(0);
            }
            return s;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the first column of the first row as a Long, or 0 when there is no row; a count(*)
     * query always returns one row.
     */
    public Long queryLong(String sql) {
        Cursor cursor = DatabaseManager.getInstance().rawQuery(sql);
        try {
            long j =  0;
            if (cursor.moveToNext()) {
                j = Long.valueOf(cursor.getLong(0));
            }
            return j;
        } finally {
            cursor.close();
        }
    }
}

/*
 * Shows the incident module's menu of six rows, each opening a list, report or action item screen,
 * with count badges read from the local database and the action item repository. onCreateView
 * inflates a tablet or phone layout, wires the rows, badges and labels, and on tablets highlights
 * Manage Incidents. onResume registers seven local broadcast receivers that onPause removes, so
 * counts, labels, the claim row and the module check refresh only while the fragment is resumed.
 * The selectedScreen field links the show methods, the tablet click handlers and
 * updateRowHighlight. When MainActivity.currentNavigation() is true, a row click first asks for
 * confirmation and deletes unsaved attachments.
 */
package incident.ui;

import incident.IncidentReportFragment;
import app.calendar.CalendarActionItemRepository;
import app.calendar.actionitem.ActionItemForm;
import app.calendar.actionitem.ActionItemsFragment;
import app.core.AppContextHolder;
import app.core.DatabaseManager;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.incident2.IncidentDataManager;
import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.ModuleEntity;
import com.quarivo.mobilepro.ui.main.BaseFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;
import com.quarivo.mobilepro.ui.main.MainFragment;

/**
 * Uses state and helpers it does not declare: isEnableBackArrow, enableBackArrow, regularType,
 * lightType, the dialog strings cancelString, cancelMsgString, yesString and noString, the
 * deep-link flags, and replaceFragment and replaceFragmentWithToolbar. Every cast of getActivity()
 * to MainActivity needs the fragment to be attached to a MainActivity; any other host makes the
 * cast throw.
 */
public class IncidentMenuFragment extends BaseFragment {


    /**
     * True while the collapsible rows are shown. It starts true, and each toggle click flips it
     * before the rows are updated, so the first click collapses them.
     */
    private boolean isExpanded2 = true;

    private ImageView toggleIcon;
    /**
     * The six menu rows. The listeners set in onCreateView open screens from them, performRowClick
     * replays clicks on four of them, and updateRowHighlight colours all six on tablets.
     */
    private LinearLayout actionItemsRow;
    private LinearLayout detailReportRow;
    private LinearLayout submitClaimRow;
    private LinearLayout manageIncidentsRow;
    private LinearLayout recentIncidentsRow;
    private LinearLayout reportIncidentsRow;
    /**
     * The view inflated in onCreateView and returned from it; every other view field is looked up
     * from it, so none of them exist before onCreateView has run.
     */
    private View rootView;
    /**
     * Read from the "param1" and "param2" arguments in onCreate; both stay null when the fragment
     * has no arguments.
     */
    private String firstParam;
    private String secondParam;

    /**
     * The text is filled by refreshLabels and the colours by updateRowHighlight; both need these
     * fields assigned first.
     */
    private TextView reportIncidentLabel, manageIncidentsLabel, recentIncidentsLabel, myTodoLabel, completeDetailReportLabel,
            submitClaimLabel, completeActionItemsLabel;
    private ImageView detailReportIcon, actionItemsIcon, recentIncidentsIcon, submitClaimIcon, manageIncidentsIcon, reportIncidentIcon;
    /**
     * Containers of the three count badges. Code hides a badge by making its frame INVISIBLE, so
     * the frame keeps its layout space and the rows do not shift when a count drops to zero.
     */
    private FrameLayout manageBadgeFrame,submitClaimBadgeFrame,actionItemsBadgeFrame;

    private TextView manageBadge;
    private TextView submitClaimBadge;
    private TextView actionItemsBadge;
    /**
     * Four indicator views for six rows; updateRowHighlight sets a different subset of them
     * INVISIBLE for each selected row.
     */
    private View manageIndicator;
    private View recentIndicator;
    private View actionItemsIndicator;
    private View reportIndicator;
    /**
     * Holds one of the screen names that updateRowHighlight maps to a row: "Report_Incidents",
     * "Manage_Incidents", "Recent_incidents", "Complete_detail_report", "Submit_claim" or
     * "Complete_Action_Items". The tablet click handlers compare it to decide whether a click must
     * open the screen again.
     */
    private String selectedScreen = "";

    /**
     * Stays null until checkConnectivityAndListen runs; onResume registers and onPause unregisters
     * whatever instance this holds.
     */
    private BroadcastReceiver connectivityReceiver;
    /**
     * This builds connectivityReceiver on its first call only and returns whether any incident
     * section exists. onResume registers the instance held in the field at that moment, so the
     * field must be set before then; onCreateView sets it through its first call.
     */
    private boolean checkConnectivityAndListen() {
        if (connectivityReceiver == null) connectivityReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // The action is compared ignoring case; on a match only the claim row's visibility
                // is recomputed from HttpClient.
                if (intent.getAction().equalsIgnoreCase("com.quarivo.connectivityprovider.notification.connectivity.changed")) {
                    updateOnConnectivity();
                }
            }
        };
        // The result depends only on IncidentDataManager; callers use it to show the report row or
        // remove it with GONE.
        return IncidentDataManager.getInstance().hasAnySection();
    }
    /**
     * Leaves the incident screens when the module list no longer contains the given id:
     * MainActivity drops all fragments and MainFragment is shown under the tag "Main". When the
     * module is found, nothing changes.
     */
    private void ensureModuleAvailable(int moduleId) {
        if (ModuleSyncManager.getInstance().getModuleById((long) moduleId) == null) {
            ((MainActivity)getActivity()).popAllFragments();
            replaceFragment(new MainFragment(), "Main",
                    true);
        }
    }

    /**
     * Called after the module list is updated, so the menu closes itself once module 15
     * disappears; 15 is the same id this class passes to ActionItemsFragment.moduleId and to
     * getModuleById in updateTitleBar.
     */
    private final BroadcastReceiver moduleListReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.moduleprovider.notification.list."
                    +"updated")) {
                ensureModuleAvailable(15);
            }
        }
    };
    /**
     * Handles three cases of the left pane count action, chosen by extras. INCIDENT_SAVED equal to
     * "true" highlights Manage Incidents. A CALENDAR_BACK_STACK extra equal to the empty string
     * calls updateRowHighlight(""), which on tablets falls to its default case. Any other intent
     * with this action recounts the badges.
     */
    private final BroadcastReceiver leftPaneCountReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // A null intent skips everything, including the final badge refresh.
            if (intent != null) {
                if (intent.getAction().equalsIgnoreCase("com.quarivo.tab.leftpane.update.count")) {
                    // INCIDENT_SAVED is checked first, so when both extras are present only the
                    // highlight for Manage Incidents is applied.
                    if (intent.getStringExtra("INCIDENT_SAVED") != null && intent.getStringExtra("INCIDENT_SAVED").equalsIgnoreCase("true")) {
                        selectedScreen = "Manage_Incidents";
                        updateRowHighlight(selectedScreen);
                    } else if (intent.getStringExtra("CALENDAR_BACK_STACK") != null &&
                            intent.getStringExtra("CALENDAR_BACK_STACK").equalsIgnoreCase(""))
                    {
                        updateRowHighlight("");
                    }else{
                        // The same count drives the manage badge in updateBadgesAndTitle and
                        // onCreateView and guards showCompleteDetailReport. This branch only sets
                        // the text or hides the frame; the call to updateBadgesAndTitle below
                        // makes the frame visible again when the count is above zero.
                        if (queryLongValue("select count(*) from incidentreport where DetailReportStatus IS NOT 1000 AND IsSingleRecord=0 AND CanView=1") > 0) {
                            manageBadge.setText(String.valueOf(queryLongValue("select count(*) from incidentreport where DetailReportStatus IS NOT 1000 AND IsSingleRecord=0 AND CanView=1")));
                        } else {
                            manageBadgeFrame.setVisibility(View.INVISIBLE);
                        }

                        // The claim badge needs both a positive count and canSubmitClaims(). For
                        // example, 2 pending claims but no permission and no flagged vehicle
                        // report leaves the frame invisible.
                        if (getSubmitClaimCount()>0 && canSubmitClaims()){
                            submitClaimBadge.setText(String.valueOf(getSubmitClaimCount()));
                            submitClaimBadge.setVisibility(View.VISIBLE);
                        }else{
                            submitClaimBadgeFrame.setVisibility(View.INVISIBLE);
                        }
                        // The action item count is read twice, once for the test and once for the
                        // text, so a sync finishing between the two calls can change the number
                        // shown.
                        if (CalendarActionItemRepository.getInstance().countMyOpenImsItems()>0 ){
                            actionItemsBadgeFrame.setVisibility(View.VISIBLE);
                            actionItemsBadge.setText(String.valueOf(CalendarActionItemRepository.getInstance().countMyOpenImsItems()));
                        }else {
                            actionItemsBadgeFrame.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                // Runs for any non-null intent after whichever branch ran, so the badge frames end
                // up matching the current counts. The false argument keeps it from replaying the
                // navigation.
                updateBadgesAndTitle(false);
            }
        }
    };
    /**
     * Listens for the same action that updateTitleBar sends, so any toolbar update received while
     * the fragment is resumed also refreshes the badges and the report row.
     */
    private final BroadcastReceiver toolbarReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mainactivity.updatetoolbar")) {
                updateBadgesAndTitle(false);
            }
        }
    };
    /**
     * Passes true, so besides the badge refresh it may replay the current navigation target
     * through performRowClick.
     */
    private final BroadcastReceiver incidentListUpdatedReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equalsIgnoreCase("com.quarivo.incident.notification.listupdated")) {
                    updateBadgesAndTitle(true);
                }
            }
        }
    };
    /**
     * Unlike the others this receiver is package-private and not final; its only job is to call
     * showDialogForLogOut when the counter action arrives.
     */
    BroadcastReceiver logoutReceiver= new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.counter")) {
                showDialogForLogOut();
            }
        }
    };
    /**
     * Refreshing the labels while resumed keeps the menu text in step with a label list update
     * without rebuilding the view.
     */
    private final BroadcastReceiver labelListReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equalsIgnoreCase("com.quarivo.labelprovider.notification.list.updated")) {
                    refreshLabels();
                }
            }
        }
    };

    /**
     * Does nothing when the user has no open items, and then selectedScreen and the highlight stay
     * as they were. Otherwise it opens ActionItemsFragment for module 15, restricted by imsOnly,
     * with the back arrow enabled and sourceModule set to ActionItemForm.irisModule.
     */
    private void showActionItems() {
        if (CalendarActionItemRepository.getInstance().countMyOpenImsItems()>0 ){
            selectedScreen = "Complete_Action_Items";
            updateRowHighlight(selectedScreen);
            ActionItemsFragment list = new ActionItemsFragment();
            list.moduleId = 15L;
            list.fromLanding = false;
            list.enableBackArrow = true;
            list.imsOnly = true;
            list.sourceModule = ActionItemForm.irisModule;

            // The tablet flow clears the back arrow, refreshes the options menu so it takes
            // effect, records the screen with setLmsNavigationTarget, and uses replaceFragmentWithToolbar.
            // Phones go straight to replaceFragment. The other show methods follow the same pattern.
            if (checkifDeviceIsTablet()) {
                isEnableBackArrow = false;
                invalidateOptionsMenu();
                ((MainActivity)getActivity()).setLmsNavigationTarget("Complete_Action_Items");
                replaceFragmentWithToolbar(list,
                        "capa.list.fragment",true);
            } else {
                replaceFragment(list,
                        "capa.list.fragment",true);
            }

        }
    }

    /**
     * Guarded by the same count query as the manage badge, so with a count of 0 the click does
     * nothing. It opens the shared incident list fragment with isSingleRecordFilter set.
     */
    private void showCompleteDetailReport() {
        if (queryLongValue("select count(*) from incidentreport where DetailReportStatus IS NOT 1000 AND IsSingleRecord=0 AND CanView=1")>0) {
            selectedScreen = "Complete_detail_report";
            updateRowHighlight(selectedScreen);
            // Four screens use this class under the one tag "incident.module.list.fragment", so
            // the click handlers that look up that tag cannot tell which filter the found fragment
            // uses; they rely on selectedScreen for that.
            IncidentListFragment list = new IncidentListFragment();
            list.isSingleRecordFilter = true;
            list.enableBackArrow = true;
            if (checkifDeviceIsTablet()) {
                isEnableBackArrow = false;
                invalidateOptionsMenu();
                ((MainActivity)getActivity()).setLmsNavigationTarget("Complete_detail_report");
                replaceFragmentWithToolbar(list,
                        "incident.module.list.fragment", true);
            } else {
                replaceFragment(list,
                        "incident.module.list.fragment", true);
            }
        }
    }

    /**
     * Unlike the detail report and action item screens, this opens without any count check, so
     * Manage Incidents can always be reached. The cached entry under "incident_report_10" is
     * removed before the list is created.
     */
    private void showManageIncidents() {
        ObjectCache.getInstance().remove("incident_report_10");

        selectedScreen = "Manage_Incidents";
        updateRowHighlight(selectedScreen);
        BaseFragment list = new IncidentListFragment();
        list.enableBackArrow = true;
        if (checkifDeviceIsTablet()) {
            isEnableBackArrow = false;
            invalidateOptionsMenu();
            ((MainActivity)getActivity()).setLmsNavigationTarget("Manage_Incidents");
            replaceFragmentWithToolbar(list,
                    "incident.module.list.fragment",true);
        } else {
            replaceFragment(list,
                    "incident.module.list.fragment",true);
        }
    }


    /**
     * Makes three replacements in a fixed order: the incident list, then IncidentDetailFragment,
     * then IncidentReportFragment, so the report fragment is the last one shown. On tablets
     * isEnableBackArrow is true for the summary step and false for the report step.
     */
    private void showAllIncidentScreens(){
        BaseFragment list = new IncidentListFragment();
        list.enableBackArrow = true;
        if (checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(list,"incident.module.list.fragment",true);
        } else {
            replaceFragment(list,"incident.module.list.fragment",true);
        }

        IncidentDetailFragment summary = new IncidentDetailFragment();
        if (checkifDeviceIsTablet()) {
            isEnableBackArrow = true;
            replaceFragmentWithToolbar(summary,"incident.module.summary.fragment",true);
        } else {
            replaceFragment(summary, "incident.module.summary.fragment", true);
        }


        // The report is opened with reopened set to false and the back arrow enabled.
        IncidentReportFragment report = new IncidentReportFragment();
        report.enableBackArrow = true;
        report.reopened=false;
        ObjectCache.getInstance().remove("incident_report_1");
        if (checkifDeviceIsTablet()) {
            // On tablets the navigation target is cleared to "" for the report screen, and the
            // options menu is invalidated only after the fragment has been replaced.
            isEnableBackArrow = false;
            ((MainActivity)getActivity()).setLmsNavigationTarget("");
            replaceFragmentWithToolbar(report, "incident.module.report.fragment", true);
            invalidateOptionsMenu();
        } else {
            replaceFragment(report, "incident.module.report.fragment", true);
        }

    }



    /**
     * Replays a navigation target that MainActivity keeps, by clicking the matching row, so the
     * full click logic runs, including the sync, the dialog check and the highlight. It acts only
     * on tablets and only for "RECENT_IMS", "SUBMIT_CLAIM", "DETAIL_REPORT" and "ACTION_ITEMS",
     * matched ignoring case; null or any other value does nothing.
     */
    private void performRowClick(String target) {
        if (checkifDeviceIsTablet()) {
            if (target != null && target.equalsIgnoreCase("RECENT_IMS")) {
                recentIncidentsRow.performClick();
            } else if (target != null && target.equalsIgnoreCase("SUBMIT_CLAIM")) {
                submitClaimRow.performClick();
            } else if (target != null && target.equalsIgnoreCase("DETAIL_REPORT")) {
                detailReportRow.performClick();
            } else if (target != null && target.equalsIgnoreCase("ACTION_ITEMS")) {
                actionItemsRow.performClick();
            }
        }
    }

    /**
     * Opens without any count check and sets recentOnly on the shared list fragment.
     */
    private void showRecentIncidents(){
        selectedScreen = "Recent_incidents";
        updateRowHighlight(selectedScreen);
        IncidentListFragment list = new IncidentListFragment();
        list.enableBackArrow = true;
        list.recentOnly = true;
        if (checkifDeviceIsTablet()) {
            isEnableBackArrow = false;
            invalidateOptionsMenu();
            ((MainActivity)getActivity()).setLmsNavigationTarget("Recent_incidents");
            replaceFragmentWithToolbar(list, "incident.module.list.fragment", true);
        } else {
            replaceFragment(list, "incident.module.list.fragment", true);
        }

    }

    /**
     * Recomputes the three badges, may replay the navigation, and finally recomputes the report
     * row's visibility. For example, a manage count of 3 makes the frame visible with text "3",
     * and a count of 0 makes the frame invisible while its old text stays behind it.
     */
    private void updateBadgesAndTitle(boolean resume) {

        if (queryLongValue("select count(*) from incidentreport where DetailReportStatus IS NOT 1000 AND IsSingleRecord=0 AND CanView=1") > 0) {
            manageBadgeFrame.setVisibility(View.VISIBLE);
            manageBadge.setText(String.valueOf(queryLongValue("select count(*) from incidentreport where DetailReportStatus IS NOT 1000 AND IsSingleRecord=0 AND CanView=1")));
        } else {
            manageBadgeFrame.setVisibility(View.INVISIBLE);
        }

        // Unlike the receiver's copy of this check, this one sets the frame visible again, so a
        // badge hidden earlier reappears once the count becomes positive.
        if (getSubmitClaimCount()>0 && canSubmitClaims()){
            submitClaimBadgeFrame.setVisibility(View.VISIBLE);
            submitClaimBadge.setText(String.valueOf(getSubmitClaimCount()));
            submitClaimBadge.setVisibility(View.VISIBLE);
        }else{
            submitClaimBadgeFrame.setVisibility(View.INVISIBLE);
        }
        if (CalendarActionItemRepository.getInstance().countMyOpenImsItems()>0 ){
            actionItemsBadgeFrame.setVisibility(View.VISIBLE);
            actionItemsBadge.setText(String.valueOf(CalendarActionItemRepository.getInstance().countMyOpenImsItems()));
        }else {
            actionItemsBadgeFrame.setVisibility(View.INVISIBLE);
        }

        // Only a caller passing true, the list-updated receiver, reaches this. It replays the
        // current navigation when isLmsNavigationEnabled() is false, and otherwise resets that
        // state through setNavigationFlagO(false) instead of clicking.
        if (resume) {
            if (!((MainActivity)getActivity()).isLmsNavigationEnabled()){
                performRowClick(((MainActivity)getActivity()).getCurrentNavigation());
            }else{
                ((MainActivity)getActivity()).setNavigationFlagO(false);
            }
        }

        // checkConnectivityAndListen keeps the receiver built on its first call, so here it only
        // re-reads whether any section exists.
        reportIncidentsRow.setVisibility(checkConnectivityAndListen()?View.VISIBLE:View.GONE);
    }


    /**
     * Removes these ObjectCache keys before opening the report screens, so the fragments it opens
     * find no entries left under them by an earlier report. cancleProgress runs after all three
     * fragments have been replaced.
     */
    private void showReportIncidents() {
        ObjectCache.getInstance().remove("incident_report_5");
        selectedScreen = "Report_Incidents";
        ObjectCache.getInstance().remove("incident_report_2");
        ObjectCache.getInstance().remove("incident_report_9");
        ObjectCache.getInstance().remove("incident_report_10");
        ObjectCache.getInstance().remove("incident_report_7");
        ObjectCache.getInstance().remove("incident_report_8");
        ObjectCache.getInstance().remove("incident_report_3");
        ObjectCache.getInstance().remove("incident_injury_detail_screen");
        ObjectCache.getInstance().remove("incident_module_detail_screen");
        ObjectCache.getInstance().remove("incident_injury_detail_screen_for_employee_activity");
        ObjectCache.getInstance().remove("save");
        ObjectCache.getInstance().remove("incident_report_1");
        updateRowHighlight(selectedScreen);
        showAllIncidentScreens();
        BaseFragment.cancleProgress();
    }
    /**
     * The extras are the strings "true" and "false", not booleans, so receivers must read them
     * with getStringExtra.
     */
    private void sendHomeSelectedBroadcast() {
        Intent intent = new Intent("com.quarivo.update.icon");
        intent.putExtra("HOME_SELECTED", "true");
        intent.putExtra("CALENDAR_SELECTION", "false");
        intent.putExtra("HIDE_SCAN", "false");
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }
    /**
     * Uses the same guard as the claim badge, so a click with no claim badge does nothing. On
     * tablets without a connection it opens Manage Incidents instead; on phones it opens the claim
     * list whatever the connection state.
     */
    private void showSubmitClaim() {
        if (getSubmitClaimCount()>0 && canSubmitClaims()) {
            selectedScreen = "Submit_claim";

            updateRowHighlight(selectedScreen);
            IncidentListFragment list = new IncidentListFragment();
            list.isDepartmentFilter = true;
            list.enableBackArrow = true;
            if (checkifDeviceIsTablet()) {
                if (HttpClient.getInstance().isConnected()) {
                    isEnableBackArrow = false;
                    invalidateOptionsMenu();
                    ((MainActivity) getActivity()).setLmsNavigationTarget("Submit_claim");
                    replaceFragmentWithToolbar(list, "incident.module.list.fragment", true);
                } else {
                    selectedScreen = "Manage_Incidents";
                    updateRowHighlight(selectedScreen);
                    // The fallback list sets neither isDepartmentFilter nor enableBackArrow, so it
                    // opens with that fragment's defaults.
                    IncidentListFragment list1 = new IncidentListFragment();
                    isEnableBackArrow = false;
                    invalidateOptionsMenu();
                    ((MainActivity) getActivity()).setLmsNavigationTarget("Manage_Incidents");
                    replaceFragmentWithToolbar(list1, "incident.module.list.fragment", true);
                }
            } else {
                replaceFragment(list, "incident.module.list.fragment", true);
            }
        }
    }

    /**
     * Each label is looked up by key with a number given by the call; the to-do label and the
     * action items label use numbers that differ from the other five.
     */
    private void refreshLabels() {
        myTodoLabel.setText(LabelManager.getInstance().getLabel("lblMytodo", 9));
        reportIncidentLabel.setText(LabelManager.getInstance().getLabel("lblReportIncident", 15));
        manageIncidentsLabel.setText(LabelManager.getInstance().getLabel("lblManageIncidents", 15));
        recentIncidentsLabel.setText(LabelManager.getInstance().getLabel("lblRecentIncidents", 15));
        completeDetailReportLabel.setText(LabelManager.getInstance().getLabel("lblCompleteDetailReport", 15));
        submitClaimLabel.setText(LabelManager.getInstance().getLabel("lblSubmitClaim", 15));
        completeActionItemsLabel.setText(LabelManager.getInstance().getLabel("lblCompleteActionItems", 6));
    }

    /**
     * Only the claim row depends on connectivity; the other rows keep their visibility when the
     * connection changes.
     */
    private void updateOnConnectivity() {
        submitClaimRow.setVisibility(
                HttpClient.getInstance().isConnected() ? View.VISIBLE : View.GONE);
    }
    /**
     * On tablets the title is always the lblIncidentManagement label. On phones the module's Name
     * is used when getModuleById(15L) finds the module, and the label otherwise. The intent also
     * sets bottom_bar to true.
     */
    private void updateTitleBar() {
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        ModuleEntity backupInspection = ModuleSyncManager.getInstance().getModuleById(15L);
        if (checkifDeviceIsTablet()){
            intent.putExtra("key_title",  LabelManager.getInstance().getLabel("lblIncidentManagement", 15));
        }else {
            intent.putExtra("key_title",  (backupInspection != null ? backupInspection.Name : LabelManager.getInstance().getLabel("lblIncidentManagement", 15)));
        }
        intent.putExtra("bottom_bar", true);
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }


    // On tablets, highlights the menu row of the given screen; unknown screens fall back to Manage Incidents.
    public void updateRowHighlight(String selectedScreen){
        try {
            int column;
            // On phones nothing is painted, so every highlight call has no visible effect there.
            if (checkifDeviceIsTablet()) {
                // A null name makes the string switch throw a NullPointerException, which the
                // catch below swallows, leaving the colours unchanged. An unknown name maps to -1
                // and takes the default case.
                switch (selectedScreen) {
                    case "Report_Incidents":
                        column = 0;
                        break;
                    case "Manage_Incidents":
                        column = 1;
                        break;
                    case "Recent_incidents":
                        column = 2;
                        break;
                    case "Complete_detail_report":
                        column = 3;
                        break;
                    case "Submit_claim":
                        column = 4;
                        break;
                    case "Complete_Action_Items":
                        column = 5;
                        break;
                    default:
                        column = -1;
                        break;

                }
                // In every case the selected row gets the incident_color_3 background and the
                // others incident_color_2, while the selected label and icon get incident_color_2
                // and the others incident_color_4. For example, "Recent_incidents" maps to 2,
                // which paints the recent row and hides only manageIndicator.
                switch (column) {
                    case 0:
                        reportIncidentsRow.setBackgroundColor(
                                ContextCompat.getColor(getActivity(), ColorIds.incident_color_3));
                        manageIncidentsRow.setBackgroundColor(
                                ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        recentIncidentsRow.setBackgroundColor(
                                ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        detailReportRow.setBackgroundColor(
                                ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        submitClaimRow.setBackgroundColor(
                                ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        actionItemsRow.setBackgroundColor(
                                ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));

                        // Case 0 hides only reportIndicator; case 1 hides reportIndicator and
                        // manageIndicator. Each case sets all four indicators, so no state from an
                        // earlier highlight carries over.
                        reportIndicator.setVisibility(View.INVISIBLE);
                        manageIndicator.setVisibility(View.VISIBLE);
                        recentIndicator.setVisibility(View.VISIBLE);
                        actionItemsIndicator.setVisibility(View.VISIBLE);

                        reportIncidentLabel.setTextColor(
                                ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        manageIncidentsLabel.setTextColor(
                                ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        recentIncidentsLabel.setTextColor(
                                ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        completeDetailReportLabel.setTextColor(
                                ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        submitClaimLabel.setTextColor(
                                ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        completeActionItemsLabel.setTextColor(
                                ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));

                        reportIncidentIcon.setColorFilter(
                                ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        manageIncidentsIcon.setColorFilter(
                                ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        recentIncidentsIcon.setColorFilter(
                                ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        detailReportIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        submitClaimIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        actionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));

                        break;
                    case 1:
                        reportIncidentsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        manageIncidentsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_3));
                        recentIncidentsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        detailReportRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        submitClaimRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        actionItemsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));

                        reportIndicator.setVisibility(View.INVISIBLE);
                        manageIndicator.setVisibility(View.INVISIBLE);
                        recentIndicator.setVisibility(View.VISIBLE);
                        actionItemsIndicator.setVisibility(View.VISIBLE);

                        reportIncidentLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        manageIncidentsLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        recentIncidentsLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        completeDetailReportLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        submitClaimLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        completeActionItemsLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));

                        reportIncidentIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        manageIncidentsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        recentIncidentsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        detailReportIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        submitClaimIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        actionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));

                        break;
                    case 2:
                        reportIncidentsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        manageIncidentsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        recentIncidentsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_3));
                        detailReportRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        submitClaimRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        actionItemsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));

                        reportIndicator.setVisibility(View.VISIBLE);
                        manageIndicator.setVisibility(View.INVISIBLE);
                        recentIndicator.setVisibility(View.VISIBLE);
                        actionItemsIndicator.setVisibility(View.VISIBLE);


                        reportIncidentLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        manageIncidentsLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        recentIncidentsLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        completeDetailReportLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        submitClaimLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        completeActionItemsLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));

                        reportIncidentIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        manageIncidentsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        recentIncidentsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        detailReportIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        submitClaimIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        actionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        break;
                    case 3:
                        reportIncidentsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        manageIncidentsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        recentIncidentsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        detailReportRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_3));
                        submitClaimRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        actionItemsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));

                        reportIndicator.setVisibility(View.VISIBLE);
                        manageIndicator.setVisibility(View.VISIBLE);
                        recentIndicator.setVisibility(View.INVISIBLE);
                        actionItemsIndicator.setVisibility(View.VISIBLE);

                        reportIncidentLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        manageIncidentsLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        recentIncidentsLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        completeDetailReportLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        submitClaimLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        completeActionItemsLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));

                        reportIncidentIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        manageIncidentsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        recentIncidentsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        detailReportIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        submitClaimIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        actionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));

                        break;
                    case 4:
                        reportIncidentsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        manageIncidentsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        recentIncidentsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        detailReportRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        submitClaimRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_3));
                        actionItemsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));

                        // Case 4 hides recentIndicator and actionItemsIndicator, the only case
                        // that hides two indicators other than case 1 and the default.
                        reportIndicator.setVisibility(View.VISIBLE);
                        manageIndicator.setVisibility(View.VISIBLE);
                        recentIndicator.setVisibility(View.INVISIBLE);
                        actionItemsIndicator.setVisibility(View.INVISIBLE);

                        reportIncidentLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        manageIncidentsLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        recentIncidentsLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        completeDetailReportLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        submitClaimLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        completeActionItemsLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));

                        reportIncidentIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        manageIncidentsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        recentIncidentsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        detailReportIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        submitClaimIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        actionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));

                        break;
                    case 5:
                        reportIncidentsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        manageIncidentsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        recentIncidentsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        detailReportRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        submitClaimRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        actionItemsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_3));

                        reportIndicator.setVisibility(View.VISIBLE);
                        manageIndicator.setVisibility(View.VISIBLE);
                        recentIndicator.setVisibility(View.VISIBLE);
                        actionItemsIndicator.setVisibility(View.INVISIBLE);


                        reportIncidentLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        manageIncidentsLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        recentIncidentsLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        completeDetailReportLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        submitClaimLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        completeActionItemsLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));

                        reportIncidentIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        manageIncidentsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        recentIncidentsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        detailReportIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        submitClaimIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        actionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        break;
                    default:
                        // Paints the same state as case 1 and also stores "Manage_Incidents". For
                        // example, updateRowHighlight("") from onCreateView ends here, so the
                        // field matches the "Manage_Incidents" target set on MainActivity right
                        // after.
                        reportIncidentsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        manageIncidentsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_3));
                        recentIncidentsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        detailReportRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        submitClaimRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        actionItemsRow.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));

                        reportIndicator.setVisibility(View.INVISIBLE);
                        manageIndicator.setVisibility(View.INVISIBLE);
                        recentIndicator.setVisibility(View.VISIBLE);
                        actionItemsIndicator.setVisibility(View.VISIBLE);

                        reportIncidentLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        manageIncidentsLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        recentIncidentsLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        completeDetailReportLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        submitClaimLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        completeActionItemsLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));

                        reportIncidentIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        manageIncidentsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_2));
                        recentIncidentsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        detailReportIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        submitClaimIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        actionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.incident_color_4));
                        // The parameter shadows the field, so "this." is needed to write the
                        // field; without it only the local copy would change.
                        this.selectedScreen = "Manage_Incidents";
                        break;
                }
            }

        }catch (Exception e){
            // Any failure while painting, such as a view not yet found or a missing activity, is
            // only printed and leaves the rows partly painted.
            e.printStackTrace();
        }
    }
    /**
     * Counts viewable reports that either have DetailReportStatus 1000, IsSingleRecord 0 and a
     * vehicle row with VehicleClaimYN 1000 and a null ClaimStatus, or have DetailReportStatus 1000
     * and an injury row with SubmitWCCYN 1, ClaimFormCompletedYN 1 and ClaimStatus other than
     * 'Submitted'. Because the outer query filters incidentreport rows with IN, a report matching
     * both branches or having several vehicles still counts once.
     */
    public Long getSubmitClaimCount() {
        // Under SQL rules ClaimStatus <> 'Submitted' is not true for a NULL ClaimStatus, so injury
        // rows whose status is still null do not count. The Long result is unboxed where callers
        // compare it with 0.
        return queryLongValue(
                "SELECT COUNT(*) AS Num" +
                        " FROM incidentreport " +
                        " WHERE  (EntityId IN (select EntityId from incidentreport where DetailReportStatus = 1000 AND IsSingleRecord=0 AND EntityId in " +
                        "( select ReportEntityId from incidentVehicle where VehicleClaimYN = 1000 AND ClaimStatus is null))  " +
                        "OR EntityId IN (select EntityId from incidentreport where DetailReportStatus = 1000 AND EntityId in(select ReportEntityId from incidentinjury where SubmitWCCYN = 1 AND ClaimStatus <> 'Submitted' AND ClaimFormCompletedYN = 1))) " +
                        "AND CanView=1");
    }

    // Runs a count query and returns its first column, or 0 when there is no row.
    public Long queryLongValue(String query) {
        // Any query result is accepted, but only the first column of the first row is read; the
        // finally block closes the cursor even when getLong throws.
        Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
        try {
            // For a count(*) query there is always one row, so 0 is returned only for queries that
            // yield no rows at all.
            return cursor.moveToNext() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    /**
     * Removes the attachment records of each unsaved attachment that has an EntityId; null entries
     * and null ids are skipped. The row click dialogs call it before switching screens, so it must
     * run before the new screen opens.
     */
    void deleteUnsavedAttachment() {
        if(!getUnSavedAttachments().isEmpty()) {
            for (AttachmentEntity unSavedAttachment : getUnSavedAttachments()) {
                if (unSavedAttachment != null && unSavedAttachment.EntityId != null) {
                    DatabaseManager.getInstance().execSql(
                            AttachmentEntity.deleteAttachmentsbyEntityId(unSavedAttachment.EntityId));
                }
            }
        }

    }
    /**
     * Returns true when either a permission row with Id '151' for Module '15' exists or some
     * non-single-record report has SubmitVehicleClaimYN '1'. For example, no permission row but
     * one flagged report still gives true.
     */
    public boolean canSubmitClaims() {
        long permissionCount = queryLongValue(
                "select count(*) from permission where Id='151' and Module='15'");
        boolean hasPermission = permissionCount > 0;
        boolean hasClaimedVehicles = queryLongValue(
                "select count(*) from incidentreport where SubmitVehicleClaimYN='1' AND IsSingleRecord=0") > 0;
        return hasPermission || hasClaimedVehicles ? true : false;
    }
    /**
     * Clears the flag through setImsFlowActive(false) only when currentFragmentTag() reports true;
     * otherwise it changes nothing.
     */
    public void closeLeftPaneIfOpen(){
        if (((MainActivity)getActivity()).currentFragmentTag()){
            ((MainActivity)getActivity()).setImsFlowActive(false);
        }
    }
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        try {
        } catch (Exception e) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    /**
     * Reading the arguments here, before onCreateView, lets the two fields be set from the first
     * layout pass on.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // The tablet and phone layouts must both define every id looked up below, since none of
        // the lookups is null-checked.
        if (checkifDeviceIsTablet()) {
            rootView = inflater.inflate(LayoutIds.fragment_incident_menu, container, false);
        }else{
            rootView = inflater.inflate(LayoutIds.fragment_incident_menu_phone, container, false);
        }

        // These labels are read once per view creation and act as fallbacks in the confirmation
        // dialogs; the cancelString, cancelMsgString, yesString and noString values take
        // precedence whenever they are non-null.
        final String cancelLabel = LabelManager.getInstance().getLabel("lblCancelAction", 9);
        final String cancelMessage = LabelManager.getInstance().getLabel("lblCancelMsg", 9);
        final String yesLabl = LabelManager.getInstance().getLabel("lblYes", 9);
        final String noLabel = LabelManager.getInstance().getLabel("lblNo", 9);
        recentIncidentsRow = (LinearLayout) rootView.findViewById(ResourceIds.recent_incidents_row);

        recentIncidentsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row click starts a background action item sync first, whichever branch
                // follows, so the action items badge can change after any navigation.
                CalendarActionItemRepository.getInstance().syncInBackground();
                // When currentNavigation() is false the row opens its screen directly; when true
                // the confirmation dialog below decides.
                if (!((MainActivity)getActivity()).currentNavigation()) {

                    if (!checkifDeviceIsTablet()) {
                        showRecentIncidents();
                    } else {
                        // On tablets the click is ignored when the recent screen is already
                        // selected, the shared list fragment is missing or visible, and
                        // currentFragmentTag() is false. In every other case the screen opens
                        // again and the pane is closed.
                        IncidentListFragment moduleListFragment = (IncidentListFragment) getFragmentManager().findFragmentByTag("incident.module.list.fragment");
                        ((MainActivity)getActivity()).setNavigationTarget("RECENT_IMS");
                        if (selectedScreen.equals("Recent_incidents") && (moduleListFragment == null || moduleListFragment.isVisible()) && !((MainActivity)getActivity()).currentFragmentTag()) {}
                        else {
                            showRecentIncidents();
                            closeLeftPaneIfOpen();
                        }

                    }
                }else {
                    // The negative button shares this listener, but only BUTTON_POSITIVE acts, so
                    // "No" just dismisses the dialog and leaves unsaved attachments in place.
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                    {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                deleteUnsavedAttachment();
                                showRecentIncidents();
                                if (checkifDeviceIsTablet()){
                                    ((MainActivity)getActivity()).setMainVisible(false);
                                }
                            }
                        }
                    };

                    // The dialog is rebuilt on each click, so the inherited strings are re-read at
                    // that moment, while the fallbacks keep their values from view creation.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(cancelString != null ? cancelString : cancelLabel)
                            .setMessage(cancelMsgString != null ? cancelMsgString : cancelMessage)
                            .setPositiveButton((yesString != null ? yesString : yesLabl), onClickListener)
                            .setNegativeButton((noString != null ? noString : noLabel), onClickListener)
                            .show();
                }

            }
        });



        reportIncidentsRow = (LinearLayout) rootView.findViewById(ResourceIds.report_incidents_row);

        // Opens the report screens once per deep link, after a 1000 ms delay on the current
        // thread's looper, unless backFromReportScreen is set. The runnable copies the near-miss
        // flag into nearMissClick before clearing both flags, so that information survives the
        // reset and a later onCreateView does not fire again.
        if((isNavigatedlinkForCreateNearMiss || isNavigatedlinkForReportIncident) && !backFromReportScreen) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    nearMissClick = isNavigatedlinkForCreateNearMiss;
                    isNavigatedlinkForCreateNearMiss = false;
                    isNavigatedlinkForReportIncident = false;
                    showReportIncidents();
                }
            }, 1000);

        }
        reportIncidentsRow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (!((MainActivity)getActivity()).currentNavigation()) {
                    if (!checkifDeviceIsTablet()) {
                        showReportIncidents();
                    } else {
                        IncidentReportFragment reportFragment = (IncidentReportFragment) getFragmentManager().findFragmentByTag("incident.module.report.fragment");

                        ((MainActivity)getActivity()).setNavigationTarget("Report_Incidents");
                        // The same skip rule as the recent row, keyed on "Report_Incidents" and
                        // the report fragment's tag.
                        if (selectedScreen.equals("Report_Incidents") && (reportFragment == null || reportFragment.isVisible()) &&
                                !((MainActivity)getActivity()).currentFragmentTag()) {
                        } else {
                            showReportIncidents();
                            closeLeftPaneIfOpen();
                        }
                    }

                }else {
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                    {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                deleteUnsavedAttachment();
                                showReportIncidents();
                                if (checkifDeviceIsTablet()){
                                    ((MainActivity)getActivity()).setMainVisible(false);
                                }
                            }
                        }
                    };

                    new AlertDialog.Builder(getActivity())
                            .setTitle(cancelString != null ? cancelString : cancelLabel)
                            .setMessage(cancelMsgString != null ? cancelMsgString : cancelMessage)
                            .setPositiveButton((yesString != null ? yesString : yesLabl), onClickListener)
                            .setNegativeButton((noString != null ? noString : noLabel), onClickListener)
                            .show();
                }
            }
        });
        // Calling this here also builds connectivityReceiver, which onResume registers next;
        // moving this call after onResume would register a null receiver.
        reportIncidentsRow.setVisibility(checkConnectivityAndListen()?View.VISIBLE:View.GONE);



        manageIncidentsRow = (LinearLayout) rootView.findViewById(ResourceIds.manage_incidents_row);

        // Apart from the screen opened, the handler matches the others; only this row's dialog
        // also calls clearPinLocationIfCancelingForm after switching.
        manageIncidentsRow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (!((MainActivity)getActivity()).currentNavigation()) {
                    if (!checkifDeviceIsTablet()) {
                        showManageIncidents();
                    } else {
                        IncidentListFragment moduleListFragment = (IncidentListFragment) getFragmentManager().findFragmentByTag("incident.module.list.fragment");
                        ((MainActivity)getActivity()).setNavigationTarget("Manage_Incidents");
                        if (selectedScreen.equals("Manage_Incidents") && (moduleListFragment == null || moduleListFragment.isVisible()) &&
                                !((MainActivity)getActivity()).currentFragmentTag()) {
                        } else {
                            showManageIncidents();
                            closeLeftPaneIfOpen();
                        }
                    }

                }else{
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                    {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                deleteUnsavedAttachment();
                                showManageIncidents();
                                clearPinLocationIfCancelingForm();
                                if (checkifDeviceIsTablet()){
                                    ((MainActivity)getActivity()).setMainVisible(false);
                                }
                            }
                        }
                    };

                    new AlertDialog.Builder(getActivity())
                            .setTitle(cancelString != null ? cancelString : cancelLabel)
                            .setMessage(cancelMsgString != null ? cancelMsgString : cancelMessage)
                            .setPositiveButton((yesString != null ? yesString : yesLabl), onClickListener)
                            .setNegativeButton((noString != null ? noString : noLabel), onClickListener)
                            .show();
                }
            }
        });


        submitClaimRow = (LinearLayout) rootView.findViewById(ResourceIds.submit_claims_row);


        // Written as a nested check, but it behaves like the recent row's rule: when the claim
        // screen is selected and the list fragment is missing or visible, it reopens only if
        // currentFragmentTag() is true.
        submitClaimRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (!((MainActivity)getActivity()).currentNavigation()) {
                    if (!checkifDeviceIsTablet()) {
                        showSubmitClaim();
                    } else {
                        ((MainActivity)getActivity()).setNavigationTarget("SUBMIT_CLAIM");
                        IncidentListFragment fragment = (IncidentListFragment)
                                getFragmentManager().findFragmentByTag("incident.module.list.fragment");
                        if (selectedScreen.equals("Submit_claim") && (fragment == null || fragment.isVisible())) {
                            if (((MainActivity)getActivity()).currentFragmentTag()) {
                                showSubmitClaim();
                                closeLeftPaneIfOpen();
                            }
                        } else {
                            showSubmitClaim();
                            closeLeftPaneIfOpen();
                        }

                    }
                } else {
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                deleteUnsavedAttachment();
                                showSubmitClaim();
                                if (checkifDeviceIsTablet()) {
                                    ((MainActivity) getActivity()).setMainVisible(false);
                                }
                            }
                        }
                    };
                    new AlertDialog.Builder(getActivity())
                            .setTitle(cancelString != null ? cancelString : cancelLabel)
                            .setMessage(cancelMsgString != null ? cancelMsgString : cancelMessage)
                            .setPositiveButton((yesString != null ? yesString : yesLabl), onClickListener)
                            .setNegativeButton((noString != null ? noString : noLabel), onClickListener)
                            .show();
                }
            }
        });


        // Sets the initial claim row state; connectivityReceiver and the expand toggle recompute
        // it later.
        submitClaimRow.setVisibility(HttpClient.getInstance().isConnected() ? View.VISIBLE
                : View.GONE);

        detailReportRow = (LinearLayout) rootView.findViewById(ResourceIds.complete_detail_report_row);

        detailReportRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (!((MainActivity)getActivity()).currentNavigation()) {
                    if (!checkifDeviceIsTablet()) {
                        showCompleteDetailReport();
                    } else {
                        ((MainActivity)getActivity()).setNavigationTarget("DETAIL_REPORT");
                        // Looks up the shared list tag, so a visible list opened for another
                        // screen still counts here; the selectedScreen test is what tells the
                        // screens apart.
                        IncidentListFragment list = (IncidentListFragment) getFragmentManager().findFragmentByTag("incident.module.list.fragment");
                        if (selectedScreen.equals("Complete_detail_report") && (list == null || list.isVisible())) {
                            if (((MainActivity)getActivity()).currentFragmentTag()) {
                                showCompleteDetailReport();
                                closeLeftPaneIfOpen();
                            }
                        } else {
                            showCompleteDetailReport();
                            closeLeftPaneIfOpen();
                        }
                    }

                }else {
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                    {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                deleteUnsavedAttachment();
                                showCompleteDetailReport();
                                if (checkifDeviceIsTablet()){
                                    ((MainActivity)getActivity()).setMainVisible(false);
                                }
                            }
                        }
                    };

                    new AlertDialog.Builder(getActivity())
                            .setTitle(cancelString != null ? cancelString : cancelLabel)
                            .setMessage(cancelMsgString != null ? cancelMsgString : cancelMessage)
                            .setPositiveButton((yesString != null ? yesString : yesLabl), onClickListener)
                            .setNegativeButton((noString != null ? noString : noLabel), onClickListener)
                            .show();
                }
            }
        });

        actionItemsRow = (LinearLayout) rootView.findViewById(ResourceIds.complete_action_items_row);

        actionItemsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (!((MainActivity)getActivity()).currentNavigation()) {
                    if (!checkifDeviceIsTablet()) {
                        showActionItems();
                    } else {
                        ((MainActivity)getActivity()).setNavigationTarget("ACTION_ITEMS");
                        // Action items use their own tag "capa.list.fragment", so this lookup
                        // finds only the ActionItemsFragment opened by showActionItems.
                        ActionItemsFragment moduleListFragment = (ActionItemsFragment) getFragmentManager()
                                .findFragmentByTag("capa.list.fragment");
                        if (selectedScreen.equals("Complete_Action_Items") && (moduleListFragment == null
                                || moduleListFragment.isVisible())) {
                            if (((MainActivity)getActivity()).currentFragmentTag()) {
                                showActionItems();
                                closeLeftPaneIfOpen();
                            }
                        } else {
                            showActionItems();
                            closeLeftPaneIfOpen();
                        }
                    }

                }else {
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                    {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                deleteUnsavedAttachment();
                                showActionItems();
                                if (checkifDeviceIsTablet()){
                                    ((MainActivity)getActivity()).setMainVisible(false);
                                }
                            }
                        }
                    };

                    new AlertDialog.Builder(getActivity())
                            .setTitle(cancelString != null ? cancelString : cancelLabel)
                            .setMessage(cancelMsgString != null ? cancelMsgString : cancelMessage)
                            .setPositiveButton((yesString != null ? yesString : yesLabl), onClickListener)
                            .setNegativeButton((noString != null ? noString : noLabel), onClickListener)
                            .show();
                }
            }
        });

        toggleIcon = (ImageView) rootView.findViewById(ResourceIds.toggle_icon);


        // Collapsing hides the action item, detail report and claim rows; expanding shows all
        // three again, the claim row only while online.
        toggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flip the state
                isExpanded2 = !isExpanded2;

                if (isExpanded2) {
                    // EXPAND: show the collapsible rows, set arrow up, change label
                    toggleIcon.setImageResource(DrawableRes.ic_arrow_up);
                    actionItemsRow.setVisibility(View.VISIBLE);
                    detailReportRow.setVisibility(View.VISIBLE);
                    // On expand the claim row follows connectivity again instead of simply
                    // becoming visible, matching updateOnConnectivity.
                    submitClaimRow.setVisibility(HttpClient.getInstance().isConnected() ? View.VISIBLE : View.GONE);
                    toggleIcon.setContentDescription("Show");
                } else {
                    // COLLAPSE: hide the collapsible rows, set arrow down, change label
                    toggleIcon.setImageResource(DrawableRes.ic_arrow_down);
                    actionItemsRow.setVisibility(View.GONE);
                    detailReportRow.setVisibility(View.GONE);
                    submitClaimRow.setVisibility(View.GONE);
                    toggleIcon.setContentDescription("Hide");
                }
            }
        });


        // Badge frames start with the visibility given by the layout; this code only hides them,
        // and text is set only for a positive count.
        manageBadgeFrame = (FrameLayout) rootView.findViewById(ResourceIds.top_label_text);
        manageBadge = (TextView) rootView.findViewById(ResourceIds.manage_count);
        manageBadge.setTypeface(regularType);

        if (queryLongValue("select count(*) from incidentreport where DetailReportStatus IS NOT 1000 AND IsSingleRecord=0 AND CanView=1") > 0) {

            manageBadge.setText(String.valueOf(queryLongValue("select count(*) from incidentreport where DetailReportStatus IS NOT 1000 AND IsSingleRecord=0 AND CanView=1")));
        }
        else {
            manageBadgeFrame.setVisibility(View.INVISIBLE);
        }


        submitClaimBadgeFrame = (FrameLayout) rootView.findViewById(ResourceIds.top_label_text1);
        submitClaimBadge = (TextView) rootView.findViewById(ResourceIds.submit_claim_count);
        submitClaimBadge.setTypeface(regularType);
        // The claim badge text view is set visible separately from its frame; hiding uses only the
        // frame.
        if (getSubmitClaimCount()>0 && canSubmitClaims()){
            submitClaimBadge.setText(String.valueOf(getSubmitClaimCount()));
            submitClaimBadge.setVisibility(View.VISIBLE);
        }else{
            submitClaimBadgeFrame.setVisibility(View.INVISIBLE);
        }

        actionItemsBadgeFrame = (FrameLayout) rootView.findViewById(ResourceIds.top_label_text2);
        actionItemsBadge = (TextView) rootView.findViewById(ResourceIds.action_items_count);
        actionItemsBadge.setTypeface(regularType);

        // Only this badge's frame is set visible here; the other two keep the layout's visibility
        // when their counts are positive.
        if (CalendarActionItemRepository.getInstance().countMyOpenImsItems() > 0) {

            actionItemsBadgeFrame.setVisibility(View.VISIBLE);
            actionItemsBadge.setText(String.valueOf(CalendarActionItemRepository.getInstance().countMyOpenImsItems()));
        }
        else {
            actionItemsBadgeFrame.setVisibility(View.INVISIBLE);
        }
        // These icons and indicators must be looked up before the updateRowHighlight call below;
        // otherwise that call would fail and its catch would hide the failure.
        recentIncidentsIcon = (ImageView) rootView.findViewById(ResourceIds.recent_incidents_icon);
        manageIncidentsIcon = (ImageView) rootView.findViewById(ResourceIds.manage_incidents_icon);
        actionItemsIcon = (ImageView) rootView.findViewById(ResourceIds.action_items_icon);
        detailReportIcon = (ImageView) rootView.findViewById(ResourceIds.detail_report_icon);
        submitClaimIcon = (ImageView) rootView.findViewById(ResourceIds.submit_claim_icon);
        reportIncidentIcon = (ImageView) rootView.findViewById(ResourceIds.report_incident_icon);
        reportIndicator = rootView.findViewById(ResourceIds.report_row_pipe);
        manageIndicator = rootView.findViewById(ResourceIds.manage_row_pipe);
        recentIndicator = rootView.findViewById(ResourceIds.recent_row_pipe);
        actionItemsIndicator = rootView.findViewById(ResourceIds.action_items_row_pipe);


        myTodoLabel = (TextView) rootView.findViewById(ResourceIds.incident_my_todo_label);
        myTodoLabel.setTypeface(lightType);

        reportIncidentLabel = (TextView) rootView.findViewById(ResourceIds.report_incident_label);
        reportIncidentLabel.setTypeface(regularType);

        manageIncidentsLabel = (TextView) rootView.findViewById(ResourceIds.manage_incidents_label);
        manageIncidentsLabel.setTypeface(regularType);

        recentIncidentsLabel = (TextView) rootView.findViewById(ResourceIds.recent_incidents_label);
        recentIncidentsLabel.setTypeface(regularType);

        completeDetailReportLabel = (TextView) rootView.findViewById(ResourceIds.complete_detailed_report_label);
        completeDetailReportLabel.setTypeface(regularType);

        submitClaimLabel = (TextView) rootView.findViewById(ResourceIds.submit_claim_label);
        submitClaimLabel.setTypeface(regularType);

        completeActionItemsLabel = (TextView) rootView.findViewById(ResourceIds.complete_action_label);
        completeActionItemsLabel.setTypeface(regularType);
        // Runs after all seven label views are found, since it writes to each of them.
        refreshLabels();

        // The back arrow flag is set and the title is cleared before updateTitleBar broadcasts the
        // module title.
        isEnableBackArrow = true;
        setTitle2("");
        updateTitleBar();
        setHasOptionsMenu(true);
        // The empty name takes the default branch: on tablets Manage Incidents is painted and
        // selectedScreen becomes "Manage_Incidents".
        updateRowHighlight("");

        ((MainActivity) getActivity()).setLmsNavigationTarget("Manage_Incidents");

        setHasOptionsMenu(true);
        // Phones show the back arrow from the menu; tablets hide it and close the left pane state
        // through closeLeftPaneIfOpen.
        if(!checkifDeviceIsTablet()){
            enableBackArrow = true;
        }else {
            enableBackArrow = false;
            closeLeftPaneIfOpen();
        }
        // The logout dialog check runs on each view creation, in addition to runs triggered by the
        // counter broadcast.
        showDialogForLogOut();
        return rootView;
    }

    @Override public void onDetach() {
        super.onDetach();
    }


    /**
     * Unregisters the same seven receivers that onResume registers, so no broadcast reaches the
     * views while the fragment is paused.
     */
    @Override public void onPause() {
        super.onPause();
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
        // This is the instance built by the first checkConnectivityAndListen call, the same one
        // registered in onResume.
        bm.unregisterReceiver(connectivityReceiver);
        bm.unregisterReceiver(moduleListReceiver);
        bm.unregisterReceiver(leftPaneCountReceiver);
        bm.unregisterReceiver(toolbarReceiver);
        bm.unregisterReceiver(incidentListUpdatedReceiver);
        bm.unregisterReceiver(labelListReceiver);
        bm.unregisterReceiver(logoutReceiver);

    }
    @Override public void onResume() {
        super.onResume();
        Log.v("MainActivity", "onResume");
        // On phones the title is re-broadcast on every resume; tablets set it only in
        // onCreateView.
        if(!checkifDeviceIsTablet()) {
            updateTitleBar();
        }
        // Broadcast on every resume so that listeners for com.quarivo.update.icon see the home
        // state again.
        sendHomeSelectedBroadcast();
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
        // Registration happens after updateTitleBar and the home broadcast were sent, so this
        // fragment's own toolbar receiver does not see the title broadcast of this resume.
        bm.registerReceiver(connectivityReceiver,
                new IntentFilter("com.quarivo.connectivityprovider.notification"
                        + ".connectivity.changed"));
        bm.registerReceiver(moduleListReceiver, new IntentFilter("com.quarivo.moduleprovider."
                +"notification.list.updated"));
        bm.registerReceiver(leftPaneCountReceiver,
                new IntentFilter("com.quarivo.tab.leftpane.update.count"));
        bm.registerReceiver(toolbarReceiver, new IntentFilter("com.quarivo.mainactivity.updatetoolbar"));
        bm.registerReceiver(incidentListUpdatedReceiver, new IntentFilter("com.quarivo.incident.notification.listupdated"));
        bm.registerReceiver(labelListReceiver, new IntentFilter("com.quarivo.labelprovider.notification.list.updated"));
        bm.registerReceiver(logoutReceiver, new IntentFilter("com.quarivo.mobilepro.counter"));
        // Replays the stored navigation only when tablet mode is inactive and no back navigation
        // is pending; with a pending back navigation, location changes are turned off instead.
        // performRowClick itself acts only on tablets.
        if(!((MainActivity)getActivity()).isTabletModeActive()){
            if(!((MainActivity)getActivity()).isBackNavigationPending()) {
                performRowClick(((MainActivity)getActivity()).getCurrentNavigation());
            }else{
                ((MainActivity)getActivity()).setLocationChangeAllowed(false);
            }
        }
        // Clearing the flag after the check means a true value skips the replay for exactly one
        // resume; the next resume replays again.
        if (((MainActivity)getActivity()).isTabletModeActive()){
            ((MainActivity)getActivity()).setTabletMode(false);
        }

    }
}

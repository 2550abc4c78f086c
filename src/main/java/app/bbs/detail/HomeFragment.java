/*
 * Builds a home menu of tappable rows: a summary row, peer and group report rows, two action-item
 * rows and two filter rows, each opening its own screen in the content area. Each row's click
 * listener opens its target directly, or first asks for a yes/no confirmation when
 * MainActivity.currentNavigation() is true; on tablets it skips reopening a tab that is already
 * shown. The selectedTab field, highlightTab and the activity's navigation target together record
 * which row is active, so broadcasts and onResume can re-highlight a row or replay its click.
 * Seven local broadcast receivers are registered in onResume and removed in onPause; they refresh
 * badges, labels, the title and row visibility when data, settings or modules change.
 */
package app.bbs.detail;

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
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.calendar.CalendarActionItemRepository;
import app.calendar.actionitem.ActionItemForm;
import app.calendar.actionitem.ActionItemsFragment;
import app.core.AppContextHolder;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.SecurityProvider;

import com.quarivo.mobilepro.data.bbs.BBSEntity;
import com.quarivo.mobilepro.data.common.ModuleEntity;
import com.quarivo.mobilepro.modules.bbs.BBSManager;
import com.quarivo.mobilepro.ui.main.BaseFragment;
import com.quarivo.mobilepro.ui.main.BaseListFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;
import com.quarivo.mobilepro.ui.main.MainFragment;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Extends BaseListFragment, but the list callbacks below are empty; the behaviour lives in the row
 * listeners set in onCreateView and in the public open methods they call.
 */
public class HomeFragment extends BaseListFragment {

    /**
     * Name of the row last opened by an open method or marked by the left-pane broadcast. The
     * tablet listeners compare it with their own tab name to avoid reopening a screen already
     * shown. Because it starts empty, the first tap on any row never matches it.
     */
    private String selectedTab = "";

    /**
     * Argument keys read in onCreate, which copies the strings stored under them into paramOne and
     * paramTwo when the fragment has arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Inflated in onCreateView from the tablet or the phone layout. Every view field below is
     * looked up from it, so none of them is usable before onCreateView has run.
     */
    private View rootView;
    /**
     * Badge containers for the action, group and peer rows. Each is shown only when its count is
     * above zero; otherwise it is set INVISIBLE, so the row keeps its space.
     */
    private FrameLayout actionBadge, groupBadge, peerBadge;
    private TextView actionCount, groupCount, peerCount;
    private ImageView peerIcon, groupIcon, summaryIcon, actionIcon,
            completeIcon, incompleteGroupIcon, incompletePeerIcon;
    private String paramOne;
    private String paramTwo;
    private LinearLayout summaryLayout, peerReportLayout, manageActionLayout,
            groupReportLayout, openActionLayout, filterGroupLayout, filterPersonLayout;
    private TextView titleText, peerLabel, groupLabel, manageActionLabel, summaryLabel,
            completeActionLabel, incompleteGroupLabel, incompletePeerLabel;
    /**
     * Separator views toggled by highlightTab. Each is bound to a separator id in onCreateView,
     * and the field names do not follow the id suffixes, so check those bindings before changing
     * which divider a case hides.
     */
    private View summaryDivider, peerDivider, groupDivider, actionDivider, filterDivider;
    /**
     * Whether the open-action and filter rows are expanded. It starts true, so the first tap on
     * the toggle arrow collapses them.
     */
    private boolean sectionsExpanded = true;
    private ImageView toggleImage;

    /**
     * Reads the report-type setting for module 21, defaulting to "All". "Group" shows only the
     * group report and group filter rows, and "Individual" shows only the peer ones; each
     * refreshes its row label. Any other value, including the default, leaves visibility
     * untouched. In onCreateView and the settings receiver, refreshGroupVisibility runs after this
     * and resets both report rows, so only the filter rows keep the choice made here.
     */
    private void updateReportOptions() {
        String reportOption = ModuleSyncManager.getInstance().getSettingOrDefault("ReportObservationTypeOptions", 21L, "All");
        if (reportOption != null && reportOption.equals("Group")) {
            peerReportLayout.setVisibility(View.GONE);
            groupReportLayout.setVisibility(View.VISIBLE);
            groupLabel.setText(LabelManager.getInstance().getLabel("lblReportObservationGroup", 21));
            filterPersonLayout.setVisibility(View.GONE);
            filterGroupLayout.setVisibility(View.VISIBLE);
        } else if (reportOption != null && reportOption.equals("Individual")) {
            peerReportLayout.setVisibility(View.VISIBLE);
            groupReportLayout.setVisibility(View.GONE);
            peerLabel.setText(LabelManager.getInstance().getLabel("lblReportObservationPeerToPeer", 21));
            filterPersonLayout.setVisibility(View.VISIBLE);
            filterGroupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after the module list changes. If no module with the given id is found, every fragment
     * is popped and MainFragment replaces this screen. When the module still exists, navigation is
     * left alone.
     */
    private void openMainIfEntityMissing(int IMPORT_TYPE) {
        ModuleEntity moduleEntity = ModuleSyncManager.getInstance().getModuleById((long) IMPORT_TYPE);
        if (moduleEntity == null) {
            ((MainActivity) getActivity()).popAllFragments();
            replaceFragment(new MainFragment(), "Main", true);
        }
    }

    /**
     * Only a setting equal to YES, in any letter case, enables the action-item rows. A missing
     * setting returns false, so those rows are hidden unless the setting is present.
     */
    private boolean isObservationActionItemApplicable() {
        String actionItemApplicable = ModuleSyncManager.getInstance().getSettingValue("IsObservationActionItemApplicable", 21L);
        return actionItemApplicable != null && actionItemApplicable.equalsIgnoreCase("YES");
    }

    /**
     * Opens the detail screen for an observation created by openPeerReport or openGroupReport. The
     * observation, its behaviour list and several flags are passed through public fields before
     * the fragment is shown.
     */
    private void openBbsDetail(BBSEntity observer) {
        BBSDetailFragment detailFragment = new BBSDetailFragment();
        detailFragment.observation = observer;
        detailFragment.returnToList = true;
        detailFragment.skipTabletRestore = true;
        // Behaviours are looked up by the observation's EntityId. A null or empty result is still
        // handed to the fragment, but zeroId is then left unset.
        ArrayList bbsBehaviorEntities = BBSManager.getInstance().listBehaviors(observer.EntityId);
        detailFragment.behaviours = bbsBehaviorEntities;

        if (bbsBehaviorEntities != null && bbsBehaviorEntities.size() > 0) {
            detailFragment.zeroId = observer.WorkAreaId;
        }
        detailFragment.observedTypeChanging = true;
        // The cached entry under this key is removed before the new detail fragment is shown; the
        // tablet report listeners also remove it before they reach here.
        ObjectCache.getInstance().remove("bbs_detail_screen");
        // Tablets place the screen in the content pane with its toolbar and rebuild the options
        // menu, while phones use setFragment. Both paths use the tag that the tablet report
        // listeners later look up with findFragmentByTag.
        if (checkifDeviceIsTablet()) {
            isEnableBackArrow = false;
            replaceFragmentWithToolbar(detailFragment, "bbs.item.fragment", true);
            invalidateOptionsMenu();
        } else {
            setFragment(detailFragment, "bbs.item.fragment", true);
        }
    }

    /**
     * Replays a row tap from a navigation target string. It matches, case-insensitively, the
     * values the manage, group-filter and person-filter listeners store with setNavigationTarget.
     * performClick runs that row's full listener, including its sync call and any confirmation
     * dialog. On phones, and for null or any other value (the summary and report targets
     * included), nothing happens.
     */
    private void clickTabletTab(String tab) {
        if (checkifDeviceIsTablet()) {
            if (tab != null && tab.equalsIgnoreCase("BBS_ACTION_ITEM")) {
                manageActionLayout.performClick();
            } else if (tab != null && tab.equalsIgnoreCase("FILTER_GROUP")) {
                filterGroupLayout.performClick();
            } else if (tab != null && tab.equalsIgnoreCase("FILTER_P2P")) {
                filterPersonLayout.performClick();
            }

        }
    }

    /**
     * Sends the toolbar title as a local broadcast. Tablets always use the module 21 label. Phones
     * prefer the module's Name and fall back to the same label when getModuleById returns null.
     */
    private void updateTitleBar() {

        Intent titleUpdateIntent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        ModuleEntity module = ModuleSyncManager.getInstance().getModuleById(21L);
        if (checkifDeviceIsTablet()) {
            titleUpdateIntent.putExtra("key_title", LabelManager.getInstance().getLabel("lblBBS", 21));
        } else {
            titleUpdateIntent.putExtra("key_title", module == null ? LabelManager.getInstance().getLabel("lblBBS", 21) : module.Name);
        }
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(titleUpdateIntent);
    }

    /**
     * Broadcasts the icon state as the strings "true" and "false", not booleans, so a receiver
     * must read them with getStringExtra. This is sent on every onResume.
     */
    private void broadcastIconUpdate() {
        Intent iconUpdateIntent = new Intent("com.quarivo.update.icon");
        iconUpdateIntent.putExtra("HOME_SELECTED", "true");
        iconUpdateIntent.putExtra("CALENDAR_SELECTION", "false");
        iconUpdateIntent.putExtra("HIDE_SCAN", "false");
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(iconUpdateIntent);
    }

    /**
     * Shows the unfiltered observation list under the list tag that the summary and filter
     * listeners look up. Both paths pass false as the third argument, as the filter methods do,
     * whereas the detail and action-item screens pass true.
     */
    private void openBbsList() {
        BaseFragment fragment = new ObservationListFragment();
        fragment.enableBackArrow = true;
        if (checkifDeviceIsTablet()) {
            isEnableBackArrow = false;
            replaceFragmentWithToolbar(fragment, "bbs.list.fragment", false);
            invalidateOptionsMenu();
        } else {
            setFragment(fragment, "bbs.list.fragment", false);
        }
    }

    /**
     * Left empty, so scroll events have no effect on this screen.
     */
    @Override
    protected void onScrollUp() {

    }

    @Override
    protected void onScrollDown() {

    }

    /**
     * Left empty, so list item clicks do nothing here; all navigation goes through the row
     * listeners set in onCreateView.
     */
    @Override
    protected void onListItemClick(int position) {

    }

    /**
     * Shows both report rows only when the permission check for module 21 passes, and hides both
     * otherwise. With permission, updateFilterVisibility may then hide one of them again; without
     * it, the filter step is skipped.
     */
    public void refreshGroupVisibility() {
        Boolean enabled = SecurityProvider.getInstance().hasPermission(435L, 21L, 435L);
        peerReportLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        groupReportLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);

        if (enabled) {
            updateFilterVisibility();
        }
    }

    /**
     * On tablets, restyles every row to mark one as selected: the selected row gets a colorAccent
     * background and a colorPrimary label, and every other row gets a colorPrimary background and
     * a colorSecondary label. Phones skip all styling. A name that matches no case, including the
     * empty string, takes the default branch. Any exception is printed and swallowed, which can
     * leave the rows partly restyled.
     */
    public void highlightTab(String selectedTab) {
        try {
            if (checkifDeviceIsTablet()) {
                switch (selectedTab) {
                    // Summary selected; this comes from openObservationSummary, which is reached
                    // from the summary row, the observation-save broadcast and the default branch.
                    case "ObservationSummary":
                        summaryLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorAccent));
                        peerReportLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        groupReportLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        manageActionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        openActionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        filterPersonLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        filterGroupLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));

                        // The set of dividers hidden differs per case. INVISIBLE keeps each one's
                        // space in the layout, so rows do not shift when the selection changes.
                        summaryDivider.setVisibility(View.VISIBLE);
                        peerDivider.setVisibility(View.INVISIBLE);
                        groupDivider.setVisibility(View.INVISIBLE);
                        actionDivider.setVisibility(View.VISIBLE);
                        filterDivider.setVisibility(View.VISIBLE);

                        peerLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        groupLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        manageActionLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        summaryLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        completeActionLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompleteGroupLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompletePeerLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));

                        // Icon tints are assigned case by case and do not mirror the label
                        // colours. When adding a row, edit the background, divider, label and icon
                        // blocks of every case together.
                        summaryIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        peerIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        groupIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        actionIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        completeIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompletePeerIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompleteGroupIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));

                        break;
                    // Set by openManageActionItems and by the left-pane broadcast when an action
                    // item is clicked.
                    case "ManageActionItem":
                        summaryLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        peerReportLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        groupReportLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        manageActionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorAccent));
                        openActionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        filterPersonLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        filterGroupLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));

                        summaryDivider.setVisibility(View.VISIBLE);
                        peerDivider.setVisibility(View.VISIBLE);
                        groupDivider.setVisibility(View.INVISIBLE);
                        actionDivider.setVisibility(View.VISIBLE);
                        filterDivider.setVisibility(View.VISIBLE);

                        peerLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        groupLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        manageActionLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        summaryLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        completeActionLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompleteGroupLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompletePeerLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));

                        summaryIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        peerIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        groupIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        actionIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        completeIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompletePeerIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompleteGroupIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));

                        break;
                    // Set by openGroupReport before the new group observation opens.
                    case "ReportObservationGroup":
                        summaryLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        peerReportLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        groupReportLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorAccent));
                        manageActionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        openActionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        filterPersonLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        filterGroupLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));

                        summaryDivider.setVisibility(View.INVISIBLE);
                        peerDivider.setVisibility(View.INVISIBLE);
                        groupDivider.setVisibility(View.VISIBLE);
                        actionDivider.setVisibility(View.VISIBLE);
                        filterDivider.setVisibility(View.VISIBLE);

                        peerLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        groupLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        manageActionLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        summaryLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        completeActionLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompleteGroupLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompletePeerLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));

                        summaryIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        peerIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        groupIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        actionIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        completeIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompletePeerIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompleteGroupIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));

                        break;
                    // Set by openPeerReport before the new individual observation opens.
                    case "ReportObservationPeer":
                        summaryLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        peerReportLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorAccent));
                        groupReportLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        manageActionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        openActionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        filterPersonLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        filterGroupLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));

                        summaryDivider.setVisibility(View.INVISIBLE);
                        peerDivider.setVisibility(View.VISIBLE);
                        groupDivider.setVisibility(View.VISIBLE);
                        actionDivider.setVisibility(View.VISIBLE);
                        filterDivider.setVisibility(View.VISIBLE);

                        peerLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        groupLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        manageActionLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        summaryLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        completeActionLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompleteGroupLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompletePeerLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));

                        summaryIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        peerIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        groupIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        actionIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        completeIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompletePeerIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompleteGroupIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));

                        break;

                    // Set by openPersonFilter, which is reached only when type 1000 observers
                    // exist.
                    case "FilterObservationPerson":

                        summaryLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        peerReportLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        groupReportLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        manageActionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        openActionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        filterPersonLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorAccent));
                        filterGroupLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));

                        summaryDivider.setVisibility(View.VISIBLE);
                        peerDivider.setVisibility(View.VISIBLE);
                        groupDivider.setVisibility(View.VISIBLE);
                        actionDivider.setVisibility(View.INVISIBLE);
                        filterDivider.setVisibility(View.VISIBLE);

                        peerLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        groupLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        manageActionLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        summaryLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        completeActionLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompleteGroupLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompletePeerLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));

                        summaryIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        peerIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        groupIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        actionIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        completeIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        incompletePeerIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompleteGroupIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));

                        break;

                    // Set by openGroupFilter, which is reached only when type 1001 observers
                    // exist; two dividers are hidden here.
                    case "FilterObservationGroup":

                        summaryLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        peerReportLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        groupReportLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        manageActionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        openActionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        filterPersonLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        filterGroupLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorAccent));

                        summaryDivider.setVisibility(View.VISIBLE);
                        peerDivider.setVisibility(View.VISIBLE);
                        groupDivider.setVisibility(View.VISIBLE);
                        actionDivider.setVisibility(View.INVISIBLE);
                        filterDivider.setVisibility(View.INVISIBLE);

                        peerLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        groupLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        manageActionLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        summaryLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        completeActionLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompleteGroupLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        incompletePeerLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));

                        summaryIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        peerIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        groupIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        actionIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        completeIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompletePeerIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompleteGroupIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));

                        break;

                    // Set by openOpenActionItems; no divider is hidden in this case.
                    case "OpenActionItem":
                        summaryLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        peerReportLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        groupReportLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        manageActionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        openActionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorAccent));
                        filterPersonLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        filterGroupLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));

                        summaryDivider.setVisibility(View.VISIBLE);
                        peerDivider.setVisibility(View.VISIBLE);
                        groupDivider.setVisibility(View.VISIBLE);
                        actionDivider.setVisibility(View.VISIBLE);
                        filterDivider.setVisibility(View.VISIBLE);

                        peerLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        groupLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        manageActionLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        summaryLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        completeActionLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        incompleteGroupLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompletePeerLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));

                        summaryIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        peerIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        groupIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        actionIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        completeIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompleteGroupIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompletePeerIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));

                        break;

                    // Reached by the empty name from onCreateView and from the left-pane receiver,
                    // or by any unknown name. It styles the rows like the summary case and then
                    // opens the summary.
                    default:
                        summaryLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorAccent));
                        peerReportLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        groupReportLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        manageActionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        openActionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        filterPersonLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        filterGroupLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));

                        summaryDivider.setVisibility(View.VISIBLE);
                        peerDivider.setVisibility(View.INVISIBLE);
                        groupDivider.setVisibility(View.INVISIBLE);
                        actionDivider.setVisibility(View.VISIBLE);
                        filterDivider.setVisibility(View.VISIBLE);

                        peerLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        groupLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        manageActionLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        summaryLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        completeActionLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompleteGroupLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompletePeerLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));

                        summaryIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        peerIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        groupIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorPrimary));
                        actionIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        completeIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompletePeerIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        incompleteGroupIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.colorSecondary));
                        // This calls highlightTab again with ObservationSummary, which has its own
                        // case, so there is no further recursion. It also sets selectedTab and
                        // shows the list.
                        openObservationSummary();
                        break;

                }
            }

        } catch (Exception e) {
            // Because the exception is swallowed here, a failed restyle does not stop the open
            // method that called highlightTab from showing its screen.
            e.printStackTrace();
        }
    }

    /**
     * When observation types are filtered, hides one report row based on the default type's id.
     * 1001 leaves only the group row and 1000 only the peer row; these are the same ids used for
     * the group and peer badges and filters. No filter, a null default type or any other id leaves
     * both rows as refreshGroupVisibility set them.
     */
    public void updateFilterVisibility() {
        if (BBSManager.isObservationTypeFiltered()) {
            // The field is cleared before the getter is read, so the value checked below comes
            // from the getter with that field null.
            BBSManager.getInstance().defaultObservationType = null;
            if (BBSManager.getInstance().getDefaultObservationType() != null) {
                Long value = BBSManager.getInstance().getDefaultObservationType().Id;
                if (value == 1001L) {
                    peerReportLayout.setVisibility(View.GONE);
                    groupReportLayout.setVisibility(View.VISIBLE);
                } else if (value == 1000L) {
                    peerReportLayout.setVisibility(View.VISIBLE);
                    groupReportLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Marks the manage tab, then opens the action-item list for module 21 with the BBS source.
     * Due-date and status filters are shown, the general filter is off and the add button is
     * hidden. Tablets also set the activity's LMS navigation target and load the list with the
     * toolbar. Phones enable the fragment's back arrow and use replaceFragment rather than
     * setFragment.
     */
    public void openManageActionItems() {
        selectedTab = "ManageActionItem";
        highlightTab("ManageActionItem");
        ActionItemsFragment fragment = new ActionItemsFragment();
        fragment.moduleId = 21L;
        fragment.isFilterEnabled = false;
        fragment.showDueDateFilter = true;
        fragment.showStatusFilter = true;
        fragment.hideAddButton = true;
        fragment.sourceModule = ActionItemForm.SOURCE_BBS;
        if (checkifDeviceIsTablet()) {
            isEnableBackArrow = false;
            ((MainActivity) getActivity()).setLmsNavigationTarget("Manage_BBS_Actionitems");
            replaceFragmentWithToolbar(fragment, "capa.list.fragment", true);
            invalidateOptionsMenu();
        } else {
            fragment.enableBackArrow = true;
            replaceFragment(fragment, "capa.list.fragment", true);
        }
    }

    /**
     * When there are no type 1001 observers, this does nothing at all, not even highlighting, so
     * selectedTab and the current screen stay as they were. The calling listener still runs its
     * own navigation steps.
     */
    public void openGroupFilter() {
        if (BBSManager.getInstance().countObservers(String.valueOf(1001L)) > 0) {
            selectedTab = "FilterObservationGroup";
            highlightTab("FilterObservationGroup");
            ObservationListFragment fragment = new ObservationListFragment();
            fragment.listType = 1001L;
            fragment.enableBackArrow = true;
            // The chained assignment sets both flags to true, so the list shows only the user's
            // own group observations.
            fragment.isPersonalFilter = fragment.isMyObservations = true;
            if (checkifDeviceIsTablet()) {
                isEnableBackArrow = false;
                replaceFragmentWithToolbar(fragment, "bbs.list.fragment", false);
                invalidateOptionsMenu();
            } else {
                setFragment(fragment, "bbs.list.fragment", false);
            }

        }
    }

    /**
     * Same flow as openGroupFilter for type 1000, and likewise does nothing when that count is
     * zero.
     */
    public void openPersonFilter() {
        if (BBSManager.getInstance().countObservers(String.valueOf(1000L)) > 0) {
            selectedTab = "FilterObservationPerson";
            highlightTab("FilterObservationPerson");
            ObservationListFragment fragment = new ObservationListFragment();
            fragment.listType = 1000L;
            fragment.enableBackArrow = true;
            fragment.isPersonalFilter = fragment.isMyObservations = true;
            if (checkifDeviceIsTablet()) {
                isEnableBackArrow = false;
                replaceFragmentWithToolbar(fragment, "bbs.list.fragment", false);
                invalidateOptionsMenu();
            } else {
                setFragment(fragment, "bbs.list.fragment", false);
            }
        }
    }

    /**
     * selectedTab and the highlight are set before the list is opened, so the summary row is
     * already marked when the list appears.
     */
    public void openObservationSummary() {
        selectedTab = "ObservationSummary";
        highlightTab("ObservationSummary");
        openBbsList();
    }

    /**
     * Each call asks BBSManager to create an individual observation and opens its detail screen,
     * so every confirmed tap starts a new report.
     */
    public void openPeerReport() {
        selectedTab = "ReportObservationPeer";
        highlightTab("ReportObservationPeer");
        openBbsDetail(BBSManager.getInstance().createIndividualObservation());
    }

    /**
     * Same as openPeerReport, but with a group observation and the group tab name.
     */
    public void openGroupReport() {
        selectedTab = "ReportObservationGroup";
        highlightTab("ReportObservationGroup");
        openBbsDetail(BBSManager.getInstance().createGroupObservation());

    }


    /**
     * Handles the left-pane broadcast. An action-item click marks ManageActionItem, an observation
     * save marks ObservationSummary, and a calendar back-stack extra equal to the empty string
     * restyles with the empty name. Only that last path opens a screen, through highlightTab's
     * default branch on tablets. Badges are refreshed in every case, with false, so no navigation
     * is replayed.
     */
    private final BroadcastReceiver leftPaneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equalsIgnoreCase("com.quarivo.tab.leftpane.update.count")) {
                // Extras are strings compared case-insensitively with "true". A missing extra
                // fails its check, so control falls through to the next one.
                if (intent.getStringExtra("ActionItem_Click") != null && intent.getStringExtra("ActionItem_Click").equalsIgnoreCase("true")) {
                    selectedTab = "ManageActionItem";
                    highlightTab(selectedTab);
                } else if (intent.getStringExtra("BBS_OBSERVATION_SAVE") != null && intent.getStringExtra("BBS_OBSERVATION_SAVE").equalsIgnoreCase("true")) {
                    selectedTab = "ObservationSummary";
                    highlightTab(selectedTab);
                } else if (intent.getStringExtra("CALENDAR_BACK_STACK") != null && intent.getStringExtra("CALENDAR_BACK_STACK").equalsIgnoreCase("")) {
                    highlightTab("");
                }
                refreshBadges(false);
            }
        }
    };

    /**
     * Calls showDialogForLogOut each time the counter broadcast arrives; onCreateView also calls
     * it once, at its end.
     */
    BroadcastReceiver counterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.counter")) {
                showDialogForLogOut();
            }
        }
    };

    /**
     * On a location list update, re-applies the action-item setting to both action rows.
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equalsIgnoreCase("com.quarivo.locationprovider.notification.listupdated")) {
                updateActionItemVisibility();
            }
        }
    };

    /**
     * An observation list change refreshes all three badges as an event, which may replay the
     * stored tablet tab through clickTabletTab.
     */
    private final BroadcastReceiver bbsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("com.quarivo.bbsentity.notification.listupdated")) {
                refreshBadges(true);
            }
        }
    };

    /**
     * A label list update re-reads the texts of all seven row labels.
     */
    private final BroadcastReceiver labelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.labelprovider.notification.list.updated")) {
                refreshLabels();
            }
        }
    };

    /**
     * Assigned in the instance initializer below, which runs as part of construction, so the
     * receiver exists before onResume registers it.
     */
    private final BroadcastReceiver moduleReceiver;

    {
        // On a module change: refresh the title, re-check the report permission, then switch to
        // MainFragment if module 21 is gone. In this order the title and rows are updated even
        // when the screen is then replaced.
        moduleReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase("com.quarivo.moduleprovider.notification.list.updated")) {
                    updateTitleBar();
                    refreshGroupVisibility();
                    openMainIfEntityMissing(21);
                }
            }
        };
    }

    /**
     * On a settings change the three steps run in this order; refreshGroupVisibility runs last, so
     * its report-row visibility overrides updateReportOptions.
     */
    private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.module.manager.notification.settings.updated")) {
                updateActionItemVisibility();
                updateReportOptions();
                refreshGroupVisibility();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The exception is always caught, so attaching never fails.
        try {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Copies the two string arguments into fields when the fragment was created with a Bundle;
     * without arguments both fields stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString(ARG_PARAM1);
            paramTwo = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Inflates the tablet or phone layout, binds every row and wires its click listener, then sets
     * the initial badges, labels, visibility and highlight. On tablets it finally opens the
     * summary. Binding comes first because refreshLabels, highlightTab and the visibility methods
     * all dereference the view fields bound above them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (checkifDeviceIsTablet()) {
            rootView = inflater.inflate(LayoutIds.home_fragment, container, false);
        } else {
            rootView = inflater.inflate(LayoutIds.home_subfragment, container, false);
        }

        // Fallback dialog texts for module 9, read once here. Each dialog prefers the inherited
        // cancelString, cancelMsgString, yesString and noString whenever they are non-null.
        final String cancelTitle = LabelManager.getInstance().getLabel("lblCancelAction", 9);
        final String cancelMessage = LabelManager.getInstance().getLabel("lblCancelMsg", 9);
        final String yesLabel = LabelManager.getInstance().getLabel("lblYes", 9);
        final String noLabel = LabelManager.getInstance().getLabel("lblNo", 9);

        summaryLayout = (LinearLayout) rootView.findViewById(ResourceIds.observation_summary_layout);
        // Dividers are bound to separator ids whose suffixes do not follow the field names, for
        // example groupDivider holds separator. highlightTab depends on exactly these pairings.
        groupDivider = (View) rootView.findViewById(ResourceIds.separator);
        // Every row listener follows one pattern. It first starts the action-item sync. If
        // MainActivity.currentNavigation() is false, it opens directly on phones, or on tablets
        // records a navigation target and opens only when needed. If it is true, it asks with a
        // yes/no dialog first.
        summaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sync starts on every tap, before any branch, so it also runs when the dialog
                // is later declined.
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (!((MainActivity) getActivity()).currentNavigation()) {
                    if (!checkifDeviceIsTablet()) {
                        openObservationSummary();
                    } else {
                        ObservationListFragment fragment = (ObservationListFragment) getFragmentManager().findFragmentByTag("bbs.list.fragment");
                        ((MainActivity) getActivity()).setNavigationTarget("ObservationSummary");
                        // On tablets the screen is reopened only if another tab is selected, the
                        // tagged list exists but is hidden, or currentFragmentTag() is true. For
                        // example, tapping the summary twice while its list is visible and
                        // currentFragmentTag() is false does nothing the second time. A missing
                        // fragment alone does not force a reopen.
                        if (!selectedTab.equals("ObservationSummary") || (fragment != null && !fragment.isVisible()) || ((MainActivity) getActivity()).currentFragmentTag()) {
                            openObservationSummary();
                            // Runs only after a reopen, once the new screen has been placed.
                            dismissSecondaryPane();
                        }
                    }
                } else {
                    // Only the positive button acts. The negative button shares this listener but
                    // matches no case, so declining simply closes the dialog.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    openObservationSummary();
                                    // After a confirmed switch on a tablet, the activity is told
                                    // setMainVisible(false).
                                    if (checkifDeviceIsTablet()) {
                                        ((MainActivity) getActivity()).setMainVisible(false);
                                    }
                                    break;
                            }
                        }
                    };

                    // The title, message and both buttons each use the inherited string when it is
                    // non-null, and otherwise the module 9 label read above.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(cancelString != null ? cancelString : cancelTitle).setMessage(
                            cancelMsgString != null ? cancelMsgString : cancelMessage)
                            .setPositiveButton(yesString != null ? yesString : yesLabel, dialogClickListener)
                            .setNegativeButton(noString != null ? noString : noLabel, dialogClickListener)
                            .show();
                }
            }
        });

        groupReportLayout = (LinearLayout) rootView.findViewById(ResourceIds.observation_group_layout);
        peerDivider = (View) rootView.findViewById(ResourceIds.separator5);

        // Unlike the summary listener, the report listeners also clear the LMS navigation target
        // and remove the cached detail entry before the reopen check. Their check looks up the
        // detail fragment tag rather than the list tag.
        groupReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (!((MainActivity) getActivity()).currentNavigation()) {
                    if (!checkifDeviceIsTablet()) {
                        openGroupReport();
                    } else {
                        BBSDetailFragment fragment = (BBSDetailFragment) getFragmentManager().findFragmentByTag("bbs.item.fragment");
                        ((MainActivity) getActivity()).setNavigationTarget("ReportObservationGroup");
                        ((MainActivity) getActivity()).setLmsNavigationTarget("");
                        // Removed even when the check below decides not to reopen, so every tablet
                        // tap on this row clears the cache.
                        ObjectCache.getInstance().remove("bbs_detail_screen");
                        // A repeated tap on the group report while it is visible does nothing. A
                        // tap after switching to another tab creates a new group observation.
                        if (!selectedTab.equals("ReportObservationGroup") || (fragment != null && !fragment.isVisible()) || ((MainActivity) getActivity()).currentFragmentTag()) {
                            openGroupReport();
                            dismissSecondaryPane();
                        }
                    }
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    openGroupReport();
                                    if (checkifDeviceIsTablet()) {
                                        ((MainActivity) getActivity()).setMainVisible(false);
                                    }
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(cancelString != null ? cancelString : cancelTitle).setMessage(
                            cancelMsgString != null ? cancelMsgString : cancelMessage)
                            .setPositiveButton(yesString != null ? yesString : yesLabel, dialogClickListener)
                            .setNegativeButton(noString != null ? noString : noLabel, dialogClickListener)
                            .show();
                }
            }
        });

        peerReportLayout = (LinearLayout) rootView.findViewById(ResourceIds.observation_peer_layout);
        summaryDivider = (View) rootView.findViewById(ResourceIds.separator1);

        // Same flow as the group report listener, with the peer tab name and openPeerReport.
        peerReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (!((MainActivity) getActivity()).currentNavigation()) {
                    if (!checkifDeviceIsTablet()) {
                        openPeerReport();
                    } else {
                        BBSDetailFragment fragment = (BBSDetailFragment) getFragmentManager().findFragmentByTag("bbs.item.fragment");
                        ((MainActivity) getActivity()).setNavigationTarget("ReportObservationPeer");
                        ((MainActivity) getActivity()).setLmsNavigationTarget("");
                        ObjectCache.getInstance().remove("bbs_detail_screen");
                        if (!selectedTab.equals("ReportObservationPeer") || (fragment != null && !fragment.isVisible()) || ((MainActivity) getActivity()).currentFragmentTag()) {
                            openPeerReport();
                            dismissSecondaryPane();
                        }
                    }
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    openPeerReport();
                                    if (checkifDeviceIsTablet()) {
                                        ((MainActivity) getActivity()).setMainVisible(false);
                                    }
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(cancelString != null ? cancelString : cancelTitle).setMessage(
                            cancelMsgString != null ? cancelMsgString : cancelMessage)
                            .setPositiveButton(yesString != null ? yesString : yesLabel, dialogClickListener)
                            .setNegativeButton(noString != null ? noString : noLabel, dialogClickListener)
                            .show();
                }
            }
        });

        toggleImage = rootView.findViewById(ResourceIds.image_toggle);
        // Collapses or expands the open-action row and both filter rows. Both directions ignore
        // what updateActionItemVisibility and updateReportOptions chose. Expanding sets all three
        // VISIBLE, and the next settings broadcast re-applies those choices.
        toggleImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sectionsExpanded) {
                    sectionsExpanded = false;
                    toggleImage.setImageResource(DrawableRes.ic_keyboard_arrow_down_black_24dp);
                    openActionLayout.setVisibility(View.GONE);
                    filterGroupLayout.setVisibility(View.GONE);
                    filterPersonLayout.setVisibility(View.GONE);
                    // The content description reads "Hide" while collapsed and "show" while
                    // expanded, exactly as these strings are set.
                    toggleImage.setContentDescription("Hide");
                } else {
                    sectionsExpanded = true;
                    toggleImage.setImageResource(DrawableRes.ic_keyboard_arrow_up_black_24dp);
                    toggleImage.setContentDescription("show");
                    openActionLayout.setVisibility(View.VISIBLE);
                    filterGroupLayout.setVisibility(View.VISIBLE);
                    filterPersonLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        manageActionLayout = (LinearLayout) rootView.findViewById(ResourceIds.manage_action_item_layout);
        // On tablets, BBS_ACTION_ITEM is stored as the navigation target after the reopen check,
        // whether or not the screen reopened. clickTabletTab maps that value back to this row.
        manageActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (!((MainActivity) getActivity()).currentNavigation()) {
                    if (!checkifDeviceIsTablet()) {
                        openManageActionItems();
                    } else {
                        ActionItemsFragment fragment = (ActionItemsFragment) getFragmentManager().findFragmentByTag("capa.list.fragment");
                        if (!selectedTab.equals("ManageActionItem") || (fragment != null && !fragment.isVisible()) || ((MainActivity) getActivity()).currentFragmentTag()) {
                            openManageActionItems();
                            dismissSecondaryPane();
                        }
                        ((MainActivity) getActivity()).setNavigationTarget("BBS_ACTION_ITEM");
                    }
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    openManageActionItems();
                                    if (checkifDeviceIsTablet()) {
                                        ((MainActivity) getActivity()).setMainVisible(false);
                                    }
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(cancelString != null ? cancelString : cancelTitle).setMessage(
                            cancelMsgString != null ? cancelMsgString : cancelMessage)
                            .setPositiveButton(yesString != null ? yesString : yesLabel, dialogClickListener)
                            .setNegativeButton(noString != null ? noString : noLabel, dialogClickListener)
                            .show();
                }
            }
        });

        filterGroupLayout = (LinearLayout) rootView.findViewById(ResourceIds.filter_observation_group_layout);
        filterDivider = (View) rootView.findViewById(ResourceIds.separator4);

        // Stores FILTER_GROUP as the navigation target. clickTabletTab replays this tap from it in
        // onResume or in refreshBadges.
        filterGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (!((MainActivity) getActivity()).currentNavigation()) {
                    if (!checkifDeviceIsTablet()) {
                        openGroupFilter();
                    } else {
                        ObservationListFragment fragment = (ObservationListFragment) getFragmentManager().findFragmentByTag("bbs.list.fragment");
                        if (!selectedTab.equals("FilterObservationGroup") || (fragment != null && !fragment.isVisible()) || ((MainActivity) getActivity()).currentFragmentTag()) {
                            openGroupFilter();
                            dismissSecondaryPane();
                        }
                        ((MainActivity) getActivity()).setNavigationTarget("FILTER_GROUP");
                    }
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    openGroupFilter();
                                    if (checkifDeviceIsTablet()) {
                                        ((MainActivity) getActivity()).setMainVisible(false);
                                    }
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(cancelString != null ? cancelString : cancelTitle).setMessage(
                            cancelMsgString != null ? cancelMsgString : cancelMessage)
                            .setPositiveButton(yesString != null ? yesString : yesLabel, dialogClickListener)
                            .setNegativeButton(noString != null ? noString : noLabel, dialogClickListener)
                            .show();
                }
            }
        });

        filterPersonLayout = (LinearLayout) rootView.findViewById(ResourceIds.filter_observation_person_layout);
        actionDivider = (View) rootView.findViewById(ResourceIds.separator3);

        // Stores FILTER_P2P, which clickTabletTab replays in the same way as the group filter
        // target.
        filterPersonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (!((MainActivity) getActivity()).currentNavigation()) {
                    if (!checkifDeviceIsTablet()) {
                        openPersonFilter();
                    } else {
                        ObservationListFragment fragment = (ObservationListFragment) getFragmentManager().findFragmentByTag("bbs.list.fragment");
                        if (!selectedTab.equals("FilterObservationPerson") || (fragment != null && !fragment.isVisible()) || ((MainActivity) getActivity()).currentFragmentTag()) {
                            openPersonFilter();
                            dismissSecondaryPane();
                        }
                        ((MainActivity) getActivity()).setNavigationTarget("FILTER_P2P");
                    }
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    openPersonFilter();
                                    if (checkifDeviceIsTablet()) {
                                        ((MainActivity) getActivity()).setMainVisible(false);
                                    }
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(cancelString != null ? cancelString : cancelTitle).setMessage(
                            cancelMsgString != null ? cancelMsgString : cancelMessage)
                            .setPositiveButton(yesString != null ? yesString : yesLabel, dialogClickListener)
                            .setNegativeButton(noString != null ? noString : noLabel, dialogClickListener)
                            .show();
                }
            }
        });

        openActionLayout = (LinearLayout) rootView.findViewById(ResourceIds.open_action_item_layout);
        // Opens the user's open action items. No navigation target is stored, so clickTabletTab
        // never replays this row.
        openActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (!((MainActivity) getActivity()).currentNavigation()) {
                    if (!checkifDeviceIsTablet()) {
                        openOpenActionItems();
                    } else {
                        ActionItemsFragment fragment = (ActionItemsFragment) getFragmentManager().findFragmentByTag("capa.list.fragment");
                        if (!selectedTab.equals("OpenActionItem") || (fragment != null && !fragment.isVisible()) || ((MainActivity) getActivity()).currentFragmentTag()) {
                            openOpenActionItems();
                            dismissSecondaryPane();
                        }
                    }
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    openOpenActionItems();
                                    if (checkifDeviceIsTablet()) {
                                        ((MainActivity) getActivity()).setMainVisible(false);
                                    }
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(cancelString != null ? cancelString : cancelTitle).setMessage(
                            cancelMsgString != null ? cancelMsgString : cancelMessage)
                            .setPositiveButton(yesString != null ? yesString : yesLabel, dialogClickListener)
                            .setNegativeButton(noString != null ? noString : noLabel, dialogClickListener)
                            .show();
                }
            }
        });
        actionBadge = (FrameLayout) rootView.findViewById(ResourceIds.cameraIcon);
        groupBadge = (FrameLayout) rootView.findViewById(ResourceIds.cameraIcon2);
        peerBadge = (FrameLayout) rootView.findViewById(ResourceIds.cameraIcon4);
        groupCount = (TextView) rootView.findViewById(ResourceIds.textview16);
        // regularType and lightType are inherited typefaces; regular goes to every count and row
        // label, light to the title.
        groupCount.setTypeface(regularType);
        peerCount = (TextView) rootView.findViewById(ResourceIds.textview15);
        peerCount.setTypeface(regularType);
        actionCount = (TextView) rootView.findViewById(ResourceIds.textview21);
        actionCount.setTypeface(regularType);
        titleText = (TextView) rootView.findViewById(ResourceIds.my_todo_text);
        titleText.setTypeface(lightType);
        titleText.setText(LabelManager.getInstance().getLabel("lblMytodo", 9));

        // Initial badges use the same rules as refreshBadges: a count above zero shows the badge
        // with that number, and zero makes it INVISIBLE. For example, three group observers show 3
        // on the group badge. Each count is fetched again for the text, so the shown number is
        // read after the check.
        if (BBSManager.getInstance().countObservers(String.valueOf(1001L)) > 0) {
            groupBadge.setVisibility(View.VISIBLE);
            groupCount.setText(String.valueOf(BBSManager.getInstance().countObservers("1001")));
        } else {
            groupBadge.setVisibility(View.INVISIBLE);
        }

        if (BBSManager.getInstance().countObservers(String.valueOf(1000L)) > 0) {
            peerBadge.setVisibility(View.VISIBLE);
            peerCount.setText(String.valueOf(BBSManager.getInstance().countObservers("1000")));
        } else {
            peerBadge.setVisibility(View.INVISIBLE);
        }


        if (CalendarActionItemRepository.getInstance().countMyOpenBbsItems() > 0) {
            actionBadge.setVisibility(View.VISIBLE);
            actionCount.setText(String.valueOf(CalendarActionItemRepository.getInstance().countMyOpenBbsItems()));
        } else {
            actionBadge.setVisibility(View.INVISIBLE);
        }

        // The icons are bound here, before highlightTab first runs near the end of this method,
        // because every case tints all seven of them.
        summaryIcon = (ImageView) rootView.findViewById(ResourceIds.calendarIcon1);
        peerIcon = (ImageView) rootView.findViewById(ResourceIds.calendarIcon4);
        groupIcon = (ImageView) rootView.findViewById(ResourceIds.calendarIcon5);
        actionIcon = (ImageView) rootView.findViewById(ResourceIds.calendarIcon3);
        completeIcon = (ImageView) rootView.findViewById(ResourceIds.calendarIcon1a);
        incompleteGroupIcon = (ImageView) rootView.findViewById(ResourceIds.calendarIcon2e);
        incompletePeerIcon = (ImageView) rootView.findViewById(ResourceIds.calendarIcon5a);

        peerLabel = (TextView) rootView.findViewById(ResourceIds.textview_peer);
        peerLabel.setTypeface(regularType);
        groupLabel = (TextView) rootView.findViewById(ResourceIds.textview_group);
        groupLabel.setTypeface(regularType);

        manageActionLabel = (TextView) rootView.findViewById(ResourceIds.textview_manageaction);
        manageActionLabel.setTypeface(regularType);
        summaryLabel = (TextView) rootView.findViewById(ResourceIds.textview_summary);
        summaryLabel.setTypeface(regularType);
        completeActionLabel = (TextView) rootView.findViewById(ResourceIds.textview_completeactiontem);
        completeActionLabel.setTypeface(regularType);
        incompleteGroupLabel = (TextView) rootView.findViewById(ResourceIds.textview_incompletegroup);
        incompleteGroupLabel.setTypeface(regularType);
        incompletePeerLabel = (TextView) rootView.findViewById(ResourceIds.textview_incompletepeer);
        incompletePeerLabel.setTypeface(regularType);
        // Sets the texts of the seven row labels now that all of them are bound; labelReceiver
        // runs it again later.
        refreshLabels();
        setTitle2("");

        // Phones send the title here and again in onResume. Tablets skip it, so for them only the
        // module receiver sends a title.
        if (!checkifDeviceIsTablet()) {
            updateTitleBar();
        }
        setHasOptionsMenu(true);
        // Visibility runs in this order: report options, then action items, then the permission
        // check, so the permission result decides the report rows.
        updateReportOptions();

        isEnableBackArrow = false;
        updateActionItemVisibility();
        refreshGroupVisibility();

        // The initial highlight uses an empty name. On tablets this hits the default branch, which
        // already opens the summary; on phones it does nothing.
        highlightTab("");
        // Tablets then open the summary again and dismiss the secondary pane, so the content pane
        // starts on the summary list. Phones only enable the back arrow.
        if (checkifDeviceIsTablet()) {
            enableBackArrow = false;
            openObservationSummary();
            dismissSecondaryPane();
        } else {
            enableBackArrow = true;
        }
        // Also called by counterReceiver whenever its broadcast arrives.
        showDialogForLogOut();
        return rootView;
    }

    /**
     * Most labels come from module 21, while the two action-item labels come from module 6. It
     * dereferences all seven label views, so it must run after they are bound.
     */
    private void refreshLabels() {
        peerLabel.setText(LabelManager.getInstance().getLabel("lblReportObservationPeerToPeer", 21));
        groupLabel.setText(LabelManager.getInstance().getLabel("lblReportObservationGroup", 21));

        manageActionLabel.setText(LabelManager.getInstance().getLabel("lblManageActionItems", 6));
        summaryLabel.setText(LabelManager.getInstance().getLabel("lblViewObservationSummary", 21));

        incompleteGroupLabel.setText(LabelManager.getInstance().getLabel("lblIncompleteGroupObservations", 21));
        incompletePeerLabel.setText(LabelManager.getInstance().getLabel("lblIncompletePeerToPeerObservations", 21));
        completeActionLabel.setText(LabelManager.getInstance().getLabel("lblCompleteActionItems", 6));
    }

    /**
     * Only the super call; the receivers are removed in onPause, not here.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Unregisters the same seven receivers that onResume registers, so none of them stays active
     * past the resumed state and none is registered twice across pause and resume cycles.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(moduleReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(leftPaneReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(settingsReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bbsReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(labelReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(counterReceiver);

    }

    /**
     * Resets MainFragment.resumed, sends the home icon state, registers the seven receivers with
     * their action filters, refreshes the title on phones, then handles any pending navigation.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainFragment.resumed = false;
        broadcastIconUpdate();
        Log.v("MainActivity", "onResume");
        // Each receiver also checks the intent's action itself, against the single action in its
        // filter.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(moduleReceiver, new IntentFilter("com.quarivo.moduleprovider.notification.list.updated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(settingsReceiver, new IntentFilter("com.quarivo.module.manager.notification.settings.updated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(leftPaneReceiver, new IntentFilter("com.quarivo.tab.leftpane.update.count"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationReceiver, new IntentFilter("com.quarivo.locationprovider.notification.listupdated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bbsReceiver, new IntentFilter("com.quarivo.bbsentity.notification.listupdated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(labelReceiver, new IntentFilter("com.quarivo.labelprovider.notification.list.updated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(counterReceiver, new IntentFilter("com.quarivo.mobilepro.counter"));

        if (!checkifDeviceIsTablet()) {
            updateTitleBar();

        }
        // When tablet mode is not active, the stored navigation target is replayed unless a back
        // navigation is pending; in that case location changes are disallowed instead. When tablet
        // mode is active, the replay is skipped and the flag is cleared, so the flag suppresses
        // only one resume.
        if (!((MainActivity) getActivity()).isTabletModeActive()) {
            if (!((MainActivity) getActivity()).isBackNavigationPending()) {
                clickTabletTab(((MainActivity) getActivity()).getCurrentNavigation());
            } else {
                ((MainActivity) getActivity()).setLocationChangeAllowed(false);
            }
        }
        if (((MainActivity) getActivity()).isTabletModeActive()) {
            ((MainActivity) getActivity()).setTabletMode(false);
        }
    }

    /**
     * Shows or hides both action rows together, based on the action-item setting. Called from
     * onCreateView, the location receiver and the settings receiver.
     */
    public void updateActionItemVisibility() {
        if (isObservationActionItemApplicable()) {
            manageActionLayout.setVisibility(View.VISIBLE);
            openActionLayout.setVisibility(View.VISIBLE);
        } else {
            manageActionLayout.setVisibility(View.GONE);
            openActionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens only when the user has open BBS action items; with zero it changes nothing, in line
     * with the hidden action badge. The fragment is configured for open-only and mine-only items,
     * with both of those filters enabled.
     */
    public void openOpenActionItems() {
        if (CalendarActionItemRepository.getInstance().countMyOpenBbsItems() > 0) {
            selectedTab = "OpenActionItem";
            highlightTab("OpenActionItem");
            ActionItemsFragment fragment = new ActionItemsFragment();
            fragment.openItemsMode = true;
            fragment.isFilterEnabled = false;
            fragment.sourceModule = ActionItemForm.SOURCE_BBS;
            fragment.moduleId = 21L;
            fragment.enableBackArrow = true;
            fragment.showDueDateFilter = true;
            fragment.showStatusFilter = true;
            // The chained assignment sets both filter flags to true.
            fragment.openFilterEnabled = fragment.myFilterEnabled = true;
            fragment.hideAddButton = true;
            fragment.myItemsMode = true;
            // Unlike openManageActionItems, no LMS navigation target is set on tablets.
            if (checkifDeviceIsTablet()) {
                isEnableBackArrow = false;
                replaceFragmentWithToolbar(fragment, "capa.list.fragment", true);
                invalidateOptionsMenu();
            } else {
                replaceFragment(fragment, "capa.list.fragment", true);
            }
        }
    }

    /**
     * Recomputes the three badges from the current counts. isFromEvent is true only when called
     * from the observation receiver. In that case the stored navigation target is replayed, unless
     * LMS navigation is enabled, in which case a navigation flag is cleared instead. The left-pane
     * receiver passes false, so badges change without reopening any screen.
     */
    public void refreshBadges(boolean isFromEvent) {
        if (BBSManager.getInstance().countObservers(String.valueOf(1001L)) > 0) {
            groupBadge.setVisibility(View.VISIBLE);
            groupCount.setText(String.valueOf(BBSManager.getInstance().countObservers("1001")));
        } else {
            groupBadge.setVisibility(View.INVISIBLE);
        }

        if (BBSManager.getInstance().countObservers(String.valueOf(1000L)) > 0) {
            peerBadge.setVisibility(View.VISIBLE);
            peerCount.setText(String.valueOf(BBSManager.getInstance().countObservers("1000")));
        } else {
            peerBadge.setVisibility(View.INVISIBLE);
        }


        if (CalendarActionItemRepository.getInstance().countMyOpenBbsItems() > 0) {
            actionBadge.setVisibility(View.VISIBLE);
            actionCount.setText(String.valueOf(CalendarActionItemRepository.getInstance().countMyOpenBbsItems()));
        } else {
            actionBadge.setVisibility(View.INVISIBLE);
        }
        // Badges are already updated before the replay, so a replayed filter or action tap sees
        // the new counts in its own count check.
        if (isFromEvent) {
            if (!((MainActivity) getActivity()).isLmsNavigationEnabled()) {
                clickTabletTab(((MainActivity) getActivity()).getCurrentNavigation());
            } else {
                ((MainActivity) getActivity()).setNavigationFlagO(false);
            }
        }
    }

    /**
     * Clears the activity's IMS flow flag only when currentFragmentTag() is true, and does nothing
     * otherwise. Called after a tablet row opens its screen and once at the end of onCreateView on
     * tablets.
     */
    public void dismissSecondaryPane() {
        if (((MainActivity) getActivity()).currentFragmentTag()) {
            ((MainActivity) getActivity()).setImsFlowActive(false);
        }
    }
}

/*
 * Builds the calendar action-item menu, binds its create, manage, recent and four counted rows,
 * and routes each tap to a list, a new-item form or a detail screen. Each row tap follows one
 * pattern: start a background sync, ask before leaving unsaved data, and on tablets reopen only
 * when the selection changed, the target is hidden or the Ims flow is on. The string field
 * currentSelection links the opener methods to applyTabColors, which repaints every row on tablets
 * only. Seven local broadcast receivers are registered in onResume and removed in onPause, and
 * most of them refresh badge counts, labels, the title or the highlighted row. The title broadcast
 * that updateTitleBar sends is itself caught by toolbarReceiver, so a title update also refreshes
 * the badges.
 */
package app.calendar.ui;

import app.calendar.actionitem.ActionItemForm;
import app.calendar.actionitem.ActionItemsFragment;
import app.calendar.CalendarActionItemRepository;
import app.actionitem.ActionItemFilter;
import app.capa.actionitem.ActionItemDetailFragment;
import app.audit.AuditManager;
import app.core.AppContextHolder;
import app.core.DateRangeFilter;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.SecureSettings;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarivo.mobilepro.data.audits.AuditFindingEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingTemplateEntity;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.data.common.ModuleEntity;
import com.quarivo.mobilepro.ui.main.JsonFilterFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;
import com.quarivo.mobilepro.ui.main.MainFragment;

import java.util.Date;

/**
 * Left-pane menu for calendar action items: create, manage, recent and four counted lists. On
 * tablets the chosen list or form opens through replaceFragmentWithToolbar and the selected row is highlighted.
 * On phones each opens through replaceFragment and no highlight is drawn.
 */
public class CalendarFragment  extends JsonFilterFragment  {
    /**
     * Source module name used in two places: the create-permission check in
     * updateSectionVisibility, and the first argument when openCreateNew asks the repository for a
     * new item.
     */
    private String moduleName = ActionItemForm.SOURCE_CALENDAR;
    private View rootView;
    /**
     * createTabLayout holds the manage row, since it is bound to manageActionItemsLayout.
     * createSectionLayout holds the create row. Keep this pairing in mind when editing
     * applyTabColors or the click handlers, which follow the bound views and not the names.
     */
    private LinearLayout createTabLayout, recentTabLayout,
            myOpenTabLayout, myOverdueTabLayout, assignedOpenTabLayout, assignedOverdueTabLayout,
            createSectionLayout;
    /**
     * Badge frames for the four counted rows. A zero count sets them INVISIBLE rather than GONE,
     * so each row keeps its layout space whether or not a badge shows.
     */
    private FrameLayout myOpenBadge, myOverdueBadge, assignedOpenBadge, assignedOverdueBadge;
    /**
     * Count texts inside the badges. A text is only rewritten when its count is above zero, so a
     * hidden badge still holds its last number until the count rises again.
     */
    private TextView myOpenCountText, myOverdueCountText, assignedOpenCountText, assignedOverdueCountText;
    /**
     * aiIconTwo is the assigned-overdue icon, bound to assignedOverdueIcon. When not selected,
     * applyTabColors returns myOpenIcon and assignedOpenIcon to iconColor, but returns
     * myOverdueIcon and aiIconTwo to backGroundColor.
     */
    private ImageView createIcon, manageIcon, recentIcon, myOpenIcon,
            myOverdueIcon, assignedOpenIcon,aiIconTwo;
    /**
     * Row labels. Their texts come from updateLabelTexts, which runs once in onCreateView and
     * again on every label-list broadcast.
     */
    private TextView manageLabel, createLabel, recentLabel, myOpenLabel, myOverdueLabel,
            assignedOpenLabel, assignedOverdueLabel, todoLabel;
    /**
     * Dividers between rows. applyTabColors hides the ones beside the highlighted row and shows
     * the others.
     */
    private View manageDivider, recentDivider, myOpenDivider,
            myOverdueDivider, assignedDivider;
    /**
     * Passed unchanged to the form that openItemDetail opens for an unsaved item.
     */
    private Boolean canSave;
    /**
     * programUid is copied onto items by applyEntityFilters when non-null. sourceUid only feeds
     * createActionItem in openCreateNew.
     */
    private String programUid, sourceUid;
    /**
     * When non-null, this date becomes the due date of an unsaved corporate-audit item in
     * openItemDetail, in place of the day-offset setting.
     */
    private Date dueDate;
    /**
     * Source module code handed to createActionItem by openCreateNew.
     */
    private String sourceModuleCode;
    /**
     * departmentId, sectionId and questionId are written onto items as strings by
     * applyEntityFilters, and only when they are non-null.
     */
    private Long departmentId;
    private Long sectionId;
    private Long questionId;
    /**
     * Arrow that shows or hides the four counted rows. Its handler is wired in onCreateView.
     */
    private ImageView hideToggleIcon;
    /**
     * Key of the highlighted row: one of the case labels in applyTabColors, or empty. The tablet
     * row handlers compare a tap against it so they can skip reopening the list already on screen.
     */
    private String currentSelection = "";
    /**
     * Texts of the leave-with-unsaved-data dialog; each null one falls back to its label.
     */
    public String cancelDialogTitle, cancelDialogMessage, positiveButtonText, negativeButtonText;
    /**
     * True while the four counted rows are visible. Because it starts true, the first tap on the
     * toggle sets it false and hides the rows.
     */
    private boolean sectionCollapsed = true;
    /** The action item a CAL link names, handed to the manage list, which opens it. */
    private CalendarActionItemEntity linkedActionItem;
    /**
     * SourceUID written onto items by applyEntityFilters. It is separate from sourceUid, which
     * only reaches createActionItem.
     */
    private String sourceUidExtra;
    /**
     * sourceTypeId and sourceId are copied onto items unchanged by applyEntityFilters when
     * non-null.
     */
    private Long sourceTypeId;
    private String sourceId;

    /**
     * Passed to the detail screen as its callback, and to corporate-audit forms as their filter
     * listener.
     */
    private ActionItemFilter actionItemFilter;

    /**
     * Handles the left-pane count action. When the save extra is true, manage becomes the recorded
     * selection and the rows are repainted. When the back-stack extra is an empty string, only the
     * colors are reset and currentSelection is left alone, so the next tablet tap is still
     * compared against the older selection.
     */
    private final BroadcastReceiver calendarSaveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras are compared as strings, ignoring case. The save extra is checked first,
            // so it wins when both are present.
            if (intent != null && intent.getAction().equalsIgnoreCase("com.quarivo.tab.leftpane.update.count")) {
                if (intent.getStringExtra("CALENDAR_SAVE") != null && intent.getStringExtra("CALENDAR_SAVE").equalsIgnoreCase("true")) {
                    currentSelection = "ActionItem_manage";
                    applyTabColors(currentSelection);
                } else if (intent.getStringExtra("CALENDAR_BACK_STACK") != null && intent.getStringExtra("CALENDAR_BACK_STACK").equalsIgnoreCase("")) {
                    // The default branch of applyTabColors paints manage as highlighted, the same
                    // result as the manage case.
                    applyTabColors("");
                }
            }
        }
    };

    /**
     * Registered in onResume for the counter action. Each such broadcast calls the inherited
     * showDialogForLogOut, which onCreateView also calls once at the end.
     */
    BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.counter")) {
                showDialogForLogOut();
            }
        }
    };

    /**
     * Refreshes the four badges from the repository counts, optionally replays the tablet row the
     * activity recorded, then rechecks create permission and any pending CAL link. Example:
     * countMyOpenCalItems returns 3, so the badge shows with "3" and the row is enabled; a count
     * of 0 hides the badge and disables the row. Tied counts: assigned overdue uses
     * countMyOverdueAssignedCalItems, assigned open uses countMyAssignedCalItems.
     */
    private void updateCountBadges(boolean updatePreviousTabSelection) {
        if (CalendarActionItemRepository.getInstance().countMyOpenCalItems() > 0) {
            myOpenBadge.setVisibility(View.VISIBLE);
            // Enabled state follows the count, so a touch on an empty row does nothing. The opener
            // methods also check the count themselves.
            myOpenTabLayout.setEnabled(true);
            myOpenCountText.setText(String.valueOf(CalendarActionItemRepository.getInstance().countMyOpenCalItems()));
        } else {
            myOpenBadge.setVisibility(View.INVISIBLE);
            myOpenTabLayout.setEnabled(false);
        }
        if (CalendarActionItemRepository.getInstance().countMyOverdueAssignedCalItems() > 0) {
            assignedOverdueBadge.setVisibility(View.VISIBLE);
            assignedOverdueTabLayout.setEnabled(true);
            assignedOverdueCountText.setText(String.valueOf(CalendarActionItemRepository.getInstance().countMyOverdueAssignedCalItems()));
        } else {
            assignedOverdueBadge.setVisibility(View.INVISIBLE);
            assignedOverdueTabLayout.setEnabled(false);
        }
        if (CalendarActionItemRepository.getInstance().countMyOverdueCalItems() > 0) {
            myOverdueBadge.setVisibility(View.VISIBLE);
            myOverdueTabLayout.setEnabled(true);
            myOverdueCountText.setText(String.valueOf(CalendarActionItemRepository.getInstance().countMyOverdueCalItems()));
        } else {
            myOverdueBadge.setVisibility(View.INVISIBLE);
            myOverdueTabLayout.setEnabled(false);
        }
        if (CalendarActionItemRepository.getInstance().countMyAssignedCalItems() > 0) {
            assignedOpenBadge.setVisibility(View.VISIBLE);
            assignedOpenTabLayout.setEnabled(true);
            assignedOpenCountText.setText(String.valueOf(CalendarActionItemRepository.getInstance().countMyAssignedCalItems()));
        } else {
            assignedOpenBadge.setVisibility(View.INVISIBLE);
            assignedOpenTabLayout.setEnabled(false);
        }

        // With true, which comes from the bbs-list broadcast, a tablet replays the activity's
        // current navigation as a row tap. When the activity's Lms navigation flag is on, the
        // replay is skipped and the flag is cleared through setNavigationFlagO(false) instead.
        if (updatePreviousTabSelection) {
            if (!(((MainActivity) getActivity()).isLmsNavigationEnabled())) {
                selectTabletTab(((MainActivity) getActivity()).getCurrentNavigation());
            } else {
                ((MainActivity) getActivity()).setNavigationFlagO(false);
            }
        }
        // These two run after the badges on every refresh. Permission changes and a newly stored
        // linked item are therefore picked up without rebuilding the view.
        updateSectionVisibility();
        openLinkedActionItem();
    }

    /**
     * A CAL link (BootActivity keeps its Uid under "ActionItemID") opens the manage list once the
     * item is stored; the list then opens the item.
     */
    private void openLinkedActionItem() {
        // Returns at once when an item was already found, so the manage list is pushed for the
        // link at most once per fragment instance. While the setting is anything other than YES,
        // no lookup is made.
        if (linkedActionItem != null || !"YES".equals(SecureSettings.getInstance().getKeyValue("ISAvailableCAPANavigation"))) {
            return;
        }
        linkedActionItem = CalendarActionItemRepository.getInstance().findActionItemByIdWithFilter(SecureSettings.getInstance().getKeyValue("ActionItemID"));
        // A null result leaves linkedActionItem null. The next updateCountBadges call then looks
        // it up again, for example after a sync has stored the item.
        if (linkedActionItem != null) {
            openManageList();
        }
    }

    /**
     * Tells icon listeners that calendar is selected and home is not; both extras are the strings
     * "true" and "false", not booleans. LocalBroadcastManager keeps one instance per application,
     * so sending through the app context reaches receivers registered with the activity.
     */
    private void sendIconUpdateBroadcast() {
        Intent updateIcon = new Intent("com.quarivo.update.icon");
        updateIcon.putExtra("HOME_SELECTED", "false");
        updateIcon.putExtra("CALENDAR_SELECTION", "true");
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(updateIcon);
    }

    /**
     * Sets all eight row texts from the label manager. lblMytodo is read with category 9 and the
     * others with 6. Call it only after every label view is bound, as onCreateView does.
     */
    private void updateLabelTexts() {
        createLabel.setText(LabelManager.getInstance().getLabel("lblCreateActionItem",6));
        manageLabel.setText(LabelManager.getInstance().getLabel("lblManageActionItems",6));
        recentLabel.setText(LabelManager.getInstance().getLabel("lblRecentActionItems",6));
        myOpenLabel.setText(LabelManager.getInstance().getLabel("lblMyOpenActionItems",6));
        myOverdueLabel.setText(LabelManager.getInstance().getLabel("lblMyOverdueActionItems",6));
        assignedOpenLabel.setText(LabelManager.getInstance().getLabel("lblOpenActionItemsAssigned",6));
        assignedOverdueLabel.setText(LabelManager.getInstance().getLabel("lblOverdueActionItemsAssigned",6));
        todoLabel.setText(LabelManager.getInstance().getLabel("lblMytodo",9));
    }

    /**
     * Listens for the same toolbar action that updateTitleBar sends. Every title update made while
     * this receiver is registered therefore also refreshes the badges, without replaying the
     * tablet row.
     */
    private final BroadcastReceiver toolbarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mainactivity.updatetoolbar")) {
                updateCountBadges(false);
            }
        }
    };
    /**
     * When the module list changes, resends the title and returns to the main screen if module 6
     * can no longer be found.
     */
    private final BroadcastReceiver moduleListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.moduleprovider.notification.list.updated")) {
                updateTitleBar();
                // Uses the same id 6 that updateTitleBar reads for the phone title.
                openHomeIfModuleMissingInstance(6);
            }
        }
    };
    private final BroadcastReceiver locationListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equalsIgnoreCase("com.quarivo.locationprovider.notification.listupdated")) {
                // Location updates need no change on this screen.
            }
        }
    };
    /**
     * When the bbs list changes, refreshes the badges with the tab replay on. A tablet then
     * reopens the row the activity last recorded, using the fresh counts.
     */
    private final BroadcastReceiver bbsListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equalsIgnoreCase("com.quarivo.bbsentity.notification.listupdated")) {
               updateCountBadges(true);

            }
        }
    };
    /**
     * Only the label texts change here; badges and colors stay as they are.
     */
    private final BroadcastReceiver labelListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equalsIgnoreCase("com.quarivo.labelprovider.notification.list.updated")) {
                updateLabelTexts();
            }
        }
    };


    /**
     * Copies each non-null context field onto the item and leaves the item's own value wherever
     * the field is null. Numeric ids are stored through String.valueOf, so a sectionId of 42
     * becomes "42". Both branches of openItemDetail call it before the item is handed to a screen.
     */
    private void applyEntityFilters(CalendarActionItemEntity actionItem) {
        if (programUid != null)
            actionItem.ProgramUID = programUid;
        if (sourceUidExtra != null)
            actionItem.SourceUID = sourceUidExtra;
        if(sectionId!=null)
            actionItem.SectionId=String.valueOf(sectionId);
        if(questionId!=null)
            actionItem.QuestionId=String.valueOf(questionId);
        if(sourceTypeId!=null)
            actionItem.SourceTypeId=sourceTypeId;
        if(sourceId!=null)
            actionItem.SourceId=sourceId;
        if(departmentId!=null)
            actionItem.DepartmentId=String.valueOf(departmentId);

    }

    /**
     * Positive-button handler of the permission dialog. It does nothing, because the dialog closes
     * by itself after a button click.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {
        // DO Nothing here
    }

    /**
     * Shows the create row only when the repository grants action-item permission for moduleName,
     * with null as the first argument. Otherwise the row is set GONE and drops out of the layout
     * entirely.
     */
    private void updateSectionVisibility() {
        if (CalendarActionItemRepository.getInstance().hasActionItemPermission(null, moduleName)) {
            createSectionLayout.setVisibility(View.VISIBLE);
        } else {
            createSectionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When the module list no longer holds the given id, clears all fragments and shows
     * MainFragment under the Main tag. This keeps the menu from staying open for a module that is
     * gone.
     */
    private void openHomeIfModuleMissingInstance(int moduleId) {
        if (ModuleSyncManager.getInstance().getModuleById((long) moduleId) == null) {
            ((MainActivity) getActivity()).popAllFragments();
            MainFragment fragment = new MainFragment();
            replaceFragment(fragment, "Main", true);
        }
    }

    /**
     * Builds the title for the toolbar action. Tablets always use the lblCalendar label. Phones
     * use the Name of module 6 when it exists and fall back to the label when the lookup returns
     * null.
     */
    private void updateTitleBar() {
        Intent it = new Intent("com.quarivo.mainactivity.updatetoolbar");
        ModuleEntity moduleEntity = ModuleSyncManager.getInstance().getModuleById(6L);
        if(checkifDeviceIsTablet()){
            it.putExtra("key_title", LabelManager.getInstance().getLabel("lblCalendar",6));
        }else {
            it.putExtra("key_title", (moduleEntity == null) ? LabelManager.getInstance().getLabel("lblCalendar",6) : moduleEntity.Name);
        }
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(it);
    }

    /**
     * Like the other counted lists, this does nothing when its count is zero, so the selection and
     * colors stay as they were. Tablets record the target with setLmsNavigationTarget before the
     * list is pushed through replaceFragmentWithToolbar.
     */
    private void openOverdueAssignedListInstance() {
        if (CalendarActionItemRepository.getInstance().countMyOverdueAssignedCalItems() > 0) {
            currentSelection = "overdue_ActionItems_Assigned";
            applyTabColors(currentSelection);
            ActionItemsFragment capaListFragment = new ActionItemsFragment();
            // This list is picked out by pendingOnly. The sibling openers set ownersOnly,
            // overdueOnly or assignedByOnly instead, and share the status 1, module 6 and filter
            // settings.
            capaListFragment.pendingOnly = true;
            capaListFragment.standAlone = true;
            capaListFragment.sourceModule = ActionItemForm.SOURCE_CALENDAR;
            capaListFragment.defaultStatusId = 1L;
            capaListFragment.moduleId = 6L;
            capaListFragment.useFilter=true;
            capaListFragment.showFilter=true;
            capaListFragment.enableBackArrow = true;
            // Clears this fragment's back-arrow flag on both device types before the push. The
            // list keeps its own enableBackArrow, set to true above.
            isEnableBackArrow = false;
            if(checkifDeviceIsTablet()){
                capaListFragment.tabletMode = true;
                ((MainActivity) getActivity()).setLmsNavigationTarget("overdue_ActionItems_Assigned");
                replaceFragmentWithToolbar(capaListFragment, "capa.list.fragment", true);
                invalidateOptionsMenu();
            }else {
                replaceFragment(capaListFragment, "capa.list.fragment", true);
            }
        }
    }

    /**
     * Routes an item by permission and saved state. Without CanView it shows a denial dialog. A
     * saved item opens ActionItemDetailFragment. An unsaved item first pushes a list and then an
     * ActionItemForm, in that order, so the form is pushed last.
     */
    private void openItemDetail(CalendarActionItemEntity actionItem) {
        // For the two audit source modules, CanDueDateEdit is copied from CanUpdate. This happens
        // before the CanView test, so it is applied even to an item that is then refused.
        if(actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.SITE_AUDIT_MODULE)|| actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.corpAuditModule)) {
            actionItem.CanDueDateEdit = actionItem.CanUpdate;
        }
        if (actionItem.CanView) {
                    if (actionItem.Saved) {
                        ActionItemDetailFragment detailFragment = new ActionItemDetailFragment();
                        // The shared actionItemFilter becomes the detail callback.
                        // applyEntityFilters runs before the item is handed over, so the detail
                        // screen receives the context fields.
                        detailFragment.setCallback(actionItemFilter);
                        applyEntityFilters(actionItem);
                        detailFragment.actionItem = actionItem;
                        detailFragment.invalidateOptionsMenu();

                        if (checkifDeviceIsTablet()) {
                            isEnableBackArrow = false;
                            replaceFragmentWithToolbar(detailFragment, "capa.item.summary.fragment", true);
                            invalidateOptionsMenu();
                        } else {
                            replaceFragment(detailFragment, "capa.item.summary.fragment", true);
                        }
                    } else {
                        // The list is pushed first so the form opened below sits above it. Like
                        // the other lists it uses the capa.list.fragment tag that the row handlers
                        // look up.
                        ActionItemsFragment capaListFragment = new ActionItemsFragment();
                        capaListFragment.enableBackArrow = true;
                        capaListFragment.standAlone = true;
                        capaListFragment.invalidateOptionsMenu();
                        isEnableBackArrow = false;
                        // For this list, tablets refresh the menu after the push; for the form
                        // further down they refresh it before the push.
                        if (checkifDeviceIsTablet()) {
                            replaceFragmentWithToolbar(capaListFragment, "capa.list.fragment", true);
                            invalidateOptionsMenu();
                        } else {
                            replaceFragment(capaListFragment, "capa.list.fragment", true);
                        }

                        // hasAssetOrContractorLookup and readOnly are set for every unsaved item,
                        // whatever its source module.
                        ActionItemForm capaItemFragment = new ActionItemForm();
                        capaItemFragment.hasAssetOrContractorLookup = true;
                        capaItemFragment.readOnly = true;
                        // Only items whose SourceModule matches corpAuditModule get the filter
                        // listener and a computed due date.
                        if(actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.corpAuditModule)) {
                            capaItemFragment.setFilterListener(actionItemFilter);
                            // A preset dueDate always wins over the day-offset setting.
                            if (dueDate != null) {
                                actionItem.ActionItemDueDate = dueDate;
                            } else {
                                // Reads the ActionItemduedate setting as a day count, passing 11
                                // and AuditManager.DEFAULT_LIMIT. Example: a value of 5 moves an
                                // existing due date five days later, or sets today plus five when
                                // the item has none. A value of 0 or less leaves the date
                                // unchanged.
                                Long duedays = ModuleSyncManager.getInstance().getLongSetting("ActionItemduedate", 11L, AuditManager.DEFAULT_LIMIT);
                                if (duedays > 0) {
                                    if(actionItem.ActionItemDueDate!=null){
                                      actionItem.ActionItemDueDate = DateRangeFilter.DateRanges.addDays(actionItem.ActionItemDueDate, duedays.intValue());

                                    }
                                    else {
                                    actionItem.ActionItemDueDate = DateRangeFilter.DateRanges.addDays(new Date(), duedays.intValue());
                                    }
                                }
                            }
                        }
                        // Must run before the template lookup: that lookup reads SourceUID, which
                        // applyEntityFilters may just have replaced with sourceUidExtra.
                        applyEntityFilters(actionItem);
                        try {
                            // For an unsaved item of module 11, finds the finding whose entity id
                            // is SourceUID. The finding's QuestionId then leads to a template,
                            // whose title and description replace the item's. Any exception in
                            // this chain is swallowed, and the item keeps its current title and
                            // description.
                            if (!actionItem.Saved && actionItem.ModuleId.longValue() == 11L) {
                                AuditFindingEntity auditFindingEntity = AuditFindingEntity.getActionItemsByEntityId(actionItem.SourceUID);
                                if (auditFindingEntity != null) {
                                    final AuditFindingTemplateEntity auditFindingTemplateEntity = AuditFindingTemplateEntity.getCannedValues(auditFindingEntity.QuestionId);
                                    if (auditFindingTemplateEntity != null) {
                                        actionItem.ActionItemTitle = auditFindingTemplateEntity.ActionItemTitle;
                                        actionItem.ActionItemDescription = auditFindingTemplateEntity.ActionItemDescription;
                                    }
                                }
                            }

                        } catch (Exception e) {

                        }
                        // The form receives the item with every change above applied. The cached
                        // calendar_details_screen entry is removed before the form is shown.
                        capaItemFragment.capaEntity = actionItem;
                        capaItemFragment.canSave = canSave;
                        ObjectCache.getInstance().remove("calendar_details_screen");
                        if (checkifDeviceIsTablet()) {
                            // openedFromLanding is set only on tablets.
                            capaItemFragment.openedFromLanding = true;
                            isEnableBackArrow = false;
                            invalidateOptionsMenu();
                            replaceFragmentWithToolbar(capaItemFragment, "capa.item.fragment", true);
                        } else {
                            replaceFragment(capaItemFragment, "capa.item.fragment", true);
                        }
                    }
                } else {
                    // Without CanView nothing is pushed. The dialog's only button just closes it,
                    // through ignoreDialogClick.
                    new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                            .setMessage(LabelManager.getInstance().getLabel("msgPermissionDenied",9))
                            .setTitle("Mobile Pro")
                            .setPositiveButton(LabelManager.getInstance().getLabel("lblOk",9), (dialog, which) -> {
                                ignoreDialogClick(dialog, which);

                            })
                            .show();
                }
    }

    /**
     * Replays a stored navigation key as a tap on the matching row, on tablets only. The keys are
     * the ones the row handlers pass to setNavigationTarget. Manage and create have no case, and
     * null or an unknown key does nothing. performClick runs the whole handler, including the
     * sync, the unsaved-data check and the opener's count check, even on a row disabled by a zero
     * count.
     */
    private void selectTabletTab(String moduleSelection) {
        if (checkifDeviceIsTablet()) {
            if (moduleSelection != null && moduleSelection.equalsIgnoreCase("RECENT")) {
                recentTabLayout.performClick();
            } else if (moduleSelection != null && moduleSelection.equalsIgnoreCase("MY_OPEN_ACTIONITEMS")) {
                myOpenTabLayout.performClick();
            } else if (moduleSelection != null && moduleSelection.equalsIgnoreCase("MY_OVER_DUE_ACTIONITEMS")) {
                myOverdueTabLayout.performClick();
            } else if (moduleSelection != null && moduleSelection.equalsIgnoreCase("ASSIGNED_OPEN_ACTION_ITEMS")) {
                assignedOpenTabLayout.performClick();
            } else if (moduleSelection != null && moduleSelection.equalsIgnoreCase("OVER_DUE_AI_ASSIGNED")) {
                assignedOverdueTabLayout.performClick();
            }
        }
    }

    /**
     * Only clears the activity's Ims flow flag, and only when it is set. The row handlers call
     * this after opening a target, so the next tap's reopen test can no longer pass on that flag
     * alone.
     */
    public void collapseLeftPane(){
        if (((MainActivity) getActivity()).isImsFlowActive()) {
            ((MainActivity) getActivity()).setImsFlowActive(false);
        }
    }

    /**
     * Tablets only; phones skip the whole switch. The row named by the key gets a
     * sectionBackground fill with a previousBackground label and icon. Every other row gets a
     * previousBackground fill and an exitBackground label, and the dividers beside the chosen row
     * are hidden. The parameter shadows the field, so callers pass the key explicitly.
     */
    public void applyTabColors(String currentSelection) {
        try {
            if (checkifDeviceIsTablet()) {
                switch (currentSelection) {
                    // Create is selected: createSectionLayout, the create row, gets the highlight,
                    // while createTabLayout, the manage row, is painted like the rest.
                    case "ActionItem_create_new":
                        createSectionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.sectionBackground));
                        createTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        recentTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        myOpenTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        myOverdueTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        assignedOpenTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        assignedOverdueTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        recentDivider.setVisibility(View.INVISIBLE);
                        manageDivider.setVisibility(View.VISIBLE);
                        myOpenDivider.setVisibility(View.VISIBLE);
                        myOverdueDivider.setVisibility(View.VISIBLE);
                        assignedDivider.setVisibility(View.VISIBLE);
                        createLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        manageLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        recentLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        myOpenLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        myOverdueLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        assignedOpenLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        assignedOverdueLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        createIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        manageIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        recentIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        myOpenIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.iconColor));
                        myOverdueIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.backGroundColor));
                        assignedOpenIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.iconColor));
                        aiIconTwo.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.backGroundColor));
                        break;

                    // Manage is selected, so createTabLayout gets the sectionBackground fill. Both
                    // the recent and manage dividers are hidden.
                    case "ActionItem_manage":
                        createSectionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        createTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.sectionBackground));
                        recentTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        myOpenTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        myOverdueTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        assignedOpenTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        assignedOverdueTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        recentDivider.setVisibility(View.INVISIBLE);
                        manageDivider.setVisibility(View.INVISIBLE);
                        myOpenDivider.setVisibility(View.VISIBLE);
                        myOverdueDivider.setVisibility(View.VISIBLE);
                        assignedDivider.setVisibility(View.VISIBLE);
                        createLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        manageLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        recentLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        myOpenLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        myOverdueLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        assignedOpenLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        assignedOverdueLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        createIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        manageIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        recentIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        myOpenIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.iconColor));
                        myOverdueIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.backGroundColor));
                        assignedOpenIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.iconColor));
                        aiIconTwo.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.backGroundColor));
                        break;

                    // Recent is selected: unlike the manage case, recentDivider stays visible
                    // while manageDivider is hidden.
                    case "ActionItem_recent":
                        createSectionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        createTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        recentTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.sectionBackground));
                        myOpenTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        myOverdueTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        assignedOpenTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        assignedOverdueTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        recentDivider.setVisibility(View.VISIBLE);
                        manageDivider.setVisibility(View.INVISIBLE);
                        myOpenDivider.setVisibility(View.VISIBLE);
                        myOverdueDivider.setVisibility(View.VISIBLE);
                        assignedDivider.setVisibility(View.VISIBLE);
                        createLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        manageLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        recentLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        myOpenLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        myOverdueLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        assignedOpenLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        assignedOverdueLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        createIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        manageIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        recentIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        myOpenIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.iconColor));
                        myOverdueIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.backGroundColor));
                        assignedOpenIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.iconColor));
                        aiIconTwo.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.backGroundColor));
                        break;

                    // My open is selected: only myOpenDivider is hidden, and the recent and manage
                    // dividers show again.
                    case "myOpen_ActionItems":
                        createSectionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        createTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        recentTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        myOpenTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.sectionBackground));
                        myOverdueTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        assignedOpenTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        assignedOverdueTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        recentDivider.setVisibility(View.VISIBLE);
                        manageDivider.setVisibility(View.VISIBLE);
                        myOpenDivider.setVisibility(View.INVISIBLE);
                        myOverdueDivider.setVisibility(View.VISIBLE);
                        assignedDivider.setVisibility(View.VISIBLE);
                        createLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        manageLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        recentLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        myOpenLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        myOverdueLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        assignedOpenLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        assignedOverdueLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        createIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        manageIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        recentIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        myOpenIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        myOverdueIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.backGroundColor));
                        assignedOpenIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.iconColor));
                        aiIconTwo.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.backGroundColor));
                        break;

                    // My overdue is selected: both myOpenDivider and myOverdueDivider are hidden.
                    case "my_overdue_Actionitems":
                        createSectionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        createTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        recentTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        myOpenTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        myOverdueTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.sectionBackground));
                        assignedOpenTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        assignedOverdueTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        recentDivider.setVisibility(View.VISIBLE);
                        manageDivider.setVisibility(View.VISIBLE);
                        myOpenDivider.setVisibility(View.INVISIBLE);
                        myOverdueDivider.setVisibility(View.INVISIBLE);
                        assignedDivider.setVisibility(View.VISIBLE);
                        createLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        manageLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        recentLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        myOpenLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        myOverdueLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        assignedOpenLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        assignedOverdueLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        createIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        manageIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        recentIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        myOpenIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.iconColor));
                        myOverdueIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        assignedOpenIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.iconColor));
                        aiIconTwo.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.backGroundColor));
                        break;

                    // Assigned open is selected: myOverdueDivider and assignedDivider are hidden.
                    case "open_ActionItems_Assigned":
                        createSectionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        createTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        recentTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        myOpenTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        myOverdueTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        assignedOpenTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.sectionBackground));
                        assignedOverdueTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        recentDivider.setVisibility(View.VISIBLE);
                        manageDivider.setVisibility(View.VISIBLE);
                        myOpenDivider.setVisibility(View.VISIBLE);
                        myOverdueDivider.setVisibility(View.INVISIBLE);
                        assignedDivider.setVisibility(View.INVISIBLE);
                        createLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        manageLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        recentLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        myOpenLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        myOverdueLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        assignedOpenLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        assignedOverdueLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        createIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        manageIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        recentIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        myOpenIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.iconColor));
                        myOverdueIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.backGroundColor));
                        assignedOpenIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        aiIconTwo.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.backGroundColor));
                        break;

                    // Assigned overdue is selected: only assignedDivider is hidden, and the
                    // highlighted icon is aiIconTwo.
                    case "overdue_ActionItems_Assigned":
                        createSectionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        createTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        recentTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        myOpenTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        myOverdueTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        assignedOpenTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        assignedOverdueTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.sectionBackground));
                        recentDivider.setVisibility(View.VISIBLE);
                        manageDivider.setVisibility(View.VISIBLE);
                        myOpenDivider.setVisibility(View.VISIBLE);
                        myOverdueDivider.setVisibility(View.VISIBLE);
                        assignedDivider.setVisibility(View.INVISIBLE);
                        createLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        manageLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        recentLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        myOpenLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        myOverdueLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        assignedOpenLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        assignedOverdueLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        createIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        manageIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        recentIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        myOpenIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.iconColor));
                        myOverdueIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.backGroundColor));
                        assignedOpenIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.iconColor));
                        aiIconTwo.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        break;
                    // Reached for an empty or unknown key. It paints exactly like the manage case,
                    // so the first call in onCreateView and the back-stack broadcast both show
                    // manage highlighted.
                    default:
                        createSectionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        createTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.sectionBackground));
                        recentTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        myOpenTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        myOverdueTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        assignedOpenTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        assignedOverdueTabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        recentDivider.setVisibility(View.INVISIBLE);
                        manageDivider.setVisibility(View.INVISIBLE);
                        myOpenDivider.setVisibility(View.VISIBLE);
                        myOverdueDivider.setVisibility(View.VISIBLE);
                        assignedDivider.setVisibility(View.VISIBLE);
                        createLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        manageLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        recentLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        myOpenLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        myOverdueLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        assignedOpenLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        assignedOverdueLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        createIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        recentIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.exitBackground));
                        manageIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.previousBackground));
                        myOpenIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.iconColor));
                        myOverdueIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.backGroundColor));
                        assignedOpenIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.iconColor));
                        aiIconTwo.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.backGroundColor));
                        break;
                }
            }
        } catch (Exception e) {
            // Errors, for example a null key or a detached activity, are only printed. Views
            // painted before the failure keep their new colors.
            e.printStackTrace();
        }
    }
    /**
     * Public way to open the manage list. onCreateView calls it on tablets so the manage list
     * shows from the start.
     */
    public void showManageOnTablet() {
        openManageList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The exception is caught right away, so attaching never fails.
        try {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the tablet or phone layout, binds each row and wires its handler, then sets labels,
     * title and colors. applyTabColors("") runs only after every view it touches is bound. The
     * method ends by pushing the manage list on tablets, recording manage as the Lms target on all
     * devices, setting the back-arrow flags and sending the icon broadcast.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (checkifDeviceIsTablet()) {
            rootView = inflater.inflate(LayoutIds.calendarTablet, container,
                    false);
        }else{
            rootView = inflater.inflate(LayoutIds.calendarPhone, container, false);
        }

        // Fallback texts for the unsaved-data dialog, read once here. The public dialog fields,
        // when set, replace them at the moment of each tap.
        final String titleLabelText = LabelManager.getInstance().getLabel("lblCancelAction", 9);
        final String msgLabelText = LabelManager.getInstance().getLabel("lblCancelMsg", 9);
        final String yesLabelText = LabelManager.getInstance().getLabel("lblYes", 9);
        final String noLabelText = LabelManager.getInstance().getLabel("lblNo", 9);

        createSectionLayout = rootView.findViewById(ResourceIds.createActionItemLayout);
        // Called as soon as the create row is bound, before any other row exists. It only touches
        // this row.
        updateSectionVisibility();
        createSectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every row handler starts a background sync first, even when the user then
                // cancels the unsaved-data dialog.
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (!((MainActivity) getActivity()).hasUnsavedData()) {
                    if (!checkifDeviceIsTablet()) {
                        openCreateNew();
                    } else {
                        ActionItemForm capaItemFragment = (ActionItemForm) getFragmentManager().findFragmentByTag("capa.item.fragment");
                        ((MainActivity)getActivity()).setNavigationTarget("ActionItem_create_new");
                        ObjectCache.getInstance().remove("calendar_details_screen");
                        // Example: with currentSelection at ActionItem_create_new, the form
                        // showing and the Ims flag off, a second tap does nothing. After switching
                        // to manage, the first test passes and a new item is created. With the
                        // same selection and no form found, the tap also does nothing.
                        if (!currentSelection.equals("ActionItem_create_new") || (capaItemFragment != null && !capaItemFragment.isVisible()) || ((MainActivity) getActivity()).isImsFlowActive()) {
                            openCreateNew();
                            collapseLeftPane();
                        }
                    }
                } else {
                    // Used when the activity reports unsaved data. Yes opens the target and, on
                    // tablets, calls setMainVisible(false); No does nothing. This path skips the
                    // tablet reopen test, the navigation target and collapseLeftPane.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    openCreateNew();
                                    if (checkifDeviceIsTablet()) {
                                        ((MainActivity) getActivity()).setMainVisible(false);
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    // Each dialog text uses its public field when set, and otherwise the label
                    // read at view creation.
                    new AlertDialog.Builder(getActivity()).setTitle(cancelDialogTitle != null ? cancelDialogTitle : titleLabelText)
                            .setMessage(cancelDialogMessage != null ? cancelDialogMessage : msgLabelText).setPositiveButton(positiveButtonText != null ? positiveButtonText : yesLabelText, dialogClickListener).
                            setNegativeButton( negativeButtonText != null ? negativeButtonText : noLabelText, dialogClickListener).show();
                }
            }
        });
        // Manage row, held in createTabLayout. It follows the same pattern as the create row, but
        // tests the shared list tag instead of the form tag.
        createTabLayout = rootView.findViewById(ResourceIds.manageActionItemsLayout);
        createTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (!((MainActivity) getActivity()).hasUnsavedData()) {
                    if (!checkifDeviceIsTablet()) {
                        openManageList();
                    } else {
                        ActionItemsFragment capaListFragment = (ActionItemsFragment) getFragmentManager().findFragmentByTag("capa.list.fragment");
                        ((MainActivity)getActivity()).setNavigationTarget("ActionItem_manage");
                        // The manage list has no count check, so on a tablet this test alone
                        // decides whether a new list is pushed.
                        if (!currentSelection.equals("ActionItem_manage") || (capaListFragment != null && !capaListFragment.isVisible()) || ((MainActivity) getActivity()).isImsFlowActive()) {
                            openManageList();
                            collapseLeftPane();
                        }
                    }
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    openManageList();
                                    if (checkifDeviceIsTablet()) {
                                        ((MainActivity) getActivity()).setMainVisible(false);
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    new AlertDialog.Builder(getActivity()).setTitle(cancelDialogTitle != null ? cancelDialogTitle : titleLabelText)
                            .setMessage(cancelDialogMessage != null ? cancelDialogMessage : msgLabelText).setPositiveButton(positiveButtonText != null ? positiveButtonText : yesLabelText , dialogClickListener).
                            setNegativeButton(negativeButtonText != null ? negativeButtonText : noLabelText, dialogClickListener).show();
                }
            }
        });

        // The toggle only flips the visibility of the four counted rows. Badges, enabled state and
        // colors are left untouched.
        hideToggleIcon = rootView.findViewById(ResourceIds.toggleSectionIcon);
        hideToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: sectionCollapsed starts true, so the first tap hides the rows, shows
                // arrowCollapsed and sets the description to Hide. The second tap restores the
                // rows and shows arrowExpanded.
                if (sectionCollapsed) {
                    sectionCollapsed = false;
                    hideToggleIcon.setImageResource(DrawableRes.arrowCollapsed);
                    myOpenTabLayout.setVisibility(View.GONE);
                    myOverdueTabLayout.setVisibility(View.GONE);
                    assignedOpenTabLayout.setVisibility(View.GONE);
                    assignedOverdueTabLayout.setVisibility(View.GONE);
                    hideToggleIcon.setContentDescription("Hide");
                } else {
                    sectionCollapsed = true;
                    hideToggleIcon.setImageResource(DrawableRes.arrowExpanded);
                    hideToggleIcon.setContentDescription("Show");
                    myOpenTabLayout.setVisibility(View.VISIBLE);
                    myOverdueTabLayout.setVisibility(View.VISIBLE);
                    assignedOpenTabLayout.setVisibility(View.VISIBLE);
                    assignedOverdueTabLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Recent row. From here on, each handler records its navigation target after the reopen
        // test, whereas create and manage record it before.
        recentTabLayout = rootView.findViewById(ResourceIds.recentActionItemsLayout);
        recentTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (!((MainActivity) getActivity()).hasUnsavedData()) {
                    if (!checkifDeviceIsTablet()) {
                        openRecentList();
                    } else {
                        ActionItemsFragment capaListFragment = (ActionItemsFragment) getFragmentManager().findFragmentByTag("capa.list.fragment");
                        // All lists share the capa.list.fragment tag, so the visibility test
                        // cannot tell which list is showing. The selection string makes that
                        // distinction.
                        if (!currentSelection.equals("ActionItem_recent") || (capaListFragment != null && !capaListFragment.isVisible()) || ((MainActivity) getActivity()).isImsFlowActive())  {
                            openRecentList();
                            collapseLeftPane();
                        }
                        ((MainActivity) getActivity()).setNavigationTarget("RECENT");
                    }
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    openRecentList();
                                    if (checkifDeviceIsTablet()) {
                                        ((MainActivity) getActivity()).setMainVisible(false);
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    new AlertDialog.Builder(getActivity()).setTitle(cancelDialogTitle != null ? cancelDialogTitle : titleLabelText)
                            .setMessage(cancelDialogMessage != null ? cancelDialogMessage : msgLabelText).setPositiveButton(positiveButtonText != null ? positiveButtonText : yesLabelText, dialogClickListener).
                            setNegativeButton( negativeButtonText != null ? negativeButtonText : noLabelText, dialogClickListener).show();
                }
            }
        });
        // My open row, tied to countMyOpenCalItems through openMyOpenList.
        myOpenTabLayout = rootView.findViewById(ResourceIds.myOpenActionItemsLayout);
        myOpenTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (!((MainActivity) getActivity()).hasUnsavedData()) {
                    if (!checkifDeviceIsTablet()) {
                        openMyOpenList();

                    } else {
                        ActionItemsFragment capaListFragment = (ActionItemsFragment) getFragmentManager().findFragmentByTag("capa.list.fragment");
                        if(!currentSelection.equals("myOpen_ActionItems") || (capaListFragment != null && !capaListFragment.isVisible()) || ((MainActivity) getActivity()).isImsFlowActive()){
                        openMyOpenList();
                        collapseLeftPane();}
                        ((MainActivity) getActivity()).setNavigationTarget("MY_OPEN_ACTIONITEMS");
                    }
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    openMyOpenList();
                                    if (checkifDeviceIsTablet()) {
                                        ((MainActivity) getActivity()).setMainVisible(false);
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    new AlertDialog.Builder(getActivity()).setTitle(cancelDialogTitle != null ? cancelDialogTitle : titleLabelText)
                            .setMessage(cancelDialogMessage != null ? cancelDialogMessage : msgLabelText).setPositiveButton(positiveButtonText != null ? positiveButtonText : yesLabelText, dialogClickListener).
                            setNegativeButton(negativeButtonText != null ? negativeButtonText : noLabelText , dialogClickListener).show();
                }
            }
        });
        // Initial badge state. Unlike updateCountBadges, this leaves the row's enabled state as
        // the layout defines it.
        myOpenCountText = rootView.findViewById(ResourceIds.myOpenCountText);
        myOpenCountText.setTypeface(regularType);
        myOpenBadge = rootView.findViewById(ResourceIds.myOpenBadge);
        if (CalendarActionItemRepository.getInstance().countMyOpenCalItems() > 0) {
            myOpenBadge.setVisibility(View.VISIBLE);
            myOpenCountText.setText(String.valueOf(CalendarActionItemRepository.getInstance().countMyOpenCalItems()));
        } else {
            myOpenBadge.setVisibility(View.INVISIBLE);

        }

        // My overdue row, tied to countMyOverdueCalItems through openMyOverdueList.
        myOverdueTabLayout = rootView.findViewById(ResourceIds.myOverdueActionItemsLayout);
        myOverdueTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (!((MainActivity) getActivity()).hasUnsavedData()) {
                    if (!checkifDeviceIsTablet()) {
                        openMyOverdueList();
                    } else {
                        ActionItemsFragment capaListFragment = (ActionItemsFragment) getFragmentManager().findFragmentByTag("capa.list.fragment");
                        if (!currentSelection.equals("my_overdue_Actionitems") || (capaListFragment != null && !capaListFragment.isVisible()) || ((MainActivity) getActivity()).isImsFlowActive()) {
                            openMyOverdueList();
                            collapseLeftPane();
                        }
                        ((MainActivity) getActivity()).setNavigationTarget("MY_OVER_DUE_ACTIONITEMS");
                    }
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    openMyOverdueList();
                                    if (checkifDeviceIsTablet()) {
                                        ((MainActivity) getActivity()).setMainVisible(false);
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    new AlertDialog.Builder(getActivity()).setTitle(cancelDialogTitle != null ? cancelDialogTitle : titleLabelText)
                            .setMessage(cancelDialogMessage != null ? cancelDialogMessage : msgLabelText).setPositiveButton(positiveButtonText != null ? positiveButtonText : yesLabelText, dialogClickListener).
                            setNegativeButton(negativeButtonText != null ? negativeButtonText : noLabelText, dialogClickListener).show();
                }
            }
        });
        myOverdueBadge = rootView.findViewById(ResourceIds.myOverdueBadge);
        myOverdueCountText = rootView.findViewById(ResourceIds.myOverdueCountText);
        myOverdueCountText.setTypeface(regularType);
        if (CalendarActionItemRepository.getInstance().countMyOverdueCalItems() > 0) {
            myOverdueBadge.setVisibility(View.VISIBLE);
            myOverdueCountText.setText(String.valueOf(CalendarActionItemRepository.getInstance().countMyOverdueCalItems()));
        } else {
            myOverdueBadge.setVisibility(View.INVISIBLE);

        }

        // Assigned open row, tied to countMyAssignedCalItems. Its count text is bound before the
        // handler is wired.
        assignedOpenTabLayout = rootView.findViewById(ResourceIds.assignedOpenLayout);
        assignedOpenCountText = rootView.findViewById(ResourceIds.assignedOpenCountText);
        assignedOpenCountText.setTypeface(regularType);
        assignedOpenTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (!((MainActivity) getActivity()).hasUnsavedData()) {
                    if (!checkifDeviceIsTablet()) {
                        openAssignedOpenList();
                    } else {
                        ActionItemsFragment capaListFragment = (ActionItemsFragment) getFragmentManager().findFragmentByTag("capa.list.fragment");
                        if (!currentSelection.equals("open_ActionItems_Assigned") || (capaListFragment != null && !capaListFragment.isVisible()) || ((MainActivity) getActivity()).isImsFlowActive()) {
                            openAssignedOpenList();
                            collapseLeftPane();
                        }
                        ((MainActivity) getActivity()).setNavigationTarget("ASSIGNED_OPEN_ACTION_ITEMS");
                    }
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    openAssignedOpenList();
                                    if (checkifDeviceIsTablet()) {
                                        ((MainActivity) getActivity()).setMainVisible(false);
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    new AlertDialog.Builder(getActivity()).setTitle(cancelDialogTitle != null ? cancelDialogTitle : titleLabelText)
                            .setMessage(cancelDialogMessage != null ? cancelDialogMessage : msgLabelText).setPositiveButton(positiveButtonText != null ? positiveButtonText : yesLabelText, dialogClickListener).
                            setNegativeButton(negativeButtonText != null ? negativeButtonText : noLabelText, dialogClickListener).show();
                }
            }
        });
        assignedOpenBadge = rootView.findViewById(ResourceIds.assignedOpenBadge);
        if (CalendarActionItemRepository.getInstance().countMyAssignedCalItems() > 0) {
            assignedOpenBadge.setVisibility(View.VISIBLE);
            assignedOpenCountText.setText(String.valueOf(CalendarActionItemRepository.getInstance().countMyAssignedCalItems()));
        } else {
            assignedOpenBadge.setVisibility(View.INVISIBLE);

        }

        // Assigned overdue row. Its opener is openOverdueAssignedListInstance, which checks
        // countMyOverdueAssignedCalItems.
        assignedOverdueTabLayout = rootView.findViewById(ResourceIds.assignedOverdueLayout);
        assignedOverdueTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (!((MainActivity) getActivity()).hasUnsavedData()) {
                    if (!checkifDeviceIsTablet()) {
                        openOverdueAssignedListInstance();
                    } else {
                        ActionItemsFragment capaListFragment = (ActionItemsFragment)
                                getFragmentManager().findFragmentByTag("capa.list.fragment");
                        if (!currentSelection.equals("overdue_ActionItems_Assigned") || (capaListFragment != null && !capaListFragment.isVisible()) || ((MainActivity) getActivity()).isImsFlowActive()) {
                            openOverdueAssignedListInstance();
                            collapseLeftPane();
                        }
                        ((MainActivity) getActivity()).setNavigationTarget("OVER_DUE_AI_ASSIGNED");
                    }
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    openOverdueAssignedListInstance();
                                    if (checkifDeviceIsTablet()) {
                                        ((MainActivity) getActivity()).setMainVisible(false);
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    new AlertDialog.Builder(getActivity()).setTitle(cancelDialogTitle != null ? cancelDialogTitle : titleLabelText)
                            .setMessage(cancelDialogMessage != null ? cancelDialogMessage : msgLabelText).setPositiveButton(positiveButtonText != null ? positiveButtonText : yesLabelText, dialogClickListener).
                            setNegativeButton(negativeButtonText != null ? negativeButtonText : noLabelText, dialogClickListener).show();
                }
            }
        });
        assignedOverdueBadge = rootView.findViewById(ResourceIds.assignedOverdueBadge);
        assignedOverdueCountText = rootView.findViewById(ResourceIds.assignedOverdueCountText);
        assignedOverdueCountText.setTypeface(regularType);
        if (CalendarActionItemRepository.getInstance().countMyOverdueAssignedCalItems() > 0) {
            assignedOverdueBadge.setVisibility(View.VISIBLE);
            assignedOverdueCountText.setText(String.valueOf(CalendarActionItemRepository.getInstance().countMyOverdueAssignedCalItems()));
        } else {
            assignedOverdueBadge.setVisibility(View.INVISIBLE);

        }

        // Dividers, icons and labels are bound after all the handlers. applyTabColors reads all of
        // them, so it is first called only after this block.
        recentDivider = rootView.findViewById(ResourceIds.recentDivider);
        manageDivider = rootView.findViewById(ResourceIds.manageDivider);
        myOpenDivider = rootView.findViewById(ResourceIds.myOpenDivider);
        myOverdueDivider = rootView.findViewById(ResourceIds.myOverdueDivider);
        assignedDivider = rootView.findViewById(ResourceIds.assignedDivider);

        createIcon = rootView.findViewById(ResourceIds.createIcon);
        manageIcon = rootView.findViewById(ResourceIds.manageIcon);
        recentIcon = rootView.findViewById(ResourceIds.recentIcon);
        myOpenIcon = rootView.findViewById(ResourceIds.myOpenIcon);
        myOverdueIcon = rootView.findViewById(ResourceIds.myOverdueIcon);
        assignedOpenIcon = rootView.findViewById(ResourceIds.assignedOpenIcon);
        aiIconTwo = rootView.findViewById(ResourceIds.assignedOverdueIcon);

        createLabel = rootView.findViewById(ResourceIds.createLabel);
        createLabel.setTypeface(regularType);
        manageLabel = rootView.findViewById(ResourceIds.manageLabel);
        manageLabel.setTypeface(regularType);
        recentLabel = rootView.findViewById(ResourceIds.recentLabel);
        recentLabel.setTypeface(regularType);
        myOpenLabel = rootView.findViewById(ResourceIds.myOpenLabel);
        myOpenLabel.setTypeface(regularType);
        myOverdueLabel = rootView.findViewById(ResourceIds.myOverdueLabel);
        myOverdueLabel.setTypeface(regularType);
        assignedOpenLabel = rootView.findViewById(ResourceIds.assignedOpenLabel);
        assignedOpenLabel.setTypeface(regularType);
        assignedOverdueLabel = rootView.findViewById(ResourceIds.assignedOverdueLabel);
        assignedOverdueLabel.setTypeface(regularType);
        todoLabel = rootView.findViewById(ResourceIds.todoLabel);
        // The to-do label uses lightType; every other label here uses regularType.
        todoLabel.setTypeface(lightType);
        updateLabelTexts();
        // The back-arrow flag starts true. The openers clear it before pushing a list or form;
        // openRecentList clears it only on tablets.
        isEnableBackArrow = true;
        setTitle2("");
        // toolbarReceiver is not registered until onResume, so this title broadcast does not
        // refresh the badges. The one sent from onResume does.
        updateTitleBar();
        // An empty key takes the default case, which highlights manage before any list is open.
        applyTabColors("");
        if(checkifDeviceIsTablet()){
            showManageOnTablet();
        }
        ((MainActivity)getActivity()).setLmsNavigationTarget("ActionItem_manage");

        // The back arrow is off on tablets and on for phones, which also call setCapaFlow(true) on
        // the activity.
        setHasOptionsMenu(true);
        if (checkifDeviceIsTablet()) {
            enableBackArrow = false;
        } else {
            enableBackArrow = true;
            ((MainActivity) getActivity()).setCapaFlow(true);
        }
        // Tells icon listeners that calendar is now the selected section.
        sendIconUpdateBroadcast();
        showDialogForLogOut();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Removes exactly the seven receivers that onResume adds. A receiver added to one of the two
     * methods must be added to the other as well.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(moduleListReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(calendarSaveReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(toolbarReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationListReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bbsListReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(labelListReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(logoutReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainFragment.resumed = false;
        // The receivers are registered before updateTitleBar below, so that title broadcast
        // reaches toolbarReceiver and refreshes the badges.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(moduleListReceiver, new IntentFilter("com.quarivo.moduleprovider.notification.list.updated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(calendarSaveReceiver, new IntentFilter("com.quarivo.tab.leftpane.update.count"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(toolbarReceiver, new IntentFilter("com.quarivo.mainactivity.updatetoolbar"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationListReceiver, new IntentFilter("com.quarivo.locationprovider.notification.listupdated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bbsListReceiver, new IntentFilter("com.quarivo.bbsentity.notification.listupdated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(labelListReceiver, new IntentFilter("com.quarivo.labelprovider.notification.list.updated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(logoutReceiver, new IntentFilter("com.quarivo.mobilepro.counter"));
        updateTitleBar();
        // On phones with a pending back navigation, location changes are turned off. The
        // tablet-mode flag is read and then reset, so it affects only this one resume.
        if (!((MainActivity) getActivity()).isTabletModeActive() && ((MainActivity) getActivity()).isBackNavigationPending()) {
            ((MainActivity) getActivity()).setLocationChangeAllowed(false);
        }
        if (((MainActivity) getActivity()).isTabletModeActive()) {
            ((MainActivity) getActivity()).setTabletMode(false);
        }
    }

    /**
     * Marks create as selected and clears the Lms target, then asks the repository for a new
     * unsaved item and routes it through openItemDetail. If that item lacks CanView, only the
     * denial dialog appears, yet the create row stays highlighted because the selection was set
     * first.
     */
    public void openCreateNew() {
        currentSelection = "ActionItem_create_new";
        applyTabColors(currentSelection);
        ((MainActivity)getActivity()).setLmsNavigationTarget("");
        CalendarActionItemEntity capaItem = CalendarActionItemRepository.getInstance().createActionItem(
                moduleName, sourceModuleCode, sourceUid, null,"", "",false);
        openItemDetail(capaItem);
    }

    /**
     * Has no count check, filter or module id, unlike the counted openers. It hands
     * linkedActionItem to the list. Once openLinkedActionItem has found an item, the field stays
     * set, so every later manage open passes that same item.
     */
    public void openManageList() {

        currentSelection = "ActionItem_manage";
        applyTabColors(currentSelection);
        ActionItemsFragment capaListFragment = new ActionItemsFragment();
        capaListFragment.standAlone = true;
        capaListFragment.sourceModule = ActionItemForm.SOURCE_CALENDAR;
        capaListFragment.defaultStatusId = 1L;
        capaListFragment.enableBackArrow = true;
        capaListFragment.navigationActionItem = linkedActionItem;
        isEnableBackArrow = false;
        if (checkifDeviceIsTablet()) {
            // tabletMode and the Lms target are set only on tablets. Phones push with
            // replaceFragment and record no target.
            capaListFragment.tabletMode = true;
            ((MainActivity) getActivity()).setLmsNavigationTarget("ActionItem_manage");
            replaceFragmentWithToolbar(capaListFragment, "capa.list.fragment", true);
            invalidateOptionsMenu();
        } else {
            replaceFragment(capaListFragment, "capa.list.fragment", true);
        }
    }

    /**
     * Does nothing when the count is zero, leaving the selection and colors as they were.
     * Otherwise it opens a filtered list picked out by ownersOnly, with status 1 and module 6.
     */
    public void openMyOpenList() {

        if (CalendarActionItemRepository.getInstance().countMyOpenCalItems() > 0) {
            currentSelection = "myOpen_ActionItems";
            applyTabColors(currentSelection);
            ActionItemsFragment capaListFragment = new ActionItemsFragment();
            capaListFragment.ownersOnly = true;
            capaListFragment.useFilter=true;
            capaListFragment.standAlone = true;
            capaListFragment.defaultStatusId = 1L;
            capaListFragment.sourceModule = ActionItemForm.SOURCE_CALENDAR;
            capaListFragment.moduleId = 6L;
            capaListFragment.enableBackArrow = true;
            capaListFragment.showFilter=true;
            isEnableBackArrow = false;
            if (checkifDeviceIsTablet()) {
                capaListFragment.tabletMode = true;
                ((MainActivity) getActivity()).setLmsNavigationTarget("myOpen_ActionItems");
                replaceFragmentWithToolbar(capaListFragment, "capa.list.fragment", true);
                invalidateOptionsMenu();
            } else {
                replaceFragment(capaListFragment, "capa.list.fragment", true);
            }
        }
    }

    /**
     * A zero countMyAssignedCalItems means no change. Otherwise it opens a filtered list picked
     * out by assignedByOnly.
     */
    public void openAssignedOpenList() {

        if (CalendarActionItemRepository.getInstance().countMyAssignedCalItems() > 0) {
            currentSelection = "open_ActionItems_Assigned";
            applyTabColors(currentSelection);
            ActionItemsFragment capaListFragment = new ActionItemsFragment();
            capaListFragment.assignedByOnly = true;
            capaListFragment.standAlone = true;
            capaListFragment.useFilter=true;
            capaListFragment.showFilter=true;
            capaListFragment.sourceModule = ActionItemForm.SOURCE_CALENDAR;
            capaListFragment.defaultStatusId = 1L;
            capaListFragment.moduleId = 6L;
            capaListFragment.enableBackArrow = true;
            isEnableBackArrow = false;
            if (checkifDeviceIsTablet()) {
                capaListFragment.tabletMode = true;
                ((MainActivity) getActivity()).setLmsNavigationTarget("open_ActionItems_Assigned");
                replaceFragmentWithToolbar(capaListFragment, "capa.list.fragment", true);
                invalidateOptionsMenu();
            } else {
                replaceFragment(capaListFragment, "capa.list.fragment", true);
            }
        }
    }

    /**
     * A zero countMyOverdueCalItems means no change. Otherwise it opens a filtered list picked out
     * by overdueOnly.
     */
    public void openMyOverdueList() {
        if (CalendarActionItemRepository.getInstance().countMyOverdueCalItems() > 0) {
            currentSelection = "my_overdue_Actionitems";
            applyTabColors(currentSelection);
            ActionItemsFragment capaListFragment = new ActionItemsFragment();
            capaListFragment.overdueOnly = true;
            capaListFragment.standAlone = true;
            capaListFragment.useFilter=true;
            capaListFragment.sourceModule = ActionItemForm.SOURCE_CALENDAR;
            capaListFragment.defaultStatusId = 1L;
            capaListFragment.moduleId = 6L;
            capaListFragment.enableBackArrow = true;
            capaListFragment.showFilter=true;
            isEnableBackArrow = false;
            if (checkifDeviceIsTablet()) {
                capaListFragment.tabletMode = true;
                ((MainActivity) getActivity()).setLmsNavigationTarget("my_overdue_Actionitems");
                replaceFragmentWithToolbar(capaListFragment, "capa.list.fragment", true);
                invalidateOptionsMenu();
            } else {
                replaceFragment(capaListFragment, "capa.list.fragment", true);
            }
        }
    }

    /**
     * Has no count check and sets no status, module or filter; the list is picked out by recent.
     * isEnableBackArrow is cleared only on the tablet branch, so on phones this fragment keeps
     * whatever value the flag had before.
     */
    public void openRecentList() {

        currentSelection = "ActionItem_recent";
        applyTabColors(currentSelection);
        ActionItemsFragment capaListFragment = new ActionItemsFragment();
        capaListFragment.recent = true;
        capaListFragment.standAlone = true;
        capaListFragment.sourceModule = ActionItemForm.SOURCE_CALENDAR;
        capaListFragment.enableBackArrow = true;
        if (checkifDeviceIsTablet()) {
            capaListFragment.tabletMode = true;
            isEnableBackArrow = false;
            ((MainActivity) getActivity()).setLmsNavigationTarget("ActionItem_recent");
            replaceFragmentWithToolbar(capaListFragment, "capa.list.fragment", true);
            invalidateOptionsMenu();
        } else {
            replaceFragment(capaListFragment, "capa.list.fragment", true);
        }
    }

}

/*
 * Lists calendar action items, lets the user switch between Owners, Assigned By and All views, and
 * opens items to view, create, delete, or link to an audit finding. The screen that opens it sets
 * its public flags and fields first. onCreateView reads those flags to pick one repository query,
 * builds the ActionItemAdapter and the hidden horizontal module strip, and registers LiveData
 * observers on the toolbar controller. Each button and menu item re-runs a query into
 * actionItemList (or filteredActionItemList when filtered) and hands it to the adapter through
 * setItems, which also refreshes the title bar. Local broadcasts, registered in onResume and
 * removed in onPause, trigger reloads and menu refreshes as syncs and outbox changes happen. Link
 * and unlink database writes run on a single background thread, and each request is queued to the
 * outbox as JSON through sendLinkRequest.
 */
package app.calendar.actionitem;

import calendar.filter.CalendarFilterFragment;

import androidx.core.graphics.drawable.DrawableCompat;

import com.quarivo.mobilepro.ui.main.ToolbarController;

import app.actionitem.ActionItemFilter;

import app.audit.AuditManager;

import app.audit.ui.RecommendationsFragment;

import app.calendar.CalendarActionItemRepository;

import app.capa.actionitem.ActionItemDetailFragment;

import app.incident2.IncidentDataManager;

import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.MenuIds;
import app.res2.ResourceIds;

import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.StyledTypefaceSpan;

import logging.Logger;

import app.core.AppContextHolder;
import app.core.AuditSummaryLoader;
import app.core.AttachmentProvider;
import app.core.BinaryOutboxManager;
import app.core.DatabaseManager;
import app.core.DateRangeFilter.DateRanges;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.LanguageManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.OutboxManager;
import app.core.SecureSettings;
import app.core.SecurityProvider;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.core.content.ContextCompat;

import com.google.gson.GsonBuilder;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.PmapApplication;
import com.quarivo.mobilepro.dap.store.entities.metadata.FormDataWithContent;
import com.quarivo.mobilepro.data.audits.AuditFindingEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingTemplateEntity;
import com.quarivo.mobilepro.data.audits.AuditLinkedActionItems;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.calendar.ActionItemLookupEntity;
import com.quarivo.mobilepro.data.calendar.ActionItemPrimaryOwnersEntity;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemCategoriesEntity;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.data.calendar.ModuleActionItemCountEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.ModuleEntity;
import com.quarivo.mobilepro.data.common.OutboxEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.ui.main.BaseFragment;
import com.quarivo.mobilepro.ui.main.BaseListFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;
import com.quarivo.mobilepro.ui.main.MainFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActionItemsFragment extends BaseListFragment implements CalendarFilterFragment.FilterListener, View.OnClickListener {

    /**
     * Static copies of the base fragment's regular, bold and italic faces, set in onCreateView.
     * ActionItemViewHolder is a static nested class with no reference to the fragment, so it reads
     * these fields when it styles its text views. Holders created before onCreateView has run
     * would see null here.
     */
    private static Typeface regularTypeface;
    private static Typeface boldTypeface;
    private static Typeface italicTypeface;

    /**
     * Row holding the Owners, Assigned By and All buttons. It is hidden when moduleId is set at
     * view creation, and again by reloadActionItemsWithFilter outside landing. setupRecyclerView
     * looks it up again each time it runs.
     */
    ConstraintLayout filterLayout;
    /**
     * Sub-type id stamped onto every entity that passes through applyActionItemContext while this
     * is non-null. It is set only through setSubTypeIdValue and is separate from subTypeId, which
     * drives the list queries.
     */
    private Long subTypeIdValue;
    /**
     * Uid of the record this list belongs to. For BBS sources it is the source uid of every
     * source-scoped query, and it is passed to createDefaultActionItem for new items. The BBS
     * branch of Reset Filter sets it to null, so later queries are no longer limited to it.
     */
    public String findingUid;
    private Long subTypeDataId;
    /**
     * Source uids the filter has to carry. saveFilterState copies them into calendarFilter for the
     * DAP module, showFilterScreen does the same for module 75, and loadCategoryItems queries by
     * them directly.
     */
    public List sourceUids;
    /**
     * Display id of the source. It is copied, with sourceTitle, onto new items and onto unsaved
     * items of source type 2 in applyActionItemContext. findingIdReceiver refreshes it from
     * sourceFindingUid when a source type 3 list gets a finding id assigned.
     */
    public String sourceIdUi;
    public String sourceUid;
    public String sourceTitle;
    public String selectedFilter;
    public Long moduleFilterId;
    public String programFilterUid;
    public FormDataWithContent formData;
    public Long sourceTypeId;
    /**
     * Handed to the form as verificationOverride for every unsaved item opened through
     * openActionItemDetails. A null value is passed through unchanged.
     */
    public Boolean editableFlag;
    public boolean imsOnly;
    /**
     * Due date forced onto new corporate-audit items. When it is null, openActionItemDetails
     * derives the date from the ActionItemduedate setting instead.
     */
    public Date dueDate;
    public String pendingLabel;
    /**
     * When moduleAllowed is also true, onPrepareOptionsMenu shows the add item. The exception is
     * when sourceClosed and isClosedFindingRestricted both hold; then add and AI suggestion are
     * hidden.
     */
    public boolean openedFromFinding;
    public String moduleName;
    /**
     * Set in onCreateView from module 6, or to AUD or the source module when moduleId is given.
     * BBS and AUD select updateHeaderWithCount instead of updateHeader, and drop the module count
     * from the menu-driven titles. refreshList, the scroll handlers, onResume and showFilterScreen
     * all call equals on it, so it must be set before any of them runs.
     */
    private String moduleAbbreviation;
    public boolean lockedView;
    Button ownersButton;
    /**
     * When applyFilter receives a filter for a non-calendar source, this flag switches on
     * listOnlyMode. listOnlyMode hides the add item and makes bindItem fetch rows by position from
     * the repository.
     */
    public boolean openPending;
    Button assignedByButton;
    /**
     * Hides the Reset Filter menu item. applyFilter clears it once a filter has been chosen for a
     * non-calendar source.
     */
    public boolean hideActions;
    Button allButton;
    /**
     * Module item count read by refreshActionItemCount. It is passed to updateHeader and is the
     * right-hand number in titles such as Action Items List(3/40), which the Owners, Assigned By
     * and All menu items set.
     */
    private long moduleActionItemCount;
    /**
     * One placeholder drawable id per module name, rebuilt by buildPlaceholderList. The module
     * strip's adapter receives this list, and onDestroyView tints each of its drawables with
     * list_bottom_item.
     */
    private ArrayList iconIds;
    private RecyclerView moduleRecyclerView;
    /**
     * Adapter of the horizontal module strip. Every setupRecyclerView call replaces it, and
     * refreshList and reloadAfterEntityChange notify it at their end.
     */
    private FormListRow listAdapter;
    /**
     * Rows shown when filtered is false. Most query paths assign it and then pass the same list to
     * ActionItemAdapter.setItems. onListItemClick reads it by adapter position, and deletes remove
     * the entity from it as well as from the adapter's own copy.
     */
    private ArrayList actionItemList;
    /**
     * When non-null, the list comes from getForVerification for subTypeId and the current user,
     * not from a status or filter query. onCreateView also replaces calendarFilter with a filter
     * holding only this verification status.
     */
    public Long verificationStatusFilter;
    /**
     * Status id passed to getByStatus and getBySubTypeAndStatus. On landing, a null value becomes
     * 1 before the first such query.
     */
    public Long defaultStatusId;
    /**
     * Switches rows, row count and clicks to filteredActionItemList. While it is set, scroll
     * paging does nothing.
     */
    public boolean filtered;
    /**
     * Entity ids ticked in read-only linking mode. onCreateView creates it empty, and
     * toggleSelection keeps it in step with the ticks. linkSelectedActionItems joins it into the
     * link request, and while it is non-empty the Save item shows.
     */
    public ArrayList selectedEntityIds;
    public boolean ownersOnly;
    /**
     * Child entity ids ticked together with their parent. bindItem shows these rows checked, and
     * disables the rows of items that have a parent action item.
     */
    public ArrayList linkedEntityIds;
    public boolean assignedByOnly;
    /**
     * Set by the opener. In onResume, once the adapter has at least one row, it is cleared and
     * pendingEntityId is opened, so the jump happens only once.
     */
    public boolean pendingNavigation;
    public boolean pendingOnly;
    public boolean overdueOnly;
    public boolean bbsOnly;
    /**
     * Filter shared by every query and by CalendarFilterFragment; null means unfiltered. Many
     * paths change it in place (sub-type ids, module id, owners), so the filter screen sees those
     * changes. Reset Filter sets it to null after its refresh.
     */
    private ActionItemFilter calendarFilter;
    public boolean auditOnly;
    /**
     * Latest value from the toolbar's filter-count LiveData. It is only stored here; the next
     * setupRecyclerView passes it to the new module-strip adapter.
     */
    private Integer filterCount;
    /**
     * Row last toggled in linking mode. When linkedFromFinding opens a new item, this row supplies
     * the parent ids and the copied fields. While its status is 1004 the add item stays hidden.
     */
    public CalendarActionItemEntity lastSelectedActionItem;
    /**
     * Item that onCreateView opens 8000 ms after view creation, when the stored
     * ISAvailableCAPANavigation value is YES.
     */
    public CalendarActionItemEntity navigationActionItem;
    /**
     * Inflated root, kept so the broadcast receivers can rebuild the module strip through
     * setupRecyclerView.
     */
    private View rootView;
    /**
     * Source uid that applyActionItemContext puts on unsaved items, and the item uid of SITE_SAFE
     * forms. findingIdReceiver looks up source ids for it.
     */
    public String sourceFindingUid;
    /**
     * Whether the add item may show. onCreateView sets it from permissions for module 11 lists,
     * but onPrepareOptionsMenu overwrites it with CalendarActionItemRepository.canAdd every time
     * the menu is prepared.
     */
    private boolean moduleAllowed;
    public String auditInternalId;
    public String programName;
    public String lookupValue;
    /**
     * Search text for getBySearch and its owner and assigner variants. The same value is passed as
     * the finding entity id to getLinkCount and removeLinkedActionItem, and as the fourth argument
     * of createDefaultActionItem.
     */
    public String searchFilter;
    public boolean calendarOnly;
    /**
     * Loading dialog with a transparent window, built in onCreateView. openActionItemDetails
     * dismisses it on every path, so it must exist before any item is opened.
     */
    Dialog capaDialog;
    public String selectedTypeFilter;
    public String selectedSubFilter;
    public String extraLabel;
    public String extraText;
    public ToolbarController toolbarController;
    public String displayLabel;
    public Observer subTypeObserver;
    public String capaTitle;
    /**
     * Finding whose action items are linked or suggested. linkSelectedActionItems,
     * saveLinkedActionItems and startAiSuggestion read it without a null check, so it must be set
     * before they run.
     */
    public AuditFindingEntity currentFinding;
    private boolean viewPermission;
    /**
     * Module or sub-type key used by most list queries. Outside landing it is reset to moduleId on
     * each button click, sync and Reset Filter. When it is null or 0, status loading uses
     * getByStatus alone.
     */
    private Long subTypeId;
    public Long sectionId;
    /**
     * Toolbar controller last fetched for the sub-type LiveData; onPause clears it.
     */
    private ToolbarController activeToolbar;
    public Long questionId;
    public boolean fromLanding;
    private Long programTypeId;
    public Long moduleId;
    /**
     * Taken from the filter's sub-type data id for module 11 lists that have a source.
     * applyActionItemContext stamps it on entities as a string.
     */
    private Long departmentId;
    public String programUid;

    public boolean readOnly = false;
    /**
     * Rows shown when filtered is true, each time reloaded from getFilteredList(calendarFilter).
     */
    private ArrayList filteredActionItemList = new ArrayList<>();
    public boolean hideAddButton = false;
    public boolean mainFlow = false;
    public boolean restrictLinks = false;
    public boolean showBackArrow = false;
    public boolean hideLinkOption = false;
    public boolean aiSuggestionAllowed = false;
    public String pendingQuery = "";
    /**
     * Source module. When it equals SOURCE_CALENDAR, applyFilter sets fromLanding. BBS, corporate
     * audit, DAP and SITE_SAFE values select source-specific queries, menus and new-item defaults
     * throughout.
     */
    public String sourceModule = ActionItemForm.SOURCE_CALENDAR;
    /**
     * Makes refreshList use reloadActionItemsWithFilter for BBS sources outside landing. It is set
     * when an item is added or a page is loaded, and cleared by Reset Filter and by onResume after
     * a rebuild.
     */
    private boolean refreshNeeded = false;
    /**
     * Set by Reset Filter. Once it is true, every button and menu path skips the BBS source
     * queries tied to findingUid, and onResume may re-scope the list after a rebuild.
     */
    private boolean navigatedFromFilter = false;
    /**
     * Together with navigatedFromFilter, hides Reset Filter. applyFilter clears it so the item can
     * show again.
     */
    private boolean filterApplied = false;
    /**
     * Makes refreshList run reloadActionItems a second time outside landing.
     */
    public boolean reloadOnResume = false;
    /**
     * Set in onDestroyView. A later onResume outside landing uses it to re-apply the module scope
     * after the view has been rebuilt.
     */
    private boolean destroyed = false;
    /**
     * Entity id that openFromFindingId opens; an empty value means there is nothing to open.
     */
    public String pendingEntityId = "";
    /**
     * List options as the calendar landing, the BBS home and the audit screens set them. BBS "my
     * open items" is the bbsOnly list (see onCreate).
     */
    public boolean standAlone, useFilter, showFilter, tabletMode, recent;
    public boolean isFilterEnabled, showDueDateFilter, showStatusFilter, openItemsMode, myFilterEnabled, openFilterEnabled, myItemsMode;
    /** false: closed (1004) items are left out of every list this screen shows. */
    public boolean showClosed = true;
    /** The finding this list was opened from is closed (see isClosedFindingRestricted). */
    public boolean sourceClosed;

    /**
     * Keeps sourceIdUi in step after a finding id is assigned, for lists whose sourceTypeId is 3.
     * New items created afterwards get the assigned id through applyActionItemContext.
     */
    private final BroadcastReceiver findingIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context loadContext, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.auditprogram.notification.findingidassigned")) {
                if (sourceTypeId != null && sourceTypeId.equals(3L)) {
                    if (sourceFindingUid != null) {
                        sourceIdUi = AuditFindingEntity.getSourceIdFromFindings(sourceFindingUid);
                    }
                }
            }
        }
    };

    FilterMode filterMode = FilterMode.ALL;
    public boolean dapMode = false;
    public boolean recordFlag = false;

    /**
     * Registered for both the list-updated and the lookups-updated actions. It rebuilds the module
     * strip before reloading, so a filterCount that changed since the last build is picked up.
     */
    private final BroadcastReceiver listUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context loadContext, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.calendarentity.notification.listupdated") || intent.getAction().equalsIgnoreCase("com.quarivo.calendarentity.notification.lookupsupdated")) {
                setupRecyclerView(rootView);
                refreshList(CalendarActionItemRepository.getInstance().isSyncing());
            }
        }
    };
    /**
     * Same rebuild and reload, triggered when the recent-items list is updated.
     */
    private final BroadcastReceiver recentListUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context loadContext, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.recent.calendar.entity.notification.listupdated")) {
                setupRecyclerView(rootView);
                refreshList(CalendarActionItemRepository.getInstance().isSyncing());
            }
        }
    };
    /**
     * Same rebuild and reload, triggered when a calendar id is assigned to an item.
     */
    private final BroadcastReceiver calendarAssignedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context loadContext, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.calendarentity.notification.calendaridassigned")) {
                setupRecyclerView(rootView);
                refreshList(CalendarActionItemRepository.getInstance().isSyncing());
            }
        }
    };
    /**
     * Re-prepares the menu when a binary outbox sync starts, so the sync item's enabled state is
     * checked again, and rebinds the rows.
     */
    private final BroadcastReceiver syncStartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.binaryoutboxmanager.startsync")) {
                invalidateOptionsMenu();
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * When true, setFilter adds status 1003 and, for the owner-type lists, the current user as
     * owner. It also keeps Reset Filter hidden. applyFilter sets it back to false.
     */
    public Boolean createNew = Boolean.FALSE;
    public Boolean showAddOption = Boolean.FALSE;
    private Boolean defaultFlag = Boolean.FALSE;
    /**
     * Starts as FALSE. It is unboxed in plain if tests in onCreateView and openActionItemDetails,
     * so it must not be set to null. When true, new items are opened as children of
     * lastSelectedActionItem.
     */
    public Boolean linkedFromFinding = defaultFlag;

    /**
     * Shows the log-out dialog when the counter broadcast arrives.
     */
    BroadcastReceiver logOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.counter")) {
                showDialogForLogOut();
            }
        }
    };

    /**
     * Single worker thread, so link saves and unlink deletes run in the order they were submitted.
     * onDestroy shuts it down: tasks already queued still run, but a new execute after that is
     * rejected.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set by applyFilter when openPending is true. It hides the add item, and makes bindItem fetch
     * each row by position with getItemAt instead of reading the adapter's list.
     */
    private boolean listOnlyMode = false;

    /**
     * Refreshes the menu and the rows whenever the outbox changes, because the sync item's state
     * depends on pending outbox counts.
     */
    private final BroadcastReceiver outboxChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.outbox.manager.notification.change")) {
                ActionItemsFragment.this.invalidateOptionsMenu();
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Leaves for the main fragment when module 6 is no longer in the synced module list.
     */
    BroadcastReceiver moduleListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.moduleprovider.notification.list.updated")) {
                checkModuleAvailable(6);
            }
        }
    };

    /**
     * Runs from onCreate on landing, before onCreateView registers the observers. LiveData hands
     * its latest value to new observers, so they receive null rather than a sub-type left over
     * from an earlier screen. The host activity must be MainActivity.
     */
    private void clearLiveDataSelection() {
        ToolbarController controller = ((MainActivity) getActivity()).getToolbarController();
        activeToolbar = controller;
        if (controller != null) {
            controller.getSubTypeId().postValue(null);
        }
    }

    /**
     * Observer installed by observeSubType. It only stores the value, and only on landing; no
     * reload happens here.
     */
    private void setFilterSubTypeDataId(Long integer) {
        if (fromLanding) {
            this.subTypeId = integer;
        }
    }

    /**
     * Observer installed in onCreateView on the same LiveData. On landing it stores the new
     * sub-type and reloads, so a null value switches the list to status-only queries.
     */
    private void applyFilterSubType(Long integer) {
        if (fromLanding) {
            this.subTypeId = integer;
            reloadActionItems();
        }
    }

    /**
     * Observer for the toolbar filter count. The value takes effect only at the next
     * setupRecyclerView.
     */
    private void setFilterCount(Integer integer) {
        this.filterCount = integer;
    }

    /**
     * No-op click handler; AlertDialog buttons dismiss their dialog on their own.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int id) {
    }

    /**
     * Builds the delete statement for one action item and finding pair and runs it.
     * removeLinkedActionItem calls it on backgroundExecutor.
     */
    private static void deleteLinkedActionItem(String actionItemId, String findingId) {
        String sSql = AuditLinkedActionItems.deleteActionItemByUid(actionItemId, findingId);
        DatabaseManager.getInstance().execSql(sSql);
    }

    /**
     * Runs on backgroundExecutor. It inserts one link row per selected id, each carrying the
     * current finding's uid, audit uid, id and location. It then queues the link request built by
     * linkSelectedActionItems. With no selection nothing is inserted, but the request is still
     * queued.
     */
    private void saveLinkedActionItems(AuditLinkedActionItems value) {
        ArrayList<AuditLinkedActionItems> linkedActionItemsList = new ArrayList<>();
        ArrayList<AuditLinkedActionItems> insertActionItemsList = new ArrayList<>();
        for (String itemUid : (ArrayList<String>) selectedEntityIds) {
            AuditLinkedActionItems actionItemEntity = new AuditLinkedActionItems();
            actionItemEntity.FindingUid = currentFinding.EntityId;
            actionItemEntity.AuditUid = currentFinding.AuditProgramEntityId;
            actionItemEntity.ActionItemUid = itemUid;
            actionItemEntity.FindingId = currentFinding.Id;
            actionItemEntity.LocationId = currentFinding.LocationId;
            insertActionItemsList.add(actionItemEntity);
            Logger.debug("DatabaseOperation: %s", actionItemEntity.FindingUid + ", " + actionItemEntity.ActionItemUid);
        }
        linkedActionItemsList.addAll(insertActionItemsList);
        if (!linkedActionItemsList.isEmpty()) {
            Logger.debug("Linked action items saved successfully: %s", DatabaseManager.getInstance().insertAll(linkedActionItemsList));
        }
        sendLinkRequest(value, false);
    }

    private static void dismissDialogClick(DialogInterface dialog, int id) {
    }

    /**
     * Path taken when an AI summary arrives. Outside landing and unlocked, it marks the list for
     * the filtered reload path. It then builds a default item with searchFilter as the fourth
     * argument, and opens it through the suggestions screen with the summary and the corrective
     * lines.
     */
    private void showActionItemsForFinding(String planTitleValue, ArrayList correctiveValue) {
        if (!fromLanding && !lockedView) {
            refreshNeeded = true;
        }
        if (sourceModule.equalsIgnoreCase(ActionItemForm.corpAuditModule) || sourceModule.equalsIgnoreCase(ActionItemForm.SOURCE_BBS) || sourceModule.equalsIgnoreCase(ActionItemForm.DAP_MODULE)) {
            // For corporate audit, BBS and DAP sources, sourceUid is passed on as the module name.
            moduleName = sourceUid;
        }
        CalendarActionItemEntity actionItemEntity = CalendarActionItemRepository.getInstance().createDefaultActionItem(sourceModule, moduleName, findingUid, searchFilter, "", "", Boolean.FALSE);
        openActionItemDetails(actionItemEntity, Boolean.TRUE, planTitleValue, correctiveValue);
    }

    /**
     * Opens one item. Saved items go to ActionItemDetailFragment; unsaved ones go to
     * ActionItemForm, optionally wrapped by RecommendationsFragment when showSuggessionValue is
     * true. Items without CanView get a permission message instead. capaDialog is dismissed on
     * every path.
     */
    private void openActionItemDetails(CalendarActionItemEntity actionItemEntity, Boolean showSuggessionValue, String planTitleValue, ArrayList correctiveValue) {

        if (actionItemEntity.SourceModule != null && (actionItemEntity.SourceModule.equalsIgnoreCase(ActionItemForm.SITE_AUDIT_MODULE) ||
                actionItemEntity.SourceModule.equalsIgnoreCase(ActionItemForm.corpAuditModule))) {
            // For site and corporate audit items, due-date editing follows the update right.
            actionItemEntity.CanDueDateEdit = actionItemEntity.CanUpdate;
        }

        if (actionItemEntity.CanView) {

            capaDialog.dismiss();

            if (actionItemEntity.Saved) {
                ActionItemDetailFragment summaryFragment = new ActionItemDetailFragment();
                summaryFragment.setCallback(this.calendarFilter);
                // Stamps the screen context onto a saved item. With newItem false, its source
                // title and audit details are left as stored.
                applyActionItemContext(actionItemEntity, false);
                summaryFragment.actionItem = actionItemEntity;

                if (actionItemEntity.SourceModule != null && actionItemEntity.SourceModule.equalsIgnoreCase(ActionItemForm.DAP_MODULE) && dapMode) {
                    summaryFragment.actionItem.NewDapRecord = Boolean.FALSE;
                }
                summaryFragment.invalidateOptionsMenu();

                // Tablets use replaceFragmentWithToolbar and enable the back arrow; phones use
                // replaceFragment.
                if (checkifDeviceIsTablet()) {
                    isEnableBackArrow = true;
                    replaceFragmentWithToolbar(summaryFragment, "capa.item.summary.fragment", true);
                } else {
                    replaceFragment(summaryFragment, "capa.item.summary.fragment", true);
                }

            } else {
                ActionItemForm itemForm = new ActionItemForm();
                // The repository's dirty flag is cleared before the form opens.
                CalendarActionItemRepository.getInstance().formDirty = Boolean.FALSE;
                itemForm.hasEntityIdOverride = true;
                itemForm.openedFromLanding = true;

                // New corporate-audit items get a due date: dueDate when it is set. Otherwise
                // module 11's ActionItemduedate setting is added to the item's due date, or to
                // today when the item has none. For example, a setting of 7 on an item without a
                // date gives today plus 7 days; a setting of 0 or less leaves the date unchanged.
                if (actionItemEntity.SourceModule.equalsIgnoreCase(ActionItemForm.corpAuditModule)) {
                    itemForm.setListener5(this.calendarFilter);

                    if (dueDate != null) {
                        actionItemEntity.ActionItemDueDate = dueDate;
                    } else {
                        Long days = ModuleSyncManager.getInstance().getLongSetting("ActionItemduedate", 11L, AuditManager.DEFAULT_LIMIT);
                        if (days > 0L) {
                            if (actionItemEntity.ActionItemDueDate != null) {
                                actionItemEntity.ActionItemDueDate = DateRanges.addDays(actionItemEntity.ActionItemDueDate, (int) days.longValue());
                            } else {
                                actionItemEntity.ActionItemDueDate = DateRanges.addDays(new Date(), (int) days.longValue());
                            }
                        }
                    }
                }
                applyActionItemContext(actionItemEntity, true);
                // The prefill applies only to unsaved module 11 items whose finding has no action
                // items yet. Any exception in these lookups is swallowed, leaving the title and
                // description as they were.
                try {
                    if (!actionItemEntity.Saved && actionItemEntity.ModuleId.longValue() == 11L) {
                        AuditFindingEntity sourceFinding = AuditFindingEntity.getActionItemsByEntityId(actionItemEntity.SourceUID);
                        if (sourceFinding != null && CalendarActionItemRepository.getInstance()
                                .getCount(CalendarActionItemEntity.getCannedactionitemsfromFindingEntityId(sourceFinding.EntityId))
                                .longValue() == 0L) {
                            // No action items yet for this finding: prefill from the canned template of its question.
                            AuditFindingTemplateEntity cannedAIItem = AuditFindingTemplateEntity.getCannedValues(sourceFinding.QuestionId);
                            if (cannedAIItem != null) {
                                actionItemEntity.ActionItemTitle = cannedAIItem.ActionItemTitle;
                                actionItemEntity.ActionItemDescription = cannedAIItem.ActionItemDescription;
                            }
                        }
                    }
                } catch (Exception ex) {
                }
                itemForm.actionItem = actionItemEntity;
                if (actionItemEntity.SourceModule != null && actionItemEntity.SourceModule.equalsIgnoreCase(ActionItemForm.DAP_MODULE)) {
                    itemForm.actionItem.NewActionItem = Boolean.TRUE;
                    if (dapMode) {
                        itemForm.actionItem.NewDapRecord = Boolean.FALSE;
                    }
                }
                // SITE_SAFE forms take sourceFindingUid as the item uid and sourceIdUi as the
                // module-specific id.
                if (actionItemEntity.SourceModule != null && actionItemEntity.SourceModule.equalsIgnoreCase(ActionItemForm.SOURCE_SITE_SAFE)) {
                    itemForm.actionItemUid = this.sourceFindingUid;
                    itemForm.sourceModule = ActionItemForm.SOURCE_SITE_SAFE;
                    itemForm.moduleSpecificId = this.sourceIdUi;
                    itemForm.hasEntityIdOverride = true;
                }
                itemForm.verificationOverride = this.editableFlag;
                // Child item: the form gets the parent's entity, action item and event ids, and
                // copyFindingFields copies the parent's fields. lastSelectedActionItem must be
                // non-null here.
                if (linkedFromFinding) {
                    itemForm.linkedFromFinding = linkedFromFinding;
                    itemForm.entityIdOverride = lastSelectedActionItem.EntityId;
                    itemForm.parentActionItemId = lastSelectedActionItem.ActionItemId;
                    itemForm.parentActionEventId = lastSelectedActionItem.EventId;
                    copyFindingFields(actionItemEntity);
                }

                itemForm.invalidateOptionsMenu();

                ObjectCache.getInstance().remove("calendar_details_screen");

                // Without suggestions the form opens directly. With them, RecommendationsFragment
                // receives the form plus a bundle holding the corrective lines under Corrective
                // and the plan text under summary.
                if (!showSuggessionValue) {
                    if (checkifDeviceIsTablet()) {
                        replaceFragmentWithToolbar(itemForm, "capa.item.fragment", true);
                    } else {
                        replaceFragment(itemForm, "capa.item.fragment", true);
                    }
                } else {
                    RecommendationsFragment raiFragment = new RecommendationsFragment();
                    raiFragment.enableBackArrow = true;
                    raiFragment.setSuggestedPlan("Suggested Action Plan");

                    Bundle recommendationsBundle = new Bundle();
                    recommendationsBundle.putStringArrayList("Corrective", correctiveValue);
                    recommendationsBundle.putString("summary", planTitleValue);

                    raiFragment.setArguments(recommendationsBundle);
                    raiFragment.calendarItem = itemForm;

                    if (checkifDeviceIsTablet()) {
                        replaceFragmentWithToolbar(raiFragment, "ai.suggession.fragment", true);
                    } else {
                        replaceFragment(raiFragment, "ai.suggession.fragment", true);
                    }
                }
            }

        } else {
            capaDialog.dismiss();
            new AlertDialog.Builder(getActivity())
                    .setMessage(LabelManager.getInstance().getLabel("msgPermissionDenied", 9))
                    .setTitle("Mobile Pro")
                    .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), (dialog, id) -> ignoreDialogClick(dialog, id))
                    .show();
        }
    }

    /**
     * Replays the button for the current filterMode with performClick, so onClick runs its query
     * and sets the title. The buttons must already be bound, which onCreateView does before its
     * first call.
     */
    private void refreshFilteredList() {
        switch (filterMode) {
            case OWNERS:
                ownersButton.performClick();
                break;
            case ASSIGNED_BY:
                assignedByButton.performClick();
                break;
            case ALL:
                allButton.performClick();
                // On a filtered screen, after the All query, the filtered list from
                // getFilteredList replaces the rows, and the header takes its count.
                if (filtered) {
                    filteredActionItemList = CalendarActionItemRepository.getInstance().getFilteredList(calendarFilter);
                    updateHeader(CalendarActionItemRepository.getInstance().isSyncing(), filteredActionItemList.size(), "download", moduleActionItemCount);
                    ((ActionItemAdapter) adapter).setItems(filteredActionItemList);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                if (fromLanding && defaultStatusId == null) {
                    defaultStatusId = 1L;
                }
                if (subTypeId != null && subTypeId.longValue() != 0L) {
                    actionItemList = CalendarActionItemRepository.getInstance().getBySubTypeAndStatus(subTypeId, defaultStatusId);
                } else {
                    actionItemList = CalendarActionItemRepository.getInstance().getByStatus(defaultStatusId);
                }
                updateHeader(CalendarActionItemRepository.getInstance().isSyncing(), actionItemList.size(), "download", moduleActionItemCount);
                ((ActionItemAdapter) adapter).setItems(actionItemList);
                break;
        }
    }

    /**
     * Clears the stored finding-navigation keys first, so the jump is not repeated. It then opens
     * the item looked up by the lower-cased pendingEntityId; that lookup must find an item.
     */
    private void openFromFindingId() {
        if (!pendingEntityId.isEmpty()) {
            SecureSettings.getInstance().setKeyValue("FindingEntityID", "");
            SecureSettings.getInstance().setKeyValue("ISAvailableAuditFindingNavigation", "NO");
            openActionItemDetails(CalendarActionItemRepository.getInstance().getByEntityId(pendingEntityId.toLowerCase()), Boolean.FALSE, "", new ArrayList<>());
        }
    }

    /**
     * Unlinks one action item from a finding, and the finding must exist. The link row is deleted
     * on backgroundExecutor, while the unlink request is queued at once on the calling thread. The
     * request carries the item uid both as ActionItemUid and as the comma list.
     */
    private void removeLinkedActionItem(String entityId, String findingEntityId) {
        Logger.debug("Removing linked action item with ID: %s", entityId);
        AuditFindingEntity linkedFinding = AuditFindingEntity.getActionItemsByEntityId(findingEntityId);

        AuditLinkedActionItems actionItemEntity = new AuditLinkedActionItems();
        actionItemEntity.FindingUid = linkedFinding.EntityId;
        actionItemEntity.AuditUid = linkedFinding.AuditProgramEntityId;
        actionItemEntity.ActionItemUid = entityId;
        actionItemEntity.FindingId = linkedFinding.Id;
        actionItemEntity.LocationId = linkedFinding.LocationId;
        actionItemEntity.CommaSeparatedActionItemUids = entityId;

        backgroundExecutor.execute(() -> deleteLinkedActionItem(entityId, findingEntityId));
        sendLinkRequest(actionItemEntity, true);
    }

    /**
     * Builds one link request for all ticked ids; for example, ids a and b become "a,b". FindingId
     * comes from currentFinding when it is non-zero, otherwise from AuditManager when that
     * resolves to a positive id, otherwise it stays unset. Saving runs on backgroundExecutor, and
     * the caller navigates back without waiting.
     */
    private void linkSelectedActionItems() {
        String commaSeparatedUids = TextUtils.join(",", selectedEntityIds);
        Log.d("Swipe2DeleteFragment", "Linked Action Items: " + commaSeparatedUids);
        AuditLinkedActionItems linkedItems = new AuditLinkedActionItems();
        linkedItems.CommaSeparatedActionItemUids = commaSeparatedUids;
        linkedItems.FindingUid = currentFinding.EntityId;
        linkedItems.AuditUid = currentFinding.AuditProgramEntityId;
        linkedItems.LocationId = currentFinding.LocationId;
        Long findingId = currentFinding.Id;
        if (findingId != null && findingId.longValue() != 0L) {
            linkedItems.FindingId = currentFinding.Id;
        } else {
            Long resolvedFindingId = AuditManager.getInstance().getFindingId(currentFinding.EntityId);
            if (resolvedFindingId != null && resolvedFindingId > 0L) {
                linkedItems.FindingId = resolvedFindingId;
            }
        }
        backgroundExecutor.execute(() -> saveLinkedActionItems(linkedItems));
    }

    /**
     * Tells the host to mark the calendar icon as selected and home as not selected. Both extras
     * are sent as the strings "true" and "false".
     */
    private void notifyCalendarSelected() {
        Intent intent = new Intent("com.quarivo.update.icon");
        intent.putExtra("HOME_SELECTED", "false");
        intent.putExtra("CALENDAR_SELECTION", "true");
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * Applies only to the DAP module. It makes sure a filter exists and carries sourceUids, so
     * later queries stay scoped to those sources. It runs after scroll paging, sync and each
     * menu-driven filter change.
     */
    private void saveFilterState() {
        if (sourceModule.equals(ActionItemForm.DAP_MODULE)) {
            if (calendarFilter == null) {
                calendarFilter = new ActionItemFilter();
            }
            calendarFilter.setSourceUids(sourceUids);
        }
    }

    /**
     * Reload for BBS-sourced lists. Outside landing, the button row is hidden. With a finding uid
     * and a filter, the filter is scoped to that source with sub-type ids 0 and 0 (1 and 0 on
     * landing) and queried through getFiltered. With a finding uid and no filter, all items of
     * that source load. With only sourceUid and no program filter, items load by module name. When
     * none of these applies, the current list is handed to the adapter again.
     */
    private void reloadActionItemsWithFilter() {
        if (!fromLanding) {
            filterLayout.setVisibility(View.GONE);
        }
        if (findingUid != null && AppUtils.objectsEqual(sourceModule, ActionItemForm.SOURCE_BBS) && calendarFilter != null) {
            calendarFilter.setSourceUid(findingUid);
            if (fromLanding) {
                calendarFilter.setSubTypeId(1L);
                calendarFilter.setSubTypeDataId(0L);
            } else if (calendarFilter.getPresetCode().equalsIgnoreCase("1100")) {
                calendarFilter.setSubTypeId(0L);
                calendarFilter.setSubTypeDataId(0L);
            } else {
                calendarFilter.setSubTypeId(0L);
                calendarFilter.setSubTypeDataId(0L);
            }
            actionItemList = CalendarActionItemRepository.getInstance().getFiltered(subTypeId, calendarFilter);
        } else if (findingUid != null && AppUtils.objectsEqual(sourceModule, ActionItemForm.SOURCE_BBS)) {
            actionItemList = CalendarActionItemRepository.getInstance().getBySourceUid(findingUid);
        } else if (programFilterUid == null && sourceUid != null && AppUtils.objectsEqual(sourceModule, ActionItemForm.SOURCE_BBS)) {
            actionItemList = CalendarActionItemRepository.getInstance().getByModuleName(sourceUid);
        }
        ((ActionItemAdapter) adapter).setItems(actionItemList);
    }

    /**
     * Binds the three mode buttons, labels them with module 6 labels, and routes their clicks to
     * onClick.
     */
    private void setupFilterButtons(View view) {
        ownersButton = (Button) view.findViewById(ResourceIds.btnOwners);
        assignedByButton = (Button) view.findViewById(ResourceIds.btnAssignedBy);
        allButton = (Button) view.findViewById(ResourceIds.btnAll);
        TextView ownersView = ownersButton;
        LabelManager labelManager = LabelManager.getInstance();
        Integer calendarModule = 6;
        ownersView.setText(labelManager.getLabel("lblOwners", calendarModule));
        assignedByButton.setText(LabelManager.getInstance().getLabel("lblAssignedBy", calendarModule));
        allButton.setText(LabelManager.getInstance().getLabel("lblAll", calendarModule));
        ownersButton.setOnClickListener(this);
        assignedByButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
    }

    /**
     * Copies the parent's fields onto a new child item, clears its id, title and description, and
     * records the parent's entity id as ParentActionItemUID. lastSelectedActionItem must be
     * non-null.
     */
    private void copyFindingFields(CalendarActionItemEntity entity) {
        CalendarActionItemEntity source = this.lastSelectedActionItem;
        entity.AuditInternalId = source.AuditInternalId;
        entity.ProgramName = source.ProgramName;
        entity.SourceTypeId = source.SourceTypeId;
        entity.RiskAssesmentId = source.RiskAssesmentId;
        entity.RiskFactor = source.RiskFactor;
        entity.TMSEnabledDepartment = source.TMSEnabledDepartment;
        entity.TMSWorkOrder = source.TMSWorkOrder;
        entity.MgmtReviewRole = source.MgmtReviewRole;
        entity.ObservationDate = source.ObservationDate;
        entity.WorkArea = source.WorkArea;
        entity.SourceTitle = source.SourceTitle;
        entity.Observer = source.Observer;
        entity.Shift = source.Shift;
        entity.Behaviour = source.Behaviour;
        entity.ActionItemId = "";
        entity.ActionItemDescription = "";
        entity.ActionItemTitle = "";
        entity.CalenderCategoryId = source.CalenderCategoryId;
        entity.ApproximateCost = source.ApproximateCost;
        entity.EstimatedBudget = source.EstimatedBudget;
        entity.ActualCost = source.ActualCost;
        entity.CostRelatedMemo = source.CostRelatedMemo;
        entity.ReferenceCitation = source.ReferenceCitation;
        entity.IsEemEmpInfoAvailable = source.IsEemEmpInfoAvailable;
        entity.IsExpansionApplicable = source.IsExpansionApplicable;
        entity.ActionItemPriorityId = source.ActionItemPriorityId;
        entity.ActionItemDueDate = source.ActionItemDueDate;
        entity.DueDateExtension = source.DueDateExtension;
        entity.RequestedDueDateExtension = source.RequestedDueDateExtension;
        entity.ReasonDueDateExtension = source.ReasonDueDateExtension;
        entity.DueDateExtensionApproved = source.DueDateExtensionApproved;
        entity.ReasonDueDateNotExtended = source.ReasonDueDateNotExtended;
        entity.ResponsibleDeptId = source.ResponsibleDeptId;
        entity.AssignedBy = source.AssignedBy;
        entity.CounterMeasuresId = source.CounterMeasuresId;
        entity.ActionItemStatusId = source.ActionItemStatusId;
        entity.VerificationRequiredYN = source.VerificationRequiredYN;
        entity.CompletedBy = source.CompletedBy;
        entity.CompletedDate = source.CompletedDate;
        entity.Comments = source.Comments;
        entity.ActionTaken = source.ActionTaken;
        entity.RootCauseList = source.RootCauseList;
        entity.ParentSourceUID = source.ParentSourceUID;
        entity.VerificationStatusId = source.VerificationStatusId;
        entity.ParentActionItemUID = source.EntityId;
        entity.ActionTypeId = source.ActionTypeId;
        entity.NotifyOwnersImmediately = source.NotifyOwnersImmediately;
        entity.CapitalExpYN = source.CapitalExpYN;
        entity.EstimatedBudget = source.EstimatedBudget;
    }

    /**
     * Builds the horizontal module strip from a fresh FormListRow with placeholder icons, module
     * names and the current filterCount, then hides it. It also looks up filterLayout again, so
     * calling it with a new root rebinds that field.
     */
    private void setupRecyclerView(View view) {
        moduleRecyclerView = (RecyclerView) view.findViewById(ResourceIds.item_listModul);
        filterLayout = (ConstraintLayout) view.findViewById(ResourceIds.filterLayout);

        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        moduleRecyclerView.setLayoutManager(horizontalLayoutManager);
        listAdapter = new FormListRow(getActivity(), buildPlaceholderList(), getModuleNamesList(), filterCount);
        moduleRecyclerView.setAdapter(listAdapter);

        moduleRecyclerView.setVisibility(View.GONE);
    }

    private void showMessage(String message) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setTitle("Mobile Pro")
                .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), (dialog, id) -> dismissDialogClick(dialog, id))
                .show();
    }

    /**
     * Opens CalendarFilterFragment with this fragment as its listener. Before handing over
     * calendarFilter it adjusts it: module 11 for AUD, the current user added to the owners in
     * OWNERS mode, and sourceUids for module 75. Outside landing, the default category comes from
     * getCategoryId.
     */
    private void showFilterScreen() {

        CalendarFilterFragment calendarFilterFragment = new CalendarFilterFragment();
        calendarFilterFragment.setFilterListener(this);
        if (!fromLanding) {
            calendarFilterFragment.defaultCategoryId = getCategoryId();
        }

        if (moduleAbbreviation.equals("AUD")) {
            if (calendarFilter == null) {
                calendarFilter = new ActionItemFilter();
            }
            calendarFilter.setModuleId(11L);
        }

        if (filterMode.equals(FilterMode.OWNERS)) {
            ActionItemFilter currentFilter = calendarFilter;
            if (currentFilter == null) {
                calendarFilter = new ActionItemFilter();
                ArrayList usersValues = new ArrayList<>();
                usersValues.add(SecurityProvider.getInstance().getCurrentUser().Id);
                calendarFilter.setPrimaryOwnerIds(usersValues);
            } else {
                ArrayList usersValues = currentFilter.getPrimaryOwnerIds();
                if (calendarFilter.getPrimaryOwnerIds().size() > 0) {
                    // Add the current user unless already present.
                    Iterator iterator = usersValues.iterator();
                    // Scans the owners for the current user and appends the user only when the
                    // scan ends without a match. For example, owners [5] with user 7 become [5,
                    // 7], while owners [7] stay as they are.
                    while (true) {
                        if (!iterator.hasNext()) {
                            usersValues.add(SecurityProvider.getInstance().getCurrentUser().Id);
                            calendarFilter.setPrimaryOwnerIds(usersValues);
                            break;
                        }
                        if (((Long) iterator.next()).equals(SecurityProvider.getInstance().getCurrentUser().Id)) {
                            break;
                        }
                    }
                } else {
                    // An empty owner list is replaced by one holding only the current user.
                    ArrayList newUsersValues = new ArrayList<>();
                    newUsersValues.add(SecurityProvider.getInstance().getCurrentUser().Id);
                    calendarFilter.setPrimaryOwnerIds(newUsersValues);
                }
            }
        }

        // Module 75 lists pass their source uids to the filter screen.
        if (moduleId != null && 75L == moduleId.longValue()) {
            if (calendarFilter == null) {
                calendarFilter = new ActionItemFilter();
            }
            calendarFilter.setSourceUids(sourceUids);
        }

        calendarFilterFragment.setFilter(calendarFilter);
        ObjectCache.getInstance().remove("calendar_filter_screen");

        if (checkifDeviceIsTablet()) {
            isEnableBackArrow = true;
            calendarFilterFragment.enableBackArrow = true;
            replaceFragmentWithToolbar(calendarFilterFragment, "calendar.filter.fragment", true);
        } else {
            replaceFragment(calendarFilterFragment, "calendar.filter.fragment", true);
        }
    }

    /**
     * Toggles one row in linking mode. Ticking adds the item, and adds each child not yet present
     * to both selectedEntityIds and linkedEntityIds; unticking removes the item and its children
     * from both. For a parent P with children C1 and C2, one tick selects P, C1 and C2. Rows are
     * redrawn only when children exist, because only then other rows change. The menu is always
     * re-prepared so Save follows the selection.
     */
    private void toggleSelection(ActionItemViewHolder holder, CalendarActionItemEntity selected) {
        if (holder.selectionCheckBox.isChecked()) {
            holder.selectionCheckBox.setChecked(false);
            selectedEntityIds.remove(selected.EntityId);
            ArrayList childItems = CalendarActionItemRepository.getInstance().getChildItems(selected.EntityId);
            if (!childItems.isEmpty()) {
                Iterator iterator = childItems.iterator();
                while (iterator.hasNext()) {
                    CalendarActionItemEntity child = (CalendarActionItemEntity) iterator.next();
                    selectedEntityIds.remove(child.EntityId);
                    linkedEntityIds.remove(child.EntityId);
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            holder.selectionCheckBox.setChecked(true);
            selectedEntityIds.add(selected.EntityId);
            ArrayList childItems = CalendarActionItemRepository.getInstance().getChildItems(selected.EntityId);
            if (!childItems.isEmpty()) {
                Iterator iterator = childItems.iterator();
                while (iterator.hasNext()) {
                    CalendarActionItemEntity child = (CalendarActionItemEntity) iterator.next();
                    if (!selectedEntityIds.contains(child.EntityId)) {
                        selectedEntityIds.add(child.EntityId);
                    }
                    if (!linkedEntityIds.contains(child.EntityId)) {
                        linkedEntityIds.add(child.EntityId);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
        this.lastSelectedActionItem = selected;
        invalidateOptionsMenu();
    }

    /**
     * Stamps this screen's context onto an item before it opens: program, source, section,
     * question, department and sub-type ids, source display id and title, and audit program
     * details. newItem is true on the form path and false on the summary path.
     */
    private void applyActionItemContext(CalendarActionItemEntity entity, boolean newItem) {
        if (programUid != null) {
            entity.ProgramUID = programUid;
        }
        // Only unsaved items take the screen's source uid; saved items keep their own.
        if (sourceFindingUid != null && !entity.Saved) {
            entity.SourceUID = sourceFindingUid;
        }
        if (sectionId != null) {
            entity.SectionId = String.valueOf(sectionId);
        }
        if (questionId != null) {
            entity.QuestionId = String.valueOf(questionId);
        }
        // The source type is set only while the item has no SourceId.
        if (sourceTypeId != null && entity.SourceId == null) {
            entity.SourceTypeId = sourceTypeId;
        }
        // New items take the screen's display id and title. In the other cases, type 3 items
        // without a display id get one from their finding. When the screen has no display id, type
        // 2 items keep their SourceId or take the finding's.
        if (sourceIdUi != null) {
            if (newItem) {
                entity.SourceIdUI = sourceIdUi;
                entity.SourceTitle = sourceTitle;
            } else if (entity != null) {
                Long entitySourceType = entity.SourceTypeId;
                if (entitySourceType != null && entitySourceType.equals(3L)) {
                    String sourceIdFromFindings = AuditFindingEntity.getSourceIdFromFindings(entity.SourceUID);
                    if (entity.SourceIdUI == null && sourceIdFromFindings != null) {
                        entity.SourceIdUI = sourceIdFromFindings;
                    }
                }
            }
        } else {
            Long entitySourceType = entity.SourceTypeId;
            if (entitySourceType != null && entitySourceType.equals(3L)) {
                String sourceIdFromFindings = AuditFindingEntity.getSourceIdFromFindings(entity.SourceUID);
                if (entity.SourceIdUI == null && sourceIdFromFindings != null) {
                    entity.SourceIdUI = sourceIdFromFindings;
                }
            } else {
                Long typeId = entity.SourceTypeId;
                if (typeId != null && typeId.longValue() == 2L) {
                    String sourceIdFromFindings = AuditFindingEntity.getSourceIdFromFindings(entity.SourceUID);
                    String existingSourceId = entity.SourceId;
                    entity.SourceId = existingSourceId != null ? existingSourceId : sourceIdFromFindings;
                }
            }
        }
        if (departmentId != null) {
            entity.DepartmentId = String.valueOf(departmentId);
        }
        if (subTypeIdValue != null) {
            entity.SubTypeId = subTypeIdValue;
        }
        if (subTypeDataId != null) {
            entity.SubTypeDataId = subTypeDataId;
        }
        if (sourceTitle != null && newItem) {
            entity.SourceTitle = String.valueOf(sourceTitle);
        }
        // Unsaved type 2 items always take the screen's display id and title, null values
        // included, overriding the earlier steps.
        Long typeId = entity.SourceTypeId;
        if (typeId != null && typeId.equals(2L) && !entity.Saved) {
            entity.SourceIdUI = sourceIdUi;
            entity.SourceTitle = sourceTitle;
        }
        // For new items, audit details come from auditInternalId and programName when both are
        // set. Otherwise they come from the program owning ParentSourceUID; if no program is
        // found, both fields stay unchanged.
        if (newItem) {
            if (auditInternalId != null && programName != null) {
                entity.AuditInternalId = auditInternalId;
                entity.ProgramName = programName;
                return;
            }
            AuditProgramEntity program = AuditProgramEntity.getByItem(entity.ParentSourceUID);
            if (program != null) {
                entity.AuditInternalId = program.AuditInternalId;
                entity.ProgramName = program.AuditTitle;
            }
        }
    }

    /**
     * Falls back to the home screen and MainFragment when the given module is no longer synced.
     */
    private void checkModuleAvailable(int moduleId) {
        if (ModuleSyncManager.getInstance().getModule((long) moduleId) == null) {
            ((MainActivity) getActivity()).showHome();
            replaceFragment(new MainFragment(), "Main", true);
        }
    }

    /**
     * With a non-null filterMode it defers to refreshFilteredList. Otherwise it loads by status,
     * and also by sub-type when subTypeId is non-zero. On landing with no status set, status 1 is
     * used.
     */
    private void reloadActionItems() {
        if (filterMode != null) {
            refreshFilteredList();
        } else {
            if (fromLanding && defaultStatusId == null) {
                defaultStatusId = 1L;
            }
            ArrayList list;
            if (subTypeId != null && subTypeId.longValue() != 0L) {
                list = CalendarActionItemRepository.getInstance().getBySubTypeAndStatus(subTypeId, defaultStatusId);
            } else {
                list = CalendarActionItemRepository.getInstance().getByStatus(defaultStatusId);
            }
            actionItemList = list;
            ((ActionItemAdapter) adapter).setItems(list);
        }
    }

    /**
     * One placeholder per module name; for example, four names give four copies of
     * ic_module_placeholder. The same list is kept in iconIds for onDestroyView.
     */
    private ArrayList buildPlaceholderList() {
        iconIds = new ArrayList<>(getModuleNamesList().size());
        for (int i = 0; i < getModuleNamesList().size(); i++) {
            iconIds.add(Integer.valueOf(DrawableRes.ic_module_placeholder));
        }
        return iconIds;
    }

    /**
     * Broadcasts the toolbar title with the adapter's row count, for example Action Items List
     * (12) for 12 rows, and asks the host to show the bottom bar. adapter must already exist.
     */
    private void updateTitleBar() {
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        intent.putExtra("key_title", title + " (" + adapter.getItemCount() + ")");
        intent.putExtra("bottom_bar", true);
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }

    private List getModuleNamesList() {
        return CalendarActionItemRepository.getModuleNames();
    }

    /**
     * Loads items of sourceUids for the current sub-type into actionItemList; the caller hands the
     * list to the adapter.
     */
    private void loadCategoryItems() {
        actionItemList = CalendarActionItemRepository.getInstance().getBySourceUids(subTypeId, sourceUids);
    }

    /**
     * Keeps only the date filter and owner values, and rebuilds the filter for the moduleId
     * module.
     */
    private void prepareFilterForSource() {
        ActionItemFilter localFilter = new ActionItemFilter();
        localFilter.setPresetCode(calendarFilter.getPresetCode());
        if (calendarFilter.getOwnerDescriptionValue() != null && calendarFilter.getOwnerDescriptionValue() != "") {
            localFilter.setOwnerDescriptionValue(calendarFilter.getOwnerDescriptionValue());
        }
        calendarFilter = new ActionItemFilter();
        calendarFilter.setModuleId(moduleId);
        calendarFilter.setPresetCode(localFilter.getPresetCode());
        if (localFilter.getOwnerDescriptionValue() != null && localFilter.getOwnerDescriptionValue() != "") {
            calendarFilter.setOwnerDescriptionValue(localFilter.getOwnerDescriptionValue());
        }
    }

    /**
     * Registered on this view's lifecycle owner, so it follows this view's lifecycle rather than
     * the activity's.
     */
    private void observeSubType() {
        ToolbarController controller = ((MainActivity) getActivity()).getToolbarController();
        activeToolbar = controller;
        if (controller != null) {
            controller.getSubTypeId().observe(getViewLifecycleOwner(), value -> setFilterSubTypeDataId((Long) value));
        }
    }

    /**
     * Shows a cancelable spinner and asks AuditSummaryLoader for a summary of currentFinding's
     * audit and finding ids. A summary opens the suggestions screen unless
     * restrictNavigationOfAIScreen was set in the meantime, in which case the result is dropped;
     * the flag is reset either way. Errors and empty results show a message. Each callback
     * dismisses the shared cancelable dialog.
     */
    public void startAiSuggestion() {
        showCancelableSpinner();
        onTapOfAIButton = true;
        new AuditSummaryLoader(getActivity(), new AuditSummaryLoader.Callback() {
            @Override
            public void onError(String message) {
                showMessage(message);
                Dialog cancelableDialog = BaseFragment.cancelableDialog;
                if (cancelableDialog != null) {
                    cancelableDialog.dismiss();
                }
            }

            @Override
            public void onSummary(String summary, ArrayList<String> corrective) {
                if (!ActionItemsFragment.this.restrictNavigationOfAIScreen) {
                    ActionItemsFragment.this.restrictNavigationOfAIScreen = false;
                    showActionItemsForFinding(summary, corrective);
                } else {
                    ActionItemsFragment.this.restrictNavigationOfAIScreen = false;
                }
                Dialog cancelableDialog = BaseFragment.cancelableDialog;
                if (cancelableDialog != null) {
                    cancelableDialog.dismiss();
                }
            }

            @Override
            public void onEmpty() {
                showMessage("Sorry, no results found! We were unable to find any result matching your data");
                Dialog cancelableDialog = BaseFragment.cancelableDialog;
                if (cancelableDialog != null) {
                    cancelableDialog.dismiss();
                }
            }
        }).fetchSummary(currentFinding.AuditId, String.valueOf(currentFinding.FindingId));
    }

    /**
     * Reads the module count used by titles and headers; the log line queries it a second time.
     */
    public void refreshActionItemCount() {
        moduleActionItemCount = ModuleActionItemCountEntity.getCountByModule();
        Logger.info("%s", ModuleActionItemCountEntity.getCountByModule());
    }

    /**
     * Picks the reload path: BBS-sourced lists outside landing with refreshNeeded use
     * reloadActionItemsWithFilter, all others use reloadActionItems. It then runs the base refresh
     * and refreshes the count. It sets the title with the row count, for example Action Items
     * List(5), and redraws both adapters.
     */
    @Override
    protected void refreshList(boolean once) {
        if (!fromLanding && moduleId != null && refreshNeeded && AppUtils.objectsEqual(sourceModule, ActionItemForm.SOURCE_BBS)) {
            reloadActionItemsWithFilter();
        } else {
            reloadActionItems();
        }

        if (!fromLanding && reloadOnResume) {
            reloadActionItems();
        }
        super.refreshList(once);
        refreshActionItemCount();
        if (!moduleAbbreviation.equals("BBS") && !moduleAbbreviation.equals("AUD")) {
            setTitle2(title + "(" + actionItemList.size() + ")");
        } else {
            setTitle2(title + "(" + actionItemList.size() + ")");
        }

        listAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    /**
     * When not filtered, loads older rows into actionItemList and marks the list for the filtered
     * reload path. It shows download progress, and keeps the DAP filter's sources.
     */
    @Override
    protected void onScrollUp() {
        if (!filtered) {
            refreshNeeded = true;
            CalendarActionItemRepository.getInstance().loadOlderItems(actionItemList);
            syncMode = "download";
            ((MainActivity) getActivity()).setSyncInProgress(true);
            if (!moduleAbbreviation.equals("BBS") && !moduleAbbreviation.equals("AUD")) {
                updateHeader(CalendarActionItemRepository.getInstance().isSyncing(), actionItemList.size(), "download", moduleActionItemCount);
            } else {
                updateHeaderWithCount(CalendarActionItemRepository.getInstance().isSyncing(), "download", null);
            }
            saveFilterState();
        }
    }

    /**
     * Same flow as onScrollUp, but loads newer rows.
     */
    @Override
    protected void onScrollDown() {
        if (!filtered) {
            refreshNeeded = true;
            CalendarActionItemRepository.getInstance().loadNewerItems(actionItemList);
            syncMode = "download";
            ((MainActivity) getActivity()).setSyncInProgress(true);
            if (!moduleAbbreviation.equals("BBS") && !moduleAbbreviation.equals("AUD")) {
                updateHeader(CalendarActionItemRepository.getInstance().isSyncing(), actionItemList.size(), "download", moduleActionItemCount);
            } else {
                updateHeaderWithCount(CalendarActionItemRepository.getInstance().isSyncing(), "download", null);
            }
            saveFilterState();
        }
    }

    /**
     * Linking mode ignores clicks here; rows toggle through their own click listener instead.
     * Negative positions are ignored, and on filtered screens the position indexes
     * filteredActionItemList.
     */
    @Override
    protected void onListItemClick(int position) {
        if (readOnly) {
            return;
        }
        if (position < 0) {
            return;
        }
        if (filtered) {
            openActionItemDetails((CalendarActionItemEntity) filteredActionItemList.get(position), Boolean.FALSE, "", new ArrayList<>());
        } else {
            openActionItemDetails((CalendarActionItemEntity) actionItemList.get(position), Boolean.FALSE, "", new ArrayList<>());
        }
    }

    /**
     * Deletes an item locally and queues its deletion: it marks the item deleted, deletes its
     * attachments and queues the delete. Only items without a parent action item also lose their
     * children and trigger a reload of the visible list. A child deletion keeps the list as the
     * caller trimmed it. At the end the module strip and the title bar are refreshed.
     */
    void reloadAfterEntityChange(CalendarActionItemEntity selected, int position) {
        CalendarActionItemRepository repository = CalendarActionItemRepository.getInstance();
        repository.markDeleted(selected);
        repository.deleteAttachments(selected.EntityId);
        repository.queueDelete(selected);
        if (!CalendarActionItemRepository.getInstance().hasParentActionItem(selected)) {
            repository.deleteChildren(selected.EntityId);
            if (filtered) {
                if ((filteredActionItemList = CalendarActionItemRepository.getInstance().getFilteredList(calendarFilter)) != null) {
                    if (adapter != null) {
                        ((ActionItemAdapter) adapter).setItems(filteredActionItemList);
                    }
                }
            } else {
                // The status reload runs only when a default status is set; the filter-based
                // queries below may then replace it.
                if (defaultStatusId != null) {
                    ArrayList list;
                    if (subTypeId != null && subTypeId.longValue() != 0L) {
                        list = CalendarActionItemRepository.getInstance().getBySubTypeAndStatus(subTypeId, defaultStatusId);
                    } else {
                        list = CalendarActionItemRepository.getInstance().getByStatus(defaultStatusId);
                    }
                    actionItemList = list;
                    ((ActionItemAdapter) adapter).setItems(list);
                }
                // Module 11 with a filter and non-empty search text uses getBySearch. Otherwise
                // getFiltered runs when there is no search text, no filter, or a filter without
                // program and source uids.
                if (subTypeId != null && subTypeId.longValue() == 11L && calendarFilter != null && searchFilter != null && !searchFilter.isEmpty()) {
                    actionItemList = CalendarActionItemRepository.getInstance().getBySearch(subTypeId, calendarFilter, searchFilter);
                    ((ActionItemAdapter) adapter).setItems(actionItemList);
                } else if (searchFilter == null || calendarFilter == null
                        || (calendarFilter.getProgramUid() == null || calendarFilter.getProgramUid().equals(""))
                        && (calendarFilter.getSourceUid() == null || calendarFilter.getSourceUid().equals(""))) {
                    actionItemList = CalendarActionItemRepository.getInstance().getFiltered(subTypeId, calendarFilter);
                    ((ActionItemAdapter) adapter).setItems(actionItemList);
                }
            }
        }

        if (filtered) {
            if (filteredActionItemList != null && filteredActionItemList.size() > 0) {
                filteredActionItemList.remove(position);
            }
        }

        listAdapter.notifyDataSetChanged();
        updateTitleBar();
    }

    /**
     * Queues a link or unlink request for module 11 as an ADD action, keyed by the item's
     * EntityId. It sends the user's location (0 when no user is signed in) and the stored auth
     * token. The payload is pretty-printed JSON that keeps null fields, written by
     * AuditLinkedActionItemsSerializer. Returns what queueEntity returns.
     */
    public boolean sendLinkRequest(AuditLinkedActionItems items, boolean unlink) {
        UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();
        // No signed-in user gives location 0; a user whose Location is null throws on unboxing.
        long locationId = currentUser != null ? currentUser.Location.longValue() : 0L;
        String authToken = SecureSettings.getInstance().getConfigValue("auth_token");
        OutboxEntity.Actions action = OutboxEntity.Actions.ADD;
        String method = unlink ? "UnlinkActionItemstoFinding" : "LinkActionItemstoFinding";
        new ArrayList<>();
        String jsonString = new GsonBuilder().setPrettyPrinting().serializeNulls()
                .registerTypeAdapter(AuditLinkedActionItems.class, new AuditLinkedActionItems.AuditLinkedActionItemsSerializer()).create()
                .toJson(items);
        Log.v("jsonString", jsonString);
        return OutboxManager.getInstance().queueEntity(action, jsonString, method, items.EntityId, 11L, authToken, locationId);
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    public void setSelectedSubFilter(String selectedSubFilter) {
        this.selectedSubFilter = selectedSubFilter;
    }

    public void setSelectedTypeFilter(String selectedTypeFilter) {
        this.selectedTypeFilter = selectedTypeFilter;
    }

    public void setPendingQuery(String pendingQuery) {
        this.pendingQuery = pendingQuery;
    }

    public void setProgramTypeId(Long programTypeId) {
        this.programTypeId = programTypeId;
    }

    public void setCurrentFinding(AuditFindingEntity currentFinding) {
        this.currentFinding = currentFinding;
    }

    /**
     * Takes the filter to use. When createNew is set, the filter first gets status 1003, plus
     * landing sub-type ids 1 and 0, or else the module id. The current user becomes the sole owner
     * when ownersOnly, overdueOnly or imsOnly is set with a signed-in user, or when assignedByOnly
     * or pendingOnly is set.
     */
    public void setFilter(ActionItemFilter filter) {
        if (createNew) {
            filter.setActionItemStatusId(1003L);
            if (fromLanding) {
                filter.setSubTypeId(1L);
                filter.setSubTypeDataId(0L);
            } else {
                filter.setModuleId(moduleId);
            }
            UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();
            if (currentUser != null && (ownersOnly || overdueOnly || imsOnly) || assignedByOnly || pendingOnly) {
                ArrayList usersValues = new ArrayList<>();
                usersValues.add(currentUser.Id);
                filter.setPrimaryOwnerIds(usersValues);
            }
        }
        this.calendarFilter = filter;
    }

    public void setAiSuggestionAllowed(Boolean allowed) {
        aiSuggestionAllowed = allowed;
    }

    public void setCapaTitle(String capaTitle) {
        this.capaTitle = capaTitle;
    }

    public void setSubTypeId(Long subTypeId) {
        this.subTypeId = subTypeId;
    }

    public void setExtraLabel(String extraLabel) {
        this.extraLabel = extraLabel;
    }

    public void setSubTypeDataId(Long value) {
        subTypeDataId = value;
    }

    /**
     * Result from CalendarFilterFragment. A filter whose preset code is anything other than "1000"
     * is saved through the repository, and the preset code must be non-null. A calendar source
     * then counts as landing. Other sources clear filterApplied and hideActions, and openPending
     * switches on listOnlyMode. createNew ends here.
     */
    @Override
    public void applyFilter(ActionItemFilter actionItemFilter) {
        this.calendarFilter = actionItemFilter;
        if (actionItemFilter != null && !actionItemFilter.getPresetCode().equals("1000")) {
            CalendarActionItemRepository.getInstance().saveFilter(this.calendarFilter);
        }
        if (sourceModule.equals(ActionItemForm.SOURCE_CALENDAR)) {
            fromLanding = true;
        } else {
            filterApplied = false;
            if (openPending) {
                listOnlyMode = true;
            }
            if (hideActions) {
                hideActions = false;
            }
        }
        createNew = Boolean.FALSE;
    }

    public void setSubTypeIdValue(Long value) {
        subTypeIdValue = value;
    }

    /**
     * True only when module 11's RestrictActionItemCreationForClosedFindings setting reads YES in
     * any letter case; a missing setting gives false.
     */
    public boolean isClosedFindingRestricted() {
        String isClosedFindingRestricted = ModuleSyncManager.getInstance().getSetting("RestrictActionItemCreationForClosedFindings", 11L);
        return isClosedFindingRestricted != null && isClosedFindingRestricted.equalsIgnoreCase("YES");
    }

    /**
     * Both halves handle the same three buttons. Outside landing, subTypeId is first reset to
     * moduleId and the filter's sub-type ids are set to 0. On landing, they are set to 1 and
     * 0, and the BBS source checks never match because fromLanding is true there. Owners and
     * Assigned By do nothing without a signed-in user.
     */
    @Override
    public void onClick(View v) {
        UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();
        boolean landing = this.fromLanding;
        if (!landing) {
            // Outside landing, the module id becomes the query key for every button.
            subTypeId = moduleId;
            int id = v.getId();
            if (id == ResourceIds.btnOwners) {
                if (currentUser != null) {
                    filterMode = FilterMode.OWNERS;
                    ownersButton.setBackgroundResource(DrawableRes.btn_default_back);
                    assignedByButton.setBackgroundResource(DrawableRes.btn_default);
                    allButton.setBackgroundResource(DrawableRes.btn_default);
                    if (!this.fromLanding && !lockedView && !navigatedFromFilter && sourceModule.equalsIgnoreCase(ActionItemForm.SOURCE_BBS)) {
                        // A null user id is sent as 0 to the source-scoped owner query.
                        actionItemList = CalendarActionItemRepository.getInstance().getOwnedBySource(findingUid, currentUser.Id != null ? currentUser.Id.longValue() : 0L, subTypeId, calendarFilter);
                    } else if (ownersOnly) {
                        actionItemList = CalendarActionItemRepository.getInstance().getOwnerItems(calendarFilter);
                    } else if (overdueOnly) {
                        actionItemList = CalendarActionItemRepository.getInstance().getOverdueItems(calendarFilter);
                    } else {
                        if (calendarFilter != null) {
                            if (this.fromLanding) {
                                calendarFilter.setSubTypeId(1L);
                                calendarFilter.setSubTypeDataId(0L);
                            } else if (calendarFilter.getPresetCode().equalsIgnoreCase("1100")) {
                                calendarFilter.setSubTypeId(0L);
                                calendarFilter.setSubTypeDataId(0L);
                            } else {
                                calendarFilter.setSubTypeId(0L);
                                calendarFilter.setSubTypeDataId(0L);
                            }
                        }
                        actionItemList = CalendarActionItemRepository.getInstance().getOwned(currentUser.Id != null ? currentUser.Id.longValue() : 0L, subTypeId, calendarFilter);
                    }
                    // The list is handed to the adapter only when the query returned one, but the
                    // title below reads its size either way.
                    if (actionItemList != null) {
                        ((ActionItemAdapter) adapter).setItems(actionItemList);
                    }
                    if (!moduleAbbreviation.equals("BBS") && !moduleAbbreviation.equals("AUD")) {
                        setTitle2(title + "(" + actionItemList.size() + ")");
                    } else {
                        setTitle2(title + "(" + actionItemList.size() + ")");
                    }
                }
            } else if (id == ResourceIds.btnAssignedBy) {
                if (currentUser != null) {
                    filterMode = FilterMode.ASSIGNED_BY;
                    ownersButton.setBackgroundResource(DrawableRes.btn_default);
                    assignedByButton.setBackgroundResource(DrawableRes.btn_default_back);
                    allButton.setBackgroundResource(DrawableRes.btn_default);
                    if (!this.fromLanding && !lockedView && !navigatedFromFilter && sourceModule.equalsIgnoreCase(ActionItemForm.SOURCE_BBS)) {
                        actionItemList = CalendarActionItemRepository.getInstance().getAssignedBySource(findingUid, currentUser.Id != null ? currentUser.Id.longValue() : 0L, subTypeId, calendarFilter);
                    } else {
                        if (calendarFilter != null) {
                            if (this.fromLanding) {
                                calendarFilter.setSubTypeId(1L);
                                calendarFilter.setSubTypeDataId(0L);
                            } else if (calendarFilter.getPresetCode().equalsIgnoreCase("1100")) {
                                calendarFilter.setSubTypeId(0L);
                                calendarFilter.setSubTypeDataId(0L);
                            } else {
                                calendarFilter.setSubTypeId(0L);
                                calendarFilter.setSubTypeDataId(0L);
                            }
                        }
                        actionItemList = CalendarActionItemRepository.getInstance().getAssignedBy(currentUser.Id != null ? currentUser.Id.longValue() : 0L, subTypeId, calendarFilter);
                    }
                    if (actionItemList != null) {
                        ((ActionItemAdapter) adapter).setItems(actionItemList);
                    }
                    if (!moduleAbbreviation.equals("BBS") && !moduleAbbreviation.equals("AUD")) {
                        setTitle2(title + "(" + actionItemList.size() + ")");
                    } else {
                        setTitle2(title + "(" + actionItemList.size() + ")");
                    }
                }
            } else if (id == ResourceIds.btnAll) {
                filterMode = FilterMode.ALL;
                ownersButton.setBackgroundResource(DrawableRes.btn_default);
                assignedByButton.setBackgroundResource(DrawableRes.btn_default);
                allButton.setBackgroundResource(DrawableRes.btn_default_back);
                if (!this.fromLanding && !lockedView && !navigatedFromFilter && sourceModule.equalsIgnoreCase(ActionItemForm.SOURCE_BBS)) {
                    reloadActionItemsWithFilter();
                } else if (verificationStatusFilter != null) {
                    // getForVerification reads the signed-in user directly and does not use
                    // calendarFilter.
                    actionItemList = CalendarActionItemRepository.getInstance().getForVerification(subTypeId, SecurityProvider.getInstance().getCurrentUser().Id);
                } else if (ownersOnly) {
                    if (calendarFilter != null) {
                        if (this.fromLanding) {
                            calendarFilter.setSubTypeId(1L);
                            calendarFilter.setSubTypeDataId(0L);
                        }
                        actionItemList = CalendarActionItemRepository.getInstance().getOwnerItems(calendarFilter);
                    }
                } else if (assignedByOnly) {
                    actionItemList = CalendarActionItemRepository.getInstance().getAssignedByItems(calendarFilter);
                } else if (pendingOnly) {
                    actionItemList = CalendarActionItemRepository.getInstance().getPendingItems(calendarFilter);
                } else if (overdueOnly) {
                    actionItemList = CalendarActionItemRepository.getInstance().getOverdueItems(calendarFilter);
                } else if (bbsOnly) {
                    actionItemList = CalendarActionItemRepository.getInstance().getBbsItems(calendarFilter);
                } else if (auditOnly) {
                    actionItemList = CalendarActionItemRepository.getInstance().getAuditItems(calendarFilter);
                } else if (imsOnly) {
                    actionItemList = CalendarActionItemRepository.getInstance().getImsItems(calendarFilter);
                } else {
                    if (calendarFilter != null) {
                        if (this.fromLanding) {
                            calendarFilter.setSubTypeId(1L);
                            calendarFilter.setSubTypeDataId(0L);
                        } else if (calendarFilter.getPresetCode().equalsIgnoreCase("1100")) {
                            calendarFilter.setSubTypeId(0L);
                            calendarFilter.setSubTypeDataId(0L);
                        } else {
                            calendarFilter.setSubTypeId(0L);
                            calendarFilter.setSubTypeDataId(0L);
                        }
                    }
                    // Outside linking mode, a search runs only when the filter has a program or a
                    // source uid. Linking mode lists candidates with getForLinking and the search
                    // text.
                    if (!readOnly) {
                        if (searchFilter != null) {
                            if (calendarFilter != null && (calendarFilter.getProgramUid() != null && !calendarFilter.getProgramUid().equals("")
                                    || calendarFilter.getSourceUid() != null && !calendarFilter.getSourceUid().equals(""))) {
                                actionItemList = CalendarActionItemRepository.getInstance().getBySearch(subTypeId, calendarFilter, searchFilter);
                            } else {
                                actionItemList = CalendarActionItemRepository.getInstance().getFiltered(subTypeId, calendarFilter);
                            }
                        } else {
                            actionItemList = CalendarActionItemRepository.getInstance().getFiltered(subTypeId, calendarFilter);
                        }
                    } else {
                        actionItemList = CalendarActionItemRepository.getInstance().getForLinking(subTypeId, calendarFilter, searchFilter);
                    }
                }
                if (adapter != null && actionItemList != null) {
                    ((ActionItemAdapter) adapter).setItems(actionItemList);
                }
                if (!moduleAbbreviation.equals("BBS") && !moduleAbbreviation.equals("AUD")) {
                    setTitle2(title + "(" + actionItemList.size() + ")");
                } else {
                    setTitle2(title + "(" + actionItemList.size() + ")");
                }
            }
        } else {
            int id = v.getId();
            if (id == ResourceIds.btnOwners) {
                if (currentUser != null) {
                    filterMode = FilterMode.OWNERS;
                    ownersButton.setBackgroundResource(DrawableRes.btn_default_back);
                    assignedByButton.setBackgroundResource(DrawableRes.btn_default);
                    allButton.setBackgroundResource(DrawableRes.btn_default);
                    if (!this.fromLanding && !lockedView && !navigatedFromFilter && sourceModule.equalsIgnoreCase(ActionItemForm.SOURCE_BBS)) {
                        actionItemList = CalendarActionItemRepository.getInstance().getOwnedBySource(findingUid, currentUser.Id != null ? currentUser.Id.longValue() : 0L, subTypeId, calendarFilter);
                    } else if (ownersOnly) {
                        actionItemList = CalendarActionItemRepository.getInstance().getOwnerItems(calendarFilter);
                    } else if (overdueOnly) {
                        actionItemList = CalendarActionItemRepository.getInstance().getOverdueItems(calendarFilter);
                    } else {
                        if (calendarFilter != null) {
                            if (this.fromLanding) {
                                calendarFilter.setSubTypeId(1L);
                                calendarFilter.setSubTypeDataId(0L);
                            } else if (calendarFilter.getPresetCode().equalsIgnoreCase("1100")) {
                                calendarFilter.setSubTypeId(0L);
                                calendarFilter.setSubTypeDataId(0L);
                            } else {
                                calendarFilter.setSubTypeId(0L);
                                calendarFilter.setSubTypeDataId(0L);
                            }
                        }
                        actionItemList = CalendarActionItemRepository.getInstance().getOwned(currentUser.Id != null ? currentUser.Id.longValue() : 0L, subTypeId, calendarFilter);
                    }
                    if (actionItemList != null) {
                        ((ActionItemAdapter) adapter).setItems(actionItemList);
                    }
                    if (!moduleAbbreviation.equals("BBS") && !moduleAbbreviation.equals("AUD")) {
                        setTitle2(title + "(" + actionItemList.size() + ")");
                    } else {
                        setTitle2(title + "(" + actionItemList.size() + ")");
                    }
                }
            } else if (id == ResourceIds.btnAssignedBy) {
                if (currentUser != null) {
                    filterMode = FilterMode.ASSIGNED_BY;
                    ownersButton.setBackgroundResource(DrawableRes.btn_default);
                    assignedByButton.setBackgroundResource(DrawableRes.btn_default_back);
                    allButton.setBackgroundResource(DrawableRes.btn_default);
                    if (!this.fromLanding && !lockedView && !navigatedFromFilter && sourceModule.equalsIgnoreCase(ActionItemForm.SOURCE_BBS)) {
                        actionItemList = CalendarActionItemRepository.getInstance().getAssignedBySource(findingUid, currentUser.Id != null ? currentUser.Id.longValue() : 0L, subTypeId, calendarFilter);
                    } else {
                        if (calendarFilter != null) {
                            if (this.fromLanding) {
                                calendarFilter.setSubTypeId(1L);
                                calendarFilter.setSubTypeDataId(0L);
                            } else if (calendarFilter.getPresetCode().equalsIgnoreCase("1100")) {
                                calendarFilter.setSubTypeId(0L);
                                calendarFilter.setSubTypeDataId(0L);
                            } else {
                                calendarFilter.setSubTypeId(0L);
                                calendarFilter.setSubTypeDataId(0L);
                            }
                        }
                        actionItemList = CalendarActionItemRepository.getInstance().getAssignedBy(currentUser.Id != null ? currentUser.Id.longValue() : 0L, subTypeId, calendarFilter);
                    }
                    if (actionItemList != null) {
                        ((ActionItemAdapter) adapter).setItems(actionItemList);
                    }
                    if (!moduleAbbreviation.equals("BBS") && !moduleAbbreviation.equals("AUD")) {
                        setTitle2(title + "(" + actionItemList.size() + ")");
                    } else {
                        setTitle2(title + "(" + actionItemList.size() + ")");
                    }
                }
            } else if (id == ResourceIds.btnAll) {
                filterMode = FilterMode.ALL;
                ownersButton.setBackgroundResource(DrawableRes.btn_default);
                assignedByButton.setBackgroundResource(DrawableRes.btn_default);
                allButton.setBackgroundResource(DrawableRes.btn_default_back);
                if (!this.fromLanding && !lockedView && !navigatedFromFilter && sourceModule.equalsIgnoreCase(ActionItemForm.SOURCE_BBS)) {
                    reloadActionItemsWithFilter();
                } else if (verificationStatusFilter != null) {
                    actionItemList = CalendarActionItemRepository.getInstance().getForVerification(subTypeId, SecurityProvider.getInstance().getCurrentUser().Id);
                } else if (ownersOnly) {
                    if (calendarFilter != null) {
                        if (this.fromLanding) {
                            calendarFilter.setSubTypeId(1L);
                            calendarFilter.setSubTypeDataId(0L);
                        }
                        actionItemList = CalendarActionItemRepository.getInstance().getOwnerItems(calendarFilter);
                    }
                } else if (assignedByOnly) {
                    actionItemList = CalendarActionItemRepository.getInstance().getAssignedByItems(calendarFilter);
                } else if (pendingOnly) {
                    actionItemList = CalendarActionItemRepository.getInstance().getPendingItems(calendarFilter);
                } else if (overdueOnly) {
                    actionItemList = CalendarActionItemRepository.getInstance().getOverdueItems(calendarFilter);
                } else if (bbsOnly) {
                    actionItemList = CalendarActionItemRepository.getInstance().getBbsItems(calendarFilter);
                } else if (auditOnly) {
                    actionItemList = CalendarActionItemRepository.getInstance().getAuditItems(calendarFilter);
                } else if (imsOnly) {
                    actionItemList = CalendarActionItemRepository.getInstance().getImsItems(calendarFilter);
                } else {
                    if (calendarFilter != null) {
                        if (this.fromLanding) {
                            calendarFilter.setSubTypeId(1L);
                            calendarFilter.setSubTypeDataId(0L);
                        } else if (calendarFilter.getPresetCode().equalsIgnoreCase("1100")) {
                            calendarFilter.setSubTypeId(0L);
                            calendarFilter.setSubTypeDataId(0L);
                        } else {
                            calendarFilter.setSubTypeId(0L);
                            calendarFilter.setSubTypeDataId(0L);
                        }
                    }
                    // On landing, the All fallback always uses getFiltered; there is no search or
                    // linking variant in this half.
                    actionItemList = CalendarActionItemRepository.getInstance().getFiltered(subTypeId, calendarFilter);
                }
                if (adapter != null && actionItemList != null) {
                    ((ActionItemAdapter) adapter).setItems(actionItemList);
                }
                if (!moduleAbbreviation.equals("BBS") && !moduleAbbreviation.equals("AUD")) {
                    setTitle2(title + "(" + actionItemList.size() + ")");
                } else {
                    setTitle2(title + "(" + actionItemList.size() + ")");
                }
            }
        }
    }

    /**
     * Runs before onCreateView, so flags the opener set are already visible here. On landing it
     * clears the sub-type LiveData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (myItemsMode && AppUtils.objectsEqual(sourceModule, ActionItemForm.SOURCE_BBS)) {
            bbsOnly = true;
        }
        if (fromLanding) {
            clearLiveDataSelection();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // The menu is cleared first so each call starts from menu_calendar_list alone; labels are
        // translated after the base class adds its items.
        menu.clear();
        inflater.inflate(MenuIds.menu_calendar_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
        ControlTranslator.translateMenu(menu);
    }

    /**
     * Builds the view and picks the first list. The flags are checked in a fixed order, and the
     * first true one chooses the query: verification status, owners, assigned by, calendar,
     * pending, overdue, BBS, audit, IMS, and finally status. It then wires the adapter, buttons
     * and LiveData observers, module 11 permissions, the loading dialog and the delayed CAPA
     * navigation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView for the receivers that rebuild the module strip later.
        rootView = inflater.inflate(LayoutIds.fragment_action_items, container, false);
        this.toolbarController = ((MainActivity) getActivity()).getToolbarController();
        buildPlaceholderList();
        setupRecyclerView(rootView);
        topProgressBar = (ProgressBar) rootView.findViewById(ResourceIds.progressBarTop);
        bottomProgressBar = (ProgressBar) rootView.findViewById(ResourceIds.progressBarBottom);
        progressDialog = new Dialog(getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(ResourceIds.actionItemList);
        emptyText = (TextView) rootView.findViewById(ResourceIds.emptyText);
        // Selections start empty with each new view.
        selectedEntityIds = new ArrayList<>();
        linkedEntityIds = new ArrayList<>();
        emptyText.setTypeface(regularType);
        // Copied to the statics that ActionItemViewHolder reads.
        regularTypeface = regularType;
        boldTypeface = boldType;
        italicTypeface = italicType;
        ownersButton = (Button) rootView.findViewById(ResourceIds.btnOwners);
        assignedByButton = (Button) rootView.findViewById(ResourceIds.btnAssignedBy);
        allButton = (Button) rootView.findViewById(ResourceIds.btnAll);
        ModuleEntity module = ModuleSyncManager.getInstance().getModule(6L);
        // Without module 6 the abbreviation falls back to Calendar; moduleId can override it
        // below.
        moduleAbbreviation = module == null ? "Calendar" : module.AbbreviatedName;
        String listTitle = LabelManager.getInstance().getLabel("lblActionItemsList", 6);
        // Falls back to a fixed English title when the label is missing.
        title = listTitle == null ? "Action Items List" : listTitle;
        // Module 11 is treated as AUD with a module 11 filter. Any module other than 6 gets a
        // filter scoped to moduleId.
        if (moduleId != null) {
            filterLayout.setVisibility(View.GONE);
            subTypeId = moduleId;
            if (subTypeId.longValue() == 11L) {
                moduleAbbreviation = "AUD";
                if (calendarFilter == null) {
                    calendarFilter = new ActionItemFilter();
                }
                calendarFilter.setModuleId(11L);
            } else {
                // Any module other than 11 uses the source module as its abbreviation.
                moduleAbbreviation = sourceModule;
            }
            if (subTypeId.longValue() != 6L) {
                if (calendarFilter == null) {
                    calendarFilter = new ActionItemFilter();
                }
                calendarFilter.setModuleId(moduleId);
            }
        }
        // Adds the DAP source uids before the first query.
        saveFilterState();
        if (verificationStatusFilter != null) {
            // Any earlier filter is replaced by one carrying only the verification status.
            calendarFilter = new ActionItemFilter();
            calendarFilter.setVerificationStatusId(verificationStatusFilter);
            actionItemList = subTypeId != null && subTypeId.longValue() != 0L
                    ? CalendarActionItemRepository.getInstance().getForVerification(subTypeId, SecurityProvider.getInstance().getCurrentUser().Id)
                    : CalendarActionItemRepository.getInstance().getByStatus(defaultStatusId);
        } else if (ownersOnly) {
            // On landing without a filter, owner items are read with sub-type ids 1 and 0.
            if (fromLanding) {
                if (calendarFilter == null) {
                    calendarFilter = new ActionItemFilter();
                    calendarFilter.setSubTypeId(1L);
                    calendarFilter.setSubTypeDataId(0L);
                }
                actionItemList = CalendarActionItemRepository.getInstance().getOwnerItems(calendarFilter);
            } else {
                actionItemList = CalendarActionItemRepository.getInstance().getOwnerItems(calendarFilter);
            }
        } else if (assignedByOnly) {
            actionItemList = CalendarActionItemRepository.getInstance().getAssignedByItems(calendarFilter);
        } else if (calendarOnly) {
            actionItemList = CalendarActionItemRepository.getInstance().getCalendarItems(calendarFilter);
        } else if (pendingOnly) {
            actionItemList = CalendarActionItemRepository.getInstance().getPendingItems(calendarFilter);
        } else if (overdueOnly) {
            actionItemList = CalendarActionItemRepository.getInstance().getOverdueItems(calendarFilter);
        } else if (bbsOnly) {
            actionItemList = CalendarActionItemRepository.getInstance().getBbsItems(calendarFilter);
        } else if (auditOnly) {
            actionItemList = CalendarActionItemRepository.getInstance().getAuditItems(calendarFilter);
        } else if (imsOnly) {
            actionItemList = CalendarActionItemRepository.getInstance().getImsItems(calendarFilter);
        } else {
            // Same fallback as reloadActionItems: status 1 on landing when no status is set.
            if (fromLanding && defaultStatusId == null) {
                defaultStatusId = 1L;
            }
            actionItemList = subTypeId != null && subTypeId.longValue() != 0L
                    ? CalendarActionItemRepository.getInstance().getBySubTypeAndStatus(subTypeId, defaultStatusId)
                    : CalendarActionItemRepository.getInstance().getByStatus(defaultStatusId);
        }
        // Publishes the first list to the toolbar controller's LiveData.
        this.toolbarController.getActionItems().postValue(actionItemList);
        // The adapter constructor also makes the list visible.
        ActionItemAdapter itemAdapter = new ActionItemAdapter(actionItemList, getActivity());
        adapter = itemAdapter;
        recyclerView.setAdapter(itemAdapter);
        setupFilterButtons(rootView);
        // Replays the current mode's button, so onClick's query replaces the list chosen above
        // before the first draw.
        refreshFilteredList();
        // Two observers watch the same sub-type LiveData: the one from observeSubType stores the
        // value, and the one below also reloads.
        observeSubType();
        if (fromLanding) {
            ((MainActivity) getActivity()).setLandingToolbar(true);
        }
        refreshActionItemCount();
        if (!moduleAbbreviation.equals("BBS") && !moduleAbbreviation.equals("AUD")) {
            updateHeader(CalendarActionItemRepository.getInstance().isSyncing(), actionItemList.size(), "sync", moduleActionItemCount);
        } else {
            updateHeaderWithCount(CalendarActionItemRepository.getInstance().isSyncing(), "sync", null);
        }
        progressDialog.dismiss();
        subTypeObserver = value -> applyFilterSubType((Long) value);
        this.toolbarController.getSubTypeId().observe(getViewLifecycleOwner(), subTypeObserver);
        refreshActionItemCount();
        this.toolbarController.getFilterCount().observe(getViewLifecycleOwner(), value -> setFilterCount((Integer) value));
        // Unlocked module lists outside landing load again through the BBS source queries.
        if (!fromLanding && moduleId != null && !lockedView) {
            reloadActionItemsWithFilter();
        }
        setupSwipeAndTouch(recyclerView);
        // Keeps this instance across configuration changes.
        setRetainInstance(true);
        // For module 11 lists with a source, moduleAllowed and viewPermission come from the
        // corporate or the site permissions, chosen by programTypeId. Lists with source type 1
        // also need the EnableProgramActionitem setting, which defaults to true.
        if (subTypeId != null && subTypeId.longValue() == 11L) {
            boolean corporateAllowed = SecurityProvider.getInstance().hasPermission(272L, 11L, 272L);
            boolean corporateView = SecurityProvider.getInstance().hasPermission(275L, 11L, 272L);
            boolean siteAllowed = SecurityProvider.getInstance().hasPermission(110417L, 11L, 110417L);
            boolean siteView = SecurityProvider.getInstance().hasPermission(110420L, 11L, 110417L);
            ActionItemFilter filter = calendarFilter;
            if (filter != null && filter.hasSource()) {
                departmentId = calendarFilter.getSubTypeDataId();
                if (AppUtils.objectsEqual(1L, calendarFilter.getSourceType())) {
                    boolean programEnabled = ModuleSyncManager.getInstance().getBooleanSetting("EnableProgramActionitem", 11L, true);
                    if (AuditProgramEntity.TYPE_CORPORATE.equals(programTypeId)) {
                        moduleAllowed = corporateAllowed && programEnabled;
                        viewPermission = corporateView;
                    } else {
                        moduleAllowed = siteAllowed && programEnabled;
                        viewPermission = siteView;
                    }
                    // A program uid of "0" makes the filter use programUid as its source uid.
                    if (calendarFilter.getProgramUid() != null && calendarFilter.getProgramUid().equals("0")) {
                        if (programUid != null) {
                            calendarFilter.setSourceUid(programUid);
                        }
                    }
                } else if (AppUtils.objectsEqual(3L, calendarFilter.getSourceType())) {
                    Log.d("Swipe2DeleteFragment", "In Finding: " + programTypeId);
                    if (AuditProgramEntity.TYPE_CORPORATE.equals(programTypeId)) {
                        Log.d("Swipe2DeleteFragment", "onCreateView: " + corporateAllowed);
                        moduleAllowed = corporateAllowed;
                        viewPermission = corporateView;
                    } else {
                        moduleAllowed = siteAllowed;
                        viewPermission = siteView;
                    }
                } else if (AppUtils.objectsEqual(2L, calendarFilter.getSourceType())) {
                    if (AuditProgramEntity.TYPE_CORPORATE.equals(programTypeId)) {
                        moduleAllowed = corporateAllowed;
                        viewPermission = corporateView;
                    } else {
                        moduleAllowed = siteAllowed;
                        viewPermission = siteView;
                    }
                }
            }
        }
        updateTitleBar();
        notifyCalendarSelected();
        if (filtered) {
            filteredActionItemList = CalendarActionItemRepository.getInstance().getFilteredList(calendarFilter);
        }
        // With createNew, setFilter replaces calendarFilter with a fresh filter carrying the
        // new-item defaults.
        if (createNew) {
            setFilter(new ActionItemFilter());
        }
        ((MainActivity) getActivity()).showSearchBar(false);
        if (!mainFlow && checkifDeviceIsTablet()) {
            ((MainActivity) getActivity()).showDetailPane(false);
            ((MainActivity) getActivity()).showListPane(true);
        }
        // Loading dialog with a transparent window, shown while a delayed navigation is pending.
        capaDialog = new Dialog(getActivity());
        capaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        capaDialog.setContentView(LayoutIds.dialog_capa_loading);
        // When the stored CAPA navigation value is YES and an item was handed in, the dialog shows
        // and the item opens after 8000 ms. The Handler posts on the thread running onCreateView.
        if (SecureSettings.getInstance().getKeyValue("ISAvailableCAPANavigation") != null && SecureSettings.getInstance().getKeyValue("ISAvailableCAPANavigation").equals("YES")
                && navigationActionItem != null) {
            capaDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openActionItemDetails(navigationActionItem, Boolean.FALSE, "", new ArrayList<>());
                }
            }, 8000L);
        }
        showDialogForLogOut();
        if (showBackArrow) {
            if (checkifDeviceIsTablet()) {
                ((MainActivity) getActivity()).showDetailPane(true);
                ((MainActivity) getActivity()).showListPane(false);
            }
            enableBackArrow = true;
        }
        // Opened to add a linked child item: on tablets both panes are hidden, and the back arrow
        // is enabled.
        if (linkedFromFinding) {
            if (checkifDeviceIsTablet()) {
                ((MainActivity) getActivity()).showDetailPane(false);
                ((MainActivity) getActivity()).showListPane(false);
            }
            enableBackArrow = true;
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the link worker; link and unlink tasks already queued still finish.
        backgroundExecutor.shutdown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Read by onResume to know that the view was rebuilt.
        destroyed = true;
        int i = 0;
        try {
            // Tints each placeholder icon with list_bottom_item; any failure here is only logged.
            for (; i < iconIds.size(); i++) {
                DrawableCompat.setTint(ContextCompat.getDrawable(PmapApplication.getInstance(), (Integer) iconIds.get(i)),
                        PmapApplication.getInstance().getResources().getColor(ColorIds.list_bottom_item));
            }
        } catch (Exception ex) {
            Logger.error(ex.toString());
        }
    }

    /**
     * Handles sync, filter, reset, home, AI suggestion, link save, add and the three mode items;
     * any other item goes to the base class. Every item handled here returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();
        int itemId = item.getItemId();
        if (itemId == ResourceIds.action_sync) {
            // Sync first deletes infected attachment files at module level for module 6, then
            // clears the repository cache. A filtered screen reloads its filtered list; any other
            // screen asks the repository to sync with the current filter.
            DatabaseManager.getInstance().execSql(AttachmentEntity.deleteInfectedFilesAtModuleLevel("406", String.valueOf(6)));
            visibleTitle = true;
            syncMode = "sync";
            refreshHeader(IncidentDataManager.getInstance().hasActive(), "sync");
            CalendarActionItemRepository.getInstance().clearCache();
            ((MainActivity) getActivity()).setSyncInProgress(true);
            if (filtered) {
                CalendarActionItemRepository.getInstance().clearFilteredCache();
                if ((filteredActionItemList = CalendarActionItemRepository.getInstance().getFilteredList(calendarFilter)) != null) {
                    if (adapter != null) {
                        ((ActionItemAdapter) adapter).setItems(filteredActionItemList);
                    }
                }
            } else {
                CalendarActionItemRepository.getInstance().syncWithFilter(calendarFilter);
            }
            if (!fromLanding) {
                subTypeId = moduleId;
            }
            saveFilterState();
        } else if (itemId == ResourceIds.action_calendar_filter) {
            showFilterScreen();
        } else if (itemId == ResourceIds.action_filter_reset) {
            // Reset outside landing on an unlocked list: BBS keeps only module 21 and drops
            // findingUid, and corporate audit keeps the program uid with module 11. Other sources
            // keep the filter. From then on the list skips the source-specific BBS queries, and
            // the item hides itself. Landing or locked lists simply drop the filter.
            if (!fromLanding && !lockedView) {
                if (calendarFilter == null) {
                    calendarFilter = new ActionItemFilter();
                }
                if (AppUtils.objectsEqual(sourceModule, ActionItemForm.SOURCE_BBS)) {
                    ActionItemFilter bbsFilter = calendarFilter = new ActionItemFilter();
                    findingUid = null;
                    bbsFilter.setModuleId(21L);
                } else if (AppUtils.objectsEqual(sourceModule, ActionItemForm.corpAuditModule)) {
                    ActionItemFilter localFilter = new ActionItemFilter();
                    localFilter.setProgramUid(calendarFilter.getProgramUid());
                    calendarFilter = new ActionItemFilter();
                    calendarFilter.setProgramUid(localFilter.getProgramUid());
                    calendarFilter.setModuleId(11L);
                }
                subTypeId = moduleId;
                navigatedFromFilter = true;
                filterApplied = true;
                refreshNeeded = false;
                item.setVisible(false);
            } else {
                calendarFilter = null;
            }
            // With the add option, owner-type lists get status 1003 plus the current user as
            // owner, and BBS and audit lists get status 1003; both of these set createNew.
            // Calendar-only lists keep just their preset and owner description.
            if (showAddOption) {
                if (!ownersOnly && !overdueOnly && !imsOnly && !assignedByOnly && !pendingOnly) {
                    if (!bbsOnly && !auditOnly) {
                        if (calendarOnly && calendarFilter != null) {
                            prepareFilterForSource();
                        }
                    } else {
                        calendarFilter = new ActionItemFilter();
                        calendarFilter.setActionItemStatusId(1003L);
                        if (fromLanding) {
                            calendarFilter.setSubTypeId(1L);
                            calendarFilter.setSubTypeDataId(0L);
                        } else {
                            calendarFilter.setModuleId(moduleId);
                        }
                        createNew = Boolean.TRUE;
                    }
                } else {
                    calendarFilter = new ActionItemFilter();
                    calendarFilter.setActionItemStatusId(1003L);
                    if (fromLanding) {
                        calendarFilter.setSubTypeId(1L);
                        calendarFilter.setSubTypeDataId(0L);
                    } else {
                        calendarFilter.setModuleId(moduleId);
                    }
                    UserEntity user = SecurityProvider.getInstance().getCurrentUser();
                    if (user != null) {
                        ArrayList usersValues = new ArrayList<>();
                        usersValues.add(user.Id);
                        calendarFilter.setPrimaryOwnerIds(usersValues);
                    }
                    createNew = Boolean.TRUE;
                }
            }
            saveFilterState();
            filterMode = FilterMode.ALL;
            // The refresh runs with the reset filter, which is then dropped; later queries run
            // without a filter until a new one is chosen.
            refreshList(CalendarActionItemRepository.getInstance().isSyncing());
            invalidateOptionsMenu();
            calendarFilter = null;
            item.setVisible(false);
        } else if (itemId == ResourceIds.action_action_items_home) {
            // Opens a fresh action item list with default flags.
            ActionItemsFragment actionItemsFragment = new ActionItemsFragment();
            if (checkifDeviceIsTablet()) {
                replaceFragmentWithToolbar(actionItemsFragment, "capa.list.fragment", true);
            } else {
                replaceFragment(actionItemsFragment, "capa.list.fragment", true);
            }
        } else if (itemId == ResourceIds.action_raisuggestion) {
            startAiSuggestion();
        } else if (itemId == ResourceIds.action_group_select_done) {
            // The links are saved in the background while the screen navigates back at once.
            linkSelectedActionItems();
            navigateBack(null);
        } else if (itemId == ResourceIds.action_add_item) {
            // Add item: outside landing and unlocked, the list reloads through the filtered path
            // on return. A linked child gets no search text. With search text, that text goes in
            // as the fourth argument; otherwise the source finding uid, lookup value and record
            // flag are passed.
            if (!fromLanding && !lockedView) {
                refreshNeeded = true;
            }
            if (sourceModule.equalsIgnoreCase(ActionItemForm.corpAuditModule) || sourceModule.equalsIgnoreCase(ActionItemForm.SOURCE_BBS) || sourceModule.equalsIgnoreCase(ActionItemForm.DAP_MODULE)) {
                moduleName = sourceUid;
            }
            if (linkedFromFinding) {
                CalendarActionItemEntity actionItemEntity = CalendarActionItemRepository.getInstance().createDefaultActionItem(sourceModule, moduleName, findingUid, null, "", "", Boolean.FALSE);
                openActionItemDetails(actionItemEntity, Boolean.FALSE, "", new ArrayList<>());
            } else if (searchFilter != null) {
                CalendarActionItemEntity actionItemEntity = CalendarActionItemRepository.getInstance().createDefaultActionItem(sourceModule, moduleName, findingUid, searchFilter, "", "", Boolean.FALSE);
                openActionItemDetails(actionItemEntity, Boolean.FALSE, "", new ArrayList<>());
            } else {
                CalendarActionItemEntity actionItemEntity = CalendarActionItemRepository.getInstance().createDefaultActionItem(sourceModule, moduleName, findingUid, null, sourceFindingUid, lookupValue, recordFlag);
                openActionItemDetails(actionItemEntity, Boolean.FALSE, "", new ArrayList<>());
            }
        } else if (itemId == ResourceIds.filter_menu_owners) {
            // Owners view from the menu; currentUser must be non-null here. When the filter has a
            // program or source uid and there is search text, getOwnedBySearch runs; otherwise
            // getOwned runs. Calendar-only lists rebuild the filter first.
            invalidateOptionsMenu();
            filterMode = FilterMode.OWNERS;
            ownersButton.setBackgroundResource(DrawableRes.btn_default_back);
            assignedByButton.setBackgroundResource(DrawableRes.btn_default);
            allButton.setBackgroundResource(DrawableRes.btn_default);
            saveFilterState();

            if (!fromLanding && !lockedView && !navigatedFromFilter && sourceModule.equalsIgnoreCase(ActionItemForm.SOURCE_BBS)) {
                actionItemList = CalendarActionItemRepository.getInstance().getOwnedBySource(findingUid, currentUser.Id != null ? currentUser.Id.longValue() : 0L, subTypeId, calendarFilter);
            } else {
                if (calendarFilter != null) {
                    if (fromLanding) {
                        calendarFilter.setSubTypeId(1L);
                        calendarFilter.setSubTypeDataId(0L);
                    } else if (calendarFilter.getPresetCode().equalsIgnoreCase("1100")) {
                        calendarFilter.setSubTypeId(0L);
                        calendarFilter.setSubTypeDataId(0L);
                    } else {
                        calendarFilter.setSubTypeId(0L);
                        calendarFilter.setSubTypeDataId(0L);
                    }
                    if (calendarOnly) {
                        prepareFilterForSource();
                    }
                }
                if (searchFilter != null && calendarFilter != null && (calendarFilter.getProgramUid() != null && !calendarFilter.getProgramUid().equals("")
                        || calendarFilter.getSourceUid() != null && !calendarFilter.getSourceUid().equals(""))) {
                    actionItemList = CalendarActionItemRepository.getInstance().getOwnedBySearch(currentUser.Id != null ? currentUser.Id.longValue() : 0L, subTypeId, calendarFilter, searchFilter);
                } else {
                    actionItemList = CalendarActionItemRepository.getInstance().getOwned(currentUser.Id != null ? currentUser.Id.longValue() : 0L, subTypeId, calendarFilter);
                }
            }

            // ownersOnly and bbsOnly lists then drop the items the repository reports as closed.
            if (!ownersOnly && !bbsOnly) {
                if (overdueOnly || auditOnly) {
                    Iterator iterator = actionItemList.iterator();
                    while (iterator.hasNext()) {
                        CalendarActionItemEntity entity = (CalendarActionItemEntity) iterator.next();
                        if (!CalendarActionItemRepository.getInstance().isClosed(entity)) {
                            iterator.remove();
                        }
                    }
                }
            } else {
                Iterator iterator = actionItemList.iterator();
                while (iterator.hasNext()) {
                    CalendarActionItemEntity entity = (CalendarActionItemEntity) iterator.next();
                    if (CalendarActionItemRepository.getInstance().isClosed(entity)) {
                        iterator.remove();
                    }
                }
            }

            if (actionItemList != null) {
                ((ActionItemAdapter) adapter).setItems(actionItemList);
            }

            // Outside BBS and AUD the title shows the row count over moduleActionItemCount, for
            // example Action Items List(3/40).
            if (!moduleAbbreviation.equals("BBS") && !moduleAbbreviation.equals("AUD")) {
                setTitle2(title + "(" + actionItemList.size() + "/" + moduleActionItemCount + ")");
            } else {
                setTitle2(title + "(" + actionItemList.size() + ")");
            }
        } else if (itemId == ResourceIds.filter_menu_assigned_user) {
            // Assigned By view from the menu; it first clears the filter's owner ids, and
            // currentUser must be non-null. BBS and audit lists use their own queries; other lists
            // use getAssignedBySearch or getAssignedBy on the same rule as the Owners view.
            invalidateOptionsMenu();
            filterMode = FilterMode.ASSIGNED_BY;

            ArrayList usersValues = new ArrayList<>();
            usersValues.clear();
            if (calendarFilter != null) {
                calendarFilter.setPrimaryOwnerIds(usersValues);
            }

            ownersButton.setBackgroundResource(DrawableRes.btn_default);
            assignedByButton.setBackgroundResource(DrawableRes.btn_default_back);
            allButton.setBackgroundResource(DrawableRes.btn_default);
            saveFilterState();

            if (!fromLanding && !lockedView && !navigatedFromFilter && sourceModule.equalsIgnoreCase(ActionItemForm.SOURCE_BBS)) {
                actionItemList = CalendarActionItemRepository.getInstance().getAssignedBySource(findingUid, currentUser.Id != null ? currentUser.Id.longValue() : 0L, subTypeId, calendarFilter);
            } else {
                if (bbsOnly) {
                    if (calendarFilter != null && fromLanding) {
                        calendarFilter.setSubTypeId(1L);
                        calendarFilter.setSubTypeDataId(0L);
                    }
                    actionItemList = CalendarActionItemRepository.getInstance().getBbsItems(calendarFilter);
                } else if (auditOnly) {
                    if (calendarFilter != null && fromLanding) {
                        calendarFilter.setSubTypeId(1L);
                        calendarFilter.setSubTypeDataId(0L);
                    }
                    actionItemList = CalendarActionItemRepository.getInstance().getAuditItems(calendarFilter);
                } else {
                    if (calendarFilter != null) {
                        if (fromLanding) {
                            calendarFilter.setSubTypeId(1L);
                            calendarFilter.setSubTypeDataId(0L);
                        } else if (calendarFilter.getPresetCode().equalsIgnoreCase("1100")) {
                            calendarFilter.setSubTypeId(0L);
                            calendarFilter.setSubTypeDataId(0L);
                        } else {
                            calendarFilter.setSubTypeId(0L);
                            calendarFilter.setSubTypeDataId(0L);
                        }
                        if (calendarOnly) {
                            prepareFilterForSource();
                        }
                    }

                    if (searchFilter != null && calendarFilter != null && (calendarFilter.getProgramUid() != null && !calendarFilter.getProgramUid().equals("")
                            || calendarFilter.getSourceUid() != null && !calendarFilter.getSourceUid().equals(""))) {
                        actionItemList = CalendarActionItemRepository.getInstance().getAssignedBySearch(currentUser.Id != null ? currentUser.Id.longValue() : 0L, subTypeId, calendarFilter, searchFilter);
                    } else {
                        actionItemList = CalendarActionItemRepository.getInstance().getAssignedBy(currentUser.Id != null ? currentUser.Id.longValue() : 0L, subTypeId, calendarFilter);
                    }
                }

                // ownersOnly, assignedByOnly and pendingOnly lists keep only the items assigned by
                // the current user. For example, of rows assigned by users 7 and 9, user 7 keeps
                // only the first.
                if (ownersOnly || assignedByOnly || pendingOnly) {
                    Iterator iterator = actionItemList.iterator();
                    while (iterator.hasNext()) {
                        CalendarActionItemEntity entity = (CalendarActionItemEntity) iterator.next();
                        if (!AppUtils.objectsEqual(entity.AssignedBy, currentUser.Id)) {
                            iterator.remove();
                        }
                    }
                }

                if (!ownersOnly && !bbsOnly) {
                    if (overdueOnly || auditOnly) {
                        Iterator iterator = actionItemList.iterator();
                        while (iterator.hasNext()) {
                            CalendarActionItemEntity entity = (CalendarActionItemEntity) iterator.next();
                            if (!CalendarActionItemRepository.getInstance().isClosed(entity)) {
                                iterator.remove();
                            }
                        }
                    }
                } else {
                    Iterator iterator = actionItemList.iterator();
                    while (iterator.hasNext()) {
                        CalendarActionItemEntity entity = (CalendarActionItemEntity) iterator.next();
                        if (CalendarActionItemRepository.getInstance().isClosed(entity)) {
                            iterator.remove();
                        }
                    }
                }
            }

            // A filtered screen narrows filteredActionItemList to the user's assignments; the
            // adapter then receives actionItemList below.
            if (filtered) {
                Iterator iterator = filteredActionItemList.iterator();
                while (iterator.hasNext()) {
                    if (!AppUtils.objectsEqual(((CalendarActionItemEntity) iterator.next()).AssignedBy, currentUser.Id)) {
                        iterator.remove();
                    }
                }
                if (filteredActionItemList != null) {
                    ((ActionItemAdapter) adapter).setItems(filteredActionItemList);
                }
            }

            if (actionItemList != null) {
                ((ActionItemAdapter) adapter).setItems(actionItemList);
            }

            if (!moduleAbbreviation.equals("BBS") && !moduleAbbreviation.equals("AUD")) {
                setTitle2(title + "(" + actionItemList.size() + "/" + moduleActionItemCount + ")");
            } else {
                setTitle2(title + "(" + actionItemList.size() + ")");
            }
        } else {
            // All view: clears the owner ids, then picks the query in the same flag order as
            // onCreateView. Module 75 loads by sourceUids, or by a rebuilt filter for
            // calendar-only lists.
            if (itemId != ResourceIds.filter_menu_all) {
                return super.onOptionsItemSelected(item);
            }
            invalidateOptionsMenu();
            filterMode = FilterMode.ALL;
            ArrayList usersValues = new ArrayList<>();
            usersValues.clear();
            if (calendarFilter != null) {
                calendarFilter.setPrimaryOwnerIds(usersValues);
            }

            ownersButton.setBackgroundResource(DrawableRes.btn_default);
            assignedByButton.setBackgroundResource(DrawableRes.btn_default);
            allButton.setBackgroundResource(DrawableRes.btn_default_back);

            if (!fromLanding && !lockedView && !navigatedFromFilter && sourceModule.equalsIgnoreCase(ActionItemForm.SOURCE_BBS)) {
                reloadActionItemsWithFilter();
            } else if (verificationStatusFilter != null) {
                actionItemList = CalendarActionItemRepository.getInstance().getForVerification(subTypeId, SecurityProvider.getInstance().getCurrentUser().Id);
            } else if (ownersOnly) {
                if (calendarFilter != null && fromLanding) {
                    calendarFilter.setSubTypeId(1L);
                    calendarFilter.setSubTypeDataId(0L);
                }
                actionItemList = CalendarActionItemRepository.getInstance().getOwnerItems(calendarFilter);
            } else if (assignedByOnly) {
                actionItemList = CalendarActionItemRepository.getInstance().getAssignedByItems(calendarFilter);
            } else if (pendingOnly) {
                actionItemList = CalendarActionItemRepository.getInstance().getPendingItems(calendarFilter);
            } else if (overdueOnly) {
                if (calendarFilter != null && fromLanding) {
                    calendarFilter.setSubTypeId(1L);
                    calendarFilter.setSubTypeDataId(0L);
                }
                actionItemList = CalendarActionItemRepository.getInstance().getOverdueItems(calendarFilter);
            } else if (bbsOnly) {
                if (calendarFilter != null && fromLanding) {
                    calendarFilter.setSubTypeId(1L);
                    calendarFilter.setSubTypeDataId(0L);
                }
                actionItemList = CalendarActionItemRepository.getInstance().getBbsItems(calendarFilter);
            } else if (auditOnly) {
                if (calendarFilter != null && fromLanding) {
                    calendarFilter.setSubTypeId(1L);
                    calendarFilter.setSubTypeDataId(0L);
                }
                actionItemList = CalendarActionItemRepository.getInstance().getAuditItems(calendarFilter);
            } else if (imsOnly) {
                actionItemList = CalendarActionItemRepository.getInstance().getImsItems(calendarFilter);
            } else {
                // For module 75 with neither sourceUids nor calendarOnly, the list stays as it
                // was.
                if (subTypeId != null && subTypeId.longValue() == 75L) {
                    if (sourceUids != null) {
                        loadCategoryItems();
                    } else if (calendarOnly) {
                        prepareFilterForSource();
                        actionItemList = CalendarActionItemRepository.getInstance().getCalendarItems(calendarFilter);
                    }
                } else {
                    if (calendarFilter != null) {
                        if (fromLanding) {
                            calendarFilter.setSubTypeId(1L);
                            calendarFilter.setSubTypeDataId(0L);
                        } else if (calendarFilter.getPresetCode().equalsIgnoreCase("1100")) {
                            calendarFilter.setSubTypeId(0L);
                            calendarFilter.setSubTypeDataId(0L);
                        } else {
                            calendarFilter.setSubTypeId(0L);
                            calendarFilter.setSubTypeDataId(0L);
                        }
                    }
                    if (searchFilter != null) {
                        if (calendarFilter != null && (calendarFilter.getProgramUid() != null && !calendarFilter.getProgramUid().equals("")
                                || calendarFilter.getSourceUid() != null && !calendarFilter.getSourceUid().equals(""))) {
                            actionItemList = CalendarActionItemRepository.getInstance().getBySearch(subTypeId, calendarFilter, searchFilter);
                        } else {
                            actionItemList = CalendarActionItemRepository.getInstance().getFiltered(subTypeId, calendarFilter);
                        }
                    } else {
                        actionItemList = CalendarActionItemRepository.getInstance().getFiltered(subTypeId, calendarFilter);
                    }
                }
            }

            if (adapter != null && actionItemList != null) {
                ((ActionItemAdapter) adapter).setItems(actionItemList);
            }
            // A filtered screen reloads filteredActionItemList from the current filter.
            if (filtered && (filteredActionItemList = CalendarActionItemRepository.getInstance().getFilteredList(calendarFilter)) != null) {
                if (adapter != null) {
                    ((ActionItemAdapter) adapter).setItems(actionItemList);
                }
            }

            if (!moduleAbbreviation.equals("BBS") && !moduleAbbreviation.equals("AUD")) {
                setTitle2(title + "(" + actionItemList.size() + "/" + moduleActionItemCount + ")");
            } else {
                setTitle2(title + "(" + actionItemList.size() + ")");
            }
        }
        return true;
    }

    /**
     * Every receiver given a filter in onResume appears here too. The progress bars are hidden
     * only when there is no dialog; with a dialog, only the dialog is dismissed.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        manager.unregisterReceiver(this.listUpdatedReceiver);
        manager.unregisterReceiver(this.recentListUpdatedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(outboxChangeReceiver);
        manager.unregisterReceiver(this.calendarAssignedReceiver);
        manager.unregisterReceiver(this.findingIdReceiver);
        manager.unregisterReceiver(moduleListReceiver);
        manager.unregisterReceiver(syncStartReceiver);
        manager.unregisterReceiver(logOutReceiver);

        if (progressDialog != null) {
            progressDialog.dismiss();
        } else {
            if (topProgressBar != null) topProgressBar.setVisibility(View.GONE);
            if (bottomProgressBar != null) bottomProgressBar.setVisibility(View.GONE);
        }
        // Drops the toolbar reference taken for the sub-type LiveData.
        activeToolbar = null;
    }

    /**
     * Recomputes every item's title and visibility on each invalidateOptionsMenu. Positions 4, 5
     * and 6 get the All, Owners and Assigned By labels and position 8 the reset label, so
     * reordering menu_calendar_list changes which items get them. The add rules below run in
     * sequence, and a later rule overrides an earlier one.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        moduleAllowed = CalendarActionItemRepository.getInstance().canAdd(sourceUid, sourceModule);
        MenuItem resetMenuItem = menu.getItem(8);
        SpannableString resetTitle = new SpannableString(LabelManager.getInstance().getLabel("lblResetFilter", 9));
        resetTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#1B838B")), 0, resetTitle.length(), 0);
        resetTitle.setSpan(new StyledTypefaceSpan("", regularType), 0, resetTitle.length(), 0);
        resetMenuItem.setTitle(resetTitle);

        MenuItem filterMenuItem = menu.findItem(ResourceIds.action_calendar_filter);
        menu.findItem(ResourceIds.action_group_select_done).setVisible(false);
        SpannableString newTitle = new SpannableString(LabelManager.getInstance().getLabel("lblFilterList", 9));
        newTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#848E99")), 0, newTitle.length(), 0);
        newTitle.setSpan(new StyledTypefaceSpan("", regularType), 0, newTitle.length(), 0);
        filterMenuItem.setTitle(newTitle);

        // Owner and overdue lists always highlight Owners.
        if (overdueOnly || ownersOnly) {
            filterMode = FilterMode.OWNERS;
        }

        // The active mode's title gets the first colour and the other two get the second. BBS and
        // audit lists highlight Assigned By unless Owners is active.
        if (filterMode.equals(FilterMode.ALL) && !bbsOnly && !auditOnly) {
            MenuItem allMenuItem = menu.getItem(4);
            SpannableString s = new SpannableString(LabelManager.getInstance().getLabel("lblAll", 6));
            s.setSpan(new ForegroundColorSpan(Color.parseColor("#1B838B")), 0, s.length(), 0);
            s.setSpan(new StyledTypefaceSpan("", regularType), 0, s.length(), 0);
            allMenuItem.setTitle(s);
            MenuItem ownersMenuItem = menu.getItem(5);
            SpannableString s1 = new SpannableString(LabelManager.getInstance().getLabel("lblOwners", 6));
            s1.setSpan(new ForegroundColorSpan(Color.parseColor("#848E99")), 0, s1.length(), 0);
            s1.setSpan(new StyledTypefaceSpan("", regularType), 0, s1.length(), 0);
            ownersMenuItem.setTitle(s1);
            MenuItem assignedMenuItem = menu.getItem(6);
            SpannableString s2 = new SpannableString(LabelManager.getInstance().getLabel("lblAssignedBy", 6));
            s2.setSpan(new ForegroundColorSpan(Color.parseColor("#848E99")), 0, s2.length(), 0);
            s2.setSpan(new StyledTypefaceSpan("", regularType), 0, s2.length(), 0);
            assignedMenuItem.setTitle(s2);
        } else if (filterMode.equals(FilterMode.OWNERS)) {

            MenuItem ownersMenuItem = menu.getItem(5);
            SpannableString s1 = new SpannableString(LabelManager.getInstance().getLabel("lblOwners", 6));
            s1.setSpan(new ForegroundColorSpan(Color.parseColor("#1B838B")), 0, s1.length(), 0);
            s1.setSpan(new StyledTypefaceSpan("", regularType), 0, s1.length(), 0);
            ownersMenuItem.setTitle(s1);

            MenuItem assignedMenuItem = menu.getItem(6);
            SpannableString s2 = new SpannableString(LabelManager.getInstance().getLabel("lblAssignedBy", 6));
            s2.setSpan(new ForegroundColorSpan(Color.parseColor("#848E99")), 0, s2.length(), 0);
            s2.setSpan(new StyledTypefaceSpan("", regularType), 0, s2.length(), 0);
            assignedMenuItem.setTitle(s2);

            MenuItem allMenuItem = menu.getItem(4);
            SpannableString s = new SpannableString(LabelManager.getInstance().getLabel("lblAll", 6));
            s.setSpan(new ForegroundColorSpan(Color.parseColor("#848E99")), 0, s.length(), 0);
            s.setSpan(new StyledTypefaceSpan("", regularType), 0, s.length(), 0);
            allMenuItem.setTitle(s);

        } else if (filterMode.equals(FilterMode.ASSIGNED_BY) || bbsOnly || auditOnly) {
            MenuItem assignedMenuItem = menu.getItem(6);
            SpannableString s2 = new SpannableString(LabelManager.getInstance().getLabel("lblAssignedBy", 6));
            s2.setSpan(new StyledTypefaceSpan("", regularType), 0, s2.length(), 0);
            s2.setSpan(new ForegroundColorSpan(Color.parseColor("#1B838B")), 0, s2.length(), 0);
            assignedMenuItem.setTitle(s2);

            MenuItem menuItem = menu.getItem(5);
            SpannableString s1 = new SpannableString(LabelManager.getInstance().getLabel("lblOwners", 6));
            s1.setSpan(new ForegroundColorSpan(Color.parseColor("#848E99")), 0, s1.length(), 0);
            s1.setSpan(new StyledTypefaceSpan("", regularType), 0, s1.length(), 0);
            menuItem.setTitle(s1);

            MenuItem allMenuItem = menu.getItem(4);
            SpannableString s = new SpannableString(LabelManager.getInstance().getLabel("lblAll", 6));
            s.setSpan(new ForegroundColorSpan(Color.parseColor("#848E99")), 0, s.length(), 0);
            s.setSpan(new StyledTypefaceSpan("", regularType), 0, s.length(), 0);
            allMenuItem.setTitle(s);
        }

        MenuItem items = menu.findItem(ResourceIds.action_filter_reset);
        // Reset starts visible only for a filter that is neither all-period nor a new-item filter;
        // the rules below adjust it.
        items.setVisible(calendarFilter != null && !calendarFilter.isAllPeriod() && !createNew);

        menu.findItem(ResourceIds.action_filter_close).setVisible(false);
        menu.findItem(ResourceIds.action_action_items_home).setVisible(false);

        MenuItem syncItem = menu.findItem(ResourceIds.action_sync);
        if (syncItem != null) {
            // Sync is enabled only when online and when neither outbox has anything pending for
            // module 6. Otherwise its icon is drawn at alpha 127 out of 255, roughly half opacity.
            boolean isEnabled = HttpClient.getInstance().isNetworkAvailable() &&
                    OutboxManager.getInstance().getPendingCountForModule(6) == 0 &&
                    BinaryOutboxManager.getInstance().countByModule(6) == 0;
            syncItem.setEnabled(isEnabled);
            syncItem.getIcon().mutate().setAlpha(isEnabled ? 255 : 127);
        }

        // Starting visibility of add; the rules below may change it.
        if (!listOnlyMode) {
            menu.findItem(ResourceIds.action_add_item).setVisible(moduleAllowed);
        } else {
            menu.findItem(ResourceIds.action_add_item).setVisible(false);
        }
        boolean landing = this.fromLanding;
        // Locked lists outside landing hide reset and add; unlocked ones show reset unless a new
        // item is being created.
        if (!landing && lockedView && !listOnlyMode) {
            menu.findItem(ResourceIds.action_filter_reset).setVisible(false);
            menu.findItem(ResourceIds.action_add_item).setVisible(false);
        } else if (!landing && !lockedView && !createNew) {
            menu.findItem(ResourceIds.action_filter_reset).setVisible(true);
            menu.findItem(ResourceIds.action_add_item).setVisible(moduleAllowed);
        }

        if (!fromLanding && !lockedView && navigatedFromFilter && filterApplied) {
            menu.findItem(ResourceIds.action_filter_reset).setVisible(false);
        }
        if (hideActions) {
            menu.findItem(ResourceIds.action_filter_reset).setVisible(false);
        }
        if (hideAddButton) {
            menu.findItem(ResourceIds.action_add_item).setVisible(false);
        }
        if (((MainActivity) getActivity()).isAddDisabled()) {
            menu.findItem(ResourceIds.action_add_item).setVisible(false);
        }

        boolean aiSuggestionEnabled = CalendarActionItemRepository.getInstance().isAiSuggestionEnabled();
        // AI suggestion needs the screen's permission flag, a network, moduleAllowed and the
        // repository's AI setting.
        if (aiSuggestionAllowed && HttpClient.getInstance().isNetworkAvailable() && moduleAllowed && aiSuggestionEnabled) {
            menu.findItem(ResourceIds.action_raisuggestion).setVisible(true);
        } else {
            menu.findItem(ResourceIds.action_raisuggestion).setVisible(false);
        }

        // No new action items (nor AI suggestions) for a closed finding when the setting restricts it.
        if (moduleAllowed && openedFromFinding && !(sourceClosed && isClosedFindingRestricted())) {
            menu.findItem(ResourceIds.action_add_item).setVisible(true);
        } else if (moduleAllowed && openedFromFinding && sourceClosed && isClosedFindingRestricted()) {
            menu.findItem(ResourceIds.action_add_item).setVisible(false);
            menu.findItem(ResourceIds.action_raisuggestion).setVisible(false);
        }
        if (moduleId != null && 75L == moduleId.longValue()) {
            menu.findItem(ResourceIds.action_add_item).setVisible(false);
        }
        if (showBackArrow) {
            menu.findItem(ResourceIds.action_add_item).setVisible(moduleAllowed);
        }
        if (hideLinkOption) {
            menu.findItem(ResourceIds.action_add_item).setVisible(false);
        }
        if (linkedFromFinding != null && linkedFromFinding) {
            menu.findItem(ResourceIds.action_add_item).setVisible(moduleAllowed);
        }

        // A completed action item does not allow adding a linked action item.
        if (lastSelectedActionItem != null && lastSelectedActionItem.ActionItemStatusId != null && AppUtils.objectsEqual(1004L, lastSelectedActionItem.ActionItemStatusId)) {
            menu.findItem(ResourceIds.action_add_item).setVisible(false);
        }

        // Linking mode hides every list action, and shows Save with the lblSave label only once
        // something is ticked.
        if (readOnly) {
            menu.findItem(ResourceIds.action_add_item).setVisible(false);
            menu.findItem(ResourceIds.action_filter_reset).setVisible(false);
            menu.findItem(ResourceIds.action_calendar_filter).setVisible(false);
            menu.findItem(ResourceIds.action_sync).setVisible(false);
            menu.findItem(ResourceIds.action_raisuggestion).setVisible(false);
            menu.findItem(ResourceIds.filter_menu_all).setVisible(false);
            menu.findItem(ResourceIds.filter_menu_owners).setVisible(false);
            menu.findItem(ResourceIds.filter_menu_assigned_user).setVisible(false);
            if (selectedEntityIds != null && !selectedEntityIds.isEmpty()) {
                SpannableString saveTitle = new SpannableString(LabelManager.getInstance().getLabel("lblSave", 9));
                saveTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), ColorIds.actionitem_filter)), 0, saveTitle.length(), 0);
                saveTitle.setSpan(new StyledTypefaceSpan("", regularType), 0, saveTitle.length(), 0);
                menu.findItem(ResourceIds.action_group_select_done).setTitle(saveTitle);
                menu.findItem(ResourceIds.action_group_select_done).setVisible(true);
            } else {
                menu.findItem(ResourceIds.action_group_select_done).setVisible(false);
            }
        }
    }

    /**
     * Refreshes the header, registers the receivers, re-applies the module scope when the view was
     * rebuilt, opens a pending item and updates the title.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Any abbreviation other than the calendar source uses updateHeaderWithCount; the calendar
        // one passes the row count and the module count.
        if (!moduleAbbreviation.equals(ActionItemForm.SOURCE_CALENDAR)) {
            updateHeaderWithCount(CalendarActionItemRepository.getInstance().isSyncing(), "sync", null);
        } else {
            updateHeader(CalendarActionItemRepository.getInstance().isSyncing(), actionItemList.size(), "sync", moduleActionItemCount);
        }

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        manager.registerReceiver(this.listUpdatedReceiver, new IntentFilter("com.quarivo.calendarentity.notification.listupdated"));
        manager.registerReceiver(this.recentListUpdatedReceiver, new IntentFilter("com.quarivo.recent.calendar.entity.notification.listupdated"));
        // The same receiver is registered a second time for lookup updates; the single
        // unregisterReceiver call in onPause removes both registrations.
        manager.registerReceiver(this.listUpdatedReceiver, new IntentFilter("com.quarivo.calendarentity.notification.lookupsupdated"));
        manager.registerReceiver(outboxChangeReceiver, new IntentFilter("com.quarivo.outbox.manager.notification.change"));
        manager.registerReceiver(this.calendarAssignedReceiver, new IntentFilter("com.quarivo.calendarentity.notification.calendaridassigned"));
        manager.registerReceiver(this.findingIdReceiver, new IntentFilter("com.quarivo.auditprogram.notification.findingidassigned"));
        manager.registerReceiver(this.syncStartReceiver, new IntentFilter("com.quarivo.binaryoutboxmanager.startsync"));
        manager.registerReceiver(logOutReceiver, new IntentFilter("com.quarivo.mobilepro.counter"));

        // After a rebuild outside landing, an unlocked module list that was reset re-scopes to its
        // module, putting module 21 on the filter as well, then refreshes and re-prepares the
        // menu.
        if (destroyed && !fromLanding) {
            Long entityFilter = this.moduleId;
            if (entityFilter != null && !lockedView && navigatedFromFilter) {
                if (entityFilter.longValue() == 21L) {
                    calendarFilter.setModuleId(21L);
                }
                subTypeId = this.moduleId;
                refreshNeeded = false;
                refreshList(CalendarActionItemRepository.getInstance().isSyncing());
                invalidateOptionsMenu();
            }
        }

        // Needs the adapter built in onCreateView; a pending jump waits until at least one row is
        // present.
        if (pendingNavigation && adapter.getItemCount() > 0) {
            pendingNavigation = false;
            progressDialog.dismiss();
            openFromFindingId();
        }

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(moduleListReceiver, new IntentFilter("com.quarivo.moduleprovider.notification.list.updated"));
        updateTitleBar();
    }

    /**
     * Same progress cleanup as onPause, done before the base class stops.
     */
    @Override
    public void onStop() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        } else {
            if (topProgressBar != null) topProgressBar.setVisibility(View.GONE);
            if (bottomProgressBar != null) bottomProgressBar.setVisibility(View.GONE);
        }
        super.onStop();
    }

    /**
     * A null moduleId throws on unboxing and returns 0, as do modules other than 21 and 11.
     */
    public Long getCategoryId() {
        try {
            Long defaultCategoryId = 0L;
            // For example, moduleId 21 reads BBS_CAPA_CALENDAR_CATEGORY and moduleId 11 reads
            // CA_CAPA_CALENDAR_CATEGORY, both from module 6 settings with a default of 0.
            if (moduleId.longValue() == 21L) {
                defaultCategoryId = ModuleSyncManager.getInstance().getLongSetting("BBS_CAPA_CALENDAR_CATEGORY", 6L, 0L);
            } else if (moduleId.longValue() == 11L) {
                defaultCategoryId = ModuleSyncManager.getInstance().getLongSetting("CA_CAPA_CALENDAR_CATEGORY", 6L, 0L);
            }
            return defaultCategoryId;
        } catch (Exception ex) {
            return 0L;
        }
    }

    /**
     * Active list mode. It chooses which button and menu title are highlighted and which button
     * refreshFilteredList replays.
     */
    enum FilterMode {
        OWNERS,
        ASSIGNED_BY,
        ALL
    }

    /**
     * Row adapter over its own copy of the list. Rows come from filteredActionItemList when
     * filtered, from getItemAt in listOnlyMode, and from items otherwise. Through
     * SelectableAdapter it also supplies the swipe rule (canSelect) and action (select).
     */
    public class ActionItemAdapter extends BaseListFragment.SelectableAdapter {
        ArrayList items;
        private Context context;

        private final int primaryColor;
        private final int secondaryColor;
        private final int tertiaryColor;
        private final String deleteLabel;
        private final String removeLabel;
        private final String todayLabel;
        private final String yesterdayLabel;
        private final String uniqueIdLabel;
        private final int dimmedColor;
        private final Typeface iconTypeface;

        /**
         * Loads colours and labels once per adapter rather than once per row, loads the icon font
         * from assets, and makes the list visible.
         */
        ActionItemAdapter(ArrayList items, Context context) {
            this.items = items;
            this.context = context;

            this.primaryColor = ActionItemsFragment.this.getResources().getColor(ColorIds.list_title);
            this.secondaryColor = this.context.getResources().getColor(ColorIds.list_row_detail);
            this.tertiaryColor = this.context.getResources().getColor(ColorIds.list_action_item_priority);
            this.deleteLabel = LabelManager.getInstance().getLabel("lblDelete", 9);
            this.removeLabel = LabelManager.getInstance().getLabel("lblRemove", 9);
            this.todayLabel = LabelManager.getInstance().getLabel("lblToday", 9);
            this.yesterdayLabel = LabelManager.getInstance().getLabel("lblYesterday", 9);
            this.uniqueIdLabel = LabelManager.getInstance().getLabel("lblUniqueActionItemId", 6);
            this.dimmedColor = ActionItemsFragment.this.getResources().getColor(ColorIds.calendar_dimmed_text_color);
            this.iconTypeface = Typeface.createFromAsset(ActionItemsFragment.this.getActivity().getAssets(), "fonts/MaterialIcons-Regular.ttf");
            ActionItemsFragment.this.recyclerView.setVisibility(View.VISIBLE);
        }

        /**
         * For example, a SubTypeDataId of null or 0 asks whether the parent source is an audit
         * record. A value such as 12 asks whether it is an audit sub-record with that id.
         */
        private boolean canFilterEntity(CalendarActionItemEntity actionItemEntity) {
            if (actionItemEntity.SubTypeDataId == null || actionItemEntity.SubTypeDataId.longValue() == 0L) {
                return AuditManager.getInstance().isAuditRecord(actionItemEntity.ParentSourceUID);
            }
            return AuditManager.getInstance().isAuditSubRecord(actionItemEntity.ParentSourceUID, actionItemEntity.SubTypeDataId);
        }

        /**
         * Row click in linking mode; the row view is not used.
         */
        private void onRowClick(ActionItemViewHolder holder, CalendarActionItemEntity localEntity, View rowView) {
            toggleSelection(holder, localEntity);
        }

        /**
         * Unlink confirmed: notifies the adapter first, then removes the row from items, unlinks
         * with searchFilter as the finding id and updates the title. actionItemList keeps the
         * entity.
         */
        private void onDeleteLinkConfirmed(int index, String entityId, DialogInterface dialog, int id) {
            notifyItemRangeChanged(index + 1, getItemCount() - index - 1);
            notifyItemRemoved(index);
            items.remove(index);
            removeLinkedActionItem(entityId, searchFilter);
            updateTitleBar();
        }

        private void cancelDialog(DialogInterface dialog, int id) {
            dialog.dismiss();
        }

        /**
         * Delete confirmed: removes the row from the adapter's copy and from actionItemList,
         * clears the item's finding links (errors ignored), then deletes the item and reloads.
         */
        private void onDeleteConfirmed(int index, CalendarActionItemEntity actionItemEntity, DialogInterface dialog, int id) {
            notifyItemRangeChanged(index + 1, getItemCount() - index - 1);
            notifyItemRemoved(index);
            items.remove(index);
            actionItemList.remove(actionItemEntity);
            try {
                DatabaseManager.getInstance().execSql(AuditLinkedActionItems.getClearStmtByActionItemUID(actionItemEntity.EntityId));
            } catch (Exception e) {
            }
            reloadAfterEntityChange(actionItemEntity, index);
        }

        private void dismissDialog(DialogInterface dialog, int id) {
            dialog.dismiss();
        }

        /**
         * Tells whether the row may be swiped for deletion.
         */
        @Override
        public boolean canSelect(int position) {
            if (position < 0) {
                return false;
            }
            CalendarActionItemEntity actionItemEntity;
            if (!filtered) {
                actionItemEntity = (CalendarActionItemEntity) items.get(position);
            } else {
                actionItemEntity = (CalendarActionItemEntity) filteredActionItemList.get(position);
            }

            // A child action item whose parent is completed can't be deleted.
            if (CalendarActionItemRepository.getInstance().hasParentActionItem(actionItemEntity) && (actionItemEntity.ParentActionItemUID != null
                    && CalendarActionItemRepository.getInstance().getByEntityId(actionItemEntity.ParentActionItemUID) != null
                    ? AppUtils.objectsEqual(CalendarActionItemRepository.getInstance().getByEntityId(actionItemEntity.ParentActionItemUID).ActionItemStatusId, Long.valueOf(1004L)) : false)) {
                return false;
            }

            // Outside site and corporate audit, or for items whose source is not an audit record,
            // a row can be swiped when CanDelete is true and the status is not 1004. Audit items
            // also need canDeleteActionItems for the audit type and the user's role there, and the
            // audit program must exist.
            if (!AppUtils.objectsEqual(sourceModule, ActionItemForm.SITE_AUDIT_MODULE) && !AppUtils.objectsEqual(sourceModule, ActionItemForm.corpAuditModule) || !canFilterEntity(actionItemEntity)) {
                return actionItemEntity != null && actionItemEntity.CanDelete.booleanValue()
                        && !AppUtils.objectsEqual(actionItemEntity.ActionItemStatusId, Long.valueOf(1004L));
            }
            AuditProgramEntity currentAudit = AuditManager.getInstance().getProgram(actionItemEntity.ParentSourceUID);
            String lastKnownUserRoleName = AuditManager.getInstance().getUserRole(actionItemEntity.ParentSourceUID);
            if (AuditManager.getInstance().canDeleteActionItems(currentAudit.AuditTypeId, lastKnownUserRoleName) && !AppUtils.objectsEqual(actionItemEntity.ActionItemStatusId, 1004L)) {
                return actionItemEntity.CanDelete;
            }
            return false;
        }

        /**
         * Deletes or unlinks the action item at the given position, asking for confirmation where needed.
         */
        @Override
        public void select(int position) {
            if (position < 0) {
                return;
            }
            Logger.debug("Finding-2: %s", ((CalendarActionItemEntity) items.get(position)).EntityId);
            final AlertDialog.Builder builder = new AlertDialog.Builder(ActionItemsFragment.this.getActivity());
            CalendarActionItemRepository.getInstance();
            CalendarActionItemEntity actionItemEntity;
            if (!filtered) {
                actionItemEntity = (CalendarActionItemEntity) items.get(position);
            } else {
                actionItemEntity = (CalendarActionItemEntity) filteredActionItemList.get(position);
            }
            // Items linked to this finding get an unlink confirmation. When getLabel returns the
            // key with 6 appended, the code treats the label as missing and shows a built-in
            // English text.
            if (actionItemEntity.CanDelete && !AppUtils.objectsEqual(actionItemEntity.ActionItemStatusId, 1004L)
                    && AuditManager.getInstance().getLinkCount(actionItemEntity.EntityId, searchFilter) > 0L) {
                String entityId = actionItemEntity.EntityId;
                String message = LabelManager.getInstance().getLabel("lblTheassociationbetweentheactionitemandthefindingwillberemoved", 6);
                builder.setMessage(Objects.equals(message, "lblTheassociationbetweentheactionitemandthefindingwillberemoved6") ? "The association between the action item and the finding will be removed." : message)
                        .setCancelable(false)
                        .setTitle("Mobile Pro")
                        .setPositiveButton(LabelManager.getInstance().getLabel("lblYes", 9), (dialog, id) -> onDeleteLinkConfirmed(position, entityId, dialog, id))
                        .setNegativeButton(LabelManager.getInstance().getLabel("lblNo", 9), (dialog, id) -> dismissDialog(dialog, id))
                        .show();
            } else if (actionItemEntity.CanDelete && !AppUtils.objectsEqual(actionItemEntity.ActionItemStatusId, 1004L)
                    && actionItemEntity.SourceModule.equalsIgnoreCase(ActionItemForm.corpAuditModule)
                    || actionItemEntity.SourceModule.equalsIgnoreCase(ActionItemForm.SITE_AUDIT_MODULE)) {
                // Audit deletions get a confirmation whose message falls back to an English text
                // the same way.
                String message = LabelManager.getInstance().getLabel("lblFindingActionItemDeleteMessage", 6);
                CalendarActionItemEntity selectedEntity = actionItemEntity;
                builder
                        .setMessage(Objects.equals(message, "lblFindingActionItemDeleteMessage6") ? "The action item will be deleted and any association with other findings will be removed." : message)
                        .setCancelable(false)
                        .setTitle(LabelManager.getInstance().getLabel("lblAreYouSureWantToDelete", 9))
                        .setPositiveButton(LabelManager.getInstance().getLabel("lblYes", 9), (dialog, id) -> onDeleteConfirmed(position, selectedEntity, dialog, id))
                        .setNegativeButton(LabelManager.getInstance().getLabel("lblNo", 9), (dialog, id) -> cancelDialog(dialog, id))
                        .show();
            } else if (actionItemEntity.CanDelete && !AppUtils.objectsEqual(actionItemEntity.ActionItemStatusId, 1004L)) {
                // Other deletable items are removed at once, without a dialog.
                notifyItemRangeChanged(position + 1, getItemCount() - position - 1);
                notifyItemRemoved(position);
                items.remove(position);
                actionItemList.remove(actionItemEntity);
                reloadAfterEntityChange(actionItemEntity, position);
            }
        }

        @Override
        public int getItemCount() {
            if (filtered) {
                return filteredActionItemList.size();
            }
            return items.size();
        }

        /**
         * Binds one row. The entity comes from filteredActionItemList when filtered, from
         * getItemAt in listOnlyMode on the plain list, and from items otherwise. Selection ticks
         * and linking-mode styling are applied after the content.
         */
        public void bindItem(ActionItemViewHolder holder, int position) {
            CalendarActionItemEntity actionItemEntity;
            if (position < items.size()) {
                actionItemEntity = (CalendarActionItemEntity) items.get(position);
            } else {
                actionItemEntity = null;
            }
            // Rows linked to this finding show the remove label on the swipe text; others show
            // delete.
            if (AuditManager.getInstance().getLinkCount(((CalendarActionItemEntity) items.get(position)).EntityId, searchFilter) > 0L) {
                if (ActionItemViewHolder.getDeleteTextView(holder) != null && removeLabel != null) {
                    ActionItemViewHolder.getDeleteTextView(holder).setText(removeLabel);
                }
            } else if (ActionItemViewHolder.getDeleteTextView(holder) != null && deleteLabel != null) {
                ActionItemViewHolder.getDeleteTextView(holder).setText(deleteLabel);
            }
            if (filtered) {
                actionItemEntity = (CalendarActionItemEntity) filteredActionItemList.get(position);
            } else if (!overdueOnly && !ownersOnly && !assignedByOnly && !pendingOnly && !bbsOnly && !auditOnly) {
                if (imsOnly) {
                    if (position < items.size()) {
                        actionItemEntity = (CalendarActionItemEntity) items.get(position);
                    }
                } else if (listOnlyMode) {
                    // The position-based fetch sets the module id on the shared calendarFilter, or
                    // on a new filter when there is none.
                    if (calendarFilter != null) {
                        calendarFilter.setModuleId(subTypeId);
                        actionItemEntity = CalendarActionItemRepository.getInstance().getItemAt((long) position, calendarFilter);
                    } else {
                        ActionItemFilter filter = new ActionItemFilter();
                        filter.setModuleId(subTypeId);
                        actionItemEntity = CalendarActionItemRepository.getInstance().getItemAt((long) position, filter);
                    }
                } else {
                    actionItemEntity = (CalendarActionItemEntity) items.get(position);
                }
            } else if (position < items.size()) {
                actionItemEntity = (CalendarActionItemEntity) items.get(position);
            }

            if (actionItemEntity != null) {
                ActionItemViewHolder.getTitleView(holder).setText(actionItemEntity.ActionItemTitle);

                String moduleLabel = CalendarActionItemRepository.getInstance().getLookupDescription(actionItemEntity.ModuleId, ActionItemLookupEntity.CAPA_LOOKUP_MODULES);
                // An empty module description shows a dash; a null one is passed to setText as is.
                if (moduleLabel != null && moduleLabel.equalsIgnoreCase("")) {
                    ActionItemViewHolder.getModuleView(holder).setText("-");
                } else {
                    ActionItemViewHolder.getModuleView(holder).setText(moduleLabel);
                }

                ActionItemViewHolder.getIdView(holder).setText(actionItemEntity.ActionItemId != null && !actionItemEntity.ActionItemId.equalsIgnoreCase("") ? actionItemEntity.ActionItemId : "-");

                ActionItemViewHolder.getStatusLabelView(holder).setText(String.format("%s:", LabelManager.getInstance().getLabel("lblStatus", 9)));
                ActionItemViewHolder.getVerifiedView(holder).setText(String.format("%s:", LabelManager.getInstance().getLabel("lblVerified", 6)));
                ActionItemViewHolder.getPriorityView(holder).setText(String.format("%s:", LabelManager.getInstance().getLabel("lblPriority", 6)));

                // Status 1004, 1003 and 1002 get the completed, closed and work-in-progress icons.
                if (actionItemEntity.ActionItemStatusId != null && AppUtils.objectsEqual(actionItemEntity.ActionItemStatusId, 1004L)) {
                    ActionItemViewHolder.getStatusIconView(holder).setImageResource(DrawableRes.ic_circle_completed);
                } else if (actionItemEntity.ActionItemStatusId != null && AppUtils.objectsEqual(actionItemEntity.ActionItemStatusId, 1003L)) {
                    ActionItemViewHolder.getStatusIconView(holder).setImageResource(DrawableRes.ic_circle_closed);
                } else if (actionItemEntity.ActionItemStatusId != null && AppUtils.objectsEqual(actionItemEntity.ActionItemStatusId, 1002L)) {
                    ActionItemViewHolder.getStatusIconView(holder).setImageResource(DrawableRes.ic_circle_wip);
                }

                // Verification status 1001, 1000 and 1002 map to the completed, closed and
                // rejected icons, and any other value hides the icon. Items that need no
                // verification show a dash.
                if (actionItemEntity.VerificationRequiredYN) {
                    ActionItemViewHolder.getVerifiedStatusIconView(holder).setVisibility(View.VISIBLE);

                    if (actionItemEntity.VerificationStatusId != null && AppUtils.objectsEqual(actionItemEntity.VerificationStatusId, 1001L)) {
                        ActionItemViewHolder.getVerifiedStatusIconView(holder).setImageResource(DrawableRes.ic_circle_completed);
                    } else if (actionItemEntity.VerificationStatusId != null && AppUtils.objectsEqual(actionItemEntity.VerificationStatusId, 1000L)) {
                        ActionItemViewHolder.getVerifiedStatusIconView(holder).setImageResource(DrawableRes.ic_circle_closed);
                    } else if (actionItemEntity.VerificationStatusId != null && AppUtils.objectsEqual(actionItemEntity.VerificationStatusId, 1002L)) {
                        ActionItemViewHolder.getVerifiedStatusIconView(holder).setImageResource(DrawableRes.ic_circle_rejected);
                    } else {
                        ActionItemViewHolder.getVerifiedStatusIconView(holder).setVisibility(View.GONE);
                    }
                } else {
                    ActionItemViewHolder.getVerifiedView(holder).setText(String.format("%s: -", LabelManager.getInstance().getLabel("lblVerified", 6)));
                    ActionItemViewHolder.getVerifiedStatusIconView(holder).setVisibility(View.GONE);
                }

                // A non-zero priority shows its lookup description, and priority 0 shows the first
                // entry of the priority list. A null priority leaves the text unchanged.
                if (actionItemEntity.ActionItemPriorityId != null && actionItemEntity.ActionItemPriorityId.longValue() != 0L) {
                    String lblPriority = CalendarActionItemRepository.getInstance().getLookupDescription(actionItemEntity.ActionItemPriorityId, ActionItemLookupEntity.CAPA_LOOKUP_ACTIONITEMPRIORITY);
                    if (lblPriority != null && lblPriority.equalsIgnoreCase("")) {
                        ActionItemViewHolder.getPriorityValueView(holder).setText("-");
                    } else {
                        ActionItemViewHolder.getPriorityValueView(holder).setText(lblPriority);
                    }
                } else if (AppUtils.objectsEqual(actionItemEntity.ActionItemPriorityId, 0L)) {
                    ArrayList actionItemsPriority = CalendarActionItemRepository.getInstance().getPriorities();
                    if (actionItemsPriority != null) {
                        ActionItemViewHolder.getPriorityValueView(holder).setText(((ActionItemLookupEntity) actionItemsPriority.get(0)).Description);
                    }
                }

                CalendarActionItemCategoriesEntity category = CalendarActionItemRepository.getInstance().getCategory(actionItemEntity.CalenderCategoryId);
                ActionItemViewHolder.getCategoryView(holder).setText("");
                // Lessons-learned rows show their category description, or Lesson Learned. Modules
                // 5, 6, 75 and 20 show the category description; all others show the category
                // hierarchy.
                if (actionItemEntity.SourceModule != null && actionItemEntity.SourceModule.equalsIgnoreCase(ActionItemForm.SOURCE_LESSONS_LEARNED)) {
                    ActionItemViewHolder.getCategoryView(holder).setText(actionItemEntity.CalenderCategoryDesc == null ? "Lesson Learned" : actionItemEntity.CalenderCategoryDesc);
                } else {
                    Long moduleId;
                    if (category != null && (moduleId = actionItemEntity.ModuleId) != null && (moduleId.longValue() == 5L
                            || actionItemEntity.ModuleId.longValue() == 6L || actionItemEntity.ModuleId.longValue() == 75L
                            || actionItemEntity.ModuleId.longValue() == 20L)) {
                        ActionItemViewHolder.getCategoryView(holder).setVisibility(View.VISIBLE);
                        if (category.Description != null) {
                            ActionItemViewHolder.getCategoryView(holder).setText(category.Description);
                        }
                    } else if (category != null && category.Hierarchy != null) {
                        ActionItemViewHolder.getCategoryView(holder).setText(category.Hierarchy);
                    }
                }

                // Show the current user first when they are among the owners, with the count of other owners.
                Long currentUserId = SecurityProvider.getInstance().getCurrentUser().Id;
                // Example: owners 7, 9, 9 with current user 7 give two distinct ids, so the row
                // reads the user's name followed by (1). Owners 3 and 4 without the user read the
                // first owner's description followed by (1).
                boolean userInArray = false;
                ArrayList<ActionItemPrimaryOwnersEntity> ownerlist = CalendarActionItemRepository.getInstance().getPrimaryOwners(actionItemEntity.EntityId);
                ArrayList ownerIds = new ArrayList<>();
                for (ActionItemPrimaryOwnersEntity owner : ownerlist) {
                    ownerIds.add(owner.Id);
                }
                ArrayList distinctOwnerIds = AppUtils.removeDuplicates(ownerIds);
                for (ActionItemPrimaryOwnersEntity owner : ownerlist) {
                    if (AppUtils.objectsEqual(owner.Id, currentUserId)) {
                        userInArray = true;
                        break;
                    }
                }

                if (userInArray) {
                    if (distinctOwnerIds.size() == 1) {
                        ActionItemViewHolder.getOwnerNameView(holder).setText(String.format(SecurityProvider.getInstance().getCurrentUser().FullName));
                    } else if (distinctOwnerIds.size() > 1) {
                        ActionItemViewHolder.getOwnerNameView(holder).setText(String.format(SecurityProvider.getInstance().getCurrentUser().FullName) + "(" + String.valueOf(distinctOwnerIds.size() - 1) + ")");
                    }
                } else if (distinctOwnerIds.size() > 0) {
                    ActionItemPrimaryOwnersEntity owner = ownerlist.get(0);
                    if (distinctOwnerIds.size() == 1) {
                        if (owner.Description != null && !owner.Description.isEmpty()) {
                            ActionItemViewHolder.getOwnerNameView(holder).setText(owner.Description);
                        }
                    } else if (ownerlist.size() > 1) {
                        ActionItemViewHolder.getOwnerNameView(holder).setText(owner.Description + "(" + String.valueOf(distinctOwnerIds.size() - 1) + ")");
                    }
                }

                if (actionItemEntity.ActionItemDueDate != null) {
                    ActionItemViewHolder.getDueDateView(holder).setVisibility(View.VISIBLE);

                    if (AppUtils.objectsEqual(1004L, actionItemEntity.ActionItemStatusId)) {
                        ActionItemViewHolder.getDueDateView(holder).setText(AppUtils.formatRelativeDate(actionItemEntity.ActionItemDueDate, LanguageManager.getInstance().getCurrentLanguage(), todayLabel, yesterdayLabel));
                    } else {
                        // day is the signed day count between the due date and now. Within the
                        // relative limit, a positive count shows lblDue with the days (for example
                        // Due 3 d), a negative one shows lblOverdue with the absolute value (for
                        // example Overdue 2 d), and zero shows lblDueToday. Beyond the limit the
                        // medium date format is used.
                        Long day = AppUtils.getDaysBetweenDates(actionItemEntity.ActionItemDueDate, Calendar.getInstance().getTime());
                        Long limit = AppUtils.getRelativeDaysLimit();
                        if (day > 0L) {
                            if (Math.abs(day.longValue()) < limit) {
                                final String lblDue = LabelManager.getInstance().getLabel("lblDue", 6);
                                ActionItemViewHolder.getDueDateView(holder).setText(String.format(lblDue + " %s d", day));
                            } else {
                                ActionItemViewHolder.getDueDateView(holder).setText(String.format("%s", AppUtils.formatDateMedium(actionItemEntity.ActionItemDueDate)));
                            }
                        } else if (day < 0L) {
                            if (Math.abs(day.longValue()) < limit) {
                                final String lblOverdue = LabelManager.getInstance().getLabel("lblOverdue", 9);
                                ActionItemViewHolder.getDueDateView(holder).setText(String.format(lblOverdue + " %s d", Long.valueOf(-day.longValue())));
                            } else {
                                ActionItemViewHolder.getDueDateView(holder).setText(String.format("%s", AppUtils.formatDateMedium(actionItemEntity.ActionItemDueDate)));
                            }
                        } else {
                            final String lblDueToday = LabelManager.getInstance().getLabel("lblDueToday", 6);
                            ActionItemViewHolder.getDueDateView(holder).setText(lblDueToday);
                        }
                    }

                    // Completed items get the green check. It is replaced by the late-completion
                    // icon when the completed local date falls after the due local date.
                    if (AppUtils.objectsEqual(1004L, actionItemEntity.ActionItemStatusId)) {
                        ActionItemViewHolder.getDueStatusIconView(holder).setImageResource(DrawableRes.ic_check_green);
                        ActionItemViewHolder.getDueDateView(holder).setVisibility(View.VISIBLE);
                        Date dueDate = AppUtils.toLocalDate(actionItemEntity.ActionItemDueDate);
                        Date completedDate = AppUtils.toLocalDate(actionItemEntity.CompletedDate);
                        if (actionItemEntity.ActionItemDueDate != null && actionItemEntity.CompletedDate != null
                                && completedDate.compareTo(dueDate) > 0) {
                            ActionItemViewHolder.getDueStatusIconView(holder).setImageResource(DrawableRes.ic_overdue_complete);
                        }
                    } else if (AppUtils.objectsEqual(1002L, actionItemEntity.ActionItemStatusId)) {
                        ActionItemViewHolder.getDueStatusIconView(holder).setImageResource(DrawableRes.ic_wip_icon);
                    } else if (AppUtils.isToday(actionItemEntity.ActionItemDueDate)) {
                        ActionItemViewHolder.getDueStatusIconView(holder).setImageResource(DrawableRes.no_pending);
                    } else if (actionItemEntity.ActionItemDueDate != null && new Date().after(actionItemEntity.ActionItemDueDate)) {
                        ActionItemViewHolder.getDueStatusIconView(holder).setImageResource(DrawableRes.ic_overdue);
                    } else {
                        ActionItemViewHolder.getDueStatusIconView(holder).setImageResource(DrawableRes.no_pending);
                    }

                    // The clip icon is visible when countByOwnerEntityId is positive; its image is
                    // ic_pin or ic_link depending on countByOwnerEntityIdAll.
                    boolean hasAttachments = AttachmentProvider.getInstance().countByOwnerEntityId(actionItemEntity.EntityId).longValue() > 0L;
                    ActionItemViewHolder.getLinkIconView(holder).setVisibility(hasAttachments ? View.VISIBLE : View.INVISIBLE);

                    // Items with a parent action item show ic_notifications_none; top-level items
                    // show ic_event_available.
                    boolean hasParent = CalendarActionItemRepository.getInstance().hasParentActionItem(actionItemEntity);
                    ActionItemViewHolder.getEventIconView(holder).setColorFilter(context.getResources().getColor(ColorIds.theme_dark));
                    if (hasParent) {
                        ActionItemViewHolder.getEventIconView(holder).setImageResource(DrawableRes.ic_notifications_none);
                    } else {
                        ActionItemViewHolder.getEventIconView(holder).setImageResource(DrawableRes.ic_event_available);
                    }

                    if (AttachmentProvider.getInstance().countByOwnerEntityIdAll(actionItemEntity.EntityId) > 0L) {
                        ActionItemViewHolder.getLinkIconView(holder).setImageResource(DrawableRes.ic_pin);
                    } else {
                        ActionItemViewHolder.getLinkIconView(holder).setImageResource(DrawableRes.ic_link);
                    }
                } else {
                    // With no due date the date view is hidden and cleared, and the status icon
                    // shows no_pending.
                    ActionItemViewHolder.getDueDateView(holder).setVisibility(View.GONE);
                    ActionItemViewHolder.getDueDateView(holder).setText("");
                    ActionItemViewHolder.getDueStatusIconView(holder).setImageResource(DrawableRes.no_pending);
                }
                // Items whose EventId is 0 get a tinted row background; all others have it
                // cleared.
                if (actionItemEntity.EventId != null && actionItemEntity.EventId.longValue() == 0L) {
                    holder.rowLayout.setBackgroundColor(Color.parseColor("#FFFFD8"));
                } else {
                    holder.rowLayout.setBackgroundColor(0);
                }
            }

            // Linking mode first resets each row to no background, unticked and enabled; the ticks
            // below are then applied again.
            if (readOnly) {
                holder.rowLayout.setBackgroundColor(0);
                holder.selectionCheckBox.setChecked(false);
                holder.itemView.setEnabled(true);
            }

            // Linked child rows are ticked, and the rows of items that have a parent are disabled
            // and greyed.
            if (linkedEntityIds != null) {
                for (String itemId : (ArrayList<String>) linkedEntityIds) {
                    if (actionItemEntity != null && actionItemEntity.EntityId != null && actionItemEntity.EntityId.equalsIgnoreCase(itemId)) {
                        holder.selectionCheckBox.setChecked(true);
                        if (CalendarActionItemRepository.getInstance().hasParentActionItem(actionItemEntity)) {
                            holder.itemView.setEnabled(false);
                            holder.rowLayout.setBackgroundColor(Color.LTGRAY);
                        }
                        break;
                    }
                }
            }

            if (selectedEntityIds != null) {
                for (String itemId : (ArrayList<String>) selectedEntityIds) {
                    if (actionItemEntity != null && actionItemEntity.EntityId != null && actionItemEntity.EntityId.equalsIgnoreCase(itemId)) {
                        holder.selectionCheckBox.setChecked(true);
                        break;
                    }
                }
            }

            // Only linking mode sets a row click listener, and it toggles selection.
            if (readOnly) {
                CalendarActionItemEntity rowEntity = actionItemEntity;
                holder.itemView.setOnClickListener(row -> onRowClick(holder, rowEntity, row));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
            bindItem((ActionItemViewHolder) genericHolder, position);
        }

        @Override
        public ActionItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Linking mode inflates the group layout and passes readOnly as the holder's
            // selectable flag, which is what binds the checkbox.
            View contactView = !readOnly
                    ? LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.list_action_item_detail_multiselect, viewGroup, false)
                    : LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.list_action_item_detail_multiselect_group, viewGroup, false);
            ActionItemViewHolder returnHolder = new ActionItemViewHolder(contactView, readOnly);
            ActionItemViewHolder.getLinkIconView(returnHolder).setImageResource(DrawableRes.ic_link);
            ActionItemViewHolder.getLinkIconView(returnHolder).setVisibility(View.VISIBLE);
            if (ActionItemViewHolder.getDeleteTextView(returnHolder) != null && deleteLabel != null) {
                ActionItemViewHolder.getDeleteTextView(returnHolder).setText(deleteLabel);
            }
            return returnHolder;
        }

        public void setItems(ArrayList items1) {
            // Closed items are dropped from the given list itself, so positions in
            // actionItemList and the adapter stay the same.
            if (!showClosed) {
                items1.removeIf(item -> CalendarActionItemRepository.getInstance().isClosed((CalendarActionItemEntity) item));
            }
            // A copy is kept, so later changes to the caller's list do not reach the adapter; the
            // title bar then follows the new count.
            items = new ArrayList<>(items1);
            notifyDataSetChanged();
            updateTitleBar();
        }
    }

    /**
     * Holds one row's views, styled with the static typefaces the fragment set.
     */
    static class ActionItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * The icon font is loaded from assets once for each holder.
         */
        private Typeface iconTypeface = Typeface.createFromAsset(PmapApplication.getInstance().getAssets(),
                "fonts/MaterialIcons-Regular.ttf");
        private TextView titleView;
        private ImageView dueStatusIconView;
        private TextView categoryView;
        private TextView ownerNameView;
        private ImageView linkIconView;
        private ImageView eventIconView;
        private TextView dueDateView;
        private final TextView deleteTextView;
        ConstraintLayout rowLayout;
        private TextView statusLabelView;
        private TextView verifiedView;
        private TextView priorityView;
        private TextView moduleView;
        private ImageView statusIconView;
        private ImageView verifiedStatusIconView;
        private TextView priorityValueView;
        private TextView idView;
        private LinearLayout linkLayout;
        private TextView linkTextView;
        CheckBox selectionCheckBox;

        ActionItemViewHolder(View itemView, boolean isSelectable) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(ResourceIds.entity_detail_title);
            this.titleView.setTypeface(boldTypeface);
            this.dueStatusIconView = (ImageView) itemView.findViewById(ResourceIds.dueStatusIcon);
            this.categoryView = (TextView) itemView.findViewById(ResourceIds.titleTextViewCategory);
            this.categoryView.setTypeface(regularTypeface);
            this.ownerNameView = (TextView) itemView.findViewById(ResourceIds.titleTextView);
            this.ownerNameView.setTypeface(italicTypeface);
            this.linkIconView = (ImageView) itemView.findViewById(ResourceIds.action_item_attachments);
            this.eventIconView = (ImageView) itemView.findViewById(ResourceIds.calendarAlert);
            this.dueDateView = (TextView) itemView.findViewById(ResourceIds.dueDateTextView);
            this.dueDateView.setTypeface(regularTypeface);
            this.deleteTextView = (TextView) itemView.findViewById(ResourceIds.ownerIcon);
            this.deleteTextView.setTypeface(regularTypeface);
            this.rowLayout = (ConstraintLayout) itemView.findViewById(ResourceIds.list_item_row_layout_action_item);
            this.statusLabelView = (TextView) itemView.findViewById(ResourceIds.statuslbl);
            this.statusLabelView.setTypeface(regularTypeface);
            this.verifiedView = (TextView) itemView.findViewById(ResourceIds.verifiedlbl);
            this.verifiedView.setTypeface(regularTypeface);
            this.priorityView = (TextView) itemView.findViewById(ResourceIds.prioritylbl);
            this.priorityView.setTypeface(regularTypeface);
            this.moduleView = (TextView) itemView.findViewById(ResourceIds.moduleTextView);
            this.moduleView.setTypeface(regularTypeface);
            this.statusIconView = (ImageView) itemView.findViewById(ResourceIds.entityStatusIcon);
            this.verifiedStatusIconView = (ImageView) itemView.findViewById(ResourceIds.verifiedStatusIcon);
            this.priorityValueView = (TextView) itemView.findViewById(ResourceIds.priorityValue);
            this.priorityValueView.setTypeface(boldTypeface);
            this.idView = (TextView) itemView.findViewById(ResourceIds.idTextView);
            this.idView.setTypeface(regularTypeface);

            // Selectable rows also bind the link views and the checkbox. The checkbox ignores
            // taps, so row clicks drive selection through toggleSelection.
            if (isSelectable) {
                this.linkLayout = (LinearLayout) itemView.findViewById(ResourceIds.linkLayout);
                this.linkTextView = (TextView) itemView.findViewById(ResourceIds.linkTextView);
                linkTextView.setTypeface(regularTypeface);
                linkTextView.setText(String.format("%s", LabelManager.getInstance().getLabel("lblLinkActionItem", 6)));

                selectionCheckBox = (CheckBox) itemView.findViewById(ResourceIds.selectionCheckBox);
                selectionCheckBox.setClickable(false);
            }
        }

        /**
         * Static accessors the adapter uses to reach the holder's private views.
         */
        static TextView getIdView(ActionItemViewHolder viewHolder) {
            return viewHolder.idView;
        }

        static ImageView getLinkIconView(ActionItemViewHolder viewHolder) {
            return viewHolder.linkIconView;
        }

        static ImageView getEventIconView(ActionItemViewHolder viewHolder) {
            return viewHolder.eventIconView;
        }

        static TextView getDeleteTextView(ActionItemViewHolder viewHolder) {
            return viewHolder.deleteTextView;
        }

        static TextView getPriorityView(ActionItemViewHolder viewHolder) {
            return viewHolder.priorityView;
        }

        static TextView getPriorityValueView(ActionItemViewHolder viewHolder) {
            return viewHolder.priorityValueView;
        }

        static TextView getModuleView(ActionItemViewHolder viewHolder) {
            return viewHolder.moduleView;
        }

        static ImageView getStatusIconView(ActionItemViewHolder viewHolder) {
            return viewHolder.statusIconView;
        }

        static TextView getStatusLabelView(ActionItemViewHolder viewHolder) {
            return viewHolder.statusLabelView;
        }

        static TextView getTitleView(ActionItemViewHolder viewHolder) {
            return viewHolder.titleView;
        }

        static TextView getOwnerNameView(ActionItemViewHolder viewHolder) {
            return viewHolder.ownerNameView;
        }

        static TextView getCategoryView(ActionItemViewHolder viewHolder) {
            return viewHolder.categoryView;
        }

        static TextView getDueDateView(ActionItemViewHolder viewHolder) {
            return viewHolder.dueDateView;
        }

        static ImageView getDueStatusIconView(ActionItemViewHolder viewHolder) {
            return viewHolder.dueStatusIconView;
        }

        static ImageView getVerifiedStatusIconView(ActionItemViewHolder viewHolder) {
            return viewHolder.verifiedStatusIconView;
        }

        static TextView getVerifiedView(ActionItemViewHolder viewHolder) {
            return viewHolder.verifiedView;
        }
    }
}

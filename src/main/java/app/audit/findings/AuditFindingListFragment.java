/*
 * Lists the audit findings of the current query in a swipe-to-delete recycler, and lets the user
 * change the status of the audit program behind them. Rows come either from a caller-supplied list
 * of findings (filtered mode) or from AuditManager by index under the current FindingQuery. Local
 * broadcasts for list updates, outbox changes and the logout counter refresh the list, the menu
 * and the status picker while the fragment is resumed. A status change runs from the picker's text
 * callback through a confirmation dialog to a SQL update, and then broadcasts the list-update
 * action back to this fragment.
 */
package app.audit.findings;

import com.quarivo.mobilepro.R;

import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.StyledTypefaceSpan;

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
import android.os.Bundle;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audit.AuditActionItemManager;
import app.audit.AuditManager;
import app.audit.FindingQuery;
import app.audit.actionitems.ActionItemsListFragment;
import app.audit.ui.AuditProgramListFragment;

import app.core.AppContextHolder;
import app.core.AttachmentProvider;
import app.core.DatabaseManager;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.LanguageManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.OutboxManager;
import app.core.SecureSettings;
import app.core.SecurityProvider;

import com.quarivo.mobilepro.data.audits.AuditFindingEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingTypeEntity;
import com.quarivo.mobilepro.data.audits.AuditLinkedActionItems;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.AuditStatusLookupsEntity;
import com.quarivo.mobilepro.data.common.LanguageEntity;
import com.quarivo.mobilepro.data.common.ModuleEntity;
import com.quarivo.mobilepro.data.common.UserByPermissionEntity;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.ui.components.SingleSelect;
import com.quarivo.mobilepro.ui.main.BaseListFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.Date;
import timber.log.Timber;

/**
 * Fragment that shows findings and opens their detail, filter, action item and program screens,
 * full-screen on phones or beside the toolbar on tablets. It also acts as the filter fragment's
 * callback and as the listener of the program-status picker.
 */
public class AuditFindingListFragment extends BaseListFragment
        implements AuditFindingFilterFragment.FilterCallback,
        SingleSelect.SingleSelectListener {

    // Typefaces shared with the static view holder
    private static Typeface italicTypeface;
    /**
     * Copied from the base fragment's typefaces in onCreateView before the adapter is built,
     * because the static view holder reads these fields in its constructor.
     */
    private static Typeface boldTypeface;
    private static Typeface regularTypeface;

    /**
     * When set, onResume opens the finding named by searchFindingId, but only once the adapter
     * reports at least one row; it is then cleared so the finding opens once.
     */
    public  boolean pendingOpen = false;
    public  String searchFindingId = "";
    private LayoutInflater layoutInflater;
    /**
     * Selects filtered mode: rows come from filteredFindings, rows cannot be swiped, and the
     * filter and reset-filter menu items are hidden.
     */
    public  boolean isFiltered = false;
    public boolean createReportVisible = true;
    public  ArrayList filteredFindings = new ArrayList<>();
    private FindingQuery auditFilter;
    private Long auditType;
    private boolean canAddFinding;
    private boolean canViewLinks;
    private boolean canViewActions;
    /**
     * Checked in onCreateView; while false on a tablet, the main activity's main pane is hidden.
     */
    public  boolean navHidden = false;
    /**
     * For each of its four actions it re-resolves the program entity id from the filter's audit id
     * before reloading, so the query follows the program even after its entity id was reassigned.
     * The list is reloaded on every broadcast received here.
     */
    private final BroadcastReceiver listUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.quarivo.audit.notification.lookupsupdated")
                    || action.equalsIgnoreCase("com.quarivo.auditprogram.notification.listupdated")
                    || action.equalsIgnoreCase("com.quarivo.auditprogram.notification.findingidassigned")
                    || action.equalsIgnoreCase("com.quarivo.mobilepro.ui.components.audit.AuditFindingList")) {
                if (auditFilter != null && auditFilter.getAuditId() != null) {
                    BaseEntity baseEntity = AuditManager.getInstance().getAuditProgramByIdWithFilter(auditFilter.getAuditId());
                    if (baseEntity != null) {
                        auditFilter.setAuditProgramEntityId(baseEntity.EntityId);
                    }
                }
            }
            refreshList(AuditManager.getInstance().getSyncStatus());
        }
    };

    /**
     * Only the outbox-change action rebuilds the menu, which re-evaluates whether sync is allowed.
     * Row redraw and the status picker refresh run for any intent delivered here.
     */
    private final BroadcastReceiver outboxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.outbox.manager.notification.change")) {
                invalidateOptionsMenu();
            }
            adapter.notifyDataSetChanged();
            refreshStatusSpinner();
        }
    };
    /**
     * True when the filter's program passes canEditFinding (nonzero sub type) or canEditAudit
     * (otherwise), as set in onCreateView. onPrepareOptionsMenu then hides Add when the program is
     * not enabled for the user.
     */
    public  boolean isAuditLocked = false;
    ArrayList statusLookups;
    String programStatusName;
    AuditProgramEntity auditProgram;
    String statusDescription;
    Boolean isBusy = false;
    /**
     * Shows the logout dialog whenever the counter action arrives. It is registered only between
     * onResume and onPause.
     */
    BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equalsIgnoreCase("com.quarivo.mobilepro.counter")) {
                showDialogForLogOut();
            }
        }

    };
    /**
     * When set, every new finding gets this department and CanEditDepartment is turned off.
     */
    public Long departmentId;
    public Long statusSubTypeId;
    /**
     * Status id picked in the status picker, parsed from the option id in OnTextChanged and later
     * written to the program by applyStatusChange.
     */
    public Long statusId;
    /**
     * Program whose status is changed. It is filled from the first status lookup in
     * showStatusLookups and used by the lock and permission checks.
     */
    public String programEntityId;

    /**
     * Holds the row views of one finding card and applies the shared static typefaces once per
     * holder, so binding only sets text, icons and colors.
     */
    private static class FindingViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView programTitleView;
        final TextView typeView;
        final TextView ownerView;
        final TextView dateView;
        final ImageView statusIcon;
        final ImageView linkIcon;
        final LinearLayout containerLayout;
        final CardView cardView;
        final FrameLayout frameLayout;

        public FindingViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.text_audit_name);
            titleView.setTypeface(AuditFindingListFragment.boldTypeface);
            programTitleView = (TextView) itemView.findViewById(R.id.text_module_name);
            programTitleView.setTypeface(AuditFindingListFragment.regularTypeface);
            typeView = (TextView) itemView.findViewById(R.id.text_status_name);
            typeView.setTypeface(AuditFindingListFragment.regularTypeface);
            ownerView = (TextView) itemView.findViewById(R.id.text_credential_name);
            ownerView.setTypeface(AuditFindingListFragment.italicTypeface);
            dateView = (TextView) itemView.findViewById(R.id.text_audit_date);
            dateView.setTypeface(AuditFindingListFragment.regularTypeface);
            statusIcon = (ImageView) itemView.findViewById(R.id.icon_status);
            linkIcon = (ImageView) itemView.findViewById(R.id.icon_doc);
            containerLayout = (LinearLayout) itemView.findViewById(R.id.ll_login_row_details_container);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.secondframe);
            deleteLabel = (TextView) itemView.findViewById(R.id.workflow_delete);
            deleteLabel.setTypeface(AuditFindingListFragment.regularTypeface);
            actionItemCount = (TextView) itemView.findViewById(R.id.action_item_count);
            actionItemCount.setTypeface(AuditFindingListFragment.boldTypeface);
            actionItemsLabel = (TextView) itemView.findViewById(R.id.label_action_items);
            actionItemsLabel.setTypeface(AuditFindingListFragment.regularTypeface);
        }

        private final TextView deleteLabel;
        private final TextView actionItemCount;
        private final TextView actionItemsLabel;
    }

    /**
     * Adapter over either filteredFindings or the AuditManager query. Labels, language and colors
     * are read once in the constructor, so every bound row shares them.
     */
    private class FindingsAdapter extends SelectableAdapter {
        private final Typeface iconTypeface = Typeface.createFromAsset(AuditFindingListFragment.this.getActivity().getAssets(),
                "fonts/MaterialIcons-Regular.ttf");
        private final int iconColor = AuditFindingListFragment.this.getResources().getColor(R.color.primary_text_color);
        private final String todayLabel;
        private final String yesterdayLabel;
        private final LanguageEntity languageEntity;
        private final int colorPrimary;
        private final int colorAccent;
        private final int colorMuted;
        private final String deleteLabel;

        FindingsAdapter() {
            LabelManager labelManager = LabelManager.getInstance();
            todayLabel = labelManager.getLabel("lblToday", 9);
            yesterdayLabel = labelManager.getLabel("lblYesterday", 9);
            languageEntity = LanguageManager.getInstance().getCurrentLanguage();
            colorPrimary = AuditFindingListFragment.this.getResources().getColor(R.color.primary_color);
            colorAccent = AuditFindingListFragment.this.getResources().getColor(R.color.accent_color);
            colorMuted = AuditFindingListFragment.this.getResources().getColor(R.color.brand_green);
            deleteLabel = labelManager.getLabel("lblDelete", 9);
        }

        /**
         * A finding with a nonzero SubTypeDataId is checked with canEditFinding for that sub type.
         * Otherwise the program-level canEditAudit check decides.
         */
        private boolean hasDeletePermission(AuditFindingEntity finding) {
            if (finding.SubTypeDataId != null && finding.SubTypeDataId != 0L) {
                return AuditManager.getInstance().canEditFinding(finding.AuditProgramEntityId, finding.SubTypeDataId);
            }
            return AuditManager.getInstance().canEditAudit(finding.AuditProgramEntityId);
        }

        @Override
        public boolean canSelect(int position) {
            if (isFiltered) {
                return false;
            }
            AuditFindingEntity finding = AuditManager.getInstance()
                    .getFindingByIndex((long) position, auditFilter);
            if (hasDeletePermission(finding)) {
                AuditProgramEntity program = AuditManager.getInstance()
                        .loadAuditProgramByEntityId(finding.AuditProgramEntityId);
                String program2 = AuditManager.getInstance()
                        .getProgramOwnership(finding.AuditProgramEntityId);
                return AuditManager.getInstance().isEnabledForProgram(program.AuditTypeId, program2);
            }
            return AppUtils.isTrue(AuditManager.getInstance()
                    .getFindingByIndex((long) position, auditFilter).CanDelete);
        }

        @Override
        public void select(int position) {
            AuditManager mgr = AuditManager.getInstance();
            AuditFindingEntity finding = mgr.getFindingByIndex((long) position, auditFilter);
            if (AppUtils.isTrue(finding.CanDelete)) {
                notifyItemRangeChanged(position + 1, getItemCount() - position - 1);
                notifyItemRemoved(position);
                mgr.deleteFinding(finding);
                try {
                    DatabaseManager.getInstance().execSql(AuditLinkedActionItems.getClearStmtByFindingID(finding.EntityId));
                } catch (Exception ignored) {}
                updateTitleBar();
            }
        }

        /**
         * Picks the finding from filteredFindings when filtered and the position is in range.
         * Otherwise it uses the query by index. In filtered mode with no usable list entry the
         * finding is null and the holder is left as it was.
         */
        public void bindFinding(FindingViewHolder holder, int rawPosition) {
            AuditFindingEntity finding;
            ArrayList filtered = filteredFindings;
            if (filtered != null && !filtered.isEmpty() && isFiltered && rawPosition < filteredFindings.size()) {
                finding = (AuditFindingEntity) filteredFindings.get(rawPosition);
            } else {
                finding = isFiltered ? null : AuditManager.getInstance().getFindingByIndex((long) rawPosition, auditFilter);
            }
            if (finding == null) return;

            holder.titleView.setText(finding.FindingTitle);
            // In filtered mode the program is looked up again through the stored finding with the
            // same FindingId. It falls back to the list entry's own program when that finding is
            // missing.
            AuditProgramEntity program = AuditManager.getInstance().getAuditProgramByEntityId(finding.AuditProgramEntityId);
            if (isFiltered) {
                Timber.d("Audit Finding Id: %s", finding.FindingId);
                AuditFindingEntity findingById = AuditManager.getInstance().getFindingById(finding.FindingId);
                if (findingById != null) {
                    program = AuditManager.getInstance().getAuditProgramByEntityId(findingById.AuditProgramEntityId);
                }
            }
            if (program != null) {
                holder.programTitleView.setText(program.AuditTitle);
            } else {
                holder.programTitleView.setText("");
            }

            AuditFindingTypeEntity findingType = AuditManager.getInstance().getFindingTypeById(finding.FindingType);
            if (findingType != null) {
                holder.typeView.setText(findingType.Description);
            } else {
                holder.typeView.setText("");
            }

            if (finding.FindingOwnerId != null) {
                UserByPermissionEntity user = AuditManager.getInstance().getUserById(finding.FindingOwnerId);
                if (user != null) {
                    holder.ownerView.setText(user.getDescription());
                } else {
                    holder.ownerView.setText("");
                }
            } else {
                holder.ownerView.setText("");
            }

            // The tint is cleared first because holders are reused. A row that was due today would
            // otherwise pass its tint to the next row bound to this holder.
            holder.statusIcon.clearColorFilter();
            // Icons are tested in order. Status 1001 shows a check. Otherwise a due date of today
            // shows a tinted error icon, and a due date before the start of today shows an
            // untinted one. Any other case, including no due date, shows no icon.
            if (AppUtils.objectsEqual(finding.FindingStatus, 1001L)) {
                holder.statusIcon.setImageResource(R.drawable.ic_check_circle_black_24dp);
            } else if (AppUtils.isToday(finding.FindingClosureDueDate)) {
                holder.statusIcon.setImageResource(R.drawable.ic_error_black_24dp);
                holder.statusIcon.setColorFilter(Color.parseColor("#FF8524"));
            } else if (finding.FindingClosureDueDate != null
                    && AppUtils.truncateToDay(new Date()).after(finding.FindingClosureDueDate)) {
                holder.statusIcon.setImageResource(R.drawable.ic_error_black_24dp);
            } else {
                holder.statusIcon.setImageDrawable(null);
            }

            // The icon shows only when the finding owns at least one attachment under
            // countByOwnerEntityId. The broader countByOwnerEntityIdAll count then decides whether
            // its image is switched.
            holder.linkIcon.setVisibility(
                    AttachmentProvider.getInstance().countByOwnerEntityId(finding.EntityId) == 0L
                            ? View.GONE : View.VISIBLE);
            if (AttachmentProvider.getInstance().countByOwnerEntityIdAll(finding.EntityId) > 0L) {
                holder.linkIcon.setImageResource(R.drawable.user_ico);
            }
            holder.dateView.setText(AppUtils.formatDateLabel(finding.FindingDate, languageEntity, todayLabel, yesterdayLabel));
            // The count joins action items whose source is this finding (source type 3) with those
            // linked to it through LinkedActionItems. queryCount returns 0 when the query yields
            // no row.
            holder.actionItemsLabel.setText(LabelManager.getInstance().getLabel("lblActionItems", 6) + " : ");
            // Action items created from the finding plus those linked to it
            holder.actionItemCount.setText(String.valueOf(queryCount(
                    "select count(*) from calendaractionitem where ModuleID=11 and " +
                            "((SourceUID='" + finding.EntityId + "' and SourceTypeId='3') " +
                            "OR entityID IN (SELECT DISTINCT ActionitemUID FROM LinkedActionItems WHERE FindingUid ='" + finding.EntityId + "'))")));

            // Findings not yet synced (no server Id) are shown greyed
            if (finding.Id == null) {
                holder.containerLayout.setBackgroundResource(R.drawable.selectory_grey);
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                holder.frameLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.darkBeige));
            } else {
                holder.containerLayout.setBackgroundResource(R.drawable.selectory);
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.darkBeige));
                holder.frameLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.darkBeige));
            }
        }

        @Override
        public FindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(viewType, parent, false);
            FindingViewHolder holder = new FindingViewHolder(view);
            if (holder.deleteLabel != null && deleteLabel != null) {
                holder.deleteLabel.setText(deleteLabel);
            }
            return holder;
        }

        @Override
        public int getItemCount() {
            if (filteredFindings != null && !filteredFindings.isEmpty() && isFiltered) {
                return filteredFindings.size();
            }
            return AuditManager.getInstance().countFindingsWithFilter(auditFilter).intValue();
        }

        @Override
        public int getItemViewType(int position) {
            return R.layout.adapter_audit_finding_item;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFinding((FindingViewHolder) holder, position);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.actionitem_list_menu, menu);
        ControlTranslator.translateMenu(menu);
    }

    /**
     * Builds the view and its state in order. The typefaces are set before the adapter is created,
     * the filter's audit type is read before loadPermissions, and permissions are loaded before
     * the title and lock state. Example title when the module is missing: "Audits - " followed by
     * the findings label.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        View view = inflater.inflate(R.layout.audit_finding_list_layout, container, false);
        ModuleEntity module = ModuleSyncManager.getInstance().getModuleById(11L);
        title = String.format("%s - %s", module == null ? "Audits" : module.AbbreviatedName, LabelManager.getInstance().getLabel("lblFindings", 11));
        topProgressBar = (ProgressBar) view.findViewById(R.id.top_progressBar);
        bottomProgressBar = (ProgressBar) view.findViewById(R.id.bottom_progressBar);
        emptyText = (TextView) view.findViewById(R.id.text_message);
        emptyText.setTypeface(regularType);
        regularTypeface = regularType;
        boldTypeface = boldType;
        italicTypeface = italicType;
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        singleSelect = (SingleSelect) view.findViewById(R.id.auditFindingSelection);
        singleSelect.setSingleSelectListener(this);
        adapter = new FindingsAdapter();
        recyclerView.setAdapter(adapter);
        progressDialog = new Dialog(getActivity());
        setupLayoutManager();
        setupSwipeAndTouch(recyclerView);
        setHasOptionsMenu(true);
        setRetainInstance(true);
        if (getFilter() != null) {
            auditType = getFilter().getAuditTypeId();
        }
        // Both results are stored here but not read anywhere in this fragment.
        canViewLinks = SecurityProvider.getInstance().hasPermission(270L, 11L, 267L);
        canViewActions = SecurityProvider.getInstance().hasPermission(110415L, 11L, 110412L);
        loadPermissions();
        updateTitleBar();
        if (!navHidden && checkifDeviceIsTablet()) {
            ((MainActivity) getActivity()).setMainVisible(false);
            ((MainActivity) getActivity()).setDapFlow(true);
        }
        // Computes isAuditLocked from the filter's program. A nonzero sub type uses the
        // finding-level edit check, and otherwise the audit-level check is used. With no filter or
        // no program entity id it stays false.
        if (auditFilter != null && auditFilter.getAuditProgramEntityId() != null) {
            if (auditFilter.getSubTypeDataId() != null && auditFilter.getSubTypeDataId() != 0L) {
                if (AuditManager.getInstance().canEditFinding(auditFilter.getAuditProgramEntityId(), auditFilter.getSubTypeDataId())) {
                    isAuditLocked = true;
                } else {
                    isAuditLocked = false;
                }
            } else if (AuditManager.getInstance().canEditAudit(auditFilter.getAuditProgramEntityId())) {
                isAuditLocked = true;
            } else {
                isAuditLocked = false;
            }
        } else {
            isAuditLocked = false;
        }
        // Filtered lists show a back arrow, and the menu is rebuilt so that onPrepareOptionsMenu
        // hides the filter items.
        if (isFiltered) {
            enableBackArrow = true;
            invalidateOptionsMenu();
        }
        // The logout dialog check runs on every view creation as well as on each counter
        // broadcast.
        showDialogForLogOut();
        refreshStatusSpinner();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sync switches the header to sync mode, then asks AuditManager to refresh its data and
        // sync programs. The result arrives later through the list-update broadcasts.
        if (id == R.id.sync_button) {
            syncMode = "sync";
            refreshHeader(AuditActionItemManager.getInstance().hasActive(), "sync");
            AuditManager.getInstance().refreshData(false);
            AuditManager.getInstance().syncPrograms();
        } else if (id == R.id.filter_list) {
            openFilter();
        } else if (id == R.id.reset_filter) {
            // Dropping the filter reloads every finding, and rebuilding the menu hides the reset
            // item again.
            auditFilter = null;
            refreshList(AuditManager.getInstance().getSyncStatus());
            invalidateOptionsMenu();
        } else if (id == R.id.module_list) {
            openModuleList();
        } else if (id == R.id.action_items) {
            openActionItems();
        } else if (id == R.id.add_finding) {
            openNewFinding();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager bcast = LocalBroadcastManager.getInstance(getActivity());
        bcast.unregisterReceiver(listUpdateReceiver);
        bcast.unregisterReceiver(outboxReceiver);
        bcast.unregisterReceiver(logoutReceiver);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem addMenu = menu.findItem(R.id.add_finding);
        MenuItem removeAll = menu.findItem(R.id.action_items);
        MenuItem syncMenu = menu.findItem(R.id.sync_menu);
        MenuItem filterMenu = menu.findItem(R.id.filter_list);
        MenuItem syncButton = menu.findItem(R.id.sync_button);
        MenuItem featureInfo = menu.findItem(R.id.feature_info);
        MenuItem removeAllMenu = menu.findItem(R.id.reset_filter);
        MenuItem checkActions = menu.findItem(R.id.module_list);
        addMenu.setVisible(canAddFinding);

        if (programStatusName != null && AuditManager.getInstance().isProgramLockedOnClose(programEntityId)
                && AuditManager.getInstance().isLastProgramStatus(statusId)) {
            AuditProgramEntity program = AuditManager.getInstance().getAuditProgramByEntityId(programEntityId);
            String program2 = AuditManager.getInstance().getProgramOwnership(programEntityId);
            if (!AuditManager.getInstance().isEnabledForProgram(program.AuditTypeId, program2)) {
                menu.findItem(R.id.add_finding).setVisible(false);
            }
        }

        if (isAuditLocked && auditFilter != null) {
            AuditProgramEntity program = AuditManager.getInstance().loadAuditProgramByEntityId(auditFilter.getAuditProgramEntityId());
            String program2 = AuditManager.getInstance().getProgramOwnership(auditFilter.getAuditProgramEntityId());
            if (!AuditManager.getInstance().isEnabledForProgram(program.AuditTypeId, program2)) {
                addMenu.setVisible(false);
            }
        }
        // Reset is offered only for a filter that does not cover the whole period.
        removeAllMenu.setVisible(auditFilter != null && !auditFilter.isAllPeriod());
        SpannableString spn = new SpannableString(LabelManager.getInstance().getLabel("lblResetFilter", 9));
        spn.setSpan(new ForegroundColorSpan(Color.parseColor("#1B838B")), 0, spn.length(), 0);
        spn.setSpan(new StyledTypefaceSpan("", regularType), 0, spn.length(), 0);
        removeAllMenu.setTitle(spn);
        SpannableString spa = new SpannableString(LabelManager.getInstance().getLabel("lblFilterList", 9));
        spa.setSpan(new ForegroundColorSpan(Color.parseColor("#848E99")), 0, spa.length(), 0);
        spa.setSpan(new StyledTypefaceSpan("", regularType), 0, spa.length(), 0);
        filterMenu.setTitle(spa);

        if (syncButton != null) {
            // The sync button shows only while scrolling is enabled. It is disabled when offline
            // or when module 11 still has outbox entries. mutate keeps the half-alpha (127 of 255)
            // dimming from affecting other users of the same icon drawable.
            if (scrollListenerEnabled) {
                // Sync only when online and nothing of the audit module waits in the outbox
                boolean canSync = HttpClient.getInstance().isOnline() && OutboxManager.getInstance().getPendingCountForModule(11) == 0;
                syncButton.setEnabled(canSync);
                syncButton.getIcon().mutate().setAlpha(canSync ? 255 : 127);
            } else {
                syncButton.setVisible(false);
            }
        }

        // Each of these four items is hidden unconditionally on this screen, and each is checked
        // for null first because the menu may lack it.
        if (syncMenu != null) syncMenu.setVisible(false);
        if (removeAll != null) removeAll.setVisible(false);
        if (featureInfo != null) featureInfo.setVisible(false);
        if (checkActions != null) checkActions.setVisible(false);

        if (isFiltered) {
            removeAllMenu.setVisible(false);
            filterMenu.setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshHeader(AuditManager.getInstance().getSyncStatus(), "sync");
        LocalBroadcastManager bcast = LocalBroadcastManager.getInstance(getActivity());
        bcast.registerReceiver(listUpdateReceiver, new IntentFilter("com.quarivo.auditprogram.notification.listupdated"));
        bcast.registerReceiver(listUpdateReceiver, new IntentFilter("com.quarivo.audit.notification.lookupsupdated"));
        bcast.registerReceiver(listUpdateReceiver, new IntentFilter("com.quarivo.auditprogram.notification.findingidassigned"));
        bcast.registerReceiver(listUpdateReceiver, new IntentFilter("com.quarivo.mobilepro.ui.components.audit.AuditFindingList"));
        bcast.registerReceiver(outboxReceiver, new IntentFilter("com.quarivo.outbox.manager.notification.change"));
        bcast.registerReceiver(logoutReceiver, new IntentFilter("com.quarivo.mobilepro.counter"));
        if (!modified) {
            ((MainActivity) getActivity()).setMainVisible(false);
        }
        if (pendingOpen && adapter.getItemCount() > 0) {
            pendingOpen = false;
            progressDialog.dismiss();
            openFindingById();
        }
    }

    @Override
    public void onFilterChanged(FindingQuery filter) {
        auditFilter = filter;
        refreshList(AuditManager.getInstance().getSyncStatus());
    }

    /**
     * Handles both buttons of the status confirmation. No dismisses the dialog and re-shows the
     * lookups with the old status. Yes saves the lookup, writes statusId to the program row and
     * broadcasts the list-update action, which makes listUpdateReceiver reload the list.
     */
    private void applyStatusChange(AuditStatusLookupsEntity selectedLookup, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
            showStatusLookups(statusLookups, programStatusName);
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            AuditManager.getInstance().saveStatusLookup(selectedLookup);
            String sqlStatement = "UPDATE auditprogram SET ProgramStatusId ='"
                    + statusId + "'  WHERE EntityId = '"
                    + selectedLookup.AuditProgramEntityId + "'";
            AuditManager.getInstance().isLastProgramStatus(statusId);
            DatabaseManager.getInstance().execSql(sqlStatement);
            Intent intent = new Intent("com.quarivo.mobilepro.ui.components.audit.AuditFindingList");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

            // The assignment makes the new description the current status name before the lock
            // test. When the program locks on close and the new status is the last one, the picker
            // is disabled and Add may be withdrawn.
            if ((programStatusName = statusDescription) != null && AuditManager.getInstance().isProgramLockedOnClose(programEntityId)
                    && AuditManager.getInstance().isLastProgramStatus(statusId)) {
                singleSelect.setEnabled(false);
                AuditProgramEntity program = AuditManager.getInstance().getAuditProgramByEntityId(programEntityId);
                String program2 = AuditManager.getInstance().getProgramOwnership(programEntityId);
                if (!AuditManager.getInstance().isEnabledForProgram(program.AuditTypeId, program2)) {
                    canAddFinding = false;
                }
                invalidateOptionsMenu();
            }

            showStatusLookups(statusLookups, programStatusName);
        }
    }

    /**
     * Only the single OK button of the denial dialog is handled. The picker is reset to the
     * current status so the refused choice is not left showing.
     */
    private void cancelStatusChange(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            showStatusLookups(statusLookups, programStatusName);
        }
    }

    /**
     * A filtered program that can be found gets a finding created for it, with the filter's sub
     * type (0 when none). Otherwise a blank finding is created. Any cached entry under the detail
     * screen key is dropped before the detail opens.
     */
    private void openNewFinding() {
        AuditManager manager = AuditManager.getInstance();
        AuditFindingEntity finding;
        if (auditFilter != null && auditFilter.getAuditProgramEntityId() != null && !auditFilter.getAuditProgramEntityId().isEmpty()) {
            AuditProgramEntity program = manager.getAuditProgramByEntityId(auditFilter.getAuditProgramEntityId());
            if (program != null) {
                long enumPos = auditFilter.getSubTypeDataId() != null ? auditFilter.getSubTypeDataId() : 0;
                finding = manager.createFindingForQuestion(program, null, enumPos);
            } else {
                finding = manager.createNewFinding();
            }
        } else {
            finding = manager.createNewFinding();
        }

        if (departmentId != null) {
            finding.DepartmentId = departmentId;
            finding.CanEditDepartment = false;
        }

        AuditFindingDetailFragment fragment = new AuditFindingDetailFragment();
        fragment.auditFinding = finding;
        ObjectCache.getInstance().remove("audit_finding_screen");
        if (checkifDeviceIsTablet()) {
            isEnableBackArrow = true;
            replaceFragmentWithToolbar(fragment, "audit.findings.detail.fragment", true);
        } else {
            setFragment(fragment, "audit.findings.detail.fragment", true);
        }
    }

    private void openActionItems() {
        ActionItemsListFragment fragment = new ActionItemsListFragment();
        fragment.enableBackArrow = true;
        fragment.fromMainMenu = false;
        if (checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(fragment, "audit.action.item.list.fragment", true);
        } else {
            setFragment(fragment, "audit.action.item.list.fragment", true);
        }
    }

    private void openModuleList() {
        AuditProgramListFragment fragment = new AuditProgramListFragment();
        if (checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(fragment, "audit.module.list.fragment", false);
        } else {
            setFragment(fragment, "audit.module.list.fragment", false);
        }
    }

    /**
     * Does nothing when searchFindingId is empty. The two navigation settings are reset before the
     * lookup, so they are cleared even when no finding matches.
     */
    private void openFindingById() {
        if (!searchFindingId.isEmpty()) {
            SecureSettings.getInstance().setKeyValue("FindingEntityID", "");
            SecureSettings.getInstance().setKeyValue("ISAvailableAuditFindingNavigation", "NO");
            AuditFindingEntity finding = AuditManager.getInstance().getFindingByFilter(searchFindingId);
            if (finding != null) {
                AuditFindingDetailFragment detailFragment = new AuditFindingDetailFragment();
                // Opened findings take DepartmentId from SubTypeDataId, as in onListItemClick.
                finding.DepartmentId = finding.SubTypeDataId;
                detailFragment.auditFinding = finding;
                ObjectCache.getInstance().remove("audit_finding_screen");
                if (checkifDeviceIsTablet()) {
                    replaceFragmentWithToolbar(detailFragment, "audit.findings.detail.fragment", true);
                } else {
                    setFragment(detailFragment, "audit.findings.detail.fragment", true);
                }
            }
        }
    }

    /**
     * Returns the first column of the first row as a count, or 0 when the query yields no row. The
     * cursor is closed even if reading fails.
     */
    public Long queryCount(String query) {
        long count = 0L;
        Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
        try {
            if (cursor.moveToNext()) count = cursor.getLong(0);
        } finally {
            cursor.close();
        }
        return count;
    }

    public FindingQuery getFilter() {
        return auditFilter;
    }

    /**
     * Takes a boxed Boolean that is unboxed in the test, so null throws. The picker is made
     * visible in both cases.
     */
    public void setStatusEnabled(Boolean isEnabled) {
        if (isEnabled) {
            singleSelect.setBackgroundResource(R.drawable.spinner);
            singleSelect.setEnabled(true);
        } else {
            singleSelect.setBackgroundResource(R.drawable.spinner_disabled);
            singleSelect.setEnabled(false);
        }
        singleSelect.setVisibility(View.VISIBLE);
    }

    public void setAuditType(Long auditType) {
        this.auditType = auditType;
    }

    public void setFilter(FindingQuery filter) {
        auditFilter = filter;
    }

    /**
     * Clears the previously held list object in place before swapping in the new one. This also
     * empties it for any other holder of that old reference.
     */
    public void setFilteredFindings(ArrayList arrayList) {
        filteredFindings.clear();
        filteredFindings = arrayList;
    }

    /**
     * Locks the picker when there are no next statuses and AuditManager reports the next status as
     * blocked. Options are built only when exactly one lookup exists and it differs from the
     * current status, case-insensitively. Example: current "A" with the single lookup "B" gives
     * one option, and "B" becomes statusDescription. Two or more lookups leave the adapter
     * unchanged.
     */
    private void showStatusLookups(ArrayList statusLookups, String status) {
        try {
            if ((statusLookups == null || statusLookups.isEmpty()) && auditProgram != null
                    && AuditManager.getInstance().isNextStatusBlocked(String.valueOf(auditProgram.ProgramStatusId), ((BaseEntity) auditProgram).EntityId)) {
                singleSelect.setListenerAndLock(this, true);
            }
            if (statusLookups != null && !statusLookups.isEmpty() && statusLookups.size() != 0) {
                singleSelect.setSingleSelectListener(this);
                singleSelect.setVisibility(View.VISIBLE);
                if (statusLookups.size() == 1 && !((AuditStatusLookupsEntity) statusLookups.get(0)).Description.equalsIgnoreCase(status)) {
                    ArrayList<Option> options = new ArrayList<>();
                    for (int i = 0, nextLookupsSize = statusLookups.size(); i < nextLookupsSize; i++) {
                        AuditStatusLookupsEntity next = (AuditStatusLookupsEntity) statusLookups.get(i);
                        Option option = new Option();
                        option.value = next.Description;
                        option.id = String.valueOf(next.StatusId);
                        option.title = next.Description;
                        options.add(option);
                    }
                    SingleSelect.SingleSelectAdapter singleSelectAdapter = new SingleSelect.SingleSelectAdapter(getActivity(), R.layout.single_select_item, options);
                    singleSelect.setAdapter(singleSelectAdapter);
                    // Only the first lookup (i == 0) sets the program entity id, sub type and
                    // description that OnTextChanged and the lock checks read.
                    for (int i = 0, nextLookupsSize = statusLookups.size(); i < nextLookupsSize; i++) {
                        if (i == 0) {
                            AuditStatusLookupsEntity lookup = (AuditStatusLookupsEntity) statusLookups.get(i);
                            programEntityId = lookup.AuditProgramEntityId;
                            statusSubTypeId = lookup.SubTypeDataId;
                            statusDescription = lookup.Description;
                        }
                    }
                }
            }
            // The current status is shown as the picker text even when no options were built. Any
            // exception in this method is printed and swallowed.
            if (status != null) {
                singleSelect.setHint(LabelManager.getInstance().getLabel("lblProgramStatus", 11));
                singleSelect.setText(status);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Corporate audits need the corporate permission and site audits the site permission. Any
     * other or null audit type accepts either of the two.
     */
    private void loadPermissions() {
        boolean canCorporatePermission = SecurityProvider.getInstance().hasPermission(267L, 11L, 267L);
        boolean canSitePermission = SecurityProvider.getInstance().hasPermission(110412L, 11L, 110412L);
        if (AuditProgramEntity.TYPE_CORPORATE.equals(auditType)) {
            canAddFinding = canCorporatePermission;
        } else if (AuditProgramEntity.TYPE_SITE.equals(auditType)) {
            canAddFinding = canSitePermission;
        } else {
            canAddFinding = canCorporatePermission || canSitePermission;
        }
    }

    private void openFilter() {
        AuditFindingFilterFragment fragment = new AuditFindingFilterFragment();
        fragment.setCallback(this);
        fragment.setFilter(auditFilter);
        if (checkifDeviceIsTablet()) {
            isEnableBackArrow = true;
            replaceFragmentWithToolbar(fragment, "audit.findings.filter.fragment", true);
        } else {
            setFragment(fragment, "audit.findings.filter.fragment", true);
        }
    }

    @Override
    public void OnTextChanged(SingleSelect singleSelectCtrl, String value) {
        if (AuditManager.getInstance().canPerformStatus(value, programEntityId)) {
            final AuditStatusLookupsEntity selectedStatuslookup;
            LabelManager labelManager = LabelManager.getInstance();
            statusId = AppUtils.toLongOrNull(value);
            final String statusUpdateMessage = labelManager.getLabel("msgAreYouSureYouWantToChangeTheStatusTo", 11) + " "
                    + statusDescription + " " + labelManager.getLabel("msgItCanNotBeReverted", 11);
            String message = statusUpdateMessage;
            // When the change would close a program that locks on close, the irreversibility
            // warning is replaced by the program-lock message.
            if (AuditManager.getInstance().isProgramLockedOnClose(programEntityId) && AuditManager.getInstance().isLastProgramStatus(statusId)) {
                message = labelManager.getLabel("msgEntireAuditProgramwillbelockedforeditingYoucanupdateopenFindingsActionItemsandaddnewActionItems", 11);
            }
            selectedStatuslookup = AuditManager.getInstance().getStatusLookupBySubType(statusId, statusSubTypeId, programEntityId);
            final DialogInterface.OnClickListener listener = (dialog, which) -> {
                applyStatusChange(selectedStatuslookup, dialog, which);
            };

            new AlertDialog.Builder(getActivity())
                    .setTitle(labelManager.getLabel("lblConfirm", 9))
                    .setMessage(message)
                    .setPositiveButton(LabelManager.getInstance().getLabel("lblYes", 9), listener)
                    .setNegativeButton(LabelManager.getInstance().getLabel("lblNo", 9), listener)
                    .show();
        } else {
            final DialogInterface.OnClickListener listener = (dialog, which) -> {
                cancelStatusChange(dialog, which);
            };
            LabelManager labelManager = LabelManager.getInstance();
            new AlertDialog.Builder(getActivity())
                    .setMessage(labelManager.getLabel("msgPleaseContactLeadAuditorToChangeTheStatus", 11))
                    .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), listener)
                    .show();
        }
    }

    /**
     * Runs only with a filter that has an audit id and an existing picker. It re-resolves the
     * program, copies its entity id into the filter, and then shows or hides the status picker.
     */
    private void refreshStatusSpinner() {
        if (auditFilter != null && singleSelect != null && auditFilter.getAuditId() != null) {
            auditProgram = AuditManager.getInstance().getAuditProgramByIdWithFilter(auditFilter.getAuditId());
            if (auditProgram != null) {
                auditFilter.setAuditProgramEntityId(auditProgram.EntityId);
                // Status can be changed here only for non-protocol audits that are not site audits with a sub type
                if (!auditProgram.IsProtocolDriven && (!auditProgram.AuditTypeId.equals(AuditProgramEntity.TYPE_SITE) || auditProgram.SubTypeDataId.longValue() == 0L)) {
                    singleSelect.setBackgroundResource(R.drawable.spinner);
                    singleSelect.setPadding(16, 0, 16, 0);
                    singleSelect.resetBackground();
                    singleSelect.setHint("Select Status");
                    singleSelect.setVisibility(View.VISIBLE);
                    singleSelect.setListenerAndLock(this, true);
                    // Next statuses and the current status name are looked up with sub type 0.
                    statusLookups = AuditManager.getInstance().getNextStatusLookups(auditProgram.EntityId, auditProgram.ProgramStatusId, 0L);
                    programStatusName = AuditManager.getInstance().getStatusDescription(auditProgram.EntityId, auditProgram.ProgramStatusId, 0L);
                    Long countFinding = queryCount("select count(*) from auditfinding where AuditProgramEntityId='" + ((BaseEntity) auditProgram).EntityId + "'");
                    // The picker is disabled for a program with no findings while its status is
                    // 1001. It is also disabled when the current status name equals "Audit
                    // Closed", ignoring case.
                    if (countFinding == 0L && auditProgram.ProgramStatusId == 1001L) {
                        setStatusEnabled(false);
                    } else {
                        setStatusEnabled(true);
                    }
                    if (programStatusName != null && programStatusName.equalsIgnoreCase("Audit Closed")) {
                        singleSelect.setEnabled(false);
                    }
                    showStatusLookups(statusLookups, programStatusName);
                } else {
                    singleSelect.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sends the title with the row count to the main activity's toolbar. Example: 3 filtered
     * findings give the title followed by " (3)". The filtered count reads the list directly, so
     * an empty filtered list shows (0).
     */
    private void updateTitleBar() {
        Intent resultIntent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        if (isFiltered) {
            resultIntent.putExtra("key_title", title + " (" + filteredFindings.size() + ")");
        } else {
            resultIntent.putExtra("key_title", title + " (" + adapter.getItemCount() + ")");
        }
        resultIntent.putExtra("bottom_bar", true);
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(resultIntent);
    }

    @Override
    protected void onScrollUp() {
        syncMode = "download";
        refreshHeader(AuditManager.getInstance().getSyncStatus(), "download");
    }

    @Override
    protected void onScrollDown() {
        syncMode = "download";
        refreshHeader(AuditManager.getInstance().getSyncStatus(), "download");
    }

    @Override
    protected void onListItemClick(int pos) {
        try {
            AuditFindingEntity obj;
            if (isFiltered) {
                obj = AuditManager.getInstance().getFindingByFilter(((AuditFindingEntity) filteredFindings.get(pos)).EntityId);
            } else {
                obj = AuditManager.getInstance().getFindingByIndex((long) pos, auditFilter);
                AuditManager.getInstance().getAuditProgramByEntityId(obj.AuditProgramEntityId);
            }
            if (obj != null && obj.CanRead) {
                AuditFindingDetailFragment dtl = new AuditFindingDetailFragment();
                obj.DepartmentId = obj.SubTypeDataId;
                dtl.auditFinding = obj;
                ObjectCache.getInstance().remove("audit_finding_screen");
                if (checkifDeviceIsTablet()) {
                    replaceFragmentWithToolbar(dtl, "audit.findings.detail.fragment", true);
                } else {
                    setFragment(dtl, "audit.findings.detail.fragment", true);
                }
                return;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(LabelManager.getInstance().getLabel("msgPermissionDenied", 9)).show();
    }
}

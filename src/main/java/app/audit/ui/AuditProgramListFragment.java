package app.audit.ui;

import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.MenuIds;
import app.res2.ResourceIds;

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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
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
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audit.AuditManager;
import app.audit.AuditProgramFilter;
import app.audit.FindingQuery;
import app.audit.findings.AuditFindingListFragment;
import app.calendar.actionitem.ActionItemForm;
import app.calendar.actionitem.ActionItemsFragment;
import app.core.AppContextHolder;
import app.core.AttachmentProvider;
import app.core.BinaryOutboxManager;
import app.core.DatabaseManager;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.LanguageManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.OutboxManager;
import app.core.SecureSettings;
import app.core.SecurityProvider;

import audit.ui.ProtocolSearchFragment;

import com.quarivo.mobilepro.data.audits.AuditActionItemEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingEntity;
import com.quarivo.mobilepro.data.audits.AuditLeadAuditorsEntity;
import com.quarivo.mobilepro.data.audits.AuditLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.LanguageEntity;
import com.quarivo.mobilepro.data.common.ModuleEntity;
import com.quarivo.mobilepro.data.common.OutboxEntity;
import com.quarivo.mobilepro.ui.main.BaseListFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;
import com.quarivo.mobilepro.ui.main.MainFragment;

import java.util.ArrayList;

public class AuditProgramListFragment extends BaseListFragment implements AuditFilterFragment.FilterListener {

    /**
     * Current filter passed to every AuditManager count and lookup; null means no filter. It is
     * set by onFilterApplied, cleared by the reset menu item and by the module-settings broadcast,
     * and read by onPrepareOptionsMenu to decide whether the reset item shows.
     */
    private AuditProgramFilter auditFilter;
    /**
     * Switches the adapter between the full filtered list and the capped filtered-index list.
     * getItemCount, bindAuditProgram and onListItemClick all read it, so it must not change
     * between a count and the lookups made for that count unless the list is refreshed.
     */
    public boolean filterMode;

    public int pendingIndex = 0;
    /**
     * When true, a later resume, list update or calendar source broadcast opens the program named
     * by auditPrgmEntityID; each of those paths resets it to false before opening, so the program
     * is opened once.
     */
    public boolean pendingRefresh = false;

    /**
     * Static copies of the base fragment's typefaces, assigned in onCreateView, so the static view
     * holder class can style its views; they are shared by every instance of this fragment.
     */
    private static Typeface regularFont;
    private static Typeface boldFont;
    /**
     * Inflater saved from onCreateView and reused by the adapter to inflate each row.
     */
    private LayoutInflater layoutInflater;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The base class builds its menu first, then the audit items are added on top and their
        // titles translated.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.audit_program_list_menu, menu);

        ControlTranslator.translateMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layoutInflater = inflater;

        View view = inflater.inflate(LayoutIds.fragment_audit_program_list, container, false);

        // Module 11 supplies the title text; when that module is not found locally, the title
        // falls back to the fixed word Audits.
        ModuleEntity me = ModuleSyncManager.getInstance().getModuleById(11L);

        title =  me == null ? "Audits" : me.AbbreviatedName;

        topProgressBar = view.findViewById(ResourceIds.top_progress_bar);
        bottomProgressBar = view.findViewById(ResourceIds.bottom_progress_bar);
        emptyText = view.findViewById(ResourceIds.empty_text);
        emptyText.setTypeface(regularType);
        recyclerView = view.findViewById(ResourceIds.audit_program_recycler_view);

        // Copied before the adapter is attached, so the typefaces are in place when the first view
        // holder is constructed.
        regularFont = regularType;
        boldFont = boldType;

        // The adapter must exist before updateTitleBar runs further down, since the title includes
        // adapter.getItemCount().
        adapter = new AuditProgramListFragment.AuditProgramAdapter();
        recyclerView.setAdapter(adapter);

        // A bare dialog owned by this fragment; openAuditProgram, the calendar receiver, onPause
        // and onDestroy dismiss it.
        progressDialog = new Dialog(getActivity());

        setupLayoutManager();
        setupSwipeAndTouch(recyclerView);

        ((MainActivity)getActivity()).setBackStackPending(true);

        setHasOptionsMenu(true);
        // Retained across configuration changes, so fields such as auditFilter, filterMode and
        // pendingRefresh survive a rotation while the views are rebuilt here.
        setRetainInstance(true);

        refreshHeader(AuditManager.getInstance().getSyncStatus(), "sync");

        // The activity's bottom navigation bar is hidden while this list is shown.
        LinearLayout nav = getActivity().findViewById(ResourceIds.bottomBar);
        nav.setVisibility(View.GONE);

        updateTitleBar();

        // updateTitleBar has just cleared enableBackArrow on tablets, so after these two checks
        // the back arrow is on only for phones, and on tablets the main pane is hidden instead.
        if(!checkifDeviceIsTablet())
            enableBackArrow = true;

        if(checkifDeviceIsTablet())
            ((MainActivity)getActivity()).setMainVisible(false);

        // Run on every view creation and again from logoutReceiver.
        showDialogForLogOut();

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == ResourceIds.menu_sync) {
            // Before a manual sync, the SQL that AttachmentEntity.deleteInfectedFilesAtModuleLevel
            // builds for the fixed arguments shown is run against the local database.
            DatabaseManager.getInstance().execSql(AttachmentEntity.deleteInfectedFilesAtModuleLevel("406", String.valueOf(11)));
            // The header is switched to sync mode and redrawn with the current status before
            // refreshData(false) and syncPrograms start, in that order.
            visibleTitle = true;
            syncMode = "sync";
            refreshHeader(AuditManager.getInstance().getSyncStatus(), "sync");
            AuditManager.getInstance().refreshData(false);
            AuditManager.getInstance().syncPrograms();
            ((MainActivity) getActivity()).setNavigationFlagO(true);

        } else if (id == ResourceIds.menu_filter) {
            openFilter();

        } else if (id == ResourceIds.menu_reset_filter) {
            // Clearing the filter refreshes the rows, invalidateOptionsMenu makes
            // onPrepareOptionsMenu hide the reset item, and the title count is recomputed from the
            // now unfiltered adapter.
            auditFilter = null;
            refreshList(AuditManager.getInstance().getSyncStatus());
            invalidateOptionsMenu();
            updateTitleBar();

        } else if (id == ResourceIds.menu_action_items) {
            openCapaList();

        } else if (id == ResourceIds.menu_findings) {
            openFindingsList();

        } else if (id == ResourceIds.menu_protocol_search) {
            openProtocolSearch();

        } else if (id == android.R.id.home) {
            // The back arrow returns to the audit landing fragment; navigateBack below ignores its
            // argument and uses the same tag anyway.
            navigateBack("audit.module.landing.fragment");

        } else
            return super.onOptionsItemSelected(item);

        // Every handled item returns true; only unmatched ids reach the base class.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes each receiver registered in onResume. LocalBroadcastManager drops all filters of
        // a receiver in one call, so listUpdatedReceiver's two registrations go with a single
        // unregister. Without this pairing, each resume would add another registration and every
        // update would be handled more than once.
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(getActivity());
        instance.unregisterReceiver(listUpdatedReceiver);
        instance.unregisterReceiver(outboxChangeReceiver);
        instance.unregisterReceiver(moduleSettingsReceiver);
        instance.unregisterReceiver(moduleListReceiver);
        instance.unregisterReceiver(syncStartReceiver);
        instance.unregisterReceiver(logoutReceiver);
        instance.unregisterReceiver(calendarActionReceiver);
        // An open progress dialog is dismissed so it does not outlive the visible fragment.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(ResourceIds.menu_reset_filter);
        // Enable or disable menu items as needed
        if(item != null) {
            // The reset item shows only when a filter is set and does not cover all periods; a
            // null filter or an all-period filter hides it.
            item.setVisible(auditFilter != null && !auditFilter.isAllPeriod());
        }

        // One span instance is reused for every title below; it applies the regular typeface.
        StyledTypefaceSpan new_tf = new StyledTypefaceSpan("", regularType);

        // These three items are fetched by position, not id, so the inflated menu must hold at
        // least eight items with filter at index 6, reset at 7 and manage at 2; reordering the
        // menu resources changes which items get these titles and colours.
        MenuItem item_filter = menu.getItem(6);
        SpannableString s_filter = new SpannableString(LabelManager.getInstance().getLabel("lblFilterList", 9));
        s_filter.setSpan(new ForegroundColorSpan(Color.parseColor("#848E99")), 0, s_filter.length(), 0);
        s_filter.setSpan(new_tf, 0, s_filter.length(), 0);
        item_filter.setTitle(s_filter);

        MenuItem item_reset = menu.getItem(7);
        SpannableString s_reset = new SpannableString(LabelManager.getInstance().getLabel("lblResetFilter", 9));
        s_reset.setSpan(new ForegroundColorSpan(Color.parseColor("#1B838B")), 0, s_reset.length(), 0);
        s_reset.setSpan(new_tf, 0, s_reset.length(), 0);
        item_reset.setTitle(s_reset);

        MenuItem item_manage = menu.getItem(2);
        SpannableString s_manage = new SpannableString(LabelManager.getInstance().getLabel("lblManageAudits", 11));
        s_manage.setSpan(new ForegroundColorSpan(Color.parseColor("#1B838B")), 0, s_manage.length(), 0);
        s_manage.setSpan(new_tf, 0, s_manage.length(), 0);
        item_manage.setTitle(s_manage);

        item = menu.findItem(ResourceIds.menu_protocol_search);
        if(item != null) {
            // With protocol-search permission the item is made visible on phones and left as
            // inflated on tablets; without it the item is hidden on both.
            if (SecurityProvider.getInstance().hasPermission(SecureSettings.formCodeProtocolSearch, 11L, SecureSettings.formCodeProtocolSearch)) {
                if (!checkifDeviceIsTablet())
                    item.setVisible(true);
            } else
                item.setVisible(false);
        }

        item = menu.findItem(ResourceIds.menu_filter);
        MenuItem item1 = menu.findItem(ResourceIds.menu_sync);
        if(item1 != null) {
            // Sync is enabled only when online and module 11 has no pending outbox entries and no
            // binary outbox entries. For example, one queued binary entry disables it and its icon
            // is drawn at alpha 0x7F, about half opacity, instead of 0xFF. mutate() is called
            // first so the alpha change stays on this item's drawable instead of spreading to
            // others sharing the same state.
            boolean enable = HttpClient.getInstance().isConnected() && OutboxManager.getInstance().getPendingCountForModule(11) == 0 && BinaryOutboxManager.getInstance().countByModule(11) == 0;
            item1.setEnabled(enable);
            item1.getIcon().mutate().setAlpha(enable ? 0xFF : 0x7F);
        }

        item1 = menu.findItem(ResourceIds.menu_hidden_option);
        if (item1 != null)
            item1.setVisible(false);

        // These four permission checks drive the visibility below: findings show with view or
        // create-audit permission, action items with manage-finding or export permission.
        boolean canView = SecurityProvider.getInstance().hasPermission(SecureSettings.formCodeView, 11L, 267L);
        boolean canCreateAudit = SecurityProvider.getInstance().hasPermission(SecureSettings.formCodeCreateAudit, 11L, 110412L);
        boolean canManageFinding = SecurityProvider.getInstance().hasPermission(SecureSettings.formCodeManageFinding, 11L, 272L);
        boolean canExport = SecurityProvider.getInstance().hasPermission(SecureSettings.formCodeExport, 11L, 110417L);

        MenuItem item_findings = menu.findItem(ResourceIds.menu_findings);
        SpannableString sAction_Item = new SpannableString(item_findings.getTitle());
        sAction_Item.setSpan(new_tf, 0, sAction_Item.length(), 0);
        item_findings.setTitle(sAction_Item);

        MenuItem item_capa = menu.findItem(ResourceIds.menu_action_items);
        SpannableString sFindings = new SpannableString(item_capa.getTitle());
        sFindings.setSpan(new_tf, 0, sFindings.length(), 0);
        item_capa.setTitle(sFindings);

        item_findings.setVisible(canView || canCreateAudit);
        item_capa.setVisible(canManageFinding || canExport);

        // item still holds the filter menu item from the findItem call above; its title gets the
        // regular typeface last.
        SpannableString mFilter = new SpannableString(item.getTitle());
        mFilter.setSpan(new_tf, 0, mFilter.length(), 0);
        item.setTitle(mFilter);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The header is redrawn in sync mode on each resume, and the activity is told by broadcast
        // that home is selected.
        refreshHeader(AuditManager.getInstance().getSyncStatus(), "sync");
        sendHomeIconUpdate();

        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(getActivity());
        // listUpdatedReceiver is registered under two actions; its onReceive checks for the
        // list-updated one.
        instance.registerReceiver(listUpdatedReceiver,
                new IntentFilter("com.quarivo.auditprogram.notification.listupdated"));
        instance.registerReceiver(listUpdatedReceiver,
                new IntentFilter("com.quarivo.audit.notification.lookupsupdated"));
        instance.registerReceiver(calendarActionReceiver,
                new IntentFilter("com.quarivo.calendarentity.notification.calendarsourceactionitem"));
        instance.registerReceiver(outboxChangeReceiver,
                new IntentFilter("com.quarivo.outbox.manager.notification.change"));
        instance.registerReceiver(moduleSettingsReceiver,
                new IntentFilter("com.quarivo.module.manager.notification.settings.updated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(moduleListReceiver,
                new IntentFilter("com.quarivo.moduleprovider.notification.list.updated"));
        instance.registerReceiver(syncStartReceiver,
                new IntentFilter("com.quarivo.binaryoutboxmanager.startsync"));
        instance.registerReceiver(logoutReceiver,
                new IntentFilter("com.quarivo.mobilepro.counter"));

        // A deferred program open is completed here only if the list already has rows; otherwise
        // pendingRefresh stays set and listUpdatedReceiver or calendarActionReceiver finishes it
        // once data arrives.
        if(pendingRefresh && adapter.getItemCount() > 0) {
            pendingRefresh = false;
            openProgramById(auditPrgmEntityID, false);
        }
    }

    ///
    // adapt
    //
    private class AuditProgramAdapter extends SelectableAdapter {

        /**
         * The today and yesterday labels and the current language are read once when the adapter
         * is built and passed to AppUtils.formatDateLabel for every row.
         */
        private final String todayLabel;
        private final String yesterdayLabel;
        private final int titleColor = getResources().getColor(ColorIds.list_title_color);
        private LanguageEntity language;

        AuditProgramAdapter() {
            todayLabel = LabelManager.getInstance().getLabel("lblToday", 9);
            yesterdayLabel = LabelManager.getInstance().getLabel("lblYesterday", 9);
            language = LanguageManager.getInstance().getCurrentLanguage();
        }

        /**
         * Rows are never selectable and select does nothing, so selection handling in the base
         * adapter has no effect on this list.
         */
        @Override
        public boolean canSelect(int i) {
            return false;
        }

        @Override
        public void select(int i) {
        }

        @Override
        public AuditProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is a layout id, because getItemViewType returns the row layout for every
            // position, so every row inflates the same layout.
            View v = layoutInflater.inflate(viewType, parent, false);
            return new AuditProgramViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAuditProgram((AuditProgramViewHolder)holder, position);
        }

        @Override
        public int getItemCount() {
             // Filter mode shows at most five rows. For example, 12 matches give 5 rows.
             // bindAuditProgram and onListItemClick must use the same mode to look up a position, or
             // a row binds a program that this count never covered.
             if (filterMode) {
                int count = AuditManager.getInstance().countRecentIncidents(auditFilter).intValue();
                if (count > 5) {
                    return 5;
                }
                return count;
            }

            // Outside filter mode the count is the number of programs matching auditFilter, with
            // no cap.
            return AuditManager.getInstance().countAuditProgramsWithFilter(auditFilter).intValue();
        }

        @Override
        public int getItemViewType(int position) {
            return LayoutIds.audit_program_list_item;
        }

        ///
        // bind
        //
        public void bindAuditProgram(AuditProgramViewHolder holder, int pos) {

            // Fills a row from the program at this position, chosen with the same filterMode rule
            // as getItemCount. Each call runs several local SQL counts and, for programs without
            // attachments of their own, scans all of the program's questions, findings and action
            // items, so binding cost grows with the program's child rows. When no program is found
            // the holder keeps whatever it showed before.
            AuditManager am = AuditManager.getInstance();
            LabelManager lm = LabelManager.getInstance();
            AuditProgramEntity p;

            if (!filterMode)
                p = am.findProgramByIndex((long) pos, auditFilter);
            else
                p = am.findProgramByFilteredIndex((long) pos, auditFilter);

            if (p != null) {
                holder.titleText.setText(p.AuditTitle);

                // A missing or empty internal id shows as a dash.
                if (p.AuditInternalId == null || p.AuditInternalId.equalsIgnoreCase(""))
                    holder.internalIdText.setText("-");
                else
                    holder.internalIdText.setText(p.AuditInternalId);

                holder.programTypeText.setText(am.getLookupDescription(p.ProgramTypeId, AuditLookupEntity.AUDIT_LOOKUP_PROGRAM_TYPES));
                holder.startDateText.setText(AppUtils.formatDateLabel(p.ProgramStartDate, language, todayLabel, yesterdayLabel));

                holder.questionLabel.setText(LabelManager.getInstance().getLabel("lblQuestionAnswer", 11) + " : ");
                holder.findingLabel.setText(LabelManager.getInstance().getLabel("lblFindings", 11) + " : ");
                holder.actionItemLabel.setText(LabelManager.getInstance().getLabel("lblActionItems", 6) + " : ");

                // A program with Id 0 or with rows still in the outbox for its EntityId gets the
                // unsynced status background and card colour; the frame uses the normal card
                // background in both cases.
                if (AppUtils.objectsEqual(p.Id, 0L) || hasUnsyncedData(p)) {
                    Log.v("TAGCheck", "unSync");
                    holder.statusLayout.setBackgroundResource(DrawableRes.status_unsynced_background);
                    holder.card.setCardBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.unsynced_card_background));
                    holder.cardFrame.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.card_background));
                } else {
                    holder.statusLayout.setBackgroundResource(DrawableRes.status_synced_background);
                    holder.card.setCardBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.card_background));
                    holder.cardFrame.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.card_background));
                }

                // The prefix depends on AuditTypeId: 1000 gives the protocol label, any other
                // value the site-audit label. A SubTypeDataId of 1000, 1001, 1002 or 1003 appends
                // the by-department, by-employee, by-asset or by-contractor label in brackets; for
                // example a site audit with 1001 shows the site-audit label followed by the
                // by-employee label. Other non-zero values leave subTypeText unchanged, and a null
                // or zero value shows a plain label, which for type 1000 is the corporate-audit
                // label.
                if (p.AuditTypeId.longValue() == 1000L) {
                    if (p.SubTypeDataId != null && p.SubTypeDataId != 0) {
                        if (p.SubTypeDataId == 1000L) {
                            holder.subTypeText.setText(lm.getLabel("lblProtocol", 11) + " (" + lm.getLabel("lblByDepartment", 11) + ")");
                        } else if (p.SubTypeDataId == 1001L) {
                            holder.subTypeText.setText(lm.getLabel("lblProtocol", 11) + " (" + lm.getLabel("lblByEmployee", 11) + ")");
                        } else if (p.SubTypeDataId == 1002L) {
                            holder.subTypeText.setText(lm.getLabel("lblProtocol", 11) + " (" + lm.getLabel("lblByAsset", 11) + ")");
                        } else if (p.SubTypeDataId == 1003L) {
                            holder.subTypeText.setText(lm.getLabel("lblProtocol", 11) + " (" + lm.getLabel("lblByContractor", 11) + ")");
                        }
                    } else {
                        holder.subTypeText.setText(lm.getLabel("lblCorporateAudit", 11));
                    }
                } else {
                    if (p.SubTypeDataId != null && p.SubTypeDataId != 0) {
                        if (p.SubTypeDataId == 1000L) {
                            holder.subTypeText.setText(lm.getLabel("lblSiteAudit", 11) + " (" + lm.getLabel("lblByDepartment", 11) + ")");
                        } else if (p.SubTypeDataId == 1001L) {
                            holder.subTypeText.setText(lm.getLabel("lblSiteAudit", 11) + " (" + lm.getLabel("lblByEmployee", 11) + ")");
                        } else if (p.SubTypeDataId == 1002L) {
                            holder.subTypeText.setText(lm.getLabel("lblSiteAudit", 11) + " (" + lm.getLabel("lblByAsset", 11) + ")");
                        } else if (p.SubTypeDataId == 1003L) {
                            holder.subTypeText.setText(lm.getLabel("lblSiteAudit", 11) + " (" + lm.getLabel("lblByContractor", 11) + ")");
                        }
                    } else {
                        holder.subTypeText.setText(lm.getLabel("lblSiteAudit", 11));
                    }
                }

                // The icon combines two flags, protocol-driven or not and recurring or not, giving
                // four possible images.
                if (AppUtils.isTrue(p.IsProtocolDriven)) {
                    if(AppUtils.isTrue(p.RecurrenceAudit)) {
                        holder.statusIcon.setImageResource(DrawableRes.ic_protocol_recurring);
                    } else {
                        holder.statusIcon.setImageResource(DrawableRes.ic_protocol);
                    }
                } else {
                    if(AppUtils.isTrue(p.RecurrenceAudit)) {
                        holder.statusIcon.setImageResource(DrawableRes.ic_audit_recurring);
                    } else {
                        holder.statusIcon.setImageResource(DrawableRes.ic_audit);
                    }
                }

                // syncIcon is shown only when AuditManager reports the program complete.
                if (am.isProgramComplete(p.EntityId)) {
                    holder.syncIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.syncIcon.setVisibility(View.GONE);
                }

                // auditTypeText compares AuditTypeId with TYPE_CORPORATE; non-corporate programs
                // get a departmental suffix when IsAuditDepartmental is set.
                if (AuditProgramEntity.TYPE_CORPORATE.equals(p.AuditTypeId))
                    holder.auditTypeText.setText(lm.getLabel("lblCorporateAudit", 11));
                else {
                    if (p.IsAuditDepartmental)
                        holder.auditTypeText.setText(lm.getLabel("lblSiteAudit", 11) + "(" + lm.getLabel("lblDepartmental", 11) + ")");
                    else
                        holder.auditTypeText.setText(lm.getLabel("lblSiteAudit", 11));
                }

                // Findings are counted only where CanRead = 1, while action items further down are
                // counted by ParentSourceUID with no read condition.
                long count = queryCount("select count(*) from auditfinding where CanRead = 1 AND AuditProgramEntityId='" + p.EntityId + "'");

                holder.findingCount.setText(String.valueOf(count));

                count = queryCount("select count(*) from calendaractionitem where ParentSourceUID='" + p.EntityId + "'");
                holder.actionItemCount.setText(String.valueOf(count));

                // Only protocol-driven rows show question progress. qcount counts answered
                // questions whose comment is not mandatory, where answered means an answer id
                // above 0 with IsResponded set, or a non-blank text response on a free-text
                // question. qcount2 counts the program's loaded questions in applicable sections
                // whose sub type matches or is unset on either side. For example, 4 answered of 10
                // applicable shows 4 / 10.
                if (p.IsProtocolDriven) {
                    holder.questionLabel.setVisibility(View.VISIBLE);
                    holder.questionProgressText.setVisibility(View.VISIBLE);
                    holder.extraLayout.setVisibility(View.VISIBLE);
                    long qcount = queryCount("select count(*) from auditquestion where AuditProgramEntityId='" + p.EntityId + "' and IsQuestionCommentMandatoryYN=0  and "+
                            " ((AnswerId>0 and IsResponded=1) or((length (trim(QuestionTextReponse))> 0)and FreeTextResponseYN=1))");
                    long qcount2 = am.countQuestions("select * from auditquestion a where a.AuditProgramEntityId='" + p.EntityId + "' and " +
                            "exists(SELECT 1 FROM auditsection aq WHERE aq.SectionApplicability =1 AND a.IsQuestionLoaded = 1 AND aq.ProgramUID='" + p.EntityId + "'" +
                            "AND aq.Id=a.SectionId AND (aq.SubTypeDataId is null OR a.SubTypeDataId is null OR aq.SubTypeDataId=a.SubTypeDataId ))");

                    holder.questionProgressText.setText(qcount + " / " + qcount2);
                } else {
                    holder.questionProgressText.setVisibility(View.GONE);
                    holder.questionLabel.setVisibility(View.GONE);
                    holder.extraLayout.setVisibility(View.GONE);
                }

                // The auditor text starts with a comma and names the current user when the user is
                // among the lead auditors, otherwise the first lead auditor, adding in brackets
                // how many other ids employeeIds (the result of removeDuplicates) holds. For
                // example, lead auditors 7 and 9 with current user 9 give two ids, so the text is
                // a comma, the user's full name and (1). With no lead auditors the text stays
                // empty.
                Long employeeId = SecurityProvider.getInstance().getCurrentUser().Id;
                Boolean hasRecord = false;

                ArrayList<AuditLeadAuditorsEntity> leadAuditors = am.getLeadAuditors(p.EntityId);

                ArrayList<Long> auditors = new ArrayList<Long>();

                for(AuditLeadAuditorsEntity e : leadAuditors) {
                    auditors.add(e.Id);
                }

                ArrayList<Long> employeeIds = AppUtils.removeDuplicates(auditors);

                for(AuditLeadAuditorsEntity e : leadAuditors) {
                    if(AppUtils.objectsEqual(e.Id, employeeId)) {
                        hasRecord = true;
                        break;
                    }
                }

                // Cleared first because holders are recycled and some branches below set no text.
                holder.auditorsText.setText("");
                if(hasRecord) {
                    if(employeeIds.size() == 1) {
                        holder.auditorsText.setText(String.format(", " + SecurityProvider.getInstance().getCurrentUser().FullName));
                    } else if(employeeIds.size() > 1) {
                        holder.auditorsText.setText(String.format(", " + SecurityProvider.getInstance().getCurrentUser().FullName) + " (" + String.valueOf((employeeIds.size() - 1)) + ")");
                    }
                } else if(employeeIds.size() > 0) {
                    AuditLeadAuditorsEntity auditor = leadAuditors.get(0);

                    if(employeeIds.size() == 1) {
                        holder.auditorsText.setText(String.format(", " + auditor.Description));
                    } else if(leadAuditors.size() > 1) {
                        holder.auditorsText.setText(String.valueOf(", " + auditor.Description) + " (" + String.valueOf((employeeIds.size() - 1)) + ")");
                    }
                }

                // The closed action item image is used when the program has any action item with
                // status id '1003'; with no action items, or none with that status, the default
                // image is used.
                count = queryCount("select count(*) from calendaractionitem where ParentSourceUID='" + p.EntityId + "'");

                if (count > 0) {
                    count = queryCount("select count(*) from calendaractionitem where ParentSourceUID='" + p.EntityId + "' and ActionItemStatusId='1003'");

                    if (count > 0)
                        holder.actionItemIcon.setImageResource(DrawableRes.ic_action_item_closed);
                    else
                        holder.actionItemIcon.setImageResource(DrawableRes.ic_action_item);
                } else {
                    holder.actionItemIcon.setImageResource(DrawableRes.ic_action_item);
                }

                // The default drawable and no tint are restored first, since holders are recycled.
                // If the program owns attachments the icon shows, switching to the red pending
                // image when AttachmentProvider counts any for it. Otherwise the icon is hidden
                // unless a question, finding or action item of the program has a pending count,
                // which shows the pending image, or, with none pending, owns attachments, which
                // shows the default image tinted #0875E1.
                count = queryCount("select count(*) from attachments where OwnerEntityId='" + p.EntityId + "'");
                holder.attachmentIcon.setImageDrawable(holder.attachmentDefault);
                holder.attachmentIcon.clearColorFilter();

                if (count > 0) {
                    holder.attachmentIcon.setVisibility(View.VISIBLE);

                    long pending = AttachmentProvider.getInstance().countByOwnerEntityIdAll(p.EntityId).longValue();
                    if (pending > 0) {
                        holder.attachmentIcon.setImageResource(DrawableRes.ic_attachment_pending);
                        holder.attachmentIcon.setColorFilter(Color.RED);
                    }
                } else {
                    holder.attachmentIcon.setVisibility(View.INVISIBLE);

                    boolean pendingQ = hasQuestionPendingSync("select * from auditquestion where AuditProgramEntityId='" + p.EntityId + "'");
                    boolean pendingF = hasFindingPendingSync("select * from auditfinding where AuditProgramEntityId='" + p.EntityId + "'");
                    boolean pendingA = hasActionItemPendingSync("select * from calendaractionitem where ParentSourceUID='" + p.EntityId + "'");

                    if (pendingQ || pendingF || pendingA) {
                        holder.attachmentIcon.setVisibility(View.VISIBLE);
                        holder.attachmentIcon.setImageResource(DrawableRes.ic_attachment_pending);
                    }

                    if (!pendingQ && !pendingF && !pendingA) {
                        boolean questions = hasQuestionAttachments("select * from auditquestion where AuditProgramEntityId='" + p.EntityId + "'");
                        boolean findings = hasFindingAttachments("select * from auditfinding where AuditProgramEntityId='" + p.EntityId + "'");
                        boolean actions = hasActionItemAttachments("select * from calendaractionitem where ParentSourceUID='" + p.EntityId + "'");

                        if (questions || findings || actions) {
                            holder.attachmentIcon.setVisibility(View.VISIBLE);
                            holder.attachmentIcon.setColorFilter(Color.parseColor("#0875E1"));
                        }
                    }
                }
            }
        }
    }

    ///
    // view holder
    //
    private static class AuditProgramViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of one row, looked up once per inflated row. The class is static, so it reaches
         * the fragment's typefaces only through the static boldFont and regularFont fields.
         */
        final ImageView statusIcon;
        final ImageView syncIcon;
        final TextView titleText;
        final TextView internalIdText;
        final TextView programTypeText;
        final TextView subTypeText;
        final TextView auditTypeText;
        final TextView startDateText;
        final LinearLayout statusLayout;
        final CardView card;
        final FrameLayout cardFrame;
        final ImageView attachmentIcon;
        /**
         * The layout's original attachment drawable, kept so binding can put it back after a
         * recycled row showed the pending image.
         */
        final Drawable attachmentDefault;
        final TextView actionItemCount;
        final TextView findingCount;
        final TextView questionProgressText;
        final ImageView actionItemIcon;
        final TextView questionLabel;
        final TextView findingLabel;
        final TextView auditorsText;
        TextView actionItemLabel;
        LinearLayout extraLayout;

        public AuditProgramViewHolder(View view) {
            super(view);

            statusIcon = view.findViewById(ResourceIds.program_icon);
            syncIcon = view.findViewById(ResourceIds.sync_icon);
            titleText = view.findViewById(ResourceIds.program_title);
            titleText.setTypeface(boldFont);
            internalIdText = view.findViewById(ResourceIds.program_internal_id);
            internalIdText.setTypeface(regularFont);
            programTypeText = view.findViewById(ResourceIds.program_type);
            programTypeText.setTypeface(regularFont);
            subTypeText = view.findViewById(ResourceIds.program_sub_type);
            subTypeText.setTypeface(regularFont);
            auditTypeText = view.findViewById(ResourceIds.audit_type);
            auditTypeText.setTypeface(regularFont);
            startDateText = view.findViewById(ResourceIds.program_start_date);
            startDateText.setTypeface(regularFont);
            statusLayout = view.findViewById(ResourceIds.status_layout);
            card = view.findViewById(ResourceIds.program_card);
            cardFrame = view.findViewById(ResourceIds.card_frame);
            attachmentIcon = view.findViewById(ResourceIds.attachment_icon);
            attachmentDefault = attachmentIcon.getDrawable();
            actionItemCount = view.findViewById(ResourceIds.action_item_count);
            actionItemCount.setTypeface(boldFont);
            findingCount = view.findViewById(ResourceIds.finding_count);
            findingCount.setTypeface(boldFont);
            questionProgressText = view.findViewById(ResourceIds.question_progress);
            questionProgressText.setTypeface(boldFont);
            actionItemIcon = view.findViewById(ResourceIds.action_item_icon);
            questionLabel = view.findViewById(ResourceIds.question_label);
            questionLabel.setTypeface(regularFont);
            findingLabel = view.findViewById(ResourceIds.finding_label);
            findingLabel.setTypeface(regularFont);
            actionItemLabel = view.findViewById(ResourceIds.action_item_label);
            auditorsText = view.findViewById(ResourceIds.auditors_text);
            actionItemLabel.setTypeface(regularFont);
            auditorsText.setTypeface(regularFont);
            extraLayout = view.findViewById(ResourceIds.extra_layout);

            // Question views start hidden; binding shows them only for protocol-driven programs.
            questionLabel.setVisibility(View.GONE);
            questionProgressText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onScrollUp() {
        // Pull-up starts downloadPrograms and pull-down starts downloadAuditPrograms below; both
        // set download mode before redrawing the header, and on tablets ask the left pane to
        // update its open finding count.
        AuditManager.getInstance().downloadPrograms();
        syncMode = "download";
        refreshHeader(AuditManager.getInstance().getSyncStatus(), "download");
        ((MainActivity)getActivity()).setNavigationFlagO(true);
        sendOpenFindingCount();
    }

    @Override
    protected void onScrollDown() {
        AuditManager.getInstance().downloadAuditPrograms();
        syncMode = "download";
        refreshHeader(AuditManager.getInstance().getSyncStatus(), "download");
        ((MainActivity) getActivity()).setNavigationFlagO(true);
        sendOpenFindingCount();
    }

    ///
    // onItemClick
    //
    @Override
    protected void onListItemClick(int position) {
        // Looks up the tapped program with the same filterMode rule as the adapter, then opens it,
        // refuses it or reports that a sync is in progress.
        AuditProgramEntity p;

        // Cleared on every tap; the sync menu item sets it back to true.
        visibleTitle = false;

        if (!filterMode)
            p = AuditManager.getInstance().findProgramByIndex((long) position, auditFilter);
        else
            p = AuditManager.getInstance().findProgramByFilteredIndex((long) position, auditFilter);

        // A protocol-driven program locked by its start date opens read-only for a user who may
        // view it. This happens before the connectivity check.
        if(p != null && p.IsProtocolDriven) { // Audit Protocol
            if (AuditManager.getInstance().isQuestionnaireLockedByDate(p.ProgramStartDate) && AppUtils.isTrue(p.CanView)) {
                openAuditItem(p);
                return;
            }
        }

        // The program opens when it is missing (which then falls to the permission dialog), when
        // the device is offline, or when online with a non-zero Id and nothing in the outbox for
        // it. For example, an online tap on a program with Id 0 skips this branch and shows the
        // sync-in-progress toast, while the same tap offline opens it.
        if (p == null || !HttpClient.getInstance().isConnected() || (HttpClient.getInstance().isConnected() && p.Id != null && p.Id != 0 && !hasUnsyncedData(p))) {
            if (p != null && AppUtils.isTrue(p.CanView)) {
                // Protocol-driven programs go to the detail screen with the save and
                // pending-question flags set and the stored previous index reset to -1; others go
                // to the findings list filtered to this program.
                if (AppUtils.isTrue(p.IsProtocolDriven)) {
                    AuditModuleDetailFragment nextFrag = new AuditModuleDetailFragment();
                    nextFrag.auditProgram = p;
                    nextFrag.saveFlag = true;

                    nextFrag.questionPending = true;
                    SecureSettings.getInstance().setConfigValue("PreviousIndex", String.valueOf(-1));

                    if(checkifDeviceIsTablet()) {
                        isEnableBackArrow = true;
                        replaceFragmentWithToolbar(nextFrag, "audit.module.item.fragment", true);
                    }
                    else
                        setFragment(nextFrag, "audit.module.item.fragment", true);
                } else {
                    openFindingsFragment(p, false);
                }
            } else {
                // The dialog's only button closes it; its empty listener adds no other action.
                new AlertDialog.Builder(getActivity())
                        .setMessage(LabelManager.getInstance().getLabel("msgPermissionDenied", 9))
                        .setTitle("Mobile Pro")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        } else if(HttpClient.getInstance().isConnected() && (p.Id == null || p.Id == 0 || hasUnsyncedData(p))) {
            showToast(LabelManager.getInstance().getLabel("lblSyncinprogress", 9));
        }
    }

    /**
     * Shows msg in the custom toast layout near the top of the screen: gravity 48 is Gravity.TOP,
     * with a 100 pixel vertical offset. The bold font is loaded from the app's assets on every
     * call into a local variable that shadows the static boldFont field.
     */
    public void showToast(String msg) {
        Toast toast = new Toast(getActivity());

        Context context = AppContextHolder.getInstance().getContext();

        Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/gilroy-bold.otf");

        View toastView;
        toastView = getLayoutInflater().inflate(LayoutIds.customToast, null);
        TextView text = toastView.findViewById(ResourceIds.toastText);
        text.setText(msg);
        text.setTypeface(boldFont);

        toast.setView(toastView);
        toast.setGravity(48, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    ///
    // response attachments
    //
    public Boolean hasQuestionAttachments(String query) {
        // Runs query, builds a question entity from each row and returns true when any of them
        // owns at least one attachment row. Every row is checked, with no early exit; a null query
        // or an empty result returns false, and the cursor is closed in finally even if an entity
        // constructor throws.
        Boolean hasAttachments = false;
        if (query != null) {
            Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
            try {
                while (cursor.moveToNext()) {
                    AuditQuestionEntity p = new AuditQuestionEntity(cursor);
                    long count = queryCount("select count(*) from attachments where OwnerEntityId='" + p.EntityId + "'");
                    if (count > 0)
                        hasAttachments = true;
                }
            } finally {
                cursor.close();
            }
        }
        return hasAttachments;
    }

    public Boolean hasFindingAttachments(String query) {

        // Same scan as hasQuestionAttachments, with each row read as a finding.
        Boolean hasAttachments = false;
        if (query != null) {
            Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
            try {
                while (cursor.moveToNext()) {
                    AuditFindingEntity p = new AuditFindingEntity(cursor);
                    long count = queryCount("select count(*) from attachments where OwnerEntityId='" + p.EntityId + "'");
                    if (count > 0)
                        hasAttachments = true;
                }
            } finally {
                cursor.close();
            }
        }
        return hasAttachments;
    }

    public Boolean hasActionItemAttachments(String query) {

        // Same scan as hasQuestionAttachments, with each row read as an action item.
        Boolean hasAttachments = false;
        if (query != null) {
            Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
            try {
                while (cursor.moveToNext()) {
                    AuditActionItemEntity p = new AuditActionItemEntity(cursor);
                    long count = queryCount("select count(*) from attachments where OwnerEntityId='" + p.EntityId + "'");
                    if (count > 0)
                        hasAttachments = true;
                }
            } finally {
                cursor.close();
            }
        }
        return hasAttachments;
    }

    ///
    // pending sync
    //
    public Boolean hasQuestionPendingSync(String query) {

        // Returns true when AttachmentProvider.countByOwnerEntityIdAll is positive for any
        // question row of query; a null query or no rows gives false. The variable name
        // hasAttachments holds that pending result.
        Boolean hasAttachments = false;
        if (query != null) {
            Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
            try {
                while (cursor.moveToNext()) {
                    AuditQuestionEntity p = new AuditQuestionEntity(cursor);
                    long pending = AttachmentProvider.getInstance().countByOwnerEntityIdAll(p.EntityId).longValue();
                    if (pending > 0)
                        hasAttachments = true;
                }
            } finally {
                cursor.close();
            }
        }
        return hasAttachments;
    }

    public Boolean hasFindingPendingSync(String query) {

        // Same pending check as hasQuestionPendingSync, with each row read as a finding.
        Boolean hasAttachments = false;
        if (query != null) {
            Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
            try {
                while (cursor.moveToNext()) {
                    AuditFindingEntity p = new AuditFindingEntity(cursor);
                    long pending = AttachmentProvider.getInstance().countByOwnerEntityIdAll(p.EntityId).longValue();
                    if (pending > 0)
                        hasAttachments = true;
                }
            } finally {
                cursor.close();
            }
        }
        return hasAttachments;
    }

    public Boolean hasActionItemPendingSync(String query) {

        // Same pending check as hasQuestionPendingSync, with each row read as an action item.
        Boolean hasAttachments = false;
        if (query != null) {
            Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
            try {
                while (cursor.moveToNext()) {
                    AuditActionItemEntity p = new AuditActionItemEntity(cursor);
                    long pending = AttachmentProvider.getInstance().countByOwnerEntityIdAll(p.EntityId).longValue();
                    if (pending > 0)
                        hasAttachments = true;
                }
            } finally {
                cursor.close();
            }
        }
        return hasAttachments;
    }

    public Long queryCount(String query) {
        // Returns the first column of the first row as a long, or 0 when the query yields no rows;
        // for a count(*) query that is the count itself, so three matching findings return 3.
        Long cnt = 0L;
        Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
        try {
            if (cursor.moveToNext())
                cnt = cursor.getLong(0);
        } finally {
            cursor.close();
        }
        return cnt;
    }

    @Override
    public void onFilterApplied(AuditProgramFilter filter) {
        // Called back by AuditFilterFragment with the chosen filter, which may be null; the list
        // is refreshed with it at once.
        auditFilter = filter;
        refreshList(AuditManager.getInstance().getSyncStatus());
    }

    ///
    // goBackStack
    //
    @Override
    protected void navigateBack(String tag) {
        // The tag argument is ignored; back always returns to the audit landing fragment.
        super.navigateBack("audit.module.landing.fragment");
    }

    ///
    // protocol search
    //
    private void openProtocolSearch() {

        // The cached search value is removed so the search screen starts empty; tablets push it
        // with the toolbar, phones as a plain replacement.
        ProtocolSearchFragment searchFragment = new ProtocolSearchFragment();
        ObjectCache.getInstance().remove("protocol_search_value");
        if(checkifDeviceIsTablet())
            replaceFragmentWithToolbar(searchFragment, "audit.protocol.list.fragment", true);
        else
            replaceFragment(searchFragment, "audit.protocol.list.fragment", true);
    }

    ///
    // capa
    //
    private void openCapaList() {

        // Opens the action items list for module 11 with the corporate audit source and a back
        // arrow; on tablets the left pane is also told that action items were chosen.
        ActionItemsFragment nextFrag = new ActionItemsFragment();

        nextFrag.enableBackArrow = true;
        nextFrag.sourceModule = ActionItemForm.corpAuditModule;
        nextFrag.moduleId = 11L;
        nextFrag.fromLanding = false;
        nextFrag.navigatedFromAuditScreen = true;

        if(checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(nextFrag, "capa.list.fragment", true);
            Intent intent = new Intent("com.quarivo.tab.leftpane.update.count");
            intent.putExtra("ActionItem_Click", "true");
            LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
        } else
            replaceFragment(nextFrag, "capa.list.fragment", true);
    }

    ///
    // findings
    //
    private void openFindingsList() {
        // The menu path opens findings unfiltered and counts as fromNotification, which on tablets
        // keeps navigation visible and notifies the left pane.
        openFindingsFragment(null, true);
    }

    private void openFindingsFragment(AuditProgramEntity program, Boolean fromNotification) {
        AuditFindingListFragment nextFrag = new AuditFindingListFragment();
        nextFrag.enableBackArrow = true;

        // With a program, the findings list is filtered to its EntityId, Id and AuditTypeId.
        if (program != null) {
            FindingQuery query = new FindingQuery();
            query.setAuditProgramEntityId(program.EntityId);
            query.setAuditId(program.Id);
            query.setAuditTypeId(program.AuditTypeId);

            nextFrag.setFilter(query);
            nextFrag.isFiltered = true;
        }

        if(checkifDeviceIsTablet()) {
            if (fromNotification) {
                nextFrag.navHidden = false;
                Intent intent = new Intent("com.quarivo.tab.leftpane.update.count");
                intent.putExtra("AuditFinding_Click", "true");
                LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
            } else {
                // When opened for a single program on a tablet, this fragment's back arrow is
                // enabled and the next screen's navigation is hidden.
                enableBackArrow = true;
                nextFrag.navHidden = true;
            }
            replaceFragmentWithToolbar(nextFrag, "audit.findings.list.fragment", true);
        } else
            setFragment(nextFrag, "audit.findings.list.fragment", true);
    }

    private void sendHomeIconUpdate() {
        // Tells the activity by local broadcast that home is selected, with calendar selection and
        // scan hiding off; the extras are the strings true and false, not booleans.
        Intent intent = new Intent("com.quarivo.update.icon");
        intent.putExtra("HOME_SELECTED", "true");
        intent.putExtra("CALENDAR_SELECTION", "false");
        intent.putExtra("HIDE_SCAN", "false");
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }

    ///
    // updateTitleBar
    //
    private void updateTitleBar() {
        // Sends the title with the adapter's current row count, for example the module title
        // followed by (12); in filter mode the count is capped at 5 by getItemCount. On tablets
        // the back arrow is cleared each time.
        if(checkifDeviceIsTablet())
            enableBackArrow = false;

        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        intent.putExtra("key_title" , title + " (" + adapter.getItemCount() + ")");
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }

    ///
    // openFilter
    //
    private void openFilter() {
        // The filter screen receives the current filter, possibly null, and this fragment as
        // listener, so its result comes back through onFilterApplied.
        AuditFilterFragment nextFrag = new AuditFilterFragment();
        nextFrag.setListener3(this);
        nextFrag.setFilter(auditFilter);

        if(checkifDeviceIsTablet()) {
            isEnableBackArrow = true;
            nextFrag.enableBackArrow = true;
            replaceFragmentWithToolbar(nextFrag, "audit.module.filter.fragment", true);
        } else
            setFragment(nextFrag, "audit.module.filter.fragment", true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // progressDialog is null if onCreateView never ran.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void openProgramById(String id, boolean childList) {
        // Opens the program found by the lower-cased id through openAuditProgram; nothing happens
        // while auditPrgmEntityID is null or empty.
        if(auditPrgmEntityID != null && !auditPrgmEntityID.equalsIgnoreCase("")) {
            AuditProgramEntity program = AuditManager.getInstance().getAuditProgramByEntityId(id.toLowerCase());
            openAuditProgram(program);
        }
    }

    // Returns to the home screen when the audit module is no longer available
    private void ensureModuleAvailable(int moduleId) {
        // A missing module clears the whole back stack before the main fragment replaces this one.
        ModuleEntity me = ModuleSyncManager.getInstance().getModuleById((long) moduleId);
        if (me == null) {
            ((MainActivity) getActivity()).popAllFragments();
            replaceFragment(new MainFragment(), "Main", true);
        }
    }

    private Boolean hasUnsyncedData(AuditProgramEntity program) {
        // True when OutboxEntity.listOfAuditUnSyncData returns a non-empty list for the program's
        // EntityId; a null program or a null or empty list gives false. Both the row colours and
        // the tap rule depend on it.
        Boolean hasData = false;
        if(program != null) {
            ArrayList<OutboxEntity> entities = OutboxEntity.listOfAuditUnSyncData(program.EntityId);

            if (entities != null && entities.size() > 0)
                hasData = true;
        }
        return hasData;
    }

    private void openAuditItem(AuditProgramEntity program) {
        // Read-only route for protocol programs locked by their start date: the detail screen gets
        // the lock and read-only flags, the title, and the program's items and entries loaded up
        // front from AuditManager.
        AuditModuleDetailFragment nextFrag = new AuditModuleDetailFragment();
        nextFrag.lockedByDate = true;
        nextFrag.readOnly = true;
        nextFrag.auditProgramTitle = program.AuditTitle;
        nextFrag.auditProgram = program;
        nextFrag.programItems = AuditManager.getInstance().getProgramItems(program.EntityId);
        nextFrag.programEntries = AuditManager.getInstance().getProgramEntries(program.EntityId);

        if(checkifDeviceIsTablet())
            replaceFragmentWithToolbar(nextFrag, "audit.module.item.fragment", true);
        else
            replaceFragment(nextFrag, "audit.module.item.fragment", true);
    }

    private void openAuditProgram(AuditProgramEntity program) {
        // Opens a program from a deferred request. It dismisses the progress dialog first, then
        // follows the same routes as a tap but without the connectivity or outbox checks: protocol
        // detail, filtered findings list, or the permission dialog for a null program or one
        // without CanView.
        progressDialog.dismiss();
        if (program != null && AppUtils.isTrue(program.CanView)) {
            if (AppUtils.isTrue(program.IsProtocolDriven)) { // Audit Protocol
                // pendingRefresh is cleared again on both open routes, so a later broadcast does
                // not reopen the same program.
                pendingRefresh = false;

                AuditModuleDetailFragment nextFrag = new AuditModuleDetailFragment();
                nextFrag.auditProgram = program;
                nextFrag.saveFlag = true;

                nextFrag.questionPending = true;
                // Written the same way in onListItemClick; both entry paths to the detail screen keep
                // this value in step.
                SecureSettings.getInstance().setConfigValue("PreviousIndex", String.valueOf(-1));

                if(checkifDeviceIsTablet()) {
                    isEnableBackArrow = true;
                    replaceFragmentWithToolbar(nextFrag, "audit.module.item.fragment", true);
                }
                else
                    setFragment(nextFrag, "audit.module.item.fragment", true);
            } else {
                pendingRefresh = false;
                openFindingsFragment(program, false);
            }
        } else {
            new AlertDialog.Builder(getActivity())
                    .setMessage(LabelManager.getInstance().getLabel("msgPermissionDenied", 9))
                    .setTitle("Mobile Pro")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }
    }

    public void sendOpenFindingCount() {
        // Only tablets notify the left pane to refresh its open finding count; on phones nothing
        // is sent.
        if(checkifDeviceIsTablet()) {
            Intent intent = new Intent("com.quarivo.tab.leftpane.update.count");
            intent.putExtra("OpenFindingCount", "true");
            LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
        }
    }

    ///
    // update list
    //
    private final BroadcastReceiver listUpdatedReceiver = new BroadcastReceiver() {
        // On a list update the title count and rows are refreshed before a deferred program open
        // is completed, so the program is looked up against fresh data.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.auditprogram.notification.listupdated")) {
                updateTitleBar();
                refreshList(AuditManager.getInstance().getSyncStatus());

                if(pendingRefresh) {
                    pendingRefresh = false;
                    if(auditPrgmEntityID != null && !auditPrgmEntityID.equalsIgnoreCase(""))
                        openProgramById(auditPrgmEntityID, false);
                }
            }
        }
    };

    private final BroadcastReceiver calendarActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.calendarentity.notification.calendarsourceactionitem")) {
                // Acts only when the Source_received extra equals true, ignoring case: it
                // dismisses the progress dialog and, if an open is pending and an id is set,
                // refreshes title and list and opens the program. pendingRefresh is cleared even
                // when the id is empty.
                if(intent.getStringExtra("Source_received") != null && intent.getStringExtra("Source_received").equalsIgnoreCase("true")) {
                    progressDialog.dismiss();

                    if(pendingRefresh) {
                        pendingRefresh = false;
                        if(auditPrgmEntityID != null && !auditPrgmEntityID.equalsIgnoreCase("")) {
                            updateTitleBar();
                            refreshList(AuditManager.getInstance().getSyncStatus());
                            openProgramById(auditPrgmEntityID, true);
                        }
                    }
                }
            }
        }
    };

    private final BroadcastReceiver outboxChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.outbox.manager.notification.change")) {
                // Outbox changes affect the sync item's enabled state and the unsynced row
                // colours, so the menu is rebuilt and all rows are rebound.
                invalidateOptionsMenu();
                adapter.notifyDataSetChanged();
            }
        }
    };

    private final BroadcastReceiver moduleSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("com.quarivo.module.manager.notification.settings.updated")) {
                // The filter is dropped without a refresh; the next refresh or rebind runs with no
                // filter.
                auditFilter = null;
            }
        }
    };

    BroadcastReceiver moduleListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks that module 11 still exists whenever the module list changes.
            if (intent.getAction().equalsIgnoreCase("com.quarivo.moduleprovider.notification.list.updated")) {
                ensureModuleAvailable(11);
            }
        }
    };

    private final BroadcastReceiver syncStartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.binaryoutboxmanager.startsync")) {
                // Same refresh as outboxChangeReceiver, run when the binary outbox starts a sync.
                invalidateOptionsMenu();
                adapter.notifyDataSetChanged();
            }
        }
    };

    BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast on the counter action re-runs the logout dialog check.
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.counter")) {
                showDialogForLogOut();
            }
        }
    };
}

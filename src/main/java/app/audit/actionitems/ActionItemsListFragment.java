/*
 * Shows audit action items in a RecyclerView. Each row is fetched on demand from
 * AuditActionItemManager by its position and the current ActionItemQuery. filterState is the
 * shared state: it sets the row count and row content, which menu items appear, and how a new
 * action item is pre-filled from a program, question or finding source. onCreateView works out
 * canCreate and canEdit from permissions and the filter, and onPrepareOptionsMenu then reads them.
 * Receivers registered in onResume and removed in onPause refresh the list or the menu when sync,
 * lookup, assignment or outbox broadcasts arrive.
 */
package app.audit.actionitems;

import app.audit.findings.AuditFindingListFragment;

import app.audit.ui.AuditProgramListFragment;

import app.res2.ColorIds;
import app.res2.LayoutIds;
import app.res2.MenuIds;
import app.res2.ResourceIds;

import app.util.ControlTranslator;
import app.util.AppUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.data.audits.AuditActionItemEntity;
import com.quarivo.mobilepro.data.audits.AuditLookupEntity;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.common.LanguageEntity;
import com.quarivo.mobilepro.data.common.ModuleEntity;
import com.quarivo.mobilepro.ui.main.BaseListFragment;

import app.audit.ActionItemQuery;
import app.audit.AuditActionItemManager;
import app.audit.AuditManager;

import app.core.AttachmentProvider;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.LanguageManager;
import app.core.ModuleSyncManager;
import app.core.OutboxManager;
import app.core.SecurityProvider;

import java.util.Date;

public class ActionItemsListFragment extends BaseListFragment
    implements AuditActionItemFilterFragment.FilterListener
{
	/**
	 * A null value means no filter. The adapter passes it unchanged to countWithFilter and
	 * findByIndexWithFilter, so replacing it and refreshing changes every row. applyFilter
	 * replaces it, the reset menu item clears it, and onCreateView may set its source entity id.
	 */
	private ActionItemQuery filterState;
	/**
	 * Kept from onCreateView because the adapter's onCreateViewHolder inflates rows with it, so
	 * rows can only be created after onCreateView has run.
	 */
	private LayoutInflater inflater;

	/**
	 * Copied from filterState in onCreateView, and only when the filter has a source; it picks the
	 * corporate or the audit permission set.
	 */
	private Long auditType;

	/**
	 * Taken from the filter in onCreateView and written onto new program and question action items
	 * in openNewActionItem.
	 */
	private Long departmentId;
	/**
	 * Together with questionId and programUid, these are set by whoever opens this fragment. In
	 * openNewActionItem they overwrite whatever the source-based creation filled in.
	 */
	public Long sectionId;
	public Long questionId;
	public String programUid;
	public String parentUid;
	/**
	 * When non-null, openNewActionItem forces this department on the new item and turns off
	 * department editing.
	 */
	public Long departmentIdOverride;
	/**
	 * Both flags stay false unless onCreateView finds a filter with a source type of 1, 2 or 3.
	 */
	private boolean canCreate;
	private boolean canEdit;

	/**
	 * Registered in onResume for three actions; any of them reloads the list through refreshList
	 * with the current audit sync status.
	 */
	private final BroadcastReceiver listUpdateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equalsIgnoreCase("com.quarivo.auditprogram.notification.listupdated") ||
					intent.getAction().equalsIgnoreCase("com.quarivo.audit.notification.lookupsupdated") ||
					intent.getAction().equalsIgnoreCase("com.quarivo.auditprogram.notification.actionitemassigned"))
				refreshList(AuditManager.getInstance().getSyncStatus());
		}
	};

	/**
	 * The sync menu item's enabled state depends on the outbox pending count, so an outbox change
	 * rebuilds the menu and re-binds every visible row.
	 */
	private final BroadcastReceiver outboxReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equalsIgnoreCase("com.quarivo.outbox.manager.notification.change"))
			{
				invalidateOptionsMenu();

				adapter.notifyDataSetChanged();
			}
		}
	};

	private void showModuleList()
	{
		setFragment(new AuditProgramListFragment(), "audit.module.list.fragment", false);
	}

	/**
	 * Opens the findings list unfiltered and with a back arrow, pushed with the same true flag
	 * that the detail and filter fragments use.
	 */
	private void showFindingsList()
	{
		AuditFindingListFragment fragment = new AuditFindingListFragment();
		fragment.enableBackArrow = true;
		fragment.isFiltered = false;
		setFragment(fragment, "audit.findings.list.fragment", true);
	}

	/**
	 * Builds a new action item according to the filter's source type, then applies the
	 * caller-supplied overrides and opens the detail fragment. For example, with source type 1,
	 * source id "0" and programUid "p1", the program is looked up by entity id "p1" before
	 * createForProgram is called.
	 */
	private void openNewActionItem()
	{
		AuditActionItemManager manager = AuditActionItemManager.getInstance();
		AuditActionItemEntity actionItem;

		try
		{
			// With no filter, or with an empty source id, there is no source to link, so a plain
			// new item is made.
			if (filterState == null || filterState.getSourceId().isEmpty())
			{
				actionItem = manager.createNew();
			}
			else
			{
				AuditManager auditManager = AuditManager.getInstance();
				switch (this.filterState.getSourceType().intValue())
				{
					case 1:  // program
						// A source id of "0" means the program must be found through programUid
						// rather than through a numeric id.
						if(!AppUtils.objectsEqual(filterState.getSourceId(),"0"))
						{
							actionItem = manager.createForProgram(auditManager.getAuditProgramByIdWithFilter(AppUtils.toLongOrNull(filterState.getSourceId())));
						}
						else
						{
							if(programUid!=null)
							{
								actionItem = manager.createForProgram(auditManager.getAuditProgramByEntityId(programUid));
							}
							else
							{
								actionItem = null;
							}
						}
						// At this step only program-sourced items take the filter's department;
						// question items receive it through createForQuestion.
						if (actionItem != null)
							actionItem.DepartmentId = this.departmentId;
						break;
					case 2:  // question
						// When the question, section and program are all known, the question is
						// first looked up by all three. That result is used only if its
						// ProgramQuestionPK equals 0; otherwise the question is loaded again by
						// the filter's numeric source id.
						if (questionId != null && sectionId != null && programUid!=null) {
							if (AppUtils.objectsEqual(AuditManager.getInstance().getQuestionByIdAndSection(questionId, sectionId, programUid).ProgramQuestionPK, 0L))
								actionItem = manager.createForQuestion(auditManager.getQuestionByIdAndSection(questionId, sectionId, programUid), this.departmentId);
							else
								actionItem = manager.createForQuestion(auditManager.getQuestionById(AppUtils.toLongOrNull(filterState.getSourceId())), this.departmentId);
						}
						else {
							actionItem = manager.createForQuestion(auditManager.getQuestionById(AppUtils.toLongOrNull(filterState.getSourceId())), this.departmentId);
						}
						break;
					case 3:  // finding
						// The finding is looked up by the filter's source id. Its program uid is
						// copied onto the item, and so is its closure due date when the module
						// setting asks for it (default false).
						actionItem = manager.createForFinding(auditManager.getFindingByFilter(filterState.getSourceId()));
						actionItem.ParentUid=parentUid;
						if(auditManager.getFindingByFilter(filterState.getSourceId())!=null && auditManager.getFindingByFilter(filterState.getSourceId()).AuditProgramEntityId!=null) {
							actionItem.ProgramUID = auditManager.getFindingByFilter(filterState.getSourceId()).AuditProgramEntityId;
							if(ModuleSyncManager.getInstance().getBooleanSetting("IsFindingCloseDueDateMandatoryWithBlank", 11L, false))
							{
								actionItem.DueDate = auditManager.getFindingByFilter(filterState.getSourceId()).FindingClosureDueDate;
							}
						}
						break;
					default:
						actionItem = manager.createNew();
						break;

				}
			}

			// This runs after the switch, so an override beats any department the source gave.
			if (actionItem != null && departmentIdOverride != null)
			{
				actionItem.DepartmentId = departmentIdOverride;
				actionItem.CanEditDepartment = Boolean.FALSE;
			}
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			actionItem = manager.createNew();
		}

		AuditActionItemDetailFragment fragment = new AuditActionItemDetailFragment();
		// These overrides run after source-based creation, so caller-set section, question and
		// program ids always win. Having a question id also locks the department.
		if(sectionId!=null) {
			actionItem.SectionId = sectionId;
		}
		if (questionId != null) {
			actionItem.QuestionId = questionId;
			actionItem.CanEditDepartment = Boolean.FALSE;
		}
		if (programUid != null) {
			actionItem.ProgramUID = programUid;
		}

		fragment.actionItem = actionItem;
		setFragment(fragment, "audit.action.item.detail.fragment", true);
	}

	private void showFilterDialog()
	{
		// Registers this fragment as the listener so the filter screen can call applyFilter back.
		// The current query is handed over for editing.
		AuditActionItemFilterFragment fragment = new AuditActionItemFilterFragment();
		fragment.setListener2(this);
		fragment.setFilter(filterState);
		setFragment(fragment, "audit.action.item.filter.fragment", true);
	}

	@Override
	protected void onScrollUp()
	{
		// Scrolling up starts the manager and scrolling down stops it. Both switch the header into
		// download mode using the manager's hasActive state.
		AuditActionItemManager.getInstance().onStart();
		syncMode = "download";
		refreshHeader(AuditActionItemManager.getInstance().hasActive(), "download");
	}

	@Override
	protected void onScrollDown()
	{
		AuditActionItemManager.getInstance().onStop();
		syncMode = "download";
		refreshHeader(AuditActionItemManager.getInstance().hasActive(), "download");
	}

	@Override
	protected void onListItemClick(int position)
	{
		// The same filterState the adapter uses maps the tapped position to the entity, so the
		// item matches the row that was shown.
		AuditActionItemEntity actionItem = AuditActionItemManager.getInstance().findByIndexWithFilter((long)position, filterState);
		// Corporate items and other items are checked against different permission triples. In
		// both cases the item's CanRead must also be true, or a permission-denied dialog is shown
		// instead.
		if (AuditProgramEntity.TYPE_CORPORATE.equals(actionItem.AuditTypeId))
		{
			boolean viewFullActionItem = SecurityProvider.getInstance().hasPermission(275L, 11L, 272L);
			if (AppUtils.isTrue(actionItem.CanRead) && viewFullActionItem)
			{
				AuditActionItemDetailFragment fragment = new AuditActionItemDetailFragment();
				fragment.actionItem = actionItem;
				setFragment(fragment, "audit.action.item.detail.fragment", true);
			}
			else
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setMessage(LabelManager.getInstance().getLabel("msgPermissionDenied", 9));
				dialog.show();
			}
		}
		else {

			boolean viewFullActionItem = SecurityProvider.getInstance().hasPermission(110420L, 11L, 110417L);
			if (AppUtils.isTrue(actionItem.CanRead) && viewFullActionItem) {
				AuditActionItemDetailFragment fragment = new AuditActionItemDetailFragment();
				fragment.actionItem = actionItem;
				setFragment(fragment, "audit.action.item.detail.fragment", true);
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setMessage(LabelManager.getInstance().getLabel("msgPermissionDenied", 9));
				dialog.show();
			}
		}
	}

	@Override
	public void applyFilter(ActionItemQuery filter)
	{
		// Only stores the query and reloads the list. The menu is not invalidated here, so New and
		// Reset keep their visibility until the menu is next prepared.
		filterState = filter;

		refreshList(AuditActionItemManager.getInstance().hasActive());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(MenuIds.actionItemsList, menu);
		ControlTranslator.translateMenu(menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.inflater = inflater;

		View view = inflater.inflate(LayoutIds.actionItemsListFragment, container, false);

		ModuleEntity moduleEntity = ModuleSyncManager.getInstance().getModuleById(11L);
		// Builds a title such as "ABBR - Action Item label". The module's abbreviated name is
		// used, falling back to the audit label when module 11 is not found.
		title = String.format("%s - %s",
				moduleEntity == null ? LabelManager.getInstance().getLabel("lblAudit", 11) : moduleEntity.AbbreviatedName,
				LabelManager.getInstance().getLabel("lblActionItem", 6));

		topProgressBar = (ProgressBar) view.findViewById(ResourceIds.actionItemsTopProgress);
		bottomProgressBar = (ProgressBar) view.findViewById(ResourceIds.actionItemsBottomProgress);
		emptyText = (TextView) view.findViewById(ResourceIds.actionItemsEmptyText);
		emptyText.setTypeface(regularType);

		recyclerView = (RecyclerView) view.findViewById(ResourceIds.actionItemsRecyclerView);
		// A new adapter is created on every onCreateView, and its constructor resolves labels and
		// colors once.
		adapter = new ActionItemsAdapter();
		progressDialog = new Dialog(getActivity());

		recyclerView.setAdapter(adapter);

		setupLayoutManager();
		setupSwipeAndTouch(recyclerView);

		setHasOptionsMenu(true);
		// Retaining the instance keeps filterState, programUid and the other caller-set fields
		// across configuration changes.
		setRetainInstance(true);

		boolean hasCorpCreatePermission = SecurityProvider.getInstance().hasPermission(272L, 11L, 272L);
		boolean hasCorpEditPermission = SecurityProvider.getInstance().hasPermission(275L, 11L, 272L);
		boolean hasAuditCreatePermisson = SecurityProvider.getInstance().hasPermission(110417L, 11L, 110417L);
		boolean hasAuditEditPermission = SecurityProvider.getInstance().hasPermission(110420L, 11L, 110417L);

		// Create and edit rights are decided only for filtered views with a source. Program
		// sources (type 1) also need the EnableProgramActionitem setting (default true) to allow
		// creation.
		if (filterState != null && filterState.hasSource())
		{
			departmentId = filterState.getDepartmentId();
			auditType = filterState.getAuditType();

			if (AppUtils.objectsEqual(1L, filterState.getSourceType()))
			{
				boolean hasProgramActionItemEnabled = ModuleSyncManager.getInstance().getBooleanSetting("EnableProgramActionitem", 11L, true);
				if(AuditProgramEntity.TYPE_CORPORATE.equals(auditType)) {
					canCreate = hasCorpCreatePermission && hasProgramActionItemEnabled;
					canEdit = hasCorpEditPermission;
				}
				else {
					canCreate = hasAuditCreatePermisson && hasProgramActionItemEnabled;
					canEdit = hasAuditEditPermission;
				}
				// For a program filter whose source id is "0", the filter is pointed at the
				// program's entity id so the query can still match items by uid.
				if (filterState.getSourceId() != null && filterState.getSourceId().equals("0")) {
					if(programUid!=null){
						filterState.setSourceEntityId(programUid);
					}
				}

			}
			else if (AppUtils.objectsEqual(3L, filterState.getSourceType()))
			{
				Log.d("AuditActionItemsListFra", "In Finding: " + auditType);
				if(AuditProgramEntity.TYPE_CORPORATE.equals(auditType)) {
					Log.d("AuditActionItemsListFra", "onCreateView: " + hasCorpCreatePermission);
					canCreate = hasCorpCreatePermission;
					canEdit = hasCorpEditPermission;
				}
				else {
					canCreate = hasAuditCreatePermisson;
					canEdit = hasAuditEditPermission;
				}
			}
			else if (AppUtils.objectsEqual(2L, filterState.getSourceType()))
			{
				if(AuditProgramEntity.TYPE_CORPORATE.equals(auditType)) {
					canCreate = hasCorpCreatePermission;
					canEdit = hasCorpEditPermission;
				}
				else {
					canCreate = hasAuditCreatePermisson;
					canEdit = hasAuditEditPermission;
				}
			}
		}

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();

		if (itemId == ResourceIds.menuSync)
		{
			// Puts the header into sync mode, refreshes the audit data and starts a program sync.
			syncMode = "sync";
			refreshHeader(AuditActionItemManager.getInstance().hasActive(), "sync");
			AuditManager.getInstance().refreshData(Boolean.FALSE);
			AuditManager.getInstance().syncPrograms();
		}
		else if (itemId == ResourceIds.menuFilter)
			showFilterDialog();
		else if (itemId == ResourceIds.menuResetFilter)
		{
			// Clearing the filter shows all items. The menu is invalidated so the New and Reset
			// items hide again.
			filterState = null;
			refreshList(AuditManager.getInstance().getSyncStatus());
			invalidateOptionsMenu();
		}
		else if (itemId == ResourceIds.menuModuleList)
			showModuleList();
		else if (itemId == ResourceIds.menuViewFindings)
			showFindingsList();
		else if (itemId == ResourceIds.menuNew)
			openNewActionItem();
		else
			return super.onOptionsItemSelected(item);

		// Every handled item returns true; anything else goes to the base class.
		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Unregisters the receivers added in onResume, so no broadcast reaches the list while the
		// fragment is paused.
		LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(getActivity());
		broadcast.unregisterReceiver(listUpdateReceiver);
		broadcast.unregisterReceiver(outboxReceiver);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		// The flag is ANDed with the setting on each prepare. Once false it stays false until
		// onCreateView recomputes it.
		if(filterState != null && filterState.hasSource() && AppUtils.objectsEqual(filterState.getSourceType(), 1L)) {

			boolean hasProgramActionItemEnabled = ModuleSyncManager.getInstance().getBooleanSetting("EnableProgramActionitem", 11L, true);
			canCreate = canCreate && hasProgramActionItemEnabled;

		}
		MenuItem menuItem = menu.findItem(ResourceIds.menuNew);	// New button
		// New is shown only for a filtered, sourced view where creation is allowed; with a null
		// filter it is always hidden.
		menuItem.setVisible(canCreate && filterState != null && filterState.hasSource());

		MenuItem resetItem = menu.findItem(ResourceIds.menuResetFilter);
		resetItem.setVisible(filterState != null && !filterState.isAllPeriod());

		MenuItem syncItem = menu.findItem(ResourceIds.menuSync);
		if (syncItem != null)
		{
			if (scrollListenerEnabled)
			{
				// Sync is enabled only when the HTTP manager is connected and module 6 has no
				// pending outbox entries. Otherwise the icon is drawn at alpha 127 instead of 255.
				boolean online = HttpClient.getInstance().isHttpManagerConnected() && OutboxManager.getInstance().getPendingCountForModule(6) == 0;
				syncItem.setEnabled(online);
				syncItem.getIcon().mutate().setAlpha(online ? 255 : 127);
			}
			else
				syncItem.setVisible(false);
		}

		MenuItem openForm = menu.findItem(ResourceIds.menuOpenForm);
		if (openForm != null)
			openForm.setVisible(false);

		MenuItem viewFindings = menu.findItem(ResourceIds.menuViewFindings);
		if (viewFindings != null)
			viewFindings.setVisible(false);

		MenuItem viewForms = menu.findItem(ResourceIds.menuModuleList);
		if (viewForms != null)
			viewForms.setVisible(false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The header is refreshed before the receivers are registered, so the first draw reflects
		// the manager's current active state.
		refreshHeader(AuditActionItemManager.getInstance().hasActive(), "sync");

		LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(getActivity());
		broadcast.registerReceiver(listUpdateReceiver, new IntentFilter("com.quarivo.auditprogram.notification.listupdated"));
		broadcast.registerReceiver(listUpdateReceiver, new IntentFilter("com.quarivo.audit.notification.lookupsupdated"));
		broadcast.registerReceiver(listUpdateReceiver, new IntentFilter("com.quarivo.auditprogram.notification.actionitemassigned"));
		broadcast.registerReceiver(outboxReceiver, new IntentFilter("com.quarivo.outbox.manager.notification.change"));
	}

	/**
	 * Caches the row's child views so binding does not search the view tree on each scroll.
	 */
	private static class ActionItemViewHolder extends RecyclerView.ViewHolder
	{
		private final TextView priorityView;
		private final TextView statusIcon;
		private final TextView attachmentIcon;
		private final TextView titleView;
		private final TextView descriptionView;
		private final TextView findingTitleView;
		private final TextView dueDateView;
		private final TextView sourceIdView;
		private final TextView ownerView;
		private final TextView deleteButton;

		private final LinearLayout container;

		public ActionItemViewHolder(View view)
		{
			super(view);

			container = (LinearLayout) view.findViewById(ResourceIds.actionItemContainer);

			priorityView = (TextView) view.findViewById(ResourceIds.actionItemPriority);
			statusIcon = (TextView) view.findViewById(ResourceIds.actionItemStatusIcon);
			attachmentIcon = (TextView) view.findViewById(ResourceIds.actionItemAttachmentIcon);
			titleView = (TextView) view.findViewById(ResourceIds.actionItemTitle);
			descriptionView = (TextView) view.findViewById(ResourceIds.actionItemDescription);
			findingTitleView = (TextView) view.findViewById(ResourceIds.actionItemFindingTitle);
			sourceIdView = (TextView) view.findViewById(ResourceIds.actionItemSourceId);
			dueDateView = (TextView) view.findViewById(ResourceIds.actionItemDueDate);
			ownerView = (TextView) view.findViewById(ResourceIds.actionItemOwner);
			deleteButton = (TextView) view.findViewById(ResourceIds.deleteButton);
		}
	}

	/**
	 * Holds no list of its own; the count and each row are read from the manager with filterState
	 * on every call.
	 */
	private class ActionItemsAdapter extends BaseListFragment.SelectableAdapter
	{
		private final Typeface iconTypeface;

		private final String todayLabel;
		private final String yesterdayLabel;
		private final int dueTodayColor;
		private final int overdueColor;
		private final int normalBackgroundColor;
		private final String sourceIdLabel;
		private final String ownerLabel;
		private final String dueDateLabel;
		private final int defaultColor;
		private final LanguageEntity language;
		private final String findingTitleLabel;
		private final String deleteLabel;

		ActionItemsAdapter()
		{
			// The icon font is loaded from assets once per adapter and applied to the status and
			// attachment glyphs.
			iconTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MaterialIcons-Regular.ttf");

			todayLabel = LabelManager.getInstance().getLabel("lblToday", 9);
			yesterdayLabel = LabelManager.getInstance().getLabel("lblYesterday", 9);
			sourceIdLabel = LabelManager.getInstance().getLabel("lblSourceID", 6);
			ownerLabel = LabelManager.getInstance().getLabel("lblOwner", 6);
			findingTitleLabel = LabelManager.getInstance().getLabel("lblFindingTitle", 11);
			dueDateLabel = LabelManager.getInstance().getLabel("lblActionItemDueDate", 6);
			// The language and the today/yesterday labels are passed to AppUtils.formatDateLabel
			// when due dates are formatted.
			language = LanguageManager.getInstance().getCurrentLanguage();
			defaultColor = getResources().getColor(ColorIds.statusDefault);
			dueTodayColor = getResources().getColor(ColorIds.statusDueToday);
			overdueColor = getResources().getColor(ColorIds.statusOverdue);
			normalBackgroundColor = getResources().getColor(ColorIds.listItemBackground);
			deleteLabel = LabelManager.getInstance().getLabel("lblDelete", 9);
		}

		@Override
		public boolean canSelect(int position)
		{
			// Only items whose CanDelete is true can be selected for swipe deletion.
			return AppUtils.isTrue(AuditActionItemManager.getInstance().findByIndexWithFilter((long)position, filterState).CanDelete);
		}

		@Override
		public void select(int position)
		{
			AuditActionItemEntity actionItem = AuditActionItemManager.getInstance().findByIndexWithFilter((long)position, filterState);
			if (AppUtils.isTrue(actionItem.CanDelete))
			{
				// The later rows are notified and the row is removed before the delete is queued.
				// For example, with 10 rows and position 3, rows 4 to 9 are redrawn and row 3 is
				// removed.
				notifyItemRangeChanged(position + 1, getItemCount() - position - 1);
				notifyItemRemoved(position);
				AuditActionItemManager.getInstance().queueDelete(actionItem);
			}
		}

		public void bindActionItem(ActionItemViewHolder holder, int position)
		{
			AuditActionItemManager manager = AuditActionItemManager.getInstance();
			AuditActionItemEntity actionItem = manager.findByIndexWithFilter((long)position, filterState);
			if (actionItem != null)
			{
				holder.titleView.setText(actionItem.Title);
				holder.descriptionView.setText(actionItem.Description);
				holder.findingTitleView.setText(String.format("%s: %s", findingTitleLabel, AuditActionItemManager.getInstance().getSourceFindingTitle(actionItem)));
				holder.sourceIdView.setText(String.format("%s: %s", sourceIdLabel, AuditActionItemManager.getInstance().getSourceDisplayId(actionItem)));
				// Owners are loaded by the item's entity id and joined with ", ".
				holder.ownerView.setText(String.format("%s: %s", ownerLabel, TextUtils.join(", ", manager.loadOwners(actionItem.EntityId))));
				holder.dueDateView.setText(String.format("%s: %s", dueDateLabel, AppUtils.formatDateLabel(actionItem.DueDate, language, todayLabel, yesterdayLabel)));

				String description = AuditManager.getInstance().getLookupDescription(actionItem.Priority, AuditLookupEntity.AUDIT_LOOKUP_ACTION_ITEM_PRIORITY);
				// Shows the first letter of the priority lookup in upper case, so "medium" becomes
				// "M". With no description the text is empty.
				holder.priorityView.setText(description != null ? description.substring(0, 1).toUpperCase() : "");

				// status glyphs from the Material Icons font
				if (AppUtils.objectsEqual(1004L, actionItem.StatusId))
				{
					holder.statusIcon.setText("\ue876");
					holder.statusIcon.setTextColor(defaultColor);
				}
				else if (AppUtils.objectsEqual(1002L, actionItem.StatusId))
				{
					holder.statusIcon.setText("\ue153");
					holder.statusIcon.setTextColor(defaultColor);
				}
				else if (AppUtils.isToday(actionItem.DueDate))
				{
					holder.statusIcon.setText("\ue153");
					holder.statusIcon.setTextColor(dueTodayColor);
				}
				else if (actionItem.DueDate != null && new Date().after(actionItem.DueDate))
				{
					holder.statusIcon.setText("\ue153");
					holder.statusIcon.setTextColor(overdueColor);
				}
				else
				{
					holder.statusIcon.setText("\ue061");
					holder.statusIcon.setTextColor(Color.BLACK);
				}

				// The attachment icon is shown only when at least one attachment is stored for the
				// item's entity id.
				long isAttachment = AttachmentProvider.getInstance().countByOwnerEntityId(actionItem.EntityId).longValue();
				holder.attachmentIcon.setVisibility(isAttachment > 0 ? View.VISIBLE : View.GONE);

				// items without an Id get a highlighted background
				if(actionItem.Id == null)
					holder.container.setBackgroundColor(ContextCompat.getColor(ActionItemsListFragment.this.getActivity(), ColorIds.unsyncedItemBackground));
				else
					holder.container.setBackgroundColor(ContextCompat.getColor(ActionItemsListFragment.this.getActivity(), ColorIds.listItemBackground));
			}
		}

		@Override
		public ActionItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// The view type is a layout id, so inflating viewType directly creates the row layout.
			ActionItemViewHolder holder = new ActionItemViewHolder(inflater.inflate(viewType, parent, false));

			holder.statusIcon.setTypeface(iconTypeface);
			holder.deleteButton.setTypeface(regularType);
			holder.dueDateView.setTypeface(regularType);
			holder.descriptionView.setTypeface(regularType);
			holder.titleView.setTypeface(regularType);
			holder.ownerView.setTypeface(regularType);
			holder.findingTitleView.setTypeface(regularType);
			holder.priorityView.setTypeface(regularType);
			holder.sourceIdView.setTypeface(regularType);
			holder.attachmentIcon.setTypeface(iconTypeface);
			holder.attachmentIcon.setText("\ue226");

			// The delete text is set only when the row layout has the button and the label
			// resolved.
			if (holder.deleteButton != null && deleteLabel != null)
				holder.deleteButton.setText(deleteLabel);

			return holder;
		}

		@Override
		public int getItemCount()
		{
			// Asks the manager for the filtered count on every call, so it stays in step with
			// findByIndexWithFilter.
			return AuditActionItemManager.getInstance().countWithFilter(filterState).intValue();
		}

		@Override
		public int getItemViewType(int position)
		{
			// Every row uses the same layout, and onCreateViewHolder inflates this id.
			return LayoutIds.actionItemsListRow;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			bindActionItem((ActionItemViewHolder)holder, position);
		}
	}
}

/*
 * Edits one calendar action item in an Android fragment whose form is read from a raw JSON
 * resource and shown by a ControlAdapter. The caller sets actionItem, pendingAction and
 * actionItemState; onCreate makes the working copy editedActionItem, onCreateView fills the
 * controls and reveals those the pending action needs, and onControlChanged writes each edit back
 * and marks the form modified. Saving validates, checks that a changed OPM response keeps its
 * linked forms, applies approval and status rules, and saves through CalendarActionItemRepository.
 * OPM items also list linked forms and records, and a form may open only after a lookup download
 * completes.
 */
package app.capa.actionitem;

import app.res2.ColorIds;
import app.res2.LayoutIds;
import app.res2.RawIds;
import app.res2.ResourceIds;

import app.controls.adapter.ControlAdapter;

import org.koin.java.KoinJavaComponent;

import app.dap.formlist.FormListViewModel;
import app.dap.formlist.OneShotValue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;

import app.calendar.actionitem.ActionItemForm;
import app.filter.FilterFragment;

import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment;
import com.quarivo.mobilepro.dap.DapAnalytics;
import com.quarivo.mobilepro.dap.DapTextResolver;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.calendar.ActionItemConfigurationEntity;
import com.quarivo.mobilepro.data.calendar.ActionItemVerifiedUsersEntity;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.data.calendar.FormLinkedEntity;
import com.quarivo.mobilepro.data.calendar.OPMResponseLookUpEntity;
import com.quarivo.mobilepro.data.calendar.RecordsLinkedEntity;
import com.quarivo.mobilepro.data.common.DefaultEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.ui.main.AttachmentFragment2;
import com.quarivo.mobilepro.ui.main.BaseFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;

import app.calendar.FormActionHandler;
import app.calendar.CalendarActionItemRepository;

import app.core.AppContextHolder;
import app.core.AttachmentManager;
import app.core.AttachmentProvider;
import app.core.DatabaseManager;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.ObjectCache;
import app.core.SecurityProvider;

import app.incident2.IncidentDataManager;

import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;

public class CalendarActionItemFragment extends AttachmentFragment2 implements ControlAdapter.ControlChangeListener, AttachmentFragment2.AttachmentChangeListener {

    /**
     * Log tag, and also the value put under calendar_summery_detail_screen in ObjectCache before
     * the multi-select picker opens; assigned in the static block at the end of the class.
     */
    private static final String TAG;
    /**
     * Source module value compared with actionItem.SourceModule ignoring case; it is public and
     * not final, so any code can reassign it.
     */
    public static String IRIS_MODULE;
    /**
     * Source module value that turns on response handling, linked-form sections and status
     * recalculation on save; most checks ignore case, while deleteUnsaved uses exact equals.
     */
    private static String OPM_MODULE;
    /**
     * Item as loaded, and after a save the saved item; the caller must set it before onCreate, or
     * the fragment navigates straight back in onCreateView.
     */
    public CalendarActionItemEntity actionItem;
    /**
     * Working copy that onControlChanged writes into, made in onCreate; after applyApprovalState
     * or deleteUnsaved it is the same object as actionItem, so a change to either shows in both.
     */
    public CalendarActionItemEntity editedActionItem;
    /**
     * Decides the status a VERIFICATION_REJECT sets in populateControls: 1004 when true, 1003 when
     * false.
     */
    public boolean isVerificationWindowOpen;
    /**
     * Receives the saved item, or the unchanged item on Home, so the holder that opened this
     * fragment sees it; it must be set before any save or back navigation.
     */
    public ActionItemDetailFragment actionItemState;
    /**
     * Set by onControlChanged for any control id its switch does not name, without touching
     * modified.
     */
    protected boolean hasUnhandledChange;
    /**
     * Bound by id in bindControls once the form sections are set; populateControls fills them and
     * shows or hides them according to pendingAction.
     */
    Control dueDateExtensionControl;
    Control dueDateExtensionReasonControl;
    Control notExtendingReasonControl;
    Control actionTakenControl;
    Control completedByControl;
    Control completedDateControl;
    Control onSiteWhenControl;
    Control verificationPerformedControl;
    Control verifiedByControl;
    Control verificationDateControl;
    Control commentsControl;
    Control approvalStatusControl;
    Control approvalCommentsControl;
    Control approversControl;
    Control approvalDateControl;
    Control responseControl;
    /**
     * Must be set by the caller before onCreateView, because populateControls switches on it;
     * saveActionItem may replace it with CLOSE_ACTION_ITEM or OPEN_ACTION_ITEM from the recomputed
     * status.
     */
    public ActionItemAction pendingAction;
    /**
     * OPM response lookups for the item's EventId, turned into the ddlResponse options in
     * populateControls.
     */
    private ArrayList responseLookups;
    /**
     * Opens or summarises linked forms for the item; rebuilt whenever the item's formUid or
     * recordUid is set just before an open.
     */
    private FormActionHandler formLauncher;
    /**
     * Activity-scoped view model whose selection LiveData signals the end of a lookup download;
     * created on first need by the receiver, the spinner cancel or runAfterLookupDownload.
     */
    FormListViewModel connectivityViewModel;
    /**
     * Verification status ids read by position: indexes 0, 1 and 2 are used by different pending
     * actions, so VERIFICATION_REJECT needs at least three entries.
     */
    ArrayList verificationStatusIds = null;
    /**
     * Response id the item had when the view was built, 0 when it had none; canChangeResponse
     * compares against it and deleteUnsaved puts it back.
     */
    private Long originalResponseId = 0L;
    /**
     * Result of the last canChangeResponse check made before a save.
     */
    private boolean responseChangeAllowed = true;
    // Media availability worked out by onPrepareOptionsMenu: OPM media, and media at all.
    private boolean locationId;
    private boolean recordAvailableReceiver;
    /**
     * Approval status read from the visible ddlApprovalStatus in onPause and written back into
     * that control by applyApprovalVisibility in onResume; it starts at 1000, the same value
     * APPROVE_ACTION_ITEM places in the control.
     */
    private Long pendingApprovalStatusId = 1000L;
    /**
     * Koin lazy injection, resolved on the first getValue and then used as a DapTextResolver to
     * turn form titles and record keys into display text.
     */
    Lazy translatorLazy;
    /**
     * Opens the multi-select FilterFragment when a dropdown asks for it by local broadcast;
     * registered in onResume and unregistered in onPause.
     */
    private final BroadcastReceiver multiSelectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.multiselectdropdown")) {
                // Only the extra value Dropdown is acted on; any other value leaves the switch
                // with nothing done.
                switch (intent.getStringExtra("Dropdown")) {
                    case "Dropdown":
                        FilterFragment multiSelectDropdown = new FilterFragment();
                        ArrayList items = new ArrayList<>();
                        // The options come as a parcelable list under GetOptions, while the
                        // control id, the current selection and the screen title come from the
                        // other extras.
                        items = intent.getParcelableArrayListExtra("GetOptions");
                        multiSelectDropdown.enableBackArrow = true;
                        multiSelectDropdown.setChangedControlId(intent.getStringExtra("CONTROL_ID"));
                        multiSelectDropdown.setAllItems(items);
                        multiSelectDropdown.setSelectedIds(intent.getStringArrayListExtra("GET_SELECTED_ITEMS"));
                        multiSelectDropdown.setScreenTitle(intent.getStringExtra("hint"));
                        // Records that the picker was opened from here; setApproversList and
                        // populateControls look for this key before taking the picker's result
                        // from MainActivity.
                        ObjectCache.getInstance().put("calendar_summery_detail_screen", TAG);
                        // Opening the picker counts as an edit, so the save item shows on return.
                        CalendarActionItemFragment.this.modified = true;
                        // Tablets keep a toolbar on the replacing fragment, phones do not; both
                        // add the picker to the back stack.
                        if (CalendarActionItemFragment.this.checkifDeviceIsTablet()) {
                            CalendarActionItemFragment.this.replaceFragmentWithToolbar(multiSelectDropdown, "com.quarivo.app.multiselectpicker", true);
                        } else {
                            CalendarActionItemFragment.this.replaceFragment(multiSelectDropdown, "com.quarivo.app.multiselectpicker", true);
                        }
                        Log.v("MultiSelectDropdown", "value");
                        break;
                }
            }
        }
    };
    /**
     * Reacts to connectivity changes while the fragment is resumed; registered and unregistered
     * together with the picker receiver.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.connectivityprovider.notification.connectivity.changed")) {
                // A connectivity change hides the cancelable spinner.
                cancelSpinnerBackToHomeScreen(false);
            }
            if (connectivityViewModel == null)
                connectivityViewModel = new ViewModelProvider(getActivity()).get(FormListViewModel.class);

            // Runs for every broadcast this receiver gets, and drops any observer left by
            // runAfterLookupDownload, so a form open that was waiting for lookups is abandoned.
            connectivityViewModel.getSelectionResultLiveData().removeObservers(getViewLifecycleOwner());

        }
    };

    /**
     * The item, the pending action and the state holder are public fields the caller sets before
     * onCreate; only the injection is done here.
     */
    public CalendarActionItemFragment() {
        this.translatorLazy = KoinJavaComponent.inject(DapAnalytics.class);
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal: it's becomes
     * it''s, and null stays null.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Called back from FormActionHandler.loadAuditSummary with one linked record's summary, where
     * keys are field labels in order and values maps each key to an HTML string. Up to five pairs
     * go into the matching RecordsLinked row, then SECTION_FORM_LINK is rebuilt from the stored
     * rows.
     */
    private void updateLinkedRecord(String recordUid, String formUid, String formTitle, Map values, List keys) {
        // Both uids are lowercased before the lookup, matching the lowercased uids buildFormLinks
        // places on the item for the handler.
        final RecordsLinkedEntity byFormAndRecordUid = CalendarActionItemRepository.getInstance().findRecordByFormAndRecordUid(formUid.toLowerCase(), recordUid.toLowerCase());
        if (byFormAndRecordUid != null) {
            // All five key and value slots are blanked first, so slots past the number of keys end
            // up empty instead of keeping old text.
            this.clearLinkedRecordFields(byFormAndRecordUid);
        }
        // The row is filled and written only when it exists with both uids and the summary has at
        // least one key and one value.
        if (byFormAndRecordUid != null && byFormAndRecordUid.FormUID != null && byFormAndRecordUid.RecordUID != null && values.size() > 0 && keys.size() > 0) {
            byFormAndRecordUid.FormTitle = formTitle;
            if (keys.size() > 0) {
                // Example: keys Status and Site, with Status mapped to <b>Done</b>, give Key1
                // Status, FormField1 Done and Key2 Site; Key3 to Key5 stay blank from the clear
                // above.
                byFormAndRecordUid.Key1 = (String) keys.get(0);
                // Html.fromHtml strips the markup and String.valueOf turns the styled result into
                // plain text.
                byFormAndRecordUid.FormField1 = String.valueOf(Html.fromHtml((String) values.get(keys.get(0))));
            }
            if (keys.size() > 1) {
                byFormAndRecordUid.Key2 = (String) keys.get(1);
                byFormAndRecordUid.FormField2 = String.valueOf(Html.fromHtml((String) values.get(keys.get(1))));
            }
            if (keys.size() > 2) {
                byFormAndRecordUid.Key3 = (String) keys.get(2);
                byFormAndRecordUid.FormField3 = String.valueOf(Html.fromHtml((String) values.get(keys.get(2))));
            }
            if (keys.size() > 3) {
                byFormAndRecordUid.Key4 = (String) keys.get(3);
                byFormAndRecordUid.FormField4 = String.valueOf(Html.fromHtml((String) values.get(keys.get(3))));
            }
            if (keys.size() > 4) {
                byFormAndRecordUid.Key5 = (String) keys.get(4);
                byFormAndRecordUid.FormField5 = String.valueOf(Html.fromHtml((String) values.get(keys.get(4))));
            }
            // Every text column of the row is rewritten with quote-escaped values, matched on the
            // row's EntityId.
            final String format = String.format("update %s set %s='%s',%s='%s',%s='%s',%s='%s',%s='%s',%s='%s',%s='%s',%s='%s',%s='%s',%s='%s',%s='%s' where %s='%s'", "RecordsLinked", "FormTitle", escapeSql(byFormAndRecordUid.FormTitle), "Key1", escapeSql(byFormAndRecordUid.Key1), "Key2", escapeSql(byFormAndRecordUid.Key2), "Key3", escapeSql(byFormAndRecordUid.Key3), "Key4", escapeSql(byFormAndRecordUid.Key4), "Key5", escapeSql(byFormAndRecordUid.Key5), "FormField1", escapeSql(byFormAndRecordUid.FormField1), "FormField2", escapeSql(byFormAndRecordUid.FormField2), "FormField3", escapeSql(byFormAndRecordUid.FormField3), "FormField4", escapeSql(byFormAndRecordUid.FormField4), "FormField5", escapeSql(byFormAndRecordUid.FormField5), "EntityId", byFormAndRecordUid.EntityId);
            DatabaseManager.getInstance().execSql(format);
            // Rebuilds the section from the database so the new summary appears.
            this.buildFormLinkRecords(this.editedActionItem);
        } else {
            // An empty summary writes the cleared blanks, wiping the old summary; keys without
            // values, or values without keys, write nothing.
            if (byFormAndRecordUid != null && values.size() == 0 && keys.size() == 0) {
                DatabaseManager.getInstance().execSql(String.format("update %s set %s='%s',%s='%s',%s='%s',%s='%s',%s='%s',%s='%s',%s='%s',%s='%s',%s='%s',%s='%s',%s='%s' where %s='%s'", "RecordsLinked", "FormTitle", escapeSql(byFormAndRecordUid.FormTitle), "Key1", escapeSql(byFormAndRecordUid.Key1), "Key2", escapeSql(byFormAndRecordUid.Key2), "Key3", escapeSql(byFormAndRecordUid.Key3), "Key4", escapeSql(byFormAndRecordUid.Key4), "Key5", escapeSql(byFormAndRecordUid.Key5), "FormField1", escapeSql(byFormAndRecordUid.FormField1), "FormField2", escapeSql(byFormAndRecordUid.FormField2), "FormField3", escapeSql(byFormAndRecordUid.FormField3), "FormField4", escapeSql(byFormAndRecordUid.FormField4), "FormField5", escapeSql(byFormAndRecordUid.FormField5), "EntityId", byFormAndRecordUid.EntityId));
            }
            // The section is rebuilt in this branch as well.
            this.buildFormLinkRecords(this.editedActionItem);
        }
    }

    /**
     * Enables each listed control only when the repository grants permission for its id on
     * actionItem, and redraws that control.
     */
    private void refreshControlsEnabled(final ArrayList<Control> list) {
        for (final Control control : list) {
            control.setEnabled(CalendarActionItemRepository.getInstance().hasPermission(control.getId(), this.actionItem));
            this.adapter.notifyControlChanged(control.getId());
        }
    }

    /**
     * Save path used by confirmSave: gathers related lists and control values into
     * editedActionItem, makes it the current item, sets status and pendingAction for OPM items and
     * saves without leaving the screen. When b is true and the module is OPM, records of the
     * response's linked forms are cleared afterwards.
     */
    private void saveActionItem(final boolean b) {
        // Verified users come from the ids chosen in the verified-by control; owners, assets and
        // contractors are reloaded from the repository by the item's EntityId.
        this.editedActionItem.verifiedUsersEntities = CalendarActionItemRepository.getInstance().loadVerifiedUsers(this.adapter.findControl(this.verifiedByControl.getId()).getValuesList());
        this.editedActionItem.primaryOwnersEntities = CalendarActionItemRepository.getInstance().getPrimaryOwnersByActionItemId(this.actionItem.EntityId);
        this.editedActionItem.assetEntities = CalendarActionItemRepository.getInstance().getAssetsByActionItemId(this.actionItem.EntityId);
        this.editedActionItem.contractorEntities = CalendarActionItemRepository.getInstance().getContractorsByActionItemId(this.actionItem.EntityId);
        // VerificationPerformedId is taken from the control here, replacing whatever
        // onControlChanged stored.
        this.editedActionItem.VerificationPerformedId = this.verificationPerformedControl.getLongValue();
        // A null response value keeps the response already on the edited item.
        if (this.responseControl.getLongValue() != null) {
            this.editedActionItem.responseId = this.responseControl.getLongValue();
        }
        // Runs before the swap below: it writes the approval fields into editedActionItem and
        // itself makes that object the current item.
        this.applyApprovalState();
        final CalendarActionItemEntity actionItem = this.editedActionItem;
        // From here actionItem, editedActionItem and actionItemState.actionItem are one object.
        this.actionItem = actionItem;
        this.actionItemState.actionItem = actionItem;
        // Approvers are rebuilt from the approvers control only when the approval status is
        // neither null nor 0.
        if (actionItem.ApprovalStatusId != null && actionItem.ApprovalStatusId != 0L) {
            this.actionItemState.actionItem.ApprovalStatusId = this.editedActionItem.ApprovalStatusId;

            this.actionItemState.actionItem.approversEntities = CalendarActionItemRepository.getInstance().buildApprovers(this.approversControl.getValuesList(), this.editedActionItem.EntityId);

        }
        // Asking for an extension resets any earlier extension approval on the saved item.
        if (this.pendingAction.equals(ActionItemAction.EXTENDED_DUE_DATE)) {
            this.actionItemState.actionItem.DueDateExtensionApproved = null;
            this.actionItem.DueDateExtensionApproved = null;
        }
        if (this.actionItem != null) {
            // CalendarYN is recomputed from the item on every save.
            this.actionItem.CalendarYN = CalendarActionItemRepository.getInstance().resolveCalendarYN(this.actionItem);
        }
        // Root causes are reloaded from the repository, not read from the form.
        this.actionItem.CAPARootCausesEntities = CalendarActionItemRepository.getInstance().findSelectedRootCauses(this.actionItem.EntityId);

        // For OPM the status follows the linked forms: if any form of the current response lacks a
        // record the status is 1003, otherwise 1004 and the pending action becomes
        // CLOSE_ACTION_ITEM.
        if (this.actionItem.SourceModule.equalsIgnoreCase(OPM_MODULE) && !this.allFormsHaveRecords(responseControl.getLongValue())) {
            this.actionItem.ActionItemStatusId = 1003L;

        } else if (this.actionItem.SourceModule.equalsIgnoreCase(OPM_MODULE) && this.allFormsHaveRecords(responseControl.getLongValue())) {
            this.actionItem.ActionItemStatusId = 1004L;
            this.pendingAction = ActionItemAction.CLOSE_ACTION_ITEM;

        }
        // Any item whose status ended as 1003, from any module, gets OPEN_ACTION_ITEM as its
        // pending action.
        if (this.actionItem.ActionItemStatusId == 1003L) {
            this.pendingAction = ActionItemAction.OPEN_ACTION_ITEM;
        }

        // The item and the attachment list held by the base fragment are saved together.
        CalendarActionItemRepository.getInstance().saveActionItem(this.actionItem, this.attachments);
        // Clearing runs after the save, using the response that was just saved.
        if (b && this.actionItem.SourceModule.equalsIgnoreCase(OPM_MODULE)) {
            this.clearFormRecords(this.actionItem.responseId);
        }

    }

    /**
     * Puts each visible control whose id starts with attachment: into the given section, then
     * rebuilds the adapter rows; with a null section only the rebuild happens.
     */
    private void addAttachmentControls(final Section section) {
        if (section != null) {

            for (final Control control : (ArrayList<Control>) this.adapter.getVisibleItems()) {
                if (control.getId().startsWith("attachment:")) {
                    if (section.controls != null && section.controls.size() > 0 && !section.controls.contains(control)) {
                        section.controls.add(control);
                    } else {
                        section.controls = new ArrayList<>();
                        section.controls.add(control);
                    }
                }
            }
        }
        this.adapter.rebuildItems();
    }

    /**
     * Applies the configuration for this control id and the edited item's source module: required
     * from IsMandatory, enabled only when not read-only and permitted, visibility from IsVisible.
     * Without a configuration the control is left as it is, and a null id does nothing.
     */
    private void applyControlConfig(final String id) {
        if (id != null) {
            final ActionItemConfigurationEntity itemConfiguration = CalendarActionItemRepository.getInstance().getActionItemConfiguration(id, this.editedActionItem.SourceModule);
            final Control control = this.adapter.findControl(id);
            if (itemConfiguration != null) {
                control.setRequired(itemConfiguration.IsMandatory);
                control.setEnabled(!itemConfiguration.IsReadOnly && CalendarActionItemRepository.getInstance().hasPermission(id, this.editedActionItem));
                control.setVisibility(id, itemConfiguration.IsVisible);
            }
        }
    }

    /**
     * Configured IsMandatory for the id under actionItem's source module; false for a null id or
     * when no configuration exists.
     */
    private boolean isControlRequired(final String s) {
        boolean required = false;
        if (s != null) {
            final ActionItemConfigurationEntity itemConfiguration = CalendarActionItemRepository.getInstance().getActionItemConfiguration(s, this.actionItem.SourceModule);
            this.adapter.findControl(s);
            if (itemConfiguration != null) {
                required = itemConfiguration.IsMandatory;
            }
        }
        return required;
    }

    // True unless one of the forms linked to the response has no saved record yet.
    private boolean allFormsHaveRecords(final Long n) {
        // Only a form without records can make the result false; a null or 0 response id, or a
        // response with no linked forms, gives true.
        final boolean b = true;

        if (n != null && n != 0L) {
            final ArrayList linkedForms = CalendarActionItemRepository.getInstance().getLinkedForms(this.actionItem.EntityId, n);

            // Forms without a FormUID are dropped first; looping over a copy lets the original
            // list be changed during the loop.
            for (final FormLinkedEntity entity : new ArrayList<FormLinkedEntity>(linkedForms)) {
                if (entity.FormUID == null || entity.FormUID.isEmpty()) {
                    linkedForms.remove(entity);
                }
            }
            if (linkedForms.size() != 0 && linkedForms.size() > 0) {
                final Iterator<FormLinkedEntity> iterator2 = linkedForms.iterator();
                while (iterator2.hasNext()) {
                    final ArrayList recordsByFormAndActionItem = CalendarActionItemRepository.getInstance().findRecordsByFormAndActionItem(this.actionItem.EntityId, iterator2.next().FormUID);
                    // A null record list counts as having records and only an empty list returns
                    // false. Example: forms A and B, where A has two records and B none, returns
                    // false at B.
                    if (recordsByFormAndActionItem == null || recordsByFormAndActionItem.size() != 0) {
                        continue;
                    }
                    return false;
                }
            }
        }
        return b;
    }

    /**
     * Marks every error on the adapter and returns true only when none was found; checks keep
     * going after a failure, so all errors are marked and the list ends scrolled to the last one
     * found.
     */
    private boolean validateForm() {
        boolean b = true;
        for (final Control control : (ArrayList<Control>) this.adapter.getVisibleItems()) {
            // A required control that is shown passes when it has a value id or at least one entry
            // in its values list.
            if (control.getRequired() && !control.getHidden()) {
                final String id = control.getId();
                if ((control.getValueId() == null || control.getValueId().length() == 0) && (control.getValuesList() == null || control.getValuesList().size() == 0)) {
                    Logger.warn(TAG, "Required: %s", id);
                    this.adapter.errors.put(id, this.requiredMessage);
                    this.layoutManager.scrollToPosition(this.adapter.notifyControlChanged(id));
                    b = false;
                }
            }
        }
        // Extension checks run only for a saved item with the extension date shown: not earlier
        // than the current due date, then within the repository's minimum and maximum; a later
        // failure on the same key replaces the earlier message.
        if (this.actionItem.Saved && !this.dueDateExtensionControl.getHidden()) {
            final Date actionItemDueDate = this.actionItem.ActionItemDueDate;
            final Date dateValue = this.dueDateExtensionControl.getDateValue();
            // Dates are cut to the day before comparing. Example: due 10 March and requested 9
            // March gives lblMustNotBeEarlierThan followed by the formatted 10 March.
            if (this.actionItem.ActionItemDueDate != null && dateValue != null && AppUtils.truncateToDay(dateValue).compareTo(this.actionItem.ActionItemDueDate) < 0) {
                this.adapter.errors.put("dtRequestedDueDateExtension", LabelManager.getInstance().getLabel("lblMustNotBeEarlierThan", 9) + " " + AppUtils.formatDateMedium(this.actionItem.ActionItemDueDate));
                this.layoutManager.scrollToPosition(this.adapter.notifyControlChanged("dtRequestedDueDateExtension"));
                b = false;
            }
            // Bounds come from the repository for this item and control; a null bound skips that
            // side of the check.
            final Date computeMaximumDate = CalendarActionItemRepository.getInstance().computeMaximumDate(this.actionItem, this.adapter.findControl("dtRequestedDueDateExtension"));
            final Date computeMinimumDate = CalendarActionItemRepository.getInstance().computeMinimumDate(this.actionItem, this.adapter.findControl("dtRequestedDueDateExtension"));
            if (dateValue != null && computeMinimumDate != null && AppUtils.truncateToDay(dateValue).compareTo(AppUtils.toLocalDate(computeMinimumDate)) < 0) {
                this.adapter.errors.put("dtRequestedDueDateExtension", LabelManager.getInstance().getLabel("lblMustNotBeEarlierThan", 9) + " " + AppUtils.formatDateMedium(computeMinimumDate));
                this.layoutManager.scrollToPosition(this.adapter.notifyControlChanged("dtRequestedDueDateExtension"));
                b = false;
            } else if (dateValue != null && computeMaximumDate != null && AppUtils.truncateToDay(dateValue).compareTo(AppUtils.toLocalDate(computeMaximumDate)) > 0) {
                this.adapter.errors.put("dtRequestedDueDateExtension", LabelManager.getInstance().getLabel("lblMustNotBeGreaterThan", 9) + " " + AppUtils.formatDateMedium(computeMaximumDate));
                this.layoutManager.scrollToPosition(this.adapter.notifyControlChanged("dtRequestedDueDateExtension"));
                b = false;
            }
        }
        // A shown verification date may not fall on a day before the item's completed date.
        if (!this.verificationDateControl.getHidden() && this.verificationDateControl.getValue() != null && this.actionItem.CompletedDate != null && AppUtils.truncateToDay(AppUtils.toLocalDate(this.verificationDateControl.getDateValue())).compareTo(AppUtils.toLocalDate(this.actionItem.CompletedDate)) < 0) {
            this.adapter.errors.put("dtVerificationDate", LabelManager.getInstance().getLabel("lblMustNotBeEarlierThan", 9) + " " + AppUtils.formatDateMedium(this.actionItem.CompletedDate));
            this.layoutManager.scrollToPosition(this.adapter.notifyControlChanged("dtVerificationDate"));
            b = false;
        }
        final Date dateValue2 = this.adapter.findControl("dtActionItemCompletedDate").getDateValue();
        final Date computeMaximumDate2 = CalendarActionItemRepository.getInstance().computeMaximumDate(this.actionItem, this.adapter.findControl("dtActionItemCompletedDate"));
        final Date computeMinimumDate2 = CalendarActionItemRepository.getInstance().computeMinimumDate(this.actionItem, this.adapter.findControl("dtActionItemCompletedDate"));
        // The completed-date minimum is enforced only while both the completed date and the
        // extension date controls are enabled; the maximum needs only the completed date enabled.
        if (dateValue2 != null && this.adapter.findControl("dtActionItemCompletedDate").getEnabled() && this.adapter.findControl("dtRequestedDueDateExtension").getEnabled() && computeMinimumDate2 != null && AppUtils.toLocalDate(dateValue2).compareTo(AppUtils.toLocalDate(computeMinimumDate2)) < 0) {
            this.adapter.errors.put("dtActionItemCompletedDate", LabelManager.getInstance().getLabel("lblMustNotBeEarlierThan", 9) + " " + AppUtils.formatDateMedium(computeMinimumDate2));
            b = false;
            this.layoutManager.scrollToPosition(this.adapter.notifyControlChanged("dtActionItemCompletedDate"));
        } else if (dateValue2 != null && this.adapter.findControl("dtActionItemCompletedDate").getEnabled() && computeMaximumDate2 != null && AppUtils.toLocalDate(dateValue2).compareTo(AppUtils.toLocalDate(computeMaximumDate2)) > 0) {
            this.adapter.errors.put("dtActionItemCompletedDate", LabelManager.getInstance().getLabel("lblMustNotBeGreaterThan", 9) + " " + AppUtils.formatDateMedium(computeMaximumDate2));
            b = false;
            this.layoutManager.scrollToPosition(this.adapter.notifyControlChanged("dtActionItemCompletedDate"));
        }
        return b;
    }

    // False when the newly chosen OPM response links to a different set of forms than the original one.
    private boolean canChangeResponse(final Long newResponseId) {
        // Any exception during the comparison lets the change through.
        try {
            // Only an OPM item whose original and new responses are both non-null and non-zero is
            // checked; every other case returns true.
            if (this.actionItem.SourceModule.equalsIgnoreCase(OPM_MODULE) && newResponseId != null && newResponseId != 0L && this.originalResponseId != null && this.originalResponseId != 0L) {

                final ArrayList linkedForms = CalendarActionItemRepository.getInstance().getLinkedForms(this.actionItem.EntityId, this.originalResponseId);

                final ArrayList linkedForms2 = CalendarActionItemRepository.getInstance().getLinkedForms(this.actionItem.EntityId, newResponseId);
                // Both lists empty skips all checks and allows the change.
                if (linkedForms == null || linkedForms.size() != 0 || linkedForms2 == null || linkedForms2.size() != 0) {
                    // Going from no linked forms to some, or from some to none, is refused.
                    if (linkedForms != null && linkedForms.size() == 0 && linkedForms2 != null && linkedForms2.size() > 0) {
                        return false;
                    }
                    if (linkedForms != null && linkedForms.size() > 0 && linkedForms2 != null && linkedForms2.size() == 0) {
                        return false;
                    }
                    if (linkedForms != null && linkedForms.size() > 0 && linkedForms2 != null && linkedForms2.size() > 0) {
                        // Lists of equal length must hold the same FormUIDs in any order: original
                        // A, B against new B, A is allowed, against new A, C is refused because B
                        // is missing. Lists of different length are refused.
                        if (linkedForms.size() == linkedForms2.size()) {
                            final Iterator<FormLinkedEntity> iterator = linkedForms.iterator();
                            while (iterator.hasNext()) {
                                final String formUID = iterator.next().FormUID;
                                final Iterator<FormLinkedEntity> iterator2 = linkedForms2.iterator();
                                boolean found = false;
                                while (iterator2.hasNext()) {
                                    final String formUID2 = iterator2.next().FormUID;
                                    if (formUID2 != null && formUID2.equals(formUID)) {
                                        found = true;
                                    }
                                }
                                if (!found) {
                                    return false;
                                }
                            }
                        } else {
                            return false;
                        }
                    }
                }
            }
        } catch (final Exception ex) {
        }
        return true;
    }

    /**
     * Configured IsVisible for the id under actionItem's source module; false for a null id or
     * when no configuration exists.
     */
    private boolean isControlVisible(final String s) {
        boolean visible = false;
        if (s != null) {
            final ActionItemConfigurationEntity itemConfiguration = CalendarActionItemRepository.getInstance().getActionItemConfiguration(s, this.actionItem.SourceModule);
            this.adapter.findControl(s);
            if (itemConfiguration != null) {
                visible = itemConfiguration.IsVisible;
            }
        }
        return visible;
    }

    @Override
    protected void setupLayoutManager() {
        this.layoutManager = new LinearLayoutManager(this.getActivity());
        this.recyclerView.setLayoutManager(this.layoutManager);
    }

    @Override
    public void onAttachmentsChanged() {
    }

    /**
     * Blanks all five key and value slots in memory only; updateLinkedRecord writes them to the
     * database.
     */
    private void clearLinkedRecordFields(final RecordsLinkedEntity recordsLinkedEntity) {
        recordsLinkedEntity.Key1 = "";
        recordsLinkedEntity.Key2 = "";
        recordsLinkedEntity.Key3 = "";
        recordsLinkedEntity.Key4 = "";
        recordsLinkedEntity.Key5 = "";
        recordsLinkedEntity.FormField1 = "";
        recordsLinkedEntity.FormField2 = "";
        recordsLinkedEntity.FormField3 = "";
        recordsLinkedEntity.FormField4 = "";
        recordsLinkedEntity.FormField5 = "";
    }

    @Override
    protected void onAttachmentsReady() {
        if (this.validateForm()) {
            final boolean canChangeResponse = this.canChangeResponse(this.responseControl.getLongValue());
            this.responseChangeAllowed = canChangeResponse;
            if (!canChangeResponse) {
                // OK saves anyway and leaves; records of the response's linked forms are then
                // cleared.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                builder.setMessage(LabelManager.getInstance().getLabel("lblResponseChangeMsg", 6));
                builder.setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int n) {
                        saveActionItemAndExit(true);
                    }
                });
                // Cancel closes the dialog without saving, and the dialog cannot be dismissed by
                // Back or a tap outside.
                builder.setNegativeButton(LabelManager.getInstance().getLabel("lblCancel", 9), null);
                builder.setCancelable(false);
                builder.create().show();
            } else if (this.actionItem.SourceModule.equalsIgnoreCase(OPM_MODULE)) {
                this.saveActionItemAndExit(true);
            } else {
                this.saveActionItemAndExit(false);
            }
        }
    }

    /**
     * Turns off every control in the action and response sections; onCreateView calls it for a
     * saved IRIS item with ActionTypeId 1001 and ApprovalStatusId 1002, and onPrepareOptionsMenu
     * disables the menu under the same test.
     */
    private void disableActionSections() {
        final Section section = this.adapter.findSection("SECTION_ACTION_ITEM_ACTION");
        final Section section2 = this.adapter.findSection("SECTION_ACTION_ITEM_RESPONSE");
        final Iterator<Control> iterator = section.controls.iterator();
        while (iterator.hasNext()) {
            iterator.next().setEnabled(false);
        }
        final Iterator<Control> iterator2 = section2.controls.iterator();
        while (iterator2.hasNext()) {
            iterator2.next().setEnabled(false);
        }
        this.adapter.notifyControlChanged("SECTION_ACTION_ITEM_RESPONSE");
        this.adapter.notifyControlChanged("SECTION_ACTION_ITEM_ACTION");
    }

    /**
     * Unhides SECTION_FORM_LINK for OPM items; other modules keep the hidden value the form
     * defines.
     */
    private void showFormLinkSection() {
        if (this.actionItem.SourceModule.equalsIgnoreCase("OPM")) {
            this.adapter.findSection("SECTION_FORM_LINK").hidden = "NO";
            this.adapter.notifyControlChanged("SECTION_FORM_LINK");
        }
    }

    public void onSaveComplete() {
    }

    // Adds a title button for each linked form without records and loads the summaries of existing records.
    private void buildFormLinks(final CalendarActionItemEntity calendarActionItemEntity) {
        // With no response, null or 0, the section is simply emptied.
        if (calendarActionItemEntity.responseId != null && calendarActionItemEntity.responseId != 0L) {
            // The section is emptied and redrawn before the forms of the response are listed.
            this.adapter.clearSectionControls("SECTION_FORM_LINK");
            this.adapter.notifyControlChanged("SECTION_FORM_LINK");
            this.adapter.rebuildItems();
            final ArrayList linkedForms = CalendarActionItemRepository.getInstance().getLinkedForms(calendarActionItemEntity.EntityId, calendarActionItemEntity.responseId);
            for (int i = 0; i < linkedForms.size(); ++i) {
                if (((FormLinkedEntity) linkedForms.get(i)).FormUID != null) {
                    // Title button id: _wit followed by the lowercased FormUID; the
                    // FORM_TITLE_BUTTON case in onControlChanged strips the prefix to get the form
                    // uid back.
                    final String string = "_wit" + ((FormLinkedEntity) linkedForms.get(i)).FormUID.toLowerCase();
                    final ArrayList recordsByFormAndActionItem = CalendarActionItemRepository.getInstance().findRecordsByFormAndActionItem(calendarActionItemEntity.EntityId, ((FormLinkedEntity) linkedForms.get(i)).FormUID);
                    int size;
                    if (recordsByFormAndActionItem != null) {
                        size = recordsByFormAndActionItem.size();
                    } else {
                        size = 0;
                    }
                    // Only forms with no records get a title button here; forms with records have
                    // their summaries loaded instead.
                    if (size == 0) {
                        final Control control = this.addControlToSection("FORM_TITLE", string, "SECTION_FORM_LINK");
                        control.setIdForControl("FORM_TITLE_BUTTON", string);
                        if (((FormLinkedEntity) linkedForms.get(i)).Title != null && !((FormLinkedEntity) linkedForms.get(i)).Title.isEmpty()) {
                            control.setValue("FORM_TITLE_BUTTON", ((DapTextResolver) this.translatorLazy.getValue()).resolveText(((FormLinkedEntity) linkedForms.get(i)).Title) + "");
                        } else {
                            control.setValue("FORM_TITLE_BUTTON", ((FormLinkedEntity) linkedForms.get(i)).Title + "");
                        }
                    }
                    // For each record the item carries the form title, form uid and record uid,
                    // and a new FormActionHandler loads that record's summary, which comes back to
                    // updateLinkedRecord and is shown through buildFormLinkRecords. formLauncher
                    // ends up holding the handler of the last record.
                    for (int j = 0; j < size; ++j) {
                        calendarActionItemEntity.formTitle = ((FormLinkedEntity) linkedForms.get(i)).Title;
                        calendarActionItemEntity.formUid = ((FormLinkedEntity) linkedForms.get(i)).FormUID.toLowerCase();
                        calendarActionItemEntity.recordUid = ((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).RecordUID.toLowerCase();
                        (this.formLauncher = new FormActionHandler(calendarActionItemEntity)).loadAuditSummary(this, (recordUid, formUid, formTitle, values, keys) -> updateLinkedRecord(recordUid, formUid, formTitle, values, keys));
                    }
                }
                // These run once per linked form, inside the loop.
                this.adapter.notifyControlChanged("SECTION_FORM_LINK");
                this.adapter.rebuildItems();
            }
            return;
        }
        this.adapter.clearSectionControls("SECTION_FORM_LINK");
        this.adapter.notifyControlChanged("SECTION_FORM_LINK");
        this.adapter.rebuildItems();
    }

    /**
     * Rebuilds SECTION_FORM_LINK from stored RecordsLinked rows: a title button for every linked
     * form with a FormUID, then one row per stored record showing up to five label and value
     * pairs. With no response, null or 0, the section is only emptied.
     */
    private void buildFormLinkRecords(final CalendarActionItemEntity calendarActionItemEntity) {
        if (calendarActionItemEntity.responseId != null && calendarActionItemEntity.responseId != 0L) {
            this.adapter.clearSectionControls("SECTION_FORM_LINK");
            final ArrayList linkedForms = CalendarActionItemRepository.getInstance().getLinkedForms(calendarActionItemEntity.EntityId, calendarActionItemEntity.responseId);
            for (int i = 0; i < linkedForms.size(); ++i) {
                if (((FormLinkedEntity) linkedForms.get(i)).FormUID != null) {
                    // Same _wit title id scheme as buildFormLinks.
                    final String string = "_wit" + ((FormLinkedEntity) linkedForms.get(i)).FormUID.toLowerCase();
                    final ArrayList recordsByFormAndActionItem = CalendarActionItemRepository.getInstance().findRecordsByFormAndActionItem(calendarActionItemEntity.EntityId, ((FormLinkedEntity) linkedForms.get(i)).FormUID);
                    final int n = (recordsByFormAndActionItem != null) ? recordsByFormAndActionItem.size() : 0;
                    final Control control = this.addControlToSection("FORM_TITLE", string, "SECTION_FORM_LINK");
                    control.setIdForControl("FORM_TITLE_BUTTON", string);
                    if (((FormLinkedEntity) linkedForms.get(i)).Title != null && !((FormLinkedEntity) linkedForms.get(i)).Title.isEmpty()) {
                        control.setValue("FORM_TITLE_BUTTON", ((DapTextResolver) this.translatorLazy.getValue()).resolveText(((FormLinkedEntity) linkedForms.get(i)).Title) + "");
                    } else {
                        control.setValue("FORM_TITLE_BUTTON", ((FormLinkedEntity) linkedForms.get(i)).Title + "");
                    }
                    for (int j = 0; j < n; ++j) {
                        // Record row id is _wit, form uid and record uid joined by commas, both
                        // lowercased; onControlChanged splits it on commas, so _wit,f1,r9 gives
                        // form f1 and record r9.
                        final Control control2 = this.addControlToSection("TEMPLATE_FOR_RECORDS", "_wit,"
                                + ((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).FormUID.toLowerCase() + ","
                                + ((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).RecordUID.toLowerCase(), "SECTION_FORM_LINK");
                        control2.setIdForControl("TEMPLATE_FOR_RECORDS", ((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).FormUID + "," + ((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).RecordUID);
                        // Labels go through the text resolver; the field values below are shown as
                        // stored.
                        if (((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key1 != null && !((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key1.isEmpty()) {
                            control2.setValue("FORM_LABEL_ONE", ((DapTextResolver) this.translatorLazy.getValue()).resolveText(((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key1));
                            // A first key hides the missing-record notice.
                            control2.setVisibility("MISSING_LINKED_RECORD", false);
                        }
                        if (((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key2 != null && !((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key2.isEmpty()) {
                            control2.setValue("FORM_LABEL_TWO", ((DapTextResolver) this.translatorLazy.getValue()).resolveText(((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key2));
                        }
                        if (((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key3 != null && !((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key3.isEmpty()) {
                            control2.setValue("FORM_LABEL_THREE", ((DapTextResolver) this.translatorLazy.getValue()).resolveText(((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key3));
                        }
                        if (((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key4 != null && !((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key4.isEmpty()) {
                            control2.setValue("FORM_LABEL_FOUR", ((DapTextResolver) this.translatorLazy.getValue()).resolveText(((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key4));
                        }
                        if (((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key5 != null && !((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key5.isEmpty()) {
                            control2.setValue("FORM_LABEL_FIVE", ((DapTextResolver) this.translatorLazy.getValue()).resolveText(((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key5));
                        }
                        control2.setValue("FORM_FIELD_VALUE_ONE", ((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).FormField1);
                        control2.setValue("FORM_FIELD_VALUE_TWO", ((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).FormField2);
                        control2.setValue("FORM_FIELD_VALUE_THREE", ((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).FormField3);
                        control2.setValue("FORM_FIELD_VALUE_FOUR", ((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).FormField4);
                        control2.setValue("FORM_FIELD_VALUE_FIVE", ((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).FormField5);
                        // Each empty key slot hides both its label view and its value view.
                        if (((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key5 == null || ((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key5.isEmpty()) {
                            control2.setVisibility("FORM_LABEL_FIVE_VIEW", false);
                            control2.setVisibility("FORM_FIELD_VALUE_FIVE_VIEW", false);
                        }
                        if (((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key4 == null || ((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key4.isEmpty()) {
                            control2.setVisibility("FORM_LABEL_FOUR_VIEW", false);
                            control2.setVisibility("FORM_FIELD_VALUE_FOUR_VIEW", false);
                        }
                        if (((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key3 == null || ((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key3.isEmpty()) {
                            control2.setVisibility("FORM_LABEL_THREE_VIEW", false);
                            control2.setVisibility("FORM_FIELD_VALUE_THREE_VIEW", false);
                        }
                        if (((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key2 == null || ((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key2.isEmpty()) {
                            control2.setVisibility("FORM_LABEL_TWO_VIEW", false);
                            control2.setVisibility("FORM_FIELD_VALUE_TWO_VIEW", false);
                        }
                        // With no first key the record has no summary, so its first pair is hidden
                        // and the lblRelatedAppInfoMissingMsg notice is shown in the set colour
                        // instead.
                        if (((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key1 == null || ((RecordsLinkedEntity) recordsByFormAndActionItem.get(j)).Key1.isEmpty()) {
                            control2.setVisibility("FORM_LABEL_ONE_VIEW", false);
                            control2.setVisibility("FORM_FIELD_VALUE_ONE_VIEW", false);
                            control2.setColor("MISSING_LINKED_RECORD_KEY", -65536);
                            control2.setValue("MISSING_LINKED_RECORD_KEY", LabelManager.getInstance().getLabel("lblRelatedAppInfoMissingMsg", 6));
                            control2.setVisibility("MISSING_LINKED_RECORD", true);
                        }
                    }
                }
            }
            this.adapter.notifyControlChanged("SECTION_FORM_LINK");
            this.adapter.rebuildItems();
            return;
        }
        this.adapter.clearSectionControls("SECTION_FORM_LINK");
        this.adapter.notifyControlChanged("SECTION_FORM_LINK");
        this.adapter.rebuildItems();
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        if (this.actionItem == null) {
            return;
        }
        (this.editedActionItem = (CalendarActionItemEntity) AppUtils.copyParcelable(this.actionItem)).SubTypeDataId = this.actionItem.SubTypeDataId;
        this.editedActionItem.SubTypeId = this.actionItem.SubTypeId;
        this.editedActionItem.responseId = this.actionItem.responseId;
        this.editedActionItem.NewDapRecord = this.actionItem.NewDapRecord;
        this.editedActionItem.ControlUID = this.actionItem.ControlUID;
        this.editedActionItem.NewActionItem = this.actionItem.NewActionItem;
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        this.rootView = layoutInflater.inflate(LayoutIds.fragment_action_item, viewGroup, false);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(ResourceIds.recyclerView);
        // No working item means onCreate found no actionItem; the inflated view is still returned
        // after navigating back.
        if (this.editedActionItem == null) {
            this.navigateBack(null);
            return this.rootView;
        }

        this.loadSelectionLists();

        // The form layout and its templates are read from a JSON raw resource each time the view
        // is created.
        final FormHolder formHolder = GsonHelper.parseFormHolder(GsonHelper.readStream(this.getActivity().getResources().openRawResource(RawIds.action_item_form)));
        this.adapter = new ControlAdapter(this.getActivity(), layoutInflater);
        this.fileChooser = new AttachmentManager(this.getActivity(), this, 6);
        this.adapter.setSections(formHolder.form.sections);
        this.templates = formHolder.form.templates;
        this.enableBackArrow = true;
        this.bindControls();


        this.verificationStatusIds = CalendarActionItemRepository.getInstance().getVerificationValueIds();
        this.applyPermissionFilters();

        this.populateControls();

        // Labels are translated only after the values have been filled.
        ControlTranslator.translateSections(this.adapter.getSections(), 6);
        this.setTitle2((this.actionItem.ActionItemTitle == null) ? "" : this.actionItem.ActionItemTitle);
        // The change listener is attached after populateControls, so the values filled above are
        // in place before this fragment listens for edits.
        this.adapter.setChangeListener2(this);
        this.recyclerView.setBackgroundColor(ContextCompat.getColor(this.getActivity(), ColorIds.form_background));
        this.recyclerView.setAdapter(this.adapter);
        this.addDocumentInfo(this.editedActionItem);
        this.setupLayoutManager();
        this.recyclerView.setOnTouchListener(this);
        // Keeps the fragment instance across configuration changes.
        this.setRetainInstance(true);
        this.setupRecyclerListeners();
        // Applies per-control permissions to the controls populateControls left visible.
        this.refreshControlsEnabled(this.adapter.getVisibleItems());

        // Attachments added on this screen are owned by the item's EntityId.
        this.ownerEntityId = this.actionItem.EntityId;

        // The upload section is shown and filled only when the repository allows uploads for this
        // item.
        if (CalendarActionItemRepository.getInstance().canUploadAttachment(this.actionItem)) {
            final Section section = this.adapter.findSection("txtUploadAttachment");
            section.hidden = "NO";
            this.reloadAttachmentSection(section);
        } else {
            final Section section2 = this.adapter.findSection("txtUploadAttachment");
            section2.hidden = "YES";
        }
        this.adapter.notifyControlChanged("txtUploadAttachment");
        // Same test as the menu lock in onPrepareOptionsMenu.
        if (this.actionItem != null && this.actionItem.Saved && AppUtils.objectsEqual(this.actionItem.ActionTypeId, 1001L) && this.actionItem.SourceModule != null && this.actionItem.SourceModule.equalsIgnoreCase(IRIS_MODULE) && AppUtils.objectsEqual(this.actionItem.ApprovalStatusId, 1002L)) {
            this.disableActionSections();
        }
        // Form links are built after the section has been unhidden.
        this.showFormLinkSection();
        if (this.editedActionItem != null) {
            this.buildFormLinks(this.editedActionItem);
        }
        // Response visibility and enabled state are applied again after the form links are built.
        this.applyControlConfig(this.responseControl.getId());
        if (this.isControlVisible(this.responseControl.getId())) {
            this.responseControl.setHidden(false);
        }

        // An OPM item with status 1004 or 1002 keeps its response fixed; this check uses exact
        // equals on the literal OPM.
        if (this.actionItem.SourceModule.equals("OPM") && (this.actionItem.ActionItemStatusId == 1004L || this.actionItem.ActionItemStatusId == 1002L)) {
            this.responseControl.setEnabled(false);
        }

        this.adapter.notifyControlChanged(this.responseControl.getId());
        // Returning from the screen opened by openSummaryDetail: the flag is consumed and the form
        // counts as unmodified again, so the save item hides.
        if (ObjectCache.getInstance().contains("calendar_smmmery_details_back_status") && (boolean) ObjectCache.getInstance().get("calendar_smmmery_details_back_status")) {
            ObjectCache.getInstance().remove("calendar_smmmery_details_back_status");
            this.modified = false;
            this.enableBackArrow = true;
            this.invalidateOptionsMenu();
        }
        // A null or 0 response leaves originalResponseId at 0, which turns off the response
        // comparison in canChangeResponse.
        if (this.editedActionItem.responseId != null && this.editedActionItem.responseId != 0L) {
            this.originalResponseId = this.editedActionItem.responseId;
        }
        return this.rootView;
    }

    @Override
    public void onControlChanged(final Control control) {
        super.onControlChanged(control);
        final String s = control.getValue();
        "YES".equals(s);
        final Date dateFromMillis = AppUtils.parseDateFromMillis(s);
        // Record rows carry ids of the form _wit,formuid,recorduid; tapping one opens that record
        // through openSourceDetail.
        if (control.getId().startsWith("_wit")) {
            // The uids are written onto actionItem, not editedActionItem, before the handler is
            // built from it.
            actionItem.formUid = control.getId().split(",")[1].toLowerCase();
            actionItem.recordUid = control.getId().split(",")[2].toLowerCase();
            formLauncher = new FormActionHandler(actionItem);
            openSourceDetail();
        }
        switch (control.getId()) {
            case "txtReasonForNotExtendingDueDate": {
                // Text fields copy the value only when it differs; for some of them modified is
                // set even when nothing changed.
                if (!AppUtils.objectsEqual(s, editedActionItem.ReasonDueDateNotExtended)) {
                    editedActionItem.ReasonDueDateNotExtended = s;
                }
                this.modified = true;
                break;
            }
            case "txtNames_VerifiedBy": {
                this.modified = true;
                break;
            }
            case "txtComments": {
                if (!AppUtils.objectsEqual(s, this.editedActionItem.Comments)) {
                    this.editedActionItem.Comments = s;
                }
                this.modified = true;
                break;
            }
            // Only a real date change marks the form modified.
            case "dtRequestedDueDateExtension": {
                if (!AppUtils.objectsEqual(dateFromMillis, this.editedActionItem.RequestedDueDateExtension)) {
                    this.editedActionItem.RequestedDueDateExtension = dateFromMillis;
                    this.modified = true;
                }
                break;
            }
            case "txtReasonForDueDateExtension": {
                if (!AppUtils.objectsEqual(s, this.editedActionItem.ReasonDueDateExtension)) {
                    this.editedActionItem.ReasonDueDateExtension = s;
                    this.modified = true;
                }
                break;
            }
            // A response value that does not parse becomes 0. A different value rebuilds the form
            // links for the new response; canChangeResponse judges the change only at save time.
            case "ddlResponse": {
                Long value;
                try {
                    value = Long.valueOf(control.getValueId());
                } catch (Exception ex) {
                    Logger.error(ex.toString());
                    value = 0L;
                }
                if (value == null) {
                    break;
                }
                if (!AppUtils.objectsEqual(value, this.editedActionItem.responseId)) {
                    this.editedActionItem.responseId = value;
                    this.modified = true;
                    this.buildFormLinks(this.editedActionItem);
                }
                break;
            }
            // Compared by calendar day, so a new time on the same day is not an edit; an empty
            // value is ignored.
            case "dtActionItemCompletedDate": {
                if (dateFromMillis == null) {
                    break;
                }

                if (!AppUtils.isSameDay(dateFromMillis, editedActionItem.CompletedDate)) {
                    editedActionItem.CompletedDate = dateFromMillis;
                    this.modified = true;
                }
                break;
            }
            // Opens a new record for the tapped form: the form uid is the value id without the
            // _wit prefix, the record uid is cleared, and the response comes from the edited item.
            case "FORM_TITLE_BUTTON": {
                if (control.getValueId() == null) {
                    break;
                }
                actionItem.formUid = control.getValueId().replace("_wit", "").toString().toLowerCase().trim();
                actionItem.recordUid = "";
                actionItem.responseId = editedActionItem.responseId;
                formLauncher = new FormActionHandler(actionItem);
                openCompleteForm();
                break;
            }
            // An id that does not parse leaves CompletedBy unchanged.
            case "txtNames_ActionItemCompletedBy": {
                Long longValue = null;
                try {
                    longValue = Long.valueOf(control.getValueId());
                } catch (Exception ex) {
                    Logger.error(ex.toString());
                }
                if (editedActionItem != null && longValue != null && !AppUtils.objectsEqual(longValue, this.editedActionItem.CompletedBy)) {
                    this.editedActionItem.CompletedBy = longValue;
                    this.modified = true;
                }
                break;
            }
            // Writes the same CompletedDate field as dtActionItemCompletedDate, also compared by
            // day.
            case "ddlOnSiteWhen": {
                if (dateFromMillis == null) {
                    break;
                }
                if (!AppUtils.isSameDay(dateFromMillis, this.editedActionItem.CompletedDate)) {
                    this.editedActionItem.CompletedDate = dateFromMillis;
                    this.modified = true;
                }
                break;
            }
            case "dtVerificationDate": {
                if (!AppUtils.objectsEqual(dateFromMillis, this.editedActionItem.VerificationDate)) {
                    this.editedActionItem.VerificationDate = dateFromMillis;
                }
                this.modified = true;
                break;
            }
            // A value of 1001 hides ddlOnSiteWhen; any other value shows it only when
            // configuration marks it visible, and otherwise changes nothing.
            case "ddlVerificationPerformed": {
                final Long n = Long.valueOf(control.getValue());
                final ArrayList<String> list = new ArrayList<String>();
                final ArrayList<String> list2 = new ArrayList<String>();
                if (n == 1001L) {
                    list.add("ddlOnSiteWhen");
                    this.adapter.hideControls(list);
                    this.editedActionItem.VerificationPerformedId = 1000L;
                    this.modified = true;
                    break;
                }
                if (this.isControlVisible("ddlOnSiteWhen")) {
                    list2.add("ddlOnSiteWhen");
                    this.adapter.showControls(list2);
                    this.editedActionItem.VerificationPerformedId = 1001L;
                    this.modified = true;
                }
                break;
            }
            case "txtActionTaken": {
                if (!AppUtils.objectsEqual(s, this.editedActionItem.ActionTaken)) {
                    this.editedActionItem.ActionTaken = s;
                    this.modified = true;
                }
                break;
            }
            // Parsed from milliseconds like the other dates; modified is set either way.
            case "dtApprovalDate": {
                if (!AppUtils.objectsEqual(s, this.editedActionItem.ApprovalDate)) {
                    this.editedActionItem.ApprovalDate = AppUtils.parseDateFromMillis(s);
                }
                this.modified = true;
                break;
            }
            // Only a real change reruns the visibility rules: 1001 or 1002 shows approval
            // comments, cleared, plus approvers and approval date where configuration allows, with
            // required taken from configuration; any other value hides all three.
            case "ddlApprovalStatus": {
                if (!AppUtils.objectsEqual(AppUtils.toLongOrNull(s), editedActionItem.ApprovalStatusId)) {
                    editedActionItem.ApprovalStatusId = AppUtils.toLongOrNull(s);
                    final Long longOrNull = AppUtils.toLongOrNull(s);
                    if (AppUtils.objectsEqual(longOrNull, 1001L) || AppUtils.objectsEqual(longOrNull, 1002L)) {
                        // Each follow-up field is shown only when configuration marks it visible.
                        if (this.isControlVisible(this.approvalCommentsControl.getId())) {
                            this.updateStringControl(this.approvalCommentsControl.getId(), "");
                            this.approvalCommentsControl.setHidden(false);
                        }
                        if (this.isControlVisible(this.approversControl.getId())) {
                            this.approversControl.setHidden(false);
                            if (!this.approversControl.getHidden()) {
                                final ArrayList<String> list3 = new ArrayList<String>();
                                // The signed-in user's id is the default approver.
                                list3.add(AppUtils.longToString(SecurityProvider.getInstance().getCurrentUser().Id));
                                // An existing selection is emptied together with MainActivity's
                                // picker result and any kept list, so setApproversList falls back
                                // to the signed-in user.
                                if (this.approversControl.getValuesList() != null) {
                                    this.approversControl.getValuesList().clear();
                                    ((MainActivity) this.getActivity()).setSelectedValues(null);
                                    if (this.editedActionItem.ApproveRejectedListPopulate != null && this.editedActionItem.ApproveRejectedListPopulate.size() > 0) {
                                        this.editedActionItem.ApproveRejectedListPopulate.clear();
                                    }
                                } else if (list3.size() > 0) {
                                    this.approversControl.setValuesList(new ArrayList<String>());
                                }

                                if (list3.size() > 0 && this.approversControl.getValuesList() != null) {
                                    this.approversControl.getValuesList().addAll(list3);
                                }
                                this.setApproversList(list3);
                            }
                        }
                        // The date control shows the loaded item's ApprovalDate.
                        if (this.isControlVisible(this.approvalDateControl.getId())) {
                            this.approvalDateControl.setHidden(false);
                            this.updateDateControl(this.approvalDateControl.getId(), this.actionItem.ApprovalDate);
                        }
                        this.approversControl.setRequired(this.isControlRequired(this.approversControl.getId()));
                        this.approvalDateControl.setRequired(this.isControlRequired(this.approvalDateControl.getId()));
                        this.approvalCommentsControl.setRequired(this.isControlRequired(this.approvalCommentsControl.getId()));
                    } else {
                        this.approvalCommentsControl.setHidden(true);
                        this.approvalDateControl.setHidden(true);
                        this.approversControl.setHidden(true);
                    }
                    // Rows are rebuilt so the shown and hidden controls take effect.
                    this.adapter.rebuildItems();
                }
                this.modified = true;
                break;
            }
            case "txtApprovalComments":
                if (!AppUtils.objectsEqual(s, editedActionItem.ApprovalComments)) {
                    editedActionItem.ApprovalComments = s;
                }
                this.modified = true;
                break;
            default:
                this.hasUnhandledChange = true;
        }
        // Refreshes the menu after every change so onPrepareOptionsMenu can show the save item.
        this.invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId == ResourceIds.saveMenu) {
            this.onAttachmentsReady();
        } else {
            if (itemId != android.R.id.home) {
                return super.onOptionsItemSelected(menuItem);
            }
            if (modified) {
                checkCancel();
            } else {
                deleteUnsaved();
                actionItemState.actionItem = actionItem;
                goBackStack();
            }
        }
        return true;
    }

    // Restricts the approvers lookup to the permissions configured for the item's source module.
    private void applyPermissionFilters() {
        // Most modules get the filter PermissionId in(list) with distinct rows, so permissions 5,7
        // give PermissionId in(5,7); modules not listed here leave the filter unchanged.
        if (this.actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.SOURCE_CALENDAR)) {
            final String dataSourcePermissions = CalendarActionItemRepository.getInstance().getDataSourcePermissions(this.approversControl.getId(), this.actionItem.SourceModule, 0L);
            this.approversControl.getSource().filter = "PermissionId in(" + dataSourcePermissions + ")";
            this.approversControl.getSource().distinct = true;
        } else if (this.actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.BBS_MODULE)) {
            final String dataSourcePermissions2 = CalendarActionItemRepository.getInstance().getDataSourcePermissions(this.approversControl.getId(), this.actionItem.SourceModule, 0L);
            this.approversControl.getSource().filter = "PermissionId in(" + dataSourcePermissions2 + ")";
            this.approversControl.getSource().distinct = true;
        } else if (this.actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.IRIS_MODULE)) {
            // For IRIS the id used for permissions comes from the incident report, where each flag
            // that is set adds its own fixed id; without a report, ModuleSpecificIdo is used,
            // split on commas when it contains any.
            try {
                final IncidentReportEntity incidentReport = IncidentDataManager.getInstance().getIncidentReport(this.actionItem.SourceUID);
                final ArrayList<Long> list = new ArrayList<Long>();
                if (incidentReport != null && incidentReport.NearMiss) {
                    list.add(1008L);
                }
                if (incidentReport != null && incidentReport.Injury) {
                    list.add(1013L);
                }
                if (incidentReport != null && incidentReport.Vehicle) {
                    list.add(1018L);
                }
                if (incidentReport != null && incidentReport.Property) {
                    list.add(1017L);
                }
                if (incidentReport != null && incidentReport.Environment) {
                    list.add(1016L);
                }
                // The fallback below belongs to the report-is-null case, not to the
                // GeneralLiability test.
                if (incidentReport != null && incidentReport.GeneralLiability) {
                    list.add(1019L);
                } else if (incidentReport == null) {
                    if (this.actionItem.ModuleSpecificIdo != null && this.actionItem.ModuleSpecificIdo.contains(",")) {
                        for (final String s : this.actionItem.ModuleSpecificIdo.split(",")) {
                            list.add(AppUtils.toLongOrNull(s));
                        }
                    } else {
                        list.add(AppUtils.toLongOrNull(this.actionItem.ModuleSpecificIdo));
                    }
                }
                // One id gives PermissionId equal to the first of its permissions; with several
                // ids, permissions are fetched for the first id only and setPermissionFilter keeps
                // their first entry.
                if (list.size() == 1) {
                    String dataSourcePermissions3 = CalendarActionItemRepository.getInstance().getDataSourcePermissions(this.approversControl.getId(), this.actionItem.SourceModule, list.get(0));
                    this.setPermissionFilter(dataSourcePermissions3);
                } else if (list.size() > 1) {
                    String dataSourcePermissions4 = "";
                    for (final Long mediaId : list) {
                        if (dataSourcePermissions4.isEmpty()) {
                            dataSourcePermissions4 = CalendarActionItemRepository.getInstance().getDataSourcePermissions(this.approversControl.getId(), this.actionItem.SourceModule, mediaId);
                        }
                        this.setPermissionFilter(dataSourcePermissions4);
                    }
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        } else if (this.actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.CORP_AUDIT_MODULE)) {
            // CORP_AUDIT_MODULE uses the audit program's AuditTypeId, or ModuleSpecificIdo when no
            // program is found for ParentSourceUID.
            final AuditProgramEntity value = AuditProgramEntity.getByItem(this.actionItem.ParentSourceUID);
            if (value != null) {
                final String dataSourcePermissions5 = CalendarActionItemRepository.getInstance().getDataSourcePermissions(this.approversControl.getId(), this.actionItem.SourceModule, value.AuditTypeId);
                this.approversControl.getSource().filter = "PermissionId in(" + dataSourcePermissions5 + ")";
                this.approversControl.getSource().distinct = true;
            } else if (value == null) {
                final String dataSourcePermissions6 = CalendarActionItemRepository.getInstance().getDataSourcePermissions(this.approversControl.getId(), this.actionItem.SourceModule, AppUtils.toLongOrNull(this.actionItem.ModuleSpecificIdo));
                this.approversControl.getSource().filter = "PermissionId in(" + dataSourcePermissions6 + ")";
                this.approversControl.getSource().distinct = true;
            }
        } else if (this.actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.IMS_MODULE_SAVE_PLACEHOLDER)) {
            final String dataSourcePermissions7 = CalendarActionItemRepository.getInstance().getDataSourcePermissions(this.approversControl.getId(), this.actionItem.SourceModule, 0L);
            this.approversControl.getSource().filter = "PermissionId in(" + dataSourcePermissions7 + ")";
            this.approversControl.getSource().distinct = true;
        } else if (this.actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.OPM_MODULE_SAVE_PLACEHOLDER)) {
            final String dataSourcePermissions8 = CalendarActionItemRepository.getInstance().getDataSourcePermissions(this.approversControl.getId(), this.actionItem.SourceModule, 0L);
            this.approversControl.getSource().filter = "PermissionId in(" + dataSourcePermissions8 + ")";
            this.approversControl.getSource().distinct = true;
        } else if (this.actionItem.SourceModule.equalsIgnoreCase(OPM_MODULE)) {
            final String dataSourcePermissions9 = CalendarActionItemRepository.getInstance().getDataSourcePermissions(this.approversControl.getId(), this.actionItem.SourceModule, 0L);
            this.approversControl.getSource().filter = "PermissionId in(" + dataSourcePermissions9 + ")";
            this.approversControl.getSource().distinct = true;
        } else if (this.actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.IMS_LESSON_MODULE)) {
            final String dataSourcePermissions10 = CalendarActionItemRepository.getInstance().getDataSourcePermissions(this.approversControl.getId(), this.actionItem.SourceModule, 0L);
            this.approversControl.getSource().filter = "PermissionId in(" + dataSourcePermissions10 + ")";
            this.approversControl.getSource().distinct = true;
        }
    }

    /**
     * Keeps only the first comma-separated permission: 5,7 gives PermissionId=5.
     */
    private void setPermissionFilter(String s) {
        if (s.contains(",")) {
            s = s.split(",")[0];
        }
        this.approversControl.getSource().filter = "PermissionId=" + s;
        this.approversControl.getSource().distinct = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.readApprovalFields();
        final LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this.getActivity());
        instance.unregisterReceiver(this.multiSelectReceiver);
        instance.unregisterReceiver(this.connectivityReceiver);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The save title is drawn from lblSave with its own colour and typeface spans.
        if (this.modified) {
            final MenuItem item = menu.findItem(ResourceIds.saveMenu);
            item.setVisible(true);
            final SpannableString spannableString = new SpannableString(LabelManager.getInstance().getLabel("lblSave", 9));
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.getActivity(), ColorIds.menu_save_text)), 0, spannableString.length(), 0);
            spannableString.setSpan(new StyledTypefaceSpan("", regularType), 0, spannableString.length(), 0);
            menu.findItem(ResourceIds.saveMenu).setTitle(spannableString);
            this.setMenuItemsVisible(menu, true);
        }

        if (ObjectCache.getInstance().contains("calendar_smmmery_details_back_status") && (boolean) ObjectCache.getInstance().get("calendar_smmmery_details_back_status")) {
            menu.findItem(ResourceIds.saveMenu).setVisible(false);
        }
        if (!CalendarActionItemRepository.getInstance().canUploadAttachment(this.actionItem) || !CalendarActionItemRepository.getInstance().hasPermission("txtUploadAttachment", this.actionItem)) {
            this.setMenuItemsVisible(menu, false);
        } else {
            this.setMenuItemsVisible(menu, true);
        }
        final boolean recordAvailable = CalendarActionItemRepository.getInstance().canUploadAttachment(this.actionItem) && CalendarActionItemRepository.getInstance().hasPermission("txtUploadAttachment", this.actionItem);
        final boolean locationAvailable = this.actionItem != null && this.actionItem.SourceModule != null && this.actionItem.SourceModule.equalsIgnoreCase(OPM_MODULE) && recordAvailable;

        this.locationId = locationAvailable;
        this.recordAvailableReceiver = recordAvailable;

        try {
            if (this.actionItem != null && this.actionItem.Saved && AppUtils.objectsEqual(this.actionItem.ActionTypeId, 1001L) && this.actionItem.SourceModule != null && this.actionItem.SourceModule.equalsIgnoreCase(IRIS_MODULE) && AppUtils.objectsEqual(this.actionItem.ApprovalStatusId, 1002L)) {
                menu.findItem(ResourceIds.saveMenu).setEnabled(false);
                menu.findItem(ResourceIds.audioMenu).setEnabled(false);
                menu.findItem(ResourceIds.fileMenu).setEnabled(false);
                menu.findItem(ResourceIds.cameraMenu).setEnabled(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Back handling for callers: with edits, confirmSave validates and saves before opening the
     * form-data screen; without edits that screen opens directly.
     */
    public void handleBack() {
        if (this.modified) {
            this.confirmSave();
        } else {
            this.openSummaryDetail();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.applyApprovalVisibility();
        final LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this.getActivity());
        instance.registerReceiver(this.multiSelectReceiver, new IntentFilter("com.quarivo.mobilepro.multiselectdropdown"));
        instance.registerReceiver(this.connectivityReceiver, new IntentFilter("com.quarivo.connectivityprovider.notification.connectivity.changed"));
        updateTitleBar();
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        // Without an item the super call is skipped as well, matching the early return in
        // onCreate.
        if (this.actionItem == null) {
            return;
        }
        super.onViewCreated(view, bundle);

        // formLauncher is first built here and replaced whenever a form is opened.
        this.formLauncher = new FormActionHandler(this.actionItem);
    }

    /**
     * Save path used by the save menu: like saveActionItem, but it also copies parent action ids
     * and normalises IsSingleRecord, and after a successful repository save it clears linked-form
     * records for OPM when b is true, shows lblSaved, navigates back, closes the tablet detail
     * pane and broadcasts a count update. A failed save leaves the screen as it is.
     */
    private void saveActionItemAndExit(final boolean b) {
        // Verified users are cleared for CLOSE_ACTION_ITEM, and for COMPLETE_ACTION_ITEM when the
        // verified-by control is hidden; every other case loads them from that control.
        if (!this.pendingAction.equals(ActionItemAction.CLOSE_ACTION_ITEM) && (!this.pendingAction.equals(ActionItemAction.COMPLETE_ACTION_ITEM) || !this.verifiedByControl.getHidden())) {
            this.editedActionItem.verifiedUsersEntities = CalendarActionItemRepository.getInstance().loadVerifiedUsers(this.adapter.findControl(this.verifiedByControl.getId()).getValuesList());
        } else {
            this.editedActionItem.verifiedUsersEntities.clear();
        }
        this.editedActionItem.primaryOwnersEntities = CalendarActionItemRepository.getInstance().getPrimaryOwnersByActionItemId(this.actionItem.EntityId);
        this.editedActionItem.assetEntities = CalendarActionItemRepository.getInstance().getAssetsByActionItemId(this.actionItem.EntityId);
        this.editedActionItem.contractorEntities = CalendarActionItemRepository.getInstance().getContractorsByActionItemId(this.actionItem.EntityId);
        this.editedActionItem.VerificationPerformedId = this.verificationPerformedControl.getLongValue();
        if (this.responseControl.getLongValue() != null) {
            this.editedActionItem.responseId = this.responseControl.getLongValue();
        }
        // Parent action ids are carried over from the loaded item; saveActionItem does not copy
        // them.
        this.editedActionItem.ParentActionItemID = this.actionItem.ParentActionItemID;
        this.editedActionItem.ParentActionItemUID = this.actionItem.ParentActionItemUID;
        this.editedActionItem.ParentActionEventID = this.actionItem.ParentActionEventID;
        this.applyApprovalState();

        final CalendarActionItemEntity actionItem = this.editedActionItem;
        this.actionItem = actionItem;
        this.actionItemState.actionItem = actionItem;
        if (actionItem.ApprovalStatusId != null && actionItem.ApprovalStatusId != 0L) {
            this.actionItemState.actionItem.ApprovalStatusId = this.editedActionItem.ApprovalStatusId;
            this.actionItemState.actionItem.approversEntities = CalendarActionItemRepository.getInstance().buildApprovers(this.approversControl.getValuesList(), this.editedActionItem.EntityId);
        }
        if (this.pendingAction.equals(ActionItemAction.EXTENDED_DUE_DATE)) {
            this.actionItemState.actionItem.DueDateExtensionApproved = null;
            this.actionItem.DueDateExtensionApproved = null;
        }
        if (this.actionItem != null) {
            this.actionItem.CalendarYN = CalendarActionItemRepository.getInstance().resolveCalendarYN(this.actionItem);
        }
        this.actionItem.CAPARootCausesEntities = CalendarActionItemRepository.getInstance().findSelectedRootCauses(this.actionItem.EntityId);
        // Status follows the linked forms as in saveActionItem, but pendingAction is not changed
        // here.
        if (this.actionItem.SourceModule.equalsIgnoreCase(OPM_MODULE) && !this.allFormsHaveRecords(this.responseControl.getLongValue())) {
            this.actionItem.ActionItemStatusId = 1003L;
        } else if (this.actionItem.SourceModule.equalsIgnoreCase(OPM_MODULE) && this.allFormsHaveRecords(this.responseControl.getLongValue())) {
            this.actionItem.ActionItemStatusId = 1004L;
        }
        // Anything but 1 becomes 0: null or 2 give 0, while 1 stays.
        if (this.actionItem.IsSingleRecord == null || this.actionItem.IsSingleRecord != 1L) {
            this.actionItem.IsSingleRecord = 0L;
        }
        if (CalendarActionItemRepository.getInstance().saveActionItem(this.actionItem, this.attachments)) {
            if (b && this.actionItem.SourceModule.equalsIgnoreCase(OPM_MODULE)) {
                this.clearFormRecords(this.actionItem.responseId);
            }
            // A short toast.
            Toast.makeText(this.getActivity(), (CharSequence) LabelManager.getInstance().getLabel("lblSaved", 9), 0).show();
            this.navigateBack(null);
            if (this.checkifDeviceIsTablet()) {
                ((MainActivity) this.getActivity()).setDetailPaneOpen(false);
            }
            this.broadcastCountUpdate();
        }
    }

    /**
     * Opens a new record for actionItem.formUid. When online and either that form's lookups or the
     * common lookups are not yet downloaded, it starts the download and leaves the open to
     * runAfterLookupDownload; offline it opens at once.
     */
    private void openCompleteForm() {
        BaseFragment.isLookUpdaownloadedFinished = false;
        final String formUid;
        if (HttpClient.getInstance().isOnline() && (!this.getFormBasedLookupsDownloadStatus(formUid = this.actionItem.formUid) || !this.getFormBasedLookupsDownloadStatus("commonLookups"))) {
            this.downloadFormBasedLookups(formUid, false);
            this.runAfterLookupDownload("CompleteFormClick");
            return;
        }
        this.formLauncher.openCreateForm(this);

    }

    // Waits for the lookup download to finish, then continues with the requested form action.
    public void runAfterLookupDownload(final String action) {
        final CalendarActionItemFragment fragment = this;
        // Observers are tied to the view lifecycle, so LiveData also drops them when the view is
        // destroyed.
        new ViewModelProvider(this.getActivity()).get(FormListViewModel.class).getSelectionResultLiveData().removeObservers(this.getViewLifecycleOwner());
        (this.connectivityViewModel = new ViewModelProvider(this.getActivity()).get(FormListViewModel.class)).getSelectionResultLiveData().observe(this.getViewLifecycleOwner(), new Observer() {
            public void handleResult(final OneShotValue oneShotValue) {
                if (oneShotValue.take() != null) {
                    cancelSpinnerBackToHomeScreen(false);
                    switch (action) {
                        case "CompleteFormClick": {
                            formLauncher.openCreateForm(fragment);
                            break;
                        }
                        case "SourceDetailClick": {
                            formLauncher.openRecordBySource(fragment);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onChanged(final Object o) {
                this.handleResult((OneShotValue) o);
            }
        });
    }

    /**
     * Same lookup gate as openCompleteForm, but opens the existing record set from the tapped _wit
     * row.
     */
    private void openSourceDetail() {
        BaseFragment.isLookUpdaownloadedFinished = false;
        final String formUid;
        if (HttpClient.getInstance().isOnline() && (!this.getFormBasedLookupsDownloadStatus(formUid = this.actionItem.formUid) || !this.getFormBasedLookupsDownloadStatus("commonLookups"))) {
            this.downloadFormBasedLookups(formUid, false);
            this.runAfterLookupDownload("SourceDetailClick");
            return;
        }
        this.formLauncher.openRecordBySource(this);

    }

    /**
     * Asks the activity by local broadcast to show the item title with the bottom bar hidden.
     */
    private void updateTitleBar() {
        final Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        intent.putExtra("key_title", this.actionItem.ActionItemTitle);
        intent.putExtra("bottom_bar", false);
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * After an OPM save: with no linked forms every linked record of the item is cleared;
     * otherwise form uids are quoted and joined, so A and B give 'A','B', and passed to
     * clearRecordsAfterSaving. Null or 0 does nothing, and any exception is ignored.
     */
    private void clearFormRecords(final Long n) {
        try {
            if (n == null || n == 0L) {
                return;
            }

            final ArrayList linkedForms = CalendarActionItemRepository.getInstance().getLinkedForms(this.actionItem.EntityId, n);


            if (linkedForms != null && linkedForms.size() == 0) {
                RecordsLinkedEntity.clearFormRecordsByEntity(this.actionItem);
            } else if (linkedForms != null && linkedForms.size() > 0) {
                final ArrayList<String> list = new ArrayList<String>();
                final Iterator<FormLinkedEntity> iterator = linkedForms.iterator();
                while (iterator.hasNext()) {
                    list.add("'" + iterator.next().FormUID + "'");
                }
                final String join = TextUtils.join(",", list);
                RecordsLinkedEntity.clearRecordsAfterSaving(this.actionItem.EntityId, join);
            }
        } catch (final Exception ex) {
        }
    }

    /**
     * Reads only visible approval controls: a set status goes into pendingApprovalStatusId, and
     * non-null comments and date go into editedActionItem.
     */
    public void readApprovalFields() {
        if (!this.approvalStatusControl.getHidden() && this.approvalStatusControl.getValueId() != null) {
            this.pendingApprovalStatusId = AppUtils.toLongOrNull(this.approvalStatusControl.getValueId());
        }
        if (!this.approvalCommentsControl.getHidden() && !AppUtils.objectsEqual(this.approvalCommentsControl.getValue(), null)) {
            this.editedActionItem.ApprovalComments = this.approvalCommentsControl.getValue();
        }
        if (!this.approvalDateControl.getHidden() && !AppUtils.objectsEqual(this.approvalDateControl.getValue(), null)) {
            this.editedActionItem.ApprovalDate = AppUtils.parseDateFromMillis(this.approvalDateControl.getValue());
        }
    }

    /**
     * Back-press save: same validation and response check as onAttachmentsReady, but it saves with
     * saveActionItem and then opens the form-data screen instead of navigating back; nothing
     * happens when validation fails.
     */
    protected void confirmSave() {
        if (this.validateForm()) {
            final boolean canChangeResponse = this.canChangeResponse(this.responseControl.getLongValue());
            this.responseChangeAllowed = canChangeResponse;
            if (!canChangeResponse) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                builder.setMessage(LabelManager.getInstance().getLabel("lblResponseChangeMsg", 6));
                builder.setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int n) {
                        // OK saves with record clearing and then opens the form-data screen.
                        saveActionItem(true);
                        openSummaryDetail();
                    }
                });
                builder.setNegativeButton(LabelManager.getInstance().getLabel("lblCancel", 9), null);
                builder.setCancelable(false);
                builder.create().show();
            } else {
                if (this.actionItem.SourceModule.equalsIgnoreCase(OPM_MODULE)) {
                    this.saveActionItem(true);
                } else {
                    this.saveActionItem(false);
                }
                openSummaryDetail();
            }
        }
    }

    /**
     * Sets the flag that onCreateView and onPrepareOptionsMenu read on return, then opens a
     * FormDataFragment constructed with primary on the back stack.
     */
    private void openSummaryDetail() {
        ObjectCache.getInstance().put("calendar_smmmery_details_back_status", Boolean.TRUE);
        final BaseFragment fragment = new FormDataFragment("primary");
        fragment.isCompleteFormClick = true;

        if (this.checkifDeviceIsTablet()) {
            this.replaceFragmentWithToolbar(fragment, "capa.item.summary.detail.fragment", true);
        } else {
            this.replaceFragment(fragment, "capa.item.summary.detail.fragment", true);
        }
    }

    /**
     * Tablets only: tells the left pane to refresh its counts after a calendar save.
     */
    private void broadcastCountUpdate() {
        if (this.checkifDeviceIsTablet()) {
            final Intent intent = new Intent("com.quarivo.tab.leftpane.update.count_dap");
            intent.putExtra("CALENDAR_SAVE", "true");
            LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Writes approval results into editedActionItem. Status 1001 sets verification to the first
     * verification id, marks verification required, sets status 1003 when approving and makes
     * AssignedBy the verifier; 1002 sets status 1004, a fixed ActionTaken text and the signed-in
     * user as CompletedBy. Visible comments, date and approvers are then copied, and the working
     * item becomes the current one.
     */
    private void applyApprovalState() {
        if (AppUtils.objectsEqual(this.editedActionItem.ApprovalStatusId, 1001L)) {
            this.editedActionItem.VerificationStatusId = (Long) this.verificationStatusIds.get(0);
            final CalendarActionItemEntity editedActionItem = this.editedActionItem;
            editedActionItem.VerificationRequiredYN = true;
            if (this.pendingAction.equals(ActionItemAction.APPROVE_ACTION_ITEM)) {
                this.editedActionItem.ActionItemStatusId = 1003L;
            }

            ArrayList verifiedUser = new ArrayList<String>();
            // AssignedBy becomes the only verifier.
            verifiedUser.add(AppUtils.longToString(this.editedActionItem.AssignedBy));
            this.editedActionItem.verifiers = CalendarActionItemRepository.getInstance().loadVerifyOwners(verifiedUser);
        } else if (AppUtils.objectsEqual(this.editedActionItem.ApprovalStatusId, 1002L)) {

            this.editedActionItem.ActionItemStatusId = 1004L;

            this.editedActionItem.ActionTaken = "Action Item Closed Due to Rejection";
            this.editedActionItem.CompletedBy = SecurityProvider.getInstance().getCurrentUser().Id;
        }
        if (!this.approvalCommentsControl.getHidden() && !AppUtils.objectsEqual(this.approvalCommentsControl.getValue(), null)) {
            this.editedActionItem.ApprovalComments = this.approvalCommentsControl.getValue();
        }
        if (!this.approvalDateControl.getHidden() && !AppUtils.objectsEqual(this.approvalDateControl.getValue(), null)) {
            this.editedActionItem.ApprovalDate = AppUtils.parseDateFromMillis(this.approvalDateControl.getValue());
        }
        if (!this.approversControl.getHidden() && this.approversControl.getValuesList() != null && this.approversControl.getValuesList().size() > 0) {
            this.editedActionItem.approversEntities = CalendarActionItemRepository.getInstance().buildApprovers(this.approversControl.getValuesList(), this.editedActionItem.EntityId);
        }
        this.actionItem = this.editedActionItem;
        this.actionItemState.actionItem = this.actionItem;
    }

    /**
     * Shows or hides the three media items together.
     */
    private void setMenuItemsVisible(final Menu menu, final boolean b) {
        menu.findItem(ResourceIds.fileMenu).setVisible(b);
        menu.findItem(ResourceIds.cameraMenu).setVisible(b);
        menu.findItem(ResourceIds.audioMenu).setVisible(b);
    }

    /**
     * Fills the approvers control from, in order: the multi-select picker's result when this
     * control was the one picked, which is also kept in ApproveRejectedListPopulate; then that
     * kept list when non-empty; then the given list.
     */
    public void setApproversList(final ArrayList list) {
        if (ObjectCache.getInstance().contains("calendar_summery_detail_screen") && ((MainActivity) this.getActivity()).getSelectedControlId() != null && ((MainActivity) this.getActivity()).getSelectedControlId().equals(this.approversControl.getId()) && ((MainActivity) this.getActivity()).getSelectedValues() != null) {
            this.updateListControl(this.approversControl.getId(), ((MainActivity) this.getActivity()).getSelectedValues());
            this.editedActionItem.ApproveRejectedListPopulate = ((MainActivity) this.getActivity()).getSelectedValues();
        } else if (this.editedActionItem.ApproveRejectedListPopulate.size() > 0) {
            this.updateListControl(this.approversControl.getId(), this.editedActionItem.ApproveRejectedListPopulate);
        } else {
            this.updateListControl(this.approversControl.getId(), list);
        }
    }

    /**
     * Acts only for APPROVE_ACTION_ITEM: puts back values read by readApprovalFields, then applies
     * the same show, hide and required rules as a ddlApprovalStatus change, using the edited
     * item's status.
     */
    public void applyApprovalVisibility() {
        if (this.pendingAction == ActionItemAction.APPROVE_ACTION_ITEM) {
            if (this.pendingApprovalStatusId != null) {
                this.updateLongControl(this.approvalStatusControl.getId(), this.pendingApprovalStatusId);
            }
            if (this.editedActionItem.ApprovalComments != null) {
                this.updateStringControl(this.approvalCommentsControl.getId(), this.editedActionItem.ApprovalComments);
            }
            if (this.editedActionItem.ApprovalDate != null) {
                this.updateDateControl(this.approvalDateControl.getId(), this.editedActionItem.ApprovalDate);
            }

            final Long approvalStatusId = this.editedActionItem.ApprovalStatusId;
            if (AppUtils.objectsEqual(approvalStatusId, 1001L) || AppUtils.objectsEqual(approvalStatusId, 1002L)) {

                if (this.isControlVisible(this.approvalCommentsControl.getId())) {
                    this.approvalCommentsControl.setHidden(false);
                }
                if (this.isControlVisible(this.approversControl.getId())) {
                    this.approversControl.setHidden(false);
                    final ArrayList<String> list = new ArrayList<String>();
                    list.add(AppUtils.longToString(SecurityProvider.getInstance().getCurrentUser().Id));
                    this.setApproversList(list);
                }

                if (this.isControlVisible(this.approvalDateControl.getId())) {
                    this.approvalDateControl.setHidden(false);
                    this.updateDateControl(this.approvalDateControl.getId(), this.editedActionItem.ApprovalDate);
                }

                this.approversControl.setRequired(this.isControlRequired(this.approversControl.getId()));
                this.approvalDateControl.setRequired(this.isControlRequired(this.approvalDateControl.getId()));
                this.approvalCommentsControl.setRequired(this.isControlRequired(this.approvalCommentsControl.getId()));
            } else {
                this.approvalCommentsControl.setHidden(true);
                this.approvalDateControl.setHidden(true);
                this.approversControl.setHidden(true);
            }
            this.adapter.rebuildItems();
        }
    }

    static {
        // Assigned once when the class loads, before any instance exists.
        TAG = "c";
        IRIS_MODULE = "IRIS";
        OPM_MODULE = "OPM";
    }

    /**
     * Loads the item's attachments, redraws the attachment header and list, and moves attachment
     * controls into the given section.
     */
    private void reloadAttachmentSection(final Section section) {
        this.attachments = AttachmentProvider.getInstance().findAllByOwnersEntityId(this.actionItem.EntityId);
        this.refreshAttachmentHeader(false);
        this.populateAttachments(this.attachments);
        this.addAttachmentControls(section);
    }

    // Fills the controls from the edited item and shows only those the pending action needs.
    private void populateControls() {
        this.updateDateControl(this.dueDateExtensionControl.getId(), this.editedActionItem.RequestedDueDateExtension);
        this.updateStringControl(this.dueDateExtensionReasonControl.getId(), this.editedActionItem.ReasonDueDateExtension);
        this.updateStringControl(this.notExtendingReasonControl.getId(), this.editedActionItem.ReasonDueDateNotExtended);
        if (this.actionItem != null && this.actionItem.ActionTaken != null) {
            this.updateStringControl(this.actionTakenControl.getId(), this.actionItem.ActionTaken);
        }
        // ddlOnSiteWhen always starts at 1000.
        this.updateLongControl(this.onSiteWhenControl.getId(), 1000L);
        this.updateLongControl(this.verificationPerformedControl.getId(), this.editedActionItem.VerificationPerformedId);
        // CompletedBy is always reset to the signed-in user, and empty completed and verification
        // dates default to now.
        this.editedActionItem.CompletedBy = SecurityProvider.getInstance().getCurrentUser().Id;
        this.updateLongControl(this.completedByControl.getId(), this.editedActionItem.CompletedBy);
        if (this.editedActionItem.CompletedDate == null) {
            this.editedActionItem.CompletedDate = new Date();
        }
        this.updateDateControl(this.completedDateControl.getId(), this.editedActionItem.CompletedDate);
        // Every single- and multi-select picker is cleared before the response options and lists
        // below are filled.
        this.clearDropdownValues();
        this.applyControlConfig(this.actionTakenControl.getId());
        // Action-taken rule, repeated in several cases below: for OPM it follows configuration
        // only when the loaded item's status is 1002 or 1004 and is otherwise not required; other
        // modules follow configuration.
        if (this.actionItem.SourceModule.equalsIgnoreCase(OPM_MODULE)) {
            if (this.actionItem.ActionItemStatusId == 1002L || this.actionItem.ActionItemStatusId == 1004L) {
                this.actionTakenControl.setRequired(this.isControlRequired(this.actionTakenControl.getId()));
            } else {
                this.actionTakenControl.setRequired(false);
            }
        } else {
            this.actionTakenControl.setRequired(this.isControlRequired(this.actionTakenControl.getId()));
        }

        this.adapter.rebuildItems();
        this.adapter.notifyControlChanged(this.actionTakenControl.getId());
        this.applyControlConfig(this.responseControl.getId());
        if (this.isControlVisible(this.responseControl.getId())) {
            this.responseControl.setHidden(false);
        }
        // Each OPM response lookup becomes an option titled with its Description, with both id and
        // value its Id as text, so Id 42 gives id 42 and value 42; a saved responseId is
        // preselected.
        this.responseLookups = CalendarActionItemRepository.getInstance().getOpmResponseDescriptions(this.editedActionItem.EventId);

        final ArrayList<Option> list = new ArrayList<Option>();
        for (int i = 0; i < this.responseLookups.size(); ++i) {
            final Option e = new Option();
            e.title = ((OPMResponseLookUpEntity) this.responseLookups.get(i)).Description;
            e.id = String.valueOf(((OPMResponseLookUpEntity) this.responseLookups.get(i)).Id);
            e.value = ((OPMResponseLookUpEntity) this.responseLookups.get(i)).Id.toString();
            list.add(e);
        }
        if (this.editedActionItem.responseId == null) {
            this.updateOptionsControl("ddlResponse", list, null);
        } else {
            this.updateOptionsControl("ddlResponse", list, AppUtils.longToString(this.editedActionItem.responseId));
        }

        if (this.editedActionItem.VerificationDate == null) {
            this.editedActionItem.VerificationDate = new Date();
        }
        this.updateDateControl(this.verificationDateControl.getId(), this.editedActionItem.VerificationDate);
        this.updateStringControl(this.commentsControl.getId(), this.editedActionItem.Comments);
        // Default verified-by ids: the existing verified users plus the signed-in user, each once;
        // with none, only the signed-in user; with a null list, nothing.
        final HashSet<String> set = new HashSet<String>();
        final ArrayList<String> list2 = new ArrayList<String>();
        if (this.editedActionItem.verifiedUsersEntities != null) {
            if (this.editedActionItem.verifiedUsersEntities.size() > 0) {
                for (final ActionItemVerifiedUsersEntity actionItemVerifiedUsersEntity : this.editedActionItem.verifiedUsersEntities) {
                    set.add(String.valueOf(actionItemVerifiedUsersEntity.Id));
                }
                if (!set.contains(String.valueOf(SecurityProvider.getInstance().getCurrentUser().Id))) {
                    set.add(String.valueOf(SecurityProvider.getInstance().getCurrentUser().Id));
                }
                list2.addAll(set);
            } else {
                list2.add(String.valueOf(SecurityProvider.getInstance().getCurrentUser().Id));
            }
        }
        // The picker's result wins when this control was the one picked, then a non-empty
        // VerifiedBy, then the defaults above.
        if (ObjectCache.getInstance().contains("calendar_summery_detail_screen") && ((MainActivity) this.getActivity()).getSelectedControlId() != null && ((MainActivity) this.getActivity()).getSelectedControlId().equals(this.verifiedByControl.getId()) && ((MainActivity) this.getActivity()).getSelectedValues() != null) {
            this.updateListControl(this.verifiedByControl.getId(), ((MainActivity) this.getActivity()).getSelectedValues());
            this.editedActionItem.VerifiedBy = ((MainActivity) this.getActivity()).getSelectedValues();
        } else if (this.editedActionItem.VerifiedBy.size() > 0) {
            this.updateListControl(this.verifiedByControl.getId(), this.editedActionItem.VerifiedBy);
        } else {
            this.updateListControl(this.verifiedByControl.getId(), list2);
        }
        // Approval comments always start empty.
        this.updateLongControl(this.approvalStatusControl.getId(), this.editedActionItem.ApprovalStatusId);
        this.updateStringControl(this.approvalCommentsControl.getId(), "");
        this.updateDateControl(this.approvalDateControl.getId(), this.editedActionItem.ApprovalDate);
        // Approvers saved for the item are used, otherwise the signed-in user.
        final ArrayList approverIds = CalendarActionItemRepository.getInstance().getApproverIds(this.editedActionItem.EntityId);
        if (approverIds != null && approverIds.size() > 0) {
            this.setApproversList(approverIds);
        } else {
            final ArrayList<String> list3 = new ArrayList<String>();
            list3.add(AppUtils.longToString(SecurityProvider.getInstance().getCurrentUser().Id));
            this.setApproversList(list3);
        }
        // Everything visible is hidden first; the case for pendingAction then reveals its own
        // controls.
        final Iterator<Control> iterator3 = this.adapter.getVisibleItems().iterator();
        while (iterator3.hasNext()) {
            iterator3.next().setHidden(true);
        }
        switch (this.pendingAction) {
            // Extension request: flags DueDateExtension on and shows the new date and its reason.
            case EXTENDED_DUE_DATE: {
                final CalendarActionItemEntity editedActionItem = this.editedActionItem;
                editedActionItem.DueDateExtension = "on";
                this.dueDateExtensionControl.setHidden(false);
                this.dueDateExtensionReasonControl.setHidden(false);
                this.applyControlConfig(this.dueDateExtensionReasonControl.getId());
                this.applyControlConfig(this.dueDateExtensionControl.getId());
                break;
            }
            // Closing sets status 1004 and shows action taken plus who and when; the required flag
            // set just below is then decided by the action-taken rule.
            case CLOSE_ACTION_ITEM: {
                this.editedActionItem.ActionItemStatusId = 1004L;
                this.actionTakenControl.setHidden(false);
                this.actionTakenControl.setRequired(true);
                this.applyControlConfig(this.actionTakenControl.getId());
                if (this.actionItem.SourceModule.equalsIgnoreCase(OPM_MODULE)) {
                    // Reads actionItem's status, which is not the field just assigned on
                    // editedActionItem.
                    if (this.actionItem.ActionItemStatusId == 1002L || this.actionItem.ActionItemStatusId == 1004L) {
                        this.actionTakenControl.setRequired(this.isControlRequired(this.actionTakenControl.getId()));
                    } else {
                        this.actionTakenControl.setRequired(false);
                    }
                } else {
                    this.actionTakenControl.setRequired(this.isControlRequired(this.actionTakenControl.getId()));
                }
                this.adapter.rebuildItems();
                this.adapter.notifyControlChanged(this.actionTakenControl.getId());
                this.completedByControl.setHidden(false);
                this.completedDateControl.setHidden(false);
                this.applyControlConfig(this.completedByControl.getId());
                this.applyControlConfig(this.completedDateControl.getId());
                break;
            }
            // Completing sets status 1002 and the first verification id, with the same controls as
            // closing.
            case COMPLETE_ACTION_ITEM: {
                this.editedActionItem.ActionItemStatusId = 1002L;

                this.editedActionItem.VerificationStatusId = (Long) this.verificationStatusIds.get(0);
                this.actionTakenControl.setHidden(false);
                this.actionTakenControl.setRequired(true);
                this.applyControlConfig(this.actionTakenControl.getId());
                if (this.actionItem.SourceModule.equalsIgnoreCase(OPM_MODULE)) {
                    if (this.actionItem.ActionItemStatusId == 1002L || this.actionItem.ActionItemStatusId == 1004L) {
                        this.actionTakenControl.setRequired(this.isControlRequired(this.actionTakenControl.getId()));
                    } else {
                        this.actionTakenControl.setRequired(false);
                    }
                } else {
                    this.actionTakenControl.setRequired(this.isControlRequired(this.actionTakenControl.getId()));
                }
                this.completedByControl.setHidden(false);
                this.completedDateControl.setHidden(false);
                this.applyControlConfig(this.completedByControl.getId());
                this.applyControlConfig(this.completedDateControl.getId());
                break;
            }
            // Rejecting an extension marks it not approved and asks for a reason.
            case DUEDATE_REJECT: {
                final CalendarActionItemEntity editedActionItem = this.editedActionItem;
                editedActionItem.DueDateExtensionApproved = "No";
                this.notExtendingReasonControl.setHidden(false);
                this.applyControlConfig(this.notExtendingReasonControl.getId());
                break;
            }
            // Rejecting verification uses the third verification id and status 1004 or 1003 by
            // isVerificationWindowOpen, and shows the verification fields.
            case VERIFICATION_REJECT: {
                this.editedActionItem.VerificationStatusId = (Long) this.verificationStatusIds.get(2);
                if (this.isVerificationWindowOpen) {
                    this.editedActionItem.ActionItemStatusId = 1004L;
                } else {
                    this.editedActionItem.ActionItemStatusId = 1003L;
                }
                this.verifiedByControl.setHidden(false);
                this.onSiteWhenControl.setHidden(false);
                this.verificationPerformedControl.setHidden(false);
                this.applyControlConfig("ddlVerificationPerformed");
                // Enabled only with permission for this id on the edited item; verified-by is
                // required in this case.
                this.verifiedByControl.setEnabled(CalendarActionItemRepository.getInstance().hasPermission(this.verifiedByControl.getId(), this.editedActionItem));
                this.verifiedByControl.setRequired(true);
                this.commentsControl.setHidden(false);
                this.commentsControl.setEnabled(CalendarActionItemRepository.getInstance().hasPermission(this.commentsControl.getId(), this.editedActionItem));
                this.applyControlConfig(this.onSiteWhenControl.getId());
                this.applyControlConfig(this.verifiedByControl.getId());
                this.applyControlConfig(this.commentsControl.getId());
                break;
            }
            // Approval starts at status 1000 with the follow-up fields hidden; ddlApprovalStatus
            // changes and applyApprovalVisibility reveal them.
            case APPROVE_ACTION_ITEM: {
                this.approvalStatusControl.setHidden(false);
                this.updateLongControl(this.approvalStatusControl.getId(), 1000L);
                this.approvalCommentsControl.setHidden(true);
                this.approvalDateControl.setHidden(true);
                this.approversControl.setHidden(true);
                break;
            }
            // Closing by verification uses the second verification id and status 1004, and also
            // requires a verification date.
            case VERIFICATION_CLOSE: {
                this.editedActionItem.VerificationStatusId = (Long) this.verificationStatusIds.get(1);
                this.editedActionItem.ActionItemStatusId = 1004L;
                this.verifiedByControl.setHidden(false);
                this.verificationPerformedControl.setHidden(false);
                this.applyControlConfig("ddlVerificationPerformed");
                this.onSiteWhenControl.setHidden(false);
                this.verifiedByControl.setEnabled(CalendarActionItemRepository.getInstance().hasPermission(this.verifiedByControl.getId(), this.editedActionItem));
                this.verifiedByControl.setRequired(true);
                this.verificationDateControl.setHidden(false);
                this.verificationDateControl.setRequired(true);
                this.verificationDateControl.setEnabled(CalendarActionItemRepository.getInstance().hasPermission(this.verificationDateControl.getId(), this.editedActionItem));
                this.commentsControl.setHidden(false);
                this.commentsControl.setEnabled(CalendarActionItemRepository.getInstance().hasPermission(this.commentsControl.getId(), this.editedActionItem));
                this.applyControlConfig(this.onSiteWhenControl.getId());
                this.applyControlConfig(this.verifiedByControl.getId());
                this.applyControlConfig(this.verificationDateControl.getId());
                this.applyControlConfig(this.commentsControl.getId());
                break;
            }
            // Reopening sets status 1003 and the first verification id, with the same controls as
            // closing.
            case OPEN_ACTION_ITEM: {
                this.editedActionItem.ActionItemStatusId = 1003L;
                this.editedActionItem.VerificationStatusId = (Long) this.verificationStatusIds.get(0);
                this.actionTakenControl.setHidden(false);
                this.actionTakenControl.setRequired(true);
                this.applyControlConfig(this.actionTakenControl.getId());
                if (this.actionItem.SourceModule.equalsIgnoreCase(OPM_MODULE)) {
                    if (this.actionItem.ActionItemStatusId == 1002L || this.actionItem.ActionItemStatusId == 1004L) {
                        this.actionTakenControl.setRequired(this.isControlRequired(this.actionTakenControl.getId()));
                    } else {
                        this.actionTakenControl.setRequired(false);
                    }
                } else {
                    this.actionTakenControl.setRequired(this.isControlRequired(this.actionTakenControl.getId()));
                }
                this.completedByControl.setHidden(false);
                this.completedDateControl.setHidden(false);
                this.applyControlConfig(this.completedByControl.getId());
                this.applyControlConfig(this.completedDateControl.getId());
                break;
            }
            // FORM_TITLE_BUTTON and any other value leave every control hidden.
            default:
                break;
        }
        // One rebuild applies all the visibility changes above.
        this.adapter.rebuildItems();
    }

    /**
     * Runs over all controls, hidden ones included, and clears each single- or multi-select picker
     * through the repository.
     */
    private void clearDropdownValues() {
        for (final Control next : (ArrayList<Control>) this.adapter.getControlsList()) {
            if (next != null && (next.getType() == LayoutIds.singleSelectPicker || next.getType() == LayoutIds.multiSelectPicker)) {
                CalendarActionItemRepository.getInstance().clearControl(next);
            }
        }

        this.adapter.rebuildItems();
    }

    /**
     * Needs the adapter's sections set first, so it runs right after setSections in onCreateView.
     */
    private void bindControls() {
        this.dueDateExtensionControl = this.adapter.findControl("dtRequestedDueDateExtension");
        this.dueDateExtensionReasonControl = this.adapter.findControl("txtReasonForDueDateExtension");
        this.notExtendingReasonControl = this.adapter.findControl("txtReasonForNotExtendingDueDate");
        this.actionTakenControl = this.adapter.findControl("txtActionTaken");
        this.completedByControl = this.adapter.findControl("txtNames_ActionItemCompletedBy");
        this.completedDateControl = this.adapter.findControl("dtActionItemCompletedDate");
        this.onSiteWhenControl = this.adapter.findControl("ddlOnSiteWhen");
        this.verificationPerformedControl = this.adapter.findControl("ddlVerificationPerformed");
        this.verifiedByControl = this.adapter.findControl("txtNames_VerifiedBy");
        this.verificationDateControl = this.adapter.findControl("dtVerificationDate");
        this.commentsControl = this.adapter.findControl("txtComments");
        this.approvalStatusControl = this.adapter.findControl("ddlApprovalStatus");
        this.approvalCommentsControl = this.adapter.findControl("txtApprovalComments");
        this.approversControl = this.adapter.findControl("txtNames_Approvers");
        this.approvalDateControl = this.adapter.findControl("dtApprovalDate");
        this.responseControl = this.adapter.findControl("ddlResponse");
    }

    // Loads the related owners, assets, contractors, verified users and verifiers without duplicates.
    private void loadSelectionLists() {
        // Each list passes through a HashSet to drop repeats, so the resulting order is not kept.
        if (this.editedActionItem.EntityId != null) {
            final ArrayList primaryOwnersByActionItemId = CalendarActionItemRepository.getInstance().getPrimaryOwnersByActionItemId(this.editedActionItem.EntityId);
            final HashSet set = new HashSet();
            set.addAll(primaryOwnersByActionItemId);
            primaryOwnersByActionItemId.clear();
            primaryOwnersByActionItemId.addAll(set);
            this.editedActionItem.primaryOwnersEntities = primaryOwnersByActionItemId;
        }
        if (this.editedActionItem.EntityId != null) {
            final ArrayList assetsByActionItemId = CalendarActionItemRepository.getInstance().getAssetsByActionItemId(this.editedActionItem.EntityId);
            final HashSet set2 = new HashSet();
            set2.addAll(assetsByActionItemId);
            assetsByActionItemId.clear();
            assetsByActionItemId.addAll(set2);
            this.editedActionItem.assetEntities = assetsByActionItemId;
        }
        if (this.editedActionItem.EntityId != null) {
            final ArrayList contractorsByActionItemId = CalendarActionItemRepository.getInstance().getContractorsByActionItemId(this.editedActionItem.EntityId);
            final HashSet set3 = new HashSet();
            set3.addAll(contractorsByActionItemId);
            contractorsByActionItemId.clear();
            contractorsByActionItemId.addAll(set3);
            this.editedActionItem.contractorEntities = contractorsByActionItemId;
        }
        // An unsaved item, or one with no stored verified users, starts with the signed-in user.
        ArrayList<String> list = CalendarActionItemRepository.getInstance().getVerifiedUserIds(this.editedActionItem.EntityId);
        if (list == null || list.size() <= 0 || !this.editedActionItem.Saved) {
            list = new ArrayList();
            list.add(String.valueOf(SecurityProvider.getInstance().getCurrentUser().Id));
        }
        final HashSet set4 = new HashSet();
        set4.addAll(list);
        list.clear();
        list.addAll(set4);
        this.editedActionItem.verifiedUsersEntities = CalendarActionItemRepository.getInstance().loadVerifiedUsers(list);
        // Verifiers fall back to the signed-in user in the same cases.
        ArrayList<String> list2 = CalendarActionItemRepository.getInstance().getVerifierIds(this.editedActionItem.EntityId);
        if (list2 == null || list2.size() <= 0 || !this.editedActionItem.Saved) {
            list2 = new ArrayList();
            if (DefaultEntity.Companion.getAllCalendarIds(this.editedActionItem.SourceModule).contains(AppUtils.longToString(SecurityProvider.getInstance().getCurrentUser().Id))) {

                list2.add(String.valueOf(SecurityProvider.getInstance().getCurrentUser().Id));

            } else {
                list2.add(AppUtils.longToString(SecurityProvider.getInstance().getCurrentUser().Id));
            }
        }
        final HashSet set5 = new HashSet();
        set5.addAll(list2);
        list2.clear();
        list2.addAll(set5);
        this.editedActionItem.verifiers = CalendarActionItemRepository.getInstance().loadVerifyOwners(list2);

    }

    @Override
    protected void deleteUnsaved() {
        super.deleteUnsaved();
        if (this.actionItem != null) {
            String str = this.actionItem.SourceModule;
            if (str != null && str.equals(OPM_MODULE) && this.originalResponseId != null && this.originalResponseId != 0L) {
                this.actionItem.responseId = this.originalResponseId;
            }
        }

        editedActionItem = this.actionItem;
    }

    @Override
    protected void navigateBack(String savedState) {
        super.navigateBack(null);
    }

    /**
     * Cancel button handler: hides the spinner and drops any waiting lookup observer so no form
     * opens later.
     */
    private void onSpinnerCancel(View v) {
        cancelSpinnerBackToHomeScreen(false);
        if (connectivityViewModel == null)
            connectivityViewModel = new ViewModelProvider(getActivity()).get(FormListViewModel.class);

        connectivityViewModel.getSelectionResultLiveData().removeObservers(getViewLifecycleOwner());
    }

    @Override
    public void showCancelableSpinner() {
        super.showCancelableSpinner();
        View cancelButton = (Button) BaseFragment.cancelableDialog.findViewById(ResourceIds.btnSpinner);

        cancelButton.setVisibility(View.VISIBLE);
        BaseFragment.cancelableDialog.show();

        cancelButton.setOnClickListener(this::onSpinnerCancel);
    }

    /**
     * What the form is opened to do; populateControls reveals controls and sets statuses for each
     * value, and the save paths may replace it with CLOSE_ACTION_ITEM or OPEN_ACTION_ITEM.
     */
    public enum ActionItemAction {
        EXTENDED_DUE_DATE,
        CLOSE_ACTION_ITEM,
        COMPLETE_ACTION_ITEM,
        VERIFICATION_REJECT,
        VERIFICATION_CLOSE,
        DUEDATE_REJECT,
        APPROVE_ACTION_ITEM,
        OPEN_ACTION_ITEM,
        FORM_TITLE_BUTTON
    }
}

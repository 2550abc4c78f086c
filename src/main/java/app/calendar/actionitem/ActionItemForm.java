/*
 * Builds the screen that creates or edits one calendar action item from a raw JSON form
 * description. It keeps actionItem in step with every control edit and stores the item through
 * CalendarActionItemRepository on save. onCreate runs prepareItem once to pick or create the
 * entity and load its owner and verifier ids. onCreateView runs again on every view rebuild: it
 * reloads the form, takes any picker result, binds the controls and sets up attachments. A
 * multi-select control broadcasts a request that multiSelectReceiver turns into a FilterFragment,
 * and the picked ids come back through MainActivity and an ObjectCache flag.
 */
package app.calendar.actionitem;

import app.res2.RawIds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.actionitem.ActionItemFilter;
import app.calendar.CalendarActionItemRepository;
import app.core.AttachmentManager;
import app.core.AttachmentProvider;
import app.core.LabelManager;
import app.core.ObjectCache;
import app.filter.FilterFragment;
import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.GsonHelper;

import com.quarivo.mobilepro.data.calendar.ActionItemPrimaryOwnersEntity;
import com.quarivo.mobilepro.data.calendar.ActionItemVerifyOwnersEntity;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.ui.main.AttachmentFragment2;
import com.quarivo.mobilepro.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * Create / edit form of one calendar action item (tag "capa.item.fragment", raw form
 * RawIds.action_item_form), and the SourceModule values every module stores on its action items.
 * Every edit is written onto actionItem at once, so the form can be rebuilt from it when the
 * view comes back from a picker; save stores the item through the repository (outbox
 * "ActionItemEvent") and leaves.
 */
public class ActionItemForm extends AttachmentFragment2 {

    // SourceModule values
    public static final String SOURCE_CALENDAR = "Calendar";
    public static final String SOURCE_BBS = "BBS";
    /**
     * Several constants below only alias another constant's value, so either name matches the same
     * SourceModule string.
     */
    public static final String BBS_MODULE = SOURCE_BBS;
    public static final String corpAuditModule = "CorpAudit";
    public static final String CORP_AUDIT_MODULE = corpAuditModule;
    public static final String SITE_AUDIT_MODULE = "SiteAudit";
    public static final String irisModule = "IRIS";
    public static final String IRIS_MODULE = irisModule;
    public static final String IMS_MODULE_SAVE_PLACEHOLDER = "IMS";
    public static final String IMS_LESSON_MODULE = "IMSLessonsLearned";
    public static final String SOURCE_LESSONS_LEARNED = "LessonsLearned";
    public static final String opmModule = "OPM";
    public static final String OPM_MODULE_SAVE_PLACEHOLDER = "OPMSave";
    public static final String DAP_MODULE = "DAP";
    public static final String standAloneModule = "StandAlone";
    public static final String SOURCE_SITE_SAFE = "SiteSafe";

    /** The item being created or edited (the calendar landing sets it as capaEntity). */
    public CalendarActionItemEntity actionItem;
    /**
     * Read only by prepareItem, and only when actionItem is still null.
     */
    public CalendarActionItemEntity capaEntity;
    /** Display id of the item (e.g. "AI-12") shown in the title while the server id is pending. */
    public String actionItemMemo;
    public boolean readOnly = false;
    /**
     * A null value counts as true in onCreateView, so only an explicit false turns saving off.
     */
    public Boolean canSave = true;
    public boolean hasAssetOrContractorLookup = false;
    public boolean openedFromLanding = false;
    /**
     * This is a one-shot flag: onCreateView clears it after applying the suggested defaults, so a
     * later view rebuild does not overwrite what the user typed since.
     */
    public boolean autoRefresh = false;

    // source of a new item, when opened from another module's record
    public String sourceModule = SOURCE_CALENDAR;
    /**
     * When non-empty, this becomes the SourceUID of a new item, or overwrites SourceUID,
     * SourceModule and ModuleSpecificIdo of an existing one. When empty, a new item takes the
     * repository's static sourceUid instead.
     */
    public String actionItemUid = "";
    public String moduleSpecificId = "";
    public boolean hasEntityIdOverride = false;
    public String entityIdOverride;
    public Boolean verificationOverride;
    /**
     * Only when this is true does prepareItem copy entityIdOverride, parentActionItemId and
     * parentActionEventId into the item's three parent fields.
     */
    public Boolean linkedFromFinding = false;
    public String parentActionItemId;
    public Long parentActionEventId;

    // defaults of a new item suggested by the recommendations screen
    public String defaultActionItemTitle;
    /**
     * Applied in onCreateView when autoRefresh is set: selectedKey becomes the item's title and
     * defaultActionItemTitle its description.
     */
    public String selectedKey;
    /**
     * Zero leaves the item's current ActionTypeId unchanged.
     */
    public long actionTypeOverride = 0L;

    /** Filter of the list that opened the form; the list is reloaded with it after a save. */
    private ActionItemFilter listFilter;

    private static final String TAG = "capa.item.fragment";
    /** ObjectCache key telling the rebuilt view that a picker was opened from this form. */
    private static final String PICKER_KEY = "calendar_details_screen";
    private static final String SECTION_GENERAL = "SECTION_ACTION_ITEM_GENERAL";
    private static final String SECTION_VERIFICATION = "SECTION_ACTION_ITEM_VERIFICATION";
    private static final String SECTION_RESPONSE = "SECTION_ACTION_ITEM_RESPONSE";
    private static final String SECTION_ACTION = "SECTION_ACTION_ITEM_ACTION";
    private static final String SECTION_FORM_LINK = "SECTION_FORM_LINK";

    /** Picked owner and verifier user ids, kept across view rebuilds. */
    private ArrayList<String> ownerIds;
    private ArrayList<String> verifierIds;
    /**
     * Guards prepareItem so a second onCreate on the same instance does not replace the item and
     * lose the edits already written to it.
     */
    private boolean prepared = false;

    /**
     * Opens the multi-select picker a MultiSelect control asks for (registered between onResume
     * and onPause). The picker hands its ids back through MainActivity.
     */
    private final BroadcastReceiver multiSelectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores every broadcast whose "Dropdown" extra is not exactly the string "Dropdown".
            if (!"Dropdown".equals(intent.getStringExtra("Dropdown"))) {
                return;
            }
            FilterFragment picker = new FilterFragment();
            picker.enableBackArrow = true;
            picker.setChangedControlId(intent.getStringExtra("CONTROL_ID"));
            picker.setAllItems(intent.getParcelableArrayListExtra("GetOptions"));
            picker.setSelectedIds(intent.getStringArrayListExtra("GET_SELECTED_ITEMS"));
            picker.setScreenTitle(intent.getStringExtra("hint"));
            // The flag is set before navigating so that takePickerResult, on the next
            // onCreateView, knows a result may be waiting in MainActivity.
            ObjectCache.getInstance().put(PICKER_KEY, TAG);
            if (checkifDeviceIsTablet()) {
                replaceFragmentWithToolbar(picker, "com.quarivo.app.multiselectpicker", true);
            } else {
                replaceFragment(picker, "com.quarivo.app.multiselectpicker", true);
            }
        }
    };

    /**
     * These three setters all assign the same listFilter field, so any one of them may be used.
     */
    public void setActionItemFilter(ActionItemFilter filter) {
        this.listFilter = filter;
    }

    public void setFilterListener(ActionItemFilter filter) {
        this.listFilter = filter;
    }

    public void setListener5(ActionItemFilter filter) {
        this.listFilter = filter;
    }

    public ActionItemFilter getActionItemFilter() {
        return listFilter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (!prepared) {
            prepareItem();
            prepared = true;
        }
    }

    /**
     * Picks the item to edit (actionItem, else capaEntity, else a new one for sourceModule and the
     * source record) and applies what the opening screen asked for.
     */
    private void prepareItem() {
        CalendarActionItemRepository repository = CalendarActionItemRepository.getInstance();
        if (actionItem == null) {
            actionItem = capaEntity;
        }
        if (actionItem == null) {
            // For example, with actionItemUid "" the new item's source id is the repository's
            // sourceUid. With "abc" it is "abc".
            String sourceEntityId = !TextUtils.isEmpty(actionItemUid) ? actionItemUid : CalendarActionItemRepository.sourceUid;
            actionItem = repository.createActionItem(sourceModule, sourceModule, sourceEntityId, "", null, moduleSpecificId, false);
        } else if (!TextUtils.isEmpty(actionItemUid)) {
            actionItem.SourceUID = actionItemUid;
            actionItem.SourceModule = sourceModule;
            actionItem.ModuleSpecificIdo = moduleSpecificId;
        }
        if (AppUtils.isTrue(linkedFromFinding)) {
            actionItem.ParentActionItemUID = entityIdOverride;
            actionItem.ParentActionItemID = parentActionItemId;
            actionItem.ParentActionEventID = parentActionEventId;
        }
        ownerIds = new ArrayList<>();
        // A saved item reads its owners from the repository by EntityId. An unsaved one uses the
        // owner list held on the entity. Each owner Id is turned into a string to match the
        // picker's ids.
        for (ActionItemPrimaryOwnersEntity owner : actionItem.Saved ? repository.getPrimaryOwnersByActionItemId(actionItem.EntityId) : actionItem.primaryOwnersEntities) {
            ownerIds.add(AppUtils.longToString(owner.Id));
        }
        // An unsaved item starts with no verifiers.
        verifierIds = actionItem.Saved ? repository.getVerifierIds(actionItem.EntityId) : new ArrayList<String>();
        // Hands the item's EntityId and SourceModule to the base fragment's fields.
        ownerEntityId = actionItem.EntityId;
        moduleName = actionItem.SourceModule;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The form is parsed fresh on each view creation, so control values come only from
        // actionItem, ownerIds and verifierIds through bindItem.
        FormHolder holder = GsonHelper.parseFormHolder(GsonHelper.readStream(getActivity().getResources().openRawResource(RawIds.action_item_form)));
        adapter.setSections(holder.form.sections);
        templates = holder.form.templates;
        fileChooser = new AttachmentManager(getActivity(), this, 6);
        // For example, canSave null gives true, TRUE gives true and FALSE gives false.
        super.canSave = canSave == null || canSave;
        enableBackArrow = true;

        // The form is shared with CalendarActionItemFragment: its general and verification
        // sections start hidden and are this screen's; the workflow sections are not.
        for (String sectionId : new String[]{SECTION_GENERAL, SECTION_VERIFICATION, SECTION_RESPONSE, SECTION_ACTION, SECTION_FORM_LINK}) {
            Section section = adapter.findSection(sectionId);
            if (section != null) {
                // "NO" shows a section and "YES" hides it. Sections missing from the form are
                // skipped.
                section.hidden = SECTION_GENERAL.equals(sectionId) || SECTION_VERIFICATION.equals(sectionId) ? "NO" : "YES";
            }
        }
        // Suggested plan from the recommendations screen: title, description and type.
        if (autoRefresh) {
            autoRefresh = false;
            // The defaults are written to actionItem before bindItem so that the controls display
            // them.
            actionItem.ActionItemTitle = selectedKey;
            actionItem.ActionItemDescription = defaultActionItemTitle;
            if (actionTypeOverride != 0L) {
                actionItem.ActionTypeId = actionTypeOverride;
            }
            modified = true;
        }
        // The picker result must be taken before bindItem, or the controls would show the old
        // owner or verifier ids.
        takePickerResult();
        bindItem();
        // Translation runs after binding, over the sections whose values and flags are already
        // set.
        ControlTranslator.translateSections(adapter.getSections(), 6);
        addDocumentInfo(actionItem);
        setupRecyclerListeners();

        Section attachmentSection = adapter.findSection(UPLOAD_ATTACHMENT_SECTION_ID);
        if (attachmentSection != null) {
            // The attachment section is shown only if the repository allows uploads for this item.
            // In that case its stored attachments are loaded by EntityId and listed.
            if (CalendarActionItemRepository.getInstance().canUploadAttachment(actionItem)) {
                attachmentSection.hidden = "NO";
                attachments = AttachmentProvider.getInstance().findAllByOwnersEntityId(actionItem.EntityId);
                refreshAttachmentHeader(false);
                populateAttachments(attachments);
            } else {
                attachmentSection.hidden = "YES";
            }
        }
        // Rebuilds the visible rows after all hidden flags above have changed, so the list matches
        // them.
        adapter.rebuildItems();
        updateTitle();
        return view;
    }

    /** Ids the picker handed back through MainActivity, for the control it was opened for. */
    private void takePickerResult() {
        if (!ObjectCache.getInstance().contains(PICKER_KEY)) {
            return;
        }
        // The flag is removed first, so a result is applied at most once, even when the checks
        // below return early.
        ObjectCache.getInstance().remove(PICKER_KEY);
        MainActivity activity = (MainActivity) getActivity();
        ArrayList<String> values = activity.getSelectedValues();
        String controlId = activity.getSelectedControlId();
        // If either value is null, nothing is applied and MainActivity's stored values are left
        // untouched.
        if (values == null || controlId == null) {
            return;
        }
        // Only the owner and verifier controls take picker results. Ids for any other control are
        // dropped, but the stored values are still cleared below.
        if (controlId.equals("txtNames_Owner")) {
            ownerIds = new ArrayList<>(values);
            modified = true;
        } else if (controlId.equals("txtNames_VerifyUser")) {
            verifierIds = new ArrayList<>(values);
            modified = true;
        }
        activity.setSelectedValues(null);
    }

    /** Fills the controls from actionItem and shows only those its configuration allows. */
    private void bindItem() {
        CalendarActionItemRepository repository = CalendarActionItemRepository.getInstance();
        updateStringControl("txtActionItemTitle", actionItem.ActionItemTitle);
        updateStringControl("txtActionItemDescription", actionItem.ActionItemDescription);
        // A category id of 0 is bound as null, so the dropdown shows no choice rather than an
        // option with id 0. The department control below is handled the same way.
        updateLongControl("ddlActionItemCategory", AppUtils.objectsEqual(actionItem.CalenderCategoryId, 0L) ? null : actionItem.CalenderCategoryId);
        updateLongControl("ddlActionItemType", actionItem.ActionTypeId);
        updateLongControl("ddlActionItemPriority", actionItem.ActionItemPriorityId);
        updateDateControl("dtActionItemDueDate", actionItem.ActionItemDueDate);
        updateLongControl("txtNames_Departments", AppUtils.objectsEqual(actionItem.ResponsibleDeptId, 0L) ? null : actionItem.ResponsibleDeptId);
        updateListControl("txtNames_Owner", ownerIds);
        updateBooleanControl("chkVerificationRequired", actionItem.VerificationRequiredYN);
        updateListControl("txtNames_VerifyUser", verifierIds);
        updateBooleanControl("chkNotifyOwnersImmediately", actionItem.NotifyOwnersImmediately);

        for (Object o : adapter.getSections()) {
            Section section = (Section) o;
            // Only the general and verification sections get per-field visibility and permission
            // from the repository. All other sections keep their own flags.
            if (section.controls == null || !(SECTION_GENERAL.equals(section.id) || SECTION_VERIFICATION.equals(section.id))) {
                continue;
            }
            for (Object c : section.controls) {
                Control control = (Control) c;
                control.setHidden(!repository.isFieldVisible(control.getId(), actionItem));
                control.setEnabled(repository.hasPermission(control.getId(), actionItem));
            }
        }
        Control verifiers = adapter.findControl("txtNames_VerifyUser");
        // This runs after the loop, so an item that needs no verification hides the verifier
        // picker even when the repository marks that field visible.
        if (verifiers != null && !actionItem.VerificationRequiredYN) {
            verifiers.setHidden(true);
        }
    }

    private void updateTitle() {
        // The title falls back in order: memo, then ActionItemId, then the generic "lblActionItem"
        // label.
        String title = actionItemMemo;
        if (TextUtils.isEmpty(title)) {
            title = actionItem.ActionItemId;
        }
        if (TextUtils.isEmpty(title)) {
            title = LabelManager.getInstance().getLabel("lblActionItem", 6);
        }
        setTitle2(title);
    }

    @Override
    public void onControlChanged(Control control) {
        super.onControlChanged(control);
        String value = control.getValue();
        // Each case copies the control's value onto actionItem, or onto the id lists, so a rebuilt
        // view binds the current edits.
        switch (control.getId()) {
            case "txtActionItemTitle":
                actionItem.ActionItemTitle = value;
                break;
            case "txtActionItemDescription":
                actionItem.ActionItemDescription = value;
                break;
            case "ddlActionItemCategory":
                actionItem.CalenderCategoryId = control.getLongValue();
                break;
            case "ddlActionItemType":
                actionItem.ActionTypeId = control.getLongValue();
                break;
            case "ddlActionItemPriority":
                actionItem.ActionItemPriorityId = control.getLongValue();
                break;
            case "dtActionItemDueDate":
                actionItem.ActionItemDueDate = AppUtils.parseDateFromMillis(value);
                break;
            case "txtNames_Departments":
                actionItem.ResponsibleDeptId = control.getLongValue();
                break;
            case "txtNames_Owner":
                // A null values list is stored as an empty list, so save can iterate ownerIds
                // without a null check.
                ownerIds = control.getValuesList() != null ? new ArrayList<>(control.getValuesList()) : new ArrayList<String>();
                break;
            case "txtNames_VerifyUser":
                verifierIds = control.getValuesList() != null ? new ArrayList<>(control.getValuesList()) : new ArrayList<String>();
                break;
            case "chkVerificationRequired":
                // Only the exact string "YES" counts as checked. Any other value, including null,
                // gives false.
                actionItem.VerificationRequiredYN = "YES".equals(value);
                Control verifiers = adapter.findControl("txtNames_VerifyUser");
                if (verifiers != null) {
                    verifiers.setHidden(!actionItem.VerificationRequiredYN);
                    // Rows are rebuilt so the verifier picker appears or disappears at once.
                    adapter.rebuildItems();
                }
                break;
            case "chkNotifyOwnersImmediately":
                actionItem.NotifyOwnersImmediately = "YES".equals(value);
                break;
            default:
                // Controls not handled here return early, so they mark neither the form nor the
                // repository as changed.
                return;
        }
        modified = true;
        // Also flags the shared repository as changed, on top of this form's modified field.
        CalendarActionItemRepository.getInstance().dirty = true;
        // Refreshes the options menu, whose items may depend on modified.
        invalidateOptionsMenu();
    }

    /** Marks every visible required control left empty; true when none is. */
    private boolean validate() {
        boolean valid = true;
        // Old errors are cleared first, so fields the user has since filled lose their marks.
        adapter.errors.clear();
        for (Object o : adapter.getVisibleItems()) {
            if (!(o instanceof Control)) {
                continue;
            }
            Control control = (Control) o;
            // A control counts as empty only when both its valueId is empty and its values list is
            // null or empty. A required multi-select with one id therefore passes.
            if (control.getRequired() && !control.getHidden()
                    && TextUtils.isEmpty(control.getValueId())
                    && (control.getValuesList() == null || control.getValuesList().isEmpty())) {
                adapter.errors.put(control.getId(), requiredMessage);
                // Scrolls only to the first error found. Later errors are marked without moving
                // the list.
                if (valid) {
                    layoutManager.scrollToPosition(adapter.notifyControlChanged(control.getId()));
                }
                valid = false;
            }
        }
        adapter.notifyDataSetChanged();
        return valid;
    }

    private void save() {
        if (!validate()) {
            return;
        }
        // Owner entities are rebuilt from ownerIds on every save. Each takes its Description from
        // the matching option title, or null when none matches.
        ArrayList<ActionItemPrimaryOwnersEntity> owners = new ArrayList<>();
        Control ownerControl = adapter.findControl("txtNames_Owner");
        for (String id : ownerIds) {
            ActionItemPrimaryOwnersEntity owner = new ActionItemPrimaryOwnersEntity();
            owner.Id = AppUtils.toLongOrNull(id);
            owner.ActionItemEntityID = actionItem.EntityId;
            owner.Description = optionTitle(ownerControl, id);
            owners.add(owner);
        }
        actionItem.primaryOwnersEntities = owners;
        // Verifiers are attached only when verification is required. Otherwise an empty list
        // replaces any earlier ones, even if verifierIds is non-empty.
        ArrayList<ActionItemVerifyOwnersEntity> verifiers = actionItem.VerificationRequiredYN
                ? CalendarActionItemRepository.getInstance().loadVerifyOwners(verifierIds) : new ArrayList<ActionItemVerifyOwnersEntity>();
        actionItem.verifiers = verifiers;
        // A new item with no status is saved as open.
        if (actionItem.ActionItemStatusId == null) {
            actionItem.ActionItemStatusId = CalendarActionItemEntity.STATUS_OPEN;
        }
        // When the save fails, the form stays open and modified remains true, so leaving still
        // asks to confirm.
        if (CalendarActionItemRepository.getInstance().saveActionItem(actionItem, attachments)) {
            modified = false;
            Toast.makeText(getActivity(), LabelManager.getInstance().getLabel("lblSaved", 9), Toast.LENGTH_SHORT).show();
            navigateBack(null);
        }
    }

    /**
     * An id matches an option by either its id or its value, and the first match wins. The result
     * is null when the control or its options are missing.
     */
    private static String optionTitle(Control control, String id) {
        if (control != null && control.getOptions() != null) {
            for (Option option : control.getOptions()) {
                if (AppUtils.objectsEqual(option.id, id) || AppUtils.objectsEqual(option.value, id)) {
                    return option.title;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == app.res2.ResourceIds.saveMenu) {
            save();
            return true;
        }
        // The home arrow asks for confirmation only when there are unsaved edits. Otherwise it
        // falls through to the base handling.
        if (item.getItemId() == android.R.id.home && modified) {
            checkCancel();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while the form is resumed, so picker requests sent while
        // another screen is showing are not handled here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(multiSelectReceiver,
                new IntentFilter("com.quarivo.mobilepro.multiselectdropdown"));
        // Refreshes the title when the form returns to the foreground.
        updateTitle();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(multiSelectReceiver);
    }
}

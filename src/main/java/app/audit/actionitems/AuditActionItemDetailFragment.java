/*
 * Shows one audit action item as a form, copies the user's edits into it, then checks and saves
 * it. onCreateView reads the form layout from a raw JSON resource into ControlAdapter2 sections.
 * populateForm then fills the controls from actionItem and picks which ones to show or hide, and a
 * second pass sets which controls are enabled. Each edit reaches onControlChanged, which writes
 * the parsed value back into actionItem and sets modified. loadAttachments checks the controls,
 * works out StatusId, and saves through AuditActionItemManager. A local broadcast receiver, active
 * only between onResume and onPause, copies an assigned finding id into SourceId.
 */
package app.audit.actionitems;

import app.res2.LayoutIds;
import app.res2.RawIds;
import app.res2.ResourceIds;

import app.controls.adapter.ControlAdapter2;

import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.GsonHelper;

import app.audit.AuditActionItemManager;
import app.audit.AuditManager;

import app.core.AttachmentManager;
import app.core.AttachmentProvider;
import app.core.LabelManager;
import app.core.LanguageManager;
import app.core.ModuleSyncManager;
import app.core.SecurityProvider;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.quarivo.mobilepro.data.audits.AuditActionItemEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingEntity;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.ui.main.AttachmentFragment;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuditActionItemDetailFragment extends AttachmentFragment
        implements ControlAdapter2.ControlChangeListener, ControlAdapter2.ValueResolver {
    private static String TAG = "AuditActionItemDetailFr";
    /**
     * Must be set before onCreateView runs; a null value sends the fragment back with an empty
     * view. Edits are written straight into this object, and the same object is what gets saved.
     */
    public AuditActionItemEntity actionItem;

    /**
     * Static, so it is shared by every instance of this fragment. onCreateView sets it from the
     * "ActionItemShowVerifyUser" setting (default false) before the form is filled, and
     * resolveValue reads it.
     */
    private static Boolean showVerifyUser = Boolean.FALSE;
    /**
     * Adapter position of the SECTION_COMPLETE row, as returned by notifyControlChangedById in
     * scrollToCompleteSection.
     */
    private Integer completeSectionIndex;
    /**
     * Only controls that are both required and not hidden are checked. Each failure puts a message
     * in adapter.errors under the control id, refreshes that row and scrolls to it, so the list
     * ends on the last failing control. It returns false if any check failed. The extra per-id
     * checks in the switch run after the emptiness check, so a later message can replace the
     * "required" one for the same id.
     */
    private boolean validateControls() {
        boolean isValid = true;
        for (Control control:adapter.getControls()) {
            String tag = control.getId();
            if (control.getRequired() && !control.getHidden()) {
                // A control counts as empty only when its valueId is null or blank and its values
                // list is null or empty. A multi-select with entries passes even without a
                // valueId.
                if ((control.getValueId()==null||control.getValueId().length()==0) &&
                        (control.getValuesList()==null||control.getValuesList().size()==0)) {
                    Log.v(TAG,"Required"+tag);
                    isValid = false;
                    adapter.errors.put(tag, requiredMessage);
                    int index = adapter.notifyControlChangedById(tag);
                    recyclerView.scrollToPosition(index);
                }

                switch (tag) {
                    case "ACTION_ITEM_DUE_DATE":
                        // The source date is normalized before it is compared. If the source date
                        // is the 10th and the due date the 9th, compareTo is above zero and the
                        // error is set; an equal date passes.
                        Date sourceDate = AuditActionItemManager.getInstance().getSourceDate(actionItem);
                        if (sourceDate!=null && actionItem.DueDate!=null) {
                            if (AppUtils.normalizeDate(sourceDate).compareTo(actionItem.DueDate) > 0) {
                                DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
                                String msg = "Must be not earlier than " +df.format(sourceDate);
                                isValid = false;
                                adapter.errors.put("ACTION_ITEM_DUE_DATE",
                                        msg);
                                int controlIndex = adapter.notifyControlChangedById(
                                        "ACTION_ITEM_DUE_DATE");
                                recyclerView.scrollToPosition(controlIndex);
                            }
                        }
                        break;
                    case "APPROXIMATE_COST":
                        Control approximate = adapter.findControlById("APPROXIMATE_COST");

                        if (approximate != null) {
                            try {
                                // The parse also writes the cost into actionItem. A decimal such
                                // as "12.5" makes Long.valueOf throw, so the control gets the
                                // "should be numeric" label.
                                actionItem.ApproximateCost = Long.valueOf(approximate.getValue());
                            } catch (Exception ex) {
                                isValid = false;
                                adapter.errors.put(tag,
                                        LabelManager.getInstance().getLabel(
                                            "lblApproximateCostShouldBeNumeric",
                                                9));
                                int controlIndex = adapter.notifyControlChangedById(tag);
                                recyclerView.scrollToPosition(controlIndex);
                            }
                        }
                        break;
                    case "VERIFICATION_DATE":
                        Control verificationDate = control;
                        // With no completion date there is nothing to compare against, so the
                        // verification date is accepted as it is.
                        if (actionItem.CompletionDate == null) {
                            break;
                        }

                        Date date = AppUtils.parseDate(verificationDate.getValue());
                        // A date on or after the completion date passes, and continue moves on to
                        // the next control. If completion is the 5th, the 5th or the 6th passes
                        // and the 4th gets the error. A value that does not parse gives a null
                        // date and also gets the error.
                        if ( (date!=null&&date.after(actionItem.CompletionDate))||
                                (date!=null&&AppUtils.sameDate(date,actionItem.CompletionDate))) {
                            continue;
                        }
                        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
                        String msg = "Must be not earlier than " +df.format(actionItem.CompletionDate);
                        isValid = false;
                        adapter.errors.put(control.getId(),
                                msg);
                        int controlIndex = adapter.notifyControlChangedById(control.getId());
                        recyclerView.scrollToPosition(controlIndex);
                        break;
                }
            }
        }
        return isValid;
    }

    /**
     * Runs only while registered between onResume and onPause. It looks up the finding by
     * actionItem.SourceEntityId and, if one is found, copies its FindingId into SourceId so a
     * later save carries the new id.
     */
    private final BroadcastReceiver findingIdReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction()
                    .equalsIgnoreCase("com.quarivo.auditprogram.notification.findingidassigned")) {
                if (actionItem != null) {
                    AuditFindingEntity sourceFinding =
                            AuditManager.getInstance().getFindingByFilter(
                                    actionItem.SourceEntityId);
                    if (sourceFinding!=null) {
                        actionItem.SourceId = AuditManager.getInstance().getFindingByFilter(
                                actionItem.SourceEntityId).FindingId;
                    }
                }
            }
        }
    };

    /**
     * Delegates to AuditManager.canEditAudit using the action item's own EntityId; used only by
     * onPrepareOptionsMenu.
     */
    private boolean canEditActionItem() {
        return AuditManager.getInstance().canEditAudit(actionItem.EntityId);
    }

    /**
     * The offset is a third of the screen height, so the complete section lands about a third of
     * the way down. On a 1800 px screen the row is placed 600 px from the top. This needs the
     * RecyclerView to use a LinearLayoutManager.
     */
    private void scrollToCompleteSection() {
        completeSectionIndex = adapter.notifyControlChangedById("SECTION_COMPLETE");
        LinearLayoutManager lm = (LinearLayoutManager)recyclerView.getLayoutManager();
        int offset = AppUtils.getScreenHeight(getActivity()) / 3;
        lm.scrollToPositionWithOffset(completeSectionIndex,offset);
    }

    /**
     * Fills each control from actionItem and gathers control ids into show and hide lists. The
     * lists are applied at the end, show first and hide second. It does nothing when actionItem is
     * null.
     */
    private void populateForm() {
        if (actionItem==null) {
            return;
        }
        ArrayList<String> controlsToShow = new ArrayList<>();
        ArrayList<String> controlsToHide = new ArrayList<>();
        // An unsaved item can always be edited, while a saved one needs CanUpdate. A new, editable
        // item starts out modified, so leaving it with the home button goes through checkCancel.
        canEdit = !actionItem.Saved || actionItem.CanUpdate;
        modified = !actionItem.Saved && canEdit;
        setTitle(actionItem.Title);

        String sourceDisplayId = AuditActionItemManager.getInstance().getSourceDisplayId(
                actionItem);
        setStringValue("SOURCE",sourceDisplayId);

        // Only site audits can involve a department. Corporate audits skip the department logic
        // and just get the corporate type.
        if (AppUtils.objectsEqual(actionItem.AuditTypeId, AuditProgramEntity.TYPE_SITE)) {
            String showDepartment = ModuleSyncManager.getInstance().getSetting(
                    "showDepartment",
                    11L);
            if (AuditActionItemManager.getInstance().isDepartmental(actionItem)) {
                // The setting must be "Yes" (any case) for the department to show. If the item is
                // departmental but the setting is missing or different, AUDIT_DEPARTMENT goes into
                // neither list and keeps its default visibility from the form.
                if (showDepartment!=null&&showDepartment.equalsIgnoreCase("Yes")) {
                    controlsToShow.add("AUDIT_DEPARTMENT");
                    AuditProgramEntity sourceProgram = AuditActionItemManager.getInstance()
                        .getSourceProgram(actionItem);
                    setStringValue("AUDIT_PROGRAM",sourceProgram.EntityId);
                }
            } else {
                controlsToHide.add("AUDIT_DEPARTMENT");
            }
            // AUDIT_TYPE is set again from actionItem.AuditTypeId further down, which replaces
            // this value, and it is always hidden in the end.
            setLongValue("AUDIT_TYPE", AuditProgramEntity.TYPE_SITE);
        } else {
            setLongValue("AUDIT_TYPE",AuditProgramEntity.TYPE_CORPORATE);
        }
        adapter.refreshSourceOptions();

        setLongValue("AUDIT_DEPARTMENT",actionItem.DepartmentId);

        Control departmentControl = adapter.findControlById("AUDIT_DEPARTMENT");
        // The department is enabled only for an unsaved item whose CanEditDepartment is non-null,
        // and it is disabled otherwise. The enable pass in onCreateView runs later, and its
        // default branch sets this control to canEdit, which replaces the enabled state chosen
        // here.
        if (departmentControl!=null&&actionItem!=null&&actionItem.CanEditDepartment!=null&&
                !actionItem.Saved) {
            departmentControl.setEnabled(AppUtils.isTrue(actionItem.CanEditDepartment));
        } else {
            if (departmentControl!=null) {
                departmentControl.setEnabled(false);
            }
        }
        // Editable follows CanEditDepartment whether or not the item is saved.
        if (departmentControl!=null&&actionItem!=null) {
            departmentControl.setEditable(AppUtils.isTrue(actionItem.CanEditDepartment));
        }

        setStringValue("ACTION_ITEM_TITLE",actionItem.Title);
        setLongValue("ACTION_ITEM_TYPE",actionItem.ActionType);
        setStringValue("ACTION_ITEM_DESCRIPTION",actionItem.Description);
        setLongValue("AUDIT_TYPE", actionItem.AuditTypeId);
        setLongValue("ACTION_ITEM_PRIORITY",actionItem.Priority);
        setDateValue("ACTION_ITEM_DUE_DATE",actionItem.DueDate);
        // When a source date exists, the due-date control's required-error text becomes the "must
        // not be earlier than" label followed by a relative date ("Today", "Yesterday" or a
        // formatted date) in the current language. The label itself goes through String.format
        // together with the added " %s".
        Date sourceDate =  AuditActionItemManager.getInstance().getSourceDate(actionItem);
        if (sourceDate!=null) {
            Control dueDateControl = adapter.findControlById("ACTION_ITEM_DUE_DATE");
            if (dueDateControl!=null) {
                String message = LabelManager.getInstance().getLabel(
                        "lblMustNotBeEarlierThan",
                            9);
                message = String.format(message+ " %s",
                        AppUtils.formatRelativeDate(
                                sourceDate,
                                LanguageManager.getInstance().getCurrentLanguage(),
                                "Today", "Yesterday"));
                dueDateControl.setRequirederror(message);
            }
        }

        setListValue("OWNERS",AuditActionItemManager.getInstance().getOwnerIds(actionItem));
        setStringValue("NOTIFY_OWNERS",AppUtils.booleanToString(actionItem.NotifyOwnersImmediately));

        setLongValue("ASSIGNED_BY",actionItem.AssignedById);
        setStringValue("REQUIRED_VERIFICATION", AppUtils.booleanToString(actionItem.RequiredVerify));
        setDateValue("VERIFICATION_DATE",actionItem.VerificationDate);
        setListValue("VERIFIED_USER",AuditActionItemManager.getInstance()
                .loadVerifyUserIds(actionItem.EntityId));
        setLongValue("VERIFICATION_STATUS",actionItem.VerificationStatusId);
        // Exactly one of the two status controls carries StatusId. ACTION_STATUS_COMPLETE is used
        // when verification is required, ACTION_STATUS when it is not. loadAttachments reads
        // StatusId back from the same pair.
        if (AppUtils.isTrue(actionItem.RequiredVerify)) {
            controlsToHide.add("ACTION_STATUS");
            controlsToShow.add("ACTION_STATUS_COMPLETE");
            setLongValue("ACTION_STATUS_COMPLETE",actionItem.StatusId);
        } else {
            controlsToHide.add("ACTION_STATUS_COMPLETE");
            controlsToShow.add("ACTION_STATUS");
            setLongValue("ACTION_STATUS",actionItem.StatusId);
        }

        // VerificationStatusId can replace the choice just made. 1001 removes both status controls
        // and shows the verification and completion fields. 1002 puts ACTION_STATUS_COMPLETE back
        // on the show list and swaps the open field for the reject field. Any other value leaves
        // the lists as they are.
        if (AppUtils.objectsEqual(actionItem.VerificationStatusId, 1001L)) {
            controlsToHide.add("ACTION_STATUS");
            controlsToShow.remove("ACTION_STATUS");
            controlsToHide.add("ACTION_STATUS_COMPLETE");
            controlsToShow.remove("ACTION_STATUS_COMPLETE");
            controlsToShow.add("VERIFICATION_STATUS");
            controlsToHide.add("VERIFICATION_STATUS_OPEN");
            controlsToShow.add("ACTION_TAKEN");
            controlsToShow.add("COMPLETION_DATE");
            controlsToShow.add("COMPLETED_BY");
            controlsToShow.add("STATUS_CLOSE");
            controlsToShow.add("VERIFICATION_DATE");
        } else if (AppUtils.objectsEqual(actionItem.VerificationStatusId,1002L)) {
            controlsToHide.add("STATUS_CLOSE");
            controlsToShow.add("ACTION_STATUS_COMPLETE");
            controlsToHide.remove("ACTION_STATUS_COMPLETE");
            controlsToHide.add("VERIFICATION_STATUS");
            controlsToHide.add("VERIFICATION_STATUS_OPEN");
            controlsToShow.add("VERIFICATION_STATUS_REJECT");
        }

        // AUDIT_TYPE is added to the hide list in every case, so users never see it even though it
        // holds a value.
        controlsToHide.add("AUDIT_TYPE");

        setStringValue("ACTION_TAKEN",actionItem.ActionTaken);
        setLongValue("COMPLETED_BY",actionItem.CompletedBy);
        setDateValue("COMPLETION_DATE",actionItem.CompletionDate);
        setStringValue("VERIFIED",AppUtils.booleanToString(actionItem.VerifiedYN));
        setListValue("VERIFIED_BY",AuditActionItemManager.getInstance()
                .loadVerifierIds(actionItem.EntityId));
        setStringValue("VERIFICATION_PERFORMED",AppUtils.booleanToString(actionItem.VerificationPerformed));
        setDateValue("VERIFICATION_DATE",actionItem.VerificationDate);
        setStringValue("CAPITAL_EXPENDITURE_INVOLVED",AppUtils.booleanToString(actionItem.CapitalExpYN));
        setStringValue("COMMENTS",actionItem.Comments);
        setLongValue("APPROXIMATE_COST",actionItem.ApproximateCost);

        // Attachments are looked up by the item's EntityId and added one at a time before the show
        // and hide lists are applied.
        List<AttachmentEntity> attachments = AttachmentProvider.getInstance()
                .findAllByOwnersEntityId(actionItem.EntityId);
        for (AttachmentEntity entity:attachments) {
            addAttachment(entity);
        }

        adapter.showControls(controlsToShow);
        adapter.hideControls(controlsToHide);
    }

    /**
     * Delete, complete and edit always share the same visibility. Each findItem is assumed to find
     * its item in the inflated menu.
     */
    private void setMenuItemsVisible(Menu menu, boolean value) {
        menu.findItem(ResourceIds.menu_action_delete_actionItem).setVisible(value);
        menu.findItem(ResourceIds.menu_action_complete_actionItem).setVisible(value);
        menu.findItem(ResourceIds.menu_action_edit_actionItem).setVisible(value);
    }

    /**
     * Each case parses the control value into the field's type, compares it with the field, and
     * writes the value and sets modified only when they differ, so re-sending the same value
     * leaves modified alone. OWNERS, VERIFIED_BY and VERIFIED_USER set modified every time,
     * because their lists are read from the controls at save time rather than stored here. Every
     * call ends with invalidateOptionsMenu, so onPrepareOptionsMenu runs again.
     */
    @Override
    public void onControlChanged(Control control) {
        String value = control.getValue();
        switch (control.getId()) {
            case "ACTION_ITEM_TITLE":
                if (!AppUtils.stringsEqual(value,actionItem.Title)) {
                    actionItem.Title = control.getValue();
                    modified = true;
                }
                break;
            case "ACTION_ITEM_TYPE":
                Long type = AppUtils.parseLong(control.getValue());
                if (!AppUtils.objectsEqual(type,actionItem.ActionType)) {
                    actionItem.ActionType = type;
                    modified = true;
                }
                break;
            case "ACTION_ITEM_DESCRIPTION":
                if (!AppUtils.stringsEqual(value,actionItem.Description)) {
                    actionItem.Description = control.getValue();
                    modified = true;
                }
                break;
            // A new audit type clears the AUDIT_PROGRAM options and redraws that row, so options
            // for the old type are not offered.
            case "AUDIT_TYPE":
                Long auditTypeId = AppUtils.parseLong(value);
                if (!AppUtils.objectsEqual(auditTypeId, actionItem.AuditTypeId)) {
                    actionItem.AuditTypeId = auditTypeId;
                    modified = true;

                    Control programControl = adapter.findControlById("AUDIT_PROGRAM");
                    if (programControl!=null) {
                        programControl.setOptions(null);
                    }
                    adapter.notifyControlChangedById("AUDIT_PROGRAM");
                }
                break;
            case "AUDIT_DEPARTMENT":
                Long departmentId = AppUtils.parseLong(control.getValue());
                if (!AppUtils.objectsEqual(departmentId,actionItem.DepartmentId)) {
                    actionItem.DepartmentId = departmentId;
                    modified = true;
                }
                break;
            case "ACTION_ITEM_PRIORITY":
                Long priority = AppUtils.parseLong(control.getValue());
                if (!AppUtils.objectsEqual(actionItem.Priority,priority)) {
                    actionItem.Priority = priority;
                    modified = true;
                }
                break;
            case "ASSIGNED_BY":
                Long assignedById = AppUtils.parseLong(value);
                if (!AppUtils.objectsEqual(assignedById, actionItem.AssignedById)) {
                    actionItem.AssignedById = assignedById;
                    modified = true;
                }
                break;
            case "ACTION_ITEM_DUE_DATE":
                Date dueDate = AppUtils.parseDate(value);
                // Dates are compared with AppUtils.sameDate rather than equals.
                if (!AppUtils.sameDate(dueDate, actionItem.DueDate)) {
                    actionItem.DueDate = dueDate;
                    modified = true;
                }
                break;
            case "NOTIFY_OWNERS":
                Boolean notifyOwnersImmediately = AppUtils.parseBoolean(value);
                if (!AppUtils.objectsEqual(notifyOwnersImmediately, actionItem.NotifyOwnersImmediately)) {
                    actionItem.NotifyOwnersImmediately = notifyOwnersImmediately;
                    modified = true;
                }
                break;
            case "REQUIRED_VERIFICATION":
                Boolean required = AppUtils.parseBoolean(value);
                if (!AppUtils.objectsEqual(required, actionItem.RequiredVerify)) {
                    actionItem.RequiredVerify = required;
                    modified = true;
                    // Only switching verification on has side effects. It resets
                    // VerificationStatusId to 1000, shows the open field and hides the reject
                    // field. Switching it off changes only the flag.
                    if (required) {
                        actionItem.VerificationStatusId = 1000L;
                        ArrayList<String> controlsShown = new ArrayList<>();
                        controlsShown.add("VERIFICATION_STATUS_OPEN");
                        adapter.showControls(controlsShown);
                        ArrayList<String> controlsHidden = new ArrayList<>();
                        controlsHidden.add("VERIFICATION_STATUS_REJECT");
                        adapter.hideControls(controlsHidden);
                    }
                }
                break;
            case "VERIFICATION_STATUS": {
                Long verificationId = AppUtils.parseLong(value);
                if (!AppUtils.objectsEqual(verificationId, actionItem.VerificationStatusId)) {
                    actionItem.VerificationStatusId = verificationId;
                    modified = true;

                    // Status 1002 swaps the open field for the reject field.
                    if (AppUtils.objectsEqual(verificationId, 1002L)) {
                        ArrayList<String> controlsShown = new ArrayList<>();
                        controlsShown.add("VERIFICATION_STATUS_REJECT");
                        adapter.showControls(controlsShown);

                        ArrayList<String> controlsHidden = new ArrayList<>();
                        controlsHidden.add("VERIFICATION_STATUS_OPEN");
                        adapter.hideControls(controlsHidden);
                    }

                    // For 1001 or 1002, VERIFIED_BY becomes a one-item list holding the current
                    // user's id as a string. Any other status clears it. Either way the list
                    // reaches the save through buildVerifiers.
                    if (AppUtils.objectsEqual(verificationId,
                            1001L) ||
                            AppUtils.objectsEqual(verificationId,
                                    1002L)) {
                        ArrayList<String> verifiers = new ArrayList<>();
                        verifiers.add(SecurityProvider.getInstance().getCurrentUser().Id+"");

                        Control verifyControl = adapter.findControlById("VERIFIED_BY");
                        verifyControl.setValuesList(verifiers);
                    } else {
                        Control verifyControl = adapter.findControlById("VERIFIED_BY");
                        verifyControl.setValuesList(null);
                    }
                }
                break;
            }
            case "ACTION_STATUS" : {
                Long actionStatusId = AppUtils.parseLong(value);
                if (!AppUtils.objectsEqual(actionStatusId, actionItem.StatusId)) {
                    actionItem.StatusId = actionStatusId;
                    modified = true;
                }
                break;
            }
            // StatusId is not written here; loadAttachments reads this control's value at save
            // time. The case only changes visibility: 1002 hides both the open and reject fields,
            // and 1003 hides only the reject field.
            case "ACTION_STATUS_COMPLETE": {
                Long actionStatusId = AppUtils.parseLong(value);
                if (AppUtils.objectsEqual(actionStatusId, 1002L)) {
                    ArrayList<String> verificationControls = new ArrayList<>();
                    verificationControls.add("VERIFICATION_STATUS_OPEN");
                    verificationControls.add("VERIFICATION_STATUS_REJECT");
                    adapter.hideControls(verificationControls);
                } else if (AppUtils.objectsEqual(actionStatusId,
                        1003L)) {
                    ArrayList<String> controlsToHide = new ArrayList<>();
                    controlsToHide.add("VERIFICATION_STATUS_REJECT");
                    adapter.hideControls(controlsToHide);
                }
                break;
            }
            case "VERIFICATION_DATE" :
                Date verificationDate = AppUtils.parseDate(value);
                if (!AppUtils.sameDate(verificationDate, actionItem.VerificationDate)) {
                    actionItem.VerificationDate = verificationDate;
                    modified = true;
                }
                break;
            case "VERIFIED_BY": {
                modified = true;
                break;
            }
            case "VERIFIED" : {
                Boolean verified = AppUtils.parseBoolean(value);
                if (!AppUtils.objectsEqual(verified, actionItem.VerifiedYN)) {
                    actionItem.VerifiedYN = verified;
                    modified = true;
                }
                break;
            }
            case "VERIFICATION_PERFORMED": {
                Boolean verification = AppUtils.parseBoolean(value);
                if (!AppUtils.objectsEqual(verification, actionItem.VerificationPerformed)) {
                    actionItem.VerificationPerformed = verification;
                    modified = true;
                }
                break;
            }
            case "COMPLETED_BY" :
                Long completedById = AppUtils.parseLong(value);
                if (!AppUtils.objectsEqual(completedById, actionItem.CompletedBy)) {
                    actionItem.CompletedBy = completedById;
                    modified = true;
                }
                break;
            case "COMPLETION_DATE":
                Date completionDate = AppUtils.parseDate(control.getValue());
                if (!AppUtils.sameDate(completionDate, actionItem.CompletionDate)) {
                    actionItem.CompletionDate = completionDate;
                    modified = true;
                }
                break;
            case "ACTION_TAKEN" :
                if (!AppUtils.stringsEqual(value, actionItem.ActionTaken)) {
                    actionItem.ActionTaken = control.getValue();
                    modified = true;
                }
                break;
            case "COMMENTS":
                if (!AppUtils.stringsEqual(value,actionItem.Comments)) {
                    actionItem.Comments = value;
                    modified = true;
                }
                break;
            // Text that is not a whole number is ignored here and the cost keeps its old value.
            // validateControls reports it, but only when the control is required and visible.
            case "APPROXIMATE_COST":
                try {
                    Long approximateCost = Long.valueOf(value);
                    if (!AppUtils.objectsEqual(approximateCost, actionItem.ApproximateCost)) {
                        actionItem.ApproximateCost = approximateCost;
                        modified = true;
                    }
                } catch (Exception ignored) {}
                break;
            case "CAPITAL_EXPENDITURE_INVOLVED":
                Boolean captitalExpense = AppUtils.parseBoolean(value);
                if (!AppUtils.objectsEqual(captitalExpense, actionItem.CapitalExpYN)) {
                    actionItem.CapitalExpYN = captitalExpense;
                    modified = true;
                }
                break;
            case "VERIFIED_USER":
                modified = true;
                break;
            case "OWNERS":
                modified = true;
                break;
            // SOURCE is filled by populateForm and has nothing to write back.
            case "SOURCE":
                break;
            default:
                Log.v(TAG,"OnControlFired doesn't handle event");
        }
        invalidateOptionsMenu();
    }

    /**
     * Despite its name, this override performs the save. It checks the controls, sets StatusId,
     * saves with owners, verifiers, verify users and attachments, and then shows a toast. When the
     * checks fail, only the inline errors appear and nothing is saved.
     */
    @Override
    protected void loadAttachments() {
        if (validateControls()) {

            // When verification is required, status 1000 or 1002 takes StatusId from
            // ACTION_STATUS_COMPLETE, and 1001 forces StatusId to 1004. Any other status leaves
            // StatusId unchanged. When verification is not required, StatusId comes from
            // ACTION_STATUS. For example, RequiredVerify true with VERIFICATION_STATUS at 1001
            // saves StatusId 1004, whatever the status controls show.
            if (AppUtils.isTrue(actionItem.RequiredVerify)) {
                Control statusControl = adapter.findControlById("VERIFICATION_STATUS");
                Long statusId = AppUtils.parseLong(statusControl.getValue());

                if (AppUtils.objectsEqual(statusId, 1000L)) {
                    Control openStatus = adapter.findControlById("ACTION_STATUS_COMPLETE");
                    Long value = AppUtils.parseLong(openStatus.getValue());
                    actionItem.StatusId = value;
                } else if (AppUtils.objectsEqual(statusId, 1001L)) {
                    actionItem.StatusId = 1004L;
                } else if (AppUtils.objectsEqual(statusId, 1002L)) {
                    Control completeStatus = adapter.findControlById("ACTION_STATUS_COMPLETE");
                    Long value = AppUtils.parseLong(completeStatus.getValue());
                    actionItem.StatusId = value;
                }
            } else {
                Control completionStatus = adapter.findControlById("ACTION_STATUS");
                Long value = AppUtils.parseLong(completionStatus.getValue());
                actionItem.StatusId = value;
            }
            // A null SourceId is saved as an empty string. The finding receiver can later replace
            // it with a real id.
            if (actionItem.SourceId==null) {
                actionItem.SourceId= "";
            }
            AuditActionItemManager manager = AuditActionItemManager.getInstance();
            // The three related lists are built from the current values of the OWNERS, VERIFIED_BY
            // and VERIFIED_USER controls, so those ids must exist in the form definition.
            boolean saved = manager.save(
                    actionItem,
                    manager.buildOwners(
                            adapter.findControlById("OWNERS").getValuesList(),
                            actionItem),
                    manager.buildVerifiers(
                            adapter.findControlById("VERIFIED_BY").getValuesList(),
                            actionItem),
                    manager.buildVerifyUsers(
                            adapter.findControlById("VERIFIED_USER").getValuesList(),
                            actionItem),
                    attachments );
            if (saved) {
                AuditManager auditManager = AuditManager.getInstance();

                // Action item raised from a finding
                if (AppUtils.objectsEqual(actionItem.SourceTypeId, 3L)) {
                    AuditFindingEntity findingEntity = auditManager
                            .getFindingByFilter(actionItem.SourceEntityId);
                    if (findingEntity!=null&&
                            AuditActionItemManager.getInstance().countOpenByFindingId(
                            actionItem.SourceEntityId)==0&&
                            AuditActionItemManager.getInstance().countCompleteByFindingId(
                                    actionItem.SourceEntityId)==0) {
                        auditManager.getAuditProgramByEntityId(findingEntity.AuditProgramEntityId);
                    }
                }

                // Read with a default of false. When the setting is on, the due date is pushed to
                // the record found by SourceEntityId on every successful save, whatever the source
                // type.
                boolean updateFindingCdd = ModuleSyncManager.getInstance()
                        .getBooleanSetting("UpdateFindingCDDonAIDueDateChange",11L, false);
                if (updateFindingCdd) {
                    auditManager.updateFindingDueDate(actionItem.SourceEntityId, actionItem.DueDate);
                }
                Toast.makeText(getActivity(), LabelManager.getInstance().getLabel(
                        "lblSaved", 9), Toast.LENGTH_SHORT)
                        .show();
                // The fragment goes back only after a successful save. On failure it stays open
                // with the edits kept and shows the "not saved" toast.
                super.goBackStack();
            } else {
                Toast.makeText(getActivity(), LabelManager.getInstance().getLabel(
                        "lblItemNotSaved",
                        9), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Lets form definitions ask for runtime values by name. Only "ActionItemShowVerifyUser" is
     * known, and it returns "YES" or "NO" from the static flag. Every other name returns null.
     */
    @Override
    public String resolveValue(String name) {
        if ("ActionItemShowVerifyUser".equals(name)) {
            if (showVerifyUser) {
                return "YES";
            }
            return "NO";
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_actionitem_detail, container, false);

        recyclerView = rootView.findViewById(ResourceIds.recycluerView);
        // Without an action item nothing else can run, so the fragment goes back and returns the
        // bare layout.
        if (actionItem==null) {
            goBackStack();
            return rootView;
        }
        // Attachments added here are tied to the action item's EntityId.
        parentEntityId = actionItem.EntityId;

        Context context = getActivity();
        menuHelper = new AttachmentManager(context, this,
                11);

        // The form layout is parsed from JSON and its sections are given to the adapter before
        // populateForm, so the controls already exist when the set*Value calls look them up.
        InputStream jsonInputStream = context.getResources().openRawResource(
                RawIds.audit_actionitem);
        String jsonString = GsonHelper.readStream(jsonInputStream);
        FormHolder form = GsonHelper.parseFormHolder(
                jsonString);
        this.adapter = new ControlAdapter2(context, (LayoutInflater)inflater);
        adapter.setValueResolver(this);
        ArrayList<Section> sections = form.form.sections;
        adapter.setSections(sections);

        // Read before populateForm, so resolveValue answers from the current setting.
        showVerifyUser = ModuleSyncManager.getInstance().getBooleanSetting(
                "ActionItemShowVerifyUser",
                11L, false);
        populateForm();

        // populateForm already used the item's title. This replaces it with a generic label only
        // when the title is null or empty, as it is for a new item.
        String actionTitle = actionItem.Title;
        if (actionTitle==null||actionTitle.isEmpty()) {
            setTitle(LabelManager.getInstance().getLabel("lblActionItem",
                    6));
        }
        // This pass runs after populateForm and replaces any enabled state set there. Completion
        // fields need canEdit or CanVerify. Verification fields and COMMENTS need CanVerify alone,
        // and VERIFIED needs both. REQUIRED_VERIFICATION is enabled only while the item is
        // editable and verification is not yet required. APPROXIMATE_COST keeps its enabled state
        // and only gets a numeric input payload.
        List<Control> controlList = adapter.getControls();
        for (Control control1:controlList) {
            switch (control1.getId()) {
                case "ACTION_STATUS":
                case "COMPLETED_BY":
                case "COMPLETION_DATE":
                case "ACTION_TAKEN":
                case "ACTION_STATUS_COMPLETE":
                    control1.setEnabled(canEdit||AppUtils.isTrue(actionItem.CanVerify));
                    break;
                case "VERIFICATION_STATUS":
                case "VERIFIED_BY":
                case "VERIFICATION_DATE":
                case "COMMENTS":
                case "VERIFICATION_PERFORMED": {
                    control1.setEnabled(AppUtils.isTrue(actionItem.CanVerify));
                    break;
                }
                case "VERIFICATION_PERFORMED_WHEN":
                    control1.setEnabled(AppUtils.isTrue(actionItem.CanVerify));
                    break;
                case "VERIFIED":
                    control1.setEnabled(canEdit&&AppUtils.isTrue(actionItem.CanVerify));
                    break;
                case "REQUIRED_VERIFICATION":
                    control1.setEnabled(canEdit&&!AppUtils.isTrue(actionItem.RequiredVerify));
                    break;
                case "APPROXIMATE_COST":
                    control1.payload = "number_decimal";
                    break;
                default:
                    control1.setEnabled(canEdit);
            }
        }

        // Labels are translated after the enable pass and before the adapter is attached, so the
        // first drawing shows translated text.
        ControlTranslator.translateControls(adapter.getControls(), 11);

        // The change listener is attached only after the controls have been filled and adjusted.
        adapter.setChangeListener3(this);
        recyclerView.setAdapter(adapter);

        refreshAttachments();

        // A saved item opens scrolled to the complete section; a new one opens at the top.
        if (actionItem.Saved) {
            scrollToCompleteSection();
        }

        recyclerView.setOnTouchListener(this);
        // The fragment instance is kept across configuration changes, so actionItem and the edits
        // survive a rotation.
        setRetainInstance(true);
        setupEditableTouchHandling(true);
        setParentEntity(actionItem);
        enableBackArrow = true;
        return rootView;
    }

    /**
     * Attach-file and the home button are handled here and return true. Home asks for confirmation
     * through checkCancel when there are unsaved edits, and goes straight back otherwise. Every
     * other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == ResourceIds.menu_action_attachfile) {
            attachFile();
        } else {
            if (itemId != android.R.id.home) {
                return super.onOptionsItemSelected(item);
            }
            if (modified) {
                checkCancel();
            } else {
                navigateBack(null);
            }
        }
        return true;
    }

    /**
     * Delete, complete and edit are hidden only when the user can edit the audit and StatusId is
     * 1004 or 1002. Otherwise their visibility is left unchanged.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (canEditActionItem()&&
                (AppUtils.objectsEqual(1004L,
                actionItem.StatusId)||
                AppUtils.objectsEqual(1002L, actionItem.StatusId))) {
            setMenuItemsVisible(menu, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration is paired with the unregister in onPause, so the receiver runs only while
        // the fragment is in the foreground.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(findingIdReceiver,
          new IntentFilter("com.quarivo.auditprogram.notification.findingidassigned"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(findingIdReceiver);
        super.onPause();
    }
}

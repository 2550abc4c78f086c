/*
 * Shows one audit finding as an editable form and writes the user's edits back into the finding
 * entity. onCreateView builds a ControlAdapter2 from a JSON form resource and picks the entity to
 * show: a stored copy, or the one cached under "audit_finding_screen". populateFields then copies
 * the entity into the controls and sets their visibility, required and enabled states from module
 * settings, permissions and the audit program. Edits come back through onControlChanged, which
 * updates the entity, sets modified and refreshes the menu. Saving runs validateForm and then
 * AuditManager.saveFinding. onPause caches the entity, so the form comes back with in-progress
 * edits after a multi-select picker opened by dropdownReceiver.
 */
package app.audit.findings;

import app.calendar.actionitem.ActionItemForm;

import app.res2.ColorIds;
import app.res2.LayoutIds;
import app.res2.MenuIds;
import app.res2.RawIds;
import app.res2.ResourceIds;

import app.controls.adapter.ControlAdapter2;

import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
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
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.actionitem.ActionItemFilter;
import app.audit.AuditManager;
import app.calendar.actionitem.ActionItemsFragment;
import app.core.AppContextHolder;
import app.core.AttachmentManager;
import app.core.AttachmentProvider;
import app.core.DatabaseManager;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.SecureSettings;
import app.core.SecurityProvider;
import app.filter.FilterFragment;

import com.quarivo.mobilepro.PmapApplication;
import com.quarivo.mobilepro.data.audits.AuditFindingEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingTypeEntity;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionEntity;
import com.quarivo.mobilepro.data.audits.SubTypeDataEntity;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.HeatMapLayoutDetailEntity;
import com.quarivo.mobilepro.data.iims.CommonLayoutEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import com.quarivo.mobilepro.pinViewControl.PopOutImageActivity;
import com.quarivo.mobilepro.ui.main.AttachmentFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * ControlAdapter2 calls back through both interfaces. onControlChanged receives every edit, and
 * resolveValue answers the adapter's lookups of AUDIT_PROGRAM_TYPE while it reloads dynamic
 * options.
 */
public class AuditFindingDetailFragment extends AttachmentFragment implements ControlAdapter2.ControlChangeListener, ControlAdapter2.ValueResolver {

    /**
     * The caller must set this before onCreateView runs; if it is null, the fragment pops the back
     * stack at once. onCreateView may replace it with a stored or cached copy. From then on it is
     * edited in place and is the object that saveFinding persists.
     */
    public AuditFindingEntity auditFinding;
    /**
     * Resolved in onCreateView from the finding's program entity id, and replaced whenever the
     * user picks a program. It stays null for a finding without a program. The menu, the status
     * control and both CAPA screens read it, so each of them must handle null.
     */
    private AuditProgramEntity auditProgram;
    /**
     * Holds the "showDepartment" module setting value, read once in onCreateView.
     */
    private String departmentLabel;
    /**
     * Copied from the program's ProgramTypeId in populateFields and when AUDIT_PROGRAM changes.
     * resolveValue returns it as text, and validateForm uses it to check that the chosen finding
     * type belongs to this program type.
     */
    private Long programTypeId;
    /**
     * Read in populateFields. When it is false, closureDueDateBlankMandatory is read from its own
     * setting; otherwise that flag is forced to false, so the two flags are never both true.
     */
    private boolean closureDueDateMandatory;
    /**
     * When set, validateForm rejects any closure due date, so the field must be left empty.
     */
    private boolean closureDueDateBlankMandatory;
    /**
     * True only when a program was found in onCreateView and its AuditTypeId equals
     * TYPE_CORPORATE; without a program it stays false.
     */
    private boolean corporateProgram;
    /**
     * Copied from the program's CAPAClose flag. When it is true, onCreateView may close the
     * finding by itself once every linked action item is closed.
     */
    private boolean capaClose;
    /**
     * Set on each control change and at the end of onCreateView. Together with modified, it
     * decides whether the home button asks before leaving.
     */
    boolean controlChanged;

    public boolean initialized = false;

    @Override
    public void onResume() {
        // The title bar, map pin layout and category/area visibility are refreshed before
        // super.onResume, so the base class sees the updated control state.
        updateTitleBar();

        refreshLayout();
        updateAuditCategoryArea();

        super.onResume();

        // Registered on every resume and unregistered in onPause. Keeping the pair balanced
        // prevents the receiver from being registered twice when the fragment comes back to the
        // front.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dropdownReceiver,
                new IntentFilter("com.quarivo.mobilepro.multiselectdropdown"));
    }

    private void updateHeatMapVisibility() {

        ModuleSyncManager moduleSyncManager = ModuleSyncManager.getInstance();
        // The pin is shown only when the "HeatMAPModules" setting contains the string "11".
        // updateMapPinFromLayout can still hide it again when there is no stored layout and no
        // active heat map layout.
        boolean enableheatMap =  moduleSyncManager.settingContains ("HeatMAPModules", String.valueOf(11), 0L, false);
        if(enableheatMap){
            setMapPinVisible(true);
            updateMapPinFromLayout();
        }else{
            setMapPinVisible(false);
        }

        // The visible control list is rebuilt after the show/hide call, so the pin's new
        // visibility reaches the RecyclerView.
        adapter.rebuildVisibleControls();
        adapter.notifyControlChangedById("");
    }

    @Override
    protected void loadAttachments() {
        // In this fragment the attachment hook saves the finding. saveFinding returns true without
        // saving when the finding cannot be updated, so a read-only finding also shows the saved
        // toast and leaves the screen.
        if (saveFinding())
        {
            Toast.makeText(getActivity(), LabelManager.getInstance().getLabel("lblSaved", 9), Toast.LENGTH_SHORT).show();
            goBackStack();
        }
        else
        {
            // After a failed save the user stays on the form. validateForm has already marked the
            // failing fields and scrolled to them.
            Toast.makeText(getActivity(), "Audit Finding has not Saved", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the entity into every form control, then applies visibility, required and enabled
     * rules. showIds and hideIds collect visibility changes, which are applied together near the
     * end. allIds lists every control filled here, so a locked finding can disable all of them at
     * once.
     */
    private void populateFields() {
        if (auditFinding == null) return;

        // Save is allowed for a finding that was never saved, and for a saved finding only when
        // CanUpdate is true.
        saveEnabled = !auditFinding.Saved || auditFinding.CanUpdate;
        ArrayList<String> showIds = new ArrayList<>();
        ArrayList<String> hideIds = new ArrayList<>();
        ArrayList<String> allIds = new ArrayList<>();


        // Each module setting is read with a fallback default. For example, root cause visibility
        // defaults to shown, while root cause mandatory defaults to off.
        boolean RootcauseStatus = ModuleSyncManager.getInstance().getBooleanSetting("EHSSROOTCAUSESPECIFIC", 11L, true);
        boolean RootcausestatusMandatory = ModuleSyncManager.getInstance().getBooleanSetting("IsEHSRootcausespecificMandatory", 11L, false);
        boolean RootcauseStatusYN =  ModuleSyncManager.getInstance().getBooleanSetting("RecommendedCorrectiveActionItemYN", 11L, false);
        boolean isFindingCloseDateMandatory = ModuleSyncManager.getInstance().getBooleanSetting("IsFindingCloseDateMandatory", 11L, true);
        closureDueDateMandatory = ModuleSyncManager.getInstance().getBooleanSetting("IsFindingClosureDueDateMandatory", 11L, true);
        closureDueDateBlankMandatory=false;
        // The "with blank" rule is read only when the due date is not mandatory, because a field
        // cannot be both required and required to stay empty.
        if(!closureDueDateMandatory)
        {
            closureDueDateBlankMandatory=ModuleSyncManager.getInstance().getBooleanSetting("IsFindingCloseDueDateMandatoryWithBlank", 11L, false);
        }

        boolean isFindingOwnerMandatory= ModuleSyncManager.getInstance().getBooleanSetting("IsFindingOwnerMandatory", 11L, true);

        setTitle(auditFinding.EntityId);

        setControlValue("FINDING_ID", auditFinding.FindingId);
        allIds.add("FINDING_ID");

        // Looked up once and reused below. The code assumes the form definition always contains
        // AUDIT_TYPE.
        Control auditTypeControl = adapter.findControlById("AUDIT_TYPE");
        // A new finding with no program gets an empty program picker. The audit type chooser stays
        // editable only when the user holds both creation permissions. Otherwise the type is fixed
        // by which of the two permissions is held, and the chooser is locked.
        if(auditFinding.AuditProgramEntityId == null && !auditFinding.Saved){
            setLongValue("AUDIT_PROGRAM", 0L);
            allIds.add("AUDIT_PROGRAM");
            showIds.add("AUDIT_PROGRAM");
            Boolean hasNewSitePermission = SecurityProvider.getInstance().hasPermission(267L, 11L, 267L);
            Boolean hasNewCorpPermission = SecurityProvider.getInstance().hasPermission(110412L, 11L, 110412L);
            if(hasNewSitePermission && hasNewCorpPermission){
                auditTypeControl.setEnabled(true);
            }else{
                if(hasNewSitePermission){
                    setLongValue("AUDIT_TYPE", AuditProgramEntity.TYPE_CORPORATE);
                }else{
                    setLongValue("AUDIT_TYPE", AuditProgramEntity.TYPE_SITE);
                }
                auditTypeControl.setEnabled(false);
            }

        }else{
            // A finding that already has a program shows the program name and locks the audit
            // type. For a non-corporate program with sub-type data, SubTypeDataId 1000, 1001, 1002
            // or 1003 shows the department, employee, asset or contractor control. Without
            // sub-type data, all four are hidden.
            AuditProgramEntity program = AuditManager.getInstance().getAuditProgramByEntityId(auditFinding.AuditProgramEntityId);
            if(program != null){
                setControlValue("AUDIT_PROGRAM_NAME", program.AuditTitle);
                allIds.add("AUDIT_PROGRAM_NAME");

                this.programTypeId = program.ProgramTypeId;
                this.capaClose = program.CAPAClose;
                if(AuditProgramEntity.TYPE_CORPORATE.equals(program.AuditTypeId)){
                    setLongValue("AUDIT_TYPE", AuditProgramEntity.TYPE_CORPORATE);
                    auditTypeControl.setEnabled(false);
                }else{
                    setLongValue("AUDIT_TYPE", AuditProgramEntity.TYPE_SITE);
                    auditTypeControl.setEnabled(false);
                    if(program.SubTypeDataId != null && program.SubTypeDataId != 0L){
                        setControlValue("AUDIT_PROGRAM", auditFinding.AuditProgramEntityId);
                        if(program.SubTypeDataId == 1000L){
                            showIds.add("AUDIT_DEPARTMENT");
                        }else if(program.SubTypeDataId == 1001L){
                            showIds.add("AUDIT_EMPLOYEE");
                        }else if(program.SubTypeDataId == 1002L){
                            showIds.add("AUDIT_ASSET");
                        }else if(program.SubTypeDataId == 1003L){
                            showIds.add("AUDIT_CONTRACTOR");
                        }
                    }else{
                        hideIds.add("AUDIT_DEPARTMENT");
                        hideIds.add("AUDIT_ASSET");
                        hideIds.add("AUDIT_EMPLOYEE");
                        hideIds.add("AUDIT_CONTRACTOR");
                    }
                }
            }

            showIds.add("AUDIT_PROGRAM_NAME");
        }



        // Puts the finding's SubTypeDataId into whichever sub-type control matches the program.
        // For example, a program with SubTypeDataId 1002 fills AUDIT_ASSET. With no program, or
        // another sub type, AUDIT_DEPARTMENT gets DepartmentId instead. In each branch the control
        // follows CanEditDepartment only for an unsaved finding with a non-null flag; otherwise it
        // is locked.
        AuditProgramEntity program = AuditManager.getInstance().getAuditProgramByEntityId(auditFinding.AuditProgramEntityId);
        if(program != null && AppUtils.objectsEqual(program.SubTypeDataId, 1000L)){
            setLongValue("AUDIT_DEPARTMENT", auditFinding.SubTypeDataId);
            Control audit_department = adapter.findControlById("AUDIT_DEPARTMENT");
            if(audit_department != null && auditFinding != null && auditFinding.CanEditDepartment != null && !auditFinding.Saved){
                audit_department.setEnabled(auditFinding.CanEditDepartment);
            }else if(audit_department != null){
                audit_department.setEnabled(false);
            }
        }else if(program != null && AppUtils.objectsEqual(program.SubTypeDataId, 1001L)){
            setLongValue("AUDIT_EMPLOYEE", auditFinding.SubTypeDataId);
            Control audit_department = adapter.findControlById("AUDIT_EMPLOYEE");
            if(audit_department != null && auditFinding != null && auditFinding.CanEditDepartment != null && !auditFinding.Saved){
                audit_department.setEnabled(auditFinding.CanEditDepartment);
            }else if(audit_department != null){
                audit_department.setEnabled(false);
            }
        }else if(program != null && AppUtils.objectsEqual(program.SubTypeDataId, 1002L)){
            setLongValue("AUDIT_ASSET", auditFinding.SubTypeDataId);
            Control audit_department = adapter.findControlById("AUDIT_ASSET");
            if(audit_department != null && auditFinding != null && auditFinding.CanEditDepartment != null && !auditFinding.Saved){
                audit_department.setEnabled(auditFinding.CanEditDepartment);
            }else if(audit_department != null){
                audit_department.setEnabled(false);
            }
        }else if(program != null && AppUtils.objectsEqual(program.SubTypeDataId, 1003L)){
            setLongValue("AUDIT_CONTRACTOR", auditFinding.SubTypeDataId);
            Control audit_department = adapter.findControlById("AUDIT_CONTRACTOR");
            if(audit_department != null && auditFinding != null && auditFinding.CanEditDepartment != null && !auditFinding.Saved){
                audit_department.setEnabled(auditFinding.CanEditDepartment);
            }else if(audit_department != null){
                audit_department.setEnabled(false);
            }
        }else{
            setLongValue("AUDIT_DEPARTMENT", auditFinding.DepartmentId);
            Control audit_department = adapter.findControlById("AUDIT_DEPARTMENT");
            if(audit_department != null && auditFinding != null && auditFinding.CanEditDepartment != null && !auditFinding.Saved){
                audit_department.setEnabled(auditFinding.CanEditDepartment);
            }else if(audit_department != null){
                audit_department.setEnabled(false);
            }
        }

        // PROGRAM_TYPE keeps the previous programTypeId, which may be null, when no program was
        // found above.
        setLongValue("PROGRAM_TYPE", this.programTypeId);
        allIds.add("PROGRAM_TYPE");

        //  populate question based on programquestionpk

        boolean isCustomQuestion = auditFinding.ProgramQuestionPk == null || auditFinding.ProgramQuestionPk == 0L;
        // The question title comes from the program question pk first, then from the question
        // entity id, and is "N/A" when neither lookup finds one. The control is hidden only for a
        // custom question whose entity lookup finds nothing with an Id.
        AuditQuestionEntity auditQuestionEntity = isCustomQuestion ? null : AuditManager.getInstance().getQuestionById(auditFinding.ProgramQuestionPk);
        AuditQuestionEntity questionEntityEntity = AuditManager.getInstance().getQuestionByEntityId(auditFinding.QuestionEntityId);
        setControlValue("QUESTION", auditQuestionEntity != null ? auditQuestionEntity.QuestionId : (questionEntityEntity != null ? questionEntityEntity.QuestionId : "N/A"));
        allIds.add("QUESTION");
        if(isCustomQuestion && (questionEntityEntity==null || questionEntityEntity.Id==null)) {
            hideIds.add("QUESTION");
        }
        else {
            showIds.add("QUESTION");
        }

        setControlValue("FINDING_TYPE", AppUtils.longToString(auditFinding.FindingType));

        setControlValue("AUDIT_CATEGORY", AppUtils.longToString(auditFinding.AuditCategoryId));

        setControlValue("AUDIT_AREA", AppUtils.longToString(auditFinding.AuditAreaId));

        setDateValue("FINDING_DATE", auditFinding.FindingDate);

        setControlValue("FINDING_TITLE", auditFinding.FindingTitle);

        setLongValue("AUDIT_TYPE", auditFinding.AuditId);

        allIds.add("FINDING_TYPE");
        allIds.add("AUDIT_CATEGORY");
        allIds.add("AUDIT_AREA");
        allIds.add("FINDING_DATE");
        allIds.add("FINDING_TITLE");
        allIds.add("AUDIT_TYPE");

        // Once a program was resolved in onCreateView, the audit type can no longer change,
        // whichever branch above ran.
        if(this.auditProgram != null){
            auditTypeControl.setEnabled(false);
        }

        Control ehssRootCauseSpecific = adapter.findControlById("EHSS_ROOT_CAUSE_SPECIFIC");

        // Set Values for ehsssRootCauseControl user
        String auditType = resolveValue("AUDIT_PROGRAM_TYPE");
        if (auditType == null) {
            auditType = "";
        }
        ehssRootCauseSpecific.setOptions(BbsSyncHelper.loadOptionsWithTemplate(ehssRootCauseSpecific.getSource(), null, null, auditType));
        ehssRootCauseSpecific.setFromAudit(true);
        // Selected root causes are taken from the first available of three sources. First,
        // MainActivity's picker result, when a cached screen exists and the picker was for this
        // control; that result is also written into the entity so it survives the next pause.
        // Second, the entity's in-memory ehsByUsers list. Third, the ids stored in AuditManager.
        if (ObjectCache.getInstance().contains("audit_finding_screen") && ((MainActivity)getActivity()).emptyListener() != null && ((MainActivity)getActivity()).emptyListener().equals("EHSS_ROOT_CAUSE_SPECIFIC")) {
            ehssRootCauseSpecific.setSelectedOptions(AuditManager.getInstance().buildOptionsWithFilter(((MainActivity)getActivity()).getSelectedValues(),ehssRootCauseSpecific, false, auditType));
            ehssRootCauseSpecific.setValuesList(((MainActivity)getActivity()).getSelectedValues());
            this.auditFinding.ehsByUsers = ((MainActivity)getActivity()).getSelectedValues();
        } else if (this.auditFinding.ehsByUsers.size() > 0) {
            ehssRootCauseSpecific.setSelectedOptions(AuditManager.getInstance().buildOptionsWithFilter(this.auditFinding.ehsByUsers,ehssRootCauseSpecific, false, auditType));
            ehssRootCauseSpecific.setValuesList(this.auditFinding.ehsByUsers);
        } else {
            ehssRootCauseSpecific.setSelectedOptions(AuditManager.getInstance().buildOptionsWithFilter(AuditManager.getInstance().getRootCauseIds(auditFinding.EntityId),ehssRootCauseSpecific, false, auditType));
            ehssRootCauseSpecific.setValuesList(AuditManager.getInstance().getRootCauseIds(auditFinding.EntityId));
        }
        // Required and visibility come from two separate settings. A required but hidden control
        // is skipped by validateForm.
        ehssRootCauseSpecific.setRequired(RootcausestatusMandatory);
        if(RootcauseStatus){
            showIds.add("EHSS_ROOT_CAUSE_SPECIFIC");
        }else{
            hideIds.add("EHSS_ROOT_CAUSE_SPECIFIC");
        }
        allIds.add("EHSS_ROOT_CAUSE_SPECIFIC");
        adapter.notifyControlChangedById(ehssRootCauseSpecific.getId());



        setControlValue("FINDING_DESCRIPTION", auditFinding.FindingDescription);

        setDateValueWithFlag("FINDING_CLOSURE_DUE_DATE", auditFinding.FindingClosureDueDate, closureDueDateMandatory);

        allIds.add("FINDING_DESCRIPTION");
        allIds.add("FINDING_CLOSURE_DUE_DATE");

        Control finding_closure_due_date = adapter.findControlById("FINDING_CLOSURE_DUE_DATE");
        if(finding_closure_due_date != null){
            finding_closure_due_date.setEnabled(AppUtils.isTrue(auditFinding.CanClosureDueDate));
        }

        setControlValue("FINDING_OWNER", AppUtils.longToString(auditFinding.FindingOwnerId), null, isFindingOwnerMandatory);


        setControlValue("FINDING_STATUS", AppUtils.longToString(auditFinding.FindingStatus));

        setDateValueWithFlag("FINDING_CLOSE_DATE", auditFinding.FindingCloseDate, isFindingCloseDateMandatory);

        setControlValue("FINDING_CLOSURE_COMMENTS", auditFinding.FindingCloseComment);

        allIds.add("FINDING_OWNER");
        allIds.add("FINDING_STATUS");
        allIds.add("FINDING_CLOSE_DATE");
        allIds.add("FINDING_CLOSURE_COMMENTS");
        allIds.add("FINDING_CLOSED_BY");
        allIds.add("FINDING_STATUS");

        // The closed-by options are filtered by the AUDIT_TYPE control's value rather than the
        // program type. That control must exist, since getValue is called on it directly.
        Control ehssClosedBy = adapter.findControlById("FINDING_CLOSED_BY");
        String auditTypeClosedBy = adapter.findControlById("AUDIT_TYPE").getValue();
        if (auditTypeClosedBy == null) {
            auditTypeClosedBy = "";
        }
        ehssClosedBy.setOptions(BbsSyncHelper.loadOptionsWithTemplate(ehssClosedBy.getSource(), null, null, auditTypeClosedBy));
        ehssClosedBy.setFromAudit(true);
        // Uses the same three-source order as root causes. Here a fresh picker result also sets
        // modified, so Save becomes available after returning from the picker.
        if (ObjectCache.getInstance().contains("audit_finding_screen") && ((MainActivity)getActivity()).emptyListener() != null && ((MainActivity)getActivity()).emptyListener().equals("FINDING_CLOSED_BY")) {
            ehssClosedBy.setSelectedOptions(AuditManager.getInstance().buildOptionsWithFilter(((MainActivity)getActivity()).getSelectedValues(),ehssClosedBy, false, auditTypeClosedBy));
            ehssClosedBy.setValuesList(((MainActivity)getActivity()).getSelectedValues());
            this.auditFinding.completedByUsers = ((MainActivity)getActivity()).getSelectedValues();
            modified = true;
        } else if (this.auditFinding.completedByUsers.size() > 0) {
            ehssClosedBy.setSelectedOptions(AuditManager.getInstance().buildOptionsWithFilter(this.auditFinding.completedByUsers,ehssClosedBy, false, auditTypeClosedBy));
            ehssClosedBy.setValuesList(this.auditFinding.completedByUsers);
        } else {
            ehssClosedBy.setSelectedOptions(AuditManager.getInstance().buildOptionsWithFilter(AuditManager.getInstance().getClosedByNames(auditFinding.EntityId),ehssClosedBy, false, auditTypeClosedBy));
            ehssClosedBy.setValuesList(AuditManager.getInstance().getClosedByNames(auditFinding.EntityId));
        }
        adapter.notifyControlChangedById(ehssClosedBy.getId());



        // Existing attachments are found by the finding's EntityId and added to the base class
        // attachment list, which saveFinding later passes to AuditManager.
        ArrayList<AttachmentEntity> auditFindingAttachments = (ArrayList<AttachmentEntity>) AttachmentProvider.getInstance().findAllByOwnersEntityId(auditFinding.EntityId);
        for (AttachmentEntity a : auditFindingAttachments)
        {
            addAttachment(a);
        }

        // Enabling the status control follows one of two rules. An unsaved finding with a program
        // uses the program-type permission, and a saved finding uses CanClose. An unsaved finding
        // without a program leaves the control in its form default.
        Control finding_status_control = adapter.findControlById("FINDING_STATUS");
        if(finding_status_control != null && this.auditProgram != null && !auditFinding.Saved){
            finding_status_control.setEnabled(AuditManager.getInstance().hasProgramPermission(this.auditProgram.AuditTypeId));
        }else if(finding_status_control != null && auditFinding.Saved){
            finding_status_control.setEnabled(auditFinding.CanClose);
        }

        // An unsaved finding clears the global Xaxix/Yaxix pin coordinates. Otherwise a pin placed
        // for an earlier finding would be offered by the map pin control and accepted by
        // validateForm.
        if(this.auditFinding != null && !this.auditFinding.Saved){
            SecureSettings.getInstance().setOrRemoveConfigValue("Xaxix", null);
            SecureSettings.getInstance().setOrRemoveConfigValue("Yaxix", null);
        }

        // These also run in onResume. Running them here applies the pin and category rules before
        // the adapter is attached to the RecyclerView.
        refreshLayout();
        updateAuditCategoryArea();

        // Reload options of the lookup controls
        refreshRelatedControls();


        // The visibility lists are applied after the layout refreshes. The resolver is installed
        // before refreshDynamicOptions, which may ask it for AUDIT_PROGRAM_TYPE.
        adapter.showControls(showIds);
        adapter.hideControls(hideIds);
        adapter.setValueResolver(this);


        // Lock all fields of a closed finding when its program no longer allows edits
        if(isClosedForSubType() && AppUtils.objectsEqual(this.auditFinding.FindingStatus, 1001L)){
            // The lock needs three things: the sub-type or audit check passes, the status is 1001,
            // and isEnabledForProgram returns false for the program's type and ownership. Only
            // then is every control in allIds disabled.
            AuditProgramEntity auditProgramEntity = AuditManager.getInstance().loadAuditProgramByEntityId(this.auditFinding.AuditProgramEntityId);
            String getProgramOwnership = AuditManager.getInstance().getProgramOwnership(this.auditFinding.AuditProgramEntityId);
            Boolean isEnabled = AuditManager.getInstance().isEnabledForProgram(auditProgramEntity.AuditTypeId, getProgramOwnership);
            if (!isEnabled)
            {
                adapter.disableControls(allIds);
            }
        }

        // Options are refreshed last, after every value above is set, so dependent lists filter
        // against final values. The visible list is then rebuilt once.
        adapter.refreshDynamicOptions();

        adapter.rebuildVisibleControls();

    }

    /**
     * Warns when the chosen program, or its sub-type selection, belongs to a closed program, and
     * clears that selection when the user confirms. The dialogs cannot be cancelled, so the
     * clearing callback always runs. Each dialog is shown only when isProgramClosed returns false.
     */
    private void showClosedProgramWarning(){
        if(this.auditFinding.AuditProgramEntityId != null){
            // A completed program is handled first and returns early, so the sub-type and audit
            // checks below run only for programs that are not complete.
            if(AuditManager.getInstance().isProgramComplete(this.auditFinding.AuditProgramEntityId)){

                if(!isProgramClosed(auditFinding)){
                    new AlertDialog.Builder(getActivity())
                            .setMessage("You cannot add finding to a closed program")
                            .setTitle("Mobile Pro")
                            .setCancelable(false)
                            .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), (dialog, which) -> clearAuditProgram(dialog, which))
                            .show();
                }
                return;
            }

            // With a non-zero sub type, the warning clears all four sub-type controls; otherwise
            // it clears the program picker.
            if (this.auditFinding.SubTypeDataId != null && this.auditFinding.SubTypeDataId != 0L)
            {
                if(AuditManager.getInstance().canEditFinding(this.auditFinding.AuditProgramEntityId, this.auditFinding.SubTypeDataId))
                {
                    if(!isProgramClosed(auditFinding)){
                        new AlertDialog.Builder(getActivity())
                                .setMessage("You cannot add finding to a closed program")
                                .setTitle("Mobile Pro")
                                .setCancelable(false)
                                .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), (dialog, which) -> clearSubTypeValues(dialog, which))
                                .show();
                    }
                }
            }
            else if (AuditManager.getInstance().canEditAudit(this.auditFinding.AuditProgramEntityId))
            {
                if(!isProgramClosed(auditFinding)){
                    new AlertDialog.Builder(getActivity())
                            .setMessage("You cannot add finding to a closed program")
                            .setTitle("Mobile Pro")
                            .setCancelable(false)
                            .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), (dialog, which) -> clearAuditProgramValue(dialog, which))
                            .show();
                }
            }
        }
    }

    /**
     * Shows or hides the category and area controls from one setting, and marks both required from
     * another. When hidden, both entity ids are reset to 0 and the controls refreshed, so a later
     * save carries 0 instead of an id chosen earlier.
     */
    private void updateAuditCategoryArea() {
        Control auditAreaControl = adapter.findControlById("AUDIT_AREA");
        Control auditCategoryControl = adapter.findControlById("AUDIT_CATEGORY");

        ModuleSyncManager moduleSyncManager = ModuleSyncManager.getInstance();
        boolean showAuditCategoryAuditArea = moduleSyncManager.getBooleanSetting("ShowAuditCategoryAndAuditArea", 11L, false);
        boolean isAuditCategoryAndAreaMandatory = moduleSyncManager.getBooleanSetting("ShowAuditCategoryAndAuditAreaMandatory", 11L, false);
        ArrayList<String> showIds=new ArrayList<>();
        ArrayList<String> hideIds=new ArrayList<>();
        if(showAuditCategoryAuditArea){
            showIds.add(auditAreaControl.getId());
            showIds.add(auditCategoryControl.getId());
        }else{
            hideIds.add(auditAreaControl.getId());
            hideIds.add(auditCategoryControl.getId());
            auditFinding.AuditCategoryId=0L;
            auditFinding.AuditAreaId=0L;


            setControlValue("AUDIT_CATEGORY", AppUtils.longToString(auditFinding.AuditCategoryId));

            setControlValue("AUDIT_AREA", AppUtils.longToString(auditFinding.AuditAreaId));

        }
        // Required is applied even when the controls are hidden. validateForm skips hidden
        // controls, so this raises no error.
        auditAreaControl.setRequired(isAuditCategoryAndAreaMandatory);
        auditCategoryControl.setRequired(isAuditCategoryAndAreaMandatory);
        adapter.showControls(showIds);
        adapter.hideControls(hideIds);
        adapter.rebuildVisibleControls();
    }

    /**
     * Only changes the pin's show/hide state. Callers must rebuild the visible controls themselves
     * for the change to appear.
     */
    private void setMapPinVisible(boolean isVisible){
        ArrayList<String> showIds=new ArrayList<>();
        ArrayList<String> hideIds=new ArrayList<>();

        if (isVisible)
        {
            showIds.add("mapPinId");
        }
        else
        {
            hideIds.add("mapPinId");
        }

        adapter.showControls(showIds);
        adapter.hideControls(hideIds);
    }


    /**
     * Hides or shows the attachment actions and the action-items entry together. All five items
     * must exist in the inflated menu, because findItem results are used without a null check.
     */
    private void setMenuItemsVisible(Menu menu, boolean visible)
    {
        menu.findItem(ResourceIds.action_picture).setVisible(visible);
        menu.findItem(ResourceIds.action_whiteboard).setVisible(visible);
        menu.findItem(ResourceIds.action_video).setVisible(visible);
        menu.findItem(ResourceIds.action_documents).setVisible(visible);
        menu.findItem(ResourceIds.action_save).setVisible(visible);
    }

    /**
     * The pin is shown when the finding already has a stored layout. Otherwise it depends on the
     * active heat map layout for 11L, whose EffectiveDate must be before now. For example, a
     * layout with a null EffectiveDate, or one dated tomorrow, hides the pin.
     */
    private void updateMapPinFromLayout() {
        CommonLayoutEntity layoutEntity = AuditManager.getInstance().getFindingLayout(auditFinding.EntityId);
        if (layoutEntity != null)
        {
            setMapPinVisible(true);
        }
        else
        {
            HeatMapLayoutDetailEntity heatmap = AuditManager.getInstance().findActiveHeatMapLayout(11L);
            if(heatmap!=null) {
                Date today = new Date();
                if (heatmap.EffectiveDate != null && heatmap.EffectiveDate.before(today)) {
                    setMapPinVisible(true);
                } else {
                    setMapPinVisible(false);
                }
            }
            else{
                setMapPinVisible(false);
            }
        }
    }

    /**
     * Picks which permission to check from the program's AuditTypeId. Type 1000 uses one
     * permission pair, and everything else, including a missing program, uses the other.
     */
    private boolean canLinkCapa()
    {
        AuditProgramEntity auditProgramEntity = AuditProgramEntity.getByItem(auditFinding.AuditProgramEntityId);
        boolean hasPermission;
        if (auditProgramEntity != null && auditProgramEntity.AuditTypeId == 1000L)
        {
            hasPermission =  SecurityProvider.getInstance().hasPermission(272L, 11L, 272L);
        }
        else
        {
            hasPermission =  SecurityProvider.getInstance().hasPermission(110417L, 11L, 110417L);
        }

        return hasPermission;
    }

    /**
     * Checks the form in three stages: required controls, date order rules, and the map pin. Each
     * failure records an error on the adapter, redraws that control and scrolls to it.
     * Required-field failures are all collected before returning, while a date failure returns
     * false at once.
     */
    private boolean validateForm() {
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);

        AuditProgramEntity program = null;
        if (auditFinding.AuditProgramEntityId != null) {
            // AuditId is copied from the program before validating, so the saved finding always
            // points at the chosen program's Id.
            program = AuditManager.getInstance().getAuditProgramByEntityId(auditFinding.AuditProgramEntityId);
            if (program != null)
                auditFinding.AuditId = program.Id;
        }

        boolean formValid = true;
        for (Control c : (ArrayList<Control>) adapter.getControls()) {
            if (c.getRequired() && !c.getHidden()) {
                final String id = c.getId();
                // A control counts as empty when its valueId is null, "" or "0" and it has no
                // multi-select values. mapPinId is skipped here because its coordinates are
                // checked separately below.
                if (!id.equalsIgnoreCase("mapPinId") && (c.getValueId() == null || c.getValueId().length() == 0 || c.getValueId().equalsIgnoreCase("0")) && (c.getValuesList() == null || c.getValuesList().size() == 0)) {
                    Log.v("AuditFindingDetailFrag", "Required" + id);
                    adapter.errors.put(id, requiredMessage);
                    int index = adapter.notifyControlChangedById(id);
                    recyclerView.scrollToPosition(index);
                    formValid = false;
                }

                // A required finding type must also be registered for the current programTypeId.
                // For example, a type left over from a program of another type fails even though
                // it has a value.
                if (AppUtils.objectsEqual("FINDING_TYPE", id) && (c.getValueId() == null || c.getValueId().length() == 0 || AuditManager.getInstance().getFindingTypeByIdAndProgramType(Long.valueOf(c.getValueId()), programTypeId) == null)) {
                    Log.v("AuditFindingDetailFrag", "Required" + id);
                    adapter.errors.put(id, requiredMessage);
                    int index = adapter.notifyControlChangedById(id);
                    recyclerView.scrollToPosition(index);
                    formValid = false;
                }
            }
        }

        if (program != null && auditFinding.FindingDate != null)
            if(program.ProgramStartDate != null && (AppUtils.truncateToDay(program.ProgramStartDate).compareTo(auditFinding.FindingDate) > 0)){
                adapter.errors.put("FINDING_DATE", LabelManager.getInstance().getLabel("lblMustNotBeEarlierThan", 9) + df.format(program.ProgramStartDate));
                int index = adapter.notifyControlChangedById("FINDING_DATE");
                recyclerView.scrollToPosition(index);
                return false;
            }

        // Both dates are cut to the day, so a due date on the same day as the finding date is
        // accepted; only a due date on an earlier day fails.
        if (auditFinding.FindingDate != null && auditFinding.FindingClosureDueDate != null)
            if((AppUtils.truncateToDay(auditFinding.FindingDate).compareTo(AppUtils.truncateToDay(auditFinding.FindingClosureDueDate)) > 0)){
                adapter.errors.put("FINDING_CLOSURE_DUE_DATE", LabelManager.getInstance().getLabel("lblMustNotBeEarlierThan", 9) + df.format(auditFinding.FindingDate));
                int index = adapter.notifyControlChangedById("FINDING_CLOSURE_DUE_DATE");
                recyclerView.scrollToPosition(index);
                return false;
            }

        // When the blank rule is on, any due date fails, including one filled in automatically
        // from the close date.
        if (auditFinding.FindingClosureDueDate != null && !closureDueDateMandatory && closureDueDateBlankMandatory) {
            adapter.errors.put("FINDING_CLOSURE_DUE_DATE", LabelManager.getInstance().getLabel("lblThisFieldMustBlank", 9));
            int index = adapter.notifyControlChangedById("FINDING_CLOSURE_DUE_DATE");
            recyclerView.scrollToPosition(index);
            return false;
        }

        // Validate fields in Map Pin View
        Control control = adapter.findControlById("mapPinId");
        String coordinateX = control.getxCoordinate();
        String coordinateY = control.getyCoordinate();
        // A required, visible pin fails when the stored Xaxix/Yaxix values are missing and the
        // control has no coordinates, or its coordinates are "0.0". "0.0" is the default set by
        // applyMapPinCoordinates when there is no layout. It also fails when PopOutImageActivity
        // reports the pin at its origin.
        if (control.getRequired() && !control.getHidden())
        {
            String Xaxix = SecureSettings.getInstance().getConfigValue("Xaxix");
            String Yaxix = SecureSettings.getInstance().getConfigValue("Yaxix");
            if (((Xaxix == null) || (Yaxix == null)) && (coordinateX == null || coordinateY == null || coordinateX.equalsIgnoreCase("0.0") || coordinateY.equalsIgnoreCase("0.0")))
            {
                adapter.errors.put(control.getId(), requiredMessage);
                int index = adapter.notifyControlChangedById(control.getId());
                recyclerView.scrollToPosition(index);
                formValid = false;
            }
            if (PopOutImageActivity.isAtOrigin())
            {
                adapter.errors.put(control.getId(), requiredMessage);
                int index = adapter.notifyControlChangedById(control.getId());
                recyclerView.scrollToPosition(index);
                formValid = false;
            }
        }

        return formValid;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu titles are translated right after inflation, so each label comes from the
        // translation tables.
        inflater.inflate(MenuIds.audit_finding_menu, menu);
        ControlTranslator.translateMenu(menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The Save entry appears only after an edit on a form that may be saved, with the title
        // colored and given the regular typeface. This method never hides it again.
        if (modified && saveEnabled) {
            SpannableString saveTitle = new SpannableString(LabelManager.getInstance().getLabel("lblSave", 9));
            saveTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), ColorIds.save_title_color)), 0, saveTitle.length(), 0);
            saveTitle.setSpan(new StyledTypefaceSpan("", regularType), 0, saveTitle.length(), 0);
            menu.findItem(ResourceIds.action_submit).setTitle(saveTitle);
            menu.findItem(ResourceIds.action_submit).setVisible(true);
        }
        // Without a program, the action-items entry is checked against type 0.
        boolean canAddActionItems = auditProgram == null
                ? AuditManager.getInstance().canAddActionItems(Long.valueOf(0L))
                : AuditManager.getInstance().canAddActionItems(auditProgram.AuditTypeId);
        menu.findItem(ResourceIds.action_save).setVisible(canAddActionItems);
        // Uses the same lock rule as populateFields, so a locked closed finding also loses its
        // attachment and action-item entries.
        if (isClosedForSubType() && AppUtils.objectsEqual(this.auditFinding.FindingStatus, 1001L)) {
            AuditProgramEntity auditProgramEntity = AuditManager.getInstance().loadAuditProgramByEntityId(this.auditFinding.AuditProgramEntityId);
            String getProgramOwnership = AuditManager.getInstance().getProgramOwnership(this.auditFinding.AuditProgramEntityId);
            if (!AuditManager.getInstance().isEnabledForProgram(auditProgramEntity.AuditTypeId, getProgramOwnership)) {
                setMenuItemsVisible(menu, false);
            }
        }
        MenuItem openCapaItem = menu.findItem(ResourceIds.action_open_capa);
        // Opening the linked CAPA needs both the feature setting and the permission chosen by
        // canLinkCapa.
        if (ModuleSyncManager.getInstance().getBooleanSetting("EnableLinkCAPAfeature", 11L, false)) {
            openCapaItem.setVisible(canLinkCapa());
        } else {
            openCapaItem.setVisible(false);
        }
    }


    /**
     * Returns isEnabledForProgram for the program's type and ownership. Callers show the
     * closed-program dialog when this returns false. The program lookup is assumed to succeed,
     * since its AuditTypeId is read without a check.
     */
    private boolean isProgramClosed(AuditFindingEntity obj) {
        AuditProgramEntity auditProgramEntity = AuditManager.getInstance().loadAuditProgramByEntityId(obj.AuditProgramEntityId);
        String getProgramOwnership = AuditManager.getInstance().getProgramOwnership(obj.AuditProgramEntityId);
        Boolean isEnabled = AuditManager.getInstance().isEnabledForProgram(auditProgramEntity.AuditTypeId, getProgramOwnership);
        return isEnabled;
    }

    /**
     * With a non-zero SubTypeDataId, the finding-level check with that sub type is used; otherwise
     * the audit-level check. Callers combine a true result with status 1001 before deciding
     * whether to lock the form.
     */
    private boolean isClosedForSubType(){
        if (auditFinding.SubTypeDataId != null && auditFinding.SubTypeDataId != 0L)
        {
            return AuditManager.getInstance().canEditFinding(auditFinding.AuditProgramEntityId, auditFinding.SubTypeDataId);
        }else{
            return AuditManager.getInstance().canEditAudit(auditFinding.AuditProgramEntityId);
        }
    }

    /**
     * Dialog callback: clears the program control's value and redraws it. The dialog and button
     * arguments are not used.
     */
    private void clearAuditProgram(DialogInterface dialog, int which) {
        Control audit_program = adapter.findControlById("AUDIT_PROGRAM");
        audit_program.setValueId("");
        adapter.notifyControlChangedById("AUDIT_PROGRAM");
    }

    /**
     * Dialog callback: clears all four sub-type controls, whichever one is visible, then redraws
     * each. All four must exist in the form definition.
     */
    private void clearSubTypeValues(DialogInterface dialog, int which) {
        Control audit_department = adapter.findControlById("AUDIT_DEPARTMENT");
        audit_department.setValueId("");
        Control audit_contractor = adapter.findControlById("AUDIT_CONTRACTOR");
        audit_contractor.setValueId("");
        Control audit_asset = adapter.findControlById("AUDIT_ASSET");
        audit_asset.setValueId("");
        Control audit_employee = adapter.findControlById("AUDIT_EMPLOYEE");
        audit_employee.setValueId("");
        adapter.notifyControlChangedById("AUDIT_DEPARTMENT");
        adapter.notifyControlChangedById("AUDIT_CONTRACTOR");
        adapter.notifyControlChangedById("AUDIT_ASSET");
        adapter.notifyControlChangedById("AUDIT_EMPLOYEE");
    }


    /**
     * Dialog callback used for the audit-level warning; it clears the program control just as
     * clearAuditProgram does.
     */
    private void clearAuditProgramValue(DialogInterface dialog, int which) {
        Control audit_program = adapter.findControlById("AUDIT_PROGRAM");
        audit_program.setValueId("");
        adapter.notifyControlChangedById("AUDIT_PROGRAM");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_audit_finding_detail, container, false);
        // rootView and recyclerView are set before the null check, so the base class has its views
        // even when the fragment leaves at once.
        rootView = v;
        recyclerView = (RecyclerView) v.findViewById(ResourceIds.controlRecyclerViewId);

        if (auditFinding == null) {
            goBackStack();
            return v;
        }

        // Attachments added from this screen are owned by the finding's EntityId.
        this.parentEntityId = auditFinding.EntityId;

        final Context context = getActivity();
        menuHelper = new AttachmentManager(context, this, 11);
        // The form layout comes from a raw JSON resource parsed into sections. Every control id
        // used in this class must exist there, because most lookups are used without a null check.
        String s = GsonHelper.readStream(context.getResources().openRawResource(RawIds.audit_finding_form));
        FormHolder holder = GsonHelper.parseFormHolder(s);

        adapter = new ControlAdapter2(context, inflater);
        adapter.setSections(holder.form.sections);

        // The program is resolved from the finding that was passed in, before that finding may be
        // replaced below.
        auditProgram = AuditManager.getInstance().getAuditProgramByEntityId(auditFinding.AuditProgramEntityId);
        if (auditProgram != null)
            corporateProgram = AuditProgramEntity.TYPE_CORPORATE.equals(auditProgram.AuditTypeId);
        saveEnabled = true;

        // Update the finding with the current entity
        final Long departmentId = auditFinding.DepartmentId != null ? auditFinding.DepartmentId : 0L;
        departmentLabel = ModuleSyncManager.getInstance().getSettingValue("showDepartment", 11L);
        AuditFindingEntity am = AuditManager.getInstance().getFindingByFilter(auditFinding.EntityId);
        if (am != null) {
            auditFinding = am;
            if (departmentId > 0L)
                auditFinding.DepartmentId = departmentId;
        }

        // The cached screen copy wins over both. This brings back in-progress edits after a picker
        // or another pause.
        if (ObjectCache.getInstance().contains("audit_finding_screen"))
            auditFinding = ((AuditFindingEntity) ObjectCache.getInstance().get("audit_finding_screen"));

        // Values are filled in before translating and attaching the adapter, so the first drawing
        // already shows the finding's data.
        populateFields();
        ControlTranslator.translateControls(adapter.getControls(), 11);
        adapter.setChangeListener3(this);
        recyclerView.setAdapter(adapter);

        refreshAttachments();

        recyclerView.setOnTouchListener(this);
        recyclerView.setBackgroundColor(Color.parseColor("#FFFFFF"));

        setHasOptionsMenu(true);
        setRetainInstance(true);

        updateTitleBar();

        // The form stays editable unless three things all hold: the sub-type or audit check
        // passes, the status is 1001, and the program is not enabled for editing.
        if(isClosedForSubType()){
            if(!AppUtils.objectsEqual(this.auditFinding.FindingStatus, 1001L))
            {
                setupEditableTouchHandling(true);
            }else{
                AuditProgramEntity auditProgramEntity = AuditManager.getInstance().loadAuditProgramByEntityId(this.auditFinding.AuditProgramEntityId);
                String getProgramOwnership = AuditManager.getInstance().getProgramOwnership(this.auditFinding.AuditProgramEntityId);
                Boolean isEnabled = AuditManager.getInstance().isEnabledForProgram(auditProgramEntity.AuditTypeId, getProgramOwnership);
                if (!isEnabled)
                {
                    setupEditableTouchHandling(false);
                }else{
                    setupEditableTouchHandling(true);
                }
            }
        }else{
            setupEditableTouchHandling(true);
        }

        if (this.auditFinding != null) {
            setTitle2(this.auditFinding.FindingTitle);
            setParentEntity(this.auditFinding);
        }

        // When the finding has no title, the generic findings label replaces the second title.
        if (this.auditFinding.FindingTitle == null) {
            setTitle2(LabelManager.getInstance().getLabel("lblAuditFindings", 11));
        }

        enableBackArrow = true;
        // With CAPA closing, a finding with at least one action item is closed automatically when
        // every item's status is 1004. It then gets status 1001 and the current user as closer,
        // and AuditManager updates it. If any item differs, the status control is reset from the
        // entity. A finding with no action items is left untouched.
        if (capaClose) {
            ArrayList<CalendarActionItemEntity> actionItemLIst1 = loadActionItems(auditFinding.EntityId);
            if (actionItemLIst1.size() > 0) {
                boolean flag=true;
                for(int i=0;i<actionItemLIst1.size();i++){
                    // 1004L = closed status on action item
                    if(actionItemLIst1.get(i).ActionItemStatusId != 1004L){
                        flag = false;
                    }
                }
                ArrayList<String> completedBy = new ArrayList<String>();
                completedBy.add(SecurityProvider.getInstance().getCurrentUser().Id.toString());
                if(flag){
                    // 1001 = closed status on finding status
                    setLongValue("FINDING_STATUS", 1001L);
                    Control ehssClosedBy = adapter.findControlById("FINDING_CLOSED_BY");
                    String auditTypeClosedBy = adapter.findControlById("AUDIT_TYPE").getValue();
                    if (auditTypeClosedBy == null) {
                        auditTypeClosedBy = "";
                    }
                    ehssClosedBy.setOptions(BbsSyncHelper.loadOptionsWithTemplate(ehssClosedBy.getSource(), null, null, auditTypeClosedBy));
                    ehssClosedBy.setFromAudit(true);
                    ehssClosedBy.setSelectedOptions(AuditManager.getInstance().buildOptionsWithFilter(completedBy,ehssClosedBy, false, auditTypeClosedBy));

                    ehssClosedBy.setValuesList(completedBy);
                    adapter.notifyControlChangedById(ehssClosedBy.getId());
                    AuditManager.getInstance().updateFindingStatusForCapa(auditFinding.EntityId);
                    adapter.notifyControlChangedById("FINDING_STATUS");
                    // modified is cleared after the automatic close, so leaving the screen does
                    // not ask to save a change the user did not make.
                    modified = false;
                    adapter.setValueResolver(this);
                    adapter.refreshDynamicOptions();
                }else{
                    setControlValue("FINDING_STATUS", AppUtils.longToString(auditFinding.FindingStatus));
                }
            }
        }

        if (PmapApplication.getSharedInstance().isTablet(getActivity())) {
            // On tablets the menu is rebuilt at once, so Save and the other entries match the
            // loaded finding.
            invalidateOptionsMenu();
        }
        // Starting at true means the back prompt depends only on modified from here on.
        controlChanged=true;
        return v;
    }

    private void setMapPinRequired() {
        ModuleSyncManager moduleSyncManager = ModuleSyncManager.getInstance();
		// The pin is required only when the "HeatMAPMandatoryModules" setting contains the string
		// "11". The flag is always set, so it never keeps an earlier state.
		boolean enableheatMap =  moduleSyncManager.settingContains ("HeatMAPMandatoryModules", String.valueOf(11), 0L, false);
        Control control = adapter.findControlById("mapPinId");
        if(enableheatMap)
        {
            control.setRequired(true);
        }
        else
        {
            control.setRequired(false);
        }

        adapter.rebuildVisibleControls();
        adapter.notifyControlChangedById("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Submit goes to the base class save handler. The two CAPA entries set modified first, so
        // the finding is always validated and saved before the action item list opens.
        if (itemId == ResourceIds.action_submit) {
            onSaveSelected();
        } else if (itemId == ResourceIds.action_save) {
            modified = true;
            saveAndOpenCapa();
        } else if (itemId == ResourceIds.action_open_capa) {
            modified = true;
            openLinkedCapa();
        } else {
            // For any other entry except home, the pin state and stored coordinates are reset
            // before the base class handles it.
            if (itemId != android.R.id.home) {
                PopOutImageActivity.pinMoved = false;
                PopOutImageActivity.setAtOrigin(false);
                SecureSettings.getInstance().setOrRemoveConfigValue("Xaxix", null);
                SecureSettings.getInstance().setOrRemoveConfigValue("Yaxix", null);
                return super.onOptionsItemSelected(item);
            }
            // Home asks for confirmation only when there are unsaved edits. Otherwise it navigates
            // back directly.
            if(this.modified && this.controlChanged) {
                checkCancel();
            }
            else{
                navigateBack(null);
            }
        }
        return true;
    }

    /**
     * Saves the finding if needed and opens its CAPA action items.
     */
    private void saveAndOpenCapa()
    {
        // If saving fails, for example because validateForm marked a field, the user stays on the
        // form. A finding that cannot be updated passes through without saving.
        if(modified && !saveFinding())
        {
            return;
        }
        if (this.auditFinding != null && this.auditFinding.CanUpdate && this.modified)
            Toast.makeText(this.getActivity(), LabelManager.getInstance().getLabel("lblSaved", 9), Toast.LENGTH_SHORT).show();

        // Sets up the action items list for this finding. It passes the program's ids, the due
        // date, the finding title and whether status is 1001, and filters by the finding's
        // EntityId as source.
        ActionItemsFragment fragment = new ActionItemsFragment();
        fragment.moduleId = 11L;
        fragment.createNew = false;
        ActionItemFilter filter = new ActionItemFilter();
        fragment.sourceModule = ActionItemForm.corpAuditModule;
        fragment.sourceTypeId = 3L;
        if (auditProgram != null && auditProgram.EntityId != null) //set values for AuditProgram
        {
            fragment.programUid = auditProgram.EntityId;
            fragment.auditInternalId = auditProgram.AuditInternalId;
            fragment.programName = auditProgram.AuditTitle;
        }
        fragment.dueDate = auditFinding.FindingClosureDueDate;
        if (adapter.findControlById("FINDING_STATUS").getLongValue() == 1001l)
            fragment.sourceClosed = true;
        if (auditProgram != null && auditProgram.EntityId != null)
            fragment.programUid = auditProgram.EntityId;
        fragment.sourceIdUi = auditFinding.FindingId; //set finding Id for audit
        fragment.sourceTitle = adapter.findControlById("FINDING_TITLE").getValue(); //set Title For finding
        fragment.sourceFindingUid = auditFinding.EntityId;
        filter.setSourceUid(auditFinding.EntityId);
        fragment.setSubTypeId(auditFinding.SubTypeId);
        fragment.setSubTypeDataId(auditFinding.SubTypeDataId);
        fragment.setFilter(filter);
        if (auditProgram != null && auditProgram.AuditTypeId != null)
            fragment.setProgramTypeId(auditProgram.AuditTypeId);
        fragment.enableBackArrow = true;
        fragment.readOnly = false;
        if (auditProgram != null && auditProgram.ActionItemVerify != null)
            fragment.editableFlag = auditProgram.ActionItemVerify;
        // The cached screen entry is dropped here; this fragment's onPause stores it again if the
        // finding is updatable.
        ObjectCache.getInstance().remove("audit_finding_screen");
        fragment.openedFromFinding = true;
        fragment.setCapaTitle(this.auditFinding.FindingTitle); //pass FindingTitle to CAPA
        fragment.setCurrentFinding(this.auditFinding);
        String auditProgramName = adapter.findControlById("AUDIT_PROGRAM_NAME").getValue();
        ArrayList<Option> programTypeOptions = adapter.findControlById("PROGRAM_TYPE").getOptions();
        String programTypeName = "";
        // The option loops keep the title of the last option whose id matches the control's
        // valueId, ignoring case. They give "" when no option matches.
        if (programTypeOptions != null && !programTypeOptions.isEmpty())
        {
            for (Option option : programTypeOptions) {
                if (option.id.equalsIgnoreCase(adapter.findControlById("PROGRAM_TYPE").getValueId())) {
                    programTypeName = option.title;
                }
            }
        }
        ArrayList<Option> auditCategoryOptions = adapter.findControlById("AUDIT_CATEGORY").getOptions();
        String auditCategoryName = "";
        if (auditCategoryOptions != null && !auditCategoryOptions.isEmpty())
        {
            for (Option option : auditCategoryOptions) {
                if (option.id.equalsIgnoreCase(adapter.findControlById("AUDIT_CATEGORY").getValueId())) {
                    auditCategoryName = option.title;
                }
            }
        }
        ArrayList<Option> auditAreaOptions = adapter.findControlById("AUDIT_AREA").getOptions();
        String auditAreaName = "";
        if (auditAreaOptions != null && !auditAreaOptions.isEmpty())
        {
            for (Option option : auditAreaOptions) {
                if (option.id.equalsIgnoreCase(adapter.findControlById("AUDIT_AREA").getValueId())) {
                    auditAreaName = option.title;
                }
            }
        }

        fragment.setCurrentFinding(auditFinding);
        fragment.setAiSuggestionAllowed(ModuleSyncManager.getInstance().getBooleanSetting("RecommendedCorrectiveActionItemYN", 11L, false));
        fragment.setSelectedTypeFilter(programTypeName); //pass program Type Name to CAPA
        AuditFindingTypeEntity findingTypeEntity = AuditManager.getInstance().getFindingTypeById(auditFinding.FindingType);
        if (findingTypeEntity != null)
        {
            fragment.setSelectedSubFilter(findingTypeEntity.Description);
        }
        else
        {
            fragment.setSelectedSubFilter("");
        }
        fragment.setDisplayLabel(auditProgramName); //pass auditProgramName to CAPA
        // Only a non-empty title of the program question is passed as extra text; a custom
        // question passes "".
        AuditQuestionEntity auditQuestionEntity = (auditFinding.ProgramQuestionPk != null && auditFinding.ProgramQuestionPk != 0L) ? AuditManager.getInstance().getQuestionById(auditFinding.ProgramQuestionPk) : null;
        if((auditQuestionEntity!=null)&&(auditQuestionEntity.QuestionTitle!=null)&&(!auditQuestionEntity.QuestionTitle.isEmpty()))
            fragment.setExtraText(auditQuestionEntity.QuestionTitle); //pass auditQuestionTitle to CAPA
        else {
            fragment.setExtraText("");
        }
        fragment.setExtraLabel(auditAreaName); // pass auditAreaName to CAPA

        if (checkifDeviceIsTablet())
        {
            replaceFragmentWithToolbar(fragment, "capa.list.fragment", true); //add Capa fragment here
        }
        else
        {
            replaceFragment(fragment, "capa.list.fragment", true); //add Capa fragment here
        }

        // Cleared after opening the list. This fragment does not ask to save when the user
        // returns.
        modified = false;
    }

    /**
     * Saves the finding if needed and opens the CAPA action items of its audit program.
     */
    private void openLinkedCapa()
    {
        if(modified && !saveFinding())
        {
            return;
        }
        if (this.auditFinding != null && this.auditFinding.CanUpdate && this.modified)
            Toast.makeText(this.getActivity(), LabelManager.getInstance().getLabel("lblSaved", 9), Toast.LENGTH_SHORT).show();

        // Opens the action items of the finding's audit program instead of the finding. It returns
        // silently when the program cannot be found, even though the save above has already
        // happened.
        AuditProgramEntity auditProgramEntity = AuditProgramEntity.getByItem(auditFinding.AuditProgramEntityId);
        if (auditProgramEntity == null)
        {
            return;
        }
        ActionItemsFragment fragment = new ActionItemsFragment();
        fragment.moduleId = 11L;
        fragment.createNew = false;
        ActionItemFilter filter = new ActionItemFilter();
        fragment.sourceModule = ActionItemForm.corpAuditModule;
        fragment.sourceTypeId = 1L;
        fragment.programUid = auditProgramEntity.EntityId; //set EntityId of Audit
        fragment.sourceFindingUid = auditProgramEntity.EntityId;
        fragment.setCurrentFinding(auditFinding);
        fragment.auditInternalId = auditProgramEntity.AuditInternalId; //set AuditInternalId of Audit
        filter.setParentSourceUid(auditProgramEntity.EntityId);
        if (auditProgram != null && auditProgram.EntityId != null) //set values for AuditProgram
        {
            fragment.sourceIdUi = auditProgram.AuditInternalId; //set AuditInternalId of Audit
            fragment.sourceTitle = auditProgram.AuditTitle; //set Audit Title
        }
        fragment.programUid = auditProgramEntity.EntityId;

        // A department filter is added only for a non-zero DepartmentId; otherwise the list shows
        // every item of the program.
        if(auditFinding.DepartmentId != null && auditFinding.DepartmentId != 0L){
            filter.setSubTypeDataId(auditFinding.DepartmentId);
        }

        fragment.setSubTypeId(auditProgramEntity.SubTypeDataId);
        fragment.setSubTypeDataId(auditFinding.DepartmentId);

        fragment.setFilter(filter);
        if (auditProgram != null && auditProgram.EntityId != null && auditProgram.AuditTypeId != null)
            fragment.setProgramTypeId(auditProgram.AuditTypeId);
        fragment.enableBackArrow = true;
        fragment.readOnly = false;
        if (auditProgram != null && auditProgram.EntityId != null)
            fragment.editableFlag = auditProgram.ActionItemVerify;


        if (checkifDeviceIsTablet())
        {
            replaceFragmentWithToolbar(fragment, "capa.list.fragment", true); //add Capa fragment here
        }
        else
        {
            replaceFragment(fragment, "capa.list.fragment", true); //add Capa fragment here
        }

        modified = false;
    }


    private void updateTitleBar(){
        // Sends the title to the main activity's toolbar through a local broadcast, falling back
        // to the findings label when the finding has no title. The bottom bar flag is sent as
        // false.
        Intent m = new Intent("com.quarivo.mainactivity.updatetoolbar");
        String title = auditFinding.FindingTitle;
        if(title == null){
            title = LabelManager.getInstance().getLabel("lblAuditFindings", 11);
        }
        m.putExtra("key_title",title);
        m.putExtra("bottom_bar",false);
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(m);
    }

    /**
     * Returns true without saving when the finding is null or cannot be updated, and callers treat
     * that as success. pinMoved is reset before validation. The origin flag is reset only after
     * validation passes, because validateForm reads it.
     */
    private boolean saveFinding() {
        if (auditFinding != null && auditFinding.CanUpdate) {
            PopOutImageActivity.pinMoved = false;

            if (validateForm()) {
                PopOutImageActivity.setAtOrigin(false);

                final AuditManager auditManager = AuditManager.getInstance();
                // The closed-by and root cause value lists are read from their controls and turned
                // into entity lists keyed by the finding's EntityId. The base class attachment
                // list is saved in the same call.
                return auditManager.saveFinding(auditFinding,
                        auditManager.getClosedByList(adapter.findControlById("FINDING_CLOSED_BY").getValuesList(), auditFinding.EntityId),
                        auditManager.buildRootCauses(adapter.findControlById("EHSS_ROOT_CAUSE_SPECIFIC").getValuesList(), auditFinding.EntityId),
                        attachments, SecureSettings.getInstance().getConfigValue("auth_token"));
            }else
            {
                return  false;
            }
        }
        return true;
    }


    @Override
    public void onPause() {
        // The receiver is removed here, balancing onResume. An updatable finding is cached so the
        // next onCreateView restores its edits. Otherwise, attachments that were never stored are
        // dropped from the list.
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dropdownReceiver);
        if (auditFinding != null && auditFinding.CanUpdate) {
            Log.v("TAG", "modified");
            ObjectCache.getInstance().put("audit_finding_screen", auditFinding);
        } else {
            Log.v("TAG", "not modified");
            removeUnsavedAttachments();
        }
    }

    protected void removeUnsavedAttachments(){
        try{
            // The iterator is used so entries can be removed during the loop without a
            // ConcurrentModificationException. Entries with a null Id are the ones never stored.
            Iterator<AttachmentEntity> it=attachments.iterator();

            while(it.hasNext()) {
                AttachmentEntity attachment = it.next();
                if (attachment.Id == null) {

                    AttachmentProvider.getInstance().existsInDb(attachment);
                    it.remove();
                }
            }
        }catch(Exception ex){

        }
    }

    /**
     * Returns every action item whose SourceUID equals the given id, as a raw list of
     * CalendarActionItemEntity, or an empty list when none match. String.valueOf turns a null id
     * into the text "null".
     */
    public ArrayList loadActionItems(String sourceUid) {
        final ArrayList<CalendarActionItemEntity> eventArray = new ArrayList<CalendarActionItemEntity>();

        // Quotes are doubled so the id cannot break out of the SQL string literal
        final String sql = "select * from calendaractionitem where SourceUID='" + String.valueOf(sourceUid).replace("'", "''") + "'";

        final Cursor c = DatabaseManager.getInstance().rawQuery(sql);
        try {
            while (c.moveToNext()) {
                eventArray.add(new CalendarActionItemEntity(c));
            }
        } finally {
            // The cursor is closed in finally, even when building an entity from a row throws.
            c.close();
        }

        return eventArray;
    }

    @Override
    public void onControlChanged(Control control) {
        String valueId = control.getValue();
        controlChanged = true;
        switch (control.getId()) {
            case "AUDIT_TYPE":
                final Long auditTypeId = AppUtils.toLongOrNull(valueId);
                if (!AppUtils.objectsEqual(auditTypeId, auditFinding.AuditId)) {
                    auditFinding.AuditId = auditTypeId;
                    modified = true;
                    // Audit type changed: program list has to be refreshed
                    final Control auditTitle = adapter.findControlById("AUDIT_PROGRAM");
                    if (auditTitle != null)
                        auditTitle.setOptions(null);
                    adapter.notifyControlChangedById("AUDIT_PROGRAM");
                }
                break;

            case "AUDIT_PROGRAM":
                final AuditManager auditManager = AuditManager.getInstance();
                // Picking a program copies its Id, entity id, program type, sub type and CAPA flag
                // into the fragment and the entity. It then recomputes the due date, status,
                // update and delete permissions from the program's audit type. The closed-program
                // warning runs for any non-null value, even when the lookup finds no program.
                if (valueId != null) {
                    final AuditProgramEntity program = auditManager.getAuditProgramByEntityId(valueId);
                    if (program != null) {
                        auditFinding.AuditId = program.Id;
                        auditFinding.AuditProgramEntityId = program.EntityId;
                        this.auditProgram = program;

                        programTypeId = program.ProgramTypeId;
                        auditFinding.SubTypeId = program.SubTypeDataId;
                        capaClose = program.CAPAClose;

                        setLongValue("PROGRAM_TYPE", this.programTypeId);
                        // To udpate finding closure due date status based on audit type permissions.
                        final Control findingClosure = adapter.findControlById("FINDING_CLOSURE_DUE_DATE");
                        if (findingClosure != null) {
                            auditFinding.CanClosureDueDate = auditManager.isAuditTypeEnabled(program.AuditTypeId);
                            findingClosure.setEnabled(auditFinding.CanClosureDueDate);
                        }

                        final Control finding_status_control = adapter.findControlById("FINDING_STATUS");
                        if (finding_status_control != null && !auditFinding.Saved) {
                            finding_status_control.setEnabled(auditManager.hasProgramPermission(program.AuditTypeId));
                        } else if (finding_status_control != null && auditFinding.Saved) {
                            finding_status_control.setEnabled(auditFinding.CanClose);
                        }

                        // We need to update here edit controls for the associated entity
                        auditFinding.CanUpdate = auditManager.canUpdateByAuditType(program.AuditTypeId);

                        auditFinding.CanDelete = auditManager.checkCorporateStatus(program.AuditTypeId);
                        adapter.refreshDynamicOptions();

                        // Starts as the department control and is reassigned to the sub-type
                        // control that is shown. That is the control enabled below.
                        Control auditDepartment = adapter.findControlById("AUDIT_DEPARTMENT");
                        if (program.SubTypeDataId != null && program.SubTypeDataId != 0L) {
                            final ArrayList<String> showIds = new ArrayList<>();
                            final ArrayList<String> hideIds = new ArrayList<>();

                            if (program.SubTypeDataId == 1000L) {
                                showIds.add("AUDIT_DEPARTMENT");

                                hideIds.add("AUDIT_EMPLOYEE");
                                hideIds.add("AUDIT_ASSET");
                                hideIds.add("AUDIT_CONTRACTOR");
                                auditDepartment = adapter.findControlById("AUDIT_DEPARTMENT");
                            } else if (program.SubTypeDataId == 1001L) {
                                showIds.add("AUDIT_EMPLOYEE");

                                hideIds.add("AUDIT_DEPARTMENT");
                                hideIds.add("AUDIT_ASSET");
                                hideIds.add("AUDIT_CONTRACTOR");
                                auditDepartment = adapter.findControlById("AUDIT_EMPLOYEE");
                            } else if (program.SubTypeDataId == 1002L) {
                                showIds.add("AUDIT_ASSET");

                                hideIds.add("AUDIT_DEPARTMENT");
                                hideIds.add("AUDIT_EMPLOYEE");
                                hideIds.add("AUDIT_CONTRACTOR");
                                auditDepartment = adapter.findControlById("AUDIT_ASSET");
                            } else if (program.SubTypeDataId == 1003L) {
                                showIds.add("AUDIT_CONTRACTOR");

                                hideIds.add("AUDIT_DEPARTMENT");
                                hideIds.add("AUDIT_EMPLOYEE");
                                hideIds.add("AUDIT_ASSET");
                                auditDepartment = adapter.findControlById("AUDIT_CONTRACTOR");
                            }

                            adapter.showControls(showIds);
                            adapter.hideControls(hideIds);

                            // Builds picker options from the program's sub-type data. Title is the
                            // name, id and value are the SubTypeDataId text, and subtitle is the
                            // hierarchy. For example, name "Plant A" with id 12 becomes an option
                            // with id "12".
                            ArrayList<SubTypeDataEntity> subtypeAllData = auditManager.getSubTypeDataList(program.EntityId);
                            ArrayList<String> titleList = new ArrayList<>();
                            ArrayList<String> idList = new ArrayList<>();
                            ArrayList<String> subtitleList = new ArrayList<>();

                            for (int i = 0; i < subtypeAllData.size(); i++) {
                                titleList.add(subtypeAllData.get(i).SubTypeDataName);
                                idList.add((subtypeAllData.get(i).SubTypeDataId.toString()));
                                subtitleList.add(subtypeAllData.get(i).DeptHierarchy);
                            }
                            ArrayList<Option> options = new ArrayList<>();
                            for (int j = 0; j < titleList.size(); j++) {
                                Option option = new Option();
                                option.title = titleList.get(j);
                                option.id = idList.get(j);
                                option.value = idList.get(j);
                                option.subtitle = subtitleList.get(j);
                                options.add(option);
                            }

                            auditDepartment.setEnabled(true);
                            if(program.SubTypeDataId == 1000L) {
                                setOptionsWithValueId("AUDIT_DEPARTMENT", options, null);
                            }else if(program.SubTypeDataId == 1001L){
                                setOptionsWithValueId("AUDIT_EMPLOYEE", options, null);
                            }else if(program.SubTypeDataId == 1002L){
                                setOptionsWithValueId("AUDIT_ASSET", options, null);
                            }else if(program.SubTypeDataId == 1003L){
                                setOptionsWithValueId("AUDIT_CONTRACTOR", options, null);
                            }
                        }
                    }
                    showClosedProgramWarning();
                }
                break;

            case "AUDIT_DEPARTMENT":
            case "AUDIT_CONTRACTOR":
            case "AUDIT_ASSET":
            case "AUDIT_EMPLOYEE":
                // All four sub-type controls write the same SubTypeDataId field. The
                // closed-program warning runs on every change, even when the value is unchanged.
                final Long subTypeDataId = AppUtils.toLongOrNull(valueId);
                if (!AppUtils.objectsEqual(auditFinding.SubTypeDataId, subTypeDataId)) {
                    auditFinding.SubTypeDataId = subTypeDataId;
                    modified = true;
                }
                showClosedProgramWarning();
                break;

            case "FINDING_TITLE":
                if (!AppUtils.equalsOrBothEmpty(control.getValueId(), auditFinding.FindingTitle)) {
                    auditFinding.FindingTitle = control.getValueId();
                    modified = true;
                }
                break;

            case "FINDING_TYPE":
                final Long findingTypeId = AppUtils.toLongOrNull(valueId);
                if (!AppUtils.objectsEqual(findingTypeId, auditFinding.FindingType)) {
                    auditFinding.FindingType = findingTypeId;
                    modified = true;
                }
                break;

            case "AUDIT_CATEGORY":
                final Long categoryId = AppUtils.toLongOrNull(valueId);
                if (!AppUtils.objectsEqual(categoryId, auditFinding.AuditCategoryId)) {
                    auditFinding.AuditCategoryId = categoryId;
                    modified = true;
                    // Audit Category changed: Area list has to be refreshed
                    final Control auditArea = adapter.findControlById("AUDIT_AREA");
                    if (auditArea != null)
                        auditArea.setOptions(null);
                    adapter.notifyControlChangedById("AUDIT_AREA");
                }
                break;

            case "AUDIT_AREA":
                final Long areaId = AppUtils.toLongOrNull(valueId);
                if (!AppUtils.objectsEqual(areaId, auditFinding.AuditAreaId)) {
                    auditFinding.AuditAreaId = areaId;
                    modified = true;
                }
                break;

            case "FINDING_DATE":
                // The control holds the date as millis text. isSameDay is used rather than equals,
                // so picking the same day again does not mark the form modified.
                final Date dateValueId = AppUtils.parseDateFromMillis(control.getValue());
                final boolean isFindingDateChanged = !AppUtils.isSameDay(dateValueId, auditFinding.FindingDate);
                if (isFindingDateChanged) {
                    auditFinding.FindingDate = dateValueId;
                    modified = true;
                }
                break;

            case "FINDING_CLOSURE_DUE_DATE":
                final Date dueDateValueId = AppUtils.parseDateFromMillis(control.getValue());
                final boolean isClosureDueDateChanged = !AppUtils.isSameDay(dueDateValueId, auditFinding.FindingClosureDueDate);
                if (isClosureDueDateChanged) {
                    auditFinding.FindingClosureDueDate = dueDateValueId;
                    modified = true;
                }
                break;

            case "FINDING_DESCRIPTION":
                if (!AppUtils.equalsOrBothEmpty(control.getValueId(), auditFinding.FindingDescription)) {
                    auditFinding.FindingDescription = control.getValueId();
                    modified = true;
                }
                break;

            case "FINDING_OWNER":
                final Long ownerId = AppUtils.toLongOrNull(valueId);
                if (!AppUtils.objectsEqual(ownerId, auditFinding.FindingOwnerId)) {
                    auditFinding.FindingOwnerId = ownerId;
                    modified = true;
                }
                break;

            case "FINDING_STATUS":
                final Long findingStatus = AppUtils.toLongOrNull(valueId);
                if (!AppUtils.objectsEqual(findingStatus, auditFinding.FindingStatus)) {
                    // Closing is refused when any linked action item has status 1003. For example,
                    // items with statuses 1004 and 1003 block a change to 1001: a dialog is shown
                    // and the control is set back to the entity's status. modified is still set.
                    ArrayList<CalendarActionItemEntity> actionItemLIst = loadActionItems(this.auditFinding.EntityId);
                    boolean flag = true;
                    if(actionItemLIst.size() > 0){
                        for(int i=0;i<actionItemLIst.size();i++){
                            if(actionItemLIst.get(i).ActionItemStatusId == 1003L){
                                flag = false;
                            }
                        }
                    }
                    if ((AppUtils.objectsEqual(findingStatus, 1001L)) && !flag){
                        new AlertDialog.Builder(getActivity())
                                .setMessage(LabelManager.getInstance().getLabel("msgFindingCannotbecloseduntilalltheActionItemsunderitareclosedPleasecloseallActionItemsforclosingtheFinding", 11))
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                }).show();
                        setLongValue("FINDING_STATUS", auditFinding.FindingStatus);
                    }else{
                        auditFinding.FindingStatus = findingStatus;
                    }
                    modified = true;
                }
                break;

            case "FINDING_CLOSE_DATE":
                final Date closeDateValueId = AppUtils.parseDateFromMillis(control.getValue());
                final boolean isCloseDateChanged = !AppUtils.isSameDay(closeDateValueId, auditFinding.FindingCloseDate);
                if (isCloseDateChanged) {
                    auditFinding.FindingCloseDate = closeDateValueId;

                    // Setting a close date fills the closure due date when the blank rule is off.
                    // It adds the ActionItemduedate setting in days, or AuditManager.DEFAULT_LIMIT
                    // when unset. For example, a close date of 5 March with a setting of 14 gives
                    // 19 March.
                    if (auditFinding.FindingCloseDate != null && !ModuleSyncManager.getInstance().getBooleanSetting("IsFindingCloseDueDateMandatoryWithBlank", 11L, false))
                    {
                        final Calendar calendar = Calendar.getInstance();
                        calendar.setTime(closeDateValueId);
                        calendar.add(Calendar.DATE, ModuleSyncManager.getInstance().getLongSetting("ActionItemduedate", 11L, AuditManager.DEFAULT_LIMIT).intValue());

                        auditFinding.FindingClosureDueDate = calendar.getTime();
                        setDateValue("FINDING_CLOSURE_DUE_DATE", auditFinding.FindingClosureDueDate);
                    }

                }
                break;

            case "FINDING_CLOSURE_COMMENTS":
                // The comment is taken only when the control value is not null.
                if (!AppUtils.equalsOrBothEmpty(control.getValueId(), auditFinding.FindingCloseComment) && (valueId != null)) {
                    auditFinding.FindingCloseComment = control.getValueId();
                    modified = true;
                }
                break;

            case "FINDING_CLOSED_BY":
                // The closed-by and root cause selections are read from their controls when
                // saving, so these cases only mark the form modified.
                if (valueId != null) {
                    modified = true;
                }
                break;

            case "EHSS_ROOT_CAUSE_SPECIFIC":
                modified = true;
                break;

            case "mapPinId":

                // Tapping the pin opens the image screen. It gets the stored layout coordinates
                // while the pin has not moved and a layout exists; otherwise the Xaxix/Yaxix
                // values. A layout with no pin, or with "null" text, passes null coordinates.
                Intent intent =  new Intent(getActivity(), PopOutImageActivity.class);

                final CommonLayoutEntity layoutEntity = AuditManager.getInstance().getFindingLayout(auditFinding.EntityId);
                Bundle extras = new Bundle();
                if(!PopOutImageActivity.pinMoved && layoutEntity != null)
                {
                    if ((layoutEntity.PinX == null && layoutEntity.PinY == null) || layoutEntity.PinX.equalsIgnoreCase("null") || layoutEntity.PinY.equalsIgnoreCase("null"))
                    {
                        extras.putString("coordinateX", null);
                        extras.putString("coordinateY", null);
                    }
                    else
                    {
                        extras.putString("coordinateX", layoutEntity.PinX);
                        extras.putString("coordinateY", layoutEntity.PinY);
                    }
                }
                else
                {
                    extras.putString("coordinateX", SecureSettings.getInstance().getConfigValue("Xaxix"));
                    extras.putString("coordinateY", SecureSettings.getInstance().getConfigValue("Yaxix"));
                }
                intent.putExtras(extras);
                startActivity(intent);
                modified = true;
                break;
            default:
                Log.v("AuditFindingDetailFrag", "OnControlFired doesn't handle event " + control.getId());
        }
        invalidateOptionsMenu();

    }

    /**
     * Puts the stored layout's coordinates and layout file on the pin control. Without a layout it
     * uses "0.0" and no layout file, which validateForm treats as an unplaced pin.
     */
    private void applyMapPinCoordinates(Control control) {
        final CommonLayoutEntity layoutEntity = AuditManager.getInstance().getFindingLayout(auditFinding.EntityId);
        if (layoutEntity != null)
        {
            control.setxCoordinate(layoutEntity.PinX);
            control.setyCoordinate(layoutEntity.PinY);
            control.setLayoutId(layoutEntity.LayoutFileID);
        }
        else
        {
            control.setxCoordinate("0.0");
            control.setyCoordinate("0.0");
            control.setLayoutId(null);
        }
        control.setModuleId(11L);
    }

    private void refreshLayout()
    {
        // Order matters here. The pin is first made visible and marked required, then
        // updateHeatMapVisibility may hide it again, and finally the coordinates are applied.
        final Control mapPinControl = adapter.findControlById("mapPinId");
        mapPinControl.setTitle(LabelManager.getInstance().getLabel("lblFindingLocation", 11));
        setMapPinVisible(true);
        setMapPinRequired();
        updateHeatMapVisibility();
        applyMapPinCoordinates(mapPinControl);
    }

    private void refreshRelatedControls()
    {
        // Only lookup and lookup-list controls have their options reloaded from AuditManager. The
        // visible list is rebuilt afterwards.
        for (Control control : (ArrayList<Control>) adapter.getControls()){
            if (control != null && (control.getType() == LayoutIds.lookup_control || control.getType() == LayoutIds.lookup_list_control)) {
                AuditManager.getInstance().loadRelatedOptions(control);
            }
        }
        adapter.rebuildVisibleControls();
    }

    @Override
    public String resolveValue(String property) {
        // Only AUDIT_PROGRAM_TYPE is answered, as the program type id in text form; any other
        // property gives null. populateFields turns that null into an empty string.
        if ("AUDIT_PROGRAM_TYPE".equals(property)) {
            return AppUtils.longToString(this.programTypeId);
        }
        return null;
    }

    /**
     * Opens the multi-select picker when a dropdown control sends a request. The picker gets the
     * options, the currently selected ids, the control id and the hint as title. populateFields
     * later reads MainActivity's selected values when its emptyListener equals the control id.
     */
    private final BroadcastReceiver dropdownReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.multiselectdropdown")){
                switch (intent.getStringExtra("Dropdown")){
                    case "Dropdown":
                        FilterFragment navlistFragment = new FilterFragment();
                        ArrayList<Option> selectedItems = new ArrayList<>();
                        selectedItems = intent.getParcelableArrayListExtra("GetOptions");
                        navlistFragment.enableBackArrow = true;
                        navlistFragment.setChangedControlId(intent.getStringExtra("CONTROL_ID"));
                        navlistFragment.setAllItems(selectedItems);
                        navlistFragment.setSelectedIds(intent.getStringArrayListExtra("GET_SELECTED_ITEMS"));
                        navlistFragment.setScreenTitle(intent.getStringExtra("hint"));
                        // Tablets open the picker with a toolbar, and phones with a plain fragment
                        // replace. Both add it to the back stack, so back returns to this form.
                        if(checkifDeviceIsTablet()){
                            replaceFragmentWithToolbar(navlistFragment, "com.quarivo.app.multiselectpicker", true);
                        }else{
                            replaceFragment(navlistFragment, "com.quarivo.app.multiselectpicker", true);
                        }
                        Log.v("MultiSelectDropdown", "value");
                        break;
                }
            }
        }
    };
}

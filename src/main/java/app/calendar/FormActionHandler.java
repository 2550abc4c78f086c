package app.calendar;

import app.calendar.actionitem.ActionItemForm;
import app.audit.AuditManager;
import app.audit.ui.AuditModuleDetailFragment;
import app.capa.actionitem.ActionItemDetailFragment;
import app.capa.actionitem.CalendarActionItemFragment;
import app.core.AttachmentProvider;
import app.core.DatabaseManager;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.SecurityProvider;
import app.dap.formlist.FormListViewModel;
import incident.ui.IncidentDetailFragment;
import app.incident2.IncidentDataManager;

import org.koin.android.compat.SharedViewModelCompat;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.ViewModelProvider;

import com.quarivo.mobilepro.dap.store.entities.metadata.UserPermissions;
import com.quarivo.mobilepro.dap.ui.formdata.FormDataViewModel;
import com.quarivo.mobilepro.data.audits.AuditAcknowledgeDetailsEntity;
import com.quarivo.mobilepro.data.audits.AuditAdditionalEmployees;
import com.quarivo.mobilepro.data.audits.AuditLeadAuditorsEntity;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.audits.SubTypeDataEntity;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.data.calendar.FormLinkedEntity;
import com.quarivo.mobilepro.data.calendar.RecordsLinkedEntity;
import com.quarivo.mobilepro.data.common.FieldMappings;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.InvestigationRecordDetailsEntity;
import com.quarivo.mobilepro.ui.main.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Lazy;
import kotlin.Unit;

/**
 * FUNCTION: FormActionHandler
 *
 * Groups the DAP form operations (opening, linking and completing forms) for
 * action items, audits and investigations, and loads form summaries.
 */
public class FormActionHandler {


    /** The action item that owns or triggers the form operation. */
    private CalendarActionItemEntity actionItem;

    /** The incident report used by the Investigation tab. */
    private IncidentReportEntity incidentReport;

    /** The audit program used by the Audit flow. */
    private AuditProgramEntity auditProgram;

    /**
     * Callback interface for consumers that need a generated form summary.
     *
     * onSummaryReady - Receives the two UIDs, the title, the field values and the field order.
     */
    public interface FormSummaryCallback {
        /**
         * dataItems is a HashMap and keeps no order, so valueOrder carries the field names in the
         * order the form listed them. A name that appears twice keeps its last value in dataItems
         * but is listed twice in valueOrder.
         */
        void onSummaryReady(String formUid, String recordUid, String formTitle,
                            Map<String, String> dataItems, List<String> valueOrder);
    }



    /**
     * Constructor for investigation module (final report).
     */
    public FormActionHandler(IncidentReportEntity incidentReport) {
        // Each constructor sets exactly one of the three entities and leaves the other two null.
        // Only call the methods that match the entity this handler was built with.
        this.incidentReport = incidentReport;
    }

    /**
     * Constructor for CAPA module (action item).
     */
    public FormActionHandler(CalendarActionItemEntity actionItem) {
        // Only this constructor sets actionItem. Most action-item methods dereference it without a
        // null check.
        this.actionItem = actionItem;
    }

    /**
     * Constructor for audit module (audit program).
     */
    public FormActionHandler(AuditProgramEntity auditProgram) {
        this.auditProgram = auditProgram;
    }

    /**
     * Gives the form callbacks access to the action item.
     */
    static CalendarActionItemEntity getActionItem(FormActionHandler handler) {
        // Package-level accessor so the callback classes in this package can read the action item
        // at the time they run.
        return handler.actionItem;
    }

    // ========== FORM LAUNCH METHODS ==========

    /**
     * FUNCTION: openInvestigationForm
     *
     * Open investigation form through Final Report
     */
    public void openInvestigationForm(IncidentDetailFragment fragment,
                                      String formName, Boolean cancellable) {
        // A null fragment is ignored. A non-null fragment must still be attached, because
        // getActivity() is dereferenced below.
        if (fragment == null) {
            return;
        }

        FormDataViewModel docViewModel = new ViewModelProvider(fragment,
                ViewModelProvider.AndroidViewModelFactory.getInstance(fragment.getActivity()
                        .getApplication())).get(FormDataViewModel.class);

        Lazy<FormListViewModel> formViewModel =
                SharedViewModelCompat.sharedViewModel(fragment, FormListViewModel.class);

        String recordUid = "";
        String formUid = "";
        final ArrayList<InvestigationRecordDetailsEntity> saveList =
                IncidentDataManager.getInstance().getInvestigationRecordDetails(
                        fragment.displayedReport.EntityId, formName);

        // Only the first saved detail row is used, even when there are several.
        if (saveList.size() > 0) {
            formUid = saveList.get(0).FormUID;
            if (saveList.get(0).RecordUID != null) {
                recordUid = saveList.get(0).RecordUID;
                String SectionName = saveList.get(0).SectionName;
            }
        } else {
            // No saved row means no record yet: recordUid stays "" and formUid comes from the
            // field mappings, or stays "" if none exist for this form name.
            FieldMappings fieldMappings =
                    ModuleSyncManager.getInstance().getFieldMappings(formName);

            if (fieldMappings != null) {
                formUid = fieldMappings.FormUID;
            }
        }

        // The flag sits in an AtomicReference because a lambda can only capture effectively final
        // locals. It starts true and is only ever switched to false.
        AtomicReference<Boolean> availableDialog = new AtomicReference<>(true);

        // Availability is only checked when both UIDs are known. With an empty record UID the form
        // always proceeds to the permission lookup.
        if (formUid != null && recordUid != null &&
                !formUid.isEmpty() && !recordUid.isEmpty()) {
            docViewModel.getRecordIsAvaialableOrNotCheck(recordUid,
                    isAvailableRecord -> resetAvailableFlag(
                            availableDialog, isAvailableRecord));
        }

        if (availableDialog.get()) {
            // Final copies are needed because recordUid and formUid are reassigned above and so
            // cannot be captured by the lambda.
            String finalRecordUid = recordUid;
            String finalFormUid = formUid;
            docViewModel.getUsesPermissionByFormUid(formUid,
                    permission -> initDialogView(
                            finalRecordUid, formViewModel, finalFormUid,
                            cancellable, fragment, formName, permission));
        }
    }

    /**
     * FUNCTION: openCompleteForm
     *
     * Open complete form from the action item detail screen
     */
    public void openCompleteForm(ActionItemDetailFragment fragment) {
        String dataUid;
        String formUid = actionItem.formUid;

        // A null record UID becomes "", which initCompleteView treats as a new record.
        dataUid = actionItem.recordUid == null ? "" : actionItem.recordUid;

        FormDataViewModel docViewModel = new ViewModelProvider(fragment,
                ViewModelProvider.AndroidViewModelFactory.getInstance(fragment.getActivity()
                        .getApplication())).get(FormDataViewModel.class);

        Lazy<FormListViewModel> formViewModel =
                SharedViewModelCompat.sharedViewModel(fragment, FormListViewModel.class);

        docViewModel.getUsesPermissionByFormUid(formUid, permission ->
                initCompleteView(dataUid, formViewModel, formUid,
                        fragment, permission));
    }

    /**
     * Open the action item's form so that completing it links the saved record.
     *
     * @param fragment The fragment launching the form operation
     */
    public void openCreateForm(CalendarActionItemFragment fragment) {
        String dataUid;
        String formUid = actionItem.formUid;

        // A null record UID becomes "", which initCreateForm treats as a new record.
        dataUid = actionItem.recordUid == null ? "" : actionItem.recordUid;

        FormDataViewModel docViewModel = new ViewModelProvider(fragment,
                ViewModelProvider.AndroidViewModelFactory.getInstance(fragment.getActivity()
                        .getApplication())).get(FormDataViewModel.class);

        Lazy<FormListViewModel> formViewModel =
                SharedViewModelCompat.sharedViewModel(fragment, FormListViewModel.class);

        docViewModel.getUsesPermissionByFormUid(formUid, permission ->
                initCreateForm(dataUid, formViewModel, formUid, fragment, permission));
    }

    /**
     * Open complete form through Audit Module
     */
    public void openAuditForm(AuditModuleDetailFragment fragment) {

        if (fragment != null) {

            FormDataViewModel docViewModel = new ViewModelProvider(fragment,
                    ViewModelProvider.AndroidViewModelFactory.getInstance(fragment.getActivity()
                            .getApplication())).get(FormDataViewModel.class);

            Lazy<FormListViewModel> formViewModel =
                    SharedViewModelCompat.sharedViewModel(fragment, FormListViewModel.class);

            String recordUid = "";
            String formUid = "";

            final ArrayList<AuditAcknowledgeDetailsEntity> saveList =
                    AuditManager.getInstance().getAcknowledgeDetails(
                            fragment.auditProgram.EntityId);

            // Only the first acknowledgement row is read. With none, both UIDs stay "" and the
            // form opens as a new record.
            if (saveList.size() > 0) {
                formUid = saveList.get(0).formUid;
                if (saveList.get(0).recordUid != null) {
                    recordUid = saveList.get(0).recordUid;
                }
            }

            AtomicReference<Boolean> availableDialog = new AtomicReference<>(true);

            if (formUid != null && recordUid != null &&
                    !formUid.isEmpty() && !recordUid.isEmpty()) {
                // Same guard as in openInvestigationForm: the availability check runs only when
                // both UIDs are non-empty.
                docViewModel.getRecordIsAvaialableOrNotCheck(recordUid,
                        isAvailableRecord -> markUnavailable(
                                availableDialog, isAvailableRecord));
            }

            if (availableDialog.get()) {
                String finalRecordUid = recordUid;
                String finalFormUid = formUid;
                docViewModel.getUsesPermissionByFormUid(formUid,
                        permission -> initAuditView(
                                finalRecordUid, formViewModel, finalFormUid,
                                fragment, permission));
            }
        }
    }

    /**
     * Resolve the form for the action item's SourceUID and, when the user may read it
     * and this is not an activity-result pass, open the source record read-only.
     */
    public void checkSourceForm(ActionItemDetailFragment fragment, boolean isFromOnActivityResult) {
        final Application application = fragment.getActivity().getApplication();
        ViewModelProvider provider = new ViewModelProvider(fragment,
                ViewModelProvider.AndroidViewModelFactory.getInstance(application));
        // A null SourceUID is resolved as "" rather than skipped.
        String activitySourceUID = actionItem.SourceUID != null ? actionItem.SourceUID : "";
        FormDataViewModel docViewModel =
                provider.get(FormDataViewModel.class);
        Lazy<FormListViewModel> formViewModel =
                SharedViewModelCompat.sharedViewModel(fragment, FormListViewModel.class);
        docViewModel.getFormUidBySourceUIDNew(activitySourceUID, new DocumentOpener(
                this, docViewModel, isFromOnActivityResult, formViewModel, fragment));
    }

    /**
     * Resolve the form for the action item's record UID and, if the user has read
     * access, open the existing record.
     *
     * @param fragment The fragment launching the form operation
     */
    public void openRecordBySource(CalendarActionItemFragment fragment) {
        final Application application = fragment.getActivity().getApplication();
        ViewModelProvider provider = new ViewModelProvider(fragment,
                ViewModelProvider.AndroidViewModelFactory.getInstance(application));

        // The record UID is resolved as the source UID. It is lower-cased, matching how
        // linkRecordToActionItem stores UIDs.
        String activitySourceUID = actionItem.recordUid != null ? actionItem.recordUid : "";
        Lazy<FormListViewModel> formViewModel =
                SharedViewModelCompat.sharedViewModel(fragment, FormListViewModel.class);
        FormDataViewModel docViewModel = provider.get(FormDataViewModel.class);
        docViewModel.getFormUidBySourceUIDNew(activitySourceUID.toLowerCase(),
                new RecordAccessChecker(this, docViewModel, formViewModel, fragment));
    }

    /**
     * Open DAP form in read-only mode for a completed action item,
     * if the user may read the form's data.
     *
     * @param fragment The fragment launching the form operation
     */
    public void openReadOnlyForm(ActionItemDetailFragment fragment) {
        String dataUid;
        String formUid = actionItem.formUid;

        dataUid = actionItem.recordUid == null ? "" : actionItem.recordUid;

        FormDataViewModel docViewModel = new ViewModelProvider(fragment,
                ViewModelProvider.AndroidViewModelFactory.getInstance(fragment.getActivity()
                        .getApplication())).get(FormDataViewModel.class);

        Lazy<FormListViewModel> formViewModel =
                SharedViewModelCompat.sharedViewModel(fragment, FormListViewModel.class);

        docViewModel.getUsesPermissionByFormUid(formUid, permission ->
                initReadOnlyView(formViewModel, formUid, dataUid,
                        fragment, permission));
    }

    /**
     * Link the action item to the DAP record of the form currently held by the form view model.
     */
    public static void linkActionItemToRecord(ActionItemForm fragment,
                                              CalendarActionItemEntity actionItem, String value) {
        // The form UID is read from the FormListViewModel, so one of the init methods must already
        // have set it.
        new ViewModelProvider(fragment,
                ViewModelProvider.AndroidViewModelFactory.getInstance(fragment.getActivity()
                        .getApplication())).get(FormDataViewModel.class)
                .linkAIToDAPRecord(actionItem,
                        SharedViewModelCompat.sharedViewModel(fragment, FormListViewModel.class)
                                .getValue().getFormUid());
    }

    // ========== FORM SUMMARY METHODS ==========

    /**
     * Load form summary from local database for display on the detail screen.
     *
     * @param fragment UI fragment that owns the observer lifecycle and provides application context.
     * @param callback Callback receiving summary fields and values.
     */
    public void loadFormSummary(ActionItemDetailFragment fragment, FormSummaryCallback callback) {
        final Application application = fragment.getActivity().getApplication();
        FormDataViewModel docViewModel = new ViewModelProvider(fragment,
                ViewModelProvider.AndroidViewModelFactory.getInstance(application))
                .get(FormDataViewModel.class);

        // This is the only summary path that tolerates a null action item. Note that the source
        // UID is handed to FormDataLoader as the record UID.
        String sourceUIDParameter = (actionItem != null
                && actionItem.SourceUID != null) ? actionItem.SourceUID : "";

        docViewModel.getFormUidBySourceUIDNew(sourceUIDParameter,
                new FormDataLoader(this, docViewModel, sourceUIDParameter, callback));
    }

    /**
     * Load form summary with actual values from the local database via queryFormDataWithContent.
     * Returns field names AND values for display in the form summary card.
     *
     * @param fragment Fragment used to resolve the ViewModel and observe lifecycle.
     * @param callback Callback receiving formUid and summary item list.
     */
    public void loadFormSummaryWithContent(ActionItemDetailFragment fragment, FormSummaryCallback callback) {
        final Application application = fragment.getActivity().getApplication();
        FormDataViewModel docViewModel = new ViewModelProvider(fragment,
                ViewModelProvider.AndroidViewModelFactory.getInstance(application))
                .get(FormDataViewModel.class);

        // The UIDs are passed as stored, and either may be null.
        docViewModel.queryFormDataWithContent(actionItem.formUid,
                actionItem.recordUid, true,
                (formData, fieldList, orderByValue, recordUid, formUid) ->
                        sendFormSummary(callback, formData, fieldList, orderByValue, recordUid, formUid));
    }

    /**
     * Load form summary with actual values from the local database via
     * queryFormDataWithContent, using lower-cased UIDs and the title the query returns.
     *
     * @param fragment Fragment used to resolve the ViewModel and observe lifecycle.
     * @param callback Callback receiving formUid and summary item list.
     */
    public void loadAuditSummary(CalendarActionItemFragment fragment, FormSummaryCallback callback) {
        final Application application = fragment.getActivity().getApplication();
        FormDataViewModel docViewModel = new ViewModelProvider(fragment,
                ViewModelProvider.AndroidViewModelFactory.getInstance(application))
                .get(FormDataViewModel.class);

        // Both formUid and recordUid must be non-null here, because toLowerCase is called on them.
        docViewModel.queryFormDataWithContent(actionItem.formUid.toLowerCase(),
                actionItem.recordUid.toLowerCase(), true,
                (formData, fieldList, auditTitle,
                 formUid, recordUid) ->
                        sendSummary(callback, formData,
                                fieldList, auditTitle, formUid, recordUid));
    }

    // ========== PRIVATE CALLBACK METHODS ==========

    /**
     * Build name-keyed values from FormSummeryItem data and deliver them
     * with the action item's form title.
     */
    private Unit sendFormSummary(FormSummaryCallback callback, java.util.List<?> formData, java.util.List<?> fieldList,
                                 String formTitle, String formUid, String recordUid) {
        // The title delivered is always the action item's formTitle, not the formTitle argument.
        String categoryTitle = actionItem.formTitle;

        java.util.HashMap<String, String> formDataItems = new java.util.HashMap<>();
        java.util.ArrayList<String> valueOrder = new java.util.ArrayList<>();

        for (Object item : fieldList) {
            com.quarivo.mobilepro.dap.store.entities.metadata.FormSummeryItem summary =
                    (com.quarivo.mobilepro.dap.store.entities.metadata.FormSummeryItem) item;
            String fieldName = summary.getName();
            String value = summary.getValue();
            valueOrder.add(fieldName);
            formDataItems.put(fieldName, value);
        }

        // The callback runs on whatever thread queryFormDataWithContent invokes it from.
        callback.onSummaryReady(recordUid, formUid, categoryTitle,
                formDataItems, valueOrder);
        // The Kotlin function type requires a Unit return; null is returned from Java.
        return null;
    }

    /**
     * Build a FormSummaryCallback payload from items and deliver it to the fragment.
     */
    private static Unit sendSummary(FormSummaryCallback callback, java.util.List<?> formData, java.util.List<?> fieldList,
                                    String formTitle, String formUid, String recordUid) {
        java.util.HashMap<String, String> formDataItems = new java.util.HashMap<>();
        java.util.ArrayList<String> valueOrder = new java.util.ArrayList<>();

        for (Object item : fieldList) {
            com.quarivo.mobilepro.dap.store.entities.metadata.FormSummeryItem summary =
                    (com.quarivo.mobilepro.dap.store.entities.metadata.FormSummeryItem) item;
            String fieldName = summary.getName();
            String value = summary.getValue();
            valueOrder.add(fieldName);
            formDataItems.put(fieldName, value);
        }

        // Unlike sendFormSummary, this delivers the title supplied by the query.
        callback.onSummaryReady(recordUid, formUid,
                formTitle, formDataItems, valueOrder);
        return null;
    }


    private Unit onCompleteRecord(ActionItemDetailFragment fragment,
                                  String recordUid) {
        Log.d("COMPLETE: FORM", "Record UID : " + recordUid);

        // An empty record UID means nothing was saved, so the action item is left unchanged.
        if (!recordUid.isEmpty()) {
            applyCompletedRecord(recordUid, fragment);
        }

        return null;
    }

    /**
     * Complete action item with matched record.
     * If the action item has no record yet, store the record UID and fill in the
     * completion data; then reload the fragment.
     */
    private void applyCompletedRecord(String recordUid,
                                      ActionItemDetailFragment fragment) {
        // Only the first record completes the item. An existing record UID, even an empty string,
        // blocks the update, but the fragment is reloaded either way.
        if (actionItem != null && actionItem.recordUid == null) {
            actionItem.recordUid = recordUid;

            fillActionItemInfo(actionItem.formTitle);
        }

        fragment.reloadFromSync();
    }

    /**
     * If the action item has no record yet, store it and complete the action item.
     * The fragment is notified in either case.
     */
    private void completeWithRecord(String recordUid, CalendarActionItemFragment fragment) {
        // Unlike applyCompletedRecord, an empty record UID also counts as no record here.
        if (actionItem != null
                && (actionItem.recordUid == null || actionItem.recordUid.isEmpty())) {
            actionItem.recordUid = recordUid;
            completeActionItem(fragment);
        }

        fragment.onSaveComplete();
    }

    /**
     * Save a link between the saved record and the action item,
     * then complete the action item with the record.
     */
    private Unit linkRecordToActionItem(String formUid,
                                        CalendarActionItemFragment fragment,
                                        String recordUid) {
        Log.d("COMPLETE: FORM", "Record UID : " + recordUid);

        // Nothing is linked or completed for an empty record UID. formUid must be non-null, since
        // it is lower-cased below.
        if (!recordUid.isEmpty()) {

            RecordsLinkedEntity linkedEntity = new RecordsLinkedEntity();

            // UIDs are stored lower-cased so later lower-cased lookups, such as
            // openRecordBySource, match them.
            linkedEntity.FormUID = formUid.toLowerCase();
            linkedEntity.RecordUID = recordUid.toLowerCase();
            linkedEntity.ActionItemEntityID = actionItem.EntityId;

            if (linkedEntity.FormUID != null && linkedEntity.RecordUID != null) {
                ArrayList<Object> saveList = new ArrayList<>();

                saveList.add(linkedEntity);

                // The link is inserted before completion, because completeActionItem counts linked
                // records per form to decide the OPM status.
                DatabaseManager.getInstance().insertAll(saveList);
                completeWithRecord(recordUid, fragment);
            }
        }

        return null;
    }

    /**
     * Sets availability to false when record is not available for the action item.
     */
    private static Unit markUnavailable(AtomicReference<Boolean> availableDialog,
                                         Boolean recordAvailable) {
        if (!recordAvailable) {
            availableDialog.set(Boolean.FALSE);
        }
        return null;
    }

    /**
     * Replace the audit's acknowledgement with one for the saved record,
     * marked as complete.
     */
    private static Unit saveAcknowledgement(AuditModuleDetailFragment fragment, String formUid,
                                             String recordUid) {
        if (!recordUid.isEmpty()) {
            // Remove the audit's existing acknowledgement before inserting the new one
            AuditAcknowledgeDetailsEntity.clearAuditacknowledgementByEntity(fragment.auditProgram.EntityId);

            // Ids are lower-cased the same way as action item links.
            AuditAcknowledgeDetailsEntity acknowledgeDetailSaved = new AuditAcknowledgeDetailsEntity();

            acknowledgeDetailSaved.formUid = formUid.toLowerCase();
            acknowledgeDetailSaved.recordUid = recordUid.toLowerCase();
            acknowledgeDetailSaved.ProgramEntityId = fragment.auditProgram.EntityId;
            // 1L marks the acknowledgement as complete.
            acknowledgeDetailSaved.questionComplete = 1L;

            if (acknowledgeDetailSaved.formUid != null && acknowledgeDetailSaved.recordUid != null) {
                ArrayList<Object> saveList = new ArrayList<>();

                saveList.add(acknowledgeDetailSaved);
                DatabaseManager.getInstance().insertAll(saveList);
            }
        }

        return null;
    }

    /**
     * Initialize audit view after acknowledgement data and permissions are resolved.
     */
    private static Unit initAuditView(String entityID, Lazy<FormListViewModel> formViewModel,
                                       String formUid, AuditModuleDetailFragment fragment,
                                       UserPermissions permission) {
        boolean isSubmit = permission != null
                && permission.getCanCreateData();

        // An empty entityID means there is no record yet. The form then starts refreshing with
        // empty set to false; with an existing record, empty is set to true instead.
        if (entityID.equals("")) {
            formViewModel.getValue().setRefreshing(true);
            formViewModel.getValue().setEmpty(false);
        } else {
            formViewModel.getValue().setEmpty(true);
        }

        // Saving is enabled only when the user may create data. A null permission disables it.
        formViewModel.getValue().setSaving(isSubmit);
        formViewModel.getValue().setFormUid(formUid);
        formViewModel.getValue().setDataUid(entityID);
        formViewModel.getValue().setOnResult(recordUid ->
                saveAcknowledgement(fragment, formUid, recordUid));

        ArrayList<String> additionalResources = new ArrayList<>();
        ArrayList<String> leadAuditors = new ArrayList<>();
        ArrayList<AuditLeadAuditorsEntity> leadAuditorsList =
                AuditManager.getInstance().getLeadAuditors(
                        fragment.auditProgram.EntityId);
        for (AuditLeadAuditorsEntity auditDetails : leadAuditorsList) {
            // Every lead auditor Id must be non-null.
            leadAuditors.add(auditDetails.Id.toString());
        }

        // Mapping of the program's values to auditFor:
        String auditFor = "3";

        // SubTypeDataId must be non-null, because comparing it with 0 unboxes it.
        if (fragment.auditProgram.SubTypeDataId != 0) {
            if (fragment.auditProgram.SubTypeDataId.equals(1000L)) {
                if (fragment.auditProgram.AuditforOptions != null) {
                    if (fragment.auditProgram.AuditforOptions.equals(1L)) {
                        ArrayList<AuditAdditionalEmployees> auditAdditionalEmployeesList =
                                AuditManager.getInstance().getAdditionalEmployeesByProgramTypeId(
                                        fragment.auditProgram.EntityId);

                        for (AuditAdditionalEmployees auditAdditionalEmployees
                                : auditAdditionalEmployeesList) {
                            additionalResources.add(auditAdditionalEmployees.Id.toString());
                        }
                        auditFor = "1";
                    } else if (fragment.auditProgram.AuditforOptions.equals(2L)) {
                        auditFor = "2";
                    }
                }
            } else if (fragment.auditProgram.SubTypeDataId.equals(1001L)) {
                ArrayList<SubTypeDataEntity> subTypeDataList =
                        AuditManager.getInstance().getSubTypeDataList(
                                fragment.auditProgram.EntityId);
                for (SubTypeDataEntity subtypeData : subTypeDataList) {
                    additionalResources.add(subtypeData.SubTypeDataId.toString());
                }
                auditFor = "1";
            } else if (fragment.auditProgram.SubTypeDataId.equals(1002L)) {
                auditFor = "3";
            } else if (fragment.auditProgram.SubTypeDataId.equals(1003L)) {
                auditFor = "2";
            }
        }

        boolean isLoadCurrentAuditPlan = true;

        // auditFor is only sent for a new record; an existing record gets "". Both lists are sent
        // either way.
        fragment.openAcknowledgementForm(isLoadCurrentAuditPlan, entityID.isEmpty()
                ? auditFor : "", additionalResources, leadAuditors, formUid);

        return null;
    }

    /**
     * Prepare the form view model for the investigation form. When the dialog is
     * cancelable and there is no record, cancel the dialog; otherwise open the form.
     *
     * @param recordUid       Existing record UID from local database
     * @param formViewModel   Lazy ViewModel holding the form state
     * @param formUid         The form UID of the investigation form
     * @param cancelable      Whether to cancel the dialog when there is no record
     * @param fragment        The fragment to open the form in
     * @param activitySection The form name passed on to the fragment
     */
    private static Unit initDialogView(String recordUid, Lazy<FormListViewModel> formViewModel,
                                        String formUid, Boolean cancelable,
                                        IncidentDetailFragment fragment, String activitySection,
                                        UserPermissions permission) {
        boolean isSubmit = permission != null
                && permission.getCanCreateData();

        // Same new-versus-existing setup as initAuditView.
        if (recordUid.equals("")) {
            formViewModel.getValue().setRefreshing(true);
            formViewModel.getValue().setEmpty(false);
        } else {
            formViewModel.getValue().setEmpty(true);
        }

        formViewModel.getValue().setSaving(isSubmit);
        formViewModel.getValue().setFormUid(formUid);
        formViewModel.getValue().setDataUid(recordUid);

        boolean isLoadCurrentAuditPlan = true;

        // cancelable must be non-null, since it is unboxed here. A cancelable call with no record
        // closes the shared dialog instead of opening the form.
        if (cancelable && recordUid.equals("")) {
            BaseFragment.cancelableDialog.cancel();
        } else {
            fragment.openFormData(isLoadCurrentAuditPlan, activitySection);
        }
        return null;
    }

    /**
     * Open the record read-only when the user may read the form's data.
     */
    private Unit initReadOnlyView(Lazy<FormListViewModel> formViewModel, String formUid,
                                   String entityID, ActionItemDetailFragment fragment,
                                   UserPermissions permission) {
        // Without read permission nothing happens and no message is shown.
        if (permission != null && permission.getCanReadData()) {
            formViewModel.getValue().setFormUid(formUid);
            formViewModel.getValue().setDataUid(entityID);
            formViewModel.getValue().setRefreshing(false);
            formViewModel.getValue().setEmpty(true);
            formViewModel.getValue().setOnResult(recordUid -> {
                editRecord(fragment, recordUid);
                return null;
            });
            fragment.openCompleteForm(false, false);
        }
        return null;
    }

    /**
     * Prepare the form for completing the action item and link the saved record.
     */
    private Unit initCreateForm(String entityID, Lazy<FormListViewModel> formViewModel,
                                 String formUid, CalendarActionItemFragment fragment,
                                 UserPermissions permission) {
        boolean isSubmit = permission != null
                && permission.getCanCreateData();

        // Only the new-record case is touched here; an existing record leaves empty as it was.
        if (entityID.equals("")) {
            formViewModel.getValue().setRefreshing(true);
            formViewModel.getValue().setEmpty(false);
        }

        formViewModel.getValue().setSaving(isSubmit);
        formViewModel.getValue().setFormUid(formUid);
        formViewModel.getValue().setDataUid(entityID);
        // The result hook must be in place before handleBack, so that a saved record gets linked
        // to this action item.
        formViewModel.getValue().setOnResult(recordUid ->
                linkRecordToActionItem(formUid, fragment, recordUid));

        fragment.handleBack();

        return null;
    }

    /**
     * Run completion flow when opening a DAP form in edit mode.
     */
    private Unit initCompleteView(String entityID, Lazy<FormListViewModel> formViewModel,
                                   String formUid, ActionItemDetailFragment fragment,
                                   UserPermissions permission) {
        boolean isSubmit = permission != null
                && permission.getCanCreateData();

        if (entityID.equals("")) {
            formViewModel.getValue().setRefreshing(true);
            formViewModel.getValue().setEmpty(false);
        }

        formViewModel.getValue().setSaving(isSubmit);
        formViewModel.getValue().setFormUid(formUid);
        formViewModel.getValue().setDataUid(entityID);
        // Only the edit-mode completion path sets loadPending.
        formViewModel.getValue().setLoadPending(true);
        formViewModel.getValue().setOnResult(recordUid ->
                onCompleteRecord(fragment, recordUid));
        fragment.openCompleteForm(true, false);
        return null;
    }

    /**
     * Handle the result of a record opened read-only.
     */
    private Unit editRecord(ActionItemDetailFragment fragment,
                                  String recordUid) {
        Log.d("EDIT: FORM", "Record UID : " + recordUid);

        if (!recordUid.isEmpty()) {
            applyCompletedRecord(recordUid, fragment);
        }

        return null;
    }

    /**
     * Set availability to false when record is not found.
     */
    private static Unit resetAvailableFlag(AtomicReference<Boolean> availableDialog,
                                            Boolean recordAvailable) {
        if (!recordAvailable) {
            availableDialog.set(Boolean.FALSE);
        }
        return null;
    }

    /**
     * Complete action item with matched record, set the fragment's pending action
     * for OPM action items, save it and clear linked records.
     *
     * @param fragment The fragment showing the action item
     */
    private void completeActionItem(CalendarActionItemFragment fragment) {
        // Update action item status and completed by information
        if (actionItem.VerificationRequiredYN) {
            actionItem.ActionItemStatusId = 1002L;
        } else {
            actionItem.ActionItemStatusId = 1004L;
        }

        Date currentDate = Calendar.getInstance().getTime();

        // getCurrentUser() must return a user, because it is dereferenced twice.
        actionItem.CompletedBy = SecurityProvider.getInstance().getCurrentUser().Id;
        actionItem.CompletedName = SecurityProvider.getInstance().getCurrentUser().FullName;
        actionItem.CompletedDate = currentDate;

        // Load primary owners for action item from local database
        ArrayList<Object> ownersList = new ArrayList<>();

        actionItem.primaryOwnersEntities =
                CalendarActionItemRepository.getInstance().getPrimaryOwnersByActionItemId(actionItem.EntityId);

        // Load attachments for action item from local database
        ArrayList supportingAttachmentList =
                AttachmentProvider.getInstance().findAllByOwnersEntityId(actionItem.EntityId);

        // Load assets for action item from local database
        actionItem.assetEntities =
                CalendarActionItemRepository.getInstance().getAssetsByActionItemId(actionItem.EntityId);


        actionItem.CAPARootCausesEntities = CalendarActionItemRepository.getInstance()
                .findSelectedRootCauses(actionItem.EntityId);

        // Verifications
        if (actionItem.VerificationRequiredYN) {
            actionItem.verifiedUsersEntities =
                    CalendarActionItemRepository.getInstance().getVerifiedUsers(actionItem.EntityId);

            actionItem.verifiers =
                    CalendarActionItemRepository.getInstance().getVerifyOwnersByBbsId(actionItem.EntityId);
        }

        // (OPM) Keep the action item open while a linked form has no record
        if (actionItem.SourceModule.equals("OPM")
                && !allLinkedFormsHaveRecords(actionItem.responseId)) {
            actionItem.ActionItemStatusId = 1003L;
            fragment.pendingAction
                    = CalendarActionItemFragment.ActionItemAction.OPEN_ACTION_ITEM;
        } else if (actionItem.SourceModule.equals("OPM")
                && allLinkedFormsHaveRecords(actionItem.responseId)) {
            actionItem.ActionItemStatusId = 1004L;
            fragment.pendingAction
                    = CalendarActionItemFragment.ActionItemAction.CLOSE_ACTION_ITEM;
        }

        // Update UI with data
        fragment.actionItem = actionItem;
        fragment.editedActionItem = actionItem;

        // Save first and clear afterwards: the OPM status above reads the linked records, so
        // clearing them earlier would make every form look unfilled.
        CalendarActionItemRepository.getInstance()
                .saveActionItem(actionItem, supportingAttachmentList);

        clearLinkedRecords(actionItem.responseId);
    }

    /**
     * Fill data for action item to be able to complete.
     * Update action item status and completed by information, then save it.
     */
    private void fillActionItemInfo(String formTitle) {
        // The label lookup can come back empty; the fallback keeps ActionTaken readable.
        String appformLabel = LabelManager.getInstance()
                .getLabel("lblappforminformationhasfilledout", 6);
        if (appformLabel == null || appformLabel.isEmpty()) {
            appformLabel = " app form information has filled out";
        }

        // Worked example: a title of "Inspection" with the fallback gives "Inspection app form
        // information has filled out". The leading space in the fallback supplies the gap.
        actionItem.ActionTaken = formTitle + appformLabel;

        // Same status rule as completeActionItem, but with no OPM override and no clearing of
        // linked records.
        if (actionItem.VerificationRequiredYN) {
            actionItem.ActionItemStatusId = 1002L;
        } else {
            actionItem.ActionItemStatusId = 1004L;
        }

        Date currentDate = Calendar.getInstance().getTime();

        actionItem.CompletedBy = SecurityProvider.getInstance().getCurrentUser().Id;

        actionItem.CompletedName = SecurityProvider.getInstance().getCurrentUser().FullName;

        actionItem.CompletedDate = currentDate;

        // Load primary owners for action item from local database
        ArrayList<Object> ownersList = new ArrayList<>();

        actionItem.primaryOwnersEntities =
                CalendarActionItemRepository.getInstance().getPrimaryOwnersByActionItemId(actionItem.EntityId);

        // Load attachments for action item from local database
        ArrayList supportingAttachmentList =
                AttachmentProvider.getInstance().findAllByOwnersEntityId(actionItem.EntityId);

        // Load assets for action item from local database
        actionItem.assetEntities =
                CalendarActionItemRepository.getInstance().getAssetsByActionItemId(actionItem.EntityId);

        actionItem.CAPARootCausesEntities = CalendarActionItemRepository.getInstance()
                .findSelectedRootCauses(actionItem.EntityId);

        // Verifications
        if (actionItem.VerificationRequiredYN) {
            actionItem.verifiedUsersEntities =
                    CalendarActionItemRepository.getInstance().getVerifiedUsers(actionItem.EntityId);

            actionItem.verifiers =
                    CalendarActionItemRepository.getInstance().getVerifyOwnersByBbsId(actionItem.EntityId);
        }

        CalendarActionItemRepository.getInstance()
                .saveActionItem(actionItem, supportingAttachmentList);
    }


    /**
     * Check whether the linked forms of {@link #actionItem} all have records.
     *
     * @return false when a linked form has an empty record list for this action item, else true.
     */
    private boolean allLinkedFormsHaveRecords(Long responseId) {
        boolean allFormsHaveRecords = true;

        // A null or 0 responseId counts as all forms filled. Null is checked first so the unboxing
        // in the 0 test cannot fail.
        if (responseId == null || responseId == 0) {
            return allFormsHaveRecords;
        }

        ArrayList<FormLinkedEntity> formsList =
                CalendarActionItemRepository.getInstance()
                        .getLinkedForms(actionItem.EntityId, responseId);

        // Both a null list and an empty list of linked forms count as all filled.
        if (formsList != null && formsList.size() == 0) {
            return allFormsHaveRecords;
        } else if (formsList != null && formsList.size() > 0) {
            for (FormLinkedEntity linkedForm : formsList) {
                ArrayList<RecordsLinkedEntity> records =
                        CalendarActionItemRepository.getInstance()
                                .findRecordsByFormAndActionItem(actionItem.EntityId, linkedForm.FormUID);

                // Only an empty record list fails the check; a null list counts as having records.
                // The loop stops at the first form without records.
                if (records != null && records.size() == 0) {
                    allFormsHaveRecords = false;
                    break;
                }
            }
        }

        return allFormsHaveRecords;
    }

    /**
     * Remove linked form records of the action item from the device db.
     *
     * @param responseId - Response whose linked forms decide which records are cleared
     */
    private void clearLinkedRecords(Long responseId) {
        // A null or 0 responseId clears nothing.
        if (responseId == null || responseId == 0) {
            return;
        }

        ArrayList<FormLinkedEntity> formsList =
                CalendarActionItemRepository.getInstance()
                        .getLinkedForms(actionItem.EntityId, responseId);

        // With no linked forms, every record link of the action item is cleared. With linked
        // forms, only the links for those forms are cleared.
        if (formsList != null && formsList.size() == 0) {
            RecordsLinkedEntity.clearFormRecordsByEntity(actionItem);
        } else if (formsList != null && formsList.size() > 0) {
            ArrayList<String> formUIDs = new ArrayList<>();

            for (FormLinkedEntity linkedForm : formsList) {
                // Each UID is wrapped in single quotes and joined with commas. Example: forms a
                // and b give "'a','b'".
                formUIDs.add("'" + linkedForm.FormUID + "'");
            }

            String formUIDString = TextUtils.join(",", formUIDs);

            RecordsLinkedEntity.clearRecordsAfterSaving(actionItem.EntityId, formUIDString);
        }
    }


}

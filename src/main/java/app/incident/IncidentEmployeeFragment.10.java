package app.incident;

import app.res2.RawIds;

import app.res2.ColorIds;
import app.res2.ResourceIds;
import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import logging.Logger;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentVehicleEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Form;
import com.quarivo.mobilepro.ui.main.MainActivity;

import app.core.AttachmentManager;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;

import java.util.ArrayList;

import app.incident2.IncidentDataManager;

public class IncidentEmployeeFragment extends com.quarivo.mobilepro.ui.main.AttachmentFragment2 {
    private Control injuredBodyParts;
    private Control employeeType;
    private Control natureOther;
    private Control causeOther;
    private Control amputation;
    private Control amputationDetail;
    public IncidentReportEntity currentIncidentReport;
    private Integer employeeIndex;
    private IncidentReportEntity incidentReport;
    private Control payRate;
    private IncidentEmployeeInvolvedEntity employeeInvolved;
    private IncidentVehicleEntity incidentVehicle;
    private IncidentInjuryEntity injury;
    private IncidentDataManager lookupRepository;
    private boolean initialized;
    private boolean formValid;
    private boolean attachmentsLoaded;
    private ArrayList attachments3;
    private boolean canEdit;
    private Control employerName;
    private boolean contractorChanged;
    private Control contractor;
    private boolean editable2;
    private boolean isLoaded;
    public Long contractorId;
    public String pendingContractorName;
    private boolean attachmentsLoaded2;
    private final BroadcastReceiver dataChangeReceiver;


    /**
     * Answers a form lookup query. "Injury" comes from the report's own flag as a yes/no string;
     * any other query goes to the module settings, and null means the setting is absent.
     */
    @Override
    public String resolveValue(String query) {
        if ("Injury".equals(query)) {
            return app.util.AppUtils.booleanToYesNo(app.util.AppUtils.isTrue((incidentReport).Injury));
        } else {
            // the sentinel default tells a missing setting apart from a stored value
            String value = ModuleSyncManager.getInstance().getSettingOrDefault(query, 15L, "Unlikely value to be returned");
            if (!"Unlikely value to be returned".equals(value)) {
                return value;

            }
        }
        return null;
    }

    @Override
    protected void deleteUnsaved() {
        // Drops the cached report copies so an abandoned edit is not restored on the next visit.
        super.deleteUnsaved();
        ObjectCache.getInstance().remove("incident_report_10");
        ObjectCache.getInstance().remove("incident_report_3");
        // When the report had been saved, any attachment changes are discarded and the attachment
        // list is reloaded from whichever source was last loaded.
        if (isLoaded) {
            ObjectCache.getInstance().remove("incident_report_10");
            try {
                discardAttachments();
                if (attachmentsLoaded) {
                    uploadAttachments();
                } else {
                    uploadSavedAttachments();
                }
            } catch (Exception ex) {
                Logger.error("Exception occured %s", ex.toString());
            }
        } else {

            // For an unsaved report, the attachment list is put back under the employee's EntityId
            // only when that key already exists and attachments were not loaded here.
            if (ObjectCache.getInstance().contains(employeeInvolved.EntityId) && !attachmentsLoaded) {
                ObjectCache.getInstance().put(employeeInvolved.EntityId, attachments3);
                discardAttachments();
                uploadSavedAttachments();
            } else if (attachmentsLoaded) {
                discardAttachments();
                uploadAttachments();
            }
        }

        if (checkifDeviceIsTablet()) {
            ((MainActivity) getActivity()).setMainVisible(false);
        }
    }

    /**
     * save the employee
     */
    @Override
    protected void setFromMainMenu() {
        // The contractor selection is reset only when the save succeeds; a failed save keeps the
        // form and its pending values.
        super.setFromMainMenu();

        if (saveIncident()) {
            contractorId = null;
            pendingContractorName = "";
            // With the vehicle flow on, a saved employee leads on to the injury detail screen. The
            // report is cached under "incident_report_2" first, so that screen's onCreate can pick
            // it up.
            if ((incidentReport).Vehicle && ((MainActivity) getActivity()).isVehicleFlowEnabled()) {

                IncidentReportFragment incidentReportFragment = new IncidentReportFragment();
                ObjectCache.getInstance().remove("incident_injury_detail_screen");
                ((MainActivity) getActivity()).setCurrentTitle(null);
                Bundle arguments = new Bundle();
                arguments.putString("type", "injury");
                incidentReportFragment.setArguments(arguments);
                lookupRepository.cacheIncidentReport(incidentReport, "incident_report_2");

                if (checkifDeviceIsTablet()) {
                    // Tablets replace the detail pane without a back stack entry; phones push the
                    // fragment so Back returns here.
                    setFragment1(incidentReportFragment, "incident.module.injury.detail.fragment", false);
                } else {
                    setFragment(incidentReportFragment, "incident.module.injury.detail.fragment", true);
                }
            } else {
                goBackStack2(null);
                if (checkifDeviceIsTablet()) {
                    ((MainActivity) getActivity()).setMainVisible(false);
                    modified = false;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lookupRepository = IncidentDataManager.getInstance();
        initialized = true;
        // "incident_report_2" is checked second, so it wins when both cached copies exist. Either
        // copy is used only while the activity has a current record.
        if (ObjectCache.getInstance().contains("incident_report_1") && ((MainActivity) getActivity()).getCurrentRecord() != null) {
            currentIncidentReport = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_1");
        }
        if (ObjectCache.getInstance().contains("incident_report_2") && ((MainActivity) getActivity()).getCurrentRecord() != null) {
            currentIncidentReport = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_2");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Leaving the screen by any route runs the same cleanup as an explicit discard.
        deleteUnsaved();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.action_save) {
            setFromMainMenu();
            return true;
        } else {
            // Any menu action other than save marks the form as handled. onPause then skips
            // caching the edited state, so that state is not restored later.
            formValid = true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration at the end of onResume, so the receiver is active only
        // while the screen is in the foreground.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataChangeReceiver);
        if (!formValid) {
            // keep the edited state so the screen can be restored
            copyControlsToEntity();
            // These keys are the ones onViewCreated and onResume read back: the employee position,
            // the saved flag and the report under "incident_report_10".
            ObjectCache.getInstance().put("injury_employee_index", employeeIndex);
            ObjectCache.getInstance().put("save", isLoaded);
            ((MainActivity) getActivity()).setCurrentTitle(null);
            ObjectCache.getInstance().put("status", true);
            ObjectCache.getInstance().put("incident_employee_screen", true);
            lookupRepository.cacheIncidentReport(incidentReport, "incident_report_10");
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The save item is shown and restyled only when something changed and the form is
        // editable. The same styled title is applied to the first menu item.
        if (modified && editable2) {
            menu.findItem(ResourceIds.action_save).setVisible(true);
            MenuItem window = menu.getItem(0);
            MenuItem save2 = menu.findItem(ResourceIds.action_save);
            SpannableString spannableString = new SpannableString(LabelManager.getInstance().getLabel("lblSave", Integer.valueOf(9)));
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#1B838B")), 0, spannableString.length(), 0);
            spannableString.setSpan(new StyledTypefaceSpan("", regularType), 0, spannableString.length(), 0);
            save2.setTitle(spannableString);
            window.setTitle(spannableString);
        }

        alertDialog = this.canEdit;
        IncidentInjuryEntity injury = this.injury;
        // Report, send and approve appear only for an injury marked for WCC submission on an
        // editable form. They stay hidden for a saved report that cannot be edited once complete
        // and whose status is 1000. This is the same status test that locks the form in
        // onViewCreated.
        if (injury != null && injury.SubmitWCCYN != null && injury.SubmitWCCYN && canEdit) {
            if (incidentReport.Saved) {
                if ((IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId) == false) && incidentReport.DetailReportStatus.longValue() == 1000L) {
                    menu.findItem(ResourceIds.action_report).setVisible(false);
                    menu.findItem(ResourceIds.action_send).setVisible(false);
                    menu.findItem(ResourceIds.action_approve).setVisible(false);
                    return;
                }
            }
            menu.findItem(ResourceIds.action_report).setVisible(true);
            menu.findItem(ResourceIds.action_send).setVisible(true);
            menu.findItem(ResourceIds.action_approve).setVisible(true);
        } else {
            menu.findItem(ResourceIds.action_report).setVisible(false);
            menu.findItem(ResourceIds.action_send).setVisible(false);
            menu.findItem(ResourceIds.action_approve).setVisible(false);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        updateSupervisorFields();
        hideControlsWhenLocked();
        handleInjuredBodyPartSelection();
        updateOshaWarning(injury);
        if (IncidentDataManager.getInstance().isNonUsLocation()) {
            applyAmputationRequired(amputation);
            if (injury != null) {
                Long amputation = injury.AmputationYN;
                if (amputation != null) {
                    hideOshaFields(amputation);
                }
            }
        }
        // Pay rate is hidden for personnel types 1002 and 1003, and also when the type or employee
        // is unknown.
        if (employeeInvolved != null && employeeInvolved.PersonnelTypeID != null) {
            if (employeeInvolved.PersonnelTypeID.longValue() == 1002L || employeeInvolved.PersonnelTypeID.longValue() == 1003L) {
                graphicOverlay.findById("EMPLOYEE_PAY_RATE").setHidden(true);
            } else {
                populatePayRate();
            }
        } else {
            graphicOverlay.findById("EMPLOYEE_PAY_RATE").setHidden(true);
        }
        if (employeeInvolved != null) {
            updateOtherContractor(this.employeeInvolved, this.employeeInvolved.ContractorID);
        }

        updateOshaContacted(injury, amputationDetail);
        graphicOverlay.refreshViews();
        // Refreshes the saved flag from the cache, because onPause may have stored a newer value.
        if (ObjectCache.getInstance().contains("save")) {
            isLoaded = (Boolean) ObjectCache.getInstance().get("save");
        }

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataChangeReceiver,
                new IntentFilter("com.quarivo.mobilepro.multiselectdropdown"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the field values into the entities before the report is cached, so a recreated
        // view restores the latest edits.
        saveEmployeeFields();
        outState.putInt("index", employeeIndex);
        ObjectCache.getInstance().put("incident_report_3", incidentReport);
        outState.putParcelable("vehicleEntity", incidentVehicle);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            employeeIndex = savedInstanceState.getInt("index");
            incidentVehicle = (IncidentVehicleEntity) savedInstanceState.getParcelable("vehicleEntity");
        }
        // The cached working copy takes priority. Without it, the copy cached by onPause under
        // "incident_report_10" is moved into "incident_report_3".
        if (ObjectCache.getInstance().contains("incident_report_3")) {

            incidentReport = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_3");
            employeeIndex = (Integer) ObjectCache.getInstance().get("injury_employee_index");
            if ((incidentReport).employeesInvolved != null && employeeIndex >= 0) {
                if (incidentReport.employeesInvolved.size() > employeeIndex + 1) {
                    employeeInvolved = incidentReport.employeesInvolved.get(employeeIndex);
                }
            }
            if (employeeInvolved != null) {
                if (employeeInvolved.injuryEntities != null && employeeInvolved.injuryEntities.size() > 0) {
                    injury = employeeInvolved.injuryEntities.get(0);
                } else {
                    injury = IncidentDataManager.getInstance().createInjury();
                }
            }
        }
        if (incidentReport == null) {
            lookupRepository.copyCachedReport("incident_report_10", "incident_report_3");
            incidentReport = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_3");
        }
        if (ObjectCache.getInstance().contains("save")) {
            isLoaded = (Boolean) ObjectCache.getInstance().get("save");
        }

        // With no report in either cache there is nothing to edit, so the screen closes.
        if (incidentReport == null) {
            goBackStack2(null);
            return;
        }
        if (savedInstanceState == null) {

            employeeIndex = (Integer) ObjectCache.getInstance().get("injury_employee_index");

            if (app.util.AppUtils.isTrue(incidentReport.Injury)) {
                // A null or negative index means a new person is being added. The new entry goes
                // at the end of the list, and employeeIndex is set to its position, for example 2
                // when two employees already exist.
                if (employeeIndex != null && employeeIndex >= 0 && employeeIndex != -1) {
                    employeeInvolved = incidentReport.employeesInvolved.get(employeeIndex);
                    if (employeeInvolved.injuryEntities.size() > 0) {
                        injury = employeeInvolved.injuryEntities.get(0);
                    } else {
                        injury = IncidentDataManager.getInstance().createInjury();
                    }
                } else {
                    employeeInvolved = IncidentDataManager.getInstance().createEmployeeInvolved();
                    if (incidentReport.employeesInvolved.isEmpty()) {
                        // Only the first person added to an empty list is flagged FirstYN.
                        employeeInvolved.FirstYN = true;
                    }
                    incidentReport.employeesInvolved.add(employeeInvolved);
                    injury = IncidentDataManager.getInstance().createInjury();
                    employeeInvolved.injuryEntities.add(injury);
                    employeeIndex = incidentReport.employeesInvolved.size() - 1;
                    // For a transferred incident, the first employee takes nature, cause and body
                    // parts from values cached earlier.
                    if (incidentReport.incidentTransferring && employeeIndex == 0) {
                        injury.NatureID = (Long) ObjectCache.getInstance().get("nature_id");
                        injury.CauseID = (Long) ObjectCache.getInstance().get("cause_of_injury");
                        injury.bodyParts = (ArrayList) ObjectCache.getInstance().get("injured_body_parts");
                    }
                }
            }

            if (app.util.AppUtils.isTrue(incidentReport.Vehicle)) {
                if (employeeIndex != null && employeeIndex >= 0) {
                    employeeInvolved = incidentReport.employeesInvolved.get(employeeIndex);
                    if (incidentReport.vehicles != null && incidentReport.vehicles.size() > 0) {
                        incidentVehicle = incidentReport.vehicles.get(0);
                    } else {
                        incidentVehicle = IncidentDataManager.getInstance().createVehicle();
                    }
                } else {
                    employeeInvolved = IncidentDataManager.getInstance().createEmployeeInvolved();
                    if (incidentReport.employeesInvolved.isEmpty()) {
                        employeeInvolved.FirstYN = true;
                    }
                    incidentReport.employeesInvolved.add(employeeInvolved);
                    incidentVehicle = IncidentDataManager.getInstance().createVehicle();
                    incidentReport.vehicles.add(incidentVehicle);
                    employeeIndex = incidentReport.employeesInvolved.size() - 1;
                }
            }

            if (app.util.AppUtils.isTrue(incidentReport.Property) || app.util.AppUtils.isTrue(incidentReport.Environment)) {
                if (employeeIndex != null && employeeIndex >= 0) {
                    employeeInvolved = incidentReport.employeesInvolved.get(employeeIndex);
                } else {
                    employeeInvolved = IncidentDataManager.getInstance().createEmployeeInvolved();
                    if (incidentReport.employeesInvolved.isEmpty()) {
                        employeeInvolved.FirstYN = true;
                    }
                    // The new employee reuses the EntityId of the first employee in the current
                    // report.
                    if (currentIncidentReport != null && currentIncidentReport.employeesInvolved.size() > 0) {
                        employeeInvolved.EntityId = currentIncidentReport.employeesInvolved.get(0).EntityId;
                    }
                    incidentReport.employeesInvolved.add(employeeInvolved);
                    employeeIndex = incidentReport.employeesInvolved.size() - 1;
                }
            }
            // Ensures injury and vehicle are never null for the field loading and visibility code
            // below.
            if (injury == null) {
                injury = IncidentDataManager.getInstance().createInjury();
            }

            if (incidentVehicle == null) {
                incidentVehicle = IncidentDataManager.getInstance().createVehicle();
            }
        }

        // The form layout is read from a bundled JSON resource each time the view is created.
        Form form = GsonHelper.parseFormHolder(GsonHelper.readStream(getActivity().getResources().openRawResource(RawIds.injuredPersonForm))).form;
        syncManager = form.templates;

        graphicOverlay.setSections(form.sections);
        graphicOverlay.setEditMode(false);

        ControlTranslator.translateSections(graphicOverlay.getSections(), 15);
        setupFormView();
        initControls();
        applyEditPermissions();
        // Change tracking is reset after the entity values are loaded, so populating the form does
        // not count as an edit.
        loadEmployeeFields();
        graphicOverlay.setChanged(false);
        applyOwnershipRules();
        hideControlsWhenLocked();
        // For an injury that has not been saved, the segment fields are cleared.
        if (!app.util.AppUtils.isTrue(injury.Saved)) {
            clearSegmentFields();

        }
        updateOtherCauseField();
        updateOtherDetailVisibility();
        updateOtherNatureField();
        resetDrugTestFlag();
        refreshFieldVisibility();

        if (employeeInvolved != null) {
            formAvailableReceiver = employeeInvolved.EntityId;
        }
        formReceiver = new AttachmentManager(getActivity(), this, 15);
        refreshAttachmentSection();
        updateCaseInvolvedVisibility();
        refreshFieldVisibility();
        this.setHasOptionsMenu(true);
        this.enableBackArrow = true;
        attachmentsLoaded2 = false;
        contentView.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.formBackground));
        setTitle2(LabelManager.getInstance().getLabel("lblInjuredIllPerson", 15));
        lockWccFieldsWhenReadOnly();
        // initialized stays true from onCreate until setup ends, so the setup steps can tell
        // initial population apart from user edits.
        this.initialized = false;

        // read-only report: lock every section of the form
        if (IncidentDataManager.getInstance().isReportPermissionGranted() == false &&
                IncidentDataManager.getInstance().isIncidentLocked(incidentReport.EntityId) ||
                incidentReport.CanUpdate == false || (incidentReport.Saved &&
                IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId) == false && incidentReport.DetailReportStatus.longValue() == 1000L)) {
            // Because && binds tighter than ||, the form locks in three cases: no report
            // permission while the incident is locked, CanUpdate false, or a saved report with
            // status 1000 that cannot be edited once complete.
            disableSection("SECTION_EMPLOYEE_DETAILS");
            disableSection("SECTION_INJURY_ILLNESS_SUMMARY");
            disableSection("CASE_SEVERITY");
            disableSection("EMPLOYER_INFORMATION");
            disableSection("INJURY_INFORMATION");
            disableSection("MEDICAL_INFORMATION");
            disableSection("ADDITIONAL_COMMENTS_AND_INFORMATION");
            disableSection("REPORT_PREPARED_BY");
        }
    }

}

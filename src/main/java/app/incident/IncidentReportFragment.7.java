package app.incident;

import incident.ui.IncidentDetailFragment;
import incident.ui.IncidentVehicleDetailFragment;
import incident.ui.IncidentEnvironmentFragment;
import incident.ui.IncidentReportFragment2;
import app.util.AppUtils;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarivo.mobilepro.data.iims.IMSActionItemEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.pinViewControl.PopOutImageActivity;
import com.quarivo.mobilepro.ui.main.JsonFormFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;

import app.core.AppContextHolder;
import app.core.AttachmentProvider;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.incident2.IncidentDataManager;

/**
 * Incident app screen
 */

public class IncidentReportFragment extends JsonFormFragment {
    private Control injuryControl;
    private Control employeeInvolvedControl;
    private Control environmentControl;
    private Control significanceControl;
    boolean environmentFlag;
    boolean vehicleFlag;
    boolean hasSignature;
    private IncidentDataManager incidentManager;
    private IncidentReportEntity report;
    private boolean countUpdateSent;
    private Control dateOfIncidentControl;
    private Control dateReportedControl;
    private Control reportedTimeControl;
    private Control workShiftControl;
    private Control timeWorkDayBeganControl;
    private Control descriptionControl;
    private Control occurredDepartmentControl;
    private Control injuryLocationControl;
    private Control capaControl;
    private Control actionItemTitleControl;
    private Control actionTakenControl;
    private Control ownersControl;
    private Control assignedByControl;
    private Control completionDateControl;
    private Control premisesControl;
    private Control injuryDetailControl;
    private Control incidentAddressControl;
    private Control cityControl;
    private Control rootCauseControl;
    private Control countyControl;
    private Control countryControl;
    private Control premisesStateControl;
    private Control postalCodeControl;
    private Control departmentInjuryControl;
    private Control mshaControl;
    private Control timeUndeterminedControl;
    private Control departmentVehicleControl;
    private Control incidentTimeControl;

    /**
     * Validates and saves the report, then either returns to the summary screen
     * or opens the next detail form (vehicle, environment or property).
     */
    private void saveReport() {
        PopOutImageActivity.pinMoved = false;
        // Form values are written into the report before validation, so validation sees what the
        // user last entered.
        saveFormValues();
        if (this.validateIncidentFields()) {
            PopOutImageActivity.setAtOrigin(false);
            // Status mapping: severity 1001 sets status 1002, and severity 1000 sets 1001. Any
            // other severity, or null, leaves InvestigationReportStatus as it was. The null checks
            // keep the Long from being unboxed when it is null.
            if (report.SeriousSeviority != null && report.SeriousSeviority == 1001) {
                report.InvestigationReportStatus = 1002L;
            } else if (report.SeriousSeviority != null && report.SeriousSeviority == 1000) {
                report.InvestigationReportStatus = 1001L;
            }
            // Exceptions here are swallowed so that a missing injury list cannot stop the save.
            try {
                if (report != null && !report.Saved) {
                    // For an unsaved report with exactly one employee, that employee's first
                    // injury takes its CaseTypeID as MostSevereCaseID. With two or more employees
                    // nothing is copied.
                    if (report.employeesInvolved.size() == 1) {
                        if (report.employeesInvolved.get(0).injuryEntities != null && report.employeesInvolved.get(0).injuryEntities.size() > 0) {
                            report.employeesInvolved.get(0).injuryEntities.get(0).MostSevereCaseID =
                                    report.employeesInvolved.get(0).injuryEntities.get(0).CaseTypeID;
                        }
                    }
                }
            } catch (Exception ignored) {

            }
            // Every action item on an unsaved report is marked Closed before it is stored.
            if (!report.Saved) {
                if ((report.actionItems != null) && (report.actionItems.size() > 0)) {
                    for (IMSActionItemEntity actionItemEntity : report.actionItems) {
                        actionItemEntity.ActionItemStatus = "Closed";
                    }
                }
            }
            // Saving is attempted only when canTransferReport() is false. When it is true, or when
            // saveIncidentReport returns false, the else branch runs and the next detail form
            // opens without saving.
            if (!canTransferReport() && IncidentDataManager.getInstance().saveIncidentReport(report, AttachmentProvider.getInstance().findAllByOwnersEntityId(report.EntityId), report.employeesInvolved, null, true)) {
                // The success path keeps the report under incident_report_1 and drops
                // incident_report_2, the key the else branch writes.
                incidentManager.cacheIncidentReport(report, "incident_report_1");
                ObjectCache.getInstance().remove("incident_report_2");
                saveRootCauses(report);
                Toast.makeText(getActivity(), LabelManager.getInstance().getLabel("lblSaved", Integer.valueOf(9)), Toast.LENGTH_SHORT).show();

                // The summary fragment is looked up by tag and may be absent. Its state is updated
                // only when it is found.
                IncidentDetailFragment incidentDetailFragment = (IncidentDetailFragment) getActivity().getSupportFragmentManager().findFragmentByTag("incident.module.summary.fragment");
                if (incidentDetailFragment != null) {
                    incidentDetailFragment.displayedReport = report;
                    // The summary is reset to a saved, uncancelled state with no pending changes.
                    incidentDetailFragment.displayedReport.reportCancelled = false;
                    incidentDetailFragment.cachedReport = report;
                    incidentDetailFragment.hasChanges = false;
                    // Only the first near miss is handed to the summary.
                    if (report.nearMisses.size() > 0) {
                        incidentDetailFragment.nearMissEntity = report.nearMisses.get(0);
                    }
                }

                if (checkifDeviceIsTablet()) {
                    ((MainActivity) getActivity()).setMainVisible(false);
                    // The left-pane count update is broadcast only while countUpdateSent is false.
                    if (!countUpdateSent) {
                        Intent intent = new Intent("com.quarivo.tab.leftpane.update.count");
                        intent.putExtra("INCIDENT_SAVED", "true");
                        ((MainActivity) getActivity()).setLmsNavigationTarget("Manage_Incidents");
                        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
                    }

                }

                IncidentDataManager.getInstance().saveInvestigationDetails(report, getActivity());
                AttachmentProvider attachmentManager = AttachmentProvider.getInstance();

                // A report that has attachments is sent along with the cached records. Otherwise
                // the summary's pending attachments are cleared.
                if (attachmentManager.countByOwnerEntityId(report.EntityId) > 0L) {
                    IncidentDataManager.getInstance().sendIncidentReport(report, IncidentDataManager.getInstance().cachedRecords, true);
                } else {
                    incidentDetailFragment.clearPendingAttachments();
                }
                // Navigation back to the summary comes last, after all saves and sends.
                goBackStack2("incident.module.summary.fragment");

            } else {
                incidentManager.cacheIncidentReport(report, "incident_report_2");
                // Only one follow-up form opens, checked in this order: vehicle, then environment,
                // then property. The bundle flags are passed on to that form.
                if (AppUtils.isTrue(report.Vehicle)) {
                    IncidentVehicleDetailFragment vehicleDetailFragment = new IncidentVehicleDetailFragment();
                    // Earlier cached entries for the vehicle form are removed, and vehicle_index
                    // restarts at 0 before the form opens.
                    ObjectCache.getInstance().remove("incident_vehicle_detail_screen");
                    ObjectCache.getInstance().remove("incident_report_5");
                    ObjectCache.getInstance().put("vehicle_index", 0);
                    Bundle extras = new Bundle();
                    extras.putBoolean("Envirnoment", environmentFlag);
                    extras.putBoolean("Property", hasSignature);
                    extras.putString("type", "Vehicle");
                    vehicleDetailFragment.setArguments(extras);
                    // Tablets use setFragment1 and phones use setFragment2, under the same tag.
                    if (checkifDeviceIsTablet()) {
                        setFragment1(vehicleDetailFragment, "incident.module.vehicle.fragment", true);
                    } else {
                        setFragment2(vehicleDetailFragment, "incident.module.vehicle.fragment", true);
                    }
                } else if (AppUtils.isTrue(report.Environment)) {

                    IncidentEnvironmentFragment svfragment = new IncidentEnvironmentFragment();
                    // The cached environment screen is removed before a fresh fragment opens.
                    ObjectCache.getInstance().remove("incident_environment_detail_screen");
                    Bundle extras = new Bundle();
                    extras.putBoolean("Property", hasSignature);
                    extras.putString("type", "Envirnoment");
                    svfragment.setArguments(extras);
                    if (checkifDeviceIsTablet()) {
                        setFragment1(svfragment, "incident.module.environment.fragment", true);
                    } else {
                        setFragment2(svfragment, "incident.module.environment.fragment", true);
                    }

                } else if (AppUtils.isTrue(report.Property)) {
                    // This incident contains a Property Damage, launch the Property Damage form
                    IncidentReportFragment2 svfragment = new IncidentReportFragment2();
                    Bundle extras = new Bundle();
                    extras.putBoolean("Property", hasSignature);
                    extras.putString("type", "Property");
                    svfragment.setArguments(extras);
                    if (checkifDeviceIsTablet()) {
                        setFragment1(svfragment, "incident.module.property.fragment", true);
                    } else {
                        setFragment2(svfragment, "incident.module.property.fragment", true);
                    }
                }
            }
            // This runs after either branch once validation passes. Only employees that already
            // have an "_old" key get it refreshed, and the value is the report's current
            // attachment list.
            if (report.employeesInvolved != null)
                for (IncidentEmployeeInvolvedEntity entity : report.employeesInvolved) {
                    if (ObjectCache.getInstance().contains(entity.EntityId + "_old")) {
                        ObjectCache.getInstance().put(entity.EntityId + "_old", AttachmentProvider.getInstance().findAllByOwnersEntityId(report.EntityId));
                    }
                }
            // The report is marked unmodified and step-specific cache entries are cleared. This
            // happens only when validation passed.
            modified = false;
            ObjectCache.getInstance().remove("incident_report_10");
            clearOldEmployeeEntries();
        }
    }

    /**
     * Binds the form's controls by their custom ids.
     */
    private void bindControls() {
        // Go by the custom id string each field is bound to, not by the field name.
        mshaControl = jsonForm.getObjectForCustomId4("MSHA_RELATED_INCIDENT");
        dateOfIncidentControl = jsonForm.getObjectForCustomId4("DATE_OF_INCIDENT");
        timeUndeterminedControl = jsonForm.getObjectForCustomId4("TIME_UNDETERMINDED");
        departmentVehicleControl = jsonForm.getObjectForCustomId4("POTENCIAL_SERIOUS_INCIDENT");
        incidentTimeControl = jsonForm.getObjectForCustomId4("TIME_OF_INCIDENT");
        workShiftControl = jsonForm.getObjectForCustomId4("WORK_SHIFT");
        timeWorkDayBeganControl = jsonForm.getObjectForCustomId4("TIME_WORK_DAY_BEGAN");
        descriptionControl = jsonForm.getObjectForCustomId4("DESCRIPTION_OF_INCIDENT");
        // The description, address and injury-location controls are dereferenced right away, so
        // those custom ids must exist in the form.
        descriptionControl.payload4 = "RESTRICT";
        premisesControl = jsonForm.getObjectForCustomId4("INCIDENT_OCCURRED_EMPLOYER_PERMISES");
        injuryDetailControl = jsonForm.getObjectForCustomId4("EMPLOYEE_WORK_DETAILS_OUTSIDE");
        incidentAddressControl = jsonForm.getObjectForCustomId4("ADDRESS_INCIDENT_LOCATION");
        incidentAddressControl.payload4 = "RESTRICT";
        cityControl = jsonForm.getObjectForCustomId4("CITY");
        countyControl = jsonForm.getObjectForCustomId4("COUNTY");
        countryControl = jsonForm.getObjectForCustomId4("COUNTRY_LIST");
        premisesStateControl = jsonForm.getObjectForCustomId4("STATE_OR_PROVINCE");
        postalCodeControl = jsonForm.getObjectForCustomId4("POSTAL_CODE");
        departmentInjuryControl = jsonForm.getObjectForCustomId4("DEPARTMENT_INJURY");
        occurredDepartmentControl = jsonForm.getObjectForCustomId4("DEPARTMENT_WHERE_INCIDENT_OCCURED");
        injuryLocationControl = jsonForm.getObjectForCustomId4("LOCATION_OF_INJURY_SCENE");
        injuryLocationControl.payload4 = "RESTRICT";
        this.capaControl = jsonForm.getObjectForCustomId4("WAS_A_CORRECTIVE_ACTION_COMPLETED");
        this.actionItemTitleControl = jsonForm.getObjectForCustomId4("ACTION_ITEM_TITLE");
        this.actionTakenControl = jsonForm.getObjectForCustomId4("ACTION_TAKEN");
        ownersControl = jsonForm.getObjectForCustomId4("OWNERS");
        assignedByControl = jsonForm.getObjectForCustomId4("ASSIGNED_BY");
        completionDateControl = jsonForm.getObjectForCustomId4("COMPLETION_DATE");
        dateReportedControl = jsonForm.getObjectForCustomId4("DATE_REPORTED_TO_EMPLOYER");
        reportedTimeControl = jsonForm.getObjectForCustomId4("TIME_REPORTED_TO_EMPLOYER");
        injuryControl = jsonForm.getObjectForCustomId4("WITNESS_IDENTIFIED");
        this.environmentControl = jsonForm.getObjectForCustomId4("INCIDENT_TYPES");
        this.employeeInvolvedControl = jsonForm.getObjectForCustomId4("EMPLOYEE_INDIVISUAL_INVOLVED");
        this.significanceControl = jsonForm.getObjectForCustomId4("SIGNIFICANCE_LEVEL_OF_INCIDENT");
        this.rootCauseControl = jsonForm.getObjectForCustomId4("ROOT_CAUSE_CONTROL");
    }

    /**
     * Whether the job title setting is on and the first involved person has no job title.
     */
    private boolean needsJobTitle() {
        if (ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_JOB_TITLE", 15L, true)) {
            // A missing job title means null or an empty string. With no involved employees, or
            // with the setting off, the result is false.
            if (report.employeesInvolved != null && report.employeesInvolved.size() > 0 && (report.employeesInvolved.get(0).Title == null || AppUtils.objectsEqual(report.employeesInvolved.get(0).Title, ""))) {
                return true;
            }
        }
        return false;
    }
}

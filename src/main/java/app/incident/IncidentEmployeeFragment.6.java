package app.incident;

import app.util.AppUtils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;

import androidx.fragment.app.FragmentActivity;

import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentVehicleEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.ui.main.AttachmentFragment2;
import app.core.LabelManager;
import app.core.LocationManager;
import app.core.ModuleSyncManager;
import app.core.SecurityProvider;

import java.util.ArrayList;

import app.incident2.IncidentDataManager;

/**
 * Screen for one employee involved in an incident report. It shows and fills fields depending on
 * the employee type, the report's incident flags and module settings.
 */
public class IncidentEmployeeFragment extends AttachmentFragment2 {

    private IncidentEmployeeInvolvedEntity employeeInvolved;
    private IncidentReportEntity incidentReport;

    /**
     * Preferred contractor. It is used when the selected employee's contractor is not in the
     * lookup, and as the default on unsaved type "1002" records.
     */
    public Long contractorId;

    private boolean contractorChanged;


    private Control contractorIdField, employee, employeeId, causeTypeField, descriptionControl,
            claimSubmitField,
            employeeEmailControl, employeeUnused, employeeHireDate, employeeType2, departmentControl,
            supervisorEmail, supervisorPhone, employeeField, employeeSsn2, departmentField, payRateTypeControl, bodyPartsControl, hoursWorkedPerWeek,
            daysWorkedPerWeek, maritalStatus, currentWeeklyWage, homeAddress,
            employeeHomePhoneNumber, city, stateHired, alternateGender, additionalInformation,
            alternateHoursPerWeek, dateEmployeeLastWorked, employeeDateControl, alternateDepartment,
            employeeAddressLine2, alternateDateOfBirthControl, alternateTerminationDateControl,
            alternateSupervisorIdControl, alternateSupervisorEmailControl, alternateSupervisorPhoneControl,
            alternateAttachmentControl, salaryContinuedControl, ssnDetailControl;
    private Control caseSeverityYn;

    /**
     * Employee id exempt from the duplicate check, so re-selecting the record's own employee is
     * not flagged.
     */
    private Long pendingId;

    private boolean isLoaded;

    private IncidentVehicleEntity incidentVehicle;
    private IncidentInjuryEntity injury;

    public String pendingContractorName;

    private boolean canEdit;

    private ArrayList attachmentList;

    private final BroadcastReceiver recordAvailableReceiver;

    /**
     * Runs after an employee is picked. It rejects an employee already on this incident, then
     * refills the dependent fields from the location lookup.
     */
    private void applyEmployeeLocation() {
        ArrayList<IncidentEmployeeInvolvedEntity> injuryList = incidentReport.employeesInvolved;
        EmployeeEntityByLocation employeeEntityByLocation =
                IncidentDataManager.getInstance().getEmployeeByLocationId(AppUtils.toLongOrNull(employee.getValueId()));
        boolean clearData = false;
        for (IncidentEmployeeInvolvedEntity item : injuryList) {
            // A null lookup result never counts as a duplicate, so an unknown id just leaves the
            // fields cleared.
            if (employeeEntityByLocation != null && AppUtils.objectsEqual(item.EmployeeInvolved, employeeEntityByLocation.Id) &&
                    !AppUtils.objectsEqual(item.EmployeeInvolved, pendingId)) {
                // Disallow select the duplicated employee
                clearData = true;
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    new AlertDialog.Builder(activity)
                            .setTitle(LabelManager.getInstance().getLabel("lblEmployee", 15))
                            .setMessage(LabelManager.getInstance().getLabel("lblThisEmployeealreadyexistsforthisincident", 15))
                            .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), (di, which) -> {
                                onEmployeeResetConfirmed(di, which);
                            })
                            .show();
                }
                // Only the first match matters; stopping here keeps it to one dialog per
                // selection.
                break;
            }
        }

        // Clearing always happens, even on a duplicate or a failed lookup, so values from the
        // previous employee never survive a new selection.
        clearPayloadValues();
        clearLinkedValues();

        if (employeeEntityByLocation != null && !clearData) {
            IncidentDataManager.getInstance();
            // Only visible controls are filled; hidden ones keep the value just cleared.
            if (!employeeId.getHidden()) {
                employeeId.setValue(employeeEntityByLocation.EmployeeID);
            }

            if (!causeTypeField.getHidden()) {
                causeTypeField.setValue(employeeEntityByLocation.Prefix);
            }
            if (!employeeEmailControl.getHidden()) {
                employeeEmailControl.setValue(employeeEntityByLocation.Gender);
            }
            if (!employeeUnused.getHidden()) {
                employeeUnused.setValue(employeeEntityByLocation.JobTitle);
            }
            if (!employeeHireDate.getHidden()) {
                employeeHireDate.setValue(employeeEntityByLocation.HireDate);
            }
            if (!departmentControl.getHidden()) {
                departmentControl.setValue(employeeEntityByLocation.EmpDeptID);
            }
            if (!contractorIdField.getHidden()) {
                // A null or zero supervisor id means no supervisor. The else branch still passes
                // it on so the control is reset.
                if (employeeEntityByLocation.SupervisorID != null &&
                        employeeEntityByLocation.SupervisorID != 0) {
                    setSupervisorValue("EMPLOYEE_SUPERVISOR", employeeEntityByLocation.SupervisorID);
                    // Adds the supervisor as an option when the lookup does not know it, so the
                    // control can show the selection.
                    if (!IncidentDataManager.getInstance().hasLocationDescription(employeeEntityByLocation.SupervisorID, "")) {
                        IncidentDataManager.getInstance().setLocationSupervisorOption(controlAdapter.findControl("EMPLOYEE_SUPERVISOR"), employeeEntityByLocation, true);
                    }
                    employeeInvolved.SupervisorName = employeeEntityByLocation.SupervisorName;
                    employeeInvolved.SupervisorID = employeeEntityByLocation.SupervisorID;
                    controlAdapter.notifyControlChanged2(controlAdapter.findControl("EMPLOYEE_SUPERVISOR").getId());
                } else {
                    setSupervisorValue("EMPLOYEE_SUPERVISOR", employeeEntityByLocation.SupervisorID);
                }
            }
            if (!payRateTypeControl.getHidden()) {
                payRateTypeControl.setValue(employeeEntityByLocation.PayRateTypeID);
            }
            if (!supervisorEmail.getHidden()) {
                supervisorEmail.setValue(employeeEntityByLocation.SupervisorEmailID);
            }
            if (!supervisorPhone.getHidden())
                supervisorPhone.setValue(employeeEntityByLocation.SupervisorPhone);

            // Location details are copied only while the claim field reads exactly "YES".
            if ("YES".equals(claimSubmitField.getValue())) {
                fillFromLocation(employeeEntityByLocation);
            }
            if (!alternateSupervisorPhoneControl.getHidden()) {
                // If the employee's contractor is missing from this control's lookup, the pending
                // contractor wins. Otherwise the employee's contractor is added as a new option.
                if (!IncidentDataManager.getInstance().hasContractorLookup(alternateSupervisorPhoneControl, employeeEntityByLocation.ContractorID)) {
                    if (this.contractorId != null) {
                        setContractorValue(alternateSupervisorPhoneControl, this.contractorId);
                    } else {
                        resetContractorControl(alternateSupervisorPhoneControl, "");
                        new ArrayList<>();
                        try {
                            IncidentDataManager.getInstance().addOption(alternateSupervisorPhoneControl, employeeEntityByLocation.ContractorID, employeeEntityByLocation.ContractorName);

                            controlAdapter.notifyControlChanged2(alternateSupervisorPhoneControl.getId());
                            controlAdapter.notifyControlChanged2("CONTRACTOR");
                        } catch (Exception ex) {
                            // Lookup failures are ignored
                        }
                    }

                    // An empty pending name is ignored so it cannot overwrite a stored one.
                    if (this.pendingContractorName != null && !this.pendingContractorName.equalsIgnoreCase("")) {
                        employeeInvolved.OtherContractorName = this.pendingContractorName;
                    }
                } else {
                    setContractorValue(alternateSupervisorPhoneControl, employeeEntityByLocation.ContractorID);
                    // The employee's own contractor was found, so there is no pending contractor
                    // change.
                    contractorChanged = false;
                }
            }
            // Edit rights are reapplied only after a successful fill.
            applyOwnershipRules();
        } else {
            // On a duplicate or unknown employee, the stored supervisor is kept selectable.
            if (employeeInvolved.SupervisorID != null) {
                if (!IncidentDataManager.getInstance().hasLocationDescription(employeeInvolved.SupervisorID, "")) {
                    resetSupervisorOptions(controlAdapter.findControl("EMPLOYEE_SUPERVISOR"), employeeInvolved.SupervisorID, false);
                }
            }

        }

        // Runs for every outcome and may receive null.
        applyFieldRules(employeeEntityByLocation);
    }

    private void setEmployeeSectionHidden(boolean hidden) {

        homeAddress.setHidden(hidden);
        employeeAddressLine2.setHidden(hidden);
        supervisorPhone.setHidden(hidden);
        city.setHidden(hidden);
        stateHired.setHidden(hidden);
        employeeHomePhoneNumber.setHidden(hidden);
        maritalStatus.setHidden(hidden);
        hoursWorkedPerWeek.setHidden(hidden);
        daysWorkedPerWeek.setHidden(hidden);
        currentWeeklyWage.setHidden(hidden);
        dateEmployeeLastWorked.setHidden(hidden);
        bodyPartsControl.setHidden(hidden);
        additionalInformation.setHidden(hidden);
        // When the salary-continue setting is off, the field stays hidden even if the section is
        // shown.
        if (ModuleSyncManager.getInstance().getBooleanSetting("WRIMSEmpSalaryContinueYN", 15L, true)) {
            salaryContinuedControl.setHidden(hidden);
        } else {
            salaryContinuedControl.setHidden(true);
        }

        updateDateTimeReported();
        // Whole sections are toggled together with the individual fields above.
        ArrayList dateType = new ArrayList<>();
        dateType.add("EMPLOYER_INFORMATION");
        dateType.add("INJURY_INFORMATION");
        dateType.add("MEDICAL_INFORMATION");
        dateType.add("REPORT_PREPARED_BY");
        if (hidden) {
            controlAdapter.hideControls(dateType);
        } else {
            controlAdapter.showControls(dateType);
        }
        // Additional details appear only when the setting is on and the section is visible.
        boolean showAdditionalDetailsSection = ModuleSyncManager.getInstance()
                .getBooleanSetting("WRAIMS_ADDITIONAL_DETAIL_YN", 15L, true)
                && !hidden;
        controlAdapter.setHiddenById("ADDITIONAL_COMMENTS_AND_INFORMATION", !showAdditionalDetailsSection);
    }

    /**
     * Branches on the employee type id. Within one branch, several incident flags can be true, so
     * more than one block may run; later calls win on shared controls.
     */
    private void updateFieldsByIncidentType() {
        if ("1001".equals(employeeType2.getValueId())) {
            if (AppUtils.isTrue(incidentReport.Vehicle) || AppUtils.isTrue(incidentReport.Property) ||
                    AppUtils.isTrue(incidentReport.Environment)) {
                showNonWorkRelatedFields();
                applyInjuryVisibility();
                if (AppUtils.isTrue(incidentReport.Vehicle) && !AppUtils.isTrue(incidentVehicle.Saved))
                    applyVehicleClaimDefault();
            }
            if (AppUtils.isTrue(incidentReport.Injury)) {
                showWorkersCompFields();
                applyInjuryVisibility();
                applyEmploymentTypeHidden();
            }
        } else if ("1002".equals(employeeType2.getValueId())) {
            setupNonWorkRelatedMode();
            updateContractorFields();
            if(!caseSeverityYn.getHidden()){
                applyFurtherClassification(employeeInvolved.FurtherClassifyYN);
            }
            if (AppUtils.isTrue(incidentReport.Injury)) {
                updateDateTimeReported();
            }
            if (AppUtils.isTrue(incidentReport.Vehicle)) {
                if (!AppUtils.isTrue(incidentVehicle.Saved))
                    applyVehicleClaimDefault();

                disableIfSubmittedAndSaved();
            }
            controlAdapter.findControl("SUPERVISOR_PHONENUMBER").setHidden(true);
            alternateSupervisorPhoneControl.setRequired(false);
            // Contractor defaults are written only while the report is unsaved. Without a
            // preferred contractor, the control is set to 0.
            if (incidentReport != null && !incidentReport.Saved) {
                if (contractorId != null) {
                    setContractorValue(alternateSupervisorPhoneControl, contractorId);
                    employeeInvolved.ContractorID = contractorId;
                } else {
                    setContractorValue(alternateSupervisorPhoneControl, 0L);
                }
                if (pendingContractorName != null) {
                    employeeInvolved.OtherContractorName = pendingContractorName;
                }
            }

            if (employeeInvolved != null) {
                updateOtherContractor(employeeInvolved, employeeInvolved.ContractorID);
            }

            controlAdapter.notifyControlChanged2(alternateSupervisorPhoneControl.getId());

        } else if ("1003".equals(employeeType2.getValueId())) {
            setupWorkRelatedDefaults();
            updateDateTimeReported();

            // Suffix field visibility follows the module setting alone.
            causeTypeField.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_SUFFIX", 15L, true));

            controlAdapter.findControl("SUPERVISOR_PHONENUMBER").setHidden(true);
        } else if ("1004".equals(employeeType2.getValueId())) {
            if (AppUtils.isTrue(incidentReport.Vehicle) || AppUtils.isTrue(incidentReport.Property) ||
                    AppUtils.isTrue(incidentReport.Environment)) {
                showNonWorkRelatedFields();
                applyInjuryVisibility();
                if (AppUtils.isTrue(incidentReport.Vehicle) && !AppUtils.isTrue(incidentVehicle.Saved))
                    applyVehicleClaimDefault();
            }
            if (AppUtils.isTrue(incidentReport.Injury)) {
                updateHealthSafetyRequirements();
                applyInjuryVisibility();
                updateStateFormFields();
                applyEmploymentTypeHidden();
            }
            if (AppUtils.isTrue(incidentReport.Vehicle) && AppUtils.isTrue(employeeInvolved.FirstYN) &&
                    AppUtils.isTrue(incidentReport.Injury)) {
                descriptionControl.setHidden(false);
            }
        } else if ("1005".equals(employeeType2.getValueId())
                || "1006".equals(employeeType2.getValueId())) {
            if (AppUtils.isTrue(incidentReport.Vehicle) || AppUtils.isTrue(incidentReport.Property) ||
                    AppUtils.isTrue(incidentReport.Environment)) {
                showNonWorkRelatedFields();
                applyInjuryVisibility();
                if (AppUtils.isTrue(incidentReport.Vehicle) && !AppUtils.isTrue(incidentVehicle.Saved))
                    applyVehicleClaimDefault();
            }
            if (AppUtils.isTrue(incidentReport.Injury)) {
                updateHealthSafetyRequirements();
                applyInjuryVisibility();
                applyEmploymentTypeHidden();
            }
            if (AppUtils.isTrue(incidentReport.Vehicle) && AppUtils.isTrue(employeeInvolved.FirstYN) &&
                    AppUtils.isTrue(incidentReport.Injury)) {
                descriptionControl.setHidden(false);
            }
            // For types "1005" and "1006" the control is shown and its selection cleared each time
            // this runs.
            alternateSupervisorPhoneControl.setHidden(false);
            alternateSupervisorPhoneControl.setValueId(null);
        }
        // Runs after the type-specific changes so a read-only lock is not undone by them.
        lockWccFieldsWhenReadOnly();

        // Supervisor phone and email are hidden for non-injury reports and for types "1002" and
        // "1003".
        if (AppUtils.isTrue(incidentReport.Injury)) {
            if ("1002".equals(employeeType2.getValueId()) || "1003".equals(employeeType2.getValueId())) {
                controlAdapter.findControl("SUPERVISOR_PHONENUMBER").setHidden(true);
                controlAdapter.findControl("SUPERVISOR_EMIAL").setHidden(true);
            } else {
                Boolean location = LocationManager.getInstance().getCurrentLocation().USLocationYN;
                // Fails fast when the location has no US flag
                location.booleanValue();
                // With the claim field hidden, the stored submit flag is ignored and treated as
                // false.
                if (!claimSubmitField.getHidden()) {
                    updateSupervisorFieldVisibility(location, injury.SubmitWCCYN);
                } else {
                    updateSupervisorFieldVisibility(location, Boolean.FALSE);
                }
            }
        } else {
            controlAdapter.findControl("SUPERVISOR_PHONENUMBER").setHidden(true);
            controlAdapter.findControl("SUPERVISOR_EMIAL").setHidden(true);
        }

    }

    /**
     * Re-applies visibility and required rules that depend on settings. The SSN detail shows only
     * when the SSN control's boolean value is true.
     */
    private void refreshSalaryContinueState() {
        salaryContinuedControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRIMSEmpSalaryContinueYN", 15L, true));
        applyEmploymentTypeHidden();
        applyReportPreparedByRequired();
        applyEmployeeIdRequired();
        setAdditionalCommentsHidden();
        updateWorkersCompFieldRequirements();
        ssnDetailControl.setHidden(!AppUtils.isTrue(employeeSsn2.getBooleanValue()));

    }

    private void fillPayRateFromLookup() {
        // Cleared first so a failed lookup leaves these three fields empty rather than stale.
        payRateTypeControl.setValue("");
        supervisorEmail.setValue("");
        supervisorPhone.setValue("");
        EmployeeEntityByLocation employeeEntityByLocation =
                IncidentDataManager.getInstance().getEmployeeByLocationId(AppUtils.toLongOrNull(contractorIdField.getValueId()));
        if (employeeEntityByLocation != null) {
            payRateTypeControl.setValue(employeeEntityByLocation.PayRateTypeID);
            supervisorEmail.setValue(employeeEntityByLocation.SupervisorEmailID);
            supervisorPhone.setValue(employeeEntityByLocation.EmpPhone);
        }
    }

    /**
     * Submission is blocked if the user holds this permission and the claim is already
     * "Submitted", if the claim field is disabled, or if the employee record cannot be updated.
     */
    private void updateWccSubmitState() {
        boolean disableClaim = (SecurityProvider.getInstance().hasPermission(153L, 15L, 151031L) &&
                "Submitted".equals(injury.ClaimStatus)) ||
                !claimSubmitField.getEnabled() || !employeeInvolved.CanUpdate;
        // From here the flag means the opposite: true only when nothing blocks and the injury's
        // submit flag is true.
        disableClaim = !disableClaim &&
                (injury != null && injury.SubmitWCCYN != null && injury.SubmitWCCYN);

        setSubmitFlag(disableClaim);
    }

    private boolean canEditInjuryDetails() {
        return SecurityProvider.getInstance().hasPermission(151111L, 15L, 151031L);
    }

    /**
     * Edit and submit state are always set to the same value.
     */
    private void setSubmitFlag(boolean canSubmit) {
        this.canEdit = canSubmit;
        this.submitEnabled = canSubmit;
    }

    private boolean canSubmitClaim() {
        return SecurityProvider.getInstance().hasPermission(153L, 15L, 151031L);
    }

    /**
     * Injury reports compare the current user with the employee record's creator; other reports
     * use the report's creator. With no user, "Others" rules apply.
     */
    private void applyOwnershipRules() {
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        String fragment;
        if (user != null && AppUtils.objectsEqual(user.Id,
                incidentReport.Injury ? employeeInvolved.CreatedBy : incidentReport.CreatedBy)) {
            fragment = "self";
        } else {
            fragment = "Others";
        }

        applyControlPermissions("EMPLOYEE_SUPERVISOR", "EMPLOYEE_SUPERVISOR", fragment);
        applyControlPermissions("SUPERVISOR_EMIAL", "SUPERVISOR_EMIAL", fragment);
        applyControlPermissions("EMPLOYEE_GENDER", "EMPLOYEE_GENDER", fragment);
        applyControlPermissions("EMPLOYEE_HIRE_DATE", "EMPLOYEE_HIRE_DATE", fragment);
        applyControlPermissions("EMPLOYEE_TYPE", "EMPLOYEE_TYPE", fragment);
        applyControlPermissions("EMPLOYEE", "EMPLOYEE", fragment);
        applyControlPermissions("EMPLOYEE_NAME_LAST", "EMPLOYEE_NAME_LAST", fragment);
        applyControlPermissions("EMPLOYEE_NAME_FIRST", "EMPLOYEE_NAME_FIRST", fragment);
        applyControlPermissions("EMPLOYEE_NAME_MI", "EMPLOYEE_NAME_MI", fragment);
        applyControlPermissions("EMPLOYEE_NAME_PREFIX", "EMPLOYEE_NAME_PREFIX", fragment);
        applyControlPermissions("EMPLOYEE_ID", "EMPLOYEE_ID", fragment);
        applyControlPermissions("JOB_TITLE", "JOB_TITLE", fragment);
        applyControlPermissions("EMPLOYEE_DEPARTMENT", "EMPLOYEE_DEPARTMENT", fragment);
    }
}

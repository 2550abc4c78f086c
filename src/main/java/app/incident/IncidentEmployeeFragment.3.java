package app.incident;

import app.util.AppUtils;
import android.text.TextUtils;

import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.ui.main.AttachmentFragment2;
import app.core.LocationManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;

import java.util.ArrayList;
import java.util.Iterator;

import app.incident2.IncidentDataManager;

/**
 * Employee-involved screen of an incident report. Its controls are shown, hidden, required or
 * enabled according to module settings, all read under module 15L.
 */
public class IncidentEmployeeFragment extends AttachmentFragment2 {
    private Control employeeSsnControl;
    private Control employerPhoneControl;
    private Control homeAddressControl;
    private Control employerFein;
    private Control cityControl;
    private Control employerName;
    private Control stateControl;
    private Control workersCompClaim;
    private Control zipControl;
    private Control claimWorkRelatedControl;
    private Control homePhoneControl;
    private Control jurisdictionState;
    private Control maritalStatusControl;
    private Control weeklyWageControl;
    private Control lostTimeControl;
    private Control hoursPerWeekControl;
    private Control fullDayOutControl;
    private Control daysPerWeekControl;
    private Control returnedToWorkControl;
    private Control dateReturnedToWork;
    private Control estimatedReturnDateControl;
    private Control stateHiredControl;
    private Control restrictedDutyControl;
    private Control restrictedDaysControl;
    private Control companyNurseCalledControl;
    private Control medicalFacilityControl;
    private Control amputation;
    private Control seriousInjuryControl;
    private Control amputationDetail;
    private Control physicianControl;
    private Control oshaContactDetails;
    private Control hospitalizedControl;
    private Control treatmentDateControl;
    private IncidentReportEntity incidentReport;
    private Control descriptionControl;
    private Control preparedByControl;
    private Long pendingId;
    private IncidentEmployeeInvolvedEntity employeeInvolved;
    private IncidentInjuryEntity injury;
    private Control employeeActivity;
    private IncidentDataManager lookupRepository;
    private Control objectInvolved;
    private Control specificWorkActivity;
    private boolean editableFlag;
    private Control isNeedlestickInjury;
    private Control needlestickTypeControl;
    private boolean loadedFlag;
    private Control vehicleClaimControl;
    private Control needlestickBrandControl;
    private Control submitWccControl;
    private Control needlestickDescriptionControl;
    private Control individualInvolvedControl;
    private Control initialTreatmentControl;
    private Control drugTestSelect;
    private Control drugTestingDetail;
    private Control suffixControl;
    private Control employeeIdControl;
    private Control caseInvolvedInjury;
    private Control employeeNameControl;
    private Control birthDateControl;
    private Control sexControl;
    private Control jobTitleControl;
    private Control hireDateControl;
    private Control departmentControl;
    private Control supervisorNameControl;
    private Control supervisorEmailControl;
    private Control healthSafetyContactControl;
    private boolean canEdit;

    // Removes the given employee from the supervisor options and restores the supervisor selection.
    private void resetSupervisorOptions(Control control, Long excludedId, boolean reset) {
        try {
            ArrayList options = formRegistry.getControl("EMPLOYEE_SUPERVISOR").getOptions();
            new ArrayList<>(options);
            // Entries are dropped through the iterator, because removing from an ArrayList inside
            // a for-each loop throws ConcurrentModificationException. Ids are compared by their
            // string form.
            Iterator iterator = options.iterator();
            while (iterator.hasNext()) {
                if (AppUtils.stringsEqual(((Option) iterator.next()).id, AppUtils.longToString(excludedId))) {
                    iterator.remove();
                }
            }
            formRegistry.getControl("EMPLOYEE_SUPERVISOR").setOptions(options);
            ArrayList list = new ArrayList<>();
            // Falls back to an empty list, so the supervisor control never receives a null values
            // list.
            ArrayList valuesList = control.getValuesList() != null ? control.getValuesList() : list;
            formRegistry.getControl("EMPLOYEE_SUPERVISOR").setValuesList(valuesList);
            formRegistry.refreshControl("EMPLOYEE_SUPERVISOR");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyEmployeeFieldVisibility() {
        Long moduleId = 15L;
        if (incidentReport.Injury) {
            applyInjuryDefaults();
            sexControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_SEX", moduleId, true));
            if (!IncidentDataManager.getInstance().isNonUsLocation()) {
                hireDateControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_HIRE_DATE", moduleId, true));
                departmentControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_DEPARTMENT", moduleId, true));
            } else {
                hireDateControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_HIRE_DATE", moduleId, true)
                        || !ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Hire_Date_Display_YN", moduleId, true));
                departmentControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_DEPARTMENT", moduleId, true)
                        || !ModuleSyncManager.getInstance().getBooleanSetting("INJEmployeeIndividualDepartmentNonUSDisplayYN", moduleId, true));
                supervisorNameControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Supervisor_Name_Display_YN", moduleId, true));
                supervisorEmailControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Supervisor_Email_Display_YN", moduleId, true));
            }
            // The WCC section is updated only once the injury record is loaded. The current
            // location must be non-null.
            if (injury != null) {
                updateWccSection(LocationManager.getInstance().getCurrentLocation().USLocationYN, injury.SubmitWCCYN);
            }
            hireDateControl.setRequired(true);
            jobTitleControl.setHidden(IncidentDataManager.getInstance().isJobTitleHidden());
            // Mandatory settings default to false and visibility settings to true. A missing
            // setting leaves a field shown but optional.
            supervisorNameControl.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_WCC_SUPERVISORNAME_MANDATORY_YN", moduleId, false));
            departmentControl.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("EmployeeDepartmentMandatoryYN", moduleId, false));
        }
        // This runs after the Injury branch, so for a report that is both Injury and Property it
        // overrides the department visibility set there.
        if (incidentReport.Property) {
            boolean showDepartment = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_DEPARTMENT", moduleId, true);
            boolean showPropertyDepartment = ModuleSyncManager.getInstance().getBooleanSetting("PDEmployeeDepartmentYN", moduleId, true);
            departmentControl.setHidden(!showDepartment || !showPropertyDepartment);
        }
        // For a Vehicle report this overrides the job title visibility set in the Injury branch.
        if (incidentReport.Vehicle) {
            jobTitleControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_JOB_TITLE", moduleId, true));
        }
        jobTitleControl.setRequired(true);
        suffixControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_SUFFIX", moduleId, true));
        // The suffix visibility set just above can be overridden by
        // applyIndividualInvolvedVisibility, which must therefore run after it.
        if (IncidentDataManager.getInstance().isNonUsLocation()) {
            employeeIdControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Employee_Id_Display_YN", moduleId, true));
            applyIndividualInvolvedVisibility();
        }
        applyEmployeeRequirements();
    }

    private void applyVehicleClaimDefault() {
        String defaultValue = ModuleSyncManager.getInstance().getStringSetting("VAMSVehicleClaimDefaultYN", 15L, null);
        // "YES" gives 1000, "NO" gives 1001, and anything else, including a null setting, gives 0.
        // The match ignores case.
        if ("YES".equalsIgnoreCase(defaultValue)) {
            vehicleClaimControl.setValue(Long.valueOf(1000L));
        } else if ("NO".equalsIgnoreCase(defaultValue)) {
            vehicleClaimControl.setValue(Long.valueOf(1001L));
        } else {
            vehicleClaimControl.setValue(Long.valueOf(0L));
        }
        // The form is marked modified even when the value did not change.
        modified = true;
    }

    private void applyIndividualInvolvedVisibility() {
        individualInvolvedControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Employee_Individual_Involved_Display_YN", 15L, true));
        // This can only hide the suffix. When the individual-involved control is visible, the
        // suffix keeps the visibility it already had.
        if (individualInvolvedControl.getHidden()) {
            suffixControl.setHidden(individualInvolvedControl.getHidden());
        }
    }

    // Fills the workers' comp claim data from the involved employee's record where it is still empty.
    private void populateWccFromEmployee() {
        Boolean submitWccEmpty = this.injury.SubmitWCCYNEmpty;
        // && binds tighter than ||, so this reads as (SubmitWCCYNEmpty is TRUE) or (injury not
        // saved) or (report valid and claim not yet submitted). A null SubmitWCCYNEmpty counts as
        // false. injury must be non-null here because it is dereferenced before any check.
        if (submitWccEmpty != null && submitWccEmpty || !this.injury.Saved || lookupRepository.isReportValid(incidentReport) && !lookupRepository.isClaimSubmitted()) {
            if (!this.injury.Saved) {
                if (injury.SubmitWCCYNEmpty == null && injury.SubmitWCCYN == null) {
                    applySubmitWccDefault();
                }
            }
            if (this.injury.Saved && incidentReport.Injury) {
                Boolean empty = this.injury.SubmitWCCYNEmpty;
                if (empty != null && empty && this.injury.SubmitWCCYN == null) {
                    applySubmitWccDefault();
                }
            }
            if (lookupRepository.isReportValid(incidentReport) && !lookupRepository.isClaimSubmitted() && !this.injury.Saved) {
                if (injury.SubmitWCCYNEmpty == null && injury.SubmitWCCYN == null) {
                    applySubmitWccDefault();
                }
            }
            // Contact name and phone come from the current location only while the
            // "incident_employee_screen" cache key is absent. Once it is present, the values
            // already on the injury are kept.
            if (!ObjectCache.getInstance().contains("incident_employee_screen")) {
                this.injury.HealthSafetyWCContactName = LocationManager.getInstance().getCurrentLocation().EmployerWCContactName;
                this.injury.TelephoneNumber = LocationManager.getInstance().getCurrentLocation().EmployerTelephoneNumber;
            }
            Boolean submitWcc = this.injury.SubmitWCCYN;
            if (submitWcc != null && submitWcc) {
                if (employeeInvolved != null && employeeInvolved.EmployeeInvolved != null) {
                    EmployeeEntityByLocation location = IncidentDataManager.getInstance().findEmployeeByLocation(this.employeeInvolved.EmployeeInvolved);
                    // If no employee record exists for the involved employee, nothing below is
                    // filled. The location-based contact fields above have already been set by
                    // then.
                    if (location == null) {
                        return;
                    }
                    // Each string field is copied only when it is null or empty, and each
                    // non-string field only when it is null. A value the user already entered is
                    // never overwritten.
                    if (TextUtils.isEmpty(this.injury.EmployeeSSN) || this.injury.EmployeeSSN == null) {
                        this.injury.EmployeeSSN = location.SocialSecurityNumber;
                    }
                    if (injury.EmployeeDOB == null) {
                        injury.EmployeeDOB = location.DateOfBirth;
                    }
                    if (TextUtils.isEmpty(injury.EmployeeHomeAddress) || this.injury.EmployeeHomeAddress == null) {
                        this.injury.EmployeeHomeAddress = location.EmpAddress;
                    }
                    if (TextUtils.isEmpty(this.injury.EmployeeCity) || this.injury.EmployeeCity == null) {
                        this.injury.EmployeeCity = location.EmpCity;
                    }
                    if (injury.EmployeeStateID == null) {
                        injury.EmployeeStateID = location.EmpStateID;
                    }
                    if (TextUtils.isEmpty(injury.EmployeeZip) || this.injury.EmployeeZip == null) {
                        this.injury.EmployeeZip = location.EmpZip;
                    }
                    if (TextUtils.isEmpty(this.injury.EmployeeHomePhoneNumber) || this.injury.EmployeeHomePhoneNumber == null) {
                        this.injury.EmployeeHomePhoneNumber = location.EmpPhone;
                    }
                    if (injury.MaritalStatusID == null) {
                        injury.MaritalStatusID = location.MaritalStatus;
                    }
                    if (injury.CurrentWeeklyWage == null) {
                        injury.CurrentWeeklyWage = location.WeeklyWage;
                    }
                    if (injury.HoursWorkedPerWeek == null) {
                        injury.HoursWorkedPerWeek = location.HoursPerWeek;
                    }
                    if (injury.DaysWorkedPerWeek == null) {
                        injury.DaysWorkedPerWeek = location.DaysPerWeek;
                    }
                    if (injury.StateHired == null) {
                        injury.StateHired = location.StateHired;
                    }
                    if (TextUtils.isEmpty(injury.SupervisorPhone) || this.injury.SupervisorPhone == null) {
                        this.injury.SupervisorPhone = location.SupervisorPhone;
                    }
                    if (TextUtils.isEmpty(this.injury.EmployerFEINNumber) || this.injury.EmployerFEINNumber == null) {
                        this.injury.EmployerFEINNumber = location.FEIN;
                    }
                    if (TextUtils.isEmpty(this.injury.EmployerName) || this.injury.EmployerName == null) {
                        this.injury.EmployerName = location.EmployerName;
                    }
                }
            }
        }
    }

    private void applyEmployerContactRequirements() {
        Long moduleId = 15L;
        healthSafetyContactControl.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_WCC_HEALTHSAFETYCONTACTNAME_MANDATORY_YN", moduleId, false));
        employerPhoneControl.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_WCC_EMPLOYER_TELEPHONENUMBER_MANDATORY_YN", moduleId, false));
        // FEIN and employer name visibility changes only while the contact control is visible.
        // Otherwise they keep their previous state.
        if (!this.healthSafetyContactControl.getHidden()) {
            employerFein.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRIMSFEINNumberYN", moduleId, true));
            employerName.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("IMSEmployerNameYN", moduleId, true));
        }
    }

    private void applyCaseInvolvedVisibility() {
        caseInvolvedInjury.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("CaseInvolvedInjuryYN", 15L, true));
        // Refreshes the layout so the visibility change shows at once.
        formRegistry.refreshLayout();
    }

    private void applyCompanyNurseVisibility() {
        // This acts only on a visible control, so it can hide the nurse-called field but never
        // show it again.
        if (!companyNurseCalledControl.getHidden()) {
            boolean showNurseCalled = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMSCompanyNurseCalledYN", 15L, true);
            boolean showNurseCalledNonUs = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMSCompanyNurseCalledExplainNonUSYN", 15L, true);
            if (!IncidentDataManager.getInstance().isNonUsLocation()) {
                companyNurseCalledControl.setHidden(!showNurseCalled);
            } else {
                companyNurseCalledControl.setHidden(!(showNurseCalled && showNurseCalledNonUs));
            }
        }
    }

    // Enables the claim fields only while the claim is editable and not yet submitted.
    private void updateClaimFieldsEnabled() {
        // The status match ignores case. A null ClaimStatus counts as not submitted, because the
        // literal is the receiver.
        boolean submitted = "Submitted".equalsIgnoreCase(injury.ClaimStatus);
        boolean enabled = canEdit && !submitted && canEditClaim();
        submitWccControl.setEnabled(enabled);
        updateSubmitWccEnabled(enabled);
        employeeSsnControl.setEnabled(enabled);
        homeAddressControl.setEnabled(enabled);
        cityControl.setEnabled(enabled);
        stateControl.setEnabled(enabled);
        zipControl.setEnabled(enabled);
        homePhoneControl.setEnabled(enabled);
        weeklyWageControl.setEnabled(enabled);
        hoursPerWeekControl.setEnabled(enabled);
        daysPerWeekControl.setEnabled(enabled);
        // Name, birth date and marital status are only switched when they are currently enabled. A
        // control disabled elsewhere stays disabled even when enabled is true.
        if (employeeNameControl.getEnabled()) {
            employeeNameControl.setEnabled(enabled);
        }
        if (birthDateControl.getEnabled()) {
            birthDateControl.setEnabled(enabled);
        }
        if (maritalStatusControl.getEnabled()) {
            maritalStatusControl.setEnabled(enabled);
        }
        stateHiredControl.setEnabled(enabled);
        // While the submit control is disabled, any value other than "YES" is forced to FALSE. A
        // disabled control therefore never holds a blank or ambiguous answer.
        if (!submitWccControl.getEnabled() && !"YES".equalsIgnoreCase(submitWccControl.getValue())) {
            submitWccControl.setValue(Boolean.FALSE);
        }
        // Every control in these five sections gets the same enabled flag. Each section must exist
        // in the registry, or this throws.
        ArrayList<Control> employerControls = formRegistry.getSection("EMPLOYER_INFORMATION").controls;
        ArrayList<Control> injuryControls = formRegistry.getSection("INJURY_INFORMATION").controls;
        ArrayList<Control> medicalControls = formRegistry.getSection("MEDICAL_INFORMATION").controls;
        ArrayList<Control> commentControls = formRegistry.getSection("ADDITIONAL_COMMENTS_AND_INFORMATION").controls;
        ArrayList<Control> preparedByControls = formRegistry.getSection("REPORT_PREPARED_BY").controls;
        ArrayList<Control> list = new ArrayList<>();
        list.addAll(employerControls);
        list.addAll(injuryControls);
        list.addAll(medicalControls);
        list.addAll(commentControls);
        list.addAll(preparedByControls);
        for (Control control : list) {
            control.setEnabled(enabled);
        }
        // When the employee is not yet saved and has no submit answer, the answer defaults to
        // FALSE and the WCC section is hidden. employeeInvolved is dereferenced here and must be
        // non-null.
        if (!hasSubmitWccValue() && isWccAvailable() && !AppUtils.isTrue(employeeInvolved.Saved)) {
            submitWccControl.setValue(Boolean.FALSE);
            setWccSectionVisible(false);
        }
    }

    private void applyIncidentDetailVisibility() {
        // prepareActivityControls runs before the visibility settings are applied to the activity
        // controls.
        prepareActivityControls();
        Long moduleId = 15L;
        boolean showActivity = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_EMPLOYEE_ACTIVITY", moduleId, true);
        boolean showActivityNonUs = ModuleSyncManager.getInstance().getBooleanSetting("INJEmployeeActivityNonUSDisplayYN", moduleId, true);
        if (!IncidentDataManager.getInstance().isNonUsLocation()) {
            employeeActivity.setHidden(!showActivity);
        } else {
            employeeActivity.setHidden(!showActivity || !showActivityNonUs);
        }
        boolean showObject = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_OBJECT_INVOLVED", moduleId, true);
        boolean showObjectNonUs = ModuleSyncManager.getInstance().getBooleanSetting("INJObjectInvolvedNonUSDisplayYN", moduleId, true);
        if (!IncidentDataManager.getInstance().isNonUsLocation()) {
            objectInvolved.setHidden(!showObject);
        } else {
            objectInvolved.setHidden(!showObject || !showObjectNonUs);
        }
        specificWorkActivity.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_SPECIFIC_WORK_ACTIVITY", moduleId, true));
        isNeedlestickInjury.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_NEEDLESTICK_INJURY", moduleId, true));
        // Outside the US the needlestick question is always hidden, whatever the setting says.
        if (IncidentDataManager.getInstance().isNonUsLocation()) {
            isNeedlestickInjury.setHidden(true);
        }
        // A hidden needlestick question has its answer cleared and its type, brand and description
        // hidden, so no earlier answer stays on the form.
        if (isNeedlestickInjury.getHidden()) {
            isNeedlestickInjury.setValueId(null);
            needlestickTypeControl.setHidden(true);
            needlestickBrandControl.setHidden(true);
            needlestickDescriptionControl.setHidden(true);
        }
        if (IncidentDataManager.getInstance().isNonUsLocation()) {
            applyNonUsFieldVisibility(amputation);
        }
        // A hidden amputation question hides both detail controls. Otherwise the details follow
        // the stored AmputationYN, when there is one.
        if (amputation.getHidden()) {
            amputationDetail.setHidden(true);
            oshaContactDetails.setHidden(true);
        } else {
            if (injury != null) {
                Long amputationValue = injury.AmputationYN;
                if (amputationValue != null) {
                    updateAmputationDetails(amputationValue);
                }
            }
        }
        boolean showTreatment = ModuleSyncManager.getInstance().getBooleanSetting("INJInitialTreatmentYN", moduleId, true);
        boolean showTreatmentNonUs = ModuleSyncManager.getInstance().getBooleanSetting("INJInitialTreatmentNonUSYN", moduleId, true);
        if (!IncidentDataManager.getInstance().isNonUsLocation()) {
            initialTreatmentControl.setHidden(!showTreatment);
        } else {
            initialTreatmentControl.setHidden(!showTreatment || !showTreatmentNonUs);
        }
        boolean showDrugTest = ModuleSyncManager.getInstance().getBooleanSetting("INJDrugTestingPerformedYN", moduleId, true);
        boolean showDrugTestNonUs = ModuleSyncManager.getInstance().getBooleanSetting("INJDrugTestingPerformedNonUSYN", moduleId, true);
        if (!IncidentDataManager.getInstance().isNonUsLocation()) {
            drugTestSelect.setHidden(!showDrugTest);
        } else {
            drugTestSelect.setHidden(!showDrugTest || !showDrugTestNonUs);
        }
        // The detail is only hidden here, never shown. When the select is visible, the detail
        // keeps its current state.
        if (drugTestSelect.getHidden()) {
            drugTestingDetail.setHidden(drugTestSelect.getHidden());
        }
        seriousInjuryControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("SeriousInjuryorFatalityYN", moduleId, true));
    }

    private void maskControlValue(Control control, boolean mask) {
        // The payload is set only when masking is requested and a value exists. It is never
        // cleared here, although values are refreshed in every case.
        if (mask && control.getValueId() != null) {
            control.payload = "password";
        }
        formRegistry.refreshValues();
    }

    private void applyClaimRequirements() {
        // Nothing changes while the contact control is hidden. The claim fields keep their
        // previous visibility and requirement.
        if (!healthSafetyContactControl.getHidden()) {
            workersCompClaim.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMSWCCWorkersCompClaimYN", 15L, true));
            claimWorkRelatedControl.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("WRIMSClaimWorkRelatedMandatoryYN", 15L, false));
            jurisdictionState.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("IMSJurisdictionStateYN", 15L, true));
            lostTimeControl.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("WRIMSEmpLostTimeFromWorkMandatoryYN", 15L, false));
            fullDayOutControl.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("WRIMSFullDayOutMandatoryYN", 15L, false));
            returnedToWorkControl.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("WRIMSEmpReturnedToWorkMandatoryYN", 15L, false));
            dateReturnedToWork.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("WRIMSDateReturnedToWorkMandatoryYN", 15L, false));
            estimatedReturnDateControl.setRequired(ModuleSyncManager.getInstance().getBooleanSetting("WRIMSEmpEstimatedReturnDateMandatoryYN", 15L, false));
        }
    }
}

package app.incident;

import app.util.AppUtils;

import android.app.AlertDialog;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentVehicleEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.ui.main.AttachmentFragment2;

import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.SecurityProvider;

import java.util.ArrayList;
import java.util.Date;

import app.incident2.IncidentDataManager;

/**
 * Binds the employee section's form controls by key and sets their visibility, required state and
 * defaults from module settings, permissions and the loaded report, injury and vehicle records.
 */
public class IncidentEmployeeFragment extends AttachmentFragment2 {
    private Control homeAddress;
    private Control employerTelephone;
    private Control city;
    private Control employerFein;
    private Control state;
    private Control employerName;
    private Control postalCode;
    private Control workersCompClaim;
    private Control homePhone;
    private Control claimWorkRelated;
    private Control maritalStatus;
    private Control jurisdictionState;
    private Control typeOfEmployment;
    private Control fatalityResult;
    private Control currentWeeklyWage;
    private Control dateFatalityOccurred;
    private Control hoursWorkedPerWeek;
    private Control loseAnyTimeFromWork;
    private Control daysWorkedPerWeek;
    private Control firstFullDayOut;
    private Control stateHired;
    private Control knowLastWorkedDate;
    private Control furtherClassifyContractEmployee;
    private Control dateEmployeeLastWorked;
    private Control typeOfClientPersonnel;
    private Control hasReturnedToWork;
    private Control clientCompany;
    private Control dateReturnedToWork;
    private Control contractorName;
    private Control estimatedReturnToWork;
    private Control subContractorName;
    private Control returnToWorkStatus;
    private Control salaryContinue;
    private Control sentToHospital;
    private Control dateOfIncident;
    private Control initialMedicalTreatment;
    private Control timeOfIncident;
    private Control claimValidity;
    private Control treatedOffsite;
    private Control provideDetails;
    private Control explainWhy;
    private Control fcaRequirement;
    private Control hospitalization;
    private Control seriousInjury;
    private Control oshaContacted;
    private Control reportPreparedByName;
    private Control oshaContactDetails;
    private Control reportPreparedByTitle;
    private Control natureOfInjury;
    private Control reportPreparedByPhone;
    private Control natureOther;
    private Control contractor;
    /**
     * Position of the current employee within incidentReport.employeesInvolved.
     */
    private Integer employeeIndex;
    private Control causeOfInjury;
    private Control treatedOffsiteDetails;
    private IncidentReportEntity incidentReport;
    private Control causeOther;
    private Control employeePayRate;
    private Control injuredBodyPart;
    private Long pendingId;
    private Control bodyPartOther;
    private IncidentVehicleEntity incidentVehicle;
    private IncidentInjuryEntity injury;
    private Control employeeActivity;
    private IncidentDataManager lookupRepository;
    private Control harmingObject;
    private boolean isLoaded;
    private Control specificWorkActivity;
    private Control needlestickInjury;
    private Control employeeType;
    private Control needlestickType;
    private Control likeToSubmitVehicleClaim;
    private Control needlestickBrand;
    private Control submitWorkersCompClaim;
    private Control needlestickModel;
    private Control employee;
    private Control initialTreatment;
    private Control employeeNameLast;
    private Control drugTesting;
    private Control employeeNameFirst;
    private Control initialTreatmentExplain;
    private ArrayList employeesInvolved;
    private Control employeeNameMi;
    private Control classifySeverity;
    private ArrayList documentList;
    private Control employeeNamePrefix;
    private Control caseWorkRelated;
    private Control nonWorkRelatedDetails;
    private Control employeeId;
    private Control chronicInjury;
    private Control employeeSsn;
    private Control resultedInFatality;
    private Control dateOfBirth;
    private Control caseClassification;
    private Control employeeGender;
    private Control dateReported;
    private Control jobTitle;
    private Control dateFirstAidProvided;
    private Control employeeHireDate;
    private Control dateOtherRecordable;
    private Control employeeDepartment;
    private Control firstDayRestrictedDuty;
    private Control employeeSupervisor;
    private Control firstDayLostTime;
    private Control supervisorEmail;
    private Control caseSeverityFatality;
    private Control supervisorPhone;
    private Control wcContactName;
    private boolean initialized;
    public String pendingContractorName;

    /**
     * Every other method dereferences these fields, so this must run before any of them. The
     * department setting must also be non-null for the filter built below.
     */
    private void initControls() {
        employeeType = formRegistry.getControl("EMPLOYEE_TYPE");
        likeToSubmitVehicleClaim = formRegistry.getControl("LIKE_TO_SUBMIT_A_VEHICLE_CLAIM");
        submitWorkersCompClaim = formRegistry.getControl("SUBMIT_WORKERS_COMPENSATION_CLAIM");
        employee = formRegistry.getControl("EMPLOYEE");
        (employeeNameLast = formRegistry.getControl("EMPLOYEE_NAME_LAST")).payload4 = "RESTRICT";
        (employeeNameFirst = formRegistry.getControl("EMPLOYEE_NAME_FIRST")).payload4 = "RESTRICT";
        (employeeNameMi = formRegistry.getControl("EMPLOYEE_NAME_MI")).payload4 = "RESTRICT";
        employeeNamePrefix = formRegistry.getControl("EMPLOYEE_NAME_PREFIX");
        employeeId = formRegistry.getControl("EMPLOYEE_ID");
        employeeSsn = formRegistry.getControl("EMPLOYEE_SOCIAL_SECURITY_NUMBER");
        dateOfBirth = formRegistry.getControl("DATE_OF_BIRTH");
        employeeGender = formRegistry.getControl("EMPLOYEE_GENDER");
        (jobTitle = formRegistry.getControl("JOB_TITLE")).payload4 = "RESTRICT";
        employeeHireDate = formRegistry.getControl("EMPLOYEE_HIRE_DATE");
        employeeDepartment = formRegistry.getControl("EMPLOYEE_DEPARTMENT");
        // Restrict the department lookup to the configured department types
        String s = ModuleSyncManager.getInstance().getString(employeeDepartment.getId(), 15L);
        // The setting is a comma-separated list that becomes a quoted IN list, so "A,B" yields
        // Type in('A','B'). A single value "A" yields Type in('A').
        employeeDepartment.getSource().filter = "Type in('" + s.replace(",", "','") + "')";
        // Distinct keeps the filtered lookup from listing repeated entries.
        employeeDepartment.getSource().distinct = true;
        employeeSupervisor = formRegistry.getControl("EMPLOYEE_SUPERVISOR");
        supervisorEmail = formRegistry.getControl("SUPERVISOR_EMIAL");
        supervisorPhone = formRegistry.getControl("SUPERVISOR_PHONENUMBER");
        homeAddress = formRegistry.getControl("HOME_ADDRESS");
        city = formRegistry.getControl("CITY");
        state = formRegistry.getControl("STATE");
        postalCode = formRegistry.getControl("POSTAL_CODE");
        homePhone = formRegistry.getControl("HOME_PHONENUMBER");
        maritalStatus = formRegistry.getControl("MARITAL_STATUS");
        typeOfEmployment = formRegistry.getControl("TYPE_OF_EMPLOYMENT");
        (currentWeeklyWage = formRegistry.getControl("CURRENT_WEEKLY_WAGE")).payload = "number_decimal_withoutSigned";
        (hoursWorkedPerWeek = formRegistry.getControl("HOURS_WORKED_PER_WEEK")).payload = "number_decimal_withoutSigned";
        (daysWorkedPerWeek = formRegistry.getControl("DAYS_WORKED_PER_WEEK")).payload = "number";
        stateHired = formRegistry.getControl("STATE_HIRED");
        furtherClassifyContractEmployee = formRegistry.getControl("FURTHER_CLASSIFY_UNSUPERVISED_CONTRACT_EMPLOYEE");
        typeOfClientPersonnel = formRegistry.getControl("TYPE_OF_CLIENT_PERSONNEL");
        clientCompany = formRegistry.getControl("CLIENT_COMPANY");
        contractorName = formRegistry.getControl("NAME_OF_CONTRACTOR");
        subContractorName = formRegistry.getControl("NAME_OF_SUB_CONTRACTOR");
        salaryContinue = formRegistry.getControl("WILL_EMPLOYEE_SALARY_CONTINUE");
        dateOfIncident = formRegistry.getControl("DATE_OF_INCIDENT_EMPLOYER");
        timeOfIncident = formRegistry.getControl("TIME_OF_INCIDENT_EMPLOYER");
        treatedOffsite = formRegistry.getControl("WAS_EMPLOYEE_TREATED_OFFSITE");
        explainWhy = formRegistry.getControl("EXPLAIN_WHY");
        hospitalization = formRegistry.getControl("INCIDENT_INVOLVE_PATIENT_HOSPITALIZATION");
        oshaContacted = formRegistry.getControl("HAS_OSHA_HAS_BEEN_CONTACTED");
        oshaContactDetails = formRegistry.getControl("OSHA_CONTACT_DETAILS");
        natureOfInjury = formRegistry.getControl("NATURE_OF_ILLNESS_INJURY");
        natureOther = formRegistry.getControl("NATURE_OTHERS");
        causeOfInjury = formRegistry.getControl("CAUSE_OF_ILLNESS_INJURY");
        causeOther = formRegistry.getControl("CAUSE_OTHERS");
        bodyPartOther = formRegistry.getControl("BODY_PARTS_OTHERS");
        (employeeActivity = formRegistry.getControl("WHAT_WAS_THE_EMPLOYEE_DOING")).payload4 = "RESTRICT";
        (harmingObject = formRegistry.getControl("WHAT_OBJECT_OR_SUBSTANCE_DIRECTLY_HARMED")).payload4 = "RESTRICT";
        specificWorkActivity = formRegistry.getControl("SPECIFIC_WORK_ACTIVITY_WHEN_THE_INCIDENT_OCCURRED");
        needlestickInjury = formRegistry.getControl("IS_THIS_A_NEEDLESTICK_INJURY");
        (needlestickType = formRegistry.getControl("NEEDLESTICK_TYPE")).payload4 = "RESTRICT";
        (needlestickBrand = formRegistry.getControl("NEEDLESTICK_BRAND")).payload4 = "RESTRICT";
        (needlestickModel = formRegistry.getControl("NEEDLESTICK_MODEL")).payload4 = "RESTRICT";
        initialTreatment = formRegistry.getControl("IDENTIFY_INITIAL_TREATMENT");
        drugTesting = formRegistry.getControl("WAS_DRUG_TESTING_PERFORMED");
        initialTreatmentExplain = formRegistry.getControl("INITIAL_TREATMENT_EXPLAIN_WHY");
        classifySeverity = formRegistry.getControl("CLASSIFY_SEVERITY");
        caseWorkRelated = formRegistry.getControl("WAS_THE_CASE_WORK_RELATED");
        chronicInjury = formRegistry.getControl("DID_THIS_CASE_INVOLVE_CHRONIC_INJURY");
        resultedInFatality = formRegistry.getControl("DID_INCIDENT_RESULT_IN_FATALITY");
        caseClassification = formRegistry.getControl("CLASSIFICATION_OF_CASE");
        dateReported = formRegistry.getControl("DATE_REPORTED");
        dateFirstAidProvided = formRegistry.getControl("DATE_FIRST_AID_PROVIDED");
        dateOtherRecordable = formRegistry.getControl("DATE_OTHER_RECORDABLE_CASE_OCCURRED");
        firstDayRestrictedDuty = formRegistry.getControl("FIRST_DAY_OF_RESTRICTED_DUTY");
        firstDayLostTime = formRegistry.getControl("FIRST_DAY_OF_LOST_TIME");
        caseSeverityFatality = formRegistry.getControl("CASE_SEVERITY_FATALITY_OCCURRED");
        wcContactName = formRegistry.getControl("WC_CONTACT_NAME");
        employerTelephone = formRegistry.getControl("EMPLOYER_TELEPHONE_NUMBER");
        employerFein = formRegistry.getControl("EMPLOYER_FEIN_NUMBER");
        employerName = formRegistry.getControl("EMPLOYER_NAME");
        workersCompClaim = formRegistry.getControl("WORKERS_COMP_CLAIM");
        claimWorkRelated = formRegistry.getControl("Is_THIS_CLAIM_WORK_RELATED");
        jurisdictionState = formRegistry.getControl("JURISDICTION_STATE");
        fatalityResult = formRegistry.getControl("INCIDENT_RESULT_IN_A_FATALITY");
        dateFatalityOccurred = formRegistry.getControl("DATE_FATALITY_OCCURRED");
        loseAnyTimeFromWork = formRegistry.getControl("EMPLOYEE_LOSE_ANY_TIME_FROM_WORK");
        firstFullDayOut = formRegistry.getControl("WHAT_WAS_THE_FIRST_FULL_DAY_OUT");
        knowLastWorkedDate = formRegistry.getControl("KNOW_THE_DATE_EMPLOYEE_LAST_WORKED");
        dateEmployeeLastWorked = formRegistry.getControl("DATE_EMPLOYEE_LAST_WORKED");
        hasReturnedToWork = formRegistry.getControl("HAS_THE_EMPLOYEE_RETURNED_TO_WORK");
        dateReturnedToWork = formRegistry.getControl("DATE_RETURNED_TO_WORK");
        estimatedReturnToWork = formRegistry.getControl("ESTIMATED_RETURN_TO_WORK_DATE");
        returnToWorkStatus = formRegistry.getControl("RETURN_TO_WORK_STATUS");
        sentToHospital = formRegistry.getControl("WAS_EMPLOYEE_SENT_TO_HOSPITAL");
        initialMedicalTreatment = formRegistry.getControl("INITIAL_MEDICAL_TREATMENT");
        claimValidity = formRegistry.getControl("VALIDITY_OF_THE_CLAIM");
        provideDetails = formRegistry.getControl("PROVIDE_THE_DETAILS");
        injuredBodyPart = formRegistry.getControl("INJURED_BODY_PART");
        fcaRequirement = formRegistry.getControl("DOES_THIS_MEET_FCA_REQ_FOR_FAI_CLASSIFICATION");
        seriousInjury = formRegistry.getControl("COULD_CAUSED_SERIOUS_INJURY");
        reportPreparedByName = formRegistry.getControl("REPORT_PREPARED_BY_NAME");
        reportPreparedByTitle = formRegistry.getControl("REPORT_PREPARED_BY_TITLE");
        reportPreparedByPhone = formRegistry.getControl("REPORT_PREPARED_BY_PHONE_NUMBER");
        treatedOffsiteDetails = formRegistry.getControl("EMPLOYEE_TREATED_OFFSITE_DETAILS");
        contractor = formRegistry.getControl("CONTRACTOR");
        employeePayRate = formRegistry.getControl("EMPLOYEE_PAY_RATE");
        (nonWorkRelatedDetails = formRegistry.getControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS")).payload4 = "RESTRICT";
    }

    private void updateReportPreparedByRequired() {
        // The three report-preparer fields are always required or optional together; a missing
        // setting makes them optional.
        if (ModuleSyncManager.getInstance().getBoolean("WCCReportPreparedbyMandatoryYN", 15L, false)) {
            reportPreparedByName.setRequired(true);
            reportPreparedByTitle.setRequired(true);
            reportPreparedByPhone.setRequired(true);
        } else {
            reportPreparedByName.setRequired(false);
            reportPreparedByTitle.setRequired(false);
            reportPreparedByPhone.setRequired(false);
        }
    }

    private void hideOshaContactFields(Long l) {
        // This only ever hides the two OSHA fields and never re-shows them. A later call with
        // another value leaves them hidden.
        if (IncidentDataManager.getInstance().isAlternateWorkflow() && l != null && l.longValue() == 1000L) {
            oshaContacted.setHidden(true);
            oshaContactDetails.setHidden(true);
            formRegistry.notifyChanged();
        }
    }

    private void updateEmployeeIdRequired() {
        boolean alternateWorkflow = IncidentDataManager.getInstance().isAlternateWorkflow();
        Long moduleId = 9L;
        boolean required = true;
        // In the alternate workflow, type 1001 is always required and type 1004 follows
        // IsEmployeeIdMandatory alone. Any other type value leaves the current required state
        // untouched on both paths.
        if (alternateWorkflow) {
            if ("1001".equals(employeeType.getValueId())) {
                employeeId.setRequired(true);
            } else if ("1004".equals(employeeType.getValueId())) {
                employeeId.setRequired(ModuleSyncManager.getInstance().getBoolean("IsEmployeeIdMandatory", moduleId, false));
            }
        } else if ("1001".equals(employeeType.getValueId())) {
            employeeId.setRequired(ModuleSyncManager.getInstance().getBoolean("WRAIMS_Employee_Id_Mandatory_YN", 15L, false));
        } else if ("1004".equals(employeeType.getValueId())) {
            boolean wraimsMandatory = ModuleSyncManager.getInstance().getBoolean("WRAIMS_Employee_Id_Mandatory_YN", 15L, false);
            boolean employeeIdMandatory = ModuleSyncManager.getInstance().getBoolean("IsEmployeeIdMandatory", moduleId, false);
            // Required only when both the WRAIMS flag and IsEmployeeIdMandatory are true. Any
            // other combination clears the requirement, because the local required is always true.
            employeeId.setRequired(!wraimsMandatory || !employeeIdMandatory ? false : required);
        }
    }

    private void applyAmputationSettings(Control control) {
        ModuleSyncManager settings = ModuleSyncManager.getInstance();
        Long moduleId = 15L;
        boolean show = settings.getBoolean("ShowAmputationNonUSYN", moduleId, false);
        boolean mandatory = ModuleSyncManager.getInstance().getBoolean("MandateAmputationNonUSYN", moduleId, false);
        // Visibility and required are set independently, so a hidden control can still be marked
        // required if only the mandate setting is on.
        control.setHidden(!show);
        control.setRequired(mandatory);
        // The registry is notified before the control's section is refreshed.
        formRegistry.notifyChanged();
        formRegistry.refreshSection(control.getId());
    }

    private void updateTypeOfEmploymentVisibility() {
        boolean show = ModuleSyncManager.getInstance().getBoolean("WRIMSTypeofEmploymentYN", 15L, true);
        // The setting defaults to true, which shows the field. When it is off, the field is shown
        // only while the workers' comp question is visible and answered true.
        if (show) {
            typeOfEmployment.setHidden(!show);
        } else if (!submitWorkersCompClaim.getHidden() && AppUtils.isTrue(submitWorkersCompClaim.getBooleanValue())) {
            typeOfEmployment.setHidden(false);
        } else {
            typeOfEmployment.setHidden(true);
        }
    }

    private void showNonWorkRelatedConfirmation() {
        Control control = formRegistry.getControl("OSHA_WARNING_TEXT");
        // The warning control is looked up here so the OK handler receives it. The title and
        // buttons come from label module 9, while the message comes from module 15.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LabelManager labels = LabelManager.getInstance();
        Integer labelModule = 9;
        builder.setTitle(labels.getLabel("lblConfirm", labelModule))
                .setMessage(LabelManager.getInstance().getLabel("lblClassifythisincidentaNonWorkRelatedincident", Integer.valueOf(15)))
                .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", labelModule), (di, i) -> onNonWorkRelatedConfirmed(control, di, i))
                .setNegativeButton(LabelManager.getInstance().getLabel("lblCancel", labelModule), (di, i) -> onNonWorkRelatedCancelled(di, i)).show();
    }

    private void updatePrefixAndClassificationVisibility() {
        ModuleSyncManager settings = ModuleSyncManager.getInstance();
        Long moduleId = 15L;
        // Both settings default to true, so a missing setting leaves the control shown.
        employeeNamePrefix.setHidden(!settings.getBoolean("WRAIMS_INJURED_ILL_PERSON_SUFFIX", moduleId, true));
        furtherClassifyContractEmployee.setHidden(!ModuleSyncManager.getInstance().getBoolean("WRAIMSFurtherClassifyUnsupervisedContractEmployeeYN", moduleId, true));
        // When further classification is turned off, both client fields are hidden and the
        // contractor fields are recomputed. Otherwise classification is reapplied with 1001.
        if (furtherClassifyContractEmployee.getHidden()) {
            typeOfClientPersonnel.setHidden(true);
            clientCompany.setHidden(true);
            updateContractorFields();
        } else {
            applyFurtherClassification(1001L);
        }
    }

    private void updateCaseSeverity() {
        // A saved report gets the status-aware rules below. An unsaved one falls back to the plain
        // permission check. Without the permission the section stays hidden either way.
        if (AppUtils.isTrue(incidentReport.Saved)) {
            boolean hasPermission = SecurityProvider.getInstance().hasPermission(151113L, 15L, 156536L);
            boolean hidden = true;
            if (hasPermission) {
                if (AppUtils.isEqual(incidentReport.DetailReportStatus, 1000L)) {
                    // employeeIndex must be a valid index into incidentReport.employeesInvolved
                    // and non-null, or this lookup throws. A saved employee row shows the section
                    // only while a transfer is in progress or pending, the report has Injury set,
                    // and the transfer is not yet approved. An unsaved row always shows it.
                    if (AppUtils.isEqual(((BaseEntity) incidentReport.employeesInvolved.get(employeeIndex)).Saved, Boolean.TRUE)) {
                        IncidentReportEntity report = incidentReport;
                        if ((report.incidentTransferring || lookupRepository.isTransferPending(report)) && incidentReport.Injury && !lookupRepository.isTransferApproved()) {
                            hidden = false;
                        }
                    } else {
                        hidden = false;
                    }
                } else if (!AppUtils.isEqual(incidentReport.DetailReportStatus, 1001L) && !AppUtils.isEqual(incidentReport.DetailReportStatus, 1002L)
                        || IncidentDataManager.getInstance().getDetailReports(incidentReport.EntityId).size() <= 0
                        && AppUtils.isTrue(incidentReport.Saved)) {
                    hidden = false;
                }
            }
            formRegistry.setSectionHidden("CASE_SEVERITY", hidden);
        } else {
            updateCaseSeverityByPermission();
        }
    }

    private void updateTreatedOffsiteVisibility() {
        ModuleSyncManager settings = ModuleSyncManager.getInstance();
        Long moduleId = 15L;
        treatedOffsite.setHidden(!settings.getBoolean("WRAIMS_INCIDENT_EMERGENCY_SERVICE_CONTACTED", moduleId, true));
        if (treatedOffsite.getHidden()) {
            // Hiding the offsite question also hides both dependent fields so they cannot be left
            // visible on their own.
            explainWhy.setHidden(true);
            treatedOffsiteDetails.setHidden(true);
        } else {
            IncidentInjuryEntity currentInjury = this.injury;
            if (currentInjury != null) {
                Boolean treatedOffSite = currentInjury.EmpTreatedOffSiteYN;
                // The value is seeded from the injury only when the stored flag is non-null. The
                // details field's visibility is also updated only in that case.
                if (treatedOffSite != null) {
                    treatedOffsite.setValueId(AppUtils.toYesNo(treatedOffSite));
                    treatedOffsiteDetails.setHidden(!ModuleSyncManager.getInstance().getBoolean("WhereEmployeeTreatedYN", moduleId, true));
                }
            }
            // Explain-why is shown for any answer other than YES, including no answer at all.
            explainWhy.setHidden("YES".equals(treatedOffsite.getValueId()));
        }
        // Treatment fields are updated on every path, after the offsite answer is settled.
        updateTreatmentFields();
    }

    private void updateCaseSeverityByPermission() {
        // The section is shown exactly when the user holds this permission.
        formRegistry.setSectionHidden("CASE_SEVERITY", !SecurityProvider.getInstance().hasPermission(151113L, 15L, 156536L));
    }

    private void updateAdditionalCommentsVisibility() {
        // The setting defaults to true, so the section is shown unless it is turned off.
        formRegistry.setSectionHidden("ADDITIONAL_COMMENTS_AND_INFORMATION", !ModuleSyncManager.getInstance().getBoolean("WRAIMS_ADDITIONAL_DETAIL_YN", 15L, true));
    }

    /**
     * Sets visibility of the incident date and time from the setting and the workers' comp answer.
     */
    private void updateDateTimeReported() {
        boolean show = ModuleSyncManager.getInstance().getBoolean("WRAIMS_INCIDENT_DATETIMEREPORTEDTOMANAGEMENT_SPI", 15L, true);
        // With the setting on, the date is shown. With it off, the date is shown only when the
        // workers' comp question is visible and the injury's SubmitWCCYN is true (setHidden(show)
        // is setHidden(false) here). Otherwise it is hidden.
        if (AppUtils.isEqual(show, Boolean.TRUE)) {
            dateOfIncident.setHidden(!show);
        } else if (!submitWorkersCompClaim.getHidden()) {
            // injury must be non-null whenever the workers' comp question is visible and the
            // setting is off.
            Boolean submitWcc = injury.SubmitWCCYN;
            if (submitWcc != null && submitWcc) {
                dateOfIncident.setHidden(show);
            } else {
                dateOfIncident.setHidden(!show);
            }
        } else {
            dateOfIncident.setHidden(!show);
        }
        // A visible date with no value is seeded with the current moment, so calling this again
        // never overwrites a date already entered.
        if (!dateOfIncident.getHidden() && dateOfIncident.getDateValue() == null) {
            dateOfIncident.setValue(new Date());
        }
        // Time always follows the date's visibility, so this must run after the date branch above.
        timeOfIncident.setHidden(dateOfIncident.getHidden());
    }

    private void updateWccRequiredFields() {
        ModuleSyncManager settings = ModuleSyncManager.getInstance();
        Long moduleId = 15L;
        // Every mandate here defaults to false, so a missing setting leaves the field optional.
        // Each call overwrites the previous required state in both directions.
        employeeSsn.setRequired(settings.getBoolean("WRAIMS_WCC_SSN_MANDATORY_YN", moduleId, false));
        dateOfBirth.setRequired(ModuleSyncManager.getInstance().getBoolean("WRAIMS_WCC_DOB_MANDATORY_YN", moduleId, false));
        supervisorPhone.setRequired(ModuleSyncManager.getInstance().getBoolean("WRAIMS_WCC_SUPERVISORPHONE_MANDATORY_YN", moduleId, false));
        homeAddress.setRequired(ModuleSyncManager.getInstance().getBoolean("WRAIMS_WCC_EMPADDRESS_MANDATORY_YN", moduleId, false));
        city.setRequired(ModuleSyncManager.getInstance().getBoolean("WRAIMS_WCC_EMPCITY_MANDATORY_YN", moduleId, false));
        state.setRequired(ModuleSyncManager.getInstance().getBoolean("WRAIMS_WCC_EMPSTATE_MANDATORY_YN", moduleId, false));
        postalCode.setRequired(ModuleSyncManager.getInstance().getBoolean("WRAIMS_WCC_EMPZIP_MANDATORY_YN", moduleId, false));
        homePhone.setRequired(ModuleSyncManager.getInstance().getBoolean("WRAIMS_WCC_EMPPHONE_MANDATORY_YN", moduleId, false));
        maritalStatus.setRequired(ModuleSyncManager.getInstance().getBoolean("WRIMSEmpMartialStatusMandatoryYN", moduleId, false));
        currentWeeklyWage.setRequired(ModuleSyncManager.getInstance().getBoolean("WRAIMS_WCC_CurrentWeeklyWage_MANDATORY_YN", moduleId, false));
        hoursWorkedPerWeek.setRequired(ModuleSyncManager.getInstance().getBoolean("WRIMSEmpHoursPerWeekMandatoryYN", moduleId, false));
        daysWorkedPerWeek.setRequired(ModuleSyncManager.getInstance().getBoolean("WRIMSEmpDaysPerWeekMandatoryYN", moduleId, false));
        stateHired.setRequired(ModuleSyncManager.getInstance().getBoolean("WRAIMS_WCC_EMPLOYEESTATEHIRED_MANDATORY_YN", moduleId, false));
        salaryContinue.setRequired(ModuleSyncManager.getInstance().getBoolean("WRIMSEmpSalaryContinueMandatoryYN", moduleId, false));
        // The hospitalization field's required flag is driven by the OSHAAmputationMandatoryYN
        // setting.
        hospitalization.setRequired(ModuleSyncManager.getInstance().getBoolean("OSHAAmputationMandatoryYN", moduleId, false));
    }

    /**
     * Clears the identity and contractor fields and returns them to their default visibility for a
     * vehicle report's employee.
     */
    private void resetVehicleEmployeeFields() {
        employee.setHidden(false);
        employeeId.setHidden(false);
        if (AppUtils.isTrue(incidentReport.Vehicle)) {
            jobTitle.setHidden(false);
            likeToSubmitVehicleClaim.setHidden(isVehicleClaimRelevant());
        }
        furtherClassifyContractEmployee.setHidden(true);
        employeeNameLast.setHidden(true);
        employeeNameFirst.setHidden(true);
        employeeNameMi.setHidden(true);
        employeeNamePrefix.setHidden(false);
        typeOfClientPersonnel.setHidden(true);
        clientCompany.setHidden(true);
        contractorName.setHidden(true);
        subContractorName.setHidden(true);
        contractor.setHidden(true);
        employee.setValueId(null);
        employeeId.setValueId(null);
        jobTitle.setValueId(null);
        employeeNameLast.setValueId(null);
        employeeNameFirst.setValueId(null);
        employeeNameMi.setValueId(null);
        employeeNamePrefix.setValueId(null);
        typeOfClientPersonnel.setValueId(null);
        clientCompany.setValueId(null);
        contractorName.setValueId(null);
        subContractorName.setValueId(null);
        contractor.setValueId(null);
        // The classification value is reset to 1001 even though its control is hidden just above.
        furtherClassifyContractEmployee.setValueId("1001");
        // The vehicle section is rebuilt only after all identity values are cleared, and only for
        // vehicle reports.
        if (AppUtils.isTrue(incidentReport.Vehicle)) {
            updateVehicleSection();
        }
    }

    private void disableSection(String s) {
        // Every control in the section is disabled first, then the section is refreshed once.
        for (Control control : formRegistry.getSection(s).controls) {
            control.setEnabled(false);
        }
        formRegistry.refreshSection(s);
    }

    /**
     * Clears the injured employee's identity and workers' comp fields and returns them to their
     * default visibility.
     */
    private void resetInjuredEmployeeFields() {
        employee.setHidden(false);
        // The question is unhidden before the argument below is computed, so getHidden() is false
        // there. The call then depends only on whether the current answer is true.
        submitWorkersCompClaim.setHidden(false);
        hideWorkersCompFields(submitWorkersCompClaim.getHidden() || !AppUtils.isTrue(submitWorkersCompClaim.getBooleanValue()));
        employeeId.setHidden(false);
        employeeGender.setHidden(false);
        jobTitle.setHidden(false);
        employeeHireDate.setHidden(false);
        employeeDepartment.setHidden(false);
        employeeSupervisor.setHidden(false);
        supervisorEmail.setHidden(false);
        employeeNamePrefix.setHidden(false);
        furtherClassifyContractEmployee.setHidden(true);
        employeeNameLast.setHidden(true);
        employeeNameFirst.setHidden(true);
        employeeNameMi.setHidden(true);
        typeOfClientPersonnel.setHidden(true);
        clientCompany.setHidden(true);
        contractorName.setHidden(true);
        subContractorName.setHidden(true);
        likeToSubmitVehicleClaim.setHidden(isVehicleClaimRelevant());
        contractor.setHidden(true);
        employee.setValueId(null);
        clearEmployeeDetails();
        employeeId.setValueId(null);
        employeeGender.setValueId(null);
        jobTitle.setValueId(null);
        employeeHireDate.setValueId(null);
        employeeDepartment.setValueId(null);
        employeeSupervisor.setValueId(null);
        supervisorEmail.setValueId(null);
        employeeNamePrefix.setValueId(null);
        furtherClassifyContractEmployee.setValueId("1001");
        // The answer is restored from the injury record after the other fields are cleared; injury
        // must be non-null here.
        setBooleanValue(submitWorkersCompClaim, injury.SubmitWCCYN);
        contractor.setValueId(null);
    }
}

package app.incident;

import app.util.AppUtils;
import android.content.BroadcastReceiver;
import android.util.Log;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentVehicleEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.ui.main.AttachmentFragment2;
import com.quarivo.mobilepro.ui.main.MainActivity;
import app.core.LocationManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.util.TimeValue;

import java.util.ArrayList;
import java.util.Date;

import app.incident2.IncidentDataManager;

public class IncidentEmployeeFragment extends AttachmentFragment2 {

    private Control infoControl;
    private Control summaryControl;
    private Control statusControl;
    private Control currentWeeklyWage;
    private Control hoursWorkedPerWeek;
    private Control dateEmployeeLastWorked;
    private Control typeControl;
    private Control nameControl;
    private Control companyNurseCalled;
    private Control faiClassificationControl;
    private Control dateControl;
    private Control numberControl;
    private Control alternateSupervisorPhoneControl;
    private Control alternateAttachmentControl;
    private IncidentReportEntity incidentReport;
    private Control selectionControl;
    private Control payRateTypeControl;
    private IncidentEmployeeInvolvedEntity employeeInvolved;
    private IncidentVehicleEntity incidentVehicle;
    private IncidentInjuryEntity injury;
    private boolean caseTypeLocked;
    private ArrayList optionItems;
    private Control locationControl;
    private ArrayList<EmployeeEntityByLocation> supervisorLocations;
    private Control caseSeverityYn;
    private Control workRelatedControl;
    private Control alternateDateOfBirthControlAlt;
    private Control severityOutcomeControl;
    private Control severityDateControl;
    private Control ordDateControl;
    private Control severityDaysControl;
    private Control severityNoteControl;
    private Control severityStatusControl;
    private boolean hasChanges;
    public    Long contractorId;
    public    String pendingContractorName;
    private   boolean attachmentsLoaded2;
    private final   BroadcastReceiver dataChangeReceiver;

    @Override
    public void onControlChanged(Control control) {
        String  input   = control.getValue();
        // Only the exact upper-case string "YES" counts as yes. Null, "yes", "NO" and numeric ids
        // all give false.
        boolean isYes   = "YES".equals(input);
        Long    id;
        // Null, empty or non-numeric input falls back to 0L, so id is never null below. A cleared
        // selection therefore compares as 0L against the entity field rather than as null.
        try { id = Long.valueOf(input); } catch (Exception e) { id = 0L; }
        // The date is parsed from a millisecond string and is compared only against the date
        // fields.
        Date    dateInp = AppUtils.parseDateFromMillis(input);

        switch (control.getId()) {
            case "HOURS_WORKED_PER_WEEK":
                // Weekly hours set the payload5 flag and also push the value to the overlay, while
                // the weekly wage case only sets the flag.
                if (!AppUtils.objectsEqual(injury.HoursWorkedPerWeek, input)) {
                    hoursWorkedPerWeek.payload5 = "true";
                    graphicOverlay.updateValue(input, hoursWorkedPerWeek);
                    modified = true;
                }
                break;
            case "CURRENT_WEEKLY_WAGE":
                if (!AppUtils.objectsEqual(injury.CurrentWeeklyWage, input)) {
                    currentWeeklyWage.payload5 = "true";
                    modified = true;
                }
                break;
            case "EMPLOYEE_TYPE":
                if (!AppUtils.objectsEqual(employeeInvolved.PersonnelTypeID, id)) {
                    employeeInvolved.PersonnelTypeID = id;
                    // Changing the personnel type discards the workers' comp claim choice. It is
                    // cleared before the visibility refreshes below, so those refreshes run with
                    // no claim choice set.
                    injury.SubmitWCCYN               = null;
                    modified                         = true;

                    updateFieldsByIncidentType();
                    hideControlsWhenLocked();
                    refreshAttachmentSection();

                    // Personnel types 1002 and 1003 hide the pay rate control. Every other type
                    // clears the chosen pay rate and rebuilds its options.
                    if (employeeInvolved.PersonnelTypeID != 1002 && employeeInvolved.PersonnelTypeID != 1003) {
                        payRateTypeControl.setValueId(null);
                        populatePayRate();
                    } else {
                        graphicOverlay.findControl("EMPLOYEE_PAY_RATE").setHidden(true);
                    }

                    if (employeeInvolved.PersonnelTypeID != null) {
                        // Employee options are rebuilt for the new personnel type, keeping the
                        // current employee selected when there is one and otherwise leaving
                        // nothing selected.
                        ArrayList<Option> list = buildJobOptions(graphicOverlay.findControl("EMPLOYEE"), employeeInvolved.PersonnelTypeID);
                        Long employeeId= employeeInvolved.EmployeeInvolved;
                        if (employeeId != null)
                            setControlOptions("EMPLOYEE", list, String.valueOf(employeeId));
                        else
                            setControlOptions("EMPLOYEE", list, "");

                    }

                    // Rebuilding the employee options does not keep the contractor, so the stored
                    // contractorId is selected again. pendingContractorName is copied into the
                    // entity before updateOtherContractor reads it.
                    if (contractorId != null&&employeeInvolved != null) {
                        selectControlValue("CONTRACTOR", contractorId);
                        if(pendingContractorName!=null)   employeeInvolved.OtherContractorName = pendingContractorName;
                        updateOtherContractor(employeeInvolved, contractorId);
                    }
                    graphicOverlay.refreshForm();
                }
                break;


            case "EMPLOYEE_DEPARTMENT":
                if (!AppUtils.objectsEqual(employeeInvolved.EmpDepartmentID, id))     { modified = true; } break;
            case "CLIENT_COMPANY":
                // Null input is ignored here, so clearing the field never marks the form modified.
                if (!AppUtils.objectsEqual(employeeInvolved.ClientCompany, input) && !AppUtils.objectsEqual(input, null)) { modified = true; } break;
            case "TYPE_OF_CLIENT_PERSONNEL":
                if (!AppUtils.objectsEqual(employeeInvolved.TypeOfClientPersonnel, id) && !AppUtils.objectsEqual(input, null)) { modified = true; } break;


            // ── Full Name ────────────────────────────────────────────────────
            case "EMPLOYEE_NAME_FIRST":
                if (!AppUtils.objectsEqual(employeeInvolved.FirstName, input))  { modified = true; } break;
            case "EMPLOYEE_NAME_MI":
                if (!AppUtils.objectsEqual(employeeInvolved.MiddleName, input)) { modified = true; } break;
            case "EMPLOYEE_NAME_LAST":
                if (!AppUtils.objectsEqual(employeeInvolved.LastName, input))   { modified = true; } break;

            // ── Employee ─────────────────────────────────────────────────────
            case "EMPLOYEE":
                if (employeeInvolved.PersonnelTypeID != null) {
                    buildJobOptions(graphicOverlay.findControl("EMPLOYEE"), employeeInvolved.PersonnelTypeID);
                } else {
                    populateEmployeeOptions(graphicOverlay.findControl("EMPLOYEE"));
                }
                // Every EMPLOYEE event hides OTHER_CONTRACTOR and clears both contractor fields,
                // even when the same employee is re-selected.
                graphicOverlay.findControl("OTHER_CONTRACTOR").setHidden(true);
                ArrayList<String> segmentIds = new ArrayList<>();
                segmentIds.add("CONTRACTOR");
                segmentIds.add("OTHER_CONTRACTOR");
                clearFieldsByName(segmentIds);
                // Rebinding without marking modified happens only when the same employee is chosen
                // and no clear is pending. Any other selection marks the entity unsaved.
                if (AppUtils.objectsEqual(employeeInvolved.EmployeeInvolved, id) && !hasChanges) {
                    bindEmployeeDetailsFromLocation();
                } else {
                    modified = true;
                    ((BaseEntity) employeeInvolved).Saved = Boolean.FALSE;

                    // hasChanges is set only when the selection was cleared or is non-numeric (id
                    // 0L), and any real id resets it. After a clear, picking the same employee
                    // again takes this change path instead of the rebind path above.
                    if(id.equals(0L)) hasChanges =true; else hasChanges =false;
                    applyEmployeeLocation();

                    // Moving is enabled, and CAPA navigation turned on, only when the first
                    // involved employee on the report has the same EmployeeID as this one. The
                    // call assumes the hosting activity is a MainActivity.
                    if(incidentReport != null && incidentReport.employeesInvolved != null && incidentReport.employeesInvolved.size() > 0 &&  incidentReport.employeesInvolved.get(0).EmployeeID != null &&  incidentReport.employeesInvolved.get(0).EmployeeID.equals(employeeInvolved.EmployeeID)) {
                        IncidentDataManager.getInstance().setAllowMove(Boolean.TRUE);
                        ((MainActivity) getActivity()).setCapaNavigationActive(true);
                    }
                    graphicOverlay.refreshForm();
                }
                // Runs on every EMPLOYEE event, changed or not, after the contractor fields were
                // cleared above. The contractor id is re-read from alternateSupervisorPhoneControl
                // before the other-contractor field is updated.
                employeeInvolved.ContractorID = alternateSupervisorPhoneControl.getLongValue();

                updateOtherContractor(employeeInvolved, employeeInvolved.ContractorID);
                break;
            case "EMPLOYEE_ID":
                if (!AppUtils.objectsEqual(employeeInvolved.EmployeeID, input)) { modified = true; } break;
            case "EMPLOYEE_NAME_PREFIX":
                if (!AppUtils.objectsEqual(employeeInvolved.Prefix, id))        { modified = true; } break;
            case "EMPLOYEE_GENDER":
                if (!AppUtils.objectsEqual(employeeInvolved.Gender, id))        { modified = true; } break;
            case "DATE_OF_BIRTH":
                if (!AppUtils.objectsEqual(injury.EmployeeDOB, dateInp))        { modified = true; } break;
            case "JOB_TITLE":
                if (!AppUtils.objectsEqual(employeeInvolved.Title, input))      { modified = true; } break;
            case "EMPLOYEE_HIRE_DATE":
                if (!AppUtils.objectsEqual(employeeInvolved.HireDate, dateInp))  {
                    modified = true;
                }
                break;
            case "TYPE_OF_EMPLOYMENT":
                if (!AppUtils.objectsEqual(employeeInvolved.EmploymentTypeID, id)) { modified = true; } break;
            case "EMPLOYEE_PAY_RATE":
                if (!AppUtils.objectsEqual(employeeInvolved.PayRateTypeId, id)) { modified = true; } break;
            case "EMPLOYEE_SOCIAL_SECURITY_NUMBER":
                if (!AppUtils.objectsEqual(injury.EmployeeSSN, input))          { modified = true; } break;
            case "DAYS_WORKED_PER_WEEK":
                if (!AppUtils.objectsEqual(injury.DaysWorkedPerWeek, id))       { modified = true; } break;


            // ── Phone ─────────────────────────────────────────────────────────
            case "HOME_PHONENUMBER":
                if (!AppUtils.objectsEqual(injury.EmployeeHomePhoneNumber, input))  { modified = true; } break;

            // ── Address ───────────────────────────────────────────────────────
            case "HOME_ADDRESS":
                if (!AppUtils.objectsEqual(injury.EmployeeHomeAddress, input)) { modified = true; } break;
            case "CITY":
                if (!AppUtils.objectsEqual(injury.EmployeeCity, input))        { modified = true; } break;
            case "STATE":
                if (!AppUtils.objectsEqual(injury.EmployeeStateID, id))        { modified = true; } break;
            case "POSTAL_CODE":
                if (!AppUtils.objectsEqual(injury.EmployeeZip, input))         { modified = true; } break;

            // ── State Hired ───────────────────────────────────────────────────
            case "STATE_HIRED":
                if (!AppUtils.objectsEqual(injury.StateHired, id)) { modified = true; } break;

            // ── Contractor ────────────────────────────────────────────────────
            case "CONTRACTOR":
                if (!AppUtils.objectsEqual(employeeInvolved.ContractorID, id)) {
                    populateContractorOptions(control);
                    // A new contractor clears the other-contractor name before
                    // updateOtherContractor runs.
                    employeeInvolved.OtherContractorName= "";
                    updateOtherContractor(employeeInvolved, id);
                    modified = true; }
                break;

            case "NAME_OF_SUB_CONTRACTOR":
                if (!AppUtils.objectsEqual(employeeInvolved.SubContractorName, input)) { modified = true; } break;
            case "FURTHER_CLASSIFY_UNSUPERVISED_CONTRACT_EMPLOYEE":
                if (!AppUtils.objectsEqual(employeeInvolved.FurtherClassifyYN, id)) {
                    employeeInvolved.FurtherClassifyYN = id;
                    modified = true;
                    // The contractor fields are rearranged for the new classification, and the
                    // other-contractor field is then reapplied for the stored contractorId.
                    updateContractorFields(id);
                    if (contractorId != null) updateOtherContractor(employeeInvolved, contractorId);
                    graphicOverlay.refreshForm();
                }
                break;
            case "OTHER_CONTRACTOR":
                if (employeeInvolved != null
                        && !AppUtils.objectsEqual(input, employeeInvolved.OtherContractorName)
                        && !AppUtils.objectsEqual(input, null)) {
                    employeeInvolved.OtherContractorName = input;
                    modified = true;
                }
                break;

            // ── Supervisor ────────────────────────────────────────────────────
            case "SUPERVISOR_EMIAL":
                if (!AppUtils.objectsEqual(employeeInvolved.SupervisorEmailID, input))  { modified = true; } break;
            case "SUPERVISOR_PHONENUMBER":
                if (!AppUtils.objectsEqual(injury.SupervisorPhone, input))  { modified = true; } break;
            case "EMPLOYEE_SUPERVISOR":
                if (!AppUtils.objectsEqual(employeeInvolved.SupervisorID, id)) {
                    employeeInvolved.SupervisorID = id;
                    modified = true;

                    // Supervisor options are reset when the chosen supervisor has no location
                    // description.
                    if (id != null && !IncidentDataManager.getInstance().hasLocationDescription(employeeInvolved.SupervisorID, "")) {
                        resetSupervisorOptions(graphicOverlay.findControl("EMPLOYEE_SUPERVISOR"), employeeInvolved.SupervisorID, false);
                    }

                    // The options are rebuilt from the active employment locations. Each option
                    // uses the location Id as both its id and its value.
                    supervisorLocations= IncidentDataManager.getInstance().getEmploymentActiveLocations();


                    ArrayList<Option>  s_options= new ArrayList<>();

                    for (int n= 0; n < supervisorLocations.size(); n++) {

                        Option option = new Option();
                        option.title= supervisorLocations.get(n).Description;
                        option.id= String.valueOf(supervisorLocations.get(n).Id);
                        option.value= supervisorLocations.get(n).Id.toString();

                        s_options.add(option);}


                    // A null supervisor rebuilds the list with nothing selected.
                    if(employeeInvolved.SupervisorID==null)
                        setControlOptions("EMPLOYEE_SUPERVISOR",s_options,null);
                    else
                        setControlOptions("EMPLOYEE_SUPERVISOR",s_options,AppUtils.longToString(employeeInvolved.SupervisorID));
                    fillPayRateFromLookup();
                    graphicOverlay.refreshForm();
                }
                break;

            // ── Marital Status ────────────────────────────────────────────────
            case "MARITAL_STATUS":
                if (!AppUtils.objectsEqual(injury.MaritalStatusID, id)) { modified = true; } break;

            // ── Return to Work Status ─────────────────────────────────────────
            case "RETURN_TO_WORK_STATUS":
                if (!AppUtils.objectsEqual(injury.ReturnWorkStatusID, id)) { modified = true; } break;
            case "HAS_THE_EMPLOYEE_RETURNED_TO_WORK":
                if (!AppUtils.objectsEqual(injury.EmployeeReturnedWorkYN, id)) { modified = true; } break;
            case "WILL_EMPLOYEE_SALARY_CONTINUE":
                if (!AppUtils.objectsEqual(injury.EmployeeSalaryContinue, id)) { modified = true; } break;

            case "NEEDLESTICK_TYPE":
                if (!AppUtils.objectsEqual(injury.NeedlestickInjuryType, input) && !AppUtils.objectsEqual(input, null)) { modified = true; } break;
            case "NEEDLESTICK_BRAND":
                if (!AppUtils.objectsEqual(injury.NeedlestickInjuryBrand, input) && !AppUtils.objectsEqual(input, null)) { modified = true; } break;
            case "NEEDLESTICK_MODEL":
                if (!AppUtils.objectsEqual(injury.NeedleStickInjuryModel, input) && !AppUtils.objectsEqual(input, null)) { modified = true; } break;

            // ── Case Classification ───────────────────────────────────────────
            case "CLASSIFY_SEVERITY":
                // Toggling severity shows or hides the FAI classification. If it ends up visible,
                // the segment fields and the selection are reset.
                if (!AppUtils.objectsEqual(injury.CaseSeverityYN, isYes)) {
                    injury.CaseSeverityYN = isYes;
                    modified = true;
                    setFaiClassificationVisible(isYes);
                    if (!faiClassificationControl.getHidden()) {
                        clearSegmentFields();
                        resetSegmentSelection();
                    }
                    // Only for an injury not yet saved: YES forces work-related to TRUE, and NO
                    // hides the OSHA warning and the non-work-related details.
                    if (isYes && !((BaseEntity) injury).Saved) {
                        setControlValue(workRelatedControl, Boolean.TRUE);
                        updateCaseInvolvedVisibility();
                    }
                    if (!isYes && !((BaseEntity) injury).Saved) {
                        graphicOverlay.findControl("OSHA_WARNING_TEXT").setHidden(true);
                        graphicOverlay.findControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS").setHidden(true);
                        graphicOverlay.refreshForm();
                    }
                    if (isYes) {
                        updateCaseInvolvedVisibility();
                    }
                } break;
            // Only the modified flag depends on a real change; null input never sets it. The
            // visibility updates, the segment reset and the dialog run on every event.
            // WorkRelatedYN is not written here.
            case "WAS_THE_CASE_WORK_RELATED":
                if (!AppUtils.objectsEqual(injury.WorkRelatedYN, isYes) && !AppUtils.objectsEqual(input, null)) {
                    modified = true;
                }
                setFaiClassificationVisible(isYes);
                if (isYes) {
                    updateCaseInvolvedVisibility();
                }
                if (!faiClassificationControl.getHidden()) {
                    clearSegmentFields();
                    resetSegmentSelection();
                    updateCaseInvolvedVisibility();
                }
                // "NO" is matched ignoring case and opens the non-work-related dialog. Any other
                // value, including null, hides the OSHA warning and the details field.
                if (input != null && input.equalsIgnoreCase("NO")) {
                    showNonWorkRelatedDialog();
                } else {
                    graphicOverlay.findControl("OSHA_WARNING_TEXT").setHidden(true);
                    graphicOverlay.findControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS").setHidden(true);
                }
                graphicOverlay.refreshForm();
                break;
            case "NON_WORK_RELATED_CLASSIFICATION_DETAILS":
                if (!AppUtils.objectsEqual(injury.NonWorkRelatedReason, input)) {
                    modified = true;
                    injury.NonWorkRelatedReason = input;
                } break;
            case "CLASSIFICATION_OF_CASE":
                if (!AppUtils.objectsEqual(injury.CaseTypeID, id) && !AppUtils.objectsEqual(input, null)) {
                    modified = true;
                    // CaseTypeID is taken from alternateDateOfBirthControlAlt's value, not from
                    // id.
                    injury.CaseTypeID    = alternateDateOfBirthControlAlt.getLongValue();
                    // For case type 1004 the incident date is copied both into the control and
                    // into injury.ORDAate.
                    if(id == 1004L){
                        ordDateControl.setValue(incidentReport.IncidentDate);
                        injury.ORDAate =  incidentReport.IncidentDate;
                    }
                    graphicOverlay.refreshForm();
                } break;
            case "DID_INCIDENT_RESULT_IN_FATALITY":
                if (!AppUtils.objectsEqual(injury.FatalityYN, isYes) && !AppUtils.objectsEqual(input, null)) {
                    modified = true;
                }
                // A fatality hides the case type control and every severity control, and clears
                // the case type selection.
                if (isYes) {
                    alternateDateOfBirthControlAlt.setHidden(isYes);
                    alternateDateOfBirthControlAlt.setValueId(null);
                    severityDateControl.setHidden(isYes);
                    ordDateControl.setHidden(isYes);
                    severityDaysControl.setHidden(isYes);
                    severityOutcomeControl.setHidden(isYes);
                    severityDateControl.setHidden(isYes);
                    severityStatusControl.setHidden(isYes);
                    severityNoteControl.setHidden(isYes);
                } else {
                    // A non-fatality shows the case type control again. The stored case type is
                    // reset to 0L only when it is not locked and "incident_employee_screen" is not
                    // in the object cache.
                    alternateDateOfBirthControlAlt.setHidden(isYes);
                    if (!caseTypeLocked && !ObjectCache.getInstance().contains("incident_employee_screen")) {
                        injury.CaseTypeID = 0L;
                    }
                }
                graphicOverlay.refreshForm();
                break;
            case "INCIDENT_RESULT_IN_A_FATALITY":
                if (!AppUtils.objectsEqual(injury.IncidentResultinFatalityYN, isYes)) { modified = true; } break;
            case "CAUSE_OF_ILLNESS_INJURY":
                if (!AppUtils.objectsEqual(injury.CauseID, id)) {
                    modified      = true;
                    injury.CauseID = id;
                    updateOtherCauseField();
                    graphicOverlay.refreshForm();

                } break;
            case "CAUSE_OTHERS":
                if (!AppUtils.objectsEqual(injury.CauseOther, input)) {
                    modified       = true;
                } break;
            // Any change marks the form modified without comparing against the stored body part.
            case "INJURED_BODY_PART":   modified = true; updateOtherDetailVisibility();                                    graphicOverlay.refreshForm(); break;
            case "BODY_PARTS_OTHERS":
                if (!AppUtils.objectsEqual(injury.BodyPartOther, input)) {
                    modified          = true;
                } break;
            case "NATURE_OF_ILLNESS_INJURY":
                if (!AppUtils.objectsEqual(injury.NatureID, id)) {
                    modified      = true;
                    injury.NatureID = id;
                    updateOtherNatureField();
                    graphicOverlay.refreshForm();

                } break;
            case "NATURE_OTHERS":
                if (!AppUtils.objectsEqual(injury.NatureOther, input)) {
                    modified       = true;
                } break;

            case "DATE_RETURNED_TO_WORK":
                if (!AppUtils.objectsEqual(injury.DateReturnedToWork, dateInp)) { modified = true; } break;

            case "DATE_REPORTED":
                if (!AppUtils.objectsEqual(injury.RODate, dateInp)) { modified = true; } break;

            case "FIRST_DAY_OF_LOST_TIME":
                if (!AppUtils.objectsEqual(injury.LTDate, dateInp)) { modified = true; } break;

            case "DATE_FIRST_AID_PROVIDED":
                if (!AppUtils.objectsEqual(injury.FADate, dateInp)) { modified = true; } break;

            case "DATE_OTHER_RECORDABLE_CASE_OCCURRED":
                if (!AppUtils.objectsEqual(injury.ORDAate, dateInp)) { modified = true; } break;

            case "EMPLOYEE_LOSE_ANY_TIME_FROM_WORK":
                if (!AppUtils.objectsEqual(injury.EmployeeLoseTimeWorkYN, id)) { modified = true; } break;

            case "WHAT_WAS_THE_FIRST_FULL_DAY_OUT":
                if (!AppUtils.objectsEqual(injury.DateFirstDayOut, dateInp)) { modified = true; } break;

            case "DATE_FATALITY_OCCURRED":
                if (!AppUtils.objectsEqual(injury.DateFatalityOccurred, dateInp)) { modified = true; } break;

            case "OSHA_CONTACT_DETAILS":
                if (!AppUtils.objectsEqual(injury.OSHAContactDetails, input) && !AppUtils.objectsEqual(input, null)) { modified = true; } break;

            case "WC_CONTACT_NAME":
                if (!AppUtils.objectsEqual(injury.HealthSafetyWCContactName, input)) { modified = true; } break;


            case "HAS_OSHA_HAS_BEEN_CONTACTED":
                // A cleared or non-numeric answer (id 0L) is ignored, so the previously stored
                // OSHA answer stays in place.
                if(id!=null && id!=0L) {
                    if (!AppUtils.objectsEqual(injury.OSHAContactedYN, id)) {
                        injury.OSHAContactedYN = id;
                        modified = true;
                    }
                }
                break;

            case "IS_THIS_A_NEEDLESTICK_INJURY":
                if (!AppUtils.objectsEqual(injury.NeedlestickInjuryYN, id)) { modified = true; } break;

            case "WHAT_OBJECT_OR_SUBSTANCE_DIRECTLY_HARMED":
                if (!AppUtils.objectsEqual(injury.ObjectInvolved, input)) { modified = true; } break;
            case "WHAT_WAS_THE_EMPLOYEE_DOING":
                if (!AppUtils.objectsEqual(injury.EmployeeActivity, input)) { modified = true; } break;

            case "ESTIMATED_RETURN_TO_WORK_DATE":
                if (!AppUtils.objectsEqual(injury.EstimatedReturnWorkDate, dateInp)) { modified = true; } break;
            case "FIRST_DAY_OF_RESTRICTED_DUTY":
                if (!AppUtils.objectsEqual(injury.RDDate, dateInp)) { modified = true; } break;
            case "SUBMIT_WORKERS_COMPENSATION_CLAIM":
                // The claim choice is written, and the form marked modified, on every event, even
                // when the value did not change.
                injury.SubmitWCCYN = isYes;
                if (AppUtils.objectsEqual(injury.SubmitWCCYN,Boolean.TRUE)) {
                    refreshSalaryContinueState();
                    // With the claim on, a saved report rebinds the employee details, while an
                    // unsaved one only applies the workers' comp contact details.
                    if(((BaseEntity) incidentReport).Saved) {
                       bindEmployeeDetails();
                    }else{
                        applyWcContactDetails();
                    }}
                else if(!isYes) { updateDateTimeReported();  applyEmploymentTypeHidden(); }

                // This needs a current location, because USLocationYN is read from it directly.
                updateSupervisorFieldVisibility(LocationManager.getInstance().getCurrentLocation().USLocationYN, injury.SubmitWCCYN);
                refreshAttachmentSection();
                modified = true;
                graphicOverlay.refreshForm();
                break;
            case "VALIDITY_OF_THE_CLAIM":
                if (!AppUtils.objectsEqual(injury.ValidityOfClaimYN, isYes)) { modified = true; } break;
            case "PROVIDE_THE_DETAILS":
                if (!AppUtils.objectsEqual(injury.ValidityOfClaimDetails, input)) { modified = true; } break;
            case "LIKE_TO_SUBMIT_A_VEHICLE_CLAIM":
                if (!AppUtils.objectsEqual(incidentVehicle.VehicleClaimYN, isYes)) { modified = true; } break;


            case "WAS_EMPLOYEE_TREATED_OFFSITE":
                if (!AppUtils.objectsEqual(injury.EmpTreatedOffSiteYN, isYes)) {

                    modified = true;
                    // When treated offsite, the nurse-called control is hidden and its answer
                    // cleared. The WhereEmployeeTreatedYN setting, defaulting to true, decides
                    // whether alternateAttachmentControl is shown.
                    companyNurseCalled.setHidden(isYes);
                    injury.EmpTreatedOffSiteYN = isYes;
                    updateNurseCalledVisibility();
                    if(isYes) {
                        companyNurseCalled.setValueId(null);
                        alternateAttachmentControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WhereEmployeeTreatedYN", 15L,true));
                    }
                    graphicOverlay.refreshForm();
                } break;

            case "WAS_EMPLOYEE_SENT_TO_HOSPITAL":
                if (!AppUtils.objectsEqual(injury.EmpSentToHospYN, id)) {
                    modified          = true;
                } break;
            case "EXPLAIN_WHY": if (!AppUtils.objectsEqual(injury.EmpTreatedOffSiteExplainWhy, input)) { modified = true; } break;


            case "EMPLOYEE_TREATED_OFFSITE_DETAILS": if (!AppUtils.objectsEqual(injury.WhereEmpTreated, input)) { modified = true; } break;


            // ── DRUG TESTING ─────────────────────────────────────────────────────────
            case "WAS_DRUG_TESTING_PERFORMED":
                // As with the OSHA answer, a cleared or non-numeric value never marks the form
                // modified.
                if (id!=null && id!=0L && !AppUtils.objectsEqual(injury.DrugTestingPerformedYN, id)) {
                    modified                         = true;
                } break;
            case "INITIAL_TREATMENT_EXPLAIN_WHY":
                if (!AppUtils.objectsEqual(injury.DrugTestingPerformedExplainWhy, input)) { modified = true; } break;

            case "IDENTIFY_INITIAL_TREATMENT":
                if (!AppUtils.objectsEqual(injury.InitialTreatmentID, id)) {
                    modified = true;
                } break;
            case "INITIAL_MEDICAL_TREATMENT":
                if (!AppUtils.objectsEqual(injury.InitialMedicalTreatmentID, id)) {
                    modified = true;
                } break;

            case "DID_THIS_CASE_INVOLVE_CHRONIC_INJURY":
                if (!AppUtils.objectsEqual(injury.CaseInvolvedInjuryYN, id)) {
                    modified                  = true;
                    injury.CaseInvolvedInjuryYN = id;
                } break;

            case "DATE_OF_INCIDENT_EMPLOYER":
                if (!AppUtils.objectsEqual(injury.InjuryDateReportedToEmployer, dateInp)) { modified = true; } break;
            case "TIME_OF_INCIDENT_EMPLOYER":
                // Null time input is ignored. Other input is parsed and compared as a time, not as
                // a string.
                if (input != null && new TimeValue(input).compareTo(injury.InjuryTimeReportedToEmployer) != 0) { modified = true; } break;
            // ── Employee Last Worked ──────────────────────────────────────────

            case "KNOW_THE_DATE_EMPLOYEE_LAST_WORKED":
                if (!AppUtils.objectsEqual(injury.EmployeeLastWorkedYN, id)) {
                    modified                    = true;
                    // Only answer 1000 can show the date field, and then only if the
                    // IMSEmployeeLastWorkedDateYN setting allows it, defaulting to true. Every
                    // other answer hides it.
                    if (id ==1000)
                        dateEmployeeLastWorked.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("IMSEmployeeLastWorkedDateYN", 15L,true));
                    else
                        dateEmployeeLastWorked.setHidden(true);
                    graphicOverlay.refreshForm();
                } break;
            case "DATE_EMPLOYEE_LAST_WORKED":
                // While attachmentsLoaded2 is set a date change is not counted as a modification.
                // The check after the switch enforces the same rule for every case.
                if (!AppUtils.objectsEqual(injury.DateEmployeeLastWorked, dateInp) &&  !attachmentsLoaded2) { modified = true; } break;

            // ── Reporting ─────────────────────────────────────────────────────
            case "REPORT_PREPARED_BY_NAME":
                if (!AppUtils.objectsEqual(injury.PrepByName, input)) { modified = true; } break;
            case "REPORT_PREPARED_BY_TITLE":
                if (!AppUtils.objectsEqual(injury.PrepByTitle, input)) { modified = true; } break;
            case "REPORT_PREPARED_BY_PHONE_NUMBER":
                if (!AppUtils.objectsEqual(injury.PrepByPhone, input)) { modified = true; } break;

            // ── WCC Details ───────────────────────────────────────────────────
            case "Is_THIS_CLAIM_WORK_RELATED":
                if (!AppUtils.objectsEqual(injury.ClaimWorkRelatedYN, id)) {
                    modified                = true;
                    // Only for input "YES": the case type control is shown just when case severity
                    // is true.
                    if(isYes) alternateDateOfBirthControlAlt.setHidden(!AppUtils.isTrue(caseSeverityYn.getBooleanValue()));
                    graphicOverlay.refreshForm();
                } break;
            case "WORKERS_COMP_CLAIM":    if (!AppUtils.objectsEqual(injury.WorkersCompClaimNo, input)) { modified = true; } break;
            case "JURISDICTION_STATE":    if (!AppUtils.objectsEqual(injury.JurisdictionStateID, id))   { modified = true; } break;


            // ── Employee Injured — Incident ───────────────────────────────────────────
            case "CASE_SEVERITY_FATALITY_OCCURRED":
                if (!AppUtils.objectsEqual(injury.FatalityDate, dateInp)) { modified = true; } break;

            case "INCIDENT_INVOLVE_PATIENT_HOSPITALIZATION":
                // The answer is stored in AmputationYN and drives hideOshaFields. The modified
                // flag is set only on a change.
                if (id != null && !AppUtils.objectsEqual(injury.AmputationYN, id)) {
                    injury.AmputationYN = id;
                    hideOshaFields(id);
                    modified = true;
                } break;


            case "SPECIFIC_WORK_ACTIVITY_WHEN_THE_INCIDENT_OCCURRED":
                if (!AppUtils.objectsEqual(injury.WorkActivity, input)) {
                    modified                = true;
                } break;

            case "COULD_CAUSED_SERIOUS_INJURY":
                if (!AppUtils.objectsEqual(injury.SeriousInjuryorFatalityYN, id)) {
                    modified                      = true;
                } break;

            case "EMPLOYER_NAME": if (!AppUtils.objectsEqual(injury.EmployerName, input)) { modified = true; } break;
            case "EMPLOYER_TELEPHONE_NUMBER": if (!AppUtils.objectsEqual(injury.TelephoneNumber, input)) {
                modified          = true;
            } break;
            case "EMPLOYER_FEIN_NUMBER": if (!AppUtils.objectsEqual(injury.EmployerFEINNumber, input)) { modified = true; } break;

            // Unknown ids are only logged. The attachmentsLoaded2 check and the menu refresh below
            // still run.
            default: Log.v("IncidentInjuryEmployeeF", "Unidentified control with ID " + control.getId()); break;
        }

        // Runs after every case, so while attachmentsLoaded2 is set no control change leaves the
        // form marked modified, whatever the branch above decided. Keep it after the switch;
        // moving it earlier would let the cases set the flag again.
        if(attachmentsLoaded2) modified = false;
        // Refreshed after every control event so the options menu reflects the current modified
        // state.
        invalidateOptionsMenu();
    }
}

package app.incident;

import app.core.LabelManager;
import app.core.LocationManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.incident2.IncidentDataManager;
import app.util.AppUtils;
import android.text.TextUtils;
import android.util.Log;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentVehicleEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.ui.main.AttachmentFragment2;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Fragment holding the employee-section controls. Its methods validate, clear, enable, mask and
 * show or hide them through formAdapter.
 */
public class IncidentEmployeeFragment extends AttachmentFragment2 {

    private Control homeAddress;
    private Control alternateHomeAddress;
    private Control city;
    private Control employerFein;
    private Control employeeDateControl;
    private Control employerName;
    private Control departmentField;
    private Control workersCompClaim;
    private Control employeeHomePhoneNumber;
    private Control alternatePhone;
    private Control maritalStatus;
    private Control jurisdictionState;
    private Control employeeDivision;
    private Control alternateGender;
    private Control currentWeeklyWage;
    private Control dateFatalityOccurred;
    private Control hoursWorkedPerWeek;
    private Control alternateHoursPerWeek;
    private Control daysWorkedPerWeek;
    private Control alternateDaysPerWeek;
    private Control stateHired;
    private Control alternateStateHired;
    private Control dateEmployeeLastWorked;
    private Control alternateJobTitle;
    private Control dateReturnedToWork;
    private Control department;
    private Control alternateDepartment;
    private Control employeeType;
    private Control alternateEmployeeType;
    private Control employeeAddressLine2;
    private Control alternateShiftStart;
    private Control dateOfIncidentEmployer;
    private Control employeeSocialLocation;
    private Control dateOfBirthControl;
    private Control alternateDateOfBirthControl;
    private Control alternateHireDateControl;
    private Control alternateTerminationDateControl;
    private Control alternateClaimNumberControl;
    private Control alternateSupervisorIdControl;
    private Control alternateSupervisorEmailControl;
    private Control alternateSupervisorPhoneControl;
    private IncidentReportEntity incidentReport;
    private Control jobTitle;
    private Control payRateTypeControl;
    private IncidentEmployeeInvolvedEntity employeeInvolved;
    private IncidentVehicleEntity incidentVehicle;
    private IncidentInjuryEntity injury;
    private boolean canEdit;
    private boolean attachmentsLoaded;
    private Control description;
    private Control claimSubmitField;
    private Control employee;
    private Control drugTestSelect;
    private Control caseSeverityYn;
    private Control causeTypeField;
    private Control claimNumber;
    private Control employeeId;
    private Control employeeSsn;
    private Control additionalInformation;
    private Control alternateDateOfBirthControlAlt;
    private Control employeeEmailControl;
    private Control dateReported;
    private Control employeeField;
    private Control dateFirstAidProvided;
    private Control employeeHireDate;
    private Control ordDateControl;
    private Control departmentControl;
    private Control alternateWageControl;
    private Control contractorIdField;
    private Control alternateSupervisorControl;
    private Control supervisorEmail;
    private Control alternateSupervisorNameControl;
    private Control supervisorPhone;
    private Control alternateSupervisorPhoneFieldControl;
    private boolean editable;

    /**
     * Marks every failing field through formAdapter.sourceTag, keyed by control id, and returns
     * false if any check failed.
     */
    private boolean validateForm()
    {
        // Messages from earlier runs are dropped first so only current failures are shown.
        formAdapter.sourceTag.clear();

        boolean result = true;

        for(Section section: formAdapter.getSections()) {
            if(section.controls != null) {
                for(Control c: section.controls) {
                    // A control is checked only when it is required, not hidden itself, and its
                    // section's hidden flag is not "YES".
                    if(c.getRequired() && !c.getHidden() && !"YES".equals(section.hidden)) {
                        String controlId = c.getId();
                        // A control counts as empty only when both its value id is missing (null,
                        // "" or the SegmentedGroup clear-selection text) and its values list has
                        // no entries. Either one is enough to pass, which is why the passing
                        // branch is empty.
                        if (!((c.getValueId() == null || c.getValueId().length() == 0 || c.getValueId().equals("SegmentedGroup clear selection value")) && (c.getValuesList() == null || c.getValuesList().size() == 0))) {

                        } else {
                            Log.v("IncidentInjuryEmployeeF", "Required" + controlId);
                            formAdapter.sourceTag.put(controlId, requiredFieldMessage);
                            formAdapter.markFieldChanged(controlId);
                            result = false;

                        }
                    }

                }
            }
        }
        String strSSN =employeeSsn.getValue();
        // The SSN rules apply only while the field is visible and editable; a masked or hidden SSN
        // is never format-checked.
        if((!employeeSsn.getHidden()) && employeeSsn.getEditable() )
        {
            if ((strSSN != null) && (strSSN.length() != 0)) {
                // With this setting on, a non-empty SSN must be at least 9 characters and digits
                // only. The length test runs first, so a short value with letters gets only the
                // length message. With the setting off, any non-empty SSN passes.
                boolean isRange9digits = ModuleSyncManager.getInstance().getBooleanSetting("EmployeeSSNNumericYN", 9L, false);
                if ((strSSN.length() < 9 && isRange9digits)) {
                    result = false;
                    String errEmpSSN =  LabelManager.getInstance().getLabel("msgPleaseenterValidSSNNumber", 15);
                    formAdapter.sourceTag.put(employeeSsn.getId(), errEmpSSN);
                    formAdapter.markFieldChanged(employeeSsn.getId());

                }
                else if((isRange9digits) && (!AppUtils.isDigitsOnly(strSSN))) {
                    result = false;
                    String sErrorMsg =  LabelManager.getInstance().getLabel("msgPleaseenterNumbersOnly", 15);
                    formAdapter.sourceTag.put(employeeSsn.getId(), sErrorMsg);
                    formAdapter.markFieldChanged(employeeSsn.getId());
                }

            }
        }

        // All dates are truncated to the day so that same-day values compare equal. An entry made
        // in the morning of the incident day is therefore not "before" an incident logged later
        // that day.
        String grtinjuryStr = LabelManager.getInstance().getLabel("lblYoucannotenterdatelessthantheincidentdate",15);
        Date today = AppUtils.truncateToDay(new Date());

        // A hidden date control gives null, and every check below skips null values. This variable
        // holds the date from dateOfIncidentEmployer, and its errors go under the
        // DATE_OF_INCIDENT_EMPLOYER key.
        Date dateOfBirth = dateOfIncidentEmployer.getHidden()? null : AppUtils.truncateToDay(dateOfIncidentEmployer.getDateValue());
        Date incidentDate = AppUtils.truncateToDay(incidentReport.IncidentDate);
        Date dateReportedVal = dateReported.getHidden()? null : AppUtils.truncateToDay(dateReported.getDateValue());
        Date dateFirstAid = dateFirstAidProvided.getHidden()? null : AppUtils.truncateToDay(dateFirstAidProvided.getDateValue());
        Date oRdDate = ordDateControl.getHidden()? null : AppUtils.truncateToDay(ordDateControl.getDateValue());
        Date lastDayRestDuty = alternateWageControl.getHidden()? null : AppUtils.truncateToDay(alternateWageControl.getDateValue());
        Date lastDayWorked = alternateSupervisorControl.getHidden()? null : AppUtils.truncateToDay(alternateSupervisorControl.getDateValue());
        Date caseSeverityDate = alternateSupervisorNameControl.getHidden()? null : AppUtils.truncateToDay(alternateSupervisorNameControl.getDateValue());
        Date employeeHireDateValue = employeeHireDate.getHidden()? null : AppUtils.truncateToDay(employeeHireDate.getDateValue());


        // The future-date check comes first and the before-incident check is its else branch, so a
        // value failing both shows only the future-date message.
        if(dateOfBirth != null && dateOfBirth.after(today)) {
            formAdapter.sourceTag.put("DATE_OF_INCIDENT_EMPLOYER", String.format("%s %tD", LabelManager.getInstance().getLabel("lblYoucannotenterfuturedate",15), dateOfBirth));
            formAdapter.markFieldChanged("DATE_OF_INCIDENT_EMPLOYER");
            result = false;
        }
        else if(dateOfBirth != null && incidentDate != null && dateOfBirth.before(incidentDate)) {
            // "%s %tD" appends the date as month/day/two-digit-year after the label text.
            formAdapter.sourceTag.put("DATE_OF_INCIDENT_EMPLOYER", String.format("%s %tD",grtinjuryStr, incidentDate));
            formAdapter.markFieldChanged("DATE_OF_INCIDENT_EMPLOYER");
            result = false;
        }

        // Each remaining date check is independent: all of them run, and each one adds its own
        // message.
        if(dateReportedVal != null  && incidentDate != null && dateReportedVal.before(incidentDate)) {
            formAdapter.sourceTag.put("DATE_REPORTED", String.format("%s %tD", grtinjuryStr, incidentDate));
            formAdapter.markFieldChanged("DATE_REPORTED");
            result = false;
        }

        if(dateFirstAid != null  && incidentDate != null && dateFirstAid.before(incidentDate)) {
            formAdapter.sourceTag.put("DATE_FIRST_AID_PROVIDED", String.format("%s %tD", grtinjuryStr, incidentDate));
            formAdapter.markFieldChanged("DATE_FIRST_AID_PROVIDED");
            result = false;
        }

        if(oRdDate != null  && incidentDate != null && oRdDate.before(incidentDate)) {
            formAdapter.sourceTag.put("DATE_OTHER_RECORDABLE_CASE_OCCURRED", String.format("%s %tD", grtinjuryStr, incidentDate));
            formAdapter.markFieldChanged("DATE_OTHER_RECORDABLE_CASE_OCCURRED");
            result = false;
        }

        if(lastDayRestDuty != null  && incidentDate != null && lastDayRestDuty.before(incidentDate)) {
            formAdapter.sourceTag.put("FIRST_DAY_OF_RESTRICTED_DUTY", String.format("%s %tD", grtinjuryStr, incidentDate));
            formAdapter.markFieldChanged("FIRST_DAY_OF_RESTRICTED_DUTY");
            result = false;
        }

        if(caseSeverityDate != null  && incidentDate != null && caseSeverityDate.before(incidentDate)) {
            formAdapter.sourceTag.put("CASE_SEVERITY_FATALITY_OCCURRED", String.format("%s %tD", grtinjuryStr, incidentDate));
            formAdapter.markFieldChanged("CASE_SEVERITY_FATALITY_OCCURRED");
            result = false;
        }

        // A compareTo result below zero means the hire date is later than today. This failure
        // returns false at once, after scrolling to the field, so showValidationErrors is not
        // called on this path.
        if (employeeHireDateValue != null && today.compareTo(employeeHireDateValue)<0 )
        {
            formAdapter.sourceTag.put("EMPLOYEE_HIRE_DATE", String.format("%s %tD", LabelManager.getInstance().getLabel("lblYoucannotenterfuturedate",15), employeeHireDateValue));
            // markFieldChanged returns the position that is used here to scroll the list to the
            // hire-date field.
            formList.scrollToPosition(formAdapter.markFieldChanged("EMPLOYEE_HIRE_DATE"));
            return false;
        }
        this.formAdapter.showValidationErrors();
        return result;
    }


    private void clearSegmentFields() {
        // The payload string marks the segmented group as having no default before its value is
        // cleared.
        alternateTerminationDateControl.payload = "segmenteg.group.no.default.for.dynamic";
        alternateTerminationDateControl.setValueId(null);
        // The case type and its control are reset only when "incident_employee_screen" is not
        // cached. The layout refresh runs in both cases.
        if(!ObjectCache.getInstance().contains("incident_employee_screen"))
        {
            injury.CaseTypeID = 0L;
            alternateDateOfBirthControlAlt.setValueId(null);
        }
        formAdapter.refreshLayout();
    }

    private void clearFieldValues() {
        employeeSsn.setValueId(null);
        additionalInformation.setValueId(null);
        supervisorPhone.setValueId(null);
        homeAddress.setValueId(null);
        city.setValueId(null);
        employeeDateControl.setValueId(null);
        departmentField.setValueId(null);
        employeeHomePhoneNumber.setValueId(null);
        maritalStatus.setValueId(null);
        currentWeeklyWage.setValueId(null);
        hoursWorkedPerWeek.setValueId(null);
        daysWorkedPerWeek.setValueId(null);
        employeeAddressLine2.setValueId(null);
        employerFein.setValueId(null);
        employerName.setValueId(null);
        workersCompClaim.setValueId(null);
        alternatePhone.setValueId(null);
        jurisdictionState.setValueId(null);
        // This control and alternateDateOfBirthControl are reset to "NO" rather than null, so they
        // still hold an explicit answer after clearing.
        alternateGender.setValueId("NO");
        dateFatalityOccurred.setValueId(null);
        alternateStateHired.setValueId(null);
        dateEmployeeLastWorked.setValueId(null);
        alternateHoursPerWeek.setValueId(null);
        alternateHoursPerWeek.setValueId(null);
        alternateDaysPerWeek.setValueId(null);
        alternateJobTitle.setValueId(null);
        dateReturnedToWork.setValueId(null);
        alternateDepartment.setValueId(null);
        alternateEmployeeType.setValueId(null);
        alternateShiftStart.setValueId(null);
        employeeSocialLocation.setValueId(null);
        alternateDateOfBirthControl.setValueId("NO");
        alternateHireDateControl.setValueId(null);
        alternateClaimNumberControl.setValueId(null);
        alternateSupervisorIdControl.setValueId(null);
        alternateSupervisorEmailControl.setValueId(null);
    }

    /**
     * When OSHAcontactedDisplayNAYN is off, the option whose value is "1002" is removed, and a
     * stored 1002 is turned into 0. This keeps the entity from holding a value the control cannot
     * show. Any exception is only printed, and the steps after the failing one do not run.
     */
    private void updateOshaContacted(IncidentInjuryEntity o, Control oshaControl) {
        try {

            ArrayList<Option> options = oshaControl.getOptions();
            boolean OSHAcontactedDisplayNAYN_value = ModuleSyncManager.getInstance().getBooleanSetting("OSHAcontactedDisplayNAYN", 15L, false);
            Iterator<Option> iterator = options.iterator();
            while (iterator.hasNext()) {
                Option opt = iterator.next();
                if (OSHAcontactedDisplayNAYN_value == false && (opt.value.equalsIgnoreCase(String.valueOf(1002L)))) {
                    iterator.remove();
                }
            }
            if (OSHAcontactedDisplayNAYN_value == false && o.OSHAContactedYN != null && o.OSHAContactedYN == 1002L) {
                o.OSHAContactedYN = 0L;
            }


            // A null entity value is shown as 0, but the entity itself stays null.
            if (o.OSHAContactedYN != null) {
                applyOshaContactedValue(oshaControl,o.OSHAContactedYN);
            } else {
                applyOshaContactedValue(oshaControl,0L);
            }

            // The list was filtered in place; setting it back makes the control pick up the
            // removal.
            oshaControl.setOptions(options);
            formAdapter.markFieldChanged(oshaControl.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This clears a smaller set than clearFieldValues and also clears stateHired, which that
     * method leaves alone.
     */
    private void clearLinkedValues() {
        employeeSsn.setValueId(null);
        additionalInformation.setValueId(null);
        supervisorPhone.setValueId(null);
        homeAddress.setValueId(null);
        city.setValueId(null);
        employeeDateControl.setValueId(null);
        departmentField.setValueId(null);
        employeeHomePhoneNumber.setValueId(null);
        maritalStatus.setValueId(null);
        currentWeeklyWage.setValueId(null);
        hoursWorkedPerWeek.setValueId(null);
        daysWorkedPerWeek.setValueId(null);
        employerFein.setValueId(null);
        employerName.setValueId(null);
        stateHired.setValueId(null);
    }

    private void applyFieldRules(EmployeeEntityByLocation currentEmp) {

        // Without a matched employee, masking and enabled states are left as they were.
        if (currentEmp == null) return;

        boolean isClaimSubmitted = "Submitted".equalsIgnoreCase(injury.ClaimStatus);
        // Fields are editable only if the fragment is editable, the claim status is not
        // "Submitted" (compared case-insensitively), and isReportEditable() holds.
        boolean enabled = editable && isClaimSubmitted == false && isReportEditable();

        boolean isWRInvolved_Flag = false;

        if (ObjectCache.getInstance().contains("incident_report_1") == true) {

            IncidentReportEntity incidentReport1 = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_1");
            isWRInvolved_Flag = AppUtils.isTrue(incidentReport1.Injury);

            // This overwrites the employee's WeeklyWage with the injury's value, so the wage
            // masking below tests the injury wage. It happens only when "incident_report_1" is
            // cached.
            if (injury.CurrentWeeklyWage != null) {
                currentEmp.WeeklyWage = injury.CurrentWeeklyWage;
            }
        }
        boolean hideDOBPrivacy_Flag = !ModuleSyncManager.getInstance().getBooleanSetting("IMSEmpDOBPrivacyInfoShowYN", 15L, false);


        // The field is masked as "password" and locked only when it already has a value, privacy
        // display is off (the default), and either the cached report is an injury or the employee
        // has a date of birth.
        if (!TextUtils.isEmpty(additionalInformation.getValueId()) && (isWRInvolved_Flag || currentEmp.DateOfBirth != null) && hideDOBPrivacy_Flag == true) {
            additionalInformation.payload = "password";
            additionalInformation.setEnabled(false);

        } else {
            additionalInformation.payload = null;
            additionalInformation.setEnabled(enabled);
        }
        // The wage is masked only when both the field and the employee wage are non-empty.
        // Otherwise the field takes unsigned decimal input and follows the shared enabled state.
        if (currentWeeklyWage.getValueId() != null && !TextUtils.isEmpty(currentWeeklyWage.getValueId()) && currentEmp.WeeklyWage != null && !TextUtils.isEmpty(currentEmp.WeeklyWage)) {
            currentWeeklyWage.payload = "password";
            currentWeeklyWage.setEnabled(false);
        } else {
            currentWeeklyWage.payload = "number_decimal_withoutSigned";
            currentWeeklyWage.setEnabled(enabled);
        }
        if (!TextUtils.isEmpty(employeeSsn.getValueId()) && ((isWRInvolved_Flag) || !TextUtils.isEmpty(currentEmp.SocialSecurityNumber))) {
            employeeSsn.payload = "password";
            employeeSsn.setEnabled(false);
        } else {
            // applySsnFormat replaces any earlier "password" payload, so the SSN field only
            // becomes visible again through this branch.
            applySsnFormat();
            employeeSsn.setEnabled(enabled);
        }

    }

    private void clearFieldsByName(ArrayList<String> namesToClear) {
        for (String id : namesToClear) {
            // Ids with no matching control are skipped. Each cleared control is marked changed so
            // the adapter redraws it.
            Control control = formAdapter.findControl(id);
            if (control != null) {
                control.payload = null;
                control.setValueId(null);
                formAdapter.markFieldChanged(control.getId());
                if (control.getValuesList() != null) {
                    control.setValuesList(null);
                }
            }
        }
    }

    private void setFieldsEnabled(boolean hidden) {
        boolean isClaimSubmitted = "Submitted".equalsIgnoreCase(injury.ClaimStatus);

        if (isClaimSubmitted) {
            claimSubmitField.setEnabled(false);
        }
        // Despite its name, passing true for hidden disables every field listed below. A submitted
        // claim only locks claimSubmitField; the other fields depend on editable and hidden alone.
        boolean enabled = editable && hidden == false;

        employeeSsn.setEnabled(enabled);
        additionalInformation.setEnabled(enabled);
        setSupervisorContactEnabled(enabled);
        homeAddress.setEnabled(enabled);
        city.setEnabled(enabled);
        employeeDateControl.setEnabled(enabled);
        departmentField.setEnabled(enabled);
        employeeHomePhoneNumber.setEnabled(enabled);
        maritalStatus.setEnabled(enabled);
        currentWeeklyWage.setEnabled(enabled);
        hoursWorkedPerWeek.setEnabled(enabled);
        daysWorkedPerWeek.setEnabled(enabled);
        alternateSupervisorPhoneFieldControl.setEnabled(enabled);
        alternateHomeAddress.setEnabled(enabled);
        employerFein.setEnabled(enabled);
        employerName.setEnabled(enabled);
        dateOfIncidentEmployer.setEnabled(enabled);
        dateOfBirthControl.setEnabled(enabled);
        alternateSupervisorPhoneFieldControl.setEnabled(enabled);
        alternateHomeAddress.setEnabled(enabled);
        employerFein.setEnabled(enabled);
        employerName.setEnabled(enabled);
        workersCompClaim.setEnabled(enabled);
        alternatePhone.setEnabled(enabled);
        jurisdictionState.setEnabled(enabled);
        alternateGender.setEnabled(enabled);
        dateFatalityOccurred.setEnabled(enabled);
        alternateStateHired.setEnabled(enabled);
        dateEmployeeLastWorked.setEnabled(enabled);
        alternateHoursPerWeek.setEnabled(enabled);
        alternateDaysPerWeek.setEnabled(enabled);
        alternateJobTitle.setEnabled(enabled);
        dateReturnedToWork.setEnabled(enabled);
        alternateDepartment.setEnabled(enabled);
        alternateEmployeeType.setEnabled(enabled);
        alternateShiftStart.setEnabled(enabled);
        employeeSocialLocation.setEnabled(enabled);
        alternateDateOfBirthControl.setEnabled(enabled);
        alternateHireDateControl.setEnabled(enabled);
        alternateClaimNumberControl.setEnabled(enabled);
        alternateSupervisorIdControl.setEnabled(enabled);
        alternateSupervisorEmailControl.setEnabled(enabled);
        employeeAddressLine2.setEnabled(enabled);
        boolean typeOfEmployment = ModuleSyncManager.getInstance().getBooleanSetting("WRIMSTypeofEmploymentYN", 15L, true);
        // employeeDivision is touched only when WRIMSTypeofEmploymentYN is off (the default is
        // on); otherwise it keeps its previous enabled state.
        if (!typeOfEmployment) {
            employeeDivision.setEnabled(enabled);
        }
        stateHired.setEnabled(enabled);

    }

    private void resetDrugTestFlag() {
        if(injury.DrugTestingPerformedYN == null) {
            // This sets the same clear-selection text that validateForm treats as empty. It
            // happens only when the entity has no drug-test answer.
            drugTestSelect.setValueId("SegmentedGroup clear selection value");
            ArrayList<String> listOfString = new ArrayList<String>();
            listOfString.add("INITIAL_TREATMENT_EXPLAIN_WHY");
            formAdapter.resetFieldsByName(listOfString);
        }
    }

    private void disableIfSubmittedAndSaved() {
        if (AppUtils.isTrue(((BaseEntity) incidentVehicle).Saved)) {
            // The match against "Submitted" is case-sensitive here, and the description is locked
            // only if the vehicle record is also saved.
            if ("Submitted".equals(incidentVehicle.ClaimStatus)) {
                description.setEnabled(false);
            }
        }
    }

    private void clearPayloadValues() {
        employeeId.payload = null;
        employeeId.setValueId(null);
        employeeEmailControl.payload = null;
        employeeEmailControl.setValueId(null);
        employeeField.payload = null;
        employeeField.setValueId(null);
        employeeHireDate.payload = null;
        employeeHireDate.setValueId(null);
        departmentControl.payload = null;
        departmentControl.setValueId(null);
        contractorIdField.payload = null;
        contractorIdField.setValueId(null);
        supervisorEmail.payload = null;
        supervisorEmail.setValueId(null);
        supervisorPhone.payload = null;
        supervisorPhone.setValueId(null);
        causeTypeField.payload=null;
        causeTypeField.setValueId(null);
        payRateTypeControl.payload=null;
        payRateTypeControl.setValueId(null);
    }

    private void updateOshaWarning(IncidentInjuryEntity o) {
        if (o != null) {
            Control warningOsha = formAdapter.findControl("OSHA_WARNING_TEXT");
            // Only an explicit false shows the warning. Null or true hides both the warning and
            // the reason field.
            if (o.WorkRelatedYN != null && !o.WorkRelatedYN) {
                warningOsha.setHidden(false);
                warningOsha.setValue("txtOSHA_WARNING", LabelManager.getInstance().getLabel("lblThiscasewillnotcountagainstUSOSHArecordkeepingpolicies",15));

                boolean isMandatory = ModuleSyncManager.getInstance().getBooleanSetting("NonWorkRelatedReasonMandatoryYN", 15L, false);

                if (isMandatory) {
                    // The reason field's requirement follows the setting on every call. When the
                    // field is hidden, its required flag is left set, but validateForm skips
                    // hidden controls.
                    formAdapter.findControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS").setRequired(true);
                }
                else {
                    formAdapter.findControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS").setRequired(false);
                }

                formAdapter.findControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS").setHidden(false);
                // The stored reason is copied only when it is non-null; otherwise the field keeps
                // whatever text it had.
                if (o.NonWorkRelatedReason != null) {
                    setFieldText("NON_WORK_RELATED_CLASSIFICATION_DETAILS", o.NonWorkRelatedReason);
                }
            }
            else {

                warningOsha.setHidden(true);
                formAdapter.findControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS").setHidden(true);
            }
            formAdapter.refreshLayout();
        }
    }

    private void refreshFieldVisibility() {
        EmployeeEntityByLocation currentEmp = IncidentDataManager.getInstance().getEmployeeByLocationId(employee.getLongValue());
        // Masking rules run before the section visibility is changed.
        applyFieldRules(currentEmp);
        // The employee section is hidden unless the claim control is visible and its value is
        // true.
        boolean empSectHiddenVal = (claimSubmitField.getHidden() || !AppUtils.isTrue(claimSubmitField.getBooleanValue()));

        setEmployeeSectionHidden(empSectHiddenVal);

        alternateStateHired.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("IMSEmployeeLastWorkedDateYN", 15L, true));

        // Whenever caseSeverityYn is not true, all of these case-classification fields are reset
        // on each refresh.
        if (!AppUtils.isTrue(caseSeverityYn.getBooleanValue())) {
            ArrayList<String> listOfString = new ArrayList<String>();
            listOfString.add("WAS_THE_CASE_WORK_RELATED");
            listOfString.add("DID_INCIDENT_RESULT_IN_FATALITY");
            listOfString.add("CLASSIFICATION_OF_CASE");
            listOfString.add("DATE_REPORTED");
            listOfString.add("DATE_FIRST_AID_PROVIDED");
            listOfString.add("DATE_OTHER_RECORDABLE_CASE_OCCURRED");
            listOfString.add("FIRST_DAY_OF_RESTRICTED_DUTY");
            listOfString.add("FIRST_DAY_OF_LOST_TIME");
            listOfString.add("CASE_SEVERITY_FATALITY_OCCURRED");
            listOfString.add("DID_THIS_CASE_INVOLVE_CHRONIC_INJURY");
            formAdapter.resetFieldsByName(listOfString);
        }



    }

    private void populatePayRate() {
        Control payRateControl = (Control) formAdapter.findControl("EMPLOYEE_PAY_RATE");
        boolean payRateTypeYN = ModuleSyncManager.getInstance().getBooleanSetting("ShowPayRateTypeYN", 15L, false);
        boolean isRequiredPayRate = ModuleSyncManager.getInstance().getBooleanSetting("PayRateTypeMandatoryYN", 15L, false);
        if (payRateTypeYN) {
            payRateControl.setHidden(false);
            // The value is filled only when the involved employee has a pay rate type. Hiding the
            // control blanks its text but leaves its required flag, which validateForm ignores
            // while the control is hidden.
            if (employeeInvolved != null && employeeInvolved.PayRateTypeId!=null){
                setFieldValue(payRateControl.getId(), employeeInvolved.PayRateTypeId);
            }
            if (isRequiredPayRate) {
                payRateControl.setRequired(true);
            }
            else {
                payRateControl.setRequired(false);
            }
        }
        else {
            payRateControl.setHidden(true);
            setFieldText(payRateControl.getId(), "");
        }
        formAdapter.refreshLayout();
        formAdapter.markFieldChanged("EMPLOYEE_PAY_RATE");
    }

    private void applySsnFormat() {
        if (ModuleSyncManager.getInstance().getBooleanSetting("EmployeeSSNNumericYN", 9L, false)) {
            // A limit of 9 with numeric input matches the 9-digit check in validateForm when this
            // setting is on.
            employeeSsn.setMaxlength(9);
            employeeSsn.payload = "number";
        }
        else {
            employeeSsn.setMaxlength(50);
            employeeSsn.payload = null;
        }
    }

    private void updateSupervisorFields()
    {
        // Supervisor phone and email are shown only for injury reports whose involved employee has
        // a personnel type other than 1002 or 1003. Every other case hides both.
        if(incidentReport != null && incidentReport.Injury) {
            if (this.employeeInvolved.PersonnelTypeID  != null) {
                if ((this.employeeInvolved.PersonnelTypeID != 1002L)
                        && (this.employeeInvolved.PersonnelTypeID != 1003L)) {
                    boolean isUsLocation = LocationManager.getInstance().getCurrentLocation().USLocationYN;

                    if (!claimSubmitField.getHidden()) {
                        // SubmitWCCYN is passed only while the claim control is visible; otherwise
                        // the call behaves as if no claim was submitted.
                        updateSupervisorFieldVisibility(isUsLocation, injury.SubmitWCCYN);
                    }
                    else {
                        updateSupervisorFieldVisibility(isUsLocation, false);
                    }
                    // The phone is copied after the visibility call, so it is filled only if that
                    // call left the field shown.
                    if ((this.employeeInvolved != null) && (this.employeeInvolved.SupervisorPhone != null) && (!supervisorPhone.getHidden())) {
                        supervisorPhone.setValue(this.employeeInvolved.SupervisorPhone);
                    }
                }
                else
                {
                    formAdapter.findControl("SUPERVISOR_PHONENUMBER").setHidden(true);
                    formAdapter.findControl("SUPERVISOR_EMIAL").setHidden(true);
                }
            }
            else
            {
                formAdapter.findControl("SUPERVISOR_PHONENUMBER").setHidden(true);
                formAdapter.findControl("SUPERVISOR_EMIAL").setHidden(true);
            }
        }
        else {
            formAdapter.findControl("SUPERVISOR_PHONENUMBER").setHidden(true);
            formAdapter.findControl("SUPERVISOR_EMIAL").setHidden(true);
        }
        formAdapter.refreshLayout();
        formAdapter.markFieldChanged("SUPERVISOR_PHONENUMBER");
    }

    private void updateContractorVisibility() {
        boolean contractorName = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_CONTRACTOR_NAME", 15L, true);

        boolean contractorNameDisplay = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Name_of_Contractor_Display_YN", 15L, true);
        boolean isNonUSLocation = IncidentDataManager.getInstance().isNonUsLocation();
        // At US locations the contractor-name setting alone decides visibility. At non-US
        // locations, the display setting must also be on.
        if(!isNonUSLocation) {
            alternateSupervisorPhoneControl.setHidden(!contractorName);
        } else {
            alternateSupervisorPhoneControl.setHidden(!(contractorName && contractorNameDisplay));
        }

        // employeeType visibility reads the same contractor-name setting as above, paired with the
        // sub-contractor display setting.
        boolean subContractorName = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_CONTRACTOR_NAME", 15L, true);
        boolean subContractorNameDisplay = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Name_of_Sub_Contractor_Display_YN", 15L, true);
        if(!IncidentDataManager.getInstance().isNonUsLocation()) {
            employeeType.setHidden(!subContractorName);
        } else {
            employeeType.setHidden(!(subContractorName && subContractorNameDisplay));
        }
        // department is always hidden, whatever the settings.
        department.setHidden(true);
        formAdapter.refreshLayout();
    }


}

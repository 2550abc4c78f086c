package app.incident;

import app.util.AppUtils;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.iims.IMSEmployeeContractorLookupEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.InjuryCauseEntity;
import com.quarivo.mobilepro.data.iims.NatureLookupEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.ui.main.AttachmentFragment2;
import app.core.AttachmentProvider;
import app.core.LabelManager;
import app.core.LocationManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.SecurityProvider;
import app.incident2.IncidentDataManager;

import java.util.ArrayList;

public class IncidentEmployeeFragment extends AttachmentFragment2 {
    private Control homeAddress;
    private Control city;
    private Control employeeDateControl;
    private Control departmentField;
    private Control employeeHomePhoneNumber;
    private Control maritalStatus;
    private Control employeeDivision;
    private Control currentWeeklyWage;
    private Control hoursWorkedPerWeek;
    private Control alternateHoursPerWeek;
    private Control daysWorkedPerWeek;
    private Control stateHired;
    private Control dateEmployeeLastWorked;
    private Control employeeField;
    private Control alternateDepartment;
    private Control typeOfClientPersonnel;
    private Control alternateJobTitle;
    private Control clientCompany;
    private Control department;
    private Control employeeSsn;
    private Control employeeType;
    private Control employeeAddressLine2;
    private Control employeeSocialLocation;
    private Control alternateStateHired;
    private Control alternateShiftStart;
    private Control alternateTerminationDateControl;
    private Control natureField;
    private Control natureOther;
    private Control alternateSupervisorPhoneControl;
    private Control attachmentControl;
    private Control firstDayMissed;
    private IncidentReportEntity incidentReport;
    private Control causeOther;
    private Control bodyPartsControl;
    private IncidentEmployeeInvolvedEntity employeeInvolved;
    private Control bodyPartOther;
    private IncidentInjuryEntity injury;
    private IncidentDataManager lookupRepository;
    private boolean claimEditable;
    private ArrayList ordAttachmentList;
    private Control employeeType2;
    private boolean isDocument;
    private Control descriptionControl;
    private boolean isNewPreLoadCall;
    private Control claimSubmitField;
    private Control employee;
    private Control alternateStatus;
    private Control employeeNameLast;
    private ArrayList filterDocumentList;
    private Control employeeIdControl;
    private ArrayList filterAttachmentList;
    private Control employeeNameMi;
    private Control grpEmail;
    private ArrayList pendingDocumentList;
    private Control causeTypeField;
    private Control classifyControl;
    private Control extraInfoControl;
    private Control employeeId;
    private Control employeeSsn2;
    private Control additionalInformation;
    private Control alternateDateOfBirthControlAlt;
    private Control employeeEmailControl;
    private Control employeeUnused;
    private Control employeeHireDate;
    private Control workStatusControl;
    private Control departmentControl;
    private Control contractorIdField;
    private Control supervisorEmail;
    private Control supervisorPhone;
    private boolean editable2;
    public Long reportId;
    public String attachmentName;
    private boolean isFromAttachment;

    /**
     * When the location-specific setting is on, the phone field is always enabled and the argument
     * is ignored. Otherwise it follows the argument. US locations read ShowSupPhoneEmailUSYN,
     * others read WRAIMS_Supervisor_Email_Display_YN. Expects a current location with a non-null
     * USLocationYN, because it is unboxed.
     */
    private void setSupervisorContactEnabled(Boolean enabled) {
        LocationEntity currentLocation = LocationManager.getInstance().getCurrentLocation();
        Boolean usLocationYN = currentLocation.USLocationYN;
        if (usLocationYN) {
            usLocationYN = ModuleSyncManager.getInstance().getBooleanSetting("ShowSupPhoneEmailUSYN", 15L, false);
            if (usLocationYN) {
                supervisorPhone.setEnabled(true);
            } else {
                supervisorPhone.setEnabled(enabled);
            }
        } else {
            usLocationYN = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Supervisor_Email_Display_YN", 15L, false);
            if (usLocationYN) {
                supervisorPhone.setEnabled(true);
            } else {
                supervisorPhone.setEnabled(enabled);
            }
        }
    }

    /**
     * Dialog click callback. The employee id is cleared before dependent values, and the relayout
     * comes last so the cleared state is drawn.
     */
    private void onEmployeeResetConfirmed(DialogInterface dialog, int which) {
        employee.setValueId(null);
        clearPayloadValues();
        clearLinkedValues();
        graphicOverlay.refreshLayout();
    }

    /**
     * Showing depends on the classification setting, which defaults to true. Hiding is
     * unconditional.
     */
    private void setFaiClassificationVisible(boolean visible) {
        if (visible) {
            boolean showFroiClassification = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_CASE_MANAGEMENT_FAI_CLASSIFICATION_YN", 15L, true);
            alternateTerminationDateControl.setHidden(!showFroiClassification);
        } else {
            alternateTerminationDateControl.setHidden(true);
        }
        graphicOverlay.refreshLayout();
    }

    private void hideControlsWhenLocked() {
        // Only hides. Nothing here unhides these controls when privacy is off, but the relayout
        // always runs.
        if (lookupRepository.isPersonnelDataPrivacy()) {
            employee.setHidden(true);
            employeeIdControl.setHidden(true);
            employeeNameMi.setHidden(true);
            employeeNameLast.setHidden(true);
            causeTypeField.setHidden(true);
            employeeId.setHidden(true);
            employeeEmailControl.setHidden(true);
            employeeUnused.setHidden(true);
            employeeHireDate.setHidden(true);
            contractorIdField.setHidden(true);
            supervisorEmail.setHidden(true);
            supervisorPhone.setHidden(true);
        }
        graphicOverlay.refreshLayout();
    }

    private void hideInjurySections() {
        // These keys must match the section ids in the layout. Sections and controls are hidden
        // without clearing their values, and no relayout happens here.
        ArrayList<String> postLossSections = new ArrayList<String>();
        postLossSections.add("SECTION_INJURY_ILLNESS_SUMMARY");
        postLossSections.add("CASE_SEVERITY");
        postLossSections.add("EMPLOYER_INFORMATION");
        postLossSections.add("INJURY_INFORMATION");
        postLossSections.add("MEDICAL_INFORMATION");
        postLossSections.add("ADDITIONAL_COMMENTS_AND_INFORMATION");
        postLossSections.add("REPORT_PREPARED_BY");
        graphicOverlay.hideSections(postLossSections);
        claimSubmitField.setHidden(true);
        employeeEmailControl.setHidden(true);
        employeeHireDate.setHidden(true);
        departmentControl.setHidden(true);
        contractorIdField.setHidden(true);
        supervisorEmail.setHidden(true);
        employeeNameLast.setHidden(true);
        employeeIdControl.setHidden(true);
        employeeNameMi.setHidden(true);
        causeTypeField.setHidden(true);
        employeeSsn2.setHidden(true);
        additionalInformation.setHidden(true);
        supervisorPhone.setHidden(true);

        homeAddress.setHidden(true);
        city.setHidden(true);
        employeeDateControl.setHidden(true);
        departmentField.setHidden(true);
        employeeHomePhoneNumber.setHidden(true);
        maritalStatus.setHidden(true);
        employeeDivision.setHidden(true);
        currentWeeklyWage.setHidden(true);
        hoursWorkedPerWeek.setHidden(true);
        daysWorkedPerWeek.setHidden(true);
        stateHired.setHidden(true);
        employeeAddressLine2.setHidden(true);
    }
    /**
     * The details control is set required or not required on every call, so a value from an
     * earlier dialog cannot remain.
     */
    private void showOshaWarning(Control triggerControl, DialogInterface dialog, int which) {
        dialog.dismiss();

        triggerControl.setHidden(false);
        triggerControl.setValue("txtOSHA_WARNING", LabelManager.getInstance().getLabel("lblThiscasewillnotcountagainstUSOSHArecordkeepingpolicies", 15));
        graphicOverlay.findControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS").setHidden(false);
        boolean required=ModuleSyncManager.getInstance().getBooleanSetting("NonWorkRelatedReasonMandatoryYN", 15L, false);
        if (required){
            graphicOverlay.findControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS").setRequired(true);
        }else {
            graphicOverlay.findControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS").setRequired(false);
        }
            graphicOverlay.refreshLayout();
    }

    /**
     * Undoes the warning: the warning text and details are hidden again. The classification
     * display is redone only while that control is visible.
     */
    private void onOshaDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!classifyControl.getHidden()) {
            updateCaseInvolvedVisibility();
            changeDisplay(classifyControl, Boolean.TRUE);
        }

        graphicOverlay.findControl("OSHA_WARNING_TEXT").setHidden(true);
        graphicOverlay.findControl("NON_WORK_RELATED_CLASSIFICATION_DETAILS").setHidden(true);
        // Controls are notified of changes before relayout so the layout uses the new visibility.
        graphicOverlay.notifyControlsChanged();
        graphicOverlay.refreshLayout();
    }

    private boolean canEditReport() {
        if (!canEditInjuryDetails() || !canSubmitClaim()) {
            return false;
        }
        // Both the injury-detail and claim permissions must pass before ownership is checked. The
        // creator, or anyone editing an unsaved record, may then edit.
        if (employeeInvolved.CreatedBy != null && employeeInvolved.CreatedBy.equals(SecurityProvider.getInstance().getCurrentUser().Id)) {
            return true;
        }
        if (!AppUtils.isTrue(((BaseEntity) employeeInvolved).Saved)) {
            return true;
        }
        // A saved record someone else created is locked only when DetailReportStatus is 1000 and
        // the claim-submit value is "NO" in any case. A null claim value does not match "NO", so
        // the report stays editable.
        return !AppUtils.objectsEqual(incidentReport.DetailReportStatus, 1000L) || !"NO".equalsIgnoreCase(claimSubmitField.getValue());
    }

    /**
     * Returns false only when Vehicle, ShowVehicleClaimYN and FirstYN are all true. Callers use
     * the result as a hidden flag, so the description field shows only in that one case.
     */
    private boolean isVehicleClaimRelevant() {
        if (!AppUtils.isTrue(incidentReport.Vehicle)) {
            return true;
        }
        return !AppUtils.isTrue(incidentReport.ShowVehicleClaimYN) || !AppUtils.isTrue(employeeInvolved.FirstYN);
    }

    /**
     * Type 1000 hides the department, employee type and other-contractor fields and shows the
     * client fields as the setting allows. Type 1001 does the reverse. Any other id changes
     * nothing.
     */
    private void updateContractorFields(Long employeeTypeId) {
        if (AppUtils.objectsEqual(employeeTypeId, 1000L)) {
            department.setHidden(true);
            employeeType.setHidden(true);
            alternateSupervisorPhoneControl.setHidden(true);
            graphicOverlay.findControl("OTHER_CONTRACTOR").setHidden(true);

            typeOfClientPersonnel.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMSFurtherClassifyUnsupervisedContractEmployeeYN", 15L, true));
            clientCompany.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMSFurtherClassifyUnsupervisedContractEmployeeYN", 15L, true));

            // Cleared after hiding so values hidden from the user are not carried into the saved
            // record.
            department.setValueId(null);
            employeeType.setValueId(null);
        } else if (AppUtils.objectsEqual(employeeTypeId, 1001L)) {
            typeOfClientPersonnel.setHidden(true);
            clientCompany.setHidden(true);
            updateContractorVisibility();

            typeOfClientPersonnel.setValueId(null);
            clientCompany.setValueId(null);
        }
    }

    private void updateStateFormFields() {
        String currentStateFormName = null;
        if (IncidentDataManager.getInstance().isNonUsLocation()) {
            claimSubmitField.setHidden(true);
        } else {
            LocationEntity currentLocation = LocationManager.getInstance().getCurrentLocation();
            if (currentLocation != null) {
                currentStateFormName = currentLocation.StateFormName;
            }
            // A saved report keeps the state form stored on its injury. The current location's
            // form applies only to unsaved reports or when none was stored.
            if (AppUtils.isTrue(((BaseEntity) incidentReport).Saved) && !TextUtils.isEmpty(injury.StateFormName)) {
                currentStateFormName = injury.StateFormName;
            }
            boolean froiEnabled = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_FROI_YN", 15L, true);
            if (AppUtils.equalsOrBothEmpty(currentStateFormName, "Common") && froiEnabled) {
                Long employmentStatus1 = employeeType2.getLongValue();
                // Status 1001 shows the claim field whenever claims can be submitted. 1004, 1005
                // and 1006 are contract types, and the setting hides the field for them. Any other
                // status leaves the field's visibility as it was.
                if (AppUtils.objectsEqual(employmentStatus1, 1001L)) {
                    claimSubmitField.setHidden(!canSubmitClaim());
                } else if (AppUtils.objectsEqual(employmentStatus1, 1004L) ||
                        AppUtils.objectsEqual(employmentStatus1, 1005L) ||
                        AppUtils.objectsEqual(employmentStatus1, 1006L)) {
                    boolean supervisedContreactSubmitClaim = ModuleSyncManager.getInstance().getBooleanSetting("SupervisedContractEmployeeClaimSubmitYN", 15L, true);
                    if (supervisedContreactSubmitClaim) {
                        claimSubmitField.setHidden(true);
                    } else {
                        claimSubmitField.setHidden(!canSubmitClaim());
                    }
                }
            } else {
                claimSubmitField.setHidden(true);
                LocationEntity locationEntity=LocationManager.getInstance().getCurrentLocation();
                Boolean locationYN=locationEntity.USLocationYN;
                updateSupervisorFieldVisibility(locationYN, Boolean.FALSE);
            }
        }
        // Mandatory flags are applied before the field is read below, so the branch sees the final
        // visibility.
        applyMandatoryFlags();
        if (!claimSubmitField.getHidden()) {
            populateEmployeeInjuryDetails();
            updateEditableState();
            if (AppUtils.isTrue(claimSubmitField.getBooleanValue())) {
                refreshSalaryContinueState();
            } else {
                updateDateTimeReported();
            }
        } else {
            updateDateTimeReported();
        }
        // The employee section is hidden unless the claim field is visible and its value is true.
        setEmployeeSectionHidden(claimSubmitField.getHidden() || !AppUtils.isTrue(claimSubmitField.getBooleanValue()));
    }

    private void copyControlsToEntity() {
        try {
            saveEmployeeFields();
            // A hidden case-type field stores null, not its last value.
            if (!alternateDateOfBirthControlAlt.getHidden()) {
                injury.CaseTypeID = alternateDateOfBirthControlAlt.getLongValue();
            } else {
                injury.CaseTypeID = null;
            }
            // A null body-part list is stored as an empty list, so the entity never holds null
            // here.
            injury.injuryBodyParts = graphicOverlay.findControl("INJURED_BODY_PART").getValuesList() == null ? new ArrayList<>() : graphicOverlay.findControl("INJURED_BODY_PART").getValuesList();
            injury.HealthSafetyWCContactName = graphicOverlay.findControl("WC_CONTACT_NAME").getValue();
            injury.TelephoneNumber = graphicOverlay.findControl("EMPLOYER_TELEPHONE_NUMBER").getValue();
        } catch (Exception ignored) {
        }
    }

    private void updateOtherDetailVisibility() {

        // The other-detail text follows the selected body parts. Hiding it also clears its value
        // so it is not saved.
        boolean containsOtherDetailsOption = IncidentDataManager.getInstance().containsOtherOption(bodyPartsControl.getValuesList());
        if (containsOtherDetailsOption) {
            bodyPartOther.setHidden(false);
        } else {
            bodyPartOther.setHidden(true);
            bodyPartOther.setValueId(null);
        }
    }

    private void applyEditPermissions() {
        Boolean reportCanUpdate = incidentReport.CanUpdate;
        editable2 = reportCanUpdate != null ? reportCanUpdate : true;
        if (employeeInvolved != null && !AppUtils.isTrue(employeeInvolved.CanUpdate)) {
            editable2 = false;
        } else {
            editable2 = true;
        }
        if (!editable2) {
            for (Section section : graphicOverlay.getSections()) {
                ArrayList<Control> controls = section.controls;
                if (controls == null) {
                    break;
                }
                for (Control control : controls) {
                    if (control == null) {
                        break;
                    }
                    control.setEditable(control.getEditable());
                }
            }
        }
        if (AppUtils.isTrue(incidentReport.Vehicle) ||
                AppUtils.isTrue(incidentReport.Property) ||
                AppUtils.isTrue(incidentReport.Environment)) {
            // This runs before the Injury branch below. A report flagged both Injury and Vehicle,
            // Property or Environment still gets the illness summary section back, because that
            // branch unhides it afterwards.
            hideInjurySections();
        }
        initializeFormControls();
        applySsnFormat();

        if (AppUtils.isTrue(incidentReport.Injury)) {
            updateCaseSeverity();
            graphicOverlay.setSectionHidden("SECTION_INJURY_ILLNESS_SUMMARY", false);
            if (injury.ClaimStatus != null && "Submitted".equalsIgnoreCase(injury.ClaimStatus)) {
                setFieldsEnabled(true);
            }
            // Once any case exists the nature fields are locked. A null CaseCount counts as no
            // cases.
            if (injury.CaseCount != null && injury.CaseCount > 0L) {
                natureField.setEnabled(false);
                natureOther.setEnabled(false);
            } else {
                natureField.setEnabled(true);
                natureOther.setEnabled(true);
            }
        }
        boolean dateReturnedToWorkMandatory = ModuleSyncManager.getInstance().getBooleanSetting("WRIMSDateReturnedToWorkMandatoryYN", 15L, false);
        if (!dateReturnedToWorkMandatory) {
            // Drops the option at index 2 when a return-to-work date is not mandatory.
            alternateJobTitle.getOptions().remove(2);
        }
    }


    private void updateOtherContractor(IncidentEmployeeInvolvedEntity exclude, Long empLocId) {
        Control contractorField = graphicOverlay.findControl("CONTRACTOR");
        Control otherText = graphicOverlay.findControl("OTHER_CONTRACTOR");
        IncidentDataManager.getInstance().initControl(otherText);
        // The other-contractor text is shown only when the contractor field is visible, a non-zero
        // id is chosen, and its lookup has DisplayOtherYN true. Every other path hides it and
        // clears its value.
        if (contractorField != null && !contractorField.getHidden()) {
            // Reset before the checks so a required flag from an earlier selection does not
            // persist on a hidden field.
            otherText.setRequired(false);
            if (empLocId == null || empLocId == 0) {
                // No contractor selected - hide text field
                otherText.setHidden(true);
                otherText.setValueId(null);
                graphicOverlay.notifyControlsChanged();
                graphicOverlay.refreshLayout();
                return;
            }
            // Look up contractor by ID
            try {
                IMSEmployeeContractorLookupEntity contractorLookup =
                        IncidentDataManager.getInstance().getContractorLookup(empLocId);
                if (contractorLookup != null) {
                    // "Other" contractor selected - show text field
                    Boolean otherContractorYN = contractorLookup.DisplayOtherYN;
                    if (otherContractorYN != null && otherContractorYN) {
                        otherText.setHidden(false);
                        if (exclude != null && exclude.PersonnelTypeID != null) {
                            // The text is mandatory only for personnel types 1005 and 1006.
                            if (exclude.PersonnelTypeID.longValue() == 1005L
                                    || exclude.PersonnelTypeID.longValue() == 1006L) {
                                otherText.setRequired(true);
                            } else {
                                otherText.setRequired(false);
                            }
                        } else {
                            otherText.setRequired(false);
                        }
                        // Restores the name already stored on the record so that reselecting the
                        // same contractor keeps it.
                        if (exclude != null && exclude.OtherContractorName != null) {
                            setControlValue(otherText.getId(), exclude.OtherContractorName);
                        }
                    } else {
                        otherText.setHidden(true);
                        otherText.setValueId(null);
                    }
                } else {
                    // Unknown contractor - hide text field
                    otherText.setHidden(true);
                    otherText.setValueId(null);
                }
            } catch (NumberFormatException e) {
                otherText.setHidden(true);
                otherText.setValueId(null);
            }
        } else {
            otherText.setHidden(true);
            otherText.setValueId(null);
        }
        // Update UI and refresh view to reflect visibility changes
        graphicOverlay.notifyControlsChanged();
        graphicOverlay.refreshLayout();
    }

    private void applyWcContactDetails() {
        // Contact details are pulled only when the injury is flagged for WC submission. Otherwise
        // only the reported date and time are refreshed.
        if (AppUtils.isTrue(injury.SubmitWCCYN)) {
            if (!TextUtils.isEmpty(employee.getValue())) {
                Long empId = employee.getLongValue();
                EmployeeEntityByLocation emp = IncidentDataManager.getInstance().getEmployeeByLocationId(empId);
                fillFromLocation(emp);
            }
            if (!TextUtils.isEmpty(contractorIdField.getValue())) {
                Long contractorId = contractorIdField.getLongValue();
                EmployeeEntityByLocation conEmp = IncidentDataManager.getInstance().getEmployeeByLocationId(contractorId);
                if (conEmp != null) {
                    // Supervisor phone and email are copied only into fields the user can see.
                    if (!supervisorPhone.getHidden()) {
                        supervisorPhone.setValue(conEmp.EmpPhone);
                    }
                    if (!supervisorEmail.getHidden()) {
                        supervisorEmail.setValue(conEmp.EmailID);
                    }
                }
            }
        } else {
            updateDateTimeReported();
        }
        // Runs on both paths, so the employment-type visibility is always reapplied.
        applyEmploymentTypeHidden();
    }

    private void resetForm() {
        employee.setValueId(null);
        clearFieldValues();
        employeeId.setValueId(null);
        employeeEmailControl.setValueId(null);
        employeeUnused.setValueId(null);
        employeeHireDate.setValueId(null);
        departmentControl.setValueId(null);
        contractorIdField.setValueId(null);
        supervisorEmail.setValueId(null);
        causeTypeField.setValueId(null);
        alternateSupervisorPhoneControl.setValueId(null);
        employee.setHidden(false);
        claimSubmitField.setHidden(false);
        // claimSubmitField must be unhidden before this line because the section state is derived
        // from it. Its value is not cleared, so the section stays hidden unless a true claim value
        // is already present.
        setEmployeeSectionHidden(claimSubmitField.getHidden() || !AppUtils.isTrue(claimSubmitField.getBooleanValue()));
        applyEmploymentTypeHidden();
        employeeId.setHidden(false);
        employeeEmailControl.setHidden(false);
        employeeUnused.setHidden(false);
        employeeHireDate.setHidden(false);
        departmentControl.setHidden(false);
        contractorIdField.setHidden(false);
        supervisorEmail.setHidden(false);
        alternateSupervisorPhoneControl.setHidden(true);
        causeTypeField.setHidden(false);
        employeeField.setHidden(true);
        descriptionControl.setHidden(true);
        employeeNameLast.setHidden(true);
        employeeIdControl.setHidden(true);
        employeeNameMi.setHidden(true);
        typeOfClientPersonnel.setHidden(true);
        clientCompany.setHidden(true);
        department.setHidden(true);
        employeeType.setHidden(true);
    }

    private void updateOtherCauseField() {
        String causeId = attachmentControl.getValueId();
        // The cause id comes from attachmentControl. An empty id, an unknown cause, or an id
        // Long.valueOf cannot parse all hide the other-cause text and clear it.
        if (causeId == null || causeId.length() == 0) {
            causeOther.setHidden(true);
            causeOther.setValueId(null);
            return;
        }
        try {
            InjuryCauseEntity cause = IncidentDataManager.getInstance().getInjuryCause(Long.valueOf(causeId));
            if (cause != null && cause.DisplayOtherYN != null && cause.DisplayOtherYN) {
                causeOther.setHidden(false);
            } else {
                causeOther.setHidden(true);
                causeOther.setValueId(null);
            }
        } catch (NumberFormatException e) {
            causeOther.setHidden(true);
            causeOther.setValueId(null);
        }
    }

    private void updateOtherNatureField() {
        String natureId = natureField.getValueId();
        // Same rule as the cause field: the other-nature text is shown only for a lookup with
        // DisplayOtherYN true. Empty or non-numeric ids hide and clear it.
        if (natureId == null || natureId.length() == 0) {
            natureOther.setHidden(true);
            natureOther.setValueId(null);
            return;
        }
        try {
            NatureLookupEntity nature = IncidentDataManager.getInstance().getNatureLookup(Long.valueOf(natureId));
            if (nature != null && nature.DisplayOtherYN != null && nature.DisplayOtherYN) {
                natureOther.setHidden(false);
            } else {
                natureOther.setHidden(true);
                natureOther.setValueId(null);
            }
        } catch (NumberFormatException e) {
            natureOther.setHidden(true);
            natureOther.setValueId(null);
        }
    }

    private void setupWorkRelatedDefaults() {
        employeeType2.setHidden(false);
        employeeNameLast.setHidden(false);
        employeeIdControl.setHidden(false);
        employeeNameMi.setHidden(false);
        causeTypeField.setHidden(false);
        employeeId.setHidden(true);
        employee.setHidden(true);
        claimSubmitField.setHidden(true);
        claimSubmitField.setValueId(null);
        clearFieldValues();
        // claimSubmitField is hidden and cleared just above, so this call always hides the
        // employee section.
        setEmployeeSectionHidden(claimSubmitField.getHidden() || !AppUtils.isTrue(claimSubmitField.getBooleanValue()));
        employeeDivision.setHidden(true);
        employeeEmailControl.setHidden(true);
        employeeUnused.setHidden(true);
        employeeHireDate.setHidden(true);
        departmentControl.setHidden(true);
        contractorIdField.setHidden(true);
        supervisorEmail.setHidden(true);
        employeeField.setHidden(true);
        typeOfClientPersonnel.setHidden(true);
        clientCompany.setHidden(true);
        department.setHidden(true);
        employeeType.setHidden(true);
        descriptionControl.setHidden(true);
        alternateSupervisorPhoneControl.setHidden(true);
        alternateSupervisorPhoneControl.setValueId(null);
        employeeId.setValueId(null);
        employee.setValueId(null);
        employeeNameLast.setValueId(null);
        employeeIdControl.setValueId(null);
        employeeNameMi.setValueId(null);
        causeTypeField.setValueId(null);
        employeeEmailControl.setValueId(null);
        employeeUnused.setValueId(null);
        employeeHireDate.setValueId(null);
        departmentControl.setValueId(null);
        contractorIdField.setValueId(null);
        supervisorEmail.setValueId(null);
        // The employee field is reset to 1001, not to null.
        employeeField.setValueId("1001");
        typeOfClientPersonnel.setValueId(null);
        clientCompany.setValueId(null);
        department.setValueId(null);
        employeeType.setValueId(null);
        clearFieldValues();
    }

    private void setupNonWorkRelatedMode() {
        employeeNameLast.setHidden(false);
        employeeIdControl.setHidden(false);
        employeeNameMi.setHidden(false);
        causeTypeField.setHidden(false);
        employeeField.setHidden(false);
        department.setHidden(true);
        employeeType.setHidden(false);
        employeeId.setHidden(true);
        employeeEmailControl.setHidden(true);
        employeeUnused.setHidden(true);
        employeeHireDate.setHidden(true);
        departmentControl.setHidden(true);
        contractorIdField.setHidden(true);
        supervisorEmail.setHidden(true);
        employee.setHidden(true);
        claimSubmitField.setHidden(true);
        claimSubmitField.setValueId(null);
        alternateSupervisorPhoneControl.setHidden(false);
        clearFieldValues();
        // claimSubmitField was hidden just above, so isHidden is always true here and the employee
        // section is always hidden, whatever the names suggest.
        boolean isHidden = claimSubmitField.getHidden();
        boolean isClaimSubmitted = AppUtils.isTrue(claimSubmitField.getBooleanValue());
        boolean shouldShowEmployeeSection = isHidden || !isClaimSubmitted;
        setEmployeeSectionHidden(shouldShowEmployeeSection);
        employeeDivision.setHidden(true);
        // Shown only for a vehicle report whose vehicle-claim flag and FirstYN are both set; every
        // other combination hides it.
        descriptionControl.setHidden(isVehicleClaimRelevant());
        employeeId.setValueId(null);
        employeeEmailControl.setValueId(null);
        employeeUnused.setValueId(null);
        employeeHireDate.setValueId(null);
        departmentControl.setValueId(null);
        contractorIdField.setValueId(null);
        supervisorEmail.setValueId(null);
        employee.setValueId(null);
        employeeNameLast.setValueId(null);
        employeeIdControl.setValueId(null);
        causeTypeField.setValueId(null);
        employeeNameMi.setValueId(null);
        // Defaults the employee field to 1001 after the other values are cleared.
        employeeField.setValueId("1001");
        department.setValueId(null);
        employeeType.setValueId(null);
        clearFieldValues();
    }

    private void loadAttachments() {
        // Attachments cached under the record's EntityId take precedence over a fresh provider
        // lookup.
        if (ObjectCache.getInstance().contains(((BaseEntity) employeeInvolved).EntityId)) {
            this.attachments = (ArrayList) ObjectCache.getInstance().get(((BaseEntity) employeeInvolved).EntityId);
        } else {
            this.attachments = AttachmentProvider.getInstance().findAllByOwnersEntityId(((BaseEntity) employeeInvolved).EntityId);
        }
        // The header is refreshed before the list is filled. The upload controls are then bound to
        // the section keyed txtUploadAttachment.
        refreshAttachmentHeader(false);
        populateAttachments(this.attachments);

        Section shttachmentSection = graphicOverlay.findSection("txtUploadAttachment");
        attachAttachmentControls(shttachmentSection);
    }

}

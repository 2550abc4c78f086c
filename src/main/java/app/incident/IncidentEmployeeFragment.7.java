package app.incident;

import app.util.AppUtils;

import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentVehicleEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.ui.main.AttachmentFragment2;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;

import java.util.ArrayList;

import app.incident2.IncidentDataManager;

/**
 * IncidentEmployeeFragment
 * Loads incident employee involved fields into the form controls
 * and saves user input back to the employee involved entity.
 */
public class IncidentEmployeeFragment extends AttachmentFragment2 {

    private Control homeAddress;
    private Control alternatePhone;
    private Control city;
    private Control employerFein;
    private Control alternateHomeAddress;
    private Control employerName;
    private Control departmentField;
    private Control workersCompClaim;
    private Control employeeHomePhoneNumber;
    private Control claimWorkRelated;
    private Control maritalStatus;
    private Control jurisdictionState;
    private Control employeeDivision;
    private Control alternateGender;
    private Control currentWeeklyWage;
    private Control dateFatalityOccurred;
    private Control hoursWorkedPerWeek;
    private Control loseTimeYn;
    private Control daysWorkedPerWeek;
    private Control alternateDaysPerWeek;
    private Control stateHired;
    private Control alternateStateHired;
    private Control furtherClassify;
    private Control dateEmployeeLastWorked;
    private Control typeOfClientPersonnel;
    private Control alternateJobTitle;
    private Control clientCompany;
    private Control dateReturnedToWork;
    private Control alternateDepartment;
    private Control employeeType;
    private Control alternateEmployeeType;
    private Control employeeAddressLine2;
    private Control alternateShiftStart;
    private Control dateReported;
    private Control employeeSocialLocation;
    private Control injuryTime;
    private Control alternateDateOfBirthControl;
    private Control empTreatedOffSiteYn;
    private Control alternateHireDateControl;
    private Control companyNurseCalled;
    private Control faiClassification;
    private Control amputation;
    private Control alternateBodyPartControl;
    private Control amputationDetail;
    private Control alternateClaimNumberControl;
    private Control oshaContactDetails;
    private Control alternateSupervisorIdControl;
    /**
     * While false, cached nature, cause and body-part values override the saved injury during
     * loading.
     */
    public boolean employeeModified;
    private Control natureField;
    private Control alternateSupervisorEmailControl;
    private Control natureOther;
    private Control alternateSupervisorPhoneControl;
    private Control attachmentControl;
    private Control whereEmpTreated;
    private IncidentReportEntity incidentReport;
    private Control causeOther;
    private Control payRateTypeControl;
    private Control bodyPartsControl;
    /**
     * Holds the EmployeeInvolved ID as it was when the fields were loaded.
     */
    private Long pendingId;
    private IncidentEmployeeInvolvedEntity employeeInvolved;
    private Control bodyPartOther;
    private IncidentVehicleEntity incidentVehicle;
    private IncidentInjuryEntity injury;
    private Control employeeActivity;
    private IncidentDataManager lookupRepository;
    private Control objectInvolved;
    private Control specificWorkActivity;
    private Control isNeedlestickInjury;
    private Control employeeType2;
    private Control needlestickInjuryType;
    private Control injuryDateControl;
    private Control descriptionControl;
    private boolean contractorChanged;      // set while loading when the saved contractor is not among the lookup options
    private Control claimSubmitField;
    private Control descriptionControl2;
    private Control employee;
    private Control initialTreatment;
    private Control employeeNameLast;
    private Control drugTestSelect;
    private Control employeeNameControl;
    private Control drugTestingDetail;
    private Control employeeNameMi;
    private Control caseSeverityYn;
    private Control prefix;
    private Control classifyControl;
    private Control nonWorkRelatedReason;
    private Control employeeId;
    private Control caseInvolvedInjury;
    private Control employeeSsn;
    private Control didIncidentResultInFatality;
    private Control dateOfBirthControl;
    private Control causeTypeField;
    private Control employeeDateControl;
    private Control roDate;
    private Control employeeField;
    private Control dateFirstAidProvided;
    private Control employeeHireDate;
    private Control ordDateControl;
    private Control departmentControl;
    private Control rdDate;
    private Control contractorIdField;
    private Control ltDate;
    private Control supervisorEmail;
    private Control fatalityDate;
    private Control supervisorPhone;
    private Control alternateSupervisorPhoneFieldControl;
    /**
     * When non-empty, replaces OtherContractorName at the end of loading.
     */
    public String pendingContractorName;


    /**
     * Copies every control into employeeInvolved, injury and incidentVehicle, all of which must be
     * non-null. Controls are paired with entity fields by these assignments, not by their names.
     * loadEmployeeFields must use the same pairs.
     */
    private void saveEmployeeFields() {
        employeeInvolved.PersonnelTypeID = employeeType2.getLongValue();
        injury.SubmitWCCYN = claimSubmitField.getBooleanValue();
        employeeInvolved.EmployeeInvolved = employee.getLongValue();
        employeeInvolved.LastName = employeeNameLast.getValue();
        employeeInvolved.FirstName = employeeNameControl.getValue();
        employeeInvolved.MiddleName = employeeNameMi.getValue();
        employeeInvolved.Prefix = prefix.getLongValue();
        employeeInvolved.EmployeeID = employeeId.getValue();
        injury.EmployeeSSN = employeeSsn.getValue();
        injury.EmployeeDOB = dateOfBirthControl.getDateValue();
        employeeInvolved.Gender = employeeDateControl.getLongValue(); // Gender
        employeeInvolved.Title = employeeField.getValue();
        employeeInvolved.HireDate = employeeHireDate.getDateValue();
        employeeInvolved.EmpDepartmentID = departmentControl.getLongValue();      // EmpDepartmentID
        employeeInvolved.SupervisorID = contractorIdField.getLongValue();            // SupervisorID
        employeeInvolved.SupervisorEmailID = supervisorEmail.getValue();
        employeeInvolved.SupervisorPhone = supervisorPhone.getValue();
        // Supervisor phone is written to both entities, but loading reads it back from injury
        // only.
        injury.SupervisorPhone = supervisorPhone.getValue();
        injury.EmployeeHomeAddress = homeAddress.getValue();
        injury.EmployeeCity = city.getValue();
        injury.EmployeeStateID = alternateHomeAddress.getLongValue();
        injury.EmployeeZip = departmentField.getValue();
        injury.EmployeeHomePhoneNumber = employeeHomePhoneNumber.getValue();
        injury.MaritalStatusID = maritalStatus.getLongValue();
        employeeInvolved.EmploymentTypeID = employeeDivision.getLongValue();
        injury.CurrentWeeklyWage = currentWeeklyWage.getValue();
        injury.HoursWorkedPerWeek = hoursWorkedPerWeek.getValue();
        injury.DaysWorkedPerWeek = daysWorkedPerWeek.getLongValue();
        injury.StateHired = stateHired.getLongValue();

        employeeInvolved.FurtherClassifyYN = furtherClassify.getLongValue();

        employeeInvolved.TypeOfClientPersonnel = typeOfClientPersonnel.getLongValue();
        employeeInvolved.ClientCompany = clientCompany.getValue();


        employeeInvolved.SubContractorName = employeeType.getValue();

        employeeInvolved.ContractorID = alternateSupervisorPhoneControl.getLongValue();
        Control otherContractor = binding.findControl("OTHER_CONTRACTOR");

        // A missing, hidden or empty OTHER_CONTRACTOR control stores an empty string, so stale
        // text in a hidden field never reaches the entity.
        if (otherContractor == null || otherContractor.getHidden() || otherContractor.getValue() == null) {
            employeeInvolved.OtherContractorName = "";
        } else {
            employeeInvolved.OtherContractorName = otherContractor.getValue();
        }

        injury.EmployeeSalaryContinue = employeeAddressLine2.getLongValue();


        injury.InjuryDateReportedToEmployer = dateReported.getDateValue();
        injury.InjuryTimeReportedToEmployer= injuryTime.getTimeValue();
        injury.EmpTreatedOffSiteYN = empTreatedOffSiteYn.getBooleanValue();
        injury.EmpTreatedOffSiteExplainWhy = companyNurseCalled.getValue();
        injury.AmputationYN = amputation.getLongValue();

        // Reads the amputation value first, then updates OSHA field visibility, and only then
        // reads the OSHA values below. Keep this order.
        if(injury != null && injury.AmputationYN != null){
            hideOshaFields(injury.AmputationYN);
        }


        injury.OSHAContactedYN = amputationDetail.getLongValue();
        injury.OSHAContactDetails = oshaContactDetails.getValue();

        injury.NatureID = natureField.getLongValue();
        injury.NatureOther = natureOther.getValue();
        injury.CauseID = attachmentControl.getLongValue();
        injury.CauseOther = causeOther.getValue();
        injury.BodyPartOther = bodyPartOther.getValue();
        injury.EmployeeActivity = employeeActivity.getValue();
        injury.ObjectInvolved = objectInvolved.getValue();
        injury.WorkActivity = specificWorkActivity.getValue();
        injury.NeedlestickInjuryYN = isNeedlestickInjury.getLongValue();
        injury.NeedlestickInjuryType= needlestickInjuryType.getValue();
        injury.NeedlestickInjuryBrand = descriptionControl.getValue();
        injury.NeedleStickInjuryModel = descriptionControl2.getValue();
        injury.InitialTreatmentID = initialTreatment.getLongValue();
        injury.DrugTestingPerformedYN = drugTestSelect.getLongValue();
        injury.DrugTestingPerformedExplainWhy = drugTestingDetail.getValue();

        injury.CaseSeverityYN = caseSeverityYn.getBooleanValue();
        injury.WorkRelatedYN = classifyControl.getBooleanValue();
        injury.FatalityYN = didIncidentResultInFatality.getBooleanValue();
        injury.CaseTypeID = causeTypeField.getLongValue();

        injury.RODate = roDate.getDateValue();
        injury.FADate = dateFirstAidProvided.getDateValue();
        injury.ORDAate = ordDateControl.getDateValue();
        injury.RDDate = rdDate.getDateValue();
        injury.LTDate = ltDate.getDateValue();
        injury.FatalityDate = fatalityDate.getDateValue();
        injury.HealthSafetyWCContactName = alternateSupervisorPhoneFieldControl.getValue();
        injury.TelephoneNumber = alternatePhone.getValue();
        injury.EmployerFEINNumber = employerFein.getValue();
        injury.EmployerName = employerName.getValue();
        injury.WorkersCompClaimNo = workersCompClaim.getValue();

        injury.ClaimWorkRelatedYN = claimWorkRelated.getLongValue();


        injury.JurisdictionStateID = jurisdictionState.getLongValue();
        injury.IncidentResultinFatalityYN = alternateGender.getBooleanValue();
        injury.DateFatalityOccurred = dateFatalityOccurred.getDateValue();
        injury.EmployeeLoseTimeWorkYN = loseTimeYn.getLongValue();
        injury.CaseInvolvedInjuryYN = caseInvolvedInjury.getLongValue();
        injury.DateFirstDayOut = alternateDaysPerWeek.getDateValue();
        injury.EmployeeLastWorkedYN = alternateStateHired.getLongValue();
        injury.DateEmployeeLastWorked = dateEmployeeLastWorked.getDateValue();
        injury.EmployeeReturnedWorkYN = alternateJobTitle.getLongValue();
        injury.DateReturnedToWork = dateReturnedToWork.getDateValue();
        injury.EstimatedReturnWorkDate = alternateDepartment.getDateValue();
        injury.ReturnWorkStatusID = alternateEmployeeType.getLongValue();
        injury.EmpSentToHospYN = alternateShiftStart.getLongValue();
        injury.InitialMedicalTreatmentID = employeeSocialLocation.getLongValue();
        injury.ValidityOfClaimYN = alternateDateOfBirthControl.getBooleanValue();
        injury.ValidityOfClaimDetails = alternateHireDateControl.getValue();

        // Body parts are rebuilt only when the injury already has an EntityId. Without one,
        // injury.bodyParts keeps its previous contents.
        if (injury != null) {
            if (injury.EntityId != null) {
                injury.bodyParts = IncidentDataManager.getInstance().createBodyParts(bodyPartsControl.getValuesList(), injury.EntityId);
            }
        }
        // A hidden FAI classification is stored as 0, never as whatever the hidden control still
        // holds.
        if (faiClassification.getHidden()){
            injury.FAIClassificationYN = 0L;
        }else {
            injury.FAIClassificationYN = faiClassification.getLongValue();
        }
        // The vehicle claim flag lives on incidentVehicle, not on the injury.
        incidentVehicle.VehicleClaimYN = injuryDateControl.getLongValue();
        injury.SeriousInjuryorFatalityYN = alternateBodyPartControl.getLongValue();
        injury.PrepByName = alternateClaimNumberControl.getValue();
        injury.PrepByTitle = alternateSupervisorIdControl.getValue();
        injury.PrepByPhone = alternateSupervisorEmailControl.getValue();
        injury.WhereEmpTreated = whereEmpTreated.getValue();

        // A null pay rate type or non-work-related reason leaves the entity's existing value in
        // place instead of clearing it.
        if(payRateTypeControl.getLongValue()!= null){
            employeeInvolved.PayRateTypeId = payRateTypeControl.getLongValue();
        }
        if(nonWorkRelatedReason.getValue() != null){
            injury.NonWorkRelatedReason = nonWorkRelatedReason.getValue();
        }
    }

    /**
     * Fills the controls from employeeInvolved, injury and incidentVehicle, then applies the
     * visibility rules. Later steps read control values set earlier, so the order of steps
     * matters.
     */
    private void loadEmployeeFields() {

        // The pay rate control is hidden when there is no employee, no personnel type, or type
        // 1002 or 1003. Only other types get pay-rate options.
        if(employeeInvolved != null && employeeInvolved.PersonnelTypeID !=null ){
            if ((employeeInvolved.PersonnelTypeID == 1002) || (employeeInvolved.PersonnelTypeID == 1003)){
                binding.findControl("EMPLOYEE_PAY_RATE").setHidden(true);
            }else {
                populatePayRate();
            }
        }else {
            binding.findControl("EMPLOYEE_PAY_RATE").setHidden(true);
        }


        // Runs after the pay rate visibility decision above.
        binding.rebuildItems();
        setLongControl(employeeType2,employeeInvolved.PersonnelTypeID);

        if(injury.SubmitWCCYN != null) {
            setBooleanControl(claimSubmitField, injury.SubmitWCCYN);
        }

        updateFieldsByIncidentType();
        setLongControl(injuryDateControl,incidentVehicle.VehicleClaimYN);
        ArrayList jobs = new ArrayList<>();


        if (employeeInvolved.PersonnelTypeID != null) {
            // Personnel type is set - so only show the employees of this type
            jobs = buildJobOptions(binding.findControl("EMPLOYEE"), employeeInvolved.PersonnelTypeID);
        } else {
            // Personnel type isn't set - so in this case we show all employees
            jobs = populateEmployeeOptions(binding.findControl("EMPLOYEE"));
        }

        // With no saved employee, an empty selection is made.
        if (employeeInvolved.EmployeeInvolved != null) {
            selectOption("EMPLOYEE", jobs, String.valueOf(employeeInvolved.EmployeeInvolved));
        }else{
            selectOption("EMPLOYEE", jobs, "");
        }

        // Remembers the employee loaded from the entity.
        pendingId=employeeInvolved.EmployeeInvolved;

        setStringControl(employeeNameLast, employeeInvolved.LastName);
        setStringControl(employeeNameControl, employeeInvolved.FirstName);
        setStringControl(employeeNameMi, employeeInvolved.MiddleName);
        setLongControl(prefix, employeeInvolved.Prefix);
        setStringControl(employeeId, employeeInvolved.EmployeeID);

        setStringControl(employeeSsn, injury.EmployeeSSN);
        setDateControl(dateOfBirthControl, injury.EmployeeDOB);
        setLongControl(employeeDateControl, employeeInvolved.Gender);
        setStringControl(employeeField, employeeInvolved.Title);
        setDateControl(employeeHireDate, employeeInvolved.HireDate);
        setLongControl(departmentControl, employeeInvolved.EmpDepartmentID);


        // With a supervisor ID, the value is set, the option is ensured through
        // setSupervisorOption, and the change is announced so dependent controls refresh. With no
        // ID, the value is only cleared and nothing is announced.
        if(employeeInvolved.SupervisorID != null) {
            if (IncidentDataManager.getInstance().hasLocationDescription(employeeInvolved.SupervisorID, "")) {
                setLongValueById("EMPLOYEE_SUPERVISOR", employeeInvolved.SupervisorID);
                IncidentDataManager.getInstance().setSupervisorOption(binding.findControl("EMPLOYEE_SUPERVISOR"), employeeInvolved, true);
                binding.notifyControlChanged2(binding.findControl("EMPLOYEE_SUPERVISOR").getId());
            }else {
                setLongValueById("EMPLOYEE_SUPERVISOR", employeeInvolved.SupervisorID);
                IncidentDataManager.getInstance().setSupervisorOption(binding.findControl("EMPLOYEE_SUPERVISOR"), employeeInvolved, true);
                binding.notifyControlChanged2(binding.findControl("EMPLOYEE_SUPERVISOR").getId());
            }
        } else {
            setLongValueById("EMPLOYEE_SUPERVISOR", employeeInvolved.SupervisorID);
        }

        setStringControl(supervisorEmail, employeeInvolved.SupervisorEmailID);
        setStringControl(supervisorPhone, injury.SupervisorPhone);
        setStringControl(homeAddress, injury.EmployeeHomeAddress);
        setStringControl(city, injury.EmployeeCity);
        setLongControl(alternateHomeAddress, injury.EmployeeStateID);

        setStringControl(departmentField, injury.EmployeeZip);
        setStringControl(employeeHomePhoneNumber, injury.EmployeeHomePhoneNumber);
        setLongControl(maritalStatus, injury.MaritalStatusID);
        setLongControl(employeeDivision, employeeInvolved.EmploymentTypeID);
        setStringControl(currentWeeklyWage, injury.CurrentWeeklyWage);
        setStringControl(hoursWorkedPerWeek, injury.HoursWorkedPerWeek);
        setLongControl(daysWorkedPerWeek, injury.DaysWorkedPerWeek);
        setLongControl(stateHired, injury.StateHired);

        // A null or 0 further-classify value falls back to option 1001.
        if( employeeInvolved.FurtherClassifyYN!= null && employeeInvolved.FurtherClassifyYN != 0) {
            setLongControl(furtherClassify, employeeInvolved.FurtherClassifyYN);
        }else{
            setLongControl(furtherClassify, 1001L);
        }


        setLongControl(typeOfClientPersonnel, employeeInvolved.TypeOfClientPersonnel);
        setStringControl(clientCompany, employeeInvolved.ClientCompany);
        setStringControl(employeeType, employeeInvolved.SubContractorName);

       // For saved records whose contractor is missing from the lookup, the control is blanked and
       // contractorChanged is set. An option built from ContractorID and Contractor_OffRoll is
       // then added and the change is announced. Unsaved records just set the ID.
       if(employeeInvolved.Saved) {

            boolean contractChanged = IncidentDataManager.getInstance().hasContractorLookup(alternateSupervisorPhoneControl, employeeInvolved.ContractorID);

            if(!contractChanged) {
                this.setStringControl(alternateSupervisorPhoneControl, "");
                contractorChanged = true;
                IncidentDataManager.getInstance().addOption(alternateSupervisorPhoneControl, employeeInvolved.ContractorID, employeeInvolved.Contractor_OffRoll);
                binding.notifyControlChanged2(alternateSupervisorPhoneControl.getId());
            }else{
                setLongControl(alternateSupervisorPhoneControl, employeeInvolved.ContractorID);
                contractorChanged = false;
            }
        }else {
            setLongControl(alternateSupervisorPhoneControl, employeeInvolved.ContractorID);
           contractorChanged = false;
        }


        setLongControl(employeeAddressLine2, injury.EmployeeSalaryContinue);

        setDateControl(dateReported,injury.InjuryDateReportedToEmployer);
        setTimeControl(injuryTime, injury.InjuryTimeReportedToEmployer);
        setBooleanControl(empTreatedOffSiteYn, injury.EmpTreatedOffSiteYN);
        setStringControl(companyNurseCalled, injury.EmpTreatedOffSiteExplainWhy);
        setLongControl(amputation,injury.AmputationYN);


        // Amputation is made required only for non-US locations.
        if(IncidentDataManager.getInstance().isNonUsLocation()){
            applyAmputationRequired(amputation);
        }

        updateOshaContacted(injury, amputationDetail);
        setStringControl(oshaContactDetails, injury.OSHAContactDetails);


        // Values in ObjectCache take priority over the saved injury only while employeeModified is
        // false. The casts throw if the cache holds a different type under these keys.
        if (ObjectCache.getInstance().get("nature_id") != null && !employeeModified) {
            setLongControl(natureField, (Long)ObjectCache.getInstance().get("nature_id"));
        } else {
            setLongControl(natureField, injury.NatureID);
        }

        // The cached text wins while employeeModified is false. It also wins when the report has
        // exactly one employee involved: size() - 1 == 0 only for size 1, so with one employee the
        // cache is used even after edits. Nature and cause IDs above have no single-employee
        // branch.
        if (ObjectCache.getInstance().get("nature_others") != null && !employeeModified) {
            setStringControl(natureOther, (String)ObjectCache.getInstance().get("nature_others"));
        } else if (ObjectCache.getInstance().get("nature_others") != null && (incidentReport.employeesInvolved.size() -1) == 0 ) {
            setStringControl(natureOther, (String)ObjectCache.getInstance().get("nature_others"));
        } else {
            setStringControl(natureOther, injury.NatureOther);
        }



        if (ObjectCache.getInstance().get("cause_of_injury") != null && !employeeModified) {
            setLongControl(attachmentControl, (Long)ObjectCache.getInstance().get("cause_of_injury"));
        } else {
            setLongControl(attachmentControl, injury.CauseID);
        }

        if (ObjectCache.getInstance().get("cause_of_injury_others") != null && !employeeModified) {
            setStringControl(causeOther, (String)ObjectCache.getInstance().get("cause_of_injury_others"));
        }else if (ObjectCache.getInstance().get("cause_of_injury_others") != null && (incidentReport.employeesInvolved.size() -1) == 0 ) {
            setStringControl(causeOther, (String)ObjectCache.getInstance().get("cause_of_injury_others"));
        }else {
            setStringControl(causeOther, injury.CauseOther);
        }


        if (ObjectCache.getInstance().get("injured_body_parts_others") != null && !employeeModified) {
            setStringControl(bodyPartOther, (String)ObjectCache.getInstance().get("injured_body_parts_others"));
        } else if (ObjectCache.getInstance().get("injured_body_parts_others") != null && (incidentReport.employeesInvolved.size() -1) == 0 ) {
            setStringControl(bodyPartOther, (String)ObjectCache.getInstance().get("injured_body_parts_others"));
        } else {
            setStringControl(bodyPartOther, injury.BodyPartOther);
        }

        setStringControl(employeeActivity, injury.EmployeeActivity);
        setStringControl(objectInvolved, injury.ObjectInvolved);
        setStringControl(specificWorkActivity, injury.WorkActivity);
        setLongControl(isNeedlestickInjury, injury.NeedlestickInjuryYN);
        setStringControl(needlestickInjuryType, injury.NeedlestickInjuryType);
        setStringControl(descriptionControl, injury.NeedlestickInjuryBrand);
        setStringControl(descriptionControl2, injury.NeedleStickInjuryModel);

        setLongControl(initialTreatment, injury.InitialTreatmentID);
        setLongControl(drugTestSelect, injury.DrugTestingPerformedYN);
        setStringControl(drugTestingDetail, injury.DrugTestingPerformedExplainWhy);
        // Drug test detail is hidden whenever the selector is hidden. A visible selector leaves
        // the detail's visibility unchanged.
        if (drugTestSelect.getHidden()) {
            drugTestingDetail.setHidden(true);
        }


        // The saved classification is reused only when the injury was saved, the report has no
        // pending changes and the report is not flagged. Otherwise work-related is forced to true
        // in both the control and the entity, so loading alone changes injury.WorkRelatedYN. Case
        // severity then takes its default from the CaseClassifyDefaultYN setting, which falls back
        // to false.
        if (AppUtils.isTrue(injury.Saved) && !lookupRepository.hasReportChanges(incidentReport) && !lookupRepository.isReportFlagged()) {
            setBooleanControl(caseSeverityYn, injury.CaseSeverityYN);
            setBooleanControl(classifyControl, injury.WorkRelatedYN);
        } else {
            setBooleanControl(classifyControl, true);
            injury.WorkRelatedYN = true;
            setBooleanControl(caseSeverityYn, ModuleSyncManager.getInstance().getBooleanSetting("CaseClassifyDefaultYN", 15L, false));
        }


        // FAI visibility is decided only for a severe case, and then it follows the setting,
        // defaulting to shown. For other cases this step leaves the control's visibility as it
        // was. The value is loaded afterwards either way.
        if (AppUtils.isTrue(caseSeverityYn.getBooleanValue())) {

            boolean setVisibility = !ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_CASE_MANAGEMENT_FAI_CLASSIFICATION_YN", 15L, true);
            faiClassification.setHidden(setVisibility);

        }

        setLongControl(faiClassification, injury.FAIClassificationYN);

        // The fatality question is visible only when case severity is exactly true; null counts as
        // not severe.
        if(AppUtils.objectsEqual(caseSeverityYn.getBooleanValue(), Boolean.TRUE)) {
            didIncidentResultInFatality.setHidden(false);
        }else {
            didIncidentResultInFatality.setHidden(true);
        }
        setBooleanControl(didIncidentResultInFatality, injury.FatalityYN);
        setLongControl(causeTypeField, injury.CaseTypeID);
        setDateControl(roDate, injury.RODate);
        setDateControl(dateFirstAidProvided, injury.FADate);
        setDateControl(ordDateControl, injury.ORDAate);
        setDateControl(rdDate, injury.RDDate);
        setDateControl(ltDate, injury.LTDate);
        setLongControl(caseInvolvedInjury, injury.CaseInvolvedInjuryYN);
        setDateControl(fatalityDate, injury.FatalityDate);

        setStringControl(alternateSupervisorPhoneFieldControl, injury.HealthSafetyWCContactName);
        setStringControl(alternatePhone, injury.TelephoneNumber);
        setStringControl(employerFein, injury.EmployerFEINNumber);
        setStringControl(employerName, injury.EmployerName);
        setStringControl(workersCompClaim, injury.WorkersCompClaimNo);

        setLongControl(claimWorkRelated, injury.ClaimWorkRelatedYN);

        setLongControl(jurisdictionState, injury.JurisdictionStateID);
        setBooleanControl(alternateGender, injury.IncidentResultinFatalityYN);
        setDateControl(dateFatalityOccurred, injury.DateFatalityOccurred);
        setLongControl(loseTimeYn, injury.EmployeeLoseTimeWorkYN);
        setDateControl(alternateDaysPerWeek, injury.DateFirstDayOut);
        setLongControl(alternateStateHired, injury.EmployeeLastWorkedYN);
        setDateControl(dateEmployeeLastWorked, injury.DateEmployeeLastWorked);
        setLongControl(alternateJobTitle, injury.EmployeeReturnedWorkYN);
        setDateControl(dateReturnedToWork, injury.DateReturnedToWork);
        setDateControl(alternateDepartment, injury.EstimatedReturnWorkDate);
        setLongControl(alternateEmployeeType, injury.ReturnWorkStatusID);
        setLongControl(alternateShiftStart, injury.EmpSentToHospYN);
        setLongControl(employeeSocialLocation, injury.InitialMedicalTreatmentID);
        setBooleanControl(alternateDateOfBirthControl, injury.ValidityOfClaimYN);
        setStringControl(alternateHireDateControl, injury.ValidityOfClaimDetails);
        // Cached body parts are used only when exactly one employee is involved, whatever
        // employeeModified is. Otherwise the list comes from injury.bodyParts. The cast fails if
        // the cache holds anything other than an ArrayList.
        if (ObjectCache.getInstance().get("injured_body_parts") != null && (incidentReport.employeesInvolved.size() -1) == 0 ) {
            setListControl(bodyPartsControl, (ArrayList) ObjectCache.getInstance().get("injured_body_parts"));
        } else {
            setListControl(bodyPartsControl, IncidentDataManager.toBodyPartsList(injury.bodyParts));
        }
        setLongControl(alternateBodyPartControl, injury.SeriousInjuryorFatalityYN);


        // objectsEqual with FALSE treats a null fatality value as not false. So case type is shown
        // only for an explicit false; a null fatality hides case type and every classification
        // date.
        if (AppUtils.objectsEqual(caseSeverityYn.getBooleanValue(), Boolean.TRUE) && (AppUtils.objectsEqual(didIncidentResultInFatality.getBooleanValue(), Boolean.FALSE))) {
            causeTypeField.setHidden(false);
        } else {

            causeTypeField.setHidden(true);
            dateFirstAidProvided.setHidden(true);
            ordDateControl.setHidden(true);
            rdDate.setHidden(true);
            roDate.setHidden(true);
            dateFirstAidProvided.setHidden(true);
            fatalityDate.setHidden(true);
            ltDate.setHidden(true);
        }

        // Must run after the visibility rules above. A severe case that is not work-related hides
        // the whole classification block, including fatality and FAI, overriding what was shown
        // earlier.
        if(AppUtils.objectsEqual(caseSeverityYn.getBooleanValue(), Boolean.TRUE) && (AppUtils.objectsEqual(classifyControl.getBooleanValue(), Boolean.FALSE))){
            didIncidentResultInFatality.setHidden(true);
            faiClassification.setHidden(true);
            causeTypeField.setHidden(true);
            dateFirstAidProvided.setHidden(true);
            ordDateControl.setHidden(true);
            rdDate.setHidden(true);
            roDate.setHidden(true);
            dateFirstAidProvided.setHidden(true);
            fatalityDate.setHidden(true);
            ltDate.setHidden(true);
        }


        // When this setting is off, this overrides the values loaded earlier. Further-classify is
        // forced to 1001, and the client personnel and company fields are hidden and emptied.
        boolean  furthcla = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMSFurtherClassifyUnsupervisedContractEmployeeYN", 15L, true);
        if(! furthcla){
            furtherClassify.setValueId("1001");
            typeOfClientPersonnel.setHidden(true);
            typeOfClientPersonnel.setValueId(null);
            clientCompany.setHidden(true);
            clientCompany.setValueId(null);
        }


        setStringControl(alternateClaimNumberControl, injury.PrepByName);
        setStringControl(alternateSupervisorIdControl , injury.PrepByTitle);
        setStringControl(alternateSupervisorEmailControl , injury.PrepByPhone);

        // Where-treated is shown only when off-site treatment is true, that control is visible,
        // and WhereEmployeeTreatedYN is on. The stored text is loaded even when the field stays
        // hidden.
        if(AppUtils.objectsEqual(empTreatedOffSiteYn.getBooleanValue(), Boolean.TRUE) && (empTreatedOffSiteYn.getHidden() == false)){
            whereEmpTreated.setHidden(! ModuleSyncManager.getInstance().getBooleanSetting("WhereEmployeeTreatedYN", 15L, true));
        }else {
            whereEmpTreated.setHidden(true);
        }
        setStringControl(whereEmpTreated , injury.WhereEmpTreated);


        // Runs after all values are loaded, so it sees the final supervisor selection.
        updateSupervisorFields();


        updateOshaWarning(injury);

        // A non-empty pendingContractorName replaces OtherContractorName before
        // updateOtherContractor runs. An empty string is ignored.
        if (pendingContractorName != null && !pendingContractorName.equalsIgnoreCase("")) {
            employeeInvolved.OtherContractorName = pendingContractorName;
        }

        if (employeeInvolved != null) {
            updateOtherContractor(employeeInvolved, employeeInvolved.ContractorID);
        }

    }

}

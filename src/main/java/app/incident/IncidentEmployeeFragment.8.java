package app.incident;

import app.util.AppUtils;
import app.core.AttachmentProvider;
import app.core.ObjectCache;
import app.incident2.IncidentDataManager;

import logging.Logger;

import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentVehicleEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.ui.main.AttachmentFragment2;

import java.util.ArrayList;

/**
 * Edits one involved employee and that employee's injury within an incident report. Control values
 * are written back into the entities, checked, and then either saved or cached as a draft.
 */
public class IncidentEmployeeFragment extends AttachmentFragment2 {
    private IncidentEmployeeInvolvedEntity employeeInvolved;
    private IncidentInjuryEntity injury;
    private IncidentReportEntity incidentReport;
    private IncidentVehicleEntity incidentVehicle;
    private IncidentDataManager lookupRepository;

    private boolean formValid, isLoaded, attachmentsLoaded;
    private Control claimSubmitField;
    private Control classifyControl;
    private Control maritalStatus;
    private Control currentWeeklyWage;
    private Control hoursWorkedPerWeek;
    private Control daysWorkedPerWeek;
    private Control domesticPartner;
    private Control employeeSsn2;
    private Control omb;
    private Control esc;
    private Control didIncidentResultInFatality;
    private Control causeOther;
    private Control stateHired;
    private Integer employeeIndex;
    private Control additionalInformation;
    private Control alternateDateOfBirthControlAlt;
    private Control employeeDateControl;
    private Control ordDateControl;
    private Control alternateSupervisorNameControl;
    private Control supervisorPhone;
    private Control departmentField;
    private Control employeeHomePhoneNumber;
    private Control homeAddress;
    private Control city;
    private Control employerFein;
    private Control employerName;
    private Control alternateTerminationDateControl;
    private ArrayList attachments3;

    private void discardAttachments()
    {
        if(attachments3==null)
            return;

        for(AttachmentEntity attachment : (ArrayList<AttachmentEntity>) attachments3)
        {
            AttachmentProvider provider = AttachmentProvider.getInstance();
            provider.existsInDb(attachment);
        }
    }
    /**
     * Returns false when validation fails, when hours exceed a week, or when anything throws.
     * Fields already written to the entities stay written in those cases.
     */
    private boolean saveIncident()
    {
        try {
            // Control values are copied into the entities first so that validation sees what is on
            // screen.
            saveEmployeeFields();

            if (!validateForm())
                return false;

            formValid = true;
            employeeInvolved.ReportEntityId = incidentReport.EntityId;
            employeeInvolved.employeeSaved = true;

            injury.Saved = true;
            // A hidden control stores null, so a value entered before the control was hidden is
            // not kept.
            if(!classifyControl.getHidden())
            {
                injury.WorkRelatedYN = classifyControl.getBooleanValue();
            }
            else
            {
                injury.WorkRelatedYN = null;
            }

            if(!didIncidentResultInFatality.getHidden())
            {
                injury.FatalityYN = didIncidentResultInFatality.getBooleanValue();
            }
            else
            {
                injury.FatalityYN = null;
            }

            if(!alternateDateOfBirthControlAlt.getHidden()) {
               injury.CaseTypeID= alternateDateOfBirthControlAlt.getLongValue();
            }
            else
            {
                // With the case-type control hidden, only an unclassified or work-related injury
                // gets no case type. Otherwise it gets 1007.
                if(classifyControl.getHidden() || injury.WorkRelatedYN)
                    injury.CaseTypeID=null;
                else
                    injury.CaseTypeID=1007L;
            }

            if(!ordDateControl.getHidden())
            {
                injury.ORDAate=ordDateControl.getDateValue();
            }
            else
                injury.ORDAate=null;

            if(!alternateSupervisorNameControl.getHidden())
            {
                injury.FatalityDate=alternateSupervisorNameControl.getDateValue();
            }
            else
                injury.FatalityDate=null;

            if(!alternateTerminationDateControl.getHidden())
            {
                injury.FAIClassificationYN=alternateTerminationDateControl.getLongValue();
            }
            else
                injury.FAIClassificationYN=0L;

            // A missing wage is saved as "0", and it then passes through formatNumber below.
            if(injury.CurrentWeeklyWage == null)
                injury.CurrentWeeklyWage = "0";

            notifyInjuryDetailEmployeeSaved();

            employeeInvolved.shouldUpdateBeforeTransferOrCombined = true;
            injury.ClaimFormCompletedYN = true;

            // Once set, the flag is only ever cleared, and only while the claim field is visible.
            // When it has no value yet, a visible field answered "YES" or "NO" sets it to false
            // and a hidden field sets it to true. Any other answer leaves it null.
            if(injury.SubmitWCCYNEmpty != null)
            {
                if(!claimSubmitField.getHidden() && injury.SubmitWCCYNEmpty)
                {
                    injury.SubmitWCCYNEmpty = false;
                }
            }
            else
            {
                if(!claimSubmitField.getHidden())
                {
                    if(AppUtils.objectsEqual(claimSubmitField.getValue(),"NO") || AppUtils.objectsEqual(claimSubmitField.getValue(),"YES"))
                        injury.SubmitWCCYNEmpty = false;
                }
                else
                {
                    injury.SubmitWCCYNEmpty = true;
                }
            }

            // CaseCount is 0 only when CaseSeverityYN is true and WorkRelatedYN is not. Every
            // other combination counts one case.
            injury.CaseCount = AppUtils.isTrue(injury.CaseSeverityYN) && !AppUtils.isTrue(injury.WorkRelatedYN) ? 0L : 1L;

            if(!AppUtils.objectsEqual(injury.HoursWorkedPerWeek, null)
                    && !AppUtils.objectsEqual(injury.HoursWorkedPerWeek, "")){
                // A lone "." is turned into "0" because Double.parseDouble(".") throws
                // NumberFormatException.
                if(AppUtils.objectsEqual(injury.HoursWorkedPerWeek, ".")){
                    injury.HoursWorkedPerWeek = "0";
                }

                if(!AppUtils.objectsEqual(injury.HoursWorkedPerWeek, ".")) {
                    // A week has at most 168 hours
                    if (Double.parseDouble(injury.HoursWorkedPerWeek) > 168) {
                        // Stops before anything is persisted or cached.
                        formValidator.markInvalid(hoursWorkedPerWeek);
                        return false;
                    }

                    // For example, "40.0" becomes "40" and "37.5" stays "37.5".
                    injury.HoursWorkedPerWeek = formatNumber(injury.HoursWorkedPerWeek);
                }
            }

            if(!AppUtils.objectsEqual(injury.CurrentWeeklyWage, null)
                    && !AppUtils.objectsEqual(injury.CurrentWeeklyWage, "")){
                injury.CurrentWeeklyWage = formatNumber(injury.CurrentWeeklyWage);
            }
            if(incidentReport.Injury){
                if(employeeInvolved.injuryEntities != null) {

                    // The employee holds a single injury, which is replaced by this one. A null
                    // list is left untouched.
                    if (employeeInvolved.injuryEntities.size() > 0)
                        employeeInvolved.injuryEntities.remove(0);

                    employeeInvolved.injuryEntities.add(injury);
                }
            }

            if(employeeIndex != null
                    && employeeIndex <= incidentReport.employeesInvolved.size()) {
                incidentReport.employeesInvolved.set(employeeIndex, employeeInvolved);
            }

            if(AppUtils.isTrue(incidentReport.Vehicle)){
                // Replace the first vehicle, or add one if there is none yet
                if(incidentReport.vehicles.size() > 0 && incidentReport.vehicles.get(0) != null)
                    incidentReport.vehicles.set(0, incidentVehicle);
                else if (incidentVehicle != null)
                    incidentReport.vehicles.add(incidentVehicle);
            }

            // The cached report is dropped before the report is saved or cached again under
            // another key.
            ObjectCache.getInstance().remove("incident_report_3");
            // When loaded or when the camera is skipped, the report is saved with only this
            // employee. The "incident_report_1" cache is refreshed, and the draft and this
            // employee's cached attachments are cleared. An existing "_old" entry is reloaded from
            // the database.
            if(isLoaded || skipCamera){
                ArrayList<IncidentEmployeeInvolvedEntity> tempList = new ArrayList<>();
                tempList.add(employeeInvolved);
                lookupRepository.saveIncidentReport(incidentReport, AttachmentProvider.getInstance().findAllByOwnersEntityId(incidentReport.EntityId), tempList, attachments, true);
                lookupRepository.cacheIncidentReport(incidentReport, "incident_report_1");
                ObjectCache.getInstance().remove("incident_report_10");
                if (ObjectCache.getInstance().contains(employeeInvolved.EntityId)) {
                    ObjectCache.getInstance().remove(employeeInvolved.EntityId);
                }
                if (ObjectCache.getInstance().contains(employeeInvolved.EntityId + "_old")) {
                    ObjectCache.getInstance().put(employeeInvolved.EntityId + "_old",
                            AttachmentProvider.getInstance().findAllByOwnersEntityId(incidentReport.EntityId));
                }
            } else {
                // Otherwise the report is kept as a draft under "incident_report_10". The
                // attachments are cached under the employee's EntityId and written to the
                // database. clone() gives a shallow copy, so later additions or removals in
                // attachments do not change the cached list.
                lookupRepository.cacheIncidentReport(incidentReport, "incident_report_10");
                ArrayList tempList = (ArrayList)attachments.clone();
                ObjectCache.getInstance().put(employeeInvolved.EntityId, tempList);
                AttachmentProvider provider;
                for(Object attachment : tempList){
                    provider = AttachmentProvider.getInstance();
                    provider.existsInDb((AttachmentEntity) attachment);
                    provider = AttachmentProvider.getInstance();
                    provider.saveToDb((AttachmentEntity) attachment);
                }
            }
            attachmentsLoaded = true;

            return true;
        }
        catch(Exception ex){
            // The error is only logged; callers see just the false result.
            Logger.error(ex.toString());
            return false;
        }
    }

    /**
     * Copies location-based employee data into the controls that are visible; hidden controls are
     * left as they are. A null entity changes nothing.
     */
    private void fillFromLocation(EmployeeEntityByLocation jobLocationEntity){
        if(jobLocationEntity == null)
            return;

        if(!employeeSsn2.getHidden())
            employeeSsn2.setValue(jobLocationEntity.SocialSecurityNumber);

        if(!additionalInformation.getHidden())
            additionalInformation.setValue(jobLocationEntity.DateOfBirth);

        if(!supervisorPhone.getHidden())
            supervisorPhone.setValue(jobLocationEntity.SupervisorPhone);

        if(!homeAddress.getHidden())
            homeAddress.setValue(jobLocationEntity.EmpAddress);

        if(!city.getHidden())
            city.setValue(jobLocationEntity.EmpCity);

        if(!employeeDateControl.getHidden())
            employeeDateControl.setValue(jobLocationEntity.EmpStateID);

        if(!departmentField.getHidden())
            departmentField.setValue(jobLocationEntity.EmpZip);

        if(!employeeHomePhoneNumber.getHidden())
            employeeHomePhoneNumber.setValue(jobLocationEntity.EmpPhone);

        if(!maritalStatus.getHidden())
            maritalStatus.setValue(jobLocationEntity.MaritalStatus);

        if(!currentWeeklyWage.getHidden())
            currentWeeklyWage.setValue(jobLocationEntity.WeeklyWage);

        if(!hoursWorkedPerWeek.getHidden()) {
            // HoursPerWeek must be non-null here for toString(). A zero is cleared on the entity
            // itself, so the control shows empty rather than 0. DaysPerWeek below follows the same
            // rule.
            if(AppUtils.objectsEqual(jobLocationEntity.HoursPerWeek.toString(), "0"))
                jobLocationEntity.HoursPerWeek = null;

            hoursWorkedPerWeek.setValue(jobLocationEntity.HoursPerWeek);
        }

        if(!daysWorkedPerWeek.getHidden())
        {
            if(AppUtils.objectsEqual(jobLocationEntity.DaysPerWeek.toString(), "0"))
                jobLocationEntity.DaysPerWeek = null;

            daysWorkedPerWeek.setValue(jobLocationEntity.DaysPerWeek);
        }

        if(!employerFein.getHidden())
            employerFein.setValue(jobLocationEntity.FEIN);

        if(!employerName.getHidden())
            employerName.setValue(jobLocationEntity.EmployerName);

        if(!stateHired.getHidden())
            stateHired.setValue(jobLocationEntity.StateHired);

        // Runs after all values are set, so the rules see the filled-in values.
        applyFieldRules(jobLocationEntity);
    }

    /**
     * Returns null for null, empty or blank input, and throws NumberFormatException for text that
     * is not a number. For example, "12" gives "12", "12.50" gives "12.5" and "1e2" gives "100".
     */
    public String formatNumber(String value){
	    Double num = null;
        String s = null;
        if(!AppUtils.objectsEqual(value,"") && !AppUtils.objectsEqual(value,null) && value.trim().length() > 0) {
            num = Double.parseDouble(value);
            // Whole numbers are written without a decimal part
            s = (num == num.longValue()) ? String.format("%d", num.longValue()) : String.format("%s", num);
        }
	    return s;
    }
}

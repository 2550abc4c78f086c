package app.incident;

import app.util.AppUtils;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.iims.IMSBodyPartsEntity;
import com.quarivo.mobilepro.data.iims.IMSBodyPartsLookupEntity;
import com.quarivo.mobilepro.data.iims.IMSEmployeeContractorLookupEntity;
import com.quarivo.mobilepro.data.iims.IMSLookupEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.InjuryCauseEntity;
import com.quarivo.mobilepro.data.iims.NatureLookupEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.HeaderAction;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.ui.main.JsonFormFragment;

import app.core.AppContextHolder;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.SecurityProvider;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import app.incident2.IncidentDataManager;
import swipe.AssetRepository;

/**
 * Incident report form that fills the employees-involved and contractor sections from the loaded
 * report. It applies per-field view permissions, replacing hidden values with the no-view label.
 */
public class IncidentReportFragment extends JsonFormFragment {
    private IncidentDataManager incidentManager;

    private IncidentReportEntity report;
    private AssetRepository approvalService;
    /**
     * Holds the EMPLOYEE_TYPE view permission. It gates the personnel type value.
     */
    private boolean attachmentsEnabled;
    private boolean canViewEmployee,
        canViewJobTitle, canViewDepartment,
        canViewWitnessDetails, canViewEmployeeId;
    private boolean canEditIncident, canEditEmployee,
        canEditJobTitle, canEditDepartment,
        canEditWitnessDetails;
    private Control environmentControl;

    private boolean editable;



    /**
     * Rebuilds one employee control per involved employee. The add button depends on permissions
     * and incident type, and values are masked by view permission. Some entity fields, such as the
     * title, department, hire date, gender, supervisor and a default injury, are filled in as a
     * side effect.
     */
    private void populateEmployeesInvolved() {
        Section sectionControl = formRegistry.getSection("SECTION_EMPLOYEE_INVOLVED");
        if(sectionControl == null){
            return;
        }

        LabelManager labelManager = LabelManager.getInstance();

        String yesLabel = labelManager.getLabel("lblYes", 9);
        String noLabel = labelManager.getLabel("lblNo", 9);

        IncidentDataManager im = IncidentDataManager.getInstance();

        List<String> customSections = new ArrayList<>();
        List<String> hiddenSections = new ArrayList<>();

        // Per-employee controls carry the "emp_" prefix and are rebuilt below, so the old ones are
        // cleared first. Without this, each refresh would stack duplicates.
        Iterator<Control> controlIterator = sectionControl.controls.iterator();
        while(controlIterator.hasNext()){
            Control control = controlIterator.next();
            if(control.getId().startsWith("emp_")){
                controlIterator.remove();
            }
        }

        // Entries with a null or empty ReportEntityId are removed from the report's own list, not
        // just skipped. This must run before the size checks below, or dropped entries would count
        // toward the add limits.
        ListIterator<IncidentEmployeeInvolvedEntity> employeesInvolvedIterator = report.employeesInvolved.listIterator();
        while(employeesInvolvedIterator.hasNext()){
            IncidentEmployeeInvolvedEntity entity = employeesInvolvedIterator.next();
            if(entity.ReportEntityId == null || "".equals(entity.ReportEntityId)){
                employeesInvolvedIterator.remove();
            }
        }


        Boolean canAdd = SecurityProvider.getInstance().hasPermission(151099L, 15L, 123L);
        boolean canAddMore = editable;

        // Without permission 151099/15/123, an injury report that already has an employee cannot
        // add another.
        if(canAddMore && !canAdd){
            canAddMore = !(AppUtils.isTrue(report.Injury) && report.employeesInvolved.size() > 0);
        }
        if(canAddMore){
            // The same one-employee limit applies to injury reports when the user cannot view
            // reports.
            if(!IncidentDataManager.getInstance().canViewReports()){
                canAddMore = !(AppUtils.isTrue(report.Injury) && report.employeesInvolved.size() > 0);
            }
        }
        // A non-injury report flagged as environment, property or vehicle stops adding once it
        // holds exactly one employee.
        if(canAddMore && !AppUtils.isTrue(report.Injury)){
            if(AppUtils.isTrue(report.Environment) || AppUtils.isTrue(report.Property) || AppUtils.isTrue(report.Vehicle)){
                canAddMore = !(report.employeesInvolved.size() == 1);
            }
        }

        if(canAddMore){
            HeaderAction headerAction = new HeaderAction();
            headerAction.addButton = "+" + labelManager.getLabel("lblAdd", 15);
            sectionControl.headerAction = headerAction;
        }else{
            sectionControl.headerAction = null;
        }

        // These checks override everything above. The add button is removed when the incident is
        // locked and report permission is missing, when the form is not editable, or when a saved
        // report has DetailReportStatus 1000 and cannot be edited when complete.
        if((!IncidentDataManager.getInstance().isReportPermissionGranted() && IncidentDataManager.getInstance().isIncidentLocked(report.EntityId))
            || !editable
             || ( report.Saved && !IncidentDataManager.getInstance().canEditComplete(report.EntityId) && report.DetailReportStatus == 1000L)){
            sectionControl.headerAction = null;
        }


        if(report.employeesInvolved.size() > 0) {
            int index = 0;

            for (IncidentEmployeeInvolvedEntity employeeInvolved : report.employeesInvolved) {

                IncidentInjuryEntity injuryEntity;

                if(employeeInvolved.injuryEntities.size() > 0) {
                    injuryEntity = employeeInvolved.injuryEntities.get(0);
                }else {
                    // A placeholder injury is created only when the employee has none. It is
                    // prefilled from values the cache holds and then appended, so later passes
                    // find it at position 0.
                    injuryEntity = IncidentDataManager.getInstance().createInjury();

                    if (ObjectCache.getInstance().contains("nature_id"))
                        injuryEntity.NatureID = (Long) ObjectCache.getInstance().get("nature_id");

                    if (ObjectCache.getInstance().contains("cause_of_injury"))
                        injuryEntity.CauseID = (Long) ObjectCache.getInstance().get("cause_of_injury");

                    if (ObjectCache.getInstance().contains("injured_body_parts_details"))
                        injuryEntity.bodyParts = (ArrayList<IMSBodyPartsEntity>) ObjectCache.getInstance().get("injured_body_parts_details");



                    if (ObjectCache.getInstance().contains("nature_others"))
                        injuryEntity.NatureOther = (String) ObjectCache.getInstance().get("nature_others");

                    if (ObjectCache.getInstance().contains("cause_of_injury_others"))
                        injuryEntity.CauseOther = (String) ObjectCache.getInstance().get("cause_of_injury_others");


                    if (ObjectCache.getInstance().contains("injured_body_parts_others"))
                        injuryEntity.BodyPartOther = (String) ObjectCache.getInstance().get("injured_body_parts_others");

                    // When the report is flagged as vehicle, property or environment, the new
                    // injury's work-related, last-worked and lost-time answers are cleared to
                    // null.
                    if (AppUtils.isTrue(report.Vehicle) || AppUtils.isTrue(report.Property) ||
                            AppUtils.isTrue(report.Environment) ) {
                        injuryEntity.ClaimWorkRelatedYN = null;
                        injuryEntity.EmployeeLastWorkedYN = null;
                        injuryEntity.EmployeeLoseTimeWorkYN = null;
                    }
                    employeeInvolved.injuryEntities.add(injuryEntity);
                }

                // Removal runs after this iteration's injury has been built, so employees at index
                // 0 and 1 can both receive the cached values; from index 2 on the keys are gone.
                if(index > 0){
                    ObjectCache.getInstance().remove("nature_id");
                    ObjectCache.getInstance().remove("nature_others");

                    ObjectCache.getInstance().remove("injured_body_parts");
                    ObjectCache.getInstance().remove("injured_body_parts_others");
                    ObjectCache.getInstance().remove("injured_body_parts_details");


                    ObjectCache.getInstance().remove("cause_of_injury");
                    ObjectCache.getInstance().remove("cause_of_injury_others");


                }

                String customKey = "EMPLOYEE_INVOLVED";
                Control empControl = getSectionControl(customKey, "emp_" + index, "SECTION_EMPLOYEE_INVOLVED");


                EmployeeEntityByLocation empLocation = im.getEmployeeByLocationId(employeeInvolved.EmployeeInvolved);
                String noView = LabelManager.getInstance().getLabel("lblNoViewPermission", 15);
                String employeeName = null;
                if(report.Injury) {
                    employeeName = im.buildEmployeeName(employeeInvolved, im.getEmployeeByLocationId(employeeInvolved.EmployeeInvolved), canViewEmployee, canViewEmployeeId);
                }else {

                    if (empLocation == null) {
                        // For non-injury reports with no location record, a name is built only for
                        // personnel types 1002 and 1003 with no EmployeeID. Otherwise employeeName
                        // stays null and the field is hidden below.
                        if(employeeInvolved.PersonnelTypeID == 1002L || employeeInvolved.PersonnelTypeID == 1003) {
                            if(employeeInvolved.EmployeeID == null || TextUtils.isEmpty(employeeInvolved.EmployeeID)) {
                                // With all three name parts null the result is "  ". That trims to
                                // empty, so the name field is hidden.
                                employeeName = String.format("%s",  (incidentManager.isEnabled(canViewEmployee, report.CreatedBy)? (employeeInvolved.FirstName == null ? "" : employeeInvolved.FirstName) + " " + (employeeInvolved.MiddleName == null ? "" : employeeInvolved.MiddleName) + " " + (employeeInvolved.LastName == null ? "" : employeeInvolved.LastName) :noView));
                                if (employeeName.equalsIgnoreCase(String.format("%s",noView))) {
                                    employeeName = noView;
                                }
                            }
                        }
                    }else {
                        employeeName =  String.format("%s-%s", (incidentManager.isEnabled(canViewEmployee, report.CreatedBy)? empLocation.Description:noView), (incidentManager.isEnabled(canViewEmployeeId, report.CreatedBy)? empLocation.EmployeeID:noView));
                        // When neither the name nor the ID may be shown, the "noView-noView" pair
                        // collapses into a single noView label.
                        if (employeeName.equalsIgnoreCase(String.format("%s-%s",noView,noView))) {
                            employeeName = noView;
                        }
                    }
                }



                if(employeeName == null || TextUtils.isEmpty(employeeName.trim())) {
                    empControl.setVisibility("EMPLOYEE_NAME", false);
                }else {
                    empControl.setValue("EMPLOYEE_NAME", employeeName);
                }


                String personnelType = im.getLookupDescription(employeeInvolved.PersonnelTypeID, IMSLookupEntity.IMS_LOOKUP_PERSONNEL_TYPES);
                if(personnelType != null && (!personnelType.isEmpty())) {
                    // attachmentsEnabled holds the EMPLOYEE_TYPE view permission loaded in
                    // loadEmployeePermissions.
                    personnelType = incidentManager.isEnabled(attachmentsEnabled, employeeInvolved.CreatedBy) ? personnelType: noView;
                    empControl.setValue("PERSONNEL_TYPE_VALUE", personnelType);
                }

                boolean linkJobTitle = AppUtils.isTrue(report.Property) || AppUtils.isTrue(report.Environment);
                String title = employeeInvolved.Title;
                if(title != null && !title.isEmpty()){
                    title  = incidentManager.isEnabled(canViewJobTitle, employeeInvolved.CreatedBy) ? employeeInvolved.Title:noView;
                    // For property or environment reports the title value is blanked here. The
                    // showJobTitle branch below can set it again.
                    if(linkJobTitle){
                        title = null;
                    }
                    empControl.setValue("OCCUPATION_JOB_TITLE_VALUE", title);
                }else{
                    empControl.setValue("OCCUPATION_JOB_TITLE_VALUE", null);
                }

                boolean showJobTitle = (AppUtils.isTrue(report.Injury) || AppUtils.isTrue(report.Vehicle)) && (AppUtils.isTrue(report.Property) || AppUtils.isTrue(report.Environment));

                if(showJobTitle) {
                    empControl.setVisibility("OCCUPATION_JOB_TITLE", showJobTitle);
                    if(employeeInvolved.Title != null && !employeeInvolved.Title.isEmpty()){
                        empControl.setValue("OCCUPATION_JOB_TITLE_VALUE", (incidentManager.isEnabled(canViewJobTitle, employeeInvolved.CreatedBy)) ? employeeInvolved.Title : noView);
                    }else if(empLocation != null && empLocation.JobTitle != null){
                        // The job title from the location record is written back into the entity,
                        // not only displayed.
                        employeeInvolved.Title = empLocation.JobTitle;
                        empControl.setValue("OCCUPATION_JOB_TITLE_VALUE", empLocation.JobTitle);
                    }
                }else {
                    if(AppUtils.isTrue(report.Vehicle)){
                        // Visibility comes from a module setting that defaults to true.
                        boolean isVisible = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_JOB_TITLE", 15L, true);
                        empControl.setVisibility("OCCUPATION_JOB_TITLE", isVisible);
                    }else if(AppUtils.isTrue(report.Injury)){
                        empControl.setVisibility("OCCUPATION_JOB_TITLE", !im.isJobTitleRequired());
                    }else {
                        empControl.setVisibility("OCCUPATION_JOB_TITLE", !linkJobTitle);
                    }

                }
                // supervisor


                EmployeeEntityByLocation supervisor = im.getEmployeeByLocationId(employeeInvolved.SupervisorID);

                boolean needAct = AppUtils.isTrue(report.Injury);

                if(needAct) {
                    String dpt = im.getDepartmentHierarchy2(employeeInvolved.EmpDepartmentID);
                    if( dpt == null || dpt.isEmpty()){

                        // The department fallback uses the location record only when showJobTitle
                        // holds. In that case it also copies the department ID, hire date and
                        // gender into the entity.
                        if(empLocation != null && showJobTitle){
                            if(empLocation.EmpDeptID != null ) {
                                employeeInvolved.EmpDepartmentID = empLocation.EmpDeptID;

                                dpt = im.getDepartmentHierarchy2(empLocation.EmpDeptID);
                                empControl.setValue("DEPARTMENT_VALUE", dpt);
                            }else
                                empControl.setValue("DEPARTMENT_VALUE", null);

                            if(empLocation.HireDate != null){
                                employeeInvolved.HireDate = empLocation.HireDate;
                            }
                            if(empLocation.Gender != null){
                                employeeInvolved.Gender = empLocation.Gender;
                            }
                        }else {
                            empControl.setValue("DEPARTMENT_VALUE", null);

                        }
                    }else {
                        empControl.setValue("DEPARTMENT_VALUE", (incidentManager.isEnabled(canViewDepartment, employeeInvolved.CreatedBy)) ? dpt : noView);
                    }

                    if( supervisor != null){
                        if(supervisor.Description != null && !supervisor.Description.isEmpty()) {
                            String supervisorName = incidentManager.canViewIncident("EMPLOYEE_SUPERVISOR", employeeInvolved.CreatedBy) ? supervisor.Description : noView;
                            employeeInvolved.SupervisorID = supervisor.Id;
                            empControl.setValue("SUPERVISOR_VALUE", supervisorName);
                        }
                        if (supervisor.SupervisorEmailID != null && !supervisor.SupervisorEmailID.isEmpty()) {
                            employeeInvolved.SupervisorEmailID = supervisor.SupervisorEmailID;
                        }
                    }else if(employeeInvolved.SupervisorID != null) {
                        // When the supervisor has no location record, the name stored on the
                        // entity is shown, provided hasLocationDescription returns false. A null
                        // stored name clears the field instead of showing noView.
                        if(!IncidentDataManager.getInstance().hasLocationDescription(employeeInvolved.SupervisorID, "")){
                            String supervisorName = incidentManager.canViewIncident("EMPLOYEE_SUPERVISOR", employeeInvolved.CreatedBy) ? employeeInvolved.SupervisorName : noView;

                            if(employeeInvolved.SupervisorName == null){
                                supervisorName = null;
                            }
                            empControl.setValue("SUPERVISOR_VALUE", supervisorName);
                        }
                    }else {
                        empControl.setValue("SUPERVISOR_VALUE", null);
                    }

                    NatureLookupEntity natureLookup = IncidentDataManager.getInstance().getNatureLookup(injuryEntity.NatureID);
                    String natureValue = "";
                    if(natureLookup != null){
                        // An "other" nature shows the free text entered by the user. An unknown
                        // NatureID leaves the value as an empty string.
                        if( natureLookup.DisplayOtherYN != null && natureLookup.DisplayOtherYN)
                            natureValue = injuryEntity.NatureOther;
                        else
                            natureValue = natureLookup.Description;
                    }

                    empControl.setValue("NATURE_OF_INJURY_VALUE", natureValue);

                    InjuryCauseEntity causeEntity = IncidentDataManager.getInstance().getInjuryCause(injuryEntity.CauseID);

                    String causeValue = "";
                    if(causeEntity != null){
                        // This uses the same rule as nature: an "other" cause shows CauseOther,
                        // and a missing lookup gives an empty string.
                        if( causeEntity.DisplayOtherYN != null && causeEntity.DisplayOtherYN)
                            causeValue = injuryEntity.CauseOther;
                        else
                            causeValue = causeEntity.Description;
                    }

                    empControl.setValue("CASE_OF_ILLNESS_INJURY_VALUE", causeValue);

                    // The WRAIMS_INCIDENT_EMERGENCY_SERVICE_CONTACTED setting (default true)
                    // decides whether the treated-offsite yes/no answer is shown or the
                    // not-applicable label.
                    boolean showSupervisor = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_EMERGENCY_SERVICE_CONTACTED", 15L, true);

                    if(showSupervisor){
                        empControl.setValue("TREATED_OFFSITE_VALUE", AppUtils.isTrue(injuryEntity.EmpTreatedOffSiteYN)?yesLabel:noLabel);
                    }else{
                        empControl.setValue("TREATED_OFFSITE_VALUE", LabelManager.getInstance().getLabel("lblNotApplicable",21));
                    }
                }else {
                    empControl.setVisibility("DEPARTMENT_VALUE", false);
                    empControl.setVisibility("SUPERVISOR_VALUE", false);
                    empControl.setVisibility("NATURE_OF_INJURY_VALUE", false);
                    empControl.setVisibility("CASE_OF_ILLNESS_INJURY_VALUE", false);
                    empControl.setVisibility("TREATED_OFFSITE_VALUE", false);

                }


                // Privacy mode hides the name, job title and supervisor fields regardless of the
                // permissions applied above.
                if(incidentManager.isPersonnelDataPrivacy()){

                    /* Privacy settings section Start */

                    empControl.setVisibility("OCCUPATION_JOB_TITLE_VALUE", false);
                    empControl.setVisibility("EMPLOYEE_NAME", false);
                    empControl.setVisibility("OCCUPATION_JOB_TITLE", false);

                    empControl.setVisibility("SUPERVISOR_VALUE", false);
                    empControl.setVisibility("SUPERVISOR_LABEL", false);
                    /* Privacy settings section End */
                }

                if(AppUtils.isTrue(report.Injury)) {
                    StringBuilder bodyPartsValue = new StringBuilder();

                    for (IMSBodyPartsEntity bodyParts : injuryEntity.bodyParts) {

                        IMSBodyPartsLookupEntity bodyPartsLookupEntity = im.getBodyPart(bodyParts.Id);

                        if (bodyPartsLookupEntity != null) {
                            if (bodyPartsLookupEntity.DisplayOtherYN)
                                bodyPartsValue.append(injuryEntity.BodyPartOther);
                            else
                                bodyPartsValue.append(bodyPartsLookupEntity.Description);
                        }
                        bodyPartsValue.append(", ");
                    }
                    if (bodyPartsValue.length() > 1) {
                        bodyPartsValue.delete(bodyPartsValue.length() - 2, bodyPartsValue.length() - 1);
                    }

                    empControl.setValue("INJURED_BODY_PARTS_VALUE", bodyPartsValue.toString());
                }else {

                    empControl.setVisibility("INJURED_BODY_PARTS_VALUE", false);

                }

                empControl.setValue("PERSONNEL_TYPE_LABEL", labelManager.getLabel("lblPersonnelType", 15) + ": ");
                empControl.setValue("OCCUPATION_JOB_TITLE_LABEL", labelManager.getLabel("lblOccupationJobTitle", 15) + ": ");

                if(AppUtils.isTrue(report.Injury)) {

                    empControl.setValue("DEPARTMENT_LABEL", labelManager.getLabel("lblDepartment", 15) + ": ");
                    empControl.setValue("NATURE_OF_INJURY_LABEL", labelManager.getLabel("lblNatureofIllnessInjury", 15) + ": ");
                    empControl.setValue("CASE_OF_ILLNESS_INJURY_LABEL", labelManager.getLabel("lblCauseofIllnessInjury", 15) + ": ");
                    empControl.setValue("INJURED_BODY_PARTS_LABEL", labelManager.getLabel("lblInjuredBodyParts", 15) + ": ");
                    empControl.setValue("TREATED_OFFSITE_LABEL", labelManager.getLabel("lblTreatedOffsite", 15) + ": ");

                }else {
                    empControl.setVisibility("DEPARTMENT_LABEL", false);
                    empControl.setVisibility("NATURE_OF_INJURY_LABEL", false);
                    empControl.setVisibility("CASE_OF_ILLNESS_INJURY_LABEL", false);
                    empControl.setVisibility("INJURED_BODY_PARTS_LABEL", false);
                    empControl.setVisibility("TREATED_OFFSITE_LABEL", false);
                }

                // For injury reports outside non-US locations, this block sets SUPERVISOR_VALUE
                // again and overwrites the value set earlier in this pass.
                if(AppUtils.isTrue(report.Injury)) {
                    if (!im.isNonUsLocation()) {
                        // supervisor
                        if (supervisor != null) {
                            if (supervisor.Description != null && !supervisor.Description.isEmpty()) {
                                empControl.setValue("SUPERVISOR_VALUE", (incidentManager.canViewIncident("EMPLOYEE_SUPERVISOR", employeeInvolved.CreatedBy)) ? supervisor.Description : noView);
                            }
                        }else if(employeeInvolved.SupervisorID != null) {
                            if(!IncidentDataManager.getInstance().hasLocationDescription(employeeInvolved.SupervisorID, "")){
                                String supervisorName = incidentManager.canViewIncident("EMPLOYEE_SUPERVISOR", employeeInvolved.CreatedBy) ? employeeInvolved.SupervisorName : noView;
                                if(employeeInvolved.SupervisorName == null){
                                    supervisorName = null;
                                }
                                empControl.setValue("SUPERVISOR_VALUE", supervisorName);
                            }
                        }else {
                            empControl.setValue("SUPERVISOR_VALUE", null);
                        }

                        empControl.setValue("SUPERVISOR_LABEL", labelManager.getLabel("lblSupervisor", 15) + ": ");
                    }else {
                        // At non-US locations the supervisor group is hidden only when the display
                        // setting is off. It defaults to shown.
                        boolean isVisible = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Supervisor_Name_Display_YN", 15L, true);
                        if(!isVisible){
                            empControl.setVisibility("SUPERVISOR", false);
                        }
                    }
                }else {
                    empControl.setVisibility("SUPERVISOR", false);
                }

                // Called once per employee and again after the loop.
                formRegistry.notifyDataChanged();

                index++;
            }
            // The employee summary heading is hidden when employees exist and shown when the list
            // is empty.
            hiddenSections.add("summary_text_heading_employee");
        } else {
            customSections.add("summary_text_heading_employee");
        }

        formRegistry.showControls(customSections);
        formRegistry.hideControls(hiddenSections);

        formRegistry.notifyDataChanged();

    }





/**
 * Shows and fills the contractor fields only when IS_CONTRACTOR_INVOLVED exists, is not hidden and
 * the value is 1000. Otherwise the three contractor controls are hidden. The report parameter
 * shadows the field and may be null, in which case the contractor name is not set.
 */
private void bindContractorSection(Long isContractorInvolvedValue, IncidentReportEntity report){
    ModuleSyncManager moduleSyncManager = ModuleSyncManager.getInstance();
    boolean defaultFirstName = moduleSyncManager.getBooleanSetting("ContractorNameOtherListDefault", 15L, false);
    boolean contractorNameMandatory = ModuleSyncManager.getInstance().getBooleanSetting("ContractorNameMandatoryYN", 15L, false);
    // Get Contractor Involved Controls...
    updateContractorRequired(report);
    updateContractorInvolved(report);
    List<String> showSections = new ArrayList<>();
    List<String> hideSections = new ArrayList<>();
    Control contractorName = formRegistry.getControl("CONTRACTOR_NAME");
    Control contractorDetails = formRegistry.getControl("CONTRACTOR_DETAILS");
    Control contractorTrained = formRegistry.getControl("COTRACTOR_COMPANY_NAME");

    Control contractorInvolved = formRegistry.getControl("IS_CONTRACTOR_INVOLVED");

    if(contractorInvolved == null || contractorInvolved.getHidden() || isContractorInvolvedValue == null || isContractorInvolvedValue != 1000L){
        try {
            hideSections.add(contractorName.getId());
            hideSections.add(contractorDetails.getId());
            hideSections.add(contractorTrained.getId());
        }catch (Exception e){
            e.printStackTrace();
        }
    }else {

        if (contractorName != null) {
            contractorName.setRequired(contractorNameMandatory);
            showSections.add(contractorName.getId());
            if(report != null) {
                // With the ContractorNameOtherListDefault setting on, a report with no contractor,
                // meaning a null or 0 ID, takes the first lookup entry.
                if (defaultFirstName) {
                    if (report.ContractorID == null || report.ContractorID == 0) {
                        IMSEmployeeContractorLookupEntity contractorLookupEntity = IncidentDataManager.getInstance().getFirstContractorLookup();
                        if (contractorLookupEntity != null && contractorLookupEntity.Id != null) {
                            report.ContractorID = contractorLookupEntity.Id;
                        }
                    }
                }

                if(report.ContractorID != null && report.Saved ) {
                    // For a saved report whose contractor is not in the lookup, the stored ID and
                    // name are added as an option so the saved choice can still be displayed.
                    if(!IncidentDataManager.getInstance().hasContractorLookup(contractorName, report.ContractorID)) {
                        setContractorName(contractorName,"");
                        IncidentDataManager.getInstance().addOption(contractorName, report.ContractorID, report.ContractorName);
                        formRegistry.refreshControl(contractorName.getId());
                    } else {
                        // A null ContractorID is passed as 0.
                        setContractorId(contractorName, report.ContractorID != null ? report.ContractorID : 0L);
                    }
                } else {
                    setContractorId(contractorName, report.ContractorID != null ? report.ContractorID : 0L);
                }

            }

        }
        if (contractorDetails != null){
            showSections.add(contractorDetails.getId());
            // Missing details default to an empty string and the trained answer to 0.
            setContractorDetails(contractorDetails.getId(), report != null && report.ContractorDetails != null ? report.ContractorDetails : "");
        }
        if (contractorTrained != null){
            showSections.add(contractorTrained.getId());
            setContractorTrained(contractorTrained.getId(), report != null && report.ContractorTrainedYN != null ? report.ContractorTrainedYN : 0L);
        }
    }
    // Hiding is applied after showing, so a control in both lists ends hidden.
    formRegistry.showControls(showSections);
    formRegistry.hideControls(hideSections);
    formRegistry.updateLayout();
    formRegistry.notifyDataChanged();

}






    /**
     * Sends a local broadcast to update the toolbar title, with the bottom bar flag set to false.
     * A null title is sent as an empty string.
     */
    private void sendToolbarUpdate(String value) {
        if (null == value) {
            value = "";
        }
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        intent.putExtra("key_title", value);
        intent.putExtra("bottom_bar", false);
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * Loads the view and edit flags that populateEmployeesInvolved reads, so it must run first.
     * With no report or no CreatedBy, nothing is assigned and the flags keep their earlier values,
     * false on first use.
     */
    private void loadEmployeePermissions() {
        if (report != null && report.CreatedBy != null) {
            this.attachmentsEnabled = incidentManager.canViewIncident("EMPLOYEE_TYPE", report.CreatedBy);

            this.canViewEmployee = incidentManager.canViewIncident("EMPLOYEE", report.CreatedBy);
            this.canViewEmployeeId = incidentManager.canViewIncident("EMPLOYEE_ID", report.CreatedBy);
            this.canViewJobTitle = incidentManager.canViewIncident("JOB_TITLE", report.CreatedBy);
            this.canViewDepartment = incidentManager.canViewIncident("EMPLOYEE_DEPARTMENT", report.CreatedBy);
            this.canViewWitnessDetails = incidentManager.canViewIncident("SECTION_WITHNESS_DETAILS", report.CreatedBy);


            this.canEditIncident = incidentManager.canEditIncident("EMPLOYEE_TYPE", report.CreatedBy);
            this.canEditEmployee = incidentManager.canEditIncident("EMPLOYEE", report.CreatedBy);
            this.canEditJobTitle = incidentManager.canEditIncident("JOB_TITLE", report.CreatedBy);
            this.canEditDepartment = incidentManager.canEditIncident("EMPLOYEE_DEPARTMENT", report.CreatedBy);
            this.canEditWitnessDetails = incidentManager.canEditIncident("SECTION_WITHNESS_DETAILS", report.CreatedBy);

        }

    }
}

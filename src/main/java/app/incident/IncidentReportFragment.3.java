package app.incident;

import incident.ui.IncidentDetailFragment;
import app.util.AppUtils;
import android.content.DialogInterface;
import androidx.fragment.app.FragmentManager;

import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.IMSActionItemEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentWitnessEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.HeaderAction;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.ui.main.JsonFormFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;

import app.core.LabelManager;
import app.core.LocationManager;
import app.core.ModuleSyncManager;
import app.core.SecurityProvider;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;

import app.incident2.IncidentDataManager;

public class IncidentReportFragment extends JsonFormFragment {

    // Key for the witness section
    private static final String SECTION_INJURY_WITNESS_IDENTIFIED = "SECTION_WITNESS_IDENTIFIED";

    // Incident Data
    private IncidentReportEntity report;

    //===========================================================================================
    // Main Screen Controls
    //===========================================================================================

    // Header
    private Control injuryControl,departmentVehicleControl;
    private Control dateOfIncidentControl,timeUndeterminedControl,incidentTimeControl;

    // Injury Section
    private Control workShiftControl, timeWorkDayBeganControl;

    //Description Section
    private Control descriptionControl;

    // Location Section
    private Control premisesControl, injuryDetailControl, environmentControl;

    private Control incidentAddressControl, cityControl, countyControl, countryControl, premisesStateControl, postalCodeControl;

    private Control departmentInjuryControl, occurredDepartmentControl, injuryLocationControl, capaControl;

    // Action Item
    private Control actionItemTitleControl, actionTakenControl, ownersControl, assignedByControl, completionDateControl;

    // Other section
    private Control dateReportedControl, reportedTimeControl, employeeInvolvedControl, significanceControl;

    private Control additionalControl;

    private boolean canViewJobTitle;

    private boolean canViewDepartment;

    private boolean canViewEmployeeId;

    private boolean canViewWitnessDetails;

    private boolean canEditIncident;

    private boolean canEditEmployee;

    private boolean canEditJobTitle;

    private boolean canEditWitnessDetails;

    // Incident type flags read from the arguments
    boolean hasVehiclePhoto, hasSignature, hasPropertyPhoto, environmentFlag;

    private boolean editable;

    private boolean actionSectionShown;

    /**
     * Holds the Long markers SIGNIFICANCE_ATTACHMENT and INJURY_SIGNATURE, compared by value.
     */
    private ArrayList attachmentList;

    private static final long SIGNIFICANCE_ATTACHMENT = 2;

    private static final long INJURY_SIGNATURE = 1;

    /**
     * Runs only for unsaved reports that have employees. Null report-level contractor values leave
     * each employee's own value in place, so this never clears an employee's contractor.
     */
    private void copyContractorToEmployees(IncidentReportEntity report) {
        if (report != null && !report.Saved && report.employeesInvolved != null && report.employeesInvolved.size() > 0) {
            for (IncidentEmployeeInvolvedEntity employees : report.employeesInvolved) {
                if (employees != null) {
                    if (report.ContractorID != null) {
                        employees.ContractorID = report.ContractorID;
                    }
                    if (report.OtherContractorName != null) {
                        employees.OtherContractorName = report.OtherContractorName;
                    }
                }
            }
        }
    }

    /**
     * Collects one marker per involved employee from that employee's first injury, and skips
     * injuries whose CaseSeverityYN is null. Work-related adds SIGNIFICANCE_ATTACHMENT and
     * non-work-related adds INJURY_SIGNATURE. Unknown work relation with CaseSeverityYN false also
     * adds SIGNIFICANCE_ATTACHMENT. Markers already in attachmentList before the call take part in
     * the result too.
     */
    private boolean resolveInjuryChoice(ArrayList choices, Boolean injuryValue, Boolean seriousityValue) {
        Boolean showSignature = Boolean.TRUE;
        Set<Long> destinationSet = new HashSet<Long>();
        for (Object o : choices) {
            IncidentEmployeeInvolvedEntity employee = (IncidentEmployeeInvolvedEntity) o;
            if (employee.injuryEntities != null && !employee.injuryEntities.isEmpty()) {
                IncidentInjuryEntity injury = employee.injuryEntities.get(0);
                if (injury != null && injury.CaseSeverityYN != null) {
                    if (injury.WorkRelatedYN != null) {
                        if (injury.WorkRelatedYN) {
                            attachmentList.add(SIGNIFICANCE_ATTACHMENT);
                        } else {
                            attachmentList.add(INJURY_SIGNATURE);
                        }
                    } else if (!injury.CaseSeverityYN) {
                        attachmentList.add(SIGNIFICANCE_ATTACHMENT);
                    }
                }
            }
        }
        // Uniqueness checking based on Hashset
        destinationSet.clear();
        if (attachmentList != null && attachmentList.size() > 0) {
            destinationSet.addAll(attachmentList);
            attachmentList.clear();
        }
        if (destinationSet.size() > 0) {
            attachmentList.addAll(destinationSet);
            // With one distinct marker the matching flag decides. With both markers, for example
            // {1, 2}, either flag being true shows the signature. With no markers the result stays
            // true.
            if (attachmentList.size() == 1) {
                Long value = (Long) attachmentList.get(0);
                if (value.longValue() == INJURY_SIGNATURE) {
                    showSignature = injuryValue;
                } else if (value.longValue() == SIGNIFICANCE_ATTACHMENT) {
                    showSignature = seriousityValue;
                } else {
                    showSignature = Boolean.TRUE;
                }
            }
            else if (attachmentList.size() == 2) {
                // Both flags are unboxed here, so they must be non-null whenever both markers are
                // present.
                if (injuryValue || seriousityValue) {
                    showSignature = Boolean.TRUE;
                } else {
                    showSignature = Boolean.FALSE;
                }
            }
        }
        return showSignature;
    }

    private void refreshWitnessSection() {
        ArrayList<String> hidecontrols = new ArrayList<String>();
        ArrayList<String> showControls = new ArrayList<String>();

        LabelManager lm = LabelManager.getInstance();

        // The section is used before the null check further down, so the witness section must
        // exist.
        Section section = FormRegistry.getSection(SECTION_INJURY_WITNESS_IDENTIFIED);

        // Remove previously added Witness controls
        Iterator<Control> it = section.controls.iterator();
        // Old witness rows go first so the rebuild below does not add them twice. The "_wit"
        // prefix must match the ids given in createWitnessControl.
        while(it.hasNext()) {
            Control control = it.next();
            if(control.getId().startsWith("_wit")) {
                it.remove();
            }
        }

        ArrayList<IncidentWitnessEntity> witnessList = report.witnesses;
        ListIterator<IncidentWitnessEntity> witnessIterator = witnessList.listIterator();
        // Witnesses without a ReportEntityId are removed from report.witnesses itself, not only
        // from the display.
        while(witnessIterator.hasNext()) {
            IncidentWitnessEntity witness = witnessIterator.next();
            if (witness.ReportEntityId == null || "".equals(witness.ReportEntityId)){
                witnessIterator.remove();
            }
        }

        section = FormRegistry.getSection(SECTION_INJURY_WITNESS_IDENTIFIED);
        if(section != null) {
            // The add button appears only while there are fewer than 9 witnesses and the form is
            // editable. The report must also have report permission or be unlocked. It must also
            // be unsaved, be editable when complete, or have a DetailReportStatus other than 1000.
            if (witnessList.size() < 9 && editable && (IncidentDataManager.getInstance().isReportPermissionGranted()
                    || !IncidentDataManager.getInstance().isIncidentLocked(report.EntityId))
                    && (!report.Saved || IncidentDataManager.getInstance().canEditComplete(report.EntityId)
                    || report.DetailReportStatus.longValue() != 1000L)) {
                section.headerAction = new HeaderAction();
                section.headerAction.addButton = "+" + LabelManager.getInstance().getLabel("lblAdd",  15);
            } else {
                section.headerAction = null;
            }
            FormRegistry.refreshSection(SECTION_INJURY_WITNESS_IDENTIFIED);
        }
        // This runs after the check above, so without witness-detail edit rights the add button is
        // always removed.
        if(!canEditWitnessDetails) {
            section.headerAction = null;
            FormRegistry.refreshSection(SECTION_INJURY_WITNESS_IDENTIFIED);
        }

        if(witnessList.size() == 0) {
            hidecontrols.add("summary_text_heading_witness");
        } else {
            showControls.add("summary_text_heading_witness");
            for (int i = 0; i < witnessList.size(); i++) {
                IncidentWitnessEntity witness = witnessList.get(i);
                Control witnessControl = createWitnessControl("INJURY_WITNESS_IDENTIFIED", "_wit" + i, SECTION_INJURY_WITNESS_IDENTIFIED);
                if(witnessControl != null) {
                    witnessControl.setValue("LAST_NAME_VALUE", witness.LastName);
                    witnessControl.setValue("FIRST_NAME_VALUE", witness.FirstName);
                    witnessControl.setValue("MIDDLE_NAME_VALUE", witness.MiddleName);
                    witnessControl.setValue("WITNESS_PHONENUMBER_VALUE", witness.PhoneNumber);
                    witnessControl.setValue("LAST_NAME_LABEL", lm.getLabel("lblLastName", 15) + ": ");
                    witnessControl.setValue("FIRST_NAME_LABEL", lm.getLabel("lblFirstName", 15) + ": ");
                    witnessControl.setValue("MIDDLE_NAME_LABEL", lm.getLabel("lblMiddleName", 15) + ": ");
                    witnessControl.setValue("WITNESS_PHONENUMBER_LABEL", lm.getLabel("lblPhoneNumber", 15) + ": ");

                    // For non-US locations, each name part is hidden only when its module setting
                    // is false.
                    if (IncidentDataManager.getInstance().isNonUsLocation()) {
                        Boolean injuredLastNameDisplayYN = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Witness_Last_Name_Display_YN", 15L, true);
                        Boolean injuredFirstNameDisplayYN = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Witness_First_Name_Display_YN", 15L, true);
                        Boolean injuredMiddleNameDisplayYN = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Witness_Middle_Name_Display_YN", 15L, true);
                        if (!injuredLastNameDisplayYN) {
                            witnessControl.setVisibility("LAST_NAME", false);
                        }
                        if (!injuredFirstNameDisplayYN) {
                            witnessControl.setVisibility("FIRST_NAME", false);
                        }
                        if (!injuredMiddleNameDisplayYN) {
                            witnessControl.setVisibility("MIDDLE_NAME", false);
                        }
                    }
                    bindNameFields(witnessControl);
                }
            }
            // The form is redrawn once the new witness rows are added, and again after the heading
            // visibility changes.
            FormRegistry.refreshForm();
        }
        FormRegistry.hideControls(hidecontrols);
        FormRegistry.showControls(showControls);
        FormRegistry.refreshForm();
    }

    /**
     * Single-injury form of the same rule: work-related picks seriousityValue, not work-related
     * picks injuryValue, and unknown relation with severity false picks seriousityValue. Anything
     * else returns true. The list must be non-empty because only entry 0 is read.
     */
    private boolean pickByInjuryFlags(ArrayList injuryEntities, Boolean injuryValue, Boolean seriousityValue) {
        Boolean showSignature = Boolean.TRUE;
        IncidentInjuryEntity injury = (IncidentInjuryEntity) injuryEntities.get(0);
        if (injury != null && injury.WorkRelatedYN != null) {
            //work related
            showSignature = injury.WorkRelatedYN ? seriousityValue : injuryValue;
        } else if (injury != null && injury.CaseSeverityYN != null && !injury.CaseSeverityYN) {
            showSignature = seriousityValue;
        }
        return showSignature;
    }
    // Populate the incident screen
    private void bindReportFields() {
        // Header
        setYesNoValue(injuryControl, report.MSHAYN);
        setDateValue(dateOfIncidentControl, report.IncidentDate);
        setCodeValue(timeUndeterminedControl, report.TimeUndetermined);
        setCodeValue(departmentVehicleControl, report.SeriousSeviority);
        setTimeValue(incidentTimeControl, report.IncidentTime);
        // Injury section
        setCodeValue(workShiftControl, report.WorkShiftID);
        setTimeValue(timeWorkDayBeganControl, report.TimeWorkDayBegin);
        // Description section
        setTextValue(descriptionControl, report.IncidentDescription);
        //Location Section
        setCodeValue(premisesControl, (report.CompanyPremisesYN != 0) ? report.CompanyPremisesYN : 1000L);
        setCodeValue(injuryDetailControl, report.OutsidePremisesActivityId);
        setTextValue(incidentAddressControl, report.PremisesAddress);
        setTextValue(cityControl, report.PremisesCity);
        setTextValue(countyControl, report.PremisesCounty);
        setTextValue(countryControl, report.PremisesCountry);
        setTextValue(premisesStateControl, report.PremisesState);
        setTextValue(postalCodeControl, report.PremisesZip);
        setCodeValue(departmentInjuryControl, report.DepartmentID);
        setCodeValue(occurredDepartmentControl, report.OccurredDepartmentID);
        setTextValue(injuryLocationControl, report.LocationOfInjuryScene);
        setYesNoValue(capaControl, report.DefaultCAPAYN);
        // Action Item
        if (report.actionItems.size() > 0) {
            IMSActionItemEntity item = report.actionItems.get(0);
            setTextValue(actionItemTitleControl, item.ActionItemtTitle);
            setTextValue(actionTakenControl, item.ActionTaken);
            setOwnersValue(ownersControl, item.оwners);
            setCodeValue(assignedByControl, item.AssignedBy);
            setDateValue(completionDateControl, item.CompletionDate);
        }

        // Other section
        setDateValue(dateReportedControl, report.DateReportedToEmployer);
        setTimeValue(reportedTimeControl, report.TimeReportedToEmployer);

        // Witness
        setCodeValue(environmentControl, report.WitnessYN);

        // Employee involved and significance
        setCodeValue(employeeInvolvedControl, ((report.EmployeeInvolvedYN != null && report.EmployeeInvolvedYN != 0) ? report.EmployeeInvolvedYN : 1001L));
        // A null SignificanceID leaves the control's current value untouched.
        if (report.SignificanceID != null) {
            setCodeValue(significanceControl, report.SignificanceID);
        }

        Control isContractorInvolvedControl = FormRegistry.getControl("IS_CONTRACTOR_INVOLVED");
        Control contractorNameControl = FormRegistry.getControl("CONTRACTOR_NAME");
        Control contractorDetailsControl = FormRegistry.getControl("CONTRACTOR_DETAILS");
        Control contractorTrainedControl = FormRegistry.getControl("COTRACTOR_COMPANY_NAME");
        Control otherContractorControl = FormRegistry.getControl("OTHER_CONTRACTOR");

        setCodeValue(isContractorInvolvedControl, report.ContractorInvolvedYN);
        setCodeValue(contractorNameControl, report.ContractorID);
        setTextValue(contractorDetailsControl, report.ContractorDetails);
        setCodeValue(contractorTrainedControl, report.ContractorTrainedYN);
        setTextValue(otherContractorControl, report.OtherContractorName);
    }

    /**
     * True only for an unsaved report marked Injury with every other incident type false.
     */
    private boolean isInjuryOnlyReport(IncidentReportEntity report) {
        boolean referesh = false;
        if (report != null && !report.Saved) {
            if (report.Injury == true && report.Vehicle == false && report.Property == false && report.NearMiss == false && report.Environment == false && report.GeneralLiability == false) {
                referesh = true;
            }
        }
        return referesh;
    }

    private void refreshSummaryFragment() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Only acts when the summary fragment is present. It then marks that fragment to restore
        // its attachments.
        if (fragmentManager.findFragmentByTag("incident.module.summary.fragment") != null) {
            ((IncidentDetailFragment) fragmentManager.findFragmentByTag("incident.module.summary.fragment")).markRestoreAttachments();
            if (checkifDeviceIsTablet()) {
                ((MainActivity) getActivity()).setMainVisible(false);
            }
        }
    }

    private void readIncidentTypeArguments() {
        hasVehiclePhoto = getArguments().getBoolean("Vehicle");
        hasSignature = getArguments().getBoolean("Property");
        hasPropertyPhoto = getArguments().getBoolean("injury");
        environmentFlag = getArguments().getBoolean("Envirnoment");
    }

    private void populateSelectedValues(IncidentReportEntity report, Control externalControl) {
        if (externalControl != null && report!= null) {
            ArrayList<String> calenderIds = IncidentDataManager.getInstance().getAuthorisedTeamIds(report.EntityId);
            // An empty selection defaults to the current user
            if (calenderIds != null && (calenderIds.size() == 0) && (SecurityProvider.getInstance().getCurrentUser() != null)) {
                calenderIds.add(SecurityProvider.getInstance().getCurrentUser().Id.toString());
            }
            //Set values to control id.
            setOptionValues(externalControl.getId(), calenderIds);
        }
    }

    private void populateCurrentUserValue(IncidentReportEntity report, Control externalControl) {
        if (externalControl != null && report!= null) {
            // Set current user as the value for the control
            ArrayList<String> currentUserId = new ArrayList<String>();
            // With no signed-in user an empty list is set on the control.
            if (SecurityProvider.getInstance().getCurrentUser() != null) {
                currentUserId.add(SecurityProvider.getInstance().getCurrentUser().Id.toString());
            }
            //Set Values to control id.
            setOptionValues(externalControl.getId(), currentUserId);
        }
    }

    // Shows or hides the premises address fields depending on where the incident occurred
    private void updatePremisesVisibility(IncidentReportEntity report) {
        ArrayList<String> hideControls = new ArrayList<String>();
        ArrayList<String> showControls =  new ArrayList<String>();
        Control incedentEmpResurvable = FormRegistry.getControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES");
        if(incedentEmpResurvable != null) {
            Control address_incident_location  = FormRegistry.getControl("ADDRESS_INCIDENT_LOCATION");
            Control city = FormRegistry.getControl("CITY");
            Control county = FormRegistry.getControl("COUNTY");
            Control country_list = FormRegistry.getControl("COUNTRY_LIST");
            Control stateOrProvince = FormRegistry.getControl("STATE_OR_PROVINCE");
            Control postalCode = FormRegistry.getControl("POSTAL_CODE");

            // The address fields are hidden only while the premises control is visible and the
            // value is 1001. Every other case shows them.
            if (!incedentEmpResurvable.getHidden() && (report != null && report.CompanyPremisesYN != null && AppUtils.objectsEqual(report.CompanyPremisesYN, 1001L))) {
                // All six address controls must exist whenever the premises control does, because
                // their ids are read without null checks.
                hideControls.add(address_incident_location.getId());
                hideControls.add(city.getId());
                hideControls.add(county.getId());
                hideControls.add(country_list.getId());
                hideControls.add(stateOrProvince.getId());
                hideControls.add(postalCode.getId());
            } else {
                showControls.add(address_incident_location.getId());
                showControls.add(city.getId());
                showControls.add(county.getId());
                showControls.add(country_list.getId());
                showControls.add(stateOrProvince.getId());
                showControls.add(postalCode.getId());
            }
            FormRegistry.hideControls(hideControls);
            FormRegistry.showControls(showControls);
            // Visibility is refreshed before the full form refresh, so the redraw uses the new
            // hidden flags.
            FormRegistry.refreshVisibility();
            FormRegistry.refreshForm();
        }
    }

    //This method hides all action item fields
    private void hideActionItemFields() {
        actionItemTitleControl.setHidden(true);
        actionTakenControl.setHidden(true);
        ownersControl.setHidden(true);
        assignedByControl.setHidden(true);
        completionDateControl.setHidden(true);
    }

    /**
     * Requires either move permission or a transfer already in progress. The report must also
     * include a vehicle, property or environment type, so an injury-only report never qualifies.
     */
    private boolean canTransferReport()
    {
        return ((IncidentDataManager.getInstance().isMoveAllowed()
                || report.incidentTransferring)
                && (report.Vehicle || report.Property || report.Environment));
    }

    private static void ignoreDialogClick(DialogInterface dialogInterface, int i) {
        // Ignore
    }

    private void bindReport() {
        populateReportControls(report);
    }

    private void applyDefaultCountry() {
        updatePremisesDeptVisibility();

        LocationEntity location = LocationManager.getInstance().getCurrentLocation();
        // The country is defaulted only when the premises value is "1001" and a current location
        // is known.
        if (location != null && "1001".equals(premisesControl.getValue())) {
            countryControl.setValue(location.LocationCountryID);
            // Copied back so the report and the control hold the same country.
            report.PremisesCountry = countryControl.getValue();
        }
    }

    private void syncActionItem() {
        // Saved reports are never changed here.
        if (!report.Saved) {
            if (AppUtils.isTrue(report.DefaultCAPAYN)) {
                // A default action item is created only once. Later calls keep the existing item
                // and its edited values.
                if (report.actionItems.size() == 0) {
                    report.actionItems.add(new IMSActionItemEntity());
                    IMSActionItemEntity actionItem = report.actionItems.get(0);
                    actionItem.ReportEntityId = report.EntityId;
                    UserEntity user = SecurityProvider.getInstance().getCurrentUser();
                    // Without a signed-in user the new item keeps only its ReportEntityId.
                    if (user != null) {
                        actionItem.AssignedBy = user.Id;
                        assignedByControl.setValue(actionItem.AssignedBy);
                        actionItem.CompletionDate = new Date();
                        completionDateControl.setValue(actionItem.CompletionDate);
                        setOwnersValue(ownersControl, IncidentDataManager.getInstance().getCalendarIdsForUser(ownersControl.getSource().filter));
                        // Owners are read back from the control so the entity holds the same list
                        // the control shows.
                        actionItem.оwners = ownersControl.getValuesList();
                    }
                }
            } else {
                // Turning DefaultCAPAYN off drops every action item and blanks the matching
                // controls.
                report.actionItems.clear();
                actionItemTitleControl.setValueId(null);
                actionTakenControl.setValueId(null);
                ownersControl.setValuesList(null);
                assignedByControl.setValueId(null);
                completionDateControl.setValueId(null);
            }
            FormRegistry.refreshForm();
        }
    }

}

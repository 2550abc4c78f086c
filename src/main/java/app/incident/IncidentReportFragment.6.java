package app.incident;

import swipe.AssetRepository;
import app.util.AppUtils;
import app.util.TimeValue;

import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentRootCausesEntity;
import com.quarivo.mobilepro.data.iims.RootCausesLookUpEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.ui.main.JsonFormFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;

import app.core.LabelManager;
import app.core.LocationManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import java.util.ArrayList;

import app.incident2.IncidentDataManager;

public class IncidentReportFragment extends JsonFormFragment {

    private IncidentReportEntity incidentReport;
    private UserEntity currentUser;
    private IncidentDataManager incidentManager;

    private boolean editable;
    private boolean canEditComplete;
    private boolean canViewWitnessDetails;
    private Boolean canEditWitnessDetails;
    private boolean canEditIncident;
    private AssetRepository approvalService;
    private Boolean hasPendingChange;
    private Boolean propertyFlag;
    private Boolean vehicleFlag;
    private Boolean environmentFlag2;
    private boolean isCorpLvlAssetAPIServiceCalled;
    private boolean actionSectionShown;

    private Control dateOfIncidentControl;
    private Control dateReportedControl;
    private Control reportedTimeControl;
    private Control workShiftControl;
    private Control timeWorkDayBeganControl;
    private Control descriptionControl;
    private Control employeeInvolvedControl;
    private Control incidentTypeControl;
    private Control departmentInjuryControl;
    private Control occurredDepartmentControl;
    private Control capaControl;
    private Control actionItemTitleControl;
    private Control actionTakenControl;
    private Control ownersControl;
    private Control assignedByControl;
    private Control completionDateControl;
    private Control premisesControl;
    private Control incidentAddressControl;
    private Control cityControl;
    private Control countyControl;
    private Control countryControl;
    private Control premisesStateControl;
    private Control postalCodeControl;
    private Control injuryLocationControl;
    private Control rootCauseControl;

    private Control mshaControl;
    private Control significanceControl;

    private void populateForm() {
        if (incidentReport == null) return;
        String filter;

        // Department filters
        Control controlId = x.findControl("DEPARTMENT_INJURY");
        String departments = ModuleSyncManager.getInstance().getDepartmentType(controlId.getId(), 15L);
        if (departments != null) {
            // Commas become quoted separators, so "A,B" gives "Type in('A','B')". With no
            // department types the filter is left untouched, but distinct is set either way.
            filter = "Type in('" + departments.replace(",", "','") + "')";
            controlId.getSource().filter = filter;
        }
        controlId.getSource().distinct = true;

        controlId = x.findControl("DEPARTMENT_WHERE_INCIDENT_OCCURED");
        departments = ModuleSyncManager.getInstance().getDepartmentType(controlId.getId(), 15L);
        if (departments != null) {
            filter = "Type in('" + departments.replace(",", "','") + "')";
            controlId.getSource().filter = filter;
        }
        controlId.getSource().distinct = true;

        ArrayList<String> requiredControlIds = new ArrayList<>();
        ArrayList<String> hiddenControlIds = new ArrayList<>();

        // The form is editable while the report is unsaved, or when the saved report allows
        // updates.
        editable = !incidentReport.Saved || incidentReport.CanUpdate;
        canEditWitnessDetails = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Supervisor_Name_Display_YN", 15L, true);
        propertyFlag = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Witness_First_Name_Display_YN", 15L, true);
        environmentFlag2 = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Witness_Last_Name_Display_YN", 15L, true);
        vehicleFlag = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_Witness_Middle_Name_Display_YN", 15L, true);
        hasPendingChange = IncidentDataManager.getInstance().isNonUsLocation();
        ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_PREMISES_DEPT_YN", 15L, true);
        ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_DEPARTMENT_TYPE_DEPT", 15L, true);
        ModuleSyncManager.getInstance().getBooleanSetting("IMSPremisesDeptYN", 15L, true);

        boolean nearmissGrouping = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_NEARMISS_SEVERITYQUESTION", 15L, true);
        boolean nearmissremove = ModuleSyncManager.getInstance().getBooleanSetting("NMSubincidenttypeYN", 15L, true);
        ModuleSyncManager.getInstance().getBooleanSetting("NearMissSeverityYN", 15L, true);
        ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_NEARMISS_EMPNAME_MANDATORY", 15L, false);
        ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_NEARMISS_EMPTYPE_MANDATORY", 15L, false);

        mshaControl = bindBooleanControl("MSHA_RELATED_INCIDENT", incidentReport.MSHAYN);

        //Bind controlls
        if (incidentReport.Saved) {
            // Saved reports show the date as fixed text at the start of its day. Unsaved reports
            // get a date picker.
            dateOfIncidentControl = bindTextControl("DATE_OF_INCIDENT", AppUtils.longToString(AppUtils.getStartOfDayMillis(incidentReport.IncidentDate)));
        } else {
            dateOfIncidentControl = bindDateControl("DATE_OF_INCIDENT", incidentReport.IncidentDate);
        }
        bindTextControl("TIME_UNDETERMINDED", AppUtils.longToString(incidentReport.TimeUndetermined));
        bindTextControl("POTENCIAL_SERIOUS_INCIDENT", AppUtils.longToString(incidentReport.SeriousSeviority));
        if (incidentReport.Saved) {
            if (incidentReport.IncidentTime != null) {
                bindTextControl("TIME_OF_INCIDENT", incidentReport.IncidentTime.toString());
            }
        } else {
            // A new report with no time gets the current rounded time. It is written back to the
            // report, not only shown.
            if (incidentReport.IncidentTime == null) {
                incidentReport.IncidentTime = new TimeValue(AppUtils.getCurrentTimeRounded());
                bindTextControl("TIME_OF_INCIDENT", incidentReport.IncidentTime.toString());
            } else {
                bindTextControl("TIME_OF_INCIDENT", incidentReport.IncidentTime.toString());
            }
        }
        workShiftControl = bindTextControl("WORK_SHIFT", AppUtils.longToString(incidentReport.WorkShiftID));
        timeWorkDayBeganControl = bindTimeControl("TIME_WORK_DAY_BEGAN", incidentReport.TimeWorkDayBegin);
        descriptionControl = bindTextControl("DESCRIPTION_OF_INCIDENT", incidentReport.IncidentDescription);
        // A CompanyPremisesYN of 0 counts as unset and the control shows 1000. The map pin check
        // near the end reads the report field, not this default.
        premisesControl = bindLookupControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES", incidentReport.CompanyPremisesYN != 0 ? incidentReport.CompanyPremisesYN : 1000L);
        setDefaultEmployerPremises();
        incidentAddressControl = bindTextControl("ADDRESS_INCIDENT_LOCATION", incidentReport.PremisesAddress);
        cityControl = bindTextControl("CITY", incidentReport.PremisesCity);
        countyControl = bindTextControl("COUNTY", incidentReport.PremisesCounty);
        countryControl = bindTextControl("COUNTRY_LIST", incidentReport.PremisesCountry);
        premisesStateControl = bindTextControl("STATE_OR_PROVINCE", incidentReport.PremisesState);
        postalCodeControl = bindTextControl("POSTAL_CODE", incidentReport.PremisesZip);
        departmentInjuryControl = bindLookupControl("DEPARTMENT_INJURY", incidentReport.DepartmentID);
        occurredDepartmentControl = bindTextControl("DEPARTMENT_WHERE_INCIDENT_OCCURED", AppUtils.longToString(incidentReport.OccurredDepartmentID));
        // Only unsaved reports load the department list. Saved ones rebind their stored department
        // ids.
        if (!incidentReport.Saved) {
            loadDepartments();
        } else {
            departmentInjuryControl = bindLookupControl("DEPARTMENT_INJURY", incidentReport.DepartmentID);
            occurredDepartmentControl = bindTextControl("DEPARTMENT_WHERE_INCIDENT_OCCURED", AppUtils.longToString(incidentReport.OccurredDepartmentID));
        }
        injuryLocationControl = bindTextControl("LOCATION_OF_INJURY_SCENE", incidentReport.LocationOfInjuryScene);
        capaControl = bindBooleanControl("WAS_A_CORRECTIVE_ACTION_COMPLETED", incidentReport.DefaultCAPAYN);

        ArrayList<Long> injuryValue = IncidentDataManager.getInstance().getIncidentTypeIds(incidentReport);
        // Only the first incident type id is shown in the control. The full list is also used
        // further down for the employee-involved section.
        if (injuryValue.size() >= 1) {
            incidentTypeControl.setValue(injuryValue.get(0));
        }
        refreshActionControls();
        // Only the first action item is bound. With none, the fields start empty and assigned-by
        // defaults to the report's creator.
        if (incidentReport.actionItems.size() == 0) {
            actionItemTitleControl = bindTextControl("ACTION_ITEM_TITLE", "");
            actionTakenControl = bindTextControl("ACTION_TAKEN", "");
            ownersControl = bindTextControl("OWNERS", "");
            assignedByControl = bindLookupControl("ASSIGNED_BY", incidentReport.CreatedBy);
            completionDateControl = bindTextControl("COMPLETION_DATE", "");
        } else {
            actionItemTitleControl = bindTextControl("ACTION_ITEM_TITLE", incidentReport.actionItems.get(0).ActionItemtTitle);
            actionTakenControl = bindTextControl("ACTION_TAKEN", incidentReport.actionItems.get(0).ActionTaken);
            ownersControl = bindOptionControl("OWNERS", incidentReport.actionItems.get(0).оwners);
            assignedByControl = bindLookupControl("ASSIGNED_BY", incidentReport.actionItems.get(0).AssignedBy);
            completionDateControl = bindDateControl("COMPLETION_DATE", incidentReport.actionItems.get(0).CompletionDate);
        }

        // Comma separated incident type ids of the selected categories
        String concatenatedValues = "";
        // Ids are appended in the fixed order 1013, 1018, 1016, 1017. Injury plus Property gives
        // "1013,1017", and no category gives "", which is still passed to getRootCauseOptions.
        if (incidentReport.Injury) {
            concatenatedValues = "1013";
        }
        if (incidentReport.Vehicle) {
            if (!concatenatedValues.equals("")) {
                concatenatedValues = concatenatedValues + "," + "1018";
            } else {
                concatenatedValues = "1018";
            }
        }
        if (incidentReport.Environment) {
            if (!concatenatedValues.equals("")) {
                concatenatedValues = concatenatedValues + "," + "1016";
            } else {
                concatenatedValues = "1016";
            }
        }
        if (incidentReport.Property) {
            if (!concatenatedValues.equals("")) {
                concatenatedValues = concatenatedValues + "," + "1017";
            } else {
                concatenatedValues = "1017";
            }
        }

        String showAssetInjuryYN = ModuleSyncManager.getInstance().getSettingOrDefault("AssetInvolvedDisplayYN", 15L, "");
        String isAssetInjuryMandatory = ModuleSyncManager.getInstance().getSettingOrDefault("AssetInvolvedMandatoryYN", 15L, "");

        // The setting is compared to "YES" ignoring case, and null or any other value makes the
        // question optional.
        if (isAssetInjuryMandatory != null && isAssetInjuryMandatory.equalsIgnoreCase("YES")) {
            x.findControl("WAS_ANY_ASSET_INVOLVED_INJURY").setRequired(true);
        } else {
           x.findControl("WAS_ANY_ASSET_INVOLVED_INJURY").setRequired(false);
        }

        if (showAssetInjuryYN != null && showAssetInjuryYN.equalsIgnoreCase("YES")) {
            // AssetInvolvedYN 1000 binds the question as true and keeps the asset picker. 1001
            // binds false and hides the picker. Any other value hides the picker. An unsaved
            // report with no value gets a required question and a hidden picker.
            if (incidentReport != null && (incidentReport.Saved || incidentReport.AssetInvolvedYN != null)) {

                if (incidentReport.AssetInvolvedYN != null && incidentReport.AssetInvolvedYN == 1000) {
                    requiredControlIds.add("WAS_ANY_ASSET_INVOLVED_INJURY");

                    bindBooleanControl("WAS_ANY_ASSET_INVOLVED_INJURY", true);


                    // With no cached detail screen the assets are fetched again. Otherwise the
                    // cached report's asset values are restored, but only when it has at least
                    // one.
                    if (!ObjectCache.getInstance().contains("incident_injury_detail_screen")) {

                        refreshImsAssets();

                    } else {

                        IncidentReportEntity report = (IncidentReportEntity) ObjectCache.getInstance().get("incident_injury_detail_screen");


                        if (report != null && report.AssetControlValues != null && report.AssetControlValues.size() > 0) {

                            x.findControl("imsInjuryAsset").setValuesList(report.AssetControlValues);

                            bindOptionControl(x.findControl("imsInjuryAsset").getId(), report.AssetControlValues);
                            x.notifyControlChanged2(x.findControl("imsInjuryAsset").getId()); // Refresh control value
                        }
                    }
                } else if (incidentReport.AssetInvolvedYN != null && incidentReport.AssetInvolvedYN == 1001) {
                    bindBooleanControl("WAS_ANY_ASSET_INVOLVED_INJURY", false);
                    hiddenControlIds.add("imsInjuryAsset");
                } else {
                    hiddenControlIds.add("imsInjuryAsset");
                }
            } else {
                requiredControlIds.add("WAS_ANY_ASSET_INVOLVED_INJURY");
                hiddenControlIds.add("imsInjuryAsset");
            }

        } else {
            hiddenControlIds.add("WAS_ANY_ASSET_INVOLVED_INJURY");
            hiddenControlIds.add("imsInjuryAsset");
        }

        String rootCauseAnalysis = ModuleSyncManager.getInstance().getSettingValue("ShowFROIRootCause", 15L);
        // Show or hide root cause analysis depending on the setting
        if (rootCauseAnalysis != null && rootCauseAnalysis.equalsIgnoreCase("Yes")) {
            ArrayList<String> rootCausesSelectedToSaved = new ArrayList<>();
            // Preselection runs only without a cached detail screen: stored IncidentRootCauses
            // first, and only when there are none, root causes fetched by EntityId, which are also
            // kept in RootCausesfromService.
            if (!ObjectCache.getInstance().contains("incident_injury_detail_screen")) {
                if (incidentReport.IncidentRootCauses.size() > 0) {
                    for (RootCausesLookUpEntity rootCause : incidentReport.IncidentRootCauses) {
                        rootCausesSelectedToSaved.add(rootCause.Id.toString());
                    }
                } else {

                    incidentReport.RootCausesfromService = getRootCauses(incidentReport.EntityId);
                    for (IncidentRootCausesEntity rootCause : incidentReport.RootCausesfromService) {
                        rootCausesSelectedToSaved.add(rootCause.Id.toString());
                    }
                }
            }

            ArrayList<Option> options = IncidentDataManager.getInstance().getRootCauseOptions(concatenatedValues);
            // Preselected causes missing from the options for the current incident types are
            // appended so they can still be shown. Ids with no lookup option, or already present,
            // are skipped, so no option is added twice.
            for (String str : rootCausesSelectedToSaved) {

                Option option = IncidentDataManager.getInstance().getRootCauseOption(str);
                boolean exists = IncidentDataManager.getInstance().containsOption (str, options);
                if(option != null && !exists)
                    options.add(option);
            }

            rootCauseControl.setOptions(options);
            x.notifyControlChanged2(rootCauseControl.getId());
            addRootCauseOptions (options);
            String rootCauseTitle = LabelManager.getInstance().getLabel("lblRootCauseAnalysis", 15);
            Section rootAnalysisSection = x.findSection("ROOT_CAUSE_ANALYSIS");
            rootAnalysisSection.setTranslatedTitle(rootCauseTitle);

            if (rootCauseControl != null) {
                rootCauseControl.setTranslatedTitle(rootCauseTitle);
            }

            // Returning from a cached detail screen: if the activity's selected control is
            // ROOT_CAUSE_CONTROL, its selections replace the report's root causes and mark the
            // form modified. Otherwise stored RootCauses win, and if empty the fallback list is
            // also empty, because preselection is skipped while the cache entry exists.
            if (ObjectCache.getInstance().contains("incident_injury_detail_screen")) {

                if (((MainActivity) getActivity()).getSelectedControlName() != null && ((MainActivity) getActivity()).getSelectedControlName().equals("ROOT_CAUSE_CONTROL")) {

                    rootCauseControl.setValuesList(((MainActivity) getActivity()).getSelectedRootCauses());
                    incidentReport.RootCauses = ((MainActivity) getActivity()).getSelectedRootCauses();
                    modified = true;
                    invalidateOptionsMenu();
                } else {

                    if (incidentReport.RootCauses.size() > 0) {
                        rootCauseControl.setValuesList(incidentReport.RootCauses);
                    } else {
                        rootCauseControl.setValuesList(rootCausesSelectedToSaved);
                        incidentReport.RootCauses = rootCausesSelectedToSaved;

                    }


                }
            } else {
                if (incidentReport.RootCauses.size() > 0) {
                    rootCauseControl.setValuesList(incidentReport.RootCauses);
                } else {
                    rootCauseControl.setValuesList(rootCausesSelectedToSaved);
                    incidentReport.RootCauses = rootCausesSelectedToSaved;

                }
            }
        } else {
            Section rootAnalysisSection = x.findSection("ROOT_CAUSE_ANALYSIS");
            String rootCauseTitle = LabelManager.getInstance().getLabel("lblRootCauseAnalysis", 15);
            rootAnalysisSection.setTranslatedTitle(rootCauseTitle);
            // Section visibility is a string flag, and this method sets it to "YES" to hide the
            // section.
            rootAnalysisSection.hidden = "YES";

            rootCauseControl.setHidden(true);
            x.notifyControlChanged2(rootCauseControl.getId());
            x.rebuildItems();
        }

        dateReportedControl = bindDateControl("DATE_REPORTED_TO_EMPLOYER", incidentReport.DateReportedToEmployer);
        reportedTimeControl = bindTimeControl("TIME_REPORTED_TO_EMPLOYER", incidentReport.TimeReportedToEmployer);
        // This is always bound to 1000, whatever the report holds.
        bindTextControl("WITNESS_IDENTIFIED", AppUtils.longToString(1000L));
        // This control is bound again as a lookup near the end of this method, with SignificanceID
        // or 1003.
        bindTextControl("WHAT_OCCURED_TO_CREATE_NEAR_MISS", incidentReport.IncidentDescription);
        bindTextControl("EMPLOYEE_INDIVISUAL_INVOLVED", AppUtils.longToString(incidentReport.EmployeeInvolvedYN));
        bindTextControl("NUMBER_OF_WITNESSES", AppUtils.longToString(incidentReport.NoofWitness));

        // This receives the same required and hidden lists, so it must run before they are applied
        // below.
        updateInjurySeveritySection(requiredControlIds, hiddenControlIds);

        Boolean severityLevelFlag = ModuleSyncManager.getInstance().getBooleanSetting("SignificanceLevelShowYN", 15L, true);
        // A transferring incident with no SignificanceID defaults to 1003.
        if (severityLevelFlag) {
            if (incidentReport.incidentTransferring) {
                long incidentSeverityValue = incidentReport.SignificanceID != null ? incidentReport.SignificanceID : 1003;
                setSelectedValue(significanceControl, incidentSeverityValue);
            } else {
                significanceControl = bindTextControl("SIGNIFICANCE_LEVEL_OF_INCIDENT", AppUtils.longToString(incidentReport.SignificanceID));
            }

        } else {
            significanceControl.setHidden(true);
        }
        if (nearmissGrouping) {
            requiredControlIds.add("IS_RESULTED_LIFE_ALTERING_INJURY");
        } else {
            hiddenControlIds.add("IS_RESULTED_LIFE_ALTERING_INJURY");
        }
        if (nearmissremove) {
            requiredControlIds.add("NEAR_MISS_INCIDENT_TYPE");
        } else {
            hiddenControlIds.add("NEAR_MISS_INCIDENT_TYPE");
        }

        // The MSHA question appears only at MSHA locations where the setting is on.
        if (LocationManager.getInstance().getCurrentLocation().MSHALocationYN) {
            mshaControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_MSHA_YN", 15L, true));
        } else {
            mshaControl.setHidden(true);
        }

        // Both id lists take effect here, so ids added after this point are ignored. Direct
        // setHidden calls further down override what these calls set.
        x.showControls(requiredControlIds);
        x.hideControls(hiddenControlIds);
        x.setValueResolver(this);
        x.refreshDynamicOptions();

        setTitle2(incidentReport.IncidentID);
        updateFieldVisibility();
        updateCapaVisibility();

        // Capa and action items are hidden for saved incidents
        if (incidentReport.Saved) {
            capaControl.setHidden(true);
            actionItemTitleControl.setHidden(true);
            actionTakenControl.setHidden(true);
            ownersControl.setHidden(true);
            assignedByControl.setHidden(true);
            completionDateControl.setHidden(true);
        }

        // Vehicle, property or environment incidents without an injury hide the detail controls.
        if ((AppUtils.isTrue(incidentReport.Vehicle) || AppUtils.isTrue(incidentReport.Property) || AppUtils.isTrue(incidentReport.Environment)) && !AppUtils.isTrue(incidentReport.Injury)) {
            hideDetailControls();
        }

        if (AppUtils.isTrue(incidentReport.Injury)) {
            departmentInjuryControl.setRequired(true);
        }


        refreshPremisesFields();

        boolean injuryEmployee, vehicleEmployee;
        // If the type ids include 1013 or 1018, the employee-involved question is hidden and its
        // section shown. Otherwise the question is shown, the section hidden, and a null or 0
        // answer defaults to 1001.
        injuryEmployee = injuryValue.contains(1013L);
        vehicleEmployee = injuryValue.contains(1018L);
        if (injuryEmployee || vehicleEmployee) {
            employeeInvolvedControl.setHidden(true);
            x.setHiddenById("SECTION_EMPLOYEE_INVOLVED", false);
        } else {
            employeeInvolvedControl.setHidden(false);
            x.setHiddenById("SECTION_EMPLOYEE_INVOLVED", true);
            long isEmloyeeInvolved = incidentReport.EmployeeInvolvedYN != null && incidentReport.EmployeeInvolvedYN != 0 ? incidentReport.EmployeeInvolvedYN : 1001L;
            setSelectedValue (employeeInvolvedControl, isEmloyeeInvolved);
        }

        if (incidentReport.incidentTransferring) {
            bindLookupControl("WHAT_OCCURED_TO_CREATE_NEAR_MISS", 1003L);
        } else {
            bindLookupControl("WHAT_OCCURED_TO_CREATE_NEAR_MISS", incidentReport.SignificanceID);
        }

        resetActionItemsApproval();
        // The employee-involved question is disabled when the manager reports the incident as not
        // editable for this user and creator.
        if (!incidentManager.isEnabled(canEditIncident, incidentReport.CreatedBy))
            employeeInvolvedControl.setEnabled(false);
        Control dropPinMarker = x.findControl("mapPinId");
        dropPinMarker.setTitle(LabelManager.getInstance().getLabel("lblDropaPin", 15));
        // The pin becomes required only when the report field is 1000 and the premises question is
        // visible. Otherwise the requirement is cleared.
        if (incidentReport.CompanyPremisesYN == 1000 && !x.findControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES").getHidden()) {
            updateMapPinRequirement(true);
            updateMapPinRequired();
            updateHeatMap();
            applyEntityLayout(dropPinMarker);
        } else {
            updateMapPinRequirement(false);
        }
        disableCompletedInjuryFields();
        updateOutsidePremisesField(incidentReport);
        updateAddressRequired();
        bindTextControl("IS_CONTRACTOR_INVOLVED", AppUtils.longToString(incidentReport.ContractorInvolvedYN));
        bindContractorSection(incidentReport.ContractorInvolvedYN, incidentReport);
        updateOtherContractorField(incidentReport, incidentReport.ContractorID);
        updatePremisesVisibility(incidentReport);
        setAuthorisedTeamFilter(incidentReport);
        if (incidentReport != null && incidentReport.ConfidentialIncidentYN != null)
            updateConfidentialSection(incidentReport, incidentReport.ConfidentialIncidentYN, false);

        // Lock the form sections when the incident may not be edited
        if ((!IncidentDataManager.getInstance().hasActionPermission() && IncidentDataManager.getInstance().isIncidentLocked(incidentReport.EntityId))
                || (editable == false)
                || (incidentReport.Saved && !IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId) && incidentReport.DetailReportStatus == 1000L)) {

            // Locking applies when any of these holds: the incident is locked and the user lacks
            // action permission, the form is not editable, or a saved report has
            // DetailReportStatus 1000 and canEditComplete is false.
            disableSection("SECTION_INCIDENT_DETAILS");
            disableSection("SECTION_INJURY_SEVERITY_INCIDENT");
            disableSection("ROOT_CAUSE_ANALYSIS");
            disableSection("SECTION_CONFIDENTIAL_INCIDENT");
        }

        // This is enabled last so the pin stays usable even after the sections above are locked.
        dropPinMarker.setEnabled(true);
    }

}

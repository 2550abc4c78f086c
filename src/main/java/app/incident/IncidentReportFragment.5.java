package app.incident;

import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.SecureSettings;
import app.incident2.IncidentDataManager;
import swipe.AssetRepository;
import app.util.AppUtils;
import android.content.BroadcastReceiver;

import com.quarivo.mobilepro.data.iims.CommonLayoutEntity;
import com.quarivo.mobilepro.data.iims.IMSAssetEntity;
import com.quarivo.mobilepro.data.iims.IMSEmployeeWorkDetailLookup;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.ui.main.JsonFormFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;
import incident.ui.WitnessDetailScreen;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Form for an incident report in module 15. Control visibility and defaults follow module settings
 * and the report's incident types: Injury, Environment, Property and Vehicle.
 */
public class IncidentReportFragment extends JsonFormFragment {
    private static final String INCIDENT_REPORT_TO_MANAGER_SCREEN = "incident_report_10";
    private static final String INJURY_EMPLOYEE_FRAGMENT = "incident.module.injury.employee.fragment";
    private static final String INJURY_WITNESS_FRAGMENT = "incident.module.injury.witness.fragment";

    private IncidentReportEntity report;
    private IncidentDataManager incidentManager;
    private AssetRepository approvalService;
    private boolean canEditWitnessDetails;
    private boolean canViewWitnessDetails;
    private Control dateReportedControl;
    private Control reportedTimeControl;
    private Control workShiftControl;
    private Control timeWorkDayBeganControl;
    private Control descriptionControl;
    private Control occurredDepartmentControl;
    private Control injuryLocationControl;
    private Control departmentInjuryControl;
    private Control injuryDetailControl;
    private ArrayList employeeWorkDetails;
    private ArrayList assetIdList;
    private boolean actionSectionShown;
    private final BroadcastReceiver dropdownReceiver;

    /**
     * Pins the control to the report entity's common layout. With no layout it still gets
     * coordinates "0.0", "0.0" and a null layout id. The module id is always 15.
     */
    private void applyEntityLayout(Control control) {
        //Get the common layout entity of the report
        CommonLayoutEntity commonLayoutEntity = IncidentDataManager.getInstance().getCommonLayout(report.EntityId);
        if(commonLayoutEntity!=null) {
            control.setxCoordinate(commonLayoutEntity.PinX);
            control.setyCoordinate(commonLayoutEntity.PinY);
            control.setLayoutId(commonLayoutEntity.LayoutFileID);
        }else{
            control.setxCoordinate("0.0");
            control.setyCoordinate("0.0");
            control.setLayoutId(null);
        }
        control.setModuleId(15L);
    }

    /**
     * Locks description, injury location and injury department only when the report is saved, is
     * an injury, the auto-popup setting is exactly "Yes", and both statuses are 1000.
     */
    private void disableCompletedInjuryFields() {
        String injuryDetailAutopopupSetting = ModuleSyncManager.getInstance()
                .getSettingValue("INJDETAILAUTOPOPYN", 15L);
        // InvestigationDetailStatus is checked for null before the unboxing comparison with 1000L,
        // which would otherwise throw.
        if (report != null && report.Saved && AppUtils.objectsEqual(injuryDetailAutopopupSetting, "Yes")
                && report.Injury
                && report.InvestigationDetailStatus != null && report.InvestigationDetailStatus == 1000L
                && report.DetailReportStatus == 1000L) {
            descriptionControl.setEditable(false);
            departmentInjuryControl.setEnabled(false);
            injuryLocationControl.setEditable(false);
        }
    }

    private void fillAssetOptions(Control control, ArrayList<IMSAssetEntity> entityArray){
        try {
            // The control value is cleared first, so only the assets passed in end up selected.
            setControlValue(control.getId(), "");
            for (IMSAssetEntity ia : entityArray) {
                ArrayList<Option> options = control.getOptions();
                Option option = new Option();
                option.id = String.valueOf(ia.Id);
                option.title = ia.Description;
                option.value = String.valueOf(ia.Id);
                // A control with no options list gets no new options, but its asset ids are still
                // collected for the values list.
                if(options!=null){
                    options.add(option);
                    control.setOptions(options);
                }
                controlAdapter.notifyControlChanged2(control.getId());
                assetIdList.add(AppUtils.longToString(ia.Id));
            }
            // Drop duplicate asset ids
            Set<String> hs = new HashSet<>();
            // The set drops duplicate asset ids but does not keep their order, so the values list
            // can come back in any order. For example, ids 5, 7, 5 leave two entries, 5 and 7, in
            // either order.
            hs.addAll(assetIdList);
            assetIdList.clear();
            assetIdList.addAll(hs);
            control.setValuesList(assetIdList);
            controlAdapter.notifyControlChanged2(control.getId());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Restrictions are applied before the rebuild, so the rebuilt items reflect them.
     */
    private void refreshActionControls() {
        Control actionItemTitle = controlAdapter.findControl("ACTION_ITEM_TITLE");
        Control actionTaken = controlAdapter.findControl("ACTION_TAKEN");

        IncidentDataManager.getInstance().restrictControl(actionItemTitle);
        IncidentDataManager.getInstance().restrictControl(actionTaken);

        controlAdapter.rebuildItems();
    }

    private void restoreSelectedValues() {
        // Selections are restored only when returning from the injury detail screen. A fresh
        // OWNERS pick replaces the report's owners; otherwise the owners saved on the report are
        // reapplied.
        if (ObjectCache.getInstance().contains("incident_injury_detail_screen")
                && (((MainActivity) getActivity()).getSelectedListName() != null)
                && ((MainActivity) getActivity()).getSelectedListName().equals("OWNERS")) {
            setListValue("OWNERS", ((MainActivity) getActivity()).getSelectedListValues());
            report.ownersArray = ((MainActivity) getActivity()).getSelectedListValues();
        } else if (ObjectCache.getInstance().contains("incident_injury_detail_screen")
                ){
            setListValue("OWNERS", report.ownersArray);
        }
        // Only a new asset selection marks the form modified. Otherwise the current asset id list
        // is reapplied.
        if (ObjectCache.getInstance().contains("incident_injury_detail_screen")
                && (((MainActivity) getActivity()).getSelectedListName() != null)
                && ((MainActivity) getActivity()).getSelectedListName().equals("imsInjuryAsset")) {
            setListValue("imsInjuryAsset", ((MainActivity) getActivity()).getSelectedListValues());
            report.AssetControlValues = ((MainActivity) getActivity()).getSelectedListValues();
            assetIdList = ((MainActivity) getActivity()).getSelectedListValues();
            modified = true;
        } else if (ObjectCache.getInstance().contains("incident_injury_detail_screen")){
            setListValue("imsInjuryAsset", assetIdList);
        }
    }

    /**
     * The severity section and its controls go into removedControlsId, and hidden ones into
     * hiddenControlsId. The caller applies both lists.
     */
    private void updateInjurySeveritySection(ArrayList<String> removedControlsId, ArrayList<String> hiddenControlsId) {
        try {
            boolean injuryEnabled = IncidentDataManager.getInstance().checkRule(151131L, 15L, 151130L);
            boolean environmentEnabled = IncidentDataManager.getInstance().checkRule(152121L, 15L, 151130L);
            boolean propertyEnabled = IncidentDataManager.getInstance().checkRule(153121L, 15L, 151130L);
            boolean vehicleEnabled = IncidentDataManager.getInstance().checkRule(154126L, 15L, 151130L);

            boolean actualSeverityInjury = IncidentDataManager.getInstance().checkRule(151132L, 15L, 151130L);
            boolean actualSeverityEnvironment = IncidentDataManager.getInstance().checkRule(152122L, 15L, 151130L);
            boolean actualSeverityProperty = IncidentDataManager.getInstance().checkRule(153122L, 15L, 151130L);
            boolean actualSeverityVehicle = IncidentDataManager.getInstance().checkRule(154127L, 15L, 151130L);

            boolean isActualSevrExisted = false;

            // A null incident type flag throws here. The catch below swallows it, so the two lists
            // keep only what was added before the throw.
            if ((report.Injury.equals(Boolean.TRUE) && actualSeverityInjury) ||
                    (report.Environment.equals(Boolean.TRUE) && actualSeverityEnvironment) ||
                    (report.Property.equals(Boolean.TRUE) && actualSeverityProperty) ||
                    (report.Vehicle.equals(Boolean.TRUE) && actualSeverityVehicle))
                isActualSevrExisted = true;


            // The section is used when any flagged incident type has its severity rule enabled.
            if (report.Injury.equals(Boolean.TRUE) && injuryEnabled || report.Environment.equals(Boolean.TRUE) && environmentEnabled ||
                    report.Property.equals(Boolean.TRUE) && propertyEnabled || report.Vehicle.equals(Boolean.TRUE) && vehicleEnabled) {
                //Show the Injury Severity Section and fill with the value for Incident Severity
                removedControlsId.add("SECTION_INJURY_SEVERITY_INCIDENT");
                setControlValue("INJURY_SEVERITY", AppUtils.longToString(report.IncidentSeverityID));
                Control control = controlAdapter.findControl("INJURY_SEVERITY");
                removedControlsId.add("INJURY_SEVERITY");
                control.setRequired(false);
                // Severity controls are never required here. They stay editable only when an
                // actual-severity rule applies to one of the report's incident types.
                control.setEnabled(isActualSevrExisted);
                String actualSevrValue = ModuleSyncManager.getInstance().getSettingValue(SecureSettings.actualSeverityKey, 15L);
                // Actual severity shows only when the setting is exactly "Yes".
                if (actualSevrValue != null && actualSevrValue != "" && actualSevrValue.equals("Yes")) {
                    //Show the Injury Severity Section and fill Actual severity if actual severity settings is YES
                    setControlValue("INJURY_ACTUAL_SEVERITY", AppUtils.longToString(report.ActualSeverityID));
                    Control controlActualSevrity = controlAdapter.findControl("INJURY_ACTUAL_SEVERITY");
                    removedControlsId.add("INJURY_ACTUAL_SEVERITY");
                    controlActualSevrity.setRequired(false);
                    controlActualSevrity.setEnabled(isActualSevrExisted);
                } else {
                    //hide the Actual Severity in the Severity section
                    hiddenControlsId.add("INJURY_ACTUAL_SEVERITY");
                }

            } else {
                //hide the Severity section
                hiddenControlsId.add("SECTION_INJURY_SEVERITY_INCIDENT");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // False when a severity setting is enabled for one of the report's incident types
    private boolean isSeverityUnset() {
        // A null report returns true.
        String VAMSIncidentSetting = ModuleSyncManager.getInstance().getSettingValue("VAMSIncidentSeverity", 15L);
        String ENVIncidentSetting = ModuleSyncManager.getInstance().getSettingValue("ENVIncidentSeverity", 15L);
        String PDIncidentSetting = ModuleSyncManager.getInstance().getSettingValue("PDIncidentSeverity", 15L);
        String INJIncidentSetting = ModuleSyncManager.getInstance().getSettingValue("InjIncidentSeverity", 15L);

        if(report!=null) {
            if ((report.Environment.equals(Boolean.TRUE) && ENVIncidentSetting.equals("Yes")) ||
                    (report.Vehicle.equals(Boolean.TRUE) && VAMSIncidentSetting.equals("Yes")) ||
                    (report.Property.equals(Boolean.TRUE) && PDIncidentSetting.equals("Yes")) ||
                    (report.Injury.equals(Boolean.TRUE) && INJIncidentSetting.equals("Yes")))
                return false;
        }
        return true;
    }

    private void updateFieldVisibility() {
        ArrayList<String> hiddenControlsId = new ArrayList<>();
        if (AppUtils.isTrue(report.Injury)) {
            // Injury reports always hide date and time reported to management. Other reports
            // follow the setting, which defaults to shown.
            dateReportedControl.setHidden(true);
            reportedTimeControl.setHidden(true);
        } else {
            dateReportedControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_DATETIMEREPORTEDTOMANAGEMENT_SPI", 15L, true));
            reportedTimeControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_DATETIMEREPORTEDTOMANAGEMENT_SPI", 15L, true));
        }

        boolean shiftEnabled = false;
        boolean beganEnabled = false;
        if (AppUtils.isTrue(report.Injury)) {
            shiftEnabled = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_SHIFT", 15L, true);
            beganEnabled = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_WORK_DAY_BEGAN", 15L, true);
            if (beganEnabled && IncidentDataManager.getInstance().isNonUsLocation()) {
                beganEnabled = ModuleSyncManager.getInstance().getBooleanSetting("INJTimeWorkDayBeganNonUSDisplayYN", 15L, true);
            }
        }
        boolean vamsShiftEnabled = false;
        boolean vamsbeganEnabled = false;
        if (AppUtils.isTrue(report.Vehicle)) {
            vamsShiftEnabled = ModuleSyncManager.getInstance().getBooleanSetting("VAMSWorkShiftYN", 15L, true);
            vamsbeganEnabled = ModuleSyncManager.getInstance().getBooleanSetting("VAMSTimeWorkDayBeganYN", 15L, true);
        }
        boolean pdShiftEnabled = false;
        boolean pdbeganEnabled = false;
        if (AppUtils.isTrue(report.Property)) {
            pdShiftEnabled = ModuleSyncManager.getInstance().getBooleanSetting("PDWorkShiftYN", 15L, true);
            pdbeganEnabled = ModuleSyncManager.getInstance().getBooleanSetting("PDTimeWorkDayBeganYN", 15L, true);
        }
        boolean envShiftEnabled = false;
        boolean envbeganEnabled = false;
        if (AppUtils.isTrue(report.Environment)) {
            envShiftEnabled = ModuleSyncManager.getInstance().getBooleanSetting("EnvWorkShiftYN", 15L, true);
            envbeganEnabled = ModuleSyncManager.getInstance().getBooleanSetting("EnvTimeWorkDayBeganYN", 15L, true);
        }

        // Each field shows when at least one of the report's flagged incident types enables it.
        // Settings default to true, so an unset setting shows the field for that type.
        workShiftControl.setHidden(!(shiftEnabled || vamsShiftEnabled || envShiftEnabled || pdShiftEnabled));
        timeWorkDayBeganControl.setHidden(!(beganEnabled || vamsbeganEnabled || pdbeganEnabled || envbeganEnabled));
        // A hidden work shift has its value cleared, so a stale shift is not kept with the report.
        if(workShiftControl.getHidden()){
            hiddenControlsId.add("WORK_SHIFT");
            IncidentDataManager.getInstance().clearControlValues(hiddenControlsId, controlAdapter);
        }


        occurredDepartmentControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_DEPARTMENT_TYPE_DEPT", 15L, true));
        injuryLocationControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_LOCATION_OF_INJURY_SCENE", 15L, true));
        // The non-US setting can only hide the injury location further. It is read only when the
        // field is otherwise visible.
        if (!injuryLocationControl.getHidden() && IncidentDataManager.getInstance().isNonUsLocation()) {
            injuryLocationControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("INJLocationofInjurySceneNonUSDisplayYN", 15L, true));
        }
    }

    private void loadAuthorisedTeam(IncidentReportEntity report, Control control){

        if(control!=null){
            // A fresh AUTHORISED_TEAM pick wins. Without one, a non-empty saved team is reapplied;
            // in every other case the values come from populateSelectedValues.
            if (ObjectCache.getInstance().contains("incident_injury_detail_screen")
                    && (((MainActivity) getActivity()).getSelectedListName() != null)
                    && ((MainActivity) getActivity()).getSelectedListName().equals("AUTHORISED_TEAM")
                    && control.getValuesList()!=null) {
                setListValue(control.getId(),(((MainActivity) getActivity()).getSelectedListValues()));
                report.authorisedTeam = ((MainActivity) getActivity()).getSelectedListValues();
                modified = true;
            }else if (ObjectCache.getInstance().contains("incident_injury_detail_screen")) {
                if(report!=null) {
                    if (report.authorisedTeam != null && report.authorisedTeam.size() > 0) {
                            control.setValuesList(report.authorisedTeam);
                            setListValue(control.getId(), report.authorisedTeam);
                            controlAdapter.notifyControlChanged2(control.getId());
                    } else {
                        populateSelectedValues(report, control);
                    }
                }else{
                    populateSelectedValues(report, control);
                }
            } else {
                populateSelectedValues(report, control);
            }
        }
    }

    private void updateOutsidePremisesField(IncidentReportEntity incidentReport) {
        Control outsidePremises = controlAdapter.findControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES");
        // The outside-premises fields apply only when the premises control is visible and the
        // report is an injury. In every other case they are hidden and reset to 0.
        if (outsidePremises != null && !outsidePremises.getHidden()
                && incidentReport != null
                && AppUtils.isTrue(incidentReport.Injury)) {
            // CompanyPremisesYN 1001: the incident happened outside the company premises
            if (incidentReport.CompanyPremisesYN != null
                    && AppUtils.objectsEqual(incidentReport.CompanyPremisesYN, 1001L)) {
                Control allowOutSidePremises = controlAdapter.findControl("EMPLOYEE_WORK_DETAILS_OUTSIDE");
                allowOutSidePremises.setHidden(false);
                if(ObjectCache.getInstance().contains("incident_injury_detail_screen_for_employee_activity")){
                    // An activity id cached by the employee activity screen wins over the id
                    // stored for the report entity.
                    incidentReport.OutsidePremisesActivityId = (Long)ObjectCache.getInstance().get("incident_injury_detail_screen_for_employee_activity");
                }else{
                    incidentReport.OutsidePremisesActivityId = IncidentReportEntity.getOutsidePremisesActivityIdByEntityId(incidentReport.EntityId);
                }

                boolean hasWorkDetailItems = IncidentDataManager.getInstance().hasWorkDetailLookup(incidentReport.OutsidePremisesActivityId);
                // A saved report keeps its stored activity id, or 0 when it has none, only if that
                // id has work detail lookup items. Otherwise the value is reset and the options
                // are rebuilt.
                if (incidentReport.Saved
                        && hasWorkDetailItems) {
                    setControlLongValue(
                            "EMPLOYEE_WORK_DETAILS_OUTSIDE", incidentReport.OutsidePremisesActivityId != null ? incidentReport.OutsidePremisesActivityId : 0L);
                } else {
                    setControlLongValue("EMPLOYEE_WORK_DETAILS_OUTSIDE", 0L);
                    ArrayList<Option> employeeWorkDetailOptions = new ArrayList<>();

                    this.employeeWorkDetails = IncidentDataManager.getInstance().loadEmployeeWorkDetails();
                    for (int i = 0; i < employeeWorkDetails.size(); i++) {
                        Option opt = new Option();
                        opt.title = ((IMSEmployeeWorkDetailLookup)employeeWorkDetails.get(i)).Description;
                        opt.id = String.valueOf(((IMSEmployeeWorkDetailLookup)employeeWorkDetails.get(i)).Id);
                        opt.value = ((IMSEmployeeWorkDetailLookup)employeeWorkDetails.get(i)).Id.toString();
                        employeeWorkDetailOptions.add(opt);
                    }

                    controlAdapter.findControl("EMPLOYEE_WORK_DETAILS_OUTSIDE").setOptions(employeeWorkDetailOptions);

                    // The options replace any earlier list. The value then goes back to the
                    // activity id resolved above.
                    controlAdapter.findControl("EMPLOYEE_WORK_DETAILS_OUTSIDE").setValue(incidentReport.OutsidePremisesActivityId);
                }

                injuryDetailControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("EnableOutsidePremisesActivity", 15L, true));
            } else {
                controlAdapter.findControl("EMPLOYEE_WORK_DETAILS_OUTSIDE").setHidden(true);
                setControlLongValue("EMPLOYEE_WORK_DETAILS_OUTSIDE", 0L);
            }
        } else {
            Control allowOutSidePremises = controlAdapter.findControl("EMPLOYEE_WORK_DETAILS_OUTSIDE");
            allowOutSidePremises.setHidden(true);
            injuryDetailControl = setControlLongValue("EMPLOYEE_WORK_DETAILS_OUTSIDE", 0L);
        }

        // Rebuild, option refresh and notify run on every path, so visibility and value changes
        // reach the list.
        controlAdapter.rebuildItems();
        controlAdapter.refreshDynamicOptions();
        controlAdapter.notifyControlChanged2("EMPLOYEE_WORK_DETAILS_OUTSIDE");
    }

    private void openEmployeeScreen() {
        // Form values are saved before the report is cached, so edits made here reach the employee
        // screen.
        saveFormValues();

        IncidentEmployeeFragment newFragment = new IncidentEmployeeFragment();
        ObjectCache.getInstance().remove("incident_employee_screen");
        newFragment.employeeModified = true;
        incidentManager.cacheIncidentReport(report, INCIDENT_REPORT_TO_MANAGER_SCREEN);
        // Index -1 and save false are handed to the employee screen through the cache.
        ObjectCache.getInstance().put("injury_employee_index", -1);
        ObjectCache.getInstance().put("save",false);
        // A contractor is carried over only for an unsaved report. Saved reports pass a null
        // contractor id and an empty name.
        if (report != null && !report.Saved) {
            if (report.ContractorID != null) {
                newFragment.contractorId = report.ContractorID;
            }
            if (report.OtherContractorName != null) {
                newFragment.pendingContractorName = report.OtherContractorName;
            }
        } else {
            newFragment.contractorId = null;
            newFragment.pendingContractorName = "";
        }
        // Cleared before navigating, because the pending changes were just saved into the cached
        // report.
        modified = false;
        // Tablets use setFragment1 and phones use setFragment2 for the same fragment tag.
        if (checkifDeviceIsTablet()) {
            setFragment1(newFragment, INJURY_EMPLOYEE_FRAGMENT, true);

        } else {
            setFragment2(newFragment, INJURY_EMPLOYEE_FRAGMENT, true);
        }
    }


    private void openWitnessScreen() {
        saveFormValues();
        WitnessDetailScreen newFragment = new WitnessDetailScreen();
        incidentManager.cacheIncidentReport(report, INCIDENT_REPORT_TO_MANAGER_SCREEN);
        // Index -1 is handed to the witness screen through the cache before it opens.
        ObjectCache.getInstance().put("witness_index", -1);
        newFragment.detailsLoaded = true;
        if (checkifDeviceIsTablet()) {
            setFragment1(newFragment, INJURY_WITNESS_FRAGMENT, true);

        } else {
            setFragment2(newFragment, INJURY_WITNESS_FRAGMENT, true);
        }
    }

    private void updateContractorInvolved(IncidentReportEntity report) {
        Control control = controlAdapter.findControl("IS_CONTRACTOR_INVOLVED");
        boolean showContractorForInjury = ModuleSyncManager.getInstance().getBooleanSetting("ContractorInvolvedYNInjury", 15L, false);
        boolean showContractorForProperty = ModuleSyncManager.getInstance().getBooleanSetting("ContractorInvolvedYNPD", 15L, false);
        boolean showContractorForVehicle = ModuleSyncManager.getInstance().getBooleanSetting("ContractorInvolvedYNVH", 15L, false);
        boolean showContractorForEnv = ModuleSyncManager.getInstance().getBooleanSetting("ContractorInvolvedYNENV", 15L, false);

        // Each setting defaults to false, and only counts when the report has that incident type.
        // The control is hidden unless at least one applies.
        if(control!=null && report!=null){
            if(!report.Injury)
                showContractorForInjury = false;
            if(!report.Property)
                showContractorForProperty = false;
            if(!report.Vehicle)
                showContractorForVehicle = false;
            if(!report.Environment)
                showContractorForEnv = false;

            control.setHidden(!(showContractorForInjury || showContractorForProperty || showContractorForVehicle || showContractorForEnv));
        }
        // The rebuild runs even when the control or the report is missing.
        controlAdapter.rebuildItems();
    }

    /**
     * First, middle and last name all get the same access, driven by the witness view and edit
     * flags and the report's creator.
     */
    private void bindNameFields(Control control){
        incidentManager.setControlAccess(controlAdapter, report, control, "FIRST_NAME_VALUE",
                canViewWitnessDetails, canEditWitnessDetails, report.CreatedBy);
        incidentManager.setControlAccess(controlAdapter, report, control, "MIDDLE_NAME_VALUE",
                canViewWitnessDetails, canEditWitnessDetails, report.CreatedBy);
        incidentManager.setControlAccess(controlAdapter, report, control, "LAST_NAME_VALUE",
                canViewWitnessDetails, canEditWitnessDetails, report.CreatedBy);
    }

    private void updateHeatMap() {
        // The map pin is required only when the HeatMAPModules setting contains module 15.
        if (ModuleSyncManager.getInstance().settingContains(
                "HeatMAPModules",
                String.valueOf(15), 0L, false)) {
            updateMapPinRequirement(true);


            refreshReadOnlyState();
        } else {
            updateMapPinRequirement(false);

        }
        controlAdapter.rebuildItems();
        controlAdapter.notifyControlChanged2("");
    }

    private void loadDepartments() {
        try {
            String userDeptId = SecureSettings.getInstance().getConfigValue("departmentId");
            String userDeptType = SecureSettings.getInstance().getConfigValue("departmenttype");
            // A BU user defaults the injury department to their own department when the report has
            // none (null or 0). A DEPT user defaults the occurred department instead. Any other
            // type or missing config leaves both controls untouched.
            if (userDeptId != null && userDeptType != null && userDeptType.equalsIgnoreCase("BU")) {
                //User belongs to a business unit: default the injury department to it
                if (report != null) {
                    if (report.DepartmentID == null || report.DepartmentID == 0) {
                        departmentInjuryControl = setControlLongValue("DEPARTMENT_INJURY", AppUtils.toLongOrNull(userDeptId));
                        // Written back so the defaulted department is stored with the report and
                        // not only shown.
                        report.DepartmentID = AppUtils.toLongOrNull(userDeptId);
                    } else {
                        departmentInjuryControl = setControlLongValue("DEPARTMENT_INJURY", report.DepartmentID);
                    }
                } else
                    departmentInjuryControl = setControlLongValue("DEPARTMENT_INJURY", report.DepartmentID);
                occurredDepartmentControl = setControlValue("DEPARTMENT_WHERE_INCIDENT_OCCURED", AppUtils.longToString(report.OccurredDepartmentID));
            } else if (userDeptId != null && userDeptType != null && userDeptType.equalsIgnoreCase("DEPT")) {
                //User belongs to a department: default the occurred department to it
                if (report != null) {
                    if (report.OccurredDepartmentID == null || report.OccurredDepartmentID == 0) {
                        occurredDepartmentControl = setControlValue("DEPARTMENT_WHERE_INCIDENT_OCCURED", userDeptId);
                        report.OccurredDepartmentID = AppUtils.toLongOrNull(userDeptId);
                    } else {
                        setControlValue("DEPARTMENT_WHERE_INCIDENT_OCCURED", AppUtils.longToString(report.OccurredDepartmentID));
                    }
                } else
                    setControlValue("DEPARTMENT_WHERE_INCIDENT_OCCURED", AppUtils.longToString(report.OccurredDepartmentID));
                departmentInjuryControl = setControlLongValue("DEPARTMENT_INJURY", report.DepartmentID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

package app.incident;

import app.res2.LayoutIds;
import app.util.AppUtils;
import app.util.TimeValue;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.iims.CommonLayoutEntity;
import com.quarivo.mobilepro.data.iims.IMSActionItemEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentRootCausesEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.pinViewControl.PopOutImageActivity;
import com.quarivo.mobilepro.ui.main.JsonFormFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;

import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.DatabaseManager;
import app.core.ObjectCache;
import app.core.SecureSettings;
import java.util.ArrayList;
import java.util.Date;

import app.incident2.IncidentDataManager;
import swipe.AssetRepository;
import incident.ui.WitnessDetailScreen;

/**
 * This maps each form control change onto the loaded IncidentReportEntity and tracks pending edits
 * in modified. It ends every change by refreshing the options menu.
 */
public class IncidentReportFragment extends JsonFormFragment {
    private IncidentReportEntity incidentReport;
    public boolean hasUnsavedChanges;
    private IncidentDataManager incidentManager;
    private AssetRepository assetRepository;
    /**
     * In this class the constant is used only as the value 1000 compared against
     * TIME_UNDETERMINDED, never as a duration.
     */
    private static final Long ONE_SECOND_MS = 1000L;
    private Control rootCauseControl;
    private Control injuryDetailControl;
    private Control ownersControl;
    private boolean actionSectionShown;

    /**
     * This returns one entity per row matching the entity id, or an empty list when none match.
     * The cursor is closed in finally so that it is released even if building an entity throws.
     */
    public ArrayList getRootCauses(String entityId) {
        ArrayList<IncidentRootCausesEntity> rootCauseEntities = new ArrayList<>();
        String SQLStatement = IncidentRootCausesEntity.getSQLStatementListByEntityID();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(SQLStatement, new String[]{entityId});
        try {
            while (cursor.moveToNext()) {
                IncidentRootCausesEntity incidentRootCausesEntity = new IncidentRootCausesEntity(cursor);
                rootCauseEntities.add(incidentRootCausesEntity);
            }
        } finally {
            cursor.close();
        }
        return rootCauseEntities;
    }
    public void setIgnoreChanges(boolean measure){
        this.actionSectionShown = measure;
    }

    /**
     * This only acts while "incident_module_detail_screen" is in ObjectCache. It adds to the
     * caller's list each saved root cause whose option exists and is not already present.
     */
    public void addRootCauseOptions(ArrayList<Option> rootCauseOptions) {
        if (ObjectCache.getInstance().contains("incident_module_detail_screen")) {
            for (String rootCauseid : incidentReport.RootCauses) {
                Option option = IncidentDataManager.getInstance().getRootCauseOption(rootCauseid);
                boolean optionPresent = IncidentDataManager.getInstance().containsOption(rootCauseid, rootCauseOptions);
                if ((option != null) && !optionPresent) {
                    rootCauseOptions.add(option);
                }
                // The control is updated once per saved id. With no saved root causes it is left
                // untouched.
                rootCauseControl.setOptions(rootCauseOptions);
                graphicOverlay.refreshControl(rootCauseControl.getId());
            }
        }
    }

    @Override
    public void onControlChanged(Control control) {
        // Every case writes into the report, so changes that arrive before it is loaded are
        // dropped and the menu is not refreshed.
        if (incidentReport == null) {
            return;
        }
        String value = control.getValue();
        // Only the exact text "YES" gives true; null or any other text gives false. The date is
        // parsed once here for the date cases.
        Boolean boolVal = "YES".equals(value);
        Date dateVal = AppUtils.parseDateFromMillis(value);
        switch (control.getId()) {
            case "DEPARTMENT_INJURY":
                Long selectedDeptId = null;
                // A null or non-numeric value makes Long.valueOf throw. That leaves the id null,
                // which clears DepartmentID.
                try { selectedDeptId = Long.valueOf(value); } catch (Exception ignored) {}
                if (incidentReport != null && !AppUtils.objectsEqual(selectedDeptId, incidentReport.DepartmentID)) {
                    incidentReport.DepartmentID = selectedDeptId;
                    modified = true;
                }
                break;
            case "DATE_OF_INCIDENT":
                // A change is detected with AppUtils.isSameDay rather than plain equality.
                if (!AppUtils.isSameDay(dateVal, incidentReport.IncidentDate)) {
                    incidentReport.IncidentDate = dateVal;
                    modified = true;
                }
                break;
            case "CONTRACTOR_NAME":
                Long contractorId = AppUtils.toLongOrNull(value);
                // A null or unparseable id is ignored, so clearing the selection never removes
                // ContractorID.
                if (incidentReport != null && contractorId != null
                        && !AppUtils.objectsEqual(contractorId, incidentReport.ContractorID)) {
                    loadContractorOptions(control);
                    // The free-text name is cleared before updateOtherContractorField and the copy
                    // to employees. This way employees receive the newly selected contractor and
                    // not a stale typed name.
                    incidentReport.ContractorID = contractorId;
                    incidentReport.OtherContractorName = "";
                    updateOtherContractorField(incidentReport, contractorId);
                    copyContractorToEmployees(incidentReport);
                    modified = true;
                }
                break;
            case "OTHER_CONTRACTOR":
                if (incidentReport != null
                        && !AppUtils.objectsEqual(value, incidentReport.OtherContractorName)
                        && !AppUtils.objectsEqual(value, null)) {
                    incidentReport.OtherContractorName = value;
                    copyContractorToEmployees(incidentReport);
                    modified = true;
                }
                break;
            case "TIME_OF_INCIDENT":
                // The stored time is compared as text, and a missing time reads as "null". An
                // empty value clears the time, and any other value is parsed into a TimeValue.
                if (value != null && !AppUtils.objectsEqual(value,
                        String.valueOf(incidentReport.IncidentTime))) {
                    if (value.length() > 0) {
                        incidentReport.IncidentTime = new TimeValue(value);
                    } else {
                        incidentReport.IncidentTime = null;
                    }
                    modified = true;
                }
                break;
            // The value 1000 clears IncidentTime even when TimeUndetermined itself is unchanged.
            // The block below then puts a time back for unsaved reports, so the net result is that
            // a saved report loses its time and an unsaved one gets the current rounded time.
            case "TIME_UNDETERMINDED":
                Long timeUnkVal = AppUtils.toLongOrNull(value);
                if (AppUtils.objectsEqual(timeUnkVal, ONE_SECOND_MS)) {
                    incidentReport.IncidentTime = null;
                }
                if (!AppUtils.objectsEqual(timeUnkVal, incidentReport.TimeUndetermined)) {
                    incidentReport.TimeUndetermined = timeUnkVal;
                    modified = true;
                }
                if (AppUtils.objectsEqual(timeUnkVal, 1000L)) {
                    // This applies only to reports not yet saved. The new time is also written to
                    // the TIME_OF_INCIDENT control so the form and the entity show the same value.
                    if (!((BaseEntity) incidentReport).Saved) {
                        TimeValue time = new TimeValue(AppUtils.getCurrentTimeRounded());
                        incidentReport.IncidentTime = time;
                        setControlValue("TIME_OF_INCIDENT", time.toString());
                    }
                }
                break;
            case "DESCRIPTION_OF_INCIDENT":
                if (value != null && !AppUtils.objectsEqual(value, incidentReport.IncidentDescription)) {
                    incidentReport.IncidentDescription = value;
                    modified = true;
                }
                break;
            case "INJURY_SEVERITY":
                Long IncidentSeverityValue = AppUtils.toLongOrNull(control.getValue());
                if (incidentReport != null && !AppUtils.objectsEqual(IncidentSeverityValue, incidentReport.IncidentSeverityID)) {
                    incidentReport.IncidentSeverityID = IncidentSeverityValue;
                }
                // modified is set even when the severity id is unchanged or unparseable.
                modified = true;
                break;
            case "INJURY_ACTUAL_SEVERITY":
                Long ActualSeverityIDValue = AppUtils.toLongOrNull(control.getValue());
                if (incidentReport != null && !AppUtils.objectsEqual(ActualSeverityIDValue, incidentReport.ActualSeverityID)) {
                    incidentReport.ActualSeverityID = ActualSeverityIDValue;

                }
                // modified is set even when the actual severity id is unchanged.
                modified = true;
                break;
            case "WORK_SHIFT":
                Long workShiftID = AppUtils.toLongOrNull(value);
                if (!AppUtils.objectsEqual(workShiftID, incidentReport.WorkShiftID)) {
                    incidentReport.WorkShiftID = workShiftID;
                    modified = true;
                }
                break;
            case "DEPARTMENT_WHERE_INCIDENT_OCCURED":
                Long occurredDeptId = AppUtils.toLongOrNull(value);
                if (incidentReport != null && !AppUtils.objectsEqual(occurredDeptId, incidentReport.OccurredDepartmentID)) {
                    incidentReport.OccurredDepartmentID = occurredDeptId;
                    modified = true;
                }
                break;
            case "INCIDENT_OCCURRED_EMPLOYER_PERMISES":
                Long res = AppUtils.toLongOrNull(value);
                if (incidentReport != null && res != null &&
                        !AppUtils.objectsEqual(res, incidentReport.CompanyPremisesYN)) {
                    incidentReport.CompanyPremisesYN = res;
                    modified = true;
                    applyDefaultCountry();

                    graphicOverlay.refreshLayout();

                }
                // This looks up the control that fired this case; its visibility decides whether
                // the outside-work-details control may be shown.
                Control empDetailControl = graphicOverlay.getControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES");
                // The outside-work-details field is shown only for 1001 on a visible control when
                // Injury is true. In every branch its value is reset to 0. injuryDetailControl
                // follows the EnableOutsidePremisesActivity setting, with true passed as the
                // default.
                if (empDetailControl != null && !empDetailControl.getHidden()
                        && res != null && res == 1001L && incidentReport != null && AppUtils.isTrue(incidentReport.Injury)) {
                    graphicOverlay.getControl("EMPLOYEE_WORK_DETAILS_OUTSIDE").setHidden(false);
                    setOutsideWorkDetailsValue("EMPLOYEE_WORK_DETAILS_OUTSIDE", 0L);
                    injuryDetailControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("EnableOutsidePremisesActivity", 15L, true));
                } else {
                    graphicOverlay.getControl("EMPLOYEE_WORK_DETAILS_OUTSIDE").setHidden(true);
                    setOutsideWorkDetailsValue("EMPLOYEE_WORK_DETAILS_OUTSIDE", 0L);
                    graphicOverlay.getControl("EMPLOYEE_WORK_DETAILS_OUTSIDE").setValueId(null);
                }
                graphicOverlay.refreshLayout();
                graphicOverlay.refreshControl("EMPLOYEE_WORK_DETAILS_OUTSIDE");

                // hasUnsavedChanges is only ever set here, and only for unsaved reports.
                if (!((BaseEntity) incidentReport).Saved)
                    hasUnsavedChanges = true;
                // For 1000 on a visible control, the witness screen opens and a map pin becomes
                // required before the pin state and heat map are refreshed. Any other value drops
                // the pin requirement.
                if (res == 1000L && !graphicOverlay.getControl("INCIDENT_OCCURRED_EMPLOYER_PERMISES").getHidden()) {
                    openWitnessScreen();
                    updateMapPinRequirement(true);
                    updateMapPinRequired();
                    updateHeatMap();
                } else {
                    updateMapPinRequirement(false);
                }
                break;
            case "EMPLOYEE_WORK_DETAILS_OUTSIDE":
                Long workdetailsOutsideId = AppUtils.toLongOrNull(control.getValue());
                if (!AppUtils.objectsEqual(workdetailsOutsideId, incidentReport.OutsidePremisesActivityId)) {
                    // The outside-work-details value is reset before the new activity id is
                    // stored.
                    setOutsideWorkDetailsValue("EMPLOYEE_WORK_DETAILS_OUTSIDE", 0L);
                    incidentReport.OutsidePremisesActivityId = workdetailsOutsideId;
                    modified = true;
                }
                break;
            case "DATE_REPORTED_TO_EMPLOYER":
                if (!AppUtils.isSameDay(dateVal, incidentReport.DateReportedToEmployer)) {
                    incidentReport.DateReportedToEmployer = dateVal;
                    modified = true;
                }
                break;
            case "TIME_REPORTED_TO_EMPLOYER":
                // This compares the value as text against the string form of the stored TimeValue.
                if (!AppUtils.objectsEqual(value, String.valueOf(incidentReport.TimeReportedToEmployer))) {
                    incidentReport.TimeReportedToEmployer = new TimeValue(value);
                    modified = true;
                }
                break;
            case "TIME_WORK_DAY_BEGAN":
                if (value != null && !AppUtils.objectsEqual(value, incidentReport.TimeWorkDayBegin)) {
                    incidentReport.TimeWorkDayBegin = new TimeValue(value);
                    modified = true;
                }
                break;
            case "ADDRESS_INCIDENT_LOCATION":
                if (incidentReport != null && !AppUtils.objectsEqual(value, null) && !AppUtils.objectsEqual(value, incidentReport.PremisesAddress)) {
                    incidentReport.PremisesAddress = value;
                    modified = true;
                }
                break;
            case "LOCATION_OF_INJURY_SCENE":
                if (value != null && !AppUtils.objectsEqual(incidentReport.LocationOfInjuryScene, value)) {
                    incidentReport.LocationOfInjuryScene = value;
                    modified = true;
                }
                break;
            case "CITY":
                if (!AppUtils.objectsEqual(value, null) && !AppUtils.objectsEqual(value, incidentReport.PremisesCity)) {
                    incidentReport.PremisesCity = value;
                    modified = true;
                }
                break;
            case "COUNTY":
                if (value != null && !AppUtils.objectsEqual(value, incidentReport.PremisesCounty)) {
                    incidentReport.PremisesCounty = value;
                    modified = true;
                }
                break;
            case "STATE_OR_PROVINCE":
                if (!AppUtils.objectsEqual(value, incidentReport.PremisesState)) {
                    incidentReport.PremisesState = value;
                    modified = true;
                }
                break;
            case "COUNTRY_LIST":
                // A change from a hidden country control is ignored entirely, so the country is
                // not stored either.
                Control controls = graphicOverlay.getControl("COUNTRY_LIST");
                if (!AppUtils.objectsEqual(value, incidentReport.PremisesCountry)) {
                    if (controls != null && controls.getHidden() == false) {
                        // The state is cleared and STATE_OR_PROVINCE is rebuilt so that it cannot
                        // keep a value from the previous country. The listener is re-registered
                        // before applyChanges.
                        incidentReport.PremisesState = null;
                        ArrayList<String> visibleControlIDs = new ArrayList<String>();
                        visibleControlIDs.add("STATE_OR_PROVINCE");
                        incidentReport.PremisesCountry = value;
                        graphicOverlay.updateControls(visibleControlIDs);
                        graphicOverlay.setChangeListener(this);
                        graphicOverlay.applyChanges();
                        modified = true;
                    }
                }
                break;
            case "POSTAL_CODE":
                if (!AppUtils.objectsEqual(value, incidentReport.PremisesZip) && !AppUtils.objectsEqual(value, null)) {
                    incidentReport.PremisesZip = value;
                    modified = true;
                }
                break;
            case "IS_CONTRACTOR_INVOLVED":
                Long ContractorInvolvedYesAndNo = AppUtils.toLongOrNull(value);
                if (incidentReport != null
                        && ContractorInvolvedYesAndNo != null
                        && !AppUtils.objectsEqual(ContractorInvolvedYesAndNo, incidentReport.ContractorInvolvedYN)) {
                    // Any change of the involved flag resets every contractor field before the
                    // section is rebound. updateOtherContractorField then sees ContractorID 0.
                    incidentReport.ContractorID = 0L;
                    incidentReport.OtherContractorName = "";
                    incidentReport.ContractorDetails = "";
                    incidentReport.ContractorTrainedYN = 0L;
                    incidentReport.ContractorInvolvedYN = ContractorInvolvedYesAndNo;
                    bindContractorSection(ContractorInvolvedYesAndNo, incidentReport);
                    updateOtherContractorField(incidentReport, incidentReport.ContractorID);
                    modified = true;
                }
                break;
            case "COTRACTOR_COMPANY_NAME":
                Long ContractorTrainedYesAndNo = AppUtils.toLongOrNull(value);
                if (incidentReport != null
                        && ContractorTrainedYesAndNo != null
                        && !AppUtils.objectsEqual(ContractorTrainedYesAndNo, incidentReport.ContractorTrainedYN)) {
                    incidentReport.ContractorTrainedYN = ContractorTrainedYesAndNo;
                    modified = true;
                }
                break;

            case "CONTRACTOR_DETAILS":
                if (incidentReport != null
                        && !AppUtils.objectsEqual(value, incidentReport.ContractorDetails)
                        && !AppUtils.objectsEqual(value, null)) {
                    incidentReport.ContractorDetails = value;
                    modified = true;
                }
                break;
            case "SECTION_EMPLOYEE_INVOLVED":
                // Report permission overrides the lock. Without it, a locked incident keeps the
                // employee screen closed.
                if (!IncidentDataManager.getInstance().isReportPermissionGranted()) {
                    if (IncidentDataManager.getInstance().isIncidentLocked(((BaseEntity) incidentReport).EntityId)) {
                        break;
                    }
                }
                openEmployeeScreen();

                break;
            case "SIGNIFICANCE_LEVEL_OF_INCIDENT":
                Long signficanceIDValue = AppUtils.toLongOrNull(value);
                if (!AppUtils.objectsEqual(signficanceIDValue, incidentReport.SignificanceID)) {
                    // Approvals are reset before the new significance is stored, and only when the
                    // id actually changes.
                    resetActionItemsApproval();
                    incidentReport.SignificanceID = signficanceIDValue;
                    modified = true;
                }
                break;
            case "EMPLOYEE_INDIVISUAL_INVOLVED":
                Long val = AppUtils.toLongOrNull(value);
                if (val != null && !AppUtils.objectsEqual(val, incidentReport.EmployeeInvolvedYN)) {
                    incidentReport.EmployeeInvolvedYN = val;
                    // This compares the raw text, so only exactly "1001" clears the list and
                    // repopulates it.
                    if ("1001".equals(value)) {
                        incidentReport.employeesInvolved.clear();
                        populateEmployeesInvolved();
                    }
                    modified = true;
                }
                break;
            case "WITNESS_IDENTIFIED":
                Long witItent = AppUtils.toLongOrNull(value);
                if (witItent != null && !AppUtils.objectsEqual(witItent, incidentReport.WitnessYN)) {
                    incidentReport.WitnessYN = witItent;
                    if ("1001".equals(value)) {
                        // The witnesses are replaced by a new list rather than cleared in place,
                        // so other holders of the old list still see the old entries.
                        incidentReport.witnesses = new ArrayList<>();
                        refreshWitnessSection();
                    }
                    modified = true;
                }
                break;
            case "SECTION_WITNESS_IDENTIFIED":
                // The same lock rule applies to the witness list.
                if (!IncidentDataManager.getInstance().isReportPermissionGranted()) {
                    if (IncidentDataManager.getInstance().isIncidentLocked(((BaseEntity) incidentReport).EntityId)) {
                        break;
                    }
                }
                openWitnessList();
                break;
            case "NUMBER_OF_WITNESSES":
                Long witNo = AppUtils.toLongOrNull(value);
                if (!AppUtils.objectsEqual(witNo, incidentReport.NoofWitness)) {
                    incidentReport.NoofWitness = witNo;
                    modified = true;
                }
                break;
            case "POTENCIAL_SERIOUS_INCIDENT":
                Long seriousButton = AppUtils.toLongOrNull(control.getValue());
                if (!AppUtils.objectsEqual(seriousButton, incidentReport.SeriousSeviority))
                    incidentReport.SeriousSeviority = seriousButton;
                // modified is set even when the value is unchanged.
                modified = true;
                break;
            case "MSHA_RELATED_INCIDENT":
                Boolean mshaVal = "YES".equals(value);
                if (!AppUtils.objectsEqual(mshaVal, incidentReport.MSHAYN)) {
                    incidentReport.MSHAYN = mshaVal;
                    modified = true;
                }
                break;
            case "mapPinId":
                Intent mapIntent = new Intent(getActivity(), PopOutImageActivity.class);
                CommonLayoutEntity commonEntity = IncidentDataManager.getInstance().getCommonLayout(((BaseEntity) incidentReport).EntityId);
                Bundle bundle = new Bundle();
                // A moved pin or a missing common layout makes the coordinates come from the Xaxix
                // and Yaxix config values instead of the stored pin.
                if (PopOutImageActivity.pinMoved || commonEntity == null) {
                    bundle.putString("coordinateX", SecureSettings.getInstance().getConfigValue("Xaxix"));
                    bundle.putString("coordinateY", SecureSettings.getInstance().getConfigValue("Yaxix"));
                } else {
                    // A pin stored as the text "null" counts as no pin, the same as a real null,
                    // and both coordinates go out as null.
                    if ((commonEntity.PinX == null && commonEntity.PinY == null) || (commonEntity.PinX.equals("null") || "null".equals(commonEntity.PinY))) {
                        bundle.putString("coordinateX", null);
                        bundle.putString("coordinateY", null);
                    } else {
                        bundle.putString("coordinateX", commonEntity.PinX);
                        bundle.putString("coordinateY", commonEntity.PinY);
                    }

                }
                // Report permission or canEditComplete always opens the pin screen unlocked.
                // Otherwise it is locked when IncidentLockYN is 1, DetailReportStatus is 1000, or
                // CanUpdate is false.
                if (!IncidentDataManager.getInstance().isReportPermissionGranted()) {
                    if (!IncidentDataManager.getInstance().canEditComplete(((BaseEntity) incidentReport).EntityId)) {
                        boolean islocked = incidentReport != null && incidentReport.IncidentLockYN != null && incidentReport.IncidentLockYN == 1;
                        islocked = islocked || (incidentReport.DetailReportStatus != null && incidentReport.DetailReportStatus == 1000L)
                                || !incidentReport.CanUpdate;
                        bundle.putBoolean("IncidentLocked", islocked);
                    } else bundle.putBoolean("IncidentLocked", false);
                } else {
                    bundle.putBoolean("IncidentLocked", false);
                }
                mapIntent.putExtras(bundle);
                startActivity(mapIntent);
                // modified is set as soon as the pin screen is launched, not when a pin is placed.
                // It is set only when IncidentLockYN is present and not 1, DetailReportStatus is
                // not 1000, and CanUpdate is true.
                if (incidentReport != null && incidentReport.IncidentLockYN != null && incidentReport.IncidentLockYN != 1
                        && incidentReport.DetailReportStatus != 1000L && incidentReport.CanUpdate) {
                    modified = true;
                }

                break;
            case "ASSIGNED_BY":
                // Every action-item field edits only the first action item. With no action items
                // the change is dropped.
                if (incidentReport.actionItems.size() > 0) {
                    IMSActionItemEntity actionItemEntity = incidentReport.actionItems.get(0);
                    Long associatedUser = AppUtils.toLongOrNull(value);
                    if (!AppUtils.objectsEqual(actionItemEntity.AssignedBy, associatedUser)) {
                        actionItemEntity.AssignedBy = associatedUser;
                        modified = true;
                    }
                }
                break;
            case "COMPLETION_DATE":

                if (incidentReport.actionItems.size() > 0) {
                    IMSActionItemEntity actionItemEntity = incidentReport.actionItems.get(0);
                    if (!AppUtils.objectsEqual(actionItemEntity.CompletionDate, dateVal)) {
                        actionItemEntity.CompletionDate = dateVal;
                        modified = true;
                    }
                }
                break;
            case "OWNERS":
                if (incidentReport.actionItems.size() > 0) {
                    IMSActionItemEntity actionItemEntity = incidentReport.actionItems.get(0);
                    // The owners are read from ownersControl, not from the control that fired.
                    // modified is set even when the list is the same.
                    actionItemEntity.оwners = ownersControl.getValuesList();
                    modified = true;
                }
                break;
            case "ACTION_TAKEN":
                if (incidentReport.actionItems.size() > 0) {
                    IMSActionItemEntity actionItemEntity = incidentReport.actionItems.get(0);
                    if (!AppUtils.objectsEqual(actionItemEntity.ActionTaken, value)) {
                        actionItemEntity.ActionTaken = value;
                        modified = true;
                    }
                }
                break;
            case "ACTION_ITEM_TITLE":
                if (incidentReport.actionItems.size() > 0) {
                    IMSActionItemEntity actionItemEntity = incidentReport.actionItems.get(0);
                    if (!AppUtils.objectsEqual(actionItemEntity.ActionItemtTitle, value)) {
                        actionItemEntity.ActionItemtTitle = value;
                        modified = true;
                    }
                }
                break;
            case "AUTHORISED_TEAM":
                modified = true;
                break;
            case "WHAT_OCCURED_TO_CREATE_NEAR_MISS":
                if (!AppUtils.objectsEqual(value, incidentReport.IncidentDescription)) {
                    incidentReport.IncidentDescription = value;
                    modified = true;
                }
                break;
            case "ROOT_CAUSE_CONTROL":
                modified = true;
                break;
            case "IS_INCIDENT_CONFIDENTIAL":
                //YES OR NO control
                Long confdntlVal = AppUtils.toLongOrNull(control.getValue());
                if (incidentReport != null &&
                        confdntlVal != null &&
                        !AppUtils.objectsEqual(confdntlVal, incidentReport.ConfidentialIncidentYN)) {

                    incidentReport.ConfidentialIncidentYN = confdntlVal;
                    // For 1000, the stored value is whatever confirmConfidentialIncident returns,
                    // which can replace the value just assigned. Other values update the
                    // confidential section with false.
                    if (confdntlVal == 1000L) {
                        incidentReport.ConfidentialIncidentYN = confirmConfidentialIncident(incidentReport);
                    } else {
                        updateConfidentialSection(incidentReport, incidentReport.ConfidentialIncidentYN, false);
                    }
                }
                // modified is set for every confidential event, including unchanged or null
                // values.
                modified = true;
                break;
            case "WAS_ANY_ASSET_INVOLVED_INJURY":

                ((MainActivity) getActivity()).setDapItems(null);
                ArrayList<String> showAssetsList = new ArrayList<String>();
                ArrayList<String> hideAssetsList = new ArrayList<String>();
                // A null answer changes nothing in the entity, but the layout is still refreshed
                // with empty show and hide lists.
                if (value != null) {
                    // "YES" matches in any letter case and stores 1000 with the asset picker shown
                    // and emptied. Any other non-null answer removes the linked assets, stores
                    // 1001 and hides the picker.
                    if (value.equalsIgnoreCase("YES")) {
                        incidentReport.AssetInvolvedYN = 1000L;
                        showAssetsList.add("imsInjuryAsset");
                        setControlValue(graphicOverlay.getControl("imsInjuryAsset").getId(), "");
                    } else {
                        incidentReport.assetEntities.clear();
                        graphicOverlay.getControl("imsInjuryAsset").setValuesList(null);
                        graphicOverlay.refreshControl("imsInjuryAsset");
                        incidentReport.AssetInvolvedYN = 1001L;
                        hideAssetsList.add("imsInjuryAsset");

                    }
                    modified = true;
                }
                graphicOverlay.showControls(showAssetsList);
                graphicOverlay.hideControls(hideAssetsList);
                graphicOverlay.refreshLayout();
                break;
            case "imsInjuryAsset":
                incidentReport.assetEntities.clear();
                ArrayList<String> valueList = control.getValuesList();
                if (!AppUtils.objectsEqual(incidentReport.assetEntities, valueList)) {
                    incidentReport.assetEntities.clear();

                    modified = true;
                }
                break;

            case "WAS_A_CORRECTIVE_ACTION_COMPLETED":
                // syncActionItem runs after DefaultCAPAYN is stored, so it sees the new flag.
                if (!AppUtils.objectsEqual(incidentReport.DefaultCAPAYN, boolVal)) {
                    incidentReport.DefaultCAPAYN = boolVal;
                    syncActionItem();
                    modified = true;
                }
                break;

            default:
                if (control.getType() == LayoutIds.ITEM_ROW) {
                    if (control.getId().startsWith("emp_")) {
                        // The index follows a four-character prefix, so "emp_3" opens employee 3.
                        // A non-numeric or out-of-range index ends up in the catch below.
                        String empIndex = control.getId().substring(4);
                        try {
                            int i = Integer.parseInt(empIndex);
                            if (AppUtils.isTrue(incidentReport.employeesInvolved.get(i).CanView)) {
                                // The detail screen reads the report, the employee index and the
                                // "save" flag from ObjectCache, so all three must be stored before
                                // the fragment is shown.
                                incidentManager.cacheIncidentReport(incidentReport, "incident_report_10");
                                ObjectCache.getInstance().put("injury_employee_index", i);
                                ObjectCache.getInstance().put("save", false);
                                IncidentEmployeeFragment employeeFragment = new IncidentEmployeeFragment();
                                ObjectCache.getInstance().remove("incident_employee_screen");
                                // modified is cleared before the detail screen opens, but only
                                // when the report is editable: either permission is granted or the
                                // incident is unlocked, and also the report is unsaved, can be
                                // edit-completed, or has a DetailReportStatus other than 1000.
                                if ((IncidentDataManager.getInstance().isReportPermissionGranted()
                                        || !IncidentDataManager.getInstance().isIncidentLocked(((BaseEntity) incidentReport).EntityId))
                                        && (!((BaseEntity) incidentReport).Saved
                                        || IncidentDataManager.getInstance().canEditComplete(((BaseEntity) incidentReport).EntityId)
                                        || incidentReport.DetailReportStatus != 1000L))
                                    modified = false;
                                // Contractor values are handed on only for unsaved reports. For
                                // saved ones the employee screen always starts with no contractor
                                // id and an empty pending name.
                                if (incidentReport != null && !((BaseEntity) incidentReport).Saved) {
                                    if (incidentReport.ContractorID != null) {
                                        employeeFragment.contractorId = incidentReport.ContractorID;
                                    }
                                    if (incidentReport.OtherContractorName != null) {
                                        employeeFragment.pendingContractorName = incidentReport.OtherContractorName;
                                    }
                                } else {
                                    employeeFragment.contractorId = null;
                                    employeeFragment.pendingContractorName = "";
                                }
                                if (checkifDeviceIsTablet())
                                    setFragment1(employeeFragment, "incident.module.injury.employee.fragment", true);
                                else
                                    setFragment2(employeeFragment, "incident.module.injury.employee.fragment", true);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(LabelManager.getInstance().getLabel("msgPermissionDenied", 9))
                                        .setTitle("Mobile Pro")
                                        .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), (dialog, which) -> ignoreDialogClick(dialog, which))
                                        .show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (control.getId().startsWith("_wit")) {
                        // "_wit" is also four characters, so "_wit2" gives index 2. Only
                        // NumberFormatException is caught on this path.
                        String witIndex = control.getId().substring(4);
                        try {
                            // The report is cached before the index is parsed, so it is cached
                            // even when the id suffix is not a number.
                            incidentManager.cacheIncidentReport(incidentReport, "incident_report_10");
                            int witInt = Integer.parseInt(witIndex);
                            ObjectCache.getInstance().put("witness_index", witInt);
                            WitnessDetailScreen screen = new WitnessDetailScreen();
                            // This is the same editability rule as for employee rows, so opening a
                            // witness never leaves the report flagged as modified when it can
                            // still be edited.
                            if ((IncidentDataManager.getInstance().isReportPermissionGranted()
                                    || !IncidentDataManager.getInstance().isIncidentLocked(((BaseEntity) incidentReport).EntityId))
                                    && (!((BaseEntity) incidentReport).Saved
                                    || IncidentDataManager.getInstance().canEditComplete(((BaseEntity) incidentReport).EntityId)
                                    || incidentReport.DetailReportStatus != 1000L))
                                modified = false;
                            if (checkifDeviceIsTablet())
                                setFragment1(screen, "incident.module.injury.witness.fragment", true);
                            else
                                setFragment2(screen, "incident.module.injury.witness.fragment", true);
                        } catch (NumberFormatException ne) {
                            ne.printStackTrace();
                        }
                    }
                }
                break;
        }
        // This runs after every case. A saved report with a DetailReportStatus other than 1000 and
        // CanUpdate false never keeps modified set, whatever the case above did.
        if (incidentReport != null && ((BaseEntity) incidentReport).Saved
                && incidentReport.DetailReportStatus != 1000L && !incidentReport.CanUpdate)
            modified = false;
        // The menu is rebuilt after every change so it reflects the final modified state.
        invalidateOptionsMenu();
    }

}

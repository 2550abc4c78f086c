package app.incident;

import app.core.DatabaseManager;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.SecureSettings;
import app.incident2.IncidentDataManager;
import records.RecordDao;
import app.util.AppUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.quarivo.mobilepro.data.iims.IMSAssetEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentInjuryEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentVehicleEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.pinViewControl.PopOutImageActivity;
import com.quarivo.mobilepro.ui.main.JsonFormFragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/*
 * Fragment for the incident report form: validates the form fields, refreshes IMS assets,
 * confirms confidential incidents and controls the visibility of the CAPA, premises and
 * map pin controls.
 */
public class IncidentReportFragment extends JsonFormFragment {

    ArrayList<IMSAssetEntity> assetEntities;
    private ArrayList<String> assetIdList;

    private Control employeeInvolvedControl;

    private IncidentDataManager incidentManager;

    private RecordDao recordDao;

    private IncidentReportEntity report;
    private IncidentEmployeeInvolvedEntity currentEmployee;

    private boolean actionSectionShown;

    private Control capaControl;
    private Control mshaControl;
    private Control occurredDepartmentControl;
    private Control injuryLocationControl;

    private Control premisesControl;
    private Control departmentInjuryControl;
    private Control dateReportedControl;

    /**
     * Validates the form and shows the errors found; returns true when nothing blocks saving.
     */
    private boolean validateIncidentFields() {
        int errorIndex;
        // Cleared on every pass, so a failed validation leaves it false.
        saveAttempted = false;

        LabelManager labels = LabelManager.getInstance();
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        // Start by assuming success
        boolean isOK = true;

        // loop across required controls.  If any have no value, display an error
        for (Section Section : (ArrayList<Section>) controlAdapter.getSections()) {
            for (Control fieldDef : Section.controls) {
                // If hidden skip it, else check value

                if (!(fieldDef.getRequired()
                        && !fieldDef.getHidden()
                        && !"YES".equals(Section.hidden)
                )) {
                    continue;
                }
                String key = fieldDef.getId();

                if (key.equalsIgnoreCase("mapPinId")) {
                    // The map pin is checked further below
                } else if ((fieldDef.getValueId() == null || fieldDef.getValueId().length() == 0)
                        && (fieldDef.getValuesList() == null || fieldDef.getValuesList().size() == 0)) {

                    Log.v("IncidentInjuryDetailFr", "Required" + key);
                    controlAdapter.errors.put(key, MsgFieldRequired);

                    // Each error scrolls the list, so the view ends on the last error found.
                    errorIndex = controlAdapter.notifyControlChanged2(key);
                    controlListView.scrollToControl(errorIndex);
                    isOK = false;
                }
            }
        }
        boolean showEmployeeRequired = false;
        boolean showExtraEmployeeInfoRequired = false;
        // With no employees, saving is blocked when Injury or Vehicle is set or the
        // employee-involved control holds 1000.
        if ((report.employeesInvolved.size() == 0)) {

            if (AppUtils.isTrue(report.Injury) || AppUtils.isTrue(report.Vehicle)
                    || AppUtils.objectsEqual(employeeInvolvedControl.getLongValue(), 1000L)) {
                showEmployeeRequired = true;
            }
        } else {
            // The cached report serves as the baseline for spotting added incident types. When
            // nothing is cached, incidentTypeChanged stays false and only the transfer flag
            // counts.
            IncidentReportEntity old = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_1");
            // True when the edit added incident types compared to the cached report
            boolean incidentTypeChanged = old != null && IncidentDataManager.getInstance().getIncidentTypeIds(report).size() > IncidentDataManager.getInstance().getIncidentTypeIds(old).size();

            boolean incidentTransferOccurred = report.incidentTransferring || incidentTypeChanged;

            if (AppUtils.isTrue(report.Injury) && incidentTransferOccurred) {
                // The first employee has to be visited to save the injury information
                for (IncidentEmployeeInvolvedEntity employee : report.employeesInvolved) {
                    // Only employees marked FirstYN and not already flagged for update are
                    // checked, and the loop stops after the first one.
                    if (!AppUtils.isTrue(employee.FirstYN) || AppUtils.isTrue(employee.shouldUpdateBeforeTransferOrCombined))
                        continue;

                    IncidentInjuryEntity injuryEntity = incidentManager.getInjuryByEmployeeEntityId(employee.EntityId);
                    // Details are required only when the cached report had no injury and no injury
                    // with an internal id is stored for this employee.
                    if (!AppUtils.isTrue(old.Injury)
                            && (injuryEntity == null || injuryEntity.IncidentInternalID == null)) {
                        showExtraEmployeeInfoRequired = true;
                    }
                    break;
                }
            }

            // Vehicle added to an incident that had none before
            if (AppUtils.isTrue(report.Vehicle) && old != null && !AppUtils.isTrue(old.Vehicle) && incidentTransferOccurred
                    && !showExtraEmployeeInfoRequired) {
                // Read once before the loop because it does not depend on the employee.
                boolean vehicleClaimDefaultUnset = isVehicleClaimDefaultUnset();
                for (IncidentEmployeeInvolvedEntity employee : report.employeesInvolved) {
                    if (!AppUtils.isTrue(employee.FirstYN) || AppUtils.isTrue(employee.shouldUpdateBeforeTransferOrCombined))
                        continue;

                    // Leaving this block asks for the employee details
                    requireDetails:
                    {
                        // These checks apply only while the first vehicle is unsaved.
                        if (!report.vehicles.isEmpty() && !AppUtils.isTrue(report.vehicles.get(0).Saved)) {
                            // The job title counts as missing only when the setting requires it,
                            // the user is not exempt, and the title equals the empty string.
                            boolean jobTitleMissing = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INJURED_ILL_PERSON_JOB_TITLE", 15L, true)
                                    && !IncidentDataManager.getInstance().isJobTitleExempt();
                            if (jobTitleMissing) {
                                jobTitleMissing = "".equals(employee.Title);
                            }
                            boolean notUnknownOrOther = !AppUtils.objectsEqual(employee.PersonnelTypeID, Long.valueOf(1003L))
                                    && !AppUtils.objectsEqual(employee.PersonnelTypeID, Long.valueOf(1002L));
                            if ((vehicleClaimDefaultUnset || jobTitleMissing) && notUnknownOrOther) {
                                break requireDetails;
                            }
                            IncidentVehicleEntity firstVehicle = report.vehicles.get(0);
                            if (report.SubmitVehicleClaimYN == null) {
                                break requireDetails;
                            }
                        }
                        boolean employeeOrOther = AppUtils.objectsEqual(employee.PersonnelTypeID, Long.valueOf(1001L))
                                || AppUtils.objectsEqual(employee.PersonnelTypeID, Long.valueOf(1004L))
                                || AppUtils.objectsEqual(employee.PersonnelTypeID, Long.valueOf(1002L));
                        // With a default of "NA", a hidden vehicle claim question clears the flag
                        // and continues, while a shown one requires details.
                        String vehicleClaimDefault = ModuleSyncManager.getInstance().getSettingOrDefault("VAMSVehicleClaimDefaultYN", 15L, "");
                        if (employeeOrOther) {
                            if (AppUtils.objectsEqual(vehicleClaimDefault, "NA") && !report.ShowVehicleClaimYN) {
                                showExtraEmployeeInfoRequired = false;
                            } else if (AppUtils.objectsEqual(vehicleClaimDefault, "NA") && report.ShowVehicleClaimYN) {
                                break requireDetails;
                            }
                        }
                        // Java binds && tighter than ||, so this reads as (type is neither 1004
                        // nor 1001) or needsJobTitle() is false.
                        if (!AppUtils.objectsEqual(employee.PersonnelTypeID, 1004L) && !AppUtils.objectsEqual(employee.PersonnelTypeID, 1001L)
                                || !needsJobTitle()) {
                            // The continue moves to the next employee without asking for details.
                            // Every other path out of the labelled block reaches the assignment
                            // after it.
                            if (report.incidentTransferring || !report.vehicles.isEmpty() || !vehicleClaimDefaultUnset) {
                                if (incidentTypeChanged) {
                                    showExtraEmployeeInfoRequired = false;
                                }
                                continue;
                            }
                        }
                    }
                    // Reached by any break out of requireDetails or by falling through it. Only
                    // the first matching employee is examined, since the loop stops here.
                    showExtraEmployeeInfoRequired = true;
                    break;
                }
            }

            if (AppUtils.isTrue(report.Environment) || AppUtils.isTrue(report.Property)) {
                if ((incidentTransferOccurred)
                        && ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_NearMissEmployeeHide", 15L, true)) {
                    for (IncidentEmployeeInvolvedEntity employee : report.employeesInvolved) {
                        // hasReportChanges and isReportFlagged do not depend on the employee, so
                        // any one employee without the update flag is enough to require details.
                        if (!AppUtils.isTrue(employee.shouldUpdateBeforeTransferOrCombined)
                                && !incidentManager.hasReportChanges(report) && !incidentManager.isReportFlagged()) {
                            showExtraEmployeeInfoRequired = true;
                            break;
                        }
                    }
                }
            } else {

                if (AppUtils.isTrue(report.Property) || AppUtils.isTrue(report.Environment)) {
                    if (report.employeesInvolved.size() > 0) {
                        currentEmployee = report.employeesInvolved.get(0);
                        if (currentEmployee.PersonnelTypeID.longValue() == 1001L || currentEmployee.PersonnelTypeID.longValue() == 1004L) {
                            if (currentEmployee != null) {
                                if (actionSectionShown || !report.incidentTransferring) {
                                    showExtraEmployeeInfoRequired = false;
                                } else {
                                    showExtraEmployeeInfoRequired = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // With this setting on, the report's reported-to-employer date and time are overwritten
        // from the first injury of the first employee. This runs before the date checks below,
        // which read the copied values.
        if (AppUtils.isTrue(report.Injury) && ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_DATETIMEREPORTEDTOMANAGEMENT_SPI", 15L, true)) {
            ArrayList<IncidentEmployeeInvolvedEntity> empList = report.employeesInvolved;
            if (empList != null && empList.size() > 0) {
                report.DateReportedToEmployer = report.employeesInvolved.get(0).injuryEntities.get(0).InjuryDateReportedToEmployer;
                report.TimeReportedToEmployer = report.employeesInvolved.get(0).injuryEntities.get(0).InjuryTimeReportedToEmployer;
            }
        }

        // The dialog is shown and isOK cleared only while an activity is attached; a detached
        // fragment is not blocked by this check.
        if (showEmployeeRequired) {
            FragmentActivity activity = getActivity();
            if (activity != null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String ok = LabelManager.getInstance().getLabel("lblOk", 9);
                builder.setMessage(LabelManager.getInstance().getLabel("lblPleaseaddEmployeeIndividualtosave", 15));
                builder.setTitle(LabelManager.getInstance().getLabel("lblAddEmployee", 15));
                builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Not cancelable, so the user must press OK to close it.
                builder.setCancelable(false);
                builder.create().show();
                isOK = false;
            }
        }

        if (showExtraEmployeeInfoRequired) {
            FragmentActivity activity = getActivity();
            if (activity != null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String ok = LabelManager.getInstance().getLabel("lblOk", 9);
                builder.setMessage(LabelManager.getInstance().getLabel("msgPleasecompleteEmployeeDetailsscreentocompletethedetailreportandsavetheIncident", 15));
                builder.setTitle(LabelManager.getInstance().getLabel("lblUpdateEmployeeDetails", 15));
                builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
                isOK = false;
            }
        }

        String dialogMessage = LabelManager.getInstance().getLabel("lblYoucannotenterfuturedate", 15);
        String dialogMessage2 = LabelManager.getInstance().getLabel("lblYoucannotenterdatelessthantheincidentdate", 15);
        String label_incidentName = LabelManager.getInstance().getLabel("lblIncidentDate", 15);
        String MsgShouldNotBelessThan = LabelManager.getInstance().getLabel("MsgShouldNotBelessThan", 9);
        String MsgShouldNotBeGreaterThan = LabelManager.getInstance().getLabel("MsgShouldNotBeGreaterThan", 9);

        // Both sides are truncated to the day, so a later time on the current day is not treated
        // as future.
        Date nowDate = new Date();
        nowDate = AppUtils.truncateToDay(nowDate);

        Date incidentDate = report.IncidentDate;
        incidentDate = AppUtils.truncateToDay(incidentDate);

        Date reportedToEmployerDate = null;
        // A hidden reported date is excluded from every date check below.
        if (!dateReportedControl.getHidden()) {
            reportedToEmployerDate = report.DateReportedToEmployer;
            reportedToEmployerDate = AppUtils.truncateToDay(reportedToEmployerDate);
        }

        Date actionItemDate = null;
        // Only the first action item's completion date is checked.
        if (report.actionItems.size() > 0) {
            actionItemDate = report.actionItems.get(0).CompletionDate;
            actionItemDate = AppUtils.truncateToDay(actionItemDate);
        }

        if (incidentDate != null) {
            if (incidentDate.after(nowDate)) {
                // %tD formats the date as month/day/two-digit year after the message.
                controlAdapter.errors.put("DATE_OF_INCIDENT", String.format("%s %tD", dialogMessage, incidentDate));

                errorIndex = controlAdapter.notifyControlChanged2("DATE_OF_INCIDENT");
                controlListView.scrollToControl(errorIndex);
                isOK = false;
            }
        }
        if (reportedToEmployerDate != null) {
            if (reportedToEmployerDate.after(nowDate)) {
                controlAdapter.errors.put("DATE_REPORTED_TO_EMPLOYER", String.format("%s %tD", dialogMessage, reportedToEmployerDate));
                errorIndex = controlAdapter.notifyControlChanged2("DATE_REPORTED_TO_EMPLOYER");
                controlListView.scrollToControl(errorIndex);
                isOK = false;
            }
        }

        if (actionItemDate != null) {
            if (actionItemDate.after(nowDate)) {
                controlAdapter.errors.put("COMPLETION_DATE", String.format("%s %tD", dialogMessage, actionItemDate));
                errorIndex = controlAdapter.notifyControlChanged2("COMPLETION_DATE");
                controlListView.scrollToControl(errorIndex);
                isOK = false;
            }
        }

        // errors.put replaces any future-date message stored under the same key, so this one wins.
        // The message shows the incident date rather than the entered one.
        if (reportedToEmployerDate != null && incidentDate != null) {
            if (reportedToEmployerDate.before(incidentDate)) {
                controlAdapter.errors.put("DATE_REPORTED_TO_EMPLOYER", String.format("%s %tD", dialogMessage2, incidentDate));

                errorIndex = controlAdapter.notifyControlChanged2("DATE_REPORTED_TO_EMPLOYER");
                controlListView.scrollToControl(errorIndex);
                isOK = false;
            }
        }

        if (actionItemDate != null && incidentDate != null) {
            if (actionItemDate.before(incidentDate)) {
                controlAdapter.errors.put("COMPLETION_DATE", String.format("%s %tD", dialogMessage2, incidentDate));

                errorIndex = controlAdapter.notifyControlChanged2("COMPLETION_DATE");
                controlListView.scrollToControl(errorIndex);
                isOK = false;
            }
        }

        Control mapPinId = controlAdapter.findControl("mapPinId");
        String xaxis = mapPinId.getxCoordinate();
        String yaxis = mapPinId.getyCoordinate();

        if (mapPinId.getRequired() && !mapPinId.getHidden())
        {
            // Error only when either stored axis setting is missing and the pin's own coordinates
            // are missing or equal to "0.0". The check compares text, so "0" or "0.00" does not
            // count as unset.
            if ((SecureSettings.getInstance().getConfigValue("Xaxix") == null || SecureSettings.getInstance().getConfigValue("Yaxix") == null) &&
                    ((xaxis == null || yaxis == null) || (xaxis.equalsIgnoreCase("0.0") || yaxis.equalsIgnoreCase("0.0"))))
            {
                controlAdapter.errors.put(mapPinId.getId(), MsgFieldRequired);
                errorIndex = controlAdapter.notifyControlChanged2(mapPinId.getId());
                controlListView.scrollToControl(errorIndex);

                isOK = false;
            }
            // This check is independent of the one above, and both can set the same error.
            if (PopOutImageActivity.isAtOrigin()) {
                controlAdapter.errors.put(mapPinId.getId(), MsgFieldRequired);
                errorIndex = controlAdapter.notifyControlChanged2(mapPinId.getId());
                controlListView.scrollToControl(errorIndex);

                isOK = false;
            }
        }

        // Each employee's first injury dates must not be before the incident date. Each failure
        // overwrites the DATE_OF_INCIDENT message, so only the last failing check is shown.
        if (AppUtils.isTrue(report.Injury)) {
            ArrayList<IncidentEmployeeInvolvedEntity> employees = report.employeesInvolved;

            if (employees != null) {
                IncidentInjuryEntity injuryEntity = null;
                Date tempDate;

                // Check to ensure all incident date is lessThanOrEqualTo all injury record dates
                for (IncidentEmployeeInvolvedEntity employee : employees) {
                    if (employee.injuryEntities.size() > 0) {
                        injuryEntity = employee.injuryEntities.get(0);
                        tempDate = injuryEntity.RODate;
                        tempDate = AppUtils.truncateToDay(tempDate);

                        if (tempDate != null) {
                            if (tempDate.before(incidentDate)) {
                                String errorMsg = String.format("%s %s %s", label_incidentName, MsgShouldNotBeGreaterThan, LabelManager.getInstance().getLabel("lblDateReported", 15));
                                controlAdapter.errors.put("DATE_OF_INCIDENT", errorMsg);
                                errorIndex = controlAdapter.notifyControlChanged2("DATE_OF_INCIDENT");
                                controlListView.scrollToControl(errorIndex);
                                isOK = false;
                            }
                        }

                        tempDate = injuryEntity.FADate;
                        tempDate = AppUtils.truncateToDay(tempDate);

                        if (tempDate != null) {
                            if (tempDate.before(incidentDate)) {
                                String errorMsg = String.format("%s %s %s", label_incidentName, MsgShouldNotBeGreaterThan, LabelManager.getInstance().getLabel("lblDateFirstAidProvided", 15));
                                controlAdapter.errors.put("DATE_OF_INCIDENT", errorMsg);
                                errorIndex = controlAdapter.notifyControlChanged2("DATE_OF_INCIDENT");
                                controlListView.scrollToControl(errorIndex);

                                isOK = false;
                            }
                        }

                        tempDate = injuryEntity.ORDAate;
                        tempDate = AppUtils.truncateToDay(tempDate);

                        if (tempDate != null) {
                            if (tempDate.before(incidentDate)) {
                                String errorMsg = String.format("%s %s %s", label_incidentName, MsgShouldNotBeGreaterThan, LabelManager.getInstance().getLabel("lblDateOtherRecordableCaseOccurred", 15));
                                controlAdapter.errors.put("DATE_OF_INCIDENT", errorMsg);
                                errorIndex = controlAdapter.notifyControlChanged2("DATE_OF_INCIDENT");
                                controlListView.scrollToControl(errorIndex);

                                isOK = false;
                            }
                        }

                        tempDate = injuryEntity.RDDate;
                        tempDate = AppUtils.truncateToDay(tempDate);

                        if (tempDate != null) {
                            if (tempDate.before(incidentDate)) {
                                String errorMsg = String.format("%s %s %s", label_incidentName, MsgShouldNotBeGreaterThan, LabelManager.getInstance().getLabel("lblFirstDayofRestrictedDuty", 15));
                                controlAdapter.errors.put("DATE_OF_INCIDENT", errorMsg);

                                errorIndex = controlAdapter.notifyControlChanged2("DATE_OF_INCIDENT");
                                controlListView.scrollToControl(errorIndex);
                                isOK = false;
                            }
                        }

                        tempDate = injuryEntity.LTDate;
                        tempDate = AppUtils.truncateToDay(tempDate);

                        if (tempDate != null) {
                            if (tempDate.before(incidentDate)) {
                                String errorMsg = String.format("%s %s %s", label_incidentName, MsgShouldNotBeGreaterThan, LabelManager.getInstance().getLabel("lblFirstDayofLostTime", 15));
                                controlAdapter.errors.put("DATE_OF_INCIDENT", errorMsg);

                                errorIndex = controlAdapter.notifyControlChanged2("DATE_OF_INCIDENT");
                                controlListView.scrollToControl(errorIndex);

                                isOK = false;
                            }
                        }

                        tempDate = injuryEntity.FatalityDate;
                        tempDate = AppUtils.truncateToDay(tempDate);

                        if (tempDate != null) {
                            if (tempDate.before(incidentDate)) {
                                String errorMsg = String.format("%s %s %s", label_incidentName, MsgShouldNotBeGreaterThan, LabelManager.getInstance().getLabel("lblDateFatalityOccured", 15));
                                controlAdapter.errors.put("DATE_OF_INCIDENT", errorMsg);

                                errorIndex = controlAdapter.notifyControlChanged2("DATE_OF_INCIDENT");
                                controlListView.scrollToControl(errorIndex);

                                isOK = false;
                            }
                        }

                        tempDate = injuryEntity.InjuryDateReportedToEmployer;
                        tempDate = AppUtils.truncateToDay(tempDate);

                        // Checked only with the same setting that controls the copy into the
                        // report above.
                        if ((ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_DATETIMEREPORTEDTOMANAGEMENT_SPI", 15L, true)) &&
                                tempDate != null) {
                            if (tempDate.before(incidentDate)) {
                                String errorMsg = String.format("%s %s %s", label_incidentName, MsgShouldNotBeGreaterThan, LabelManager.getInstance().getLabel("lblDateReportedtoEmployer", 15));
                                controlAdapter.errors.put("DATE_OF_INCIDENT", errorMsg);

                                errorIndex = controlAdapter.notifyControlChanged2("DATE_OF_INCIDENT");
                                controlListView.scrollToControl(errorIndex);

                                isOK = false;
                            }
                        }
                    }
                }
            }
        }

        return isOK;
    }

    /**
     * Loads the asset list for display in imsInjuryAsset control
     */
    private void refreshImsAssets() {
        ArrayList<IMSAssetEntity> assetsinCache = new ArrayList<>();
        ArrayList<String> assetIds;

        assetIds = IncidentDataManager.getInstance().getAssetIds(report.EntityId);
        boolean newAsset = false;

        assetsinCache = IncidentDataManager.getInstance().getAssetsByIncidentId(report.EntityId);

        if (assetsinCache != null && assetsinCache.size() > 0) {
            // To prevent duplicate value error
            assetIdList.clear();

            for (int k = 0; k < assetsinCache.size(); k++) {
                IMSAssetEntity imsAssetEntity = assetsinCache.get(k);
                assetIds.add(AppUtils.longToString(assetsinCache.get(k).Id));
                // A cached asset without a lookup entry is added to the options, and the control's
                // options are rebuilt. When no asset is new, only the selected ids are set.
                if (!IncidentDataManager.getInstance().hasAssetLookup(imsAssetEntity.Id)) {
                    assetEntities.add(imsAssetEntity);
                    newAsset = true;
                }
                assetIdList.add(AppUtils.longToString(imsAssetEntity.Id));
            }

            if (newAsset) {
                fillAssetOptions(controlAdapter.findControl("imsInjuryAsset"), assetEntities);
            } else {
                setControlValues(controlAdapter.findControl("imsInjuryAsset").getId(), assetIdList);
                controlAdapter.notifyControlChanged2(controlAdapter.findControl("imsInjuryAsset").getId());
            }
        } else {
            // With no cached assets, the control is notified with an empty payload.
            controlAdapter.notifyControlChangedWithPayload(controlAdapter.findControl("imsInjuryAsset").getId(), "");
        }
    }

    /**
     * Drops each employee's "<EntityId>_old" cache entry. A null report or an empty list does
     * nothing.
     */
    private void clearOldEmployeeEntries() {
        if (report == null) {
            return;
        }
        ArrayList<IncidentEmployeeInvolvedEntity> employees = report.employeesInvolved;
        String cacheKey;

        if (employees != null && employees.size() > 0) {
            for (IncidentEmployeeInvolvedEntity employee : report.employeesInvolved) {
                cacheKey = employee.EntityId + "_old";
                if (ObjectCache.getInstance().contains(cacheKey)) {
                    ObjectCache.getInstance().remove(cacheKey);
                }
            }
        }
    }

    /**
     * Returns 0 when there is no incident or no confidential flag. Otherwise the value returned is
     * the one held before the user answers, because the dialog only changes it when a button is
     * pressed. Yes stores 1000 and passes true; No stores 1001 and passes false. With no attached
     * activity, no dialog appears and the current value is returned.
     */
    private Long confirmConfidentialIncident(final IncidentReportEntity incident) {
        if (incident == null || incident.ConfidentialIncidentYN == null) {
            return (long) 0;
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (incident.ConfidentialIncidentYN != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String yesLabel = LabelManager.getInstance().getLabel("lblYes", 9);
                String noLabel = LabelManager.getInstance().getLabel("lblNo", 9);
                builder.setMessage(LabelManager.getInstance().getLabel("lblYouareabouttomakethisincidentconfidentialDoyouwanttocontinue", 15));
                builder.setTitle(LabelManager.getInstance().getLabel("lblConfirm", 9));
                builder.setPositiveButton(yesLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        incident.ConfidentialIncidentYN = 1000L;
                        callUpdateConfidentialSection(IncidentReportFragment.this, incident, incident.ConfidentialIncidentYN, true);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(noLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        incident.ConfidentialIncidentYN = 1001L;
                        callUpdateConfidentialSection(IncidentReportFragment.this, incident, incident.ConfidentialIncidentYN, false);
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.create();
                builder.show();
            }
        }
        return incident.ConfidentialIncidentYN;
    }


    /**
     * When the CAPA control ends up hidden, the action item fields are hidden with it.
     */
    private void updateCapaVisibility() {
        // CAPA Visibility
        capaControl.setHidden(!ModuleSyncManager.getInstance().getBooleanSetting("CapaRequiredReportingIncidentYN", 15L, true));
        if (capaControl.getHidden()) hideActionItemFields();
    }

    private void hideDetailControls() {
        mshaControl.setHidden(true);
        occurredDepartmentControl.setHidden(true);
        injuryLocationControl.setHidden(true);
    }

    private void updatePremisesDeptVisibility() {
        // True when the IMSPremisesDeptYN setting is off.
        boolean premisesDepartmentDisabledInWraims = !ModuleSyncManager.getInstance().getBooleanSetting("IMSPremisesDeptYN", 15L, true);
        boolean premisesDeptDisabled;

        int incidentTypesCount = IncidentDataManager.getInstance().getIncidentTypeIds(report).size();
        boolean VAMSIncidentPremisesDeptYN = false,
                INCIDENT_PREMISES_DEPT_YN = false,
                PDIncidentPremisesDeptYN = false,
                WRAIMS_INCIDENT_PREMISES_DEPT_YN = false;
        String settingName = "";

        // With several incident types, each active type's own setting is read and any one being on
        // is enough.
        if (incidentTypesCount > 1) {
            // Several incident types: each active type has its own setting
            if (AppUtils.isTrue(report.Injury)) {
                WRAIMS_INCIDENT_PREMISES_DEPT_YN = ModuleSyncManager.getInstance().getBooleanSetting("WRAIMS_INCIDENT_PREMISES_DEPT_YN", 15L, true);
            }
            if (AppUtils.isTrue(report.Vehicle)) {
                VAMSIncidentPremisesDeptYN = ModuleSyncManager.getInstance().getBooleanSetting("VAMSIncidentPremisesDeptYN", 15L, true);
            }
            if (AppUtils.isTrue(report.Property)) {
                PDIncidentPremisesDeptYN = ModuleSyncManager.getInstance().getBooleanSetting("PDIncidentPremisesDeptYN", 15L, true);
            }

            if (AppUtils.isTrue(report.Environment)) {
                INCIDENT_PREMISES_DEPT_YN = ModuleSyncManager.getInstance().getBooleanSetting("EnvIncidentPremisesDeptYN", 15L, true);
            }
        }
        else {
            // One incident type: the last matching type decides the setting
            if (AppUtils.isTrue(report.Injury)) {
                settingName = "WRAIMS_INCIDENT_PREMISES_DEPT_YN";
            }
            if (AppUtils.isTrue(report.Vehicle)) {
                settingName = "VAMSIncidentPremisesDeptYN";
            }
            if (AppUtils.isTrue(report.Property)) {
                settingName = "PDIncidentPremisesDeptYN";
            }

            if (AppUtils.isTrue(report.Environment)) {
                settingName = "EnvIncidentPremisesDeptYN";
            }
        }
        // In the single-type branch, settingName is set by each matching type in turn, so the last
        // of Injury, Vehicle, Property, Environment decides the setting.
        premisesDeptDisabled = !ModuleSyncManager.getInstance().getBooleanSetting(settingName, 15L, true);

        // For premises value "1000", the department control is shown when any active type's
        // setting is on (several types) or the chosen setting is on (one type).
        if ("1000".equals(premisesControl.getValue())) {
            if (incidentTypesCount > 1) {
                departmentInjuryControl.setHidden(!(WRAIMS_INCIDENT_PREMISES_DEPT_YN || VAMSIncidentPremisesDeptYN || PDIncidentPremisesDeptYN || INCIDENT_PREMISES_DEPT_YN));
            } else {
                departmentInjuryControl.setHidden(premisesDeptDisabled);
            }
        }

        // For "1001", the type settings are consulted only when IMSPremisesDeptYN is off; when it
        // is on, the department control is always hidden. Any other premises value leaves
        // visibility unchanged.
        if ("1001".equals(premisesControl.getValue())) {
            if (premisesDepartmentDisabledInWraims) {
                if (incidentTypesCount > 1) {
                    departmentInjuryControl.setHidden((WRAIMS_INCIDENT_PREMISES_DEPT_YN || VAMSIncidentPremisesDeptYN || PDIncidentPremisesDeptYN || INCIDENT_PREMISES_DEPT_YN) ? false : true);
                } else {
                    departmentInjuryControl.setHidden(premisesDeptDisabled);
                }

            } else {
                departmentInjuryControl.setHidden(true);
            }
        }
        // A hidden department control keeps no selected value.
        if (departmentInjuryControl.getHidden()) {
            departmentInjuryControl.setValueId(null);
		}
	}

	/**
	 * When a store location is needed, mapPinId goes through showControls; otherwise it is hidden.
	 * Both calls always run, one with an empty list.
	 */
	private void updateMapPinRequirement(boolean needsStoreLocation) {
		ArrayList<String> disableList = new ArrayList<>();
		ArrayList<String> hideList = new ArrayList<>();

		if (needsStoreLocation) {
			disableList.add("mapPinId");
		} else {
			hideList.add("mapPinId");
		}
		controlAdapter.showControls(disableList);
        controlAdapter.hideControls(hideList);
    }

    /**
     * eamID is bound as a query argument. The cursor is closed in finally even if building an
     * entity throws, and no rows give an empty list.
     */
    public ArrayList<IMSAssetEntity> getAssetsByEntityId(String eamID) {

        ArrayList<IMSAssetEntity> listOfDocuments = new ArrayList<>();
        String allEntries = IMSAssetEntity.getSQLStatementListByEntityID();
        String[] bindArguments = new String[]{eamID};

        // Get all of the relevant entries
        Cursor results = DatabaseManager.getInstance().rawQueryWithArgs(allEntries, bindArguments);
        try {
            while (results.moveToNext()) {
                listOfDocuments.add(new IMSAssetEntity(results));
            }
        } finally {
            results.close();
        }
        return listOfDocuments;
    }

}

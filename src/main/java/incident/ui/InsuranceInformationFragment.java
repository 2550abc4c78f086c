/*
 * Edits one vehicle insurance record of an incident report through a form loaded from a JSON
 * resource. The report is edited as a working copy kept in ObjectCache under incident_report_6;
 * when no copy exists, it is copied from incident_report_5. The record is chosen by the cached
 * insurance_index, or created and appended when that index is missing or out of range. Control
 * edits set modified, which lets Save appear. Saving validates required fields, copies the seven
 * control values into the record and, when one of them has text, commits the report under
 * incident_report_5 and drops the working copy.
 */
package incident.ui;

import java.util.ArrayList;
import app.res2.RawIds;
import app.res2.ResourceIds;
import app.res2.ColorIds;

import app.core.LabelManager;
import app.core.ObjectCache;

import app.incident2.IncidentDataManager;

import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.GsonHelper;
import app.util.StyledTypefaceSpan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.VehicleInsuranceInformationEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.ui.main.JsonFormFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;

import java.io.InputStream;

public class InsuranceInformationFragment extends JsonFormFragment {

    private IncidentReportEntity incidentReport;
    /**
     * An element of incidentReport.insuranceInformation, so writing its fields also changes the
     * cached report.
     */
    private VehicleInsuranceInformationEntity insuranceInfo;
    /**
     * Position of insuranceInfo in incidentReport.insuranceInformation, mirrored in ObjectCache
     * under insurance_index.
     */
    private Integer insuranceIndex;
    /**
     * False only when the report's CanUpdate is false; then every control is disabled and Save is
     * never shown.
     */
    private boolean canUpdate;

    /**
     * Bound by bindControls after the form sections are set; each maps to one field of
     * insuranceInfo.
     */
    private Control nameOfIndividualControl;
    private Control insuranceCompanyControl;
    private Control policyNumberControl;
    private Control addressControl;
    private Control phoneControl;
    private Control passengersControl;
    private Control commentsControl;

    /**
     * Leaves the screen only after a successful save, so validation errors or the empty-form
     * dialog stay visible otherwise.
     */
    private void saveAndGoBack() {
        boolean saved = saveIfAnyValue();

        if (saved) {
            navigateBack(null);
        }
    }

    /**
     * Marks each required, visible control whose valueId and value list are both null or empty by
     * storing requiredMessage in adapter.errors and scrolling to it. It keeps going after the
     * first miss, so all such fields show errors and the list ends scrolled to the last one.
     */
    private boolean validateRequiredFields() {

        boolean success = true;

        for (Section section : (ArrayList<Section>) adapter.getSections()) {
            for (Control control : section.controls) {
                if (control.getRequired() && !control.getHidden()) {
                    String tag = control.getId();
                    if ((control.getValueId() == null || control.getValueId().length() == 0) &&
                            (control.getValuesList() == null || control.getValuesList().size() == 0)) {
                        success = false;
                        Log.v("IncInsuranceDetailFrag", "Required" + tag);
                        adapter.errors.put(tag, requiredMessage);
                        int pos = adapter.notifyControlChanged(tag);
                        recyclerView.scrollToPosition(pos);
                    }
                }
            }
        }

        return success;
    }

    /**
     * Disables every control of the given section, then refreshes the adapter under the section
     * id.
     */
    private void disableSection(String sectionId) {
        Section section = adapter.findSection(sectionId);
        for (Control control : section.controls) {
            control.setEnabled(false);
        }

        adapter.notifyControlChanged(sectionId);
    }

    /**
     * Rebuilds the adapter items when the user confirms the empty-form dialog.
     */
    private void onAlertPositive(DialogInterface dialog, int which) {
        adapter.rebuildItems();
    }

    private void copyControlsToEntity() {
        insuranceInfo.NameofIndividual = nameOfIndividualControl.getValue();
        insuranceInfo.InsuranceCompany = insuranceCompanyControl.getValue();
        insuranceInfo.InsurancePolicyNumber = policyNumberControl.getValue();
        insuranceInfo.Address = addressControl.getValue();
        insuranceInfo.PhoneNumber = phoneControl.getValue();
        insuranceInfo.PassengersInvolved = passengersControl.getValue();
        insuranceInfo.AdditionalComments = commentsControl.getValue();
    }

    /**
     * Returns true only when validation passes and at least one of the seven fields has text.
     */
    private boolean saveIfAnyValue() {

        boolean saved    = false;
        boolean anyValue = true;
        boolean valid    = validateRequiredFields();

        if (valid) {
            // Values are copied before the emptiness check, so even an all-empty form updates the
            // working copy.
            copyControlsToEntity();

            if ((!TextUtils.isEmpty(nameOfIndividualControl.getValue()) && nameOfIndividualControl.getValue() != null) ||
                (!TextUtils.isEmpty(insuranceCompanyControl.getValue()) && insuranceCompanyControl.getValue() != null) ||
                (!TextUtils.isEmpty(policyNumberControl.getValue()) && policyNumberControl.getValue() != null) ||
                (!TextUtils.isEmpty(addressControl.getValue()) && addressControl.getValue() != null) ||
                (!TextUtils.isEmpty(phoneControl.getValue()) && phoneControl.getValue() != null) ||
                (!TextUtils.isEmpty(passengersControl.getValue()) && passengersControl.getValue() != null) ||
                (!TextUtils.isEmpty(commentsControl.getValue()) && commentsControl.getValue() != null)) {

            } else {
                anyValue = false;
            }

            if (anyValue) {
                // Commits the working copy under incident_report_5 and removes incident_report_6,
                // so the next visit starts from the committed report.
                insuranceInfo.ReportEntityId = incidentReport.EntityId;
                IncidentDataManager.getInstance().cacheIncidentReport(incidentReport, "incident_report_5");
                saved = true;
                ObjectCache.getInstance().remove("incident_report_6");
            } else {
                // Without an activity no dialog is shown, and false is returned silently.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                            .setTitle(LabelManager.getInstance().getLabel("lblAddUpdateInsuranceInformation", 15))
                            .setMessage(LabelManager.getInstance().getLabel("lblPleaseinputdataforatleastonefield", 15))
                            .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), (dialog, which) -> {
                                onAlertPositive(dialog, which);
                            });

                    builder.show();
                }
            }
        }
        return saved;
    }

    private void bindControls() {

        nameOfIndividualControl = adapter.findControl("NAME_OF_INDIVIDUAL");
        insuranceCompanyControl = adapter.findControl("VEHICLE_INSURANCE_COMPANY");
        policyNumberControl = adapter.findControl("VEHICLE_INSURANCE_COMPANY_POLICY_NUMBER");
        addressControl = adapter.findControl("VEHICLE_ADDRESS");
        phoneControl = adapter.findControl("VEHICLE_PHONE_NUMBER");
        passengersControl = adapter.findControl("ALL_PASSENGERS_INVOLVED_IN_VEHICLE");
        commentsControl = adapter.findControl("ADDITIONAL_COMMENTS_NOTES");
    }

    private void populateControls() {

        setStringValue(nameOfIndividualControl, insuranceInfo.NameofIndividual);
        setStringValue(insuranceCompanyControl, insuranceInfo.InsuranceCompany);
        setStringValue(policyNumberControl, insuranceInfo.InsurancePolicyNumber);
        setStringValue(addressControl, insuranceInfo.Address);
        setStringValue(phoneControl, insuranceInfo.PhoneNumber);
        setStringValue(passengersControl, insuranceInfo.PassengersInvolved);
        setStringValue(commentsControl, insuranceInfo.AdditionalComments);
    }

    @Override
    public void onControlChanged(Control control) {
        String newValue;
        String originalValue;
        String id;

        newValue = control.getValue();
        id       = control.getId();

        switch(id)  {

            case "NAME_OF_INDIVIDUAL": {
                originalValue = insuranceInfo.NameofIndividual;
                if (!AppUtils.objectsEqual(newValue, originalValue)) {
                    modified = true;
                }

                break;
            }

            case "VEHICLE_INSURANCE_COMPANY": {
                originalValue = insuranceInfo.InsuranceCompany;
                if (!AppUtils.objectsEqual(newValue, originalValue)) {
                    modified = true;
                }

                break;
            }

            case "VEHICLE_INSURANCE_COMPANY_POLICY_NUMBER": {
                originalValue = insuranceInfo.InsurancePolicyNumber;
                if (!AppUtils.objectsEqual(newValue, originalValue)) {
                    modified = true;
                }

                break;
            }

            case "VEHICLE_ADDRESS": {
                originalValue =  insuranceInfo.Address;

                if (!AppUtils.objectsEqual(newValue, originalValue)) {
                    modified = true;
                }

                break;
            }

            case "VEHICLE_PHONE_NUMBER": {
                originalValue = insuranceInfo.PhoneNumber;
                if (!AppUtils.objectsEqual(newValue, originalValue)) {
                    modified = true;
                }
                break;
            }

            case "ALL_PASSENGERS_INVOLVED_IN_VEHICLE": {
                originalValue = insuranceInfo.PassengersInvolved;
                if (!AppUtils.objectsEqual(newValue, originalValue)) {
                    modified = true;
                }
                break;
            }

            case "ADDITIONAL_COMMENTS_NOTES": {
                originalValue = insuranceInfo.AdditionalComments;
                if (!AppUtils.objectsEqual(newValue, originalValue)) {
                    modified = true;
                }
                break;
            }
        }

        // Re-runs onPrepareOptionsMenu so Save can appear once something changed.
        invalidateOptionsMenu();
    }

    @Override
    protected void deleteUnsaved() {
        // Besides the inherited cleanup, discards the working copy and, on tablets, hides the main
        // pane of MainActivity.
        super.deleteUnsaved();

        ObjectCache.getInstance().remove("incident_report_6");

        if (checkifDeviceIsTablet()) {
            MainActivity a = (MainActivity) getActivity();
            a.setMainVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == ResourceIds.actionSave) {
            // Save consumes the event even when saving fails.
            saveAndGoBack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu) {
        // Save is shown only after a real change on an updatable report; its label gets the menu
        // text colour and the regular typeface.
        if (modified && canUpdate) {
            menu.findItem(ResourceIds.actionSave).setVisible(true);
            SpannableString s = new SpannableString(LabelManager.getInstance().getLabel("lblSave", 9));
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), ColorIds.menu_text)), 0, s.length(), 0);
            s.setSpan(new StyledTypefaceSpan("", regularType), 0, s.length(), 0);
            menu.findItem(ResourceIds.actionSave).setTitle(s);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle oParamBundle) {
        // Copies the live control values into insuranceInfo and caches the report under
        // incident_report_6, so onViewCreated restores the same unsaved edits instead of copying
        // incident_report_5 again.
        super.onSaveInstanceState(oParamBundle);
        copyControlsToEntity();
        ObjectCache.getInstance().put("incident_report_6", incidentReport);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // A cached working copy wins; otherwise incident_report_5 is copied into incident_report_6
        // and read back.
        if (ObjectCache.getInstance().contains("incident_report_6")) {
            incidentReport = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_6");
        }

        if (incidentReport == null) {
            IncidentDataManager.getInstance().copyCachedReport("incident_report_5", "incident_report_6");
            incidentReport = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_6");
        }

        insuranceIndex = (Integer) ObjectCache.getInstance().get("insurance_index");

        // With neither copy available the screen closes.
        if (incidentReport == null) {
            navigateBack(null);
        } else {
            // Example: with two records, an index of null, -1 or 2 creates a third record at index
            // 2 and caches 2, while an index of 1 selects the second record.
            if (insuranceIndex == null || insuranceIndex < 0 || insuranceIndex > incidentReport.insuranceInformation.size() - 1) {
                insuranceInfo = IncidentDataManager.getInstance().createVehicleInsurance();
                incidentReport.insuranceInformation.add(insuranceInfo);
                insuranceIndex = incidentReport.insuranceInformation.size() - 1;
                ObjectCache.getInstance().put("insurance_index", insuranceIndex);
            } else {
                insuranceInfo = incidentReport.insuranceInformation.get(insuranceIndex);
            }

            Context ctx = getActivity();
            InputStream inputStream = ctx.getResources().openRawResource(RawIds.vehicle_insurance_form);
            String jsonFormStr = GsonHelper.readStream(inputStream);
            FormHolder formHolder = GsonHelper.parseFormHolder(jsonFormStr);

            // Sections are translated before the adapter receives them, and notifications are
            // disabled while it is filled.
            if (formHolder != null) {

                ControlTranslator.translateSections(formHolder.form.sections, 15);
                adapter.setNotifyEnabled(false);
                adapter.setSections(formHolder.form.sections);
            }

            // Controls must be bound after setSections and populated before the enabling loop
            // below.
            bindControls();
            populateControls();

            // A report without an explicit update flag can be edited
            canUpdate = incidentReport.CanUpdate != null ? incidentReport.CanUpdate : true;
            // Every control follows canUpdate, because the switch has only a default case.
            for (Section section : (ArrayList<Section>) adapter.getSections()) {
                for (Control control : section.controls) {
                    switch (control.getId()) {
                        default:
                            control.setEnabled(canUpdate);
                            break;
                    }
                }
            }

            setHasOptionsMenu(true);
            recyclerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            setTitle2(LabelManager.getInstance().getLabel("lblInsuranceInformation", 15));

            enableBackArrow = true;

            // The whole section is locked when the incident is locked and report permission is
            // missing, when canUpdate is false, or when a saved report with status 1000L may not
            // be edited as complete.
            if ((!IncidentDataManager.getInstance().isReportPermissionGranted() &&
                    IncidentDataManager.getInstance().isIncidentLocked(incidentReport.EntityId)) ||
                    !canUpdate ||
                    (incidentReport.Saved && !IncidentDataManager.getInstance().canEditComplete(incidentReport.EntityId) &&
                            incidentReport.DetailReportStatus == 1000L)) {
                disableSection("SECTION_VEHICLE_INSURANCE_INFORMATION");
            }
        }
    }
}
